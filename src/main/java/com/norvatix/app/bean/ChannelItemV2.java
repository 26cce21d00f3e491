/*
 * Holds one channel entry: an id, a title, a count and the part of its publish text before the
 * first space. The static parse method fills it from a fastjson object and wraps any read failure
 * in an AppException.
 */
package com.norvatix.app.bean;

import com.alibaba.fastjson.JSONObject;
import com.norvatix.app.core.AppException;

public class ChannelItemV2 {
	
	private int checkId;
	private int apple;
	private String title;
	private String time;
	public int getCheckId() {
		return checkId;
	}
	public void setCheckId(int checkId) {
		this.checkId = checkId;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	
	public String toString(){
		return "ChannelItemV2 [checkId=" + checkId + ", title=" + title + "]";
	}
	
	public static ChannelItemV2 parse(JSONObject object) throws AppException{
		try {
			ChannelItemV2 channelItemV2 = new ChannelItemV2();
			channelItemV2.setCheckId(object.getIntValue("checked_id"));
			channelItemV2.setTitle(object.getString("title"));
			// getInteger yields an Integer that is unboxed for setApple, so a missing "acount" key
			// throws and is wrapped below.
			channelItemV2.setApple(object.getInteger("acount"));
			String tmpTime  = object.getString("published");
			// Keeps only the text before the first space, so "A B" becomes "A". With no space,
			// indexOf returns -1 and substring throws; a missing "published" key throws as well.
			tmpTime=tmpTime.substring(0, tmpTime.indexOf(" "));
			channelItemV2.setTime(tmpTime);
			return channelItemV2;
		} catch (Exception e) {
			e.printStackTrace();
			throw AppException.run(e);
		}
	}
	
	public int getApple() {
		return apple;
	}
	public void setApple(int apple) {
		this.apple = apple;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
}
