/*
 * Holds one comment's id, author nick, text and publish time as plain fields. BlogReplyBean.parse
 * fills a list of these from a reply's "comments" array through fastjson, which uses the setters.
 */
package com.norvatix.app.bean;

/**
 * A comment on a blog reply.
 */
public class BlogCommentBean extends BaseBean {

	/**
	 * Fixed so that serialized instances stay readable after the class changes.
	 */
	private static final long serialVersionUID = 1L;

	private int cid;
	private String nick;
	private String content;
	private String pubtime;

	public int getCid() {
		return cid;
	}

	public void setCid(int cid) {
		this.cid = cid;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPubtime() {
		return pubtime;
	}

	public void setPubtime(String pubtime) {
		this.pubtime = pubtime;
	}
}
