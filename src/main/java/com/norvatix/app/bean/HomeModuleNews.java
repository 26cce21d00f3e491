/*
 * Holds one news entry of the home page, an article or a video as named by NewsType, with its
 * title, image, publish time, duration, two counters and a coloured tag. Callers compare type with
 * a NewsType key to decide what the entry opens.
 */
package com.norvatix.app.bean;

/**
 * A news item on the home page; type VIDEO opens a video, anything else a page.
 */
public class HomeModuleNews extends BaseBean {

	private static final long serialVersionUID = 1L;

	private int id;
	/**
	 * Matches a NewsType key: 1 for ARTICLE, 2 for VIDEO; any other value matches neither
	 * constant.
	 */
	private int type;
	private String title;
	private String image;
	private String pubTime;
	/**
	 * Duration, like the publish time, is a String, so this class does no arithmetic or formatting
	 * on it.
	 */
	private String duration;
	private int pCount;
	private int rCount;
	private String tag;
	/**
	 * Kept as a string beside tag, so any colour parsing happens in the caller.
	 */
	private String tagColor;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getPubTime() {
		return pubTime;
	}

	public void setPubTime(String pubTime) {
		this.pubTime = pubTime;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public int getPCount() {
		return pCount;
	}

	public void setPCount(int pCount) {
		this.pCount = pCount;
	}

	public int getRCount() {
		return rCount;
	}

	public void setRCount(int rCount) {
		this.rCount = rCount;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getTagColor() {
		return tagColor;
	}

	public void setTagColor(String tagColor) {
		this.tagColor = tagColor;
	}

	/**
	 * Unlike HomeModuleType, this enum has no lookup by key, so callers compare getKey() with the
	 * stored type directly.
	 */
	public enum NewsType {
		ARTICLE(1), VIDEO(2);

		private int key;

		NewsType(int key) {
			this.key = key;
		}

		public int getKey() {
			return key;
		}
	}
}
