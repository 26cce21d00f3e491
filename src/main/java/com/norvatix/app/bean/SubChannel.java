package com.norvatix.app.bean;

import java.util.List;

/**
 * 子频道: cid, its place among the user's channels (index), whether the user added it, and the
 * videos loaded so far (isLast when no more pages).
 */
public class SubChannel extends BaseBean {

	private static final long serialVersionUID = 1L;

	private int cid;
	private String name;
	private String logo;
	private int index;
	private boolean isAdded;
	private boolean last;
	private List<ChannelVideo> channelVideos;

	public int getCid() {
		return cid;
	}

	public void setCid(int cid) {
		this.cid = cid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public boolean getIsAdded() {
		return isAdded;
	}

	public void setIsAdded(boolean isAdded) {
		this.isAdded = isAdded;
	}

	public boolean isLast() {
		return last;
	}

	public List<ChannelVideo> getChannelVideos() {
		return channelVideos;
	}

	public void setChannelVideos(List<ChannelVideo> channelVideos) {
		this.channelVideos = channelVideos;
	}

	public void setIsLast(boolean isLast) {
		this.last = isLast;
	}
}
