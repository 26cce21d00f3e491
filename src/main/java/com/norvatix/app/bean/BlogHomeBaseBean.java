/*
 * Empty subtype of BaseBean that adds only a fixed serialization version id.
 */
package com.norvatix.app.bean;

/**
 * 显示博客一级分类
 */
public class BlogHomeBaseBean extends BaseBean {

	private static final long serialVersionUID = 1L;

}
