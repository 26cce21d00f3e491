/*
 * Describes one selectable portrait image by id and image URL, with an isCur flag, and builds
 * instances from a fastjson object.
 */
package com.norvatix.app.bean;

import com.alibaba.fastjson.JSONObject;
import com.norvatix.app.core.AppException;

public class Portrait {

	private int id;
	private String imgUrl;
	private boolean isCur;
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getImgUrl() {
		return imgUrl;
	}
	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public boolean isCur() {
		return isCur;
	}
	public void setCur(boolean isCur) {
		this.isCur = isCur;
	}
	@Override
	public String toString() {
		return "Portrait [id=" + id + ", imgUrl=" + imgUrl +"]";
	}
	
	/**
	 * Reads only the "id" and "img" keys, so isCur stays false here. Any exception, such as one
	 * from a null obj, is rethrown through AppException.json.
	 */
	public static Portrait parse(JSONObject obj) throws AppException {
		try {
			Portrait portrait = new Portrait();
			portrait.setId(obj.getIntValue("id"));
			portrait.setImgUrl(obj.getString("img"));
			return portrait;
		} catch (Exception e) {
			throw AppException.json(e);
		}

	}
}
