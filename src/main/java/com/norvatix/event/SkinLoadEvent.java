package com.norvatix.event;

/**
 * Posted when a skin has been loaded; reload tells screens to apply it again.
 */
public class SkinLoadEvent {
	private boolean reload;

	public SkinLoadEvent(boolean reload) {
		this.reload = reload;
	}

	public boolean isReload() {
		return reload;
	}
}
