/*
 * One hot column holding a list of videos. The static parse method builds it from a JSON object's
 * "count" and "contents" fields and rethrows failures through AppException.json.
 */
package com.norvatix.app.bean;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.norvatix.app.core.AppException;

import java.util.ArrayList;
import java.util.List;

public class HotColumnV2 extends BaseBean {

	private static final long serialVersionUID = 1837687122313686122L;
	private List<Video> videos = new ArrayList<Video>();

	public List<Video> getVideos() {
		return videos;
	}

	public void setVideos(List<Video> videos) {
		this.videos = videos;
	}
	
	
	public String toString(){
		return "HotColumnV2 [videos=" + videos + "]";
	}
	public static HotColumnV2 parse(JSONObject object) throws AppException{
		HotColumnV2 hotColumnV2= new HotColumnV2();
		try {
			// A missing "count" reads as 0 and gives an empty column. With count 2, only
			// contents[0] and contents[1] are parsed, and a count above the array length throws.
			int count = object.getIntValue("count");
			JSONArray array = object.getJSONArray("contents");
			JSONObject tempObject = null;
			for (int i = 0; i < count; i++) {
				tempObject=array.getJSONObject(i);
				// Videos are parsed straight from JSON objects and appended in array order.
				hotColumnV2.getVideos().add(Video.parse(tempObject));
			}
			return hotColumnV2;
		} catch (Exception e) {
			e.printStackTrace();
			throw AppException.json(e);
		}
	}
}
