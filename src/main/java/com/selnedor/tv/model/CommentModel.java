/*
 * One comment as shown in a list: its id, the writer's nick name and logo, the text and a publish
 * time. Each field is reached only through its getter and setter.
 */
package com.selnedor.tv.model;

public class CommentModel extends BaseModel {

    private static final long serialVersionUID = 2002296882949936166L;

    private int id;

    private String nickName;

    private String logo;

    private String content;

    /**
     * Held as a ready-made string rather than a timestamp, so it can be shown but not sorted or
     * compared here.
     */
    private String pubShortTime;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPubShortTime() {
        return pubShortTime;
    }

    public void setPubShortTime(String pubShortTime) {
        this.pubShortTime = pubShortTime;
    }
}
