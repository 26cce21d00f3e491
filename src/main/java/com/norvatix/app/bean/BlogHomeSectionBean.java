/*
 * Holds a blog home section's name and its list of sub-sections. Both are plain properties set
 * through setters. subsection stays null until it is set, and the list is kept by reference.
 */
package com.norvatix.app.bean;

import java.util.List;

/**
 * 博客首页分区 and its sub-sections.
 */
public class BlogHomeSectionBean extends BlogHomeBaseBean {

	/**
	 * Fixed so that serialized instances stay readable after the class changes.
	 */
	private static final long serialVersionUID = 1L;

	private String name;
	private List<BlogHomeSubSectionBean> subsection;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<BlogHomeSubSectionBean> getSubsection() {
		return subsection;
	}

	public void setSubsection(List<BlogHomeSubSectionBean> subsection) {
		this.subsection = subsection;
	}
}
