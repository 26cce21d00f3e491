/*
 * Groups bet options under one title, with a team id and a bet-option id kept alongside the list
 * of options in the group.
 */
package com.selnedor.tv.model;

import java.util.List;

public class BetOptionGroupModel extends BaseModel {

    private static final long serialVersionUID = 2529999504363739961L;

    private String title;

    private int teamId;

    private int betOptionId;

    /**
     * May be null if never set; nothing in this class creates or copies the list.
     */
    private List<BetOptionModel> betOptions;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getTeamId() {
        return teamId;
    }

    public void setTeamId(int teamId) {
        this.teamId = teamId;
    }

    public int getBetOptionId() {
        return betOptionId;
    }

    public void setBetOptionId(int betOptionId) {
        this.betOptionId = betOptionId;
    }

    public List<BetOptionModel> getBetOptions() {
        return betOptions;
    }

    public void setBetOptions(List<BetOptionModel> betOptions) {
        this.betOptions = betOptions;
    }
}
