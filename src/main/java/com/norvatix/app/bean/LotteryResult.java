/*
 * Plain serializable holder for one lottery outcome: an id, a vaild flag, a result string, and two
 * integer counts, lottery and nextgold. Each field has a matching getter and setter that does no
 * checking or conversion.
 */
package com.norvatix.app.bean;

public class LotteryResult extends BaseBean {

	private static final long serialVersionUID = -3343651614854034477L;

	private int id;

	private int vaild;

	private String result;


	private int lottery;

	private int nextgold;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getVaild() {
		return vaild;
	}

	public void setVaild(int vaild) {
		this.vaild = vaild;
	}


	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public int getLottery() {
		return lottery;
	}

	public void setLottery(int lottery) {
		this.lottery = lottery;
	}

	public int getNextgold() {
		return nextgold;
	}

	public void setNextgold(int nextgold) {
		this.nextgold = nextgold;
	}
	

}
