/*
 * Adds to a video summary whether the user subscribes to the poster, whether the video is a
 * favourite, and a url.
 */
package com.selnedor.tv.model;

public class VideoDetailModel extends VideoSummaryModel {

    private static final long serialVersionUID = 2923224228754681463L;

    private boolean isSub;

    private boolean isFav;

    private String url;

    public boolean getIsSub() {
        return isSub;
    }

    public void setIsSub(boolean isSub) {
        this.isSub = isSub;
    }

    public boolean getIsFav() {
        return isFav;
    }

    public void setIsFav(boolean isFav) {
        this.isFav = isFav;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
