/*
 * Builds a blog home model from JSON text by reading its optional "banner" and "section" arrays
 * and converting each element into a banner or section bean. The static parse method is the entry
 * point: it fills the two lists through their setters, and the getters then hand out those same
 * list objects.
 */
package com.norvatix.app.bean;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.norvatix.app.core.AppException;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 博客首页显示的实体类
 * 
 */
public class BlogHomeBean extends BaseBean {

	private static final long serialVersionUID = 1L;
	private List<BlogHomeBannerBean> blogHomeBannerBeans;
	private List<BlogHomeSectionBean> blogHomeSectionBeans;

	public static BlogHomeBean parse(String json) throws AppException {
		BlogHomeBean blogHomeBean = new BlogHomeBean();

		// The input is parsed once, and both arrays are read from this one object.
		JSONObject object = JSON.parseObject(json);

		JSONArray banners = object.getJSONArray("banner");
		// A missing "banner" key leaves the banner list null rather than empty, so callers must
		// check for null.
		if (banners != null) {
			List<BlogHomeBannerBean> bHomeBannerBeans = new ArrayList<BlogHomeBannerBean>();
			for (int i = 0; i < banners.size(); i++) {
				// fastjson maps each element's fields onto a new banner bean of the given class.
				bHomeBannerBeans.add(banners.getObject(i,
						BlogHomeBannerBean.class));
			}
			blogHomeBean.setBlogHomeBannerBeans(bHomeBannerBeans);
		}

		JSONArray section = object.getJSONArray("section");
		// Sections are handled the same way as banners: without a "section" key the section list
		// stays null.
		if (section != null) {
			List<BlogHomeSectionBean> bHomeSectionBeans = new ArrayList<BlogHomeSectionBean>();
			for (int i = 0; i < section.size(); i++) {
				bHomeSectionBeans.add(section.getObject(i,
						BlogHomeSectionBean.class));
			}
			blogHomeBean.setBlogHomeSectionBeans(bHomeSectionBeans);
		}

		return blogHomeBean;
	}

	public List<BlogHomeBannerBean> getBlogHomeBannerBeans() {
		return blogHomeBannerBeans;
	}

	public void setBlogHomeBannerBeans(
			List<BlogHomeBannerBean> blogHomeBannerBeans) {
		this.blogHomeBannerBeans = blogHomeBannerBeans;
	}

	public List<BlogHomeSectionBean> getBlogHomeSectionBeans() {
		return blogHomeSectionBeans;
	}

	public void setBlogHomeSectionBeans(
			List<BlogHomeSectionBean> blogHomeSectionBeans) {
		this.blogHomeSectionBeans = blogHomeSectionBeans;
	}

}
