package com.norvatix.event;

/**
 * Posted by the download list when it deletes a video. It is a VideoDeleteEvent, so the
 * screens that listen for that hear it too.
 */
public class DeleteVideoEvent extends VideoDeleteEvent {

	public DeleteVideoEvent(int checkId) {
		super(checkId);
	}
}
