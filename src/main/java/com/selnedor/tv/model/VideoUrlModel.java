/*
 * Playback data for one video: total file size, a list of format strings, and the chunks making up
 * the play list.
 */
package com.selnedor.tv.model;

import java.util.List;

public class VideoUrlModel extends BaseModel {

    private static final long serialVersionUID = 435820246997722354L;

    private long fileSize;

    private List<String> formatList;

    /**
     * Chunks of type VideoChunkModel, the same type VideoDownloadModel keeps as its chunks.
     */
    private List<VideoChunkModel> playList;

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public List<String> getFormatList() {
        return formatList;
    }

    public void setFormatList(List<String> formatList) {
        this.formatList = formatList;
    }

    public List<VideoChunkModel> getPlayList() {
        return playList;
    }

    public void setPlayList(List<VideoChunkModel> playList) {
        this.playList = playList;
    }
}
