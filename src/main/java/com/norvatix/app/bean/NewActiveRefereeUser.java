/*
 * Holds an invited user's logo, nickname and id, set once by the constructor and exposed through
 * getters only.
 */
package com.norvatix.app.bean;

/**
 * A user the current user invited.
 */
public class NewActiveRefereeUser extends BaseBean {

	private static final long serialVersionUID = 1L;

	private String logo;
	private String nick;
	private int id;

	public String getLogo() {
		return logo;
	}

	public String getNick() {
		return nick;
	}

	public int getId() {
		return id;
	}

	/**
	 * Arguments go logo, nick, id; mixing up the two strings compiles without error.
	 */
	public NewActiveRefereeUser(String logo, String nick, int id) {
		this.logo = logo;
		this.nick = nick;
		this.id = id;
	}
}
