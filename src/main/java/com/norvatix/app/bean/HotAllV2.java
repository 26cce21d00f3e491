/*
 * Holds exactly three hot columns in a fixed array and fills slots 0 to 2 from the first three
 * entries of "contents" via HotColumnV2.parse.
 */
package com.norvatix.app.bean;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.norvatix.app.core.AppException;

import java.util.Arrays;

public class HotAllV2 extends BaseBean {

	private static final long serialVersionUID = -4576614311789012830L;
	
	/**
	 * Slots stay null until parse fills them; toString prints each slot.
	 */
	private HotColumnV2 [] hotColumnV2s = new HotColumnV2[3];

	public HotColumnV2[] getHotColumnV2s() {
		return hotColumnV2s;
	}

	public void setHotColumnV2s(HotColumnV2[] hotColumnV2s) {
		this.hotColumnV2s = hotColumnV2s;
	}
	
	
	public String toString(){
		return "HotAllV2 [hotColumnV2s=" + Arrays.toString(hotColumnV2s) + "]";
	}
	
	public static HotAllV2 parse(JSONObject object) throws AppException{
		HotAllV2 hotAllV2 = new HotAllV2();
		try {
			JSONArray array = object.getJSONArray("contents");
			JSONObject tempObject = null;
			// A "contents" array with fewer than three entries throws here, and the error is
			// rethrown as an AppException; entries past index 2 are ignored.
			for (int i = 0; i < 3; i++) {
				tempObject = array.getJSONObject(i);
				hotAllV2.getHotColumnV2s()[i]=HotColumnV2.parse(tempObject);
			}
			return hotAllV2;
		} catch (Exception e) {
			e.printStackTrace();
			throw AppException.json(e);
		}
	}

}
