/*
 * Holds one live channel tile of the home page: its id, display name and image, exposed only
 * through plain getters and setters.
 */
package com.norvatix.app.bean;

/**
 * A live channel on the home page.
 */
public class HomeModuleLive extends BaseBean {

	private static final long serialVersionUID = 1L;

	/**
	 * liveId defaults to 0 when never set.
	 */
	private int liveId;
	private String name;
	private String image;

	public int getLiveId() {
		return liveId;
	}

	public void setLiveId(int liveId) {
		this.liveId = liveId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}
}
