/*
 * Records one segment of an m3u8 playlist: the video it belongs to, its url and duration, and its
 * total and downloaded sizes in bytes. Most fields have only setters; url and duration are the two
 * that can be read back.
 */
package com.norvatix.app.bean;

/**
 * A segment of an m3u8 playlist and how much of it is downloaded, in bytes.
 */
public class M3U8 extends BaseBean {

	private static final long serialVersionUID = 1L;

	private int id;
	/**
	 * videoId is a long here, while the other beans keep video ids as int.
	 */
	private long videoId;
	private String name;
	private String url;
	private int duration;
	/**
	 * Both sizes are ints, so a byte count is bounded by Integer.MAX_VALUE, roughly 2 GB per
	 * segment.
	 */
	private int totalSize;
	private int downLoadSize;

	public void setId(int id) {
		this.id = id;
	}

	public void setVideoId(long videoId) {
		this.videoId = videoId;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public void setTotalSize(int totalSize) {
		this.totalSize = totalSize;
	}

	public void setDownLoadSize(int downLoadSize) {
		this.downLoadSize = downLoadSize;
	}
}
