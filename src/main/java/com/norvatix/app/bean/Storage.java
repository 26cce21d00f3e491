/*
 * Describes a storage volume by root path and by total and available sizes in bytes, fixed at
 * construction.
 */
package com.norvatix.app.bean;

/**
 * A storage volume: its root path and sizes in bytes.
 */
public class Storage extends BaseBean {

	private static final long serialVersionUID = 1L;

	private String path;
	/**
	 * Sizes are long, so volumes larger than 2 GB still fit.
	 */
	private long totalSize;
	private long availableSize;

	public String getPath() {
		return path;
	}

	public long getTotalSize() {
		return totalSize;
	}

	public long getAvailableSize() {
		return availableSize;
	}

	public Storage(String path, long totalSize, long availableSize) {
		this.path = path;
		this.totalSize = totalSize;
		this.availableSize = availableSize;
	}
}
