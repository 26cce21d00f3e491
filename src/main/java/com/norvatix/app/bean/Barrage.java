package com.norvatix.app.bean;

/**
 * 弹幕: its text, the second of the video it belongs to, and its colour as nine digits "RRRGGGBBB"
 * (e.g. "249033054").
 */
public class Barrage extends BaseBean {

	private static final long serialVersionUID = 1L;

	private String barrage;
	private int videoTime;
	private String color;
	private boolean realTime;
	private float speed;

	public String getBarrage() {
		return barrage;
	}

	public void setBarrage(String barrage) {
		this.barrage = barrage;
	}

	public int getVideoTime() {
		return videoTime;
	}

	public void setVideoTime(int videoTime) {
		this.videoTime = videoTime;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public void setIsRealTime(boolean realTime) {
		this.realTime = realTime;
	}

	public void setSpeed(float speed) {
		this.speed = speed;
	}

	public boolean isRealTime() {
		return realTime;
	}

	/**
	 * The text under the name the older player uses.
	 */
	public String getContent() {
		return barrage;
	}

	public void setContent(String content) {
		this.barrage = content;
	}

	/**
	 * The colour as an opaque ARGB int; white when it is missing or not nine digits.
	 */
	public int getColorValue() {
		if (color == null || !color.matches("\\d{9}")) {
			return 0xFFFFFFFF;
		}
		int r = Integer.parseInt(color.substring(0, 3));
		int g = Integer.parseInt(color.substring(3, 6));
		int b = Integer.parseInt(color.substring(6, 9));
		return 0xFF000000 | (r & 0xff) << 16 | (g & 0xff) << 8 | (b & 0xff);
	}

	/**
	 * The colour as the older player reads it: the same ARGB int as getColorValue.
	 */
	public int getColor() {
		return getColorValue();
	}
}
