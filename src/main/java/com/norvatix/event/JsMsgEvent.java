package com.norvatix.event;

/**
 * A message sent from a web page's script to the app.
 */
public class JsMsgEvent {
	private String msg;

	public JsMsgEvent(String msg) {
		this.msg = msg;
	}

	public String getMsg() {
		return msg;
	}
}
