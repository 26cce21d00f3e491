package com.norvatix.event;

import com.norvatix.app.bean.Video;

/**
 * Carries one Video, which stays null until setVideo is called.
 */
public class StartVideoEvent {
	Video video;

	public Video getVideo() {
		return video;
	}

	public void setVideo(Video video) {
		this.video = video;
	}
	

}
