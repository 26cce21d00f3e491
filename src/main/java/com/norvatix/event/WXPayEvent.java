package com.norvatix.event;

/**
 * The result of a WeChat payment: 0 paid, -1 cancelled by the user, -2 failed.
 */
public class WXPayEvent {
	private int state;

	public WXPayEvent(int state) {
		this.state = state;
	}

	public int getState() {
		return state;
	}
}
