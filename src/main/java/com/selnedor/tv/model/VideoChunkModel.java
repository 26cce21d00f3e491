/*
 * One piece of a video split into chunks, for playback or download. It ties a chunk id to its
 * videoId and to its place in the sequence. It carries the source url, a duration string, the
 * local file path and total size, the bytes downloaded so far, a state, and the download task id.
 * VideoUrlModel carries a list of these as its play list, and VideoDownloadModel as its chunks.
 */
package com.selnedor.tv.model;

public class VideoChunkModel extends BaseModel {

    private static final long serialVersionUID = 3874555008685027430L;

    private int id;

    private int videoId;

    /**
     * Order of this chunk within its video; code joining or playing chunks should follow it, not
     * list order.
     */
    private int chunkIndex;

    private String url;

    private String duration;

    private String filePath;

    private long fileSize;

    /**
     * Compared with fileSize, this gives the chunk's progress, e.g. 512 of 2048 bytes is a quarter
     * done.
     */
    private long downloadedSize;

    /**
     * A plain int with no constants defined in this class; 0 when unset.
     */
    private int state;

    /** -1 until DownloadAsyncTask gives the chunk a download task. */
    private long taskId = -1;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getVideoId() {
        return videoId;
    }

    public void setVideoId(int videoId) {
        this.videoId = videoId;
    }

    public int getChunkIndex() {
        return chunkIndex;
    }

    public void setChunkIndex(int chunkIndex) {
        this.chunkIndex = chunkIndex;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public long getDownloadedSize() {
        return downloadedSize;
    }

    public void setDownloadedSize(long downloadedSize) {
        this.downloadedSize = downloadedSize;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public long getTaskId() {
        return taskId;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }
}
