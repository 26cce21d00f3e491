/*
 * Data holder with a single image field and nothing else.
 */
package com.selnedor.tv.model;

public class ActiveModel extends BaseModel {

    private static final long serialVersionUID = 4089159860717667770L;

    private String img;

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }
}
