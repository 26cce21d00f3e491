/*
 * Holds one list entry as a set of string fields kept inside a chained builder. Callers fill a
 * HotTodayItemBuider through its setters, each of which returns the same builder, and then pass
 * that builder to the HotTodayItem constructor. The item keeps a reference to the builder rather
 * than copying its fields, so later setter calls on that builder show up through the item's
 * getters. Every field starts as an empty string, so a getter returns "" for anything never set,
 * unless null was passed in.
 */
package com.norvatix.app.bean;

public class HotTodayItem {
	private static final String TAG = "HotTodayItem";
	/**
	 * The item reads every value straight from this builder, so the builder must be non-null
	 * before any getter or toString runs.
	 */
	private HotTodayItemBuider builder;

	public static class HotTodayItemBuider {

		String id = "";
		String title = "";
		String url = "";
		String playCount = "";
		String favorCount = "";
		String date = "";
		String videoLength = "";

		String isFavor = "";

		String progress = "";
		String size = "";

		String username = "";

		public HotTodayItemBuider setId(String id) {
			this.id = id;
			return this;
		}

		public HotTodayItemBuider setUrl(String url) {
			this.url = url;
			return this;
		}

		public HotTodayItemBuider setTitle(String title) {
			this.title = title;
			return this;
		}

		public HotTodayItemBuider setPlayCount(String count) {
			this.playCount = count;
			return this;
		}

		public HotTodayItemBuider setFavor(String count) {
			this.favorCount = count;
			return this;
		}

		public HotTodayItemBuider setDate(String date) {
			this.date = date;
			return this;
		}

		public HotTodayItemBuider setvideoLength(String length) {
			this.videoLength = length;
			return this;
		}

		public HotTodayItemBuider setIsFavor(String isFavor) {
			this.isFavor = isFavor;
			return this;
		}

		public HotTodayItemBuider setProgress(String progress) {
			this.progress = progress;
			return this;
		}

		public HotTodayItemBuider setSize(String size) {
			this.size = size;
			return this;
		}

		public HotTodayItemBuider setUsername(String userName) {
			this.username = userName;
			return this;
		}
	}

	public HotTodayItem(HotTodayItemBuider buider) {
		this.builder = buider;
	}

	public String getId() {
		return builder.id;
	}

	public String getUrl() {
		return builder.url;
	}

	public String getTitle() {
		return builder.title;
	}

	public String getPlayCount() {
		return builder.playCount;
	}

	public String getFavorCount() {
		return builder.favorCount;
	}

	public String getDate() {
		return builder.date;
	}

	public String getvideoLength() {
		return builder.videoLength;
	}

	public String getIsFavor() {
		return builder.isFavor;
	}

	@Override
	public String toString() {
		// Only eight of the builder's fields appear here; progress, size and username are not
		// printed.
		return "ID:" + getId()
				+ ";Title:" + getTitle() + ";Url:" + getUrl() + ";PlayCount:"
				+ getPlayCount() + ";FavorCount:" + getFavorCount() + ";Date:"
				+ getDate() + ";videoLength:" + getvideoLength()
				+ ";IsFavor:" + getIsFavor() + ";";
	}

}
