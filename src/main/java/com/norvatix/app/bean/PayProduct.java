/*
 * Describes one product offered for payment: id, name, a BigDecimal price and a favourable label,
 * with PayProductType listing the product kinds by key.
 */
package com.norvatix.app.bean;

import java.math.BigDecimal;

/**
 * A product to pay for: gold, the app's own coin, or VIP time.
 */
public class PayProduct extends BaseBean {

	private static final long serialVersionUID = 1L;

	private int productid;
	private String name;
	/**
	 * BigDecimal keeps the price exact, avoiding the rounding that float or double would bring to
	 * amounts like 0.1.
	 */
	private BigDecimal price;
	private String favorablelabel;

	public int getProductid() {
		return productid;
	}

	public void setProductid(int productid) {
		this.productid = productid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public BigDecimal getPrice() {
		return price;
	}

	public void setPrice(BigDecimal price) {
		this.price = price;
	}

	public String getFavorablelabel() {
		return favorablelabel;
	}

	public void setFavorablelabel(String favorablelabel) {
		this.favorablelabel = favorablelabel;
	}

	public enum PayProductType {
		/**
		 * Keys are 1 for GOLD, 2 for JGGOLD and 3 for VIP; there is no lookup from a key back to
		 * its constant.
		 */
		GOLD(1), JGGOLD(2), VIP(3);

		private int key;

		PayProductType(int key) {
			this.key = key;
		}

		public int getKey() {
			return key;
		}
	}
}
