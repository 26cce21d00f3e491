package com.norvatix.app.bean;

/**
 * 博客首页轮播图: its image and the page it opens.
 */
public class BlogHomeBannerBean extends BlogHomeBaseBean {

	private static final long serialVersionUID = 1L;

	private String img;
	private String url;

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
