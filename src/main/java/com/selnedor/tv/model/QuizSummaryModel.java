/*
 * Summary of one quiz: id, title, two sides each with a name and logo (the a and b fields), a
 * score, a start date, a status and whether the user has bet. All fields are plain getters and
 * setters.
 */
package com.selnedor.tv.model;

public class QuizSummaryModel extends BaseModel {

    private static final long serialVersionUID = -3186702204680337100L;

    private int id;

    private String title;

    private String aName;

    private String aLogo;

    private String bName;

    private String bLogo;

    /**
     * Score and startDate are strings, so they are displayed as received and never computed on
     * here.
     */
    private String score;

    private String startDate;

    /**
     * Plain int with no constants in this class; 0 when unset.
     */
    private int status;

    private boolean isBet;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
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

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Named getIsBet so bean-based mappers see a property isBet; false until set.
     */
    public boolean getIsBet() {
        return isBet;
    }

    public void setIsBet(boolean isBet) {
        this.isBet = isBet;
    }
}
