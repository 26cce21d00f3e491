package com.norvatix.app.bean;

import java.util.HashMap;
import java.util.Map;

/**
 * A server answer: code 0 for success, a message to show, and extra values some calls add.
 */
public class CommonResponse extends BaseBean {

	private static final long serialVersionUID = 1L;

	private int code;
	private String message;
	private Map<String, Object> extras = new HashMap<String, Object>();

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public Map<String, Object> getExtras() {
		return extras;
	}
}
