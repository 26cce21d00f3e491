package com.selnedor.tv.model;

import java.util.List;

/**
 * Holds one page of video summaries.
 */
public class VideoListModel extends BaseModel {

    private static final long serialVersionUID = 1953629136502970648L;

    /**
     * Is the last page? When true, Will not load more.
     */
    private boolean isLastPage = false;

    private List<VideoSummaryModel> videos;

    public boolean getIsLastPage() {
        return isLastPage;
    }

    public void setIsLastPage(boolean isLastPage) {
        this.isLastPage = isLastPage;
    }

    /**
     * Returns the stored list itself; it is null until set.
     */
    public List<VideoSummaryModel> getVideos() {
        return videos;
    }

    public void setVideos(List<VideoSummaryModel> videos) {
        this.videos = videos;
    }
}
