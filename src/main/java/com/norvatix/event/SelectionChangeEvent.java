/*
 * Pairs a VideoLoad with whether it is checked; both come from the constructor and can be changed
 * later through setters.
 */
package com.norvatix.event;

import com.norvatix.app.bean.VideoLoad;

public class SelectionChangeEvent{
	private boolean isChecked = false;
	private VideoLoad videoLoad;

	
	/**
	 * The false default on isChecked is always overwritten here, since this is the only
	 * constructor.
	 */
	public SelectionChangeEvent(boolean isChecked,VideoLoad videoLoad){
		this.isChecked = isChecked;
		this.videoLoad = videoLoad;
	}
	
	public boolean isChecked() {
		return isChecked;
	}

	public void setIsChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	public VideoLoad getVideoLoad() {
		return videoLoad;
	}

	public void setVideoLoad(VideoLoad videoLoad) {
		this.videoLoad = videoLoad;
	}
}
