/*
 * Wraps one VideoDownloadModel so subscribers receive the download being added. The reference is
 * stored as given, with no null check.
 */
package com.selnedor.tv.event;

import com.selnedor.tv.model.VideoDownloadModel;

public class AddDownloadEvent {

	private VideoDownloadModel download;

	public VideoDownloadModel getDownload() {
		return download;
	}

	public void setDownload(VideoDownloadModel download) {
		this.download = download;
	}

	public AddDownloadEvent(VideoDownloadModel download) {
		super();
		this.download = download;
	}
}
