/*
 * Carries the outcome of a third-party sign-in to event-bus subscribers; result 0 comes with the
 * account data, while -1 and -2 use the one-argument constructor.
 */
package com.selnedor.tv.event;

/**
 * Result of a third-party sign-in: 0 succeeded (with the account's data), -1 cancelled, -2 failed.
 */
public class ThirdPartOAuthEvent {

	private int result;
	private String uid;
	private String token;
	private String nick;
	private String logo;
	private int sex;
	private String platform;

	/**
	 * For the -1 and -2 outcomes: the account fields stay null and sex stays 0, so subscribers
	 * should read getResult before anything else.
	 */
	public ThirdPartOAuthEvent(int result) {
		this.result = result;
	}

	public ThirdPartOAuthEvent(int result, String uid, String token, String nick, String logo, int sex, String platform) {
		this.result = result;
		this.uid = uid;
		this.token = token;
		this.nick = nick;
		this.logo = logo;
		this.sex = sex;
		this.platform = platform;
	}

	public int getResult() {
		return result;
	}

	public String getUid() {
		return uid;
	}

	public String getToken() {
		return token;
	}

	public String getNick() {
		return nick;
	}

	public String getLogo() {
		return logo;
	}

	public int getSex() {
		return sex;
	}

	public String getPlatform() {
		return platform;
	}
}
