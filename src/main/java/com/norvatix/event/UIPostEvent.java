package com.norvatix.event;

/**
 * Whether the post with this uuid was published.
 */
public class UIPostEvent {
	private String uuid;
	private boolean success;

	public UIPostEvent(String uuid, boolean success) {
		this.uuid = uuid;
		this.success = success;
	}
}
