/*
 * Holds one row of the betting ranking: name, logo, coins won and a vip value.
 */
package com.norvatix.app.bean;

import java.math.BigDecimal;

/**
 * A user on the betting ranking list, with the coins won.
 */
public class QuizRank extends BaseBean {

	private static final long serialVersionUID = 1L;

	private String name;
	private String logo;
	/**
	 * A BigDecimal, so compare amounts with compareTo rather than equals, which also checks scale
	 * (2.0 and 2.00 differ).
	 */
	private BigDecimal gold;
	private int vip;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public BigDecimal getGold() {
		return gold;
	}

	public void setGold(BigDecimal gold) {
		this.gold = gold;
	}

	public int getVip() {
		return vip;
	}

	public void setVip(int vip) {
		this.vip = vip;
	}
}
