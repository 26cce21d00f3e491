/*
 * Holds an invitation-activity prize that is fully set by its constructor and read through getters
 * only, so an instance does not change after creation.
 */
package com.norvatix.app.bean;

/**
 * A prize of the invitation activity; isEnough when the user can take it.
 */
public class NewActivePrizeBean extends BaseBean {

	private static final long serialVersionUID = 1L;

	private int id;
	private String img;
	private String name;
	private int price;
	private String cardType;
	/**
	 * A boolean, unlike MallItem's int isEnough; its getter is named getIsEnough rather than
	 * isEnough.
	 */
	private boolean isEnough;

	public int getId() {
		return id;
	}

	public String getImg() {
		return img;
	}

	public String getName() {
		return name;
	}

	public int getPrice() {
		return price;
	}

	public String getCardType() {
		return cardType;
	}

	public boolean getIsEnough() {
		return isEnough;
	}

	/**
	 * There is no no-argument constructor, so every instance comes from this one.
	 */
	public NewActivePrizeBean(int id, String img, String name, int price, String cardType, boolean isEnough) {
		this.id = id;
		this.img = img;
		this.name = name;
		this.price = price;
		this.cardType = cardType;
		this.isEnough = isEnough;
	}
}
