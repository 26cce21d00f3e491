/*
 * Holds one past search: an id, the search text and its date, all kept as strings.
 */
package com.norvatix.app.bean;

/**
 * A past search: its text and when it was made.
 */
public class SearchHistory extends BaseBean {

	private static final long serialVersionUID = 1L;

	/**
	 * id is a String, not an int like most bean ids here.
	 */
	private String id;
	private String content;
	private String date;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}
}
