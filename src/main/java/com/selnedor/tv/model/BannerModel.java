/*
 * Data holder for a banner: a title and an image, each held only through its getter and setter.
 */
package com.selnedor.tv.model;

public class BannerModel extends BaseModel {

    private static final long serialVersionUID = 2618751965662178138L;

    private String title;

    private String img;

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
}
