/*
 * Holds one mall prize: id, name, image, price and an isEnough flag, all through plain accessors.
 */
package com.norvatix.app.bean;

/**
 * A prize in the mall; isEnough is 1 when the user has gold enough for it.
 */
public class MallItem extends BaseBean {

	private static final long serialVersionUID = 1L;

	private int id;
	private int price;
	/**
	 * An int flag, 1 when the user has enough gold, so compare with 1 rather than treat it as a
	 * boolean; NewActivePrizeBean keeps the same idea as a real boolean.
	 */
	private int isEnough;
	private String name;
	private String img;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public int getIsEnough() {
		return isEnough;
	}

	public void setIsEnough(int isEnough) {
		this.isEnough = isEnough;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}
}
