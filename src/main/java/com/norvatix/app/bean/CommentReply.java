/*
 * Holds one reply's author nickname, text and publish time as plain strings, built either through
 * the three-argument constructor or by fastjson in parse.
 */
package com.norvatix.app.bean;

import com.alibaba.fastjson.JSON;

/**
 * A reply under a video comment.
 */
public class CommentReply extends BaseBean {

	private static final long serialVersionUID = 1L;

	private String nick;
	private String content;
	private String pubtime;

	/**
	 * The no-argument constructor lets fastjson create an empty instance before filling it through
	 * the setters.
	 */
	public CommentReply() {
	}

	public CommentReply(String nick, String content, String pubtime) {
		this.nick = nick;
		this.content = content;
		this.pubtime = pubtime;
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

	/**
	 * Reads "nick", "content" and "pubtime".
	 */
	public static CommentReply parse(String json) {
		// A malformed string makes fastjson throw straight out of here, since this parse does not
		// wrap failures in AppException.
		return JSON.parseObject(json, CommentReply.class);
	}
}
