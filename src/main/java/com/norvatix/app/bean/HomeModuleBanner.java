/*
 * Holds a home banner's title, image url and the id of the video it opens, through plain getters
 * and setters.
 */
package com.norvatix.app.bean;

/**
 * A banner on the home page, opening a video.
 */
public class HomeModuleBanner extends BaseBean {

	private static final long serialVersionUID = 1L;

	private String title;
	private String img;
	/**
	 * videoId stays 0 until set, since int fields default to zero.
	 */
	private int videoId;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public int getVideoId() {
		return videoId;
	}

	public void setVideoId(int videoId) {
		this.videoId = videoId;
	}
}
