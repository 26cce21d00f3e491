/*
 * Carries three ints: a gtype and the top and sub channel links. All three are set by the
 * constructor, and each one can be changed through its setter.
 */
package com.norvatix.event;

public class EnterChannelEvent{
	private int gtype;
	private int linkTopChannel;
	private int linkSubChannel;
	
	/**
	 * All three arguments are ints, so passing them in the wrong order still compiles.
	 */
	public EnterChannelEvent(int gtype,int linkTopChannel,int linkSubChannel){
		this.gtype = gtype;
		this.linkTopChannel = linkTopChannel;
		this.linkSubChannel = linkSubChannel;
	}
	
	public int getGtype() {
		return gtype;
	}

	public void setGtype(int gtype) {
		this.gtype = gtype;
	}

	public int getLinkTopChannel() {
		return linkTopChannel;
	}

	public void setLinkTopChannel(int linkTopChannel) {
		this.linkTopChannel = linkTopChannel;
	}

	public int getLinkSubChannel() {
		return linkSubChannel;
	}

	public void setLinkSubChannel(int linkSubChannel) {
		this.linkSubChannel = linkSubChannel;
	}

}
