package com.norvatix.app.bean;

/**
 * 博客首页轮播图
 */
public class BlogHomeBannerBean extends BlogHomeBaseBean {

	private static final long serialVersionUID = 1L;

}
