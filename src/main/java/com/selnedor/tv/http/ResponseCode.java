package com.selnedor.tv.http;

public enum ResponseCode {

	/**
	 * Normal, the data can be used.
	 */
	OK(0),

	/**
	 * The user has to be refreshed.
	 */
	REFRESH_USER(-1);

	private int key;
	public int getKey() {
		return this.key;
	}

	private ResponseCode(int key) {
		this.key = key;
	}
}
