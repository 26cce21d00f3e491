package com.norvatix.app.bean;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 博客话题: type 0 is text with pictures. A topic from a list carries its first picture (img); a
 * full topic also carries all pictures and its replies.
 */
public class BlogTopicBean extends BaseBean {

	private static final long serialVersionUID = 1L;

	private int tid;
	private String title;
	private String content;
	private String nick;
	private String portrait;
	private String pubtime;
	private String img;
	private List<String> imgs;
	private int like;
	private int reply;
	private int type;
	private int vip;
	private List<BlogReplyBean> blogReplyBeans;

	public int getTid() {
		return tid;
	}

	public void setTid(int tid) {
		this.tid = tid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public String getNick() {
		return nick;
	}

	public String getPortrait() {
		return portrait;
	}

	public String getPubtime() {
		return pubtime;
	}

	public String getImg() {
		return img;
	}

	public List<String> getImgs() {
		return imgs;
	}

	public int getLike() {
		return like;
	}

	public void setLike(int like) {
		this.like = like;
	}

	public int getReply() {
		return reply;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getVip() {
		return vip;
	}

	public List<BlogReplyBean> getBlogReplyBeans() {
		return blogReplyBeans;
	}

	/**
	 * A topic from a list: "tid", "title", "content", "nick", "portrait", "pubtime", "img",
	 * "like", "reply", "type" and "vip".
	 */
	public static BlogTopicBean parse(String json) {
		JSONObject obj = JSON.parseObject(json);
		BlogTopicBean topic = new BlogTopicBean();
		topic.tid = obj.getIntValue("tid");
		topic.title = obj.getString("title");
		topic.content = obj.getString("content");
		topic.nick = obj.getString("nick");
		topic.portrait = obj.getString("portrait");
		topic.pubtime = obj.getString("pubtime");
		topic.img = obj.getString("img") == null ? "" : obj.getString("img");
		topic.like = obj.getIntValue("like");
		topic.reply = obj.getIntValue("reply");
		topic.type = obj.getIntValue("type");
		topic.vip = obj.getIntValue("vip");
		return topic;
	}

	/**
	 * A full topic: the fields of parse, plus "imgs" (picture urls) and "replies" (each read as
	 * a BlogReplyBean); both lists are empty when absent.
	 */
	public static BlogTopicBean parseFull(String json) {
		BlogTopicBean topic = parse(json);
		JSONObject obj = JSON.parseObject(json);
		JSONArray imgs = obj.getJSONArray("imgs");
		topic.imgs = imgs == null ? new ArrayList<String>() : imgs.toJavaList(String.class);
		JSONArray replies = obj.getJSONArray("replies");
		topic.blogReplyBeans = new ArrayList<BlogReplyBean>();
		for (int i = 0; replies != null && i < replies.size(); i++) {
			topic.blogReplyBeans.add(BlogReplyBean.parse(replies.getJSONObject(i)));
		}
		return topic;
	}
}
