package com.norvatix.event;

/**
 * A skin at pos in the store grid is to be bought: first the buy button (buy false, asks
 * to confirm), then the confirmation (buy true).
 */
public class SkinBuyEvent {
	private int pos;
	private boolean isBuy;

	public int getPos() {
		return pos;
	}

	public void setPos(int pos) {
		this.pos = pos;
	}

	public boolean isBuy() {
		return isBuy;
	}

	public void setBuy(boolean isBuy) {
		this.isBuy = isBuy;
	}
}
