// Stand-in for the DownloadManagerPro library's listener (no registry serves it): what a download task reports.
package com.golshadi.majid.report.listener;

public interface DownloadManagerListener {
	void OnDownloadStarted(long taskId);

	void OnDownloadPaused(long taskId);

	void onDownloadProcess(long taskId, double percent, long downloadedLength);

	void OnDownloadFinished(long taskId);

	void OnDownloadRebuildStart(long taskId);

	void OnDownloadRebuildFinished(long taskId);

	void OnDownloadCompleted(long taskId);

	void connectionLost(long taskId);
}
