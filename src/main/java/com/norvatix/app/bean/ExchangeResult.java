package com.norvatix.app.bean;

/**
 * An exchange record of the mall: the prize, the coins it cost, when it was made and the card
 * details ("#" between lines).
 */
public class ExchangeResult extends BaseBean {

	private static final long serialVersionUID = 1L;

	private String prize;
	private int price;
	private String createTime;
	private String cardInfo;

	public String getPrize() {
		return prize;
	}

	public void setPrize(String prize) {
		this.prize = prize;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getCardInfo() {
		return cardInfo;
	}

	public void setCardInfo(String cardInfo) {
		this.cardInfo = cardInfo;
	}
}
