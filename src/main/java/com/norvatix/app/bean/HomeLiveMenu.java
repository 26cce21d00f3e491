/*
 * Live-menu entry that fills itself from a JSON object. It adds a url and an online flag to the
 * fields set through HomeMenu's setters.
 */
package com.norvatix.app.bean;

import com.alibaba.fastjson.JSONObject;
import com.norvatix.app.core.AppException;

public class HomeLiveMenu extends HomeMenu {
	
	public static final String URL = "url";
	public static final String isOnline = "isonline";
	
	private String url;
	private boolean isOnLine;
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * Writes into this instance and returns it, so callers create the object first. A missing
	 * "isonline" key yields a null Boolean that fails on unboxing and is wrapped by
	 * AppException.json.
	 */
	@Override
	public HomeLiveMenu parse(JSONObject object) throws AppException{
		try {
			setId(object.getIntValue("id"));
			setTitle(object.getString("name"));
			setImageUrl(object.getString("image"));
			setUrl(object.getString(URL));
			setOnLine(object.getBoolean(isOnline));
			return this;
		} catch (Exception e) {
			throw AppException.json(e);
		}
	}
	
	public boolean isOnLine() {
		return isOnLine;
	}
	public void setOnLine(boolean isOnLine) {
		this.isOnLine = isOnLine;
	}
	
}
