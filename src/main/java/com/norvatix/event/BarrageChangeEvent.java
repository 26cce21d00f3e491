package com.norvatix.event;

/**
 * The player's state change (start, pause, seek, stop) and its position in seconds, for the
 * barrage service.
 */
public class BarrageChangeEvent {
	private int mode;
	private int time;

	public BarrageChangeEvent(int mode, int time) {
		this.mode = mode;
		this.time = time;
	}

	public int getMode() {
		return mode;
	}

	public int getTime() {
		return time;
	}
}
