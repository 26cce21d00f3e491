/*
 * Holds one blog sub-section as plain properties set through setters. These are its id sid, title,
 * description, image url and today's-topic text. No field is checked or defaulted, so each is null
 * or 0 until set.
 */
package com.norvatix.app.bean;

/**
 * 博客子版块
 */
public class BlogHomeSubSectionBean extends BlogHomeBaseBean {

	/**
	 * Fixed so that serialized instances stay readable after the class changes.
	 */
	private static final long serialVersionUID = 1L;

	private int sid;
	private String title;
	private String desc;
	private String img;
	private String todaytopic;

	public int getSid() {
		return sid;
	}

	public void setSid(int sid) {
		this.sid = sid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getTodaytopic() {
		return todaytopic;
	}

	public void setTodaytopic(String todaytopic) {
		this.todaytopic = todaytopic;
	}
}
