/*
 * Carries a gold balance and a list of MallItem entries. Gold starts at 0, and the list stays null
 * until setPrizeList is called.
 */
package com.norvatix.app.bean;

import java.util.List;

public class MallInfo extends BaseBean {

	private static final long serialVersionUID = 1024367242743810377L;
	
	private int gold = 0;

	private List<MallItem> prizeList = null;

	public int getGold() {
		return gold;
	}

	public void setGold(int gold) {
		this.gold = gold;
	}

	public List<MallItem> getPrizeList() {
		return prizeList;
	}

	public void setPrizeList(List<MallItem> prizeList) {
		this.prizeList = prizeList;
	}
	
	
}
