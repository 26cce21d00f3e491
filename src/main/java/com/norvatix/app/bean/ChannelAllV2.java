/*
 * Turns JSON text into a list of channel menus by reading the first four entries of its "contents"
 * array and parsing each one with ChannelMenuV2.parse. Failures are printed rather than thrown.
 */
package com.norvatix.app.bean;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class ChannelAllV2 {
	
	private List<ChannelMenuV2> channelMenuV2s = new ArrayList<ChannelMenuV2>();

	public List<ChannelMenuV2> getChannelMenuV2s() {
		return channelMenuV2s;
	}

	public void setChannelMenuV2s(List<ChannelMenuV2> channelMenuV2s) {
		this.channelMenuV2s = channelMenuV2s;
	}
	
	public static ChannelAllV2 parse(String jsonStr){
		ChannelAllV2 channelAllV2 = null;
		try {
			// Any failure from here on is caught below, including a missing key or fewer than four
			// entries. If it happens before the next line the method returns null; otherwise it
			// returns the menus added so far.
			JSONArray array = JSON.parseObject(jsonStr).getJSONArray("contents");
			channelAllV2 = new ChannelAllV2(); 
			JSONObject tempObject = null;
			for (int i = 0; i < 4; i++) {
				tempObject = array.getJSONObject(i);
				channelAllV2.getChannelMenuV2s().add(ChannelMenuV2.parse(tempObject));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return channelAllV2;
	}
	
	
}
