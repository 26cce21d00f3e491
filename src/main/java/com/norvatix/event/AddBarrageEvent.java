package com.norvatix.event;

/**
 * A barrage the user typed, to be posted on the video now playing.
 */
public class AddBarrageEvent {
	private String barrage;

	public AddBarrageEvent(String barrage) {
		this.barrage = barrage;
	}

	public String getBarrage() {
		return barrage;
	}
}
