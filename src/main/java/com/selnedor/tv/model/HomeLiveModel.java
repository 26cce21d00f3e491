package com.selnedor.tv.model;

/**
 * Holds one live entry shown on the home screen.
 */
public class HomeLiveModel extends BaseModel {

    /**
     * Changing this number breaks deserialization of instances written earlier.
     */
    private static final long serialVersionUID = 2316700843490537036L;

    private int PosterID;

    private String Title;

    private String Img;

    private String Url;

    private boolean IsOnline;

    private String PlayCount;

	private String PosterName;

    /**
     * Reads PosterID; accessor names here do not always match field names.
     */
    public int getId() {
        return PosterID;
    }

    public void setId(int id) {
        this.PosterID = id;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        this.Title = title;
    }

    public String getImg() {
        return Img;
    }

    /**
     * Writes Img, so bean introspection does not pair this setter with getImg.
     */
    public void setImage(String image) {
        this.Img = image;
    }

    public String getUrl() {
        return Url;
    }

    public void setUrl(String url) {
        this.Url = url;
    }

    /**
     * Getter named without a get or is prefix.
     */
    public boolean IsOnline() {
        return IsOnline;
    }

    public void setIsOnline(boolean isOnline) {
        this.IsOnline = isOnline;
    }

    /**
     * Play count is kept as text; it is not parsed here.
     */
    public String getPlayCount() {
        return PlayCount;
    }

    public void setPlayCount(String playCount) {
        this.PlayCount = playCount;
    }

	public String getPosterName() {
		return PosterName;
	}

	public void setPosterName(String posterName) {
		this.PosterName = posterName;
	}
}
