package com.selnedor.tv.event;

/**
 * A subscription was deleted; type is the author's EnumUtils.AuthorType key.
 */
public class DeleteSubscribeEvent {

	private int type;

	public int getType() {
		return type;
	}

	public DeleteSubscribeEvent(int type) {
		this.type = type;
	}
}
