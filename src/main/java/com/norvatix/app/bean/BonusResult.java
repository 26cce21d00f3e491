/*
 * Holds one prize-draw record. parse reads the winner's name, the prize and the time from a JSON
 * string and leaves type at 0. A caller that builds the list of everybody's prizes sets type to 1
 * through setType.
 */
package com.norvatix.app.bean;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.norvatix.app.core.AppException;

/**
 * 抽奖记录: type 0 for the user's own prizes, 1 for everybody's.
 */
public class BonusResult extends BaseBean {

	private static final long serialVersionUID = 1L;

	private String name;
	private String prize;
	private String time;
	private int type;

	public String getName() {
		return name;
	}

	public String getPrize() {
		return prize;
	}

	public String getTime() {
		return time;
	}

	public int getType() {
		return type;
	}

	/**
	 * parse never reads a type, so this is the only way to mark a record as 1.
	 */
	public void setType(int type) {
		this.type = type;
	}

	/**
	 * Reads "name", "prize" and "time".
	 */
	public static BonusResult parse(String json) throws AppException {
		// Any failure while parsing is rethrown as AppException.json. A null or malformed string
		// ends up here, so callers see a single exception type.
		try {
			JSONObject obj = JSON.parseObject(json);
			BonusResult result = new BonusResult();
			result.name = obj.getString("name");
			result.prize = obj.getString("prize");
			result.time = obj.getString("time");
			return result;
		} catch (Exception e) {
			throw AppException.json(e);
		}
	}
}
