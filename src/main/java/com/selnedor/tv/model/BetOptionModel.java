/*
 * One bet option: the team and option ids it belongs to, its text, a count and its odds.
 */
package com.selnedor.tv.model;

import java.math.BigDecimal;

public class BetOptionModel extends BaseModel {

    private static final long serialVersionUID = -1320041902751232882L;

    private int teamId;

    private int optionId;

    private String content;

    private int count;

    /**
     * BigDecimal keeps the odds as an exact decimal, so arithmetic on them avoids binary
     * floating-point rounding.
     */
    private BigDecimal odds;

    public int getTeamId() {
        return teamId;
    }

    public void setTeamId(int teamId) {
        this.teamId = teamId;
    }

    public int getOptionId() {
        return optionId;
    }

    public void setOptionId(int optionId) {
        this.optionId = optionId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public BigDecimal getOdds() {
        return odds;
    }

    public void setOdds(BigDecimal odds) {
        this.odds = odds;
    }
}
