// Stand-in for the DownloadManagerPro library's ReportStructure (no registry serves it): the state of one download task.
package com.golshadi.majid.report;

public class ReportStructure {
	private final long totalSize;

	public ReportStructure(long totalSize) {
		this.totalSize = totalSize;
	}

	/** Size of the whole file in bytes, or -1 while it is not known. */
	public long getTotalSize() {
		return totalSize;
	}
}
