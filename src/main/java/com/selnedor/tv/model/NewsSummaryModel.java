/*
 * Summary of one news item: id, title, image, a url and an update time. Each field is held only
 * through its getter and setter.
 */
package com.selnedor.tv.model;

public class NewsSummaryModel extends BaseModel {

    private static final long serialVersionUID = -4077509909031790265L;

    private int id;

    private String title;

    private String img;

    private String url;

    /**
     * Kept as text, so the value is shown as given and not parsed here.
     */
    private String updateTime;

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

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }
}
