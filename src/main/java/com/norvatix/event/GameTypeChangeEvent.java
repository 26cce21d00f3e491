/*
 * Holds either a GameType or an int gtype, depending on which constructor is used.
 */
package com.norvatix.event;

import com.norvatix.app.bean.GameType;

public class GameTypeChangeEvent{
	private GameType type;
	private int gtype;

	/**
	 * Only type is set here, so gtype stays 0; the int constructor in turn leaves type null.
	 */
	public GameTypeChangeEvent(GameType type) {
		this.type = type;
	}

	public GameTypeChangeEvent(int gtype) {
		this.gtype = gtype;
	}

	public GameType getType() {
		return type;
	}

	public void setType(GameType type) {
		this.type = type;
	}

	public int getGtype() {
		return gtype;
	}

	public void setGtype(int gtype) {
		this.gtype = gtype;
	}

}
