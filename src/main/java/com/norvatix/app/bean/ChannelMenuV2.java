/*
 * Represents one channel menu: an integer type and the list of channels under it. The static parse
 * method reads "channel_type", then parses as many "contents" entries as "count" gives, each
 * through ChannelV2.parse. A menu is thus built top-down from the nested JSON.
 */
package com.norvatix.app.bean;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.norvatix.app.core.AppException;

import java.util.ArrayList;
import java.util.List;

public class ChannelMenuV2 {
	
	/**
	 * Named values for channelType; parse stores the number from the JSON as is, without checking
	 * it against these.
	 */
	public static final int TYPEGAME = 0;
	public static final int TYPECOLLECTION = 1;
	public static final int TYPESPEEKER = 2;
	public static final int TYPEHERO = 3;
	
	
	private int channelType;
	private List<ChannelV2> channelV2s = new ArrayList<ChannelV2>();
	
	
	public int getChannelType() {
		return channelType;
	}
	public void setChannelType(int channelType) {
		this.channelType = channelType;
	}
	public List<ChannelV2> getChannelV2s() {
		return channelV2s;
	}
	public void setChannelV2s(List<ChannelV2> channelV2s) {
		this.channelV2s = channelV2s;
	}
	
	
	public String toString() {
		return "ChannelMenuV2 [channelType=" + channelType + ", channelV2s="
				+ channelV2s + "]";
	}
	public static ChannelMenuV2 parse(JSONObject object) throws AppException{
		try {
			ChannelMenuV2 channelMenuV2  = new ChannelMenuV2();
			channelMenuV2.setChannelType(object.getIntValue("channel_type"));
			JSONArray array = object.getJSONArray("contents");
			// The loop follows "count", not the array's size. A missing count reads as 0 and gives
			// an empty list, while a count above the array length throws and is rethrown as an
			// AppException.
			int size = object.getIntValue("count");
			JSONObject tempObject = null;
			for (int j = 0; j < size; j++) {
				tempObject = array.getJSONObject(j);
				channelMenuV2.getChannelV2s().add(ChannelV2.parse(tempObject));
			}
			return channelMenuV2;
		} catch (Exception e) {
			e.printStackTrace();
			throw AppException.run(e);
		}
	}
	
}
