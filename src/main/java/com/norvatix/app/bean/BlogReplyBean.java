package com.norvatix.app.bean;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A reply to a blog topic, on floor loft, with the count and list of its comments.
 */
public class BlogReplyBean extends BaseBean {

	private static final long serialVersionUID = 1L;

	private int rid;
	private String nick;
	private String portrait;
	private String pubtime;
	private String content;
	private int like;
	private int loft;
	private int vip;
	private int comment;
	private List<BlogCommentBean> blogCommentBeans;

	public int getRid() {
		return rid;
	}

	public void setRid(int rid) {
		this.rid = rid;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getPortrait() {
		return portrait;
	}

	public void setPortrait(String portrait) {
		this.portrait = portrait;
	}

	public String getPubtime() {
		return pubtime;
	}

	public void setPubtime(String pubtime) {
		this.pubtime = pubtime;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getLike() {
		return like;
	}

	public void setLike(int like) {
		this.like = like;
	}

	public int getLoft() {
		return loft;
	}

	public void setLoft(int loft) {
		this.loft = loft;
	}

	public int getVip() {
		return vip;
	}

	public void setVip(int vip) {
		this.vip = vip;
	}

	public int getComment() {
		return comment;
	}

	public void setComment(int comment) {
		this.comment = comment;
	}

	public List<BlogCommentBean> getBlogCommentBeans() {
		return blogCommentBeans;
	}

	/**
	 * A reply with its comments: the reply's own keys as the setters name them, and "comments",
	 * each read as a BlogCommentBean (empty when absent).
	 */
	public static BlogReplyBean parse(JSONObject obj) {
		BlogReplyBean reply = obj.toJavaObject(BlogReplyBean.class);
		JSONArray comments = obj.getJSONArray("comments");
		reply.blogCommentBeans = comments == null ? new ArrayList<BlogCommentBean>() : comments.toJavaList(BlogCommentBean.class);
		return reply;
	}
}
