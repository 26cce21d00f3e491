/*
 * A named group of video summaries, with its own id, as used for a grouped video list.
 */
package com.selnedor.tv.model;

import java.util.List;

public class HomeVideoGroupModel extends BaseModel {

    private static final long serialVersionUID = -177237906813788357L;

    private int id;

    private String name;

    private List<VideoSummaryModel> videos;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<VideoSummaryModel> getVideos() {
        return videos;
    }

    public void setVideos(List<VideoSummaryModel> videos) {
        this.videos = videos;
    }
}
