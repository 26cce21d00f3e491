/*
 * A video detail extended with download bookkeeping: a state, a local path, total and downloaded
 * sizes, a record time and its chunks. These fields sit beside, and are kept apart from, the
 * matching fields of each VideoChunkModel.
 */
package com.selnedor.tv.model;

import java.util.List;

public class VideoDownloadModel extends VideoDetailModel {

    private static final long serialVersionUID = -2447483394100481565L;

    private int state;

    private String filePath;

    private long fileSize;

    private long downloadedSize;

    private long recordTime;

    /**
     * The video's chunks, each with its own size and downloaded count; nothing here sums them into
     * this model's own sizes.
     */
    private List<VideoChunkModel> chunks;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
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

    public long getRecordTime() {
        return recordTime;
    }

    public void setRecordTime(long recordTime) {
        this.recordTime = recordTime;
    }

    public List<VideoChunkModel> getChunks() {
        return chunks;
    }

    public void setChunks(List<VideoChunkModel> chunks) {
        this.chunks = chunks;
    }
}
