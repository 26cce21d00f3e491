package com.norvatix.app.bean;

import com.alibaba.fastjson.JSONObject;
import com.norvatix.app.core.AppException;

/**
 * A home menu entry; subclasses read their own kind from JSON.
 */
public class HomeMenu extends BaseBean {

	private static final long serialVersionUID = 1L;

	private int id;
	private String title;
	private String imageUrl;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	/**
	 * Reads "id", "name" and "image" into this entry and returns it.
	 */
	public HomeMenu parse(JSONObject object) throws AppException {
		try {
			setId(object.getIntValue("id"));
			setTitle(object.getString("name"));
			setImageUrl(object.getString("image"));
			return this;
		} catch (Exception e) {
			throw AppException.json(e);
		}
	}
}
