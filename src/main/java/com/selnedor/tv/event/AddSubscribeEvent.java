package com.selnedor.tv.event;

/**
 * A subscription was added; type is the author's EnumUtils.AuthorType key.
 */
public class AddSubscribeEvent {

	private int type;

	public int getType() {
		return type;
	}

	public AddSubscribeEvent(int type) {
		this.type = type;
	}
}
