package com.norvatix.app.bean;

/**
 * A Steam/Dota 2 player: id, nickname and avatar. The id is -1 until set.
 */
public class SteamUser extends BaseBean {

	private static final long serialVersionUID = 1L;

	private int dota2Id = -1;
	private String nick;
	private String logo;

	public int getDota2Id() {
		return dota2Id;
	}

	public void setDota2Id(int dota2Id) {
		this.dota2Id = dota2Id;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}
}
