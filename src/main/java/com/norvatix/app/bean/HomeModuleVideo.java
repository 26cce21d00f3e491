package com.norvatix.app.bean;

/**
 * A video on the home page.
 */
public class HomeModuleVideo extends BaseBean {

	private static final long serialVersionUID = 1L;

	private int videoId;

	public int getVideoId() {
		return videoId;
	}

	public void setVideoId(int videoId) {
		this.videoId = videoId;
	}
}
