package com.norvatix.app.bean;

/**
 * One part of a video served in parts: its url and its duration in seconds.
 */
public class MultiPartVideo extends BaseBean {

	private static final long serialVersionUID = 1L;

	private String url;
	private String duration;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}
}
