package com.norvatix.app.bean;

/**
 * A video in a sub-channel's list.
 */
public class ChannelVideo extends BaseBean {

	private static final long serialVersionUID = 1L;

	private int vid;
	private String title;
	private String published;
	private int acount;

	public int getVid() {
		return vid;
	}

	public void setVid(int vid) {
		this.vid = vid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPublished() {
		return published;
	}

	public void setPublished(String published) {
		this.published = published;
	}

	public int getAcount() {
		return acount;
	}

	public void setAcount(int acount) {
		this.acount = acount;
	}

	/**
	 * The orders a channel's videos can be listed in.
	 */
	public enum ChannelVideoOrder {
		NEW, HOT
	}
}
