/*
 * Models one channel with its id, title, logo address and list of items. The static parse method
 * copies "channel_id", "title" and "logo", then parses "count" entries of "contents" with
 * ChannelItemV2.parse. It sits between ChannelMenuV2.parse above it and ChannelItemV2.parse below
 * it, and each failure in that chain surfaces as an AppException.
 */
package com.norvatix.app.bean;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.norvatix.app.core.AppException;

import java.util.ArrayList;
import java.util.List;

public class ChannelV2 {
	
	private String title;
	private int channelId;
	/**
	 * Starts as an empty list so that parse can add to it directly through the getter.
	 */
	private List<ChannelItemV2> channelItemV2s = new ArrayList<ChannelItemV2>();
	private String logoUrl;
	
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public int getChannelId() {
		return channelId;
	}
	public void setChannelId(int channelId) {
		this.channelId = channelId;
	}
	public List<ChannelItemV2> getChannelItemV2s() {
		return channelItemV2s;
	}
	public void setChannelItemV2s(List<ChannelItemV2> channelItemV2s) {
		this.channelItemV2s = channelItemV2s;
	}
	
	
	public String getLogoUrl() {
		return logoUrl;
	}
	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}
	public String toString() {
		return "ChannelV2 [title=" + title + ", channelId=" + channelId
				+ ", channelItemV2s=" + channelItemV2s + "]";
	}
	
	public static ChannelV2 parse(JSONObject object) throws AppException{
		
		try {
			ChannelV2 channelV2 = new ChannelV2();
			channelV2.setChannelId(object.getIntValue("channel_id"));
			channelV2.setTitle(object.getString("title"));
			channelV2.setLogoUrl(object.getString("logo"));
			// With "count" at 2 the loop parses contents[0] and contents[1] and ignores any
			// further array entries. A single failing item aborts the whole channel.
			int size = object.getIntValue("count");
			JSONArray array = object.getJSONArray("contents");
			JSONObject tempObject = null;
			for (int i = 0; i < size; i++) {
				tempObject = array.getJSONObject(i);
				channelV2.getChannelItemV2s().add(ChannelItemV2.parse(tempObject));
			}
			return channelV2;
		} catch (Exception e) {
			e.printStackTrace();
			throw AppException.run(e);
		}
		
	}
	
}
