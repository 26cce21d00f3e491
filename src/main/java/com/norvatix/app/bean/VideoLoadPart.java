package com.norvatix.app.bean;

/**
 * A downloaded part of a multi-part video; its file is named index + suffix.
 */
public class VideoLoadPart extends BaseBean {

	private static final long serialVersionUID = 1L;

	private String suffix;

	public String getSuffix() {
		return suffix;
	}

	public void setSuffix(String suffix) {
		this.suffix = suffix;
	}
}
