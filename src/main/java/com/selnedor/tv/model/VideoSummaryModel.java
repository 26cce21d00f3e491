/*
 * Summary of one video as listed: id, title, image, intro, publish times, counts, poster details
 * and duration. VideoDetailModel and, through it, VideoDownloadModel extend it, so fields added
 * here reach both. RecommendFragment reads getId from it when a row is tapped.
 */
package com.selnedor.tv.model;

public class VideoSummaryModel extends BaseModel {

    private static final long serialVersionUID = 1701669117969635671L;

    private int id;

    private String title;

    private String img;

    private String intro;

    /**
     * Published and pubShortTime are both strings: two forms of the publish time, shown as
     * received and not parsed here.
     */
    private String published;

    private String pubShortTime;

    /**
     * The play, comment, favourite and poster-subscriber counts are all strings, so they can be
     * displayed directly but need parsing before any arithmetic or numeric sort.
     */
    private String playCount;

    private String commentCount;

    private String favouriteCount;

    private String posterSubCount;

    /**
     * The poster's numeric id, kept apart from posterName and posterLogo, which are display text.
     */
    private int posterId;

    private String posterName;

    private String posterLogo;

    /**
     * Text, like the counts; not converted to seconds here.
     */
    private String duration;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getPublished() {
        return published;
    }

    public void setPublished(String published) {
        this.published = published;
    }

    public String getPubShortTime() {
        return pubShortTime;
    }

    public void setPubShortTime(String pubShortTime) {
        this.pubShortTime = pubShortTime;
    }

    public String getPlayCount() {
        return playCount;
    }

    public void setPlayCount(String playCount) {
        this.playCount = playCount;
    }

    public String getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(String commentCount) {
        this.commentCount = commentCount;
    }

    public String getFavouriteCount() {
        return favouriteCount;
    }

    public void setFavouriteCount(String favouriteCount) {
        this.favouriteCount = favouriteCount;
    }

    public String getPosterSubCount() {
        return posterSubCount;
    }

    public void setPosterSubCount(String posterSubCount) {
        this.posterSubCount = posterSubCount;
    }

    public int getPosterId() {
        return posterId;
    }

    public void setPosterId(int posterId) {
        this.posterId = posterId;
    }

    public String getPosterName() {
        return posterName;
    }

    public void setPosterName(String posterName) {
        this.posterName = posterName;
    }

    public String getPosterLogo() {
        return posterLogo;
    }

    public void setPosterLogo(String posterLogo) {
        this.posterLogo = posterLogo;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }
}
