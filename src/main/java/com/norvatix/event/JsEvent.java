package com.norvatix.event;

import com.alibaba.fastjson.JSONObject;

/**
 * A named event and its data, sent from a web page's script.
 */
public class JsEvent {
	private String event;
	private JSONObject msg;

	public JsEvent(String event, JSONObject msg) {
		this.event = event;
		this.msg = msg;
	}
}
