package com.norvatix.app.bean;

/**
 * 视频下载: a video saved for offline viewing. fileUrl is the folder its parts go to, totalSize
 * is in MB, type the stream (0 mp4, 1 hd2, 2 hd3, 3 flv); isNew marks videos whose stream url is
 * fetched at download time. Its id (the Video id) is the row id of the download; videoId is the
 * video's own id.
 */
public class VideoLoad extends Video {

	private static final long serialVersionUID = 1L;

	private long videoId;
	private String fileUrl;
	private String url;
	private int type;
	private int totalSize;
	private int downLoadSize;
	private int downLoadPart;
	private boolean finish;
	private boolean start;
	private boolean isNew;
	private boolean isSelected;

	public VideoLoad() {
	}

	public VideoLoad(Video video) {
		this.videoId = video.getId();
		setCheckId(video.getCheckId());
		setTitle(video.getTitle());
		setImageUrl(video.getImageUrl());
	}

	public long getVideoId() {
		return videoId;
	}

	public void setVideoId(long videoId) {
		this.videoId = videoId;
	}

	public String getFileUrl() {
		return fileUrl;
	}

	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getTotalSize() {
		return totalSize;
	}

	public void setTotalSize(int totalSize) {
		this.totalSize = totalSize;
	}

	public int getDownLoadSize() {
		return downLoadSize;
	}

	public void setDownLoadSize(int downLoadSize) {
		this.downLoadSize = downLoadSize;
	}

	public int getDownLoadPart() {
		return downLoadPart;
	}

	public void setDownLoadPart(int downLoadPart) {
		this.downLoadPart = downLoadPart;
	}

	public boolean isFinish() {
		return finish;
	}

	public void setFinish(boolean finish) {
		this.finish = finish;
	}

	public boolean isStart() {
		return start;
	}

	public void setStart(boolean start) {
		this.start = start;
	}

	public boolean isNew() {
		return isNew;
	}

	public void setNew(boolean isNew) {
		this.isNew = isNew;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setIsSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
}
