/*
 * Carries a video id; the only constructor overwrites the -1 default.
 */
package com.norvatix.event;

public class CompleteDownloadEvent {
	private long videoId = -1;
	
	public CompleteDownloadEvent(long videoId){
		this.videoId = videoId;
	}

	public long getVideoId() {
		return videoId;
	}

	public void setVideoId(long videoId) {
		this.videoId = videoId;
	}

	
}
