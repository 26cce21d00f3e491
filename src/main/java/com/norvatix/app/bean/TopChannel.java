/*
 * Groups the sub-channels under one top channel, identified by its game type ctype and its name,
 * with the SubChannel list stored and returned by reference.
 */
package com.norvatix.app.bean;

import java.util.List;

/**
 * 顶级频道 of a game type (ctype) and its sub-channels.
 */
public class TopChannel extends BaseBean {

	private static final long serialVersionUID = 1L;

	private int ctype;
	private String name;
	/**
	 * The getter hands back the stored list itself, so changes a caller makes to it show up here.
	 */
	private List<SubChannel> subChannels;

	public int getCtype() {
		return ctype;
	}

	public void setCtype(int ctype) {
		this.ctype = ctype;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<SubChannel> getSubChannels() {
		return subChannels;
	}

	public void setSubChannels(List<SubChannel> subChannels) {
		this.subChannels = subChannels;
	}
}
