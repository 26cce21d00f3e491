package com.norvatix.event;

/**
 * A downloaded video was deleted: the video's check id, or -1 when all were deleted.
 */
public class VideoDeleteEvent {
	private int videoId;

	public VideoDeleteEvent(int videoId) {
		this.videoId = videoId;
	}

	public int getVideoId() {
		return videoId;
	}
}
