package com.norvatix.app.bean;

/**
 * An album on the home page, linking to a top channel and sub-channel.
 */
public class HomeModuleAlbum extends BaseBean {

	private static final long serialVersionUID = 1L;

	private int linkTopChannel;
	private String linkSubChannel;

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
}
