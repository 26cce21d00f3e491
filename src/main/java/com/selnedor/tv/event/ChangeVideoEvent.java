package com.selnedor.tv.event;

/**
 * Asks the open detail screen to switch to another video.
 */
public class ChangeVideoEvent {

	private int videoId;

	public int getVideoId() {
		return videoId;
	}

	public ChangeVideoEvent(int videoId) {
		this.videoId = videoId;
	}
}
