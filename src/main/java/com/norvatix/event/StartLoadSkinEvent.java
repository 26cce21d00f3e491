package com.norvatix.event;

/**
 * The skin at position in the store grid is to be downloaded, or applied when it already is.
 */
public class StartLoadSkinEvent {
	private int position;

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}
}
