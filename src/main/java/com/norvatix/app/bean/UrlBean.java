package com.norvatix.app.bean;

import com.selnedor.tv.utils.ResolutionUtils;

/**
 * One stream of a video: its url, type (flv, mp4, hd2, hd3), size in MB and resolution key.
 */
public class UrlBean extends BaseBean {

	private static final long serialVersionUID = 1L;

	private String url;
	private String type;
	private int size;
	private int resolution;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public int getResolution() {
		return resolution;
	}

	public void setResolution(int resolution) {
		this.resolution = resolution;
	}

	/**
	 * The resolution's short label, e.g. "高清".
	 */
	public String getShowName() {
		return ResolutionUtils.getShortLabelByKey(resolution);
	}
}
