package com.norvatix.app.bean;

import com.alibaba.fastjson.JSONObject;

/**
 * 搜索页广告: image and link, read from the "advertisement" list.
 */
public class Advertisement extends BaseBean {

	private static final long serialVersionUID = 1L;

	private String imageUrl;
	private String href;

	public String getImageUrl() {
		return imageUrl;
	}

	public String getHref() {
		return href;
	}

	/**
	 * Reads "imageurl" and "href".
	 */
	public static Advertisement parse(JSONObject obj) {
		Advertisement ad = new Advertisement();
		ad.imageUrl = obj.getString("imageurl");
		ad.href = obj.getString("href");
		return ad;
	}
}
