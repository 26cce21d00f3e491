/*
 * Extends a live barrage with a live ID and a type, and serialises these together with the
 * inherited barrage text and color into one JSON string.
 */
package com.norvatix.app.bean;

import com.alibaba.fastjson.JSONObject;

public class SendLiveBarrage extends LiveBarrage {

	private static final long serialVersionUID = 1L;

	private int LiveID;
	private int Type;

	public int getLiveID() {
		return LiveID;
	}

	public void setLiveID(int liveID) {
		LiveID = liveID;
	}

	public int getType() {
		return Type;
	}

	public void setType(int type) {
		Type = type;
	}

	/**
	 * The keys are written with capitals (LiveID, Type, Barrage, Color), so the receiver must
	 * expect that exact spelling.
	 */
	public String toJSON() {
		JSONObject object = new JSONObject();
		object.put("LiveID", LiveID);
		object.put("Type", Type);
		object.put("Barrage", this.barrage);
		object.put("Color", this.color);
		return object.toJSONString();
	}

}
