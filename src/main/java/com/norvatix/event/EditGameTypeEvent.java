/*
 * Wraps one GameType passed to the constructor; the setter lets a receiver replace it on the same
 * instance.
 */
package com.norvatix.event;

import com.norvatix.app.bean.GameType;

public class EditGameTypeEvent{
	
	private GameType curGameType;


	public GameType getCurGameType() {
		return curGameType;
	}

	public void setCurGameType(GameType curGameType) {
		this.curGameType = curGameType;
	}
	
	public EditGameTypeEvent(GameType curGameType){
		this.curGameType = curGameType;
	}

}
