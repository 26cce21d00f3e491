package com.norvatix.app.bean;

import com.alibaba.fastjson.JSONObject;
import com.norvatix.app.core.AppException;

/**
 * 任务: state 0 not done, 1 done and its bonus not yet taken, 2 bonus taken. The first mission of
 * a group carries the group's title.
 */
public class Mission extends BaseBean {

	private static final long serialVersionUID = 1L;

	private int id;
	private String name;
	private String bonus;
	private int state;
	private String title;
	private boolean first;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getBonus() {
		return bonus;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public boolean isFirst() {
		return first;
	}

	public void setFirst(boolean first) {
		this.first = first;
	}

	/**
	 * Reads "id", "name", "bonus" and "state".
	 */
	public static Mission parse(JSONObject obj) throws AppException {
		try {
			Mission mission = new Mission();
			mission.id = obj.getIntValue("id");
			mission.name = obj.getString("name");
			mission.bonus = obj.getString("bonus");
			mission.state = obj.getIntValue("state");
			return mission;
		} catch (Exception e) {
			throw AppException.json(e);
		}
	}
}
