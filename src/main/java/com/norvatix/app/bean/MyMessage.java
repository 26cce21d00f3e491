/*
 * Holds one private message: who sent it (id, name, portrait), its text, the attach string and a
 * timestamp, each with a getter and setter. fromId names the sender to reply to, and attach
 * carries the text kept with the message for that reply.
 */
package com.norvatix.app.bean;

/**
 * A private message, with the sender and text attached to reply to.
 */
public class MyMessage extends BaseBean {

	private static final long serialVersionUID = 1L;

	private int fromId;
	private String fromName;
	private String fromPortrait;
	private String message;
	private String attach;
	/**
	 * timeStamp is a String, so no time parsing or ordering happens here.
	 */
	private String timeStamp;

	public int getFromId() {
		return fromId;
	}

	public void setFromId(int fromId) {
		this.fromId = fromId;
	}

	public String getFromName() {
		return fromName;
	}

	public void setFromName(String fromName) {
		this.fromName = fromName;
	}

	public String getFromPortrait() {
		return fromPortrait;
	}

	public void setFromPortrait(String fromPortrait) {
		this.fromPortrait = fromPortrait;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getAttach() {
		return attach;
	}

	public void setAttach(String attach) {
		this.attach = attach;
	}

	public String getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(String timeStamp) {
		this.timeStamp = timeStamp;
	}
}
