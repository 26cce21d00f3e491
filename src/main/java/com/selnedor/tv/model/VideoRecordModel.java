package com.selnedor.tv.model;

/**
 * Extends a video summary with two time fields for a viewing record.
 */
public class VideoRecordModel extends VideoSummaryModel {

	private static final long serialVersionUID = -2590036334273205793L;

	/**
	 * lastTime is stored as text, while recordTime is a long.
	 */
	private String lastTime;

	private long recordTime;

	public String getLastTime() {
		return lastTime;
	}

	public void setLastTime(String lastTime) {
		this.lastTime = lastTime;
	}

	public long getRecordTime() {
		return recordTime;
	}

	public void setRecordTime(long recordTime) {
		this.recordTime = recordTime;
	}
}
