/*
 * Carries one pos int, which stays 0 until setPos sets it.
 */
package com.norvatix.event;

public class SkinChangeEvent{
	int pos ;

	public int getPos() {
		return pos;
	}

	public void setPos(int pos) {
		this.pos = pos;
	}
	

}
