/*
 * Carries the VideoDownloadModel being deleted to subscribers. The constructor and setter store
 * the reference as given, with no null check.
 */
package com.selnedor.tv.event;

import com.selnedor.tv.model.VideoDownloadModel;

public class DeleteDownloadEvent {

	private VideoDownloadModel download;

	public VideoDownloadModel getDownload() {
		return download;
	}

	public void setDownload(VideoDownloadModel download) {
		this.download = download;
	}

	public DeleteDownloadEvent(VideoDownloadModel download) {
		super();
		this.download = download;
	}
}
