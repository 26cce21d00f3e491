/*
 * Holds one video tile of the home page: the video id, title, image url and play count, read and
 * written only through getters and setters.
 */
package com.norvatix.app.bean;

/**
 * A video on the home page.
 */
public class HomeModuleVideo extends BaseBean {

	private static final long serialVersionUID = 1L;

	/**
	 * videoId and playCount both default to 0 when never set.
	 */
	private int videoId;
	private String title;
	private String img;
	private int playCount;

	public int getVideoId() {
		return videoId;
	}

	public void setVideoId(int videoId) {
		this.videoId = videoId;
	}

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

	public int getPlayCount() {
		return playCount;
	}

	public void setPlayCount(int playCount) {
		this.playCount = playCount;
	}
}
