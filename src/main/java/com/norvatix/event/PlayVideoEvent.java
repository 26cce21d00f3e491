/*
 * Wraps one VideoLoad given to the constructor, which a receiver can read or replace through the
 * getter and setter.
 */
package com.norvatix.event;

import com.norvatix.app.bean.VideoLoad;

public class PlayVideoEvent {
	private VideoLoad videoLoad;

	public VideoLoad getVideoLoad() {
		return videoLoad;
	}

	public void setVideoLoad(VideoLoad videoLoad) {
		this.videoLoad = videoLoad;
	}
	
	public PlayVideoEvent(VideoLoad videoLoad){
		this.videoLoad = videoLoad;
	}


}
