/*
 * Holds an invited user's id, logo and nickname with getters and setters; NewActiveInfo keeps a
 * list of these as inviteUser.
 */
package com.norvatix.app.bean;

/**
 * A user the current user invited.
 */
public class RefereeUser extends BaseBean {

	private static final long serialVersionUID = 1L;

	private int id;
	private String logo;
	private String nick;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}
}
