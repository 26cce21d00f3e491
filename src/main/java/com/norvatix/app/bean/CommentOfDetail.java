/*
 * Models one comment with its author fields, counters, image list and nested replies. The static
 * parse method reads JSON text and copies scalar fields by key. It turns the "img" array into a
 * String array, and it parses each "commentlist" entry into a CommentReply. No exception is caught
 * here, so any parse failure reaches the caller unchanged.
 */
package com.norvatix.app.bean;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class CommentOfDetail extends BaseBean {

	private static final long serialVersionUID = 6560083395068677289L;
	private int rid;
	private int uid;
	private String nick;
	private String level;
	private String portrait;
	private String pubtime;
	private int vip;
	private int loft;
	private String content;
	private String[] imgs;
	private int like;
	private List<CommentReply> commentList;
	/**
	 * Filled from the lower-case "islike" key; it is separate from like, which reads the "like"
	 * key.
	 */
	private int isLike;

	public static CommentOfDetail parse(String jsonArr) {
		// Missing numeric keys come back as 0 from getIntValue and missing text keys as null, so
		// absent scalars never stop the parse.
		JSONObject jsonObject = JSONObject.parseObject(jsonArr);
		CommentOfDetail commentOfDetail = new CommentOfDetail();

		commentOfDetail.setRid(jsonObject.getIntValue("rid"));
		commentOfDetail.setUid(jsonObject.getIntValue("uid"));
		commentOfDetail.setNick(jsonObject.getString("nick"));
		commentOfDetail.setLevel(jsonObject.getString("level"));
		commentOfDetail.setPortrait(jsonObject.getString("portrait"));
		commentOfDetail.setPubtime(jsonObject.getString("pubtime"));
		commentOfDetail.setVip(jsonObject.getIntValue("vip"));
		commentOfDetail.setIsLike(jsonObject.getIntValue("islike"));
		commentOfDetail.setLoft(jsonObject.getIntValue("loft"));
		commentOfDetail.setContent(jsonObject.getString("content"));

		// Unlike the scalars, "img" is required: without it getJSONArray gives null and the size
		// call below throws.
		JSONArray imgArray = jsonObject.getJSONArray("img");
		// The array is sized from the JSON first and then filled in place through the getter;
		// three images give a length-3 array with slots 0 to 2.
		commentOfDetail.setImgs(new String[imgArray.size()]);
		for (int i = 0; i < imgArray.size(); i++) {
			// The cast expects each element to be a JSON string; any other type throws a
			// ClassCastException.
			commentOfDetail.getImgs()[i] = (String) imgArray.get(i);
		}

		commentOfDetail.setLike(jsonObject.getIntValue("like"));
		JSONArray commentlistJSONArray = jsonObject.getJSONArray("commentlist");

		// A fresh list is set before the loop, so the getter below always has a list to add to.
		// "commentlist" must be present, just like "img".
		commentOfDetail.setCommentList(new ArrayList<CommentReply>());
		for (int i = 0; i < commentlistJSONArray.size(); i++) {
			CommentReply commentReply = CommentReply
					.parse(commentlistJSONArray.get(i).toString());
			commentOfDetail.getCommentList().add(commentReply);
		}

		return commentOfDetail;
	}

	public int getRid() {
		return rid;
	}

	public void setRid(int rid) {
		this.rid = rid;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public int getIsLike() {
		return isLike;
	}

	public void setIsLike(int isLike) {
		this.isLike = isLike;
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

	public int getVip() {
		return vip;
	}

	public void setVip(int vip) {
		this.vip = vip;
	}

	public int getLoft() {
		return loft;
	}

	public void setLoft(int loft) {
		this.loft = loft;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String[] getImgs() {
		return imgs;
	}

	public void setImgs(String[] imgs) {
		this.imgs = imgs;
	}

	public int getLike() {
		return like;
	}

	public void setLike(int like) {
		this.like = like;
	}

	public List<CommentReply> getCommentList() {
		return commentList;
	}

	public void setCommentList(List<CommentReply> commentList) {
		this.commentList = commentList;
	}

}
