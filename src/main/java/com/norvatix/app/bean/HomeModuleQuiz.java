/*
 * Describes one match to bet on: the game, both teams' names and logos, the score text and a
 * status whose int maps to a QuizStatus constant with a Chinese label for display. Everything is
 * filled through setters; the enum offers key and label but no lookup from a key.
 */
package com.norvatix.app.bean;

/**
 * A match to bet on, team A against team B.
 */
public class HomeModuleQuiz extends BaseBean {

	private static final long serialVersionUID = 1L;

	private int ctid;
	private String title;
	private String gameLogo;
	private String aName;
	private String aLogo;
	private String bName;
	private String bLogo;
	/**
	 * Score is a String, so this class neither computes nor checks it.
	 */
	private String score;
	/**
	 * Holds a QuizStatus key: 0 ready for bets, 1 in play, 2 ended; other values have no label.
	 */
	private int status;

	public int getCtid() {
		return ctid;
	}

	public void setCtid(int ctid) {
		this.ctid = ctid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getGameLogo() {
		return gameLogo;
	}

	public void setGameLogo(String gameLogo) {
		this.gameLogo = gameLogo;
	}

	public String getAName() {
		return aName;
	}

	public void setAName(String aName) {
		this.aName = aName;
	}

	public String getALogo() {
		return aLogo;
	}

	public void setALogo(String aLogo) {
		this.aLogo = aLogo;
	}

	public String getBName() {
		return bName;
	}

	public void setBName(String bName) {
		this.bName = bName;
	}

	public String getBLogo() {
		return bLogo;
	}

	public void setBLogo(String bLogo) {
		this.bLogo = bLogo;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * Match states, as in the tv app.
	 */
	public enum QuizStatus {
		/**
		 * Each constant pairs the numeric status with its label; to turn a stored status into
		 * text, loop over values() and compare getKey().
		 */
		READY(0, "正在竞猜中"), START(1, "比赛进行中"), END(2, "比赛已结束");

		private int key;
		private String value;

		QuizStatus(int key, String value) {
			this.key = key;
			this.value = value;
		}

		public int getKey() {
			return key;
		}

		public String getValue() {
			return value;
		}
	}
}
