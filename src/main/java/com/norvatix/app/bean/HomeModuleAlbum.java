/*
 * Carries one album tile of the home page: its name and image plus the top channel and sub-channel
 * it links to, all set and read through plain accessors.
 */
package com.norvatix.app.bean;

/**
 * An album on the home page, linking to a top channel and sub-channel.
 */
public class HomeModuleAlbum extends BaseBean {

	private static final long serialVersionUID = 1L;

	/**
	 * The top channel is an int but the sub-channel a String, so the two link parts are not
	 * interchangeable.
	 */
	private int linkTopChannel;
	private String linkSubChannel;
	private String name;
	private String img;

	public int getLinkTopChannel() {
		return linkTopChannel;
	}

	public void setLinkTopChannel(int linkTopChannel) {
		this.linkTopChannel = linkTopChannel;
	}

	public String getLinkSubChannel() {
		return linkSubChannel;
	}

	public void setLinkSubChannel(String linkSubChannel) {
		this.linkSubChannel = linkSubChannel;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}
}
