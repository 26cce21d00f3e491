package com.selnedor.tv.model;

/**
 * Describes one bet a user placed, with the two sides, the score and the money involved.
 */
public class QuizRecordModel extends BaseModel {

    private static final long serialVersionUID = -7796442357763913342L;

	/**
	 * Links the record to a quiz and to the team chosen.
	 */
	private int ctId;

	private int teamId;

	private String title;

    /**
     * Side A's logo and name; side B's follow.
     */
    private String aLogo;

    private String aName;

    private String bLogo;

    private String bName;

    /**
     * Score is kept as text; it is not parsed here.
     */
    private String score;

    private String content;

    /**
     * Status is a plain int; its values are not defined in this class.
     */
    private int status;

    /**
     * Defaults to false until set.
     */
    private boolean isPrize;

    /**
     * Amounts and odds are kept as strings, so this class does no arithmetic or rounding; callers
     * must parse them.
     */
    private String betAmount;

    private String prizeAmount;

    private String odds;

    /**
     * Bet time is text as well, not a time value.
     */
    private String betTime;

	public int getCtId() {
		return ctId;
	}

	public void setCtId(int ctId) {
		this.ctId = ctId;
	}

	public int getTeamId() {
		return teamId;
	}

	public void setTeamId(int teamId) {
		this.teamId = teamId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Accessors capitalize the first letter after get or set, e.g. getALogo reads aLogo.
	 */
	public String getALogo() {
		return aLogo;
	}

	public void setALogo(String aLogo) {
		this.aLogo = aLogo;
	}

	public String getAName() {
		return aName;
	}

	public void setAName(String aName) {
		this.aName = aName;
	}

	public String getBLogo() {
		return bLogo;
	}

	public void setBLogo(String bLogo) {
		this.bLogo = bLogo;
	}

	public String getBName() {
		return bName;
	}

	public void setBName(String bName) {
		this.bName = bName;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public boolean getIsPrize() {
		return isPrize;
	}

	public void setIsPrize(boolean isPrize) {
		this.isPrize = isPrize;
	}

	public String getBetAmount() {
		return betAmount;
	}

	public void setBetAmount(String betAmount) {
		this.betAmount = betAmount;
	}

	public String getPrizeAmount() {
		return prizeAmount;
	}

	public void setPrizeAmount(String prizeAmount) {
		this.prizeAmount = prizeAmount;
	}

	public String getOdds() {
		return odds;
	}

	public void setOdds(String odds) {
		this.odds = odds;
	}

	public String getBetTime() {
		return betTime;
	}

	public void setBetTime(String betTime) {
		this.betTime = betTime;
	}
}
