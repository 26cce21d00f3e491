/*
 * Groups four ranked lists from one JSON object: videos under "hot", "week" and "video", and hosts
 * under "poster". The constructor creates the four empty lists, and parse appends to them through
 * the getters, so the lists must exist before parsing. Any missing section, bad count or element
 * failure is caught and rethrown through AppException.json.
 */
package com.norvatix.app.bean;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.norvatix.app.core.AppException;

import java.util.ArrayList;
import java.util.List;

public class HotAllV3 extends BaseBean {

	private static final long serialVersionUID = -4576614311789012830L;
	private List<Video> daily;
	private List<Video> week;
	private List<Video> video;
	private List<Host> poster;

	/**
	 * Creating all four lists here lets parse call add on each getter without null checks.
	 */
	public HotAllV3() {
		this.setDaily(new ArrayList<Video>());
		this.setWeek(new ArrayList<Video>());
		this.setVideo(new ArrayList<Video>());
		this.setPoster(new ArrayList<Host>());
	}

	public static HotAllV3 parse(JSONObject object) throws AppException {
		HotAllV3 hotAllV3 = new HotAllV3();
		try {
			JSONObject daily = object.getJSONObject("hot");
			
			// getInteger returns an Integer that is unboxed here, so a missing "count" throws.
			// This value is read, but the daily loop below uses the array size instead.
			int count = daily.getInteger("count");
			JSONArray dailyContent = daily.getJSONArray("contents");		
			
			// Daily entries follow the array length, while week, video and poster follow their own
			// "count" fields.
			for(int i=0;i<dailyContent.size();i++){
				hotAllV3.getDaily().add(Video.parse(dailyContent.get(i).toString()));
			}
			
			JSONObject week = object.getJSONObject("week");
			
			count = week.getInteger("count");
			JSONArray weekContent = week.getJSONArray("contents");		
			
			// If "count" is 5 but the array holds 3, get(3) throws and the whole parse fails; a
			// count smaller than the array skips the remaining entries.
			for(int i=0;i<count;i++){
				hotAllV3.getWeek().add(Video.parse(weekContent.get(i).toString()));
			}
			
			JSONObject video = object.getJSONObject("video");
			
			count = video.getInteger("count");
			JSONArray videoContent = video.getJSONArray("contents");		
			
			for(int i=0;i<count;i++){
				hotAllV3.getVideo().add(Video.parse(videoContent.get(i).toString()));
			}
			
			JSONObject poster = object.getJSONObject("poster");
			
			count = poster.getInteger("count");
			JSONArray posterContent = poster.getJSONArray("contents");		
			
			for(int i=0;i<count;i++){
				// Hosts are parsed from JSON objects, while the videos above are passed as JSON
				// text.
				hotAllV3.getPoster().add(Host.parse(posterContent.getJSONObject(i)));
			}
			return hotAllV3;
		} catch (Exception e) {
			e.printStackTrace();
			throw AppException.json(e);
		}
	}

	public List<Video> getWeek() {
		return week;
	}

	public void setWeek(List<Video> week) {
		this.week = week;
	}

	public List<Video> getVideo() {
		return video;
	}

	public void setVideo(List<Video> video) {
		this.video = video;
	}

	public List<Host> getPoster() {
		return poster;
	}

	public void setPoster(List<Host> poster) {
		this.poster = poster;
	}

	/**
	 * @param daily
	 *            the daily to set
	 */
	public void setDaily(List<Video> daily) {
		this.daily = daily;
	}

	/**
	 * @return the daily
	 */
	public List<Video> getDaily() {
		return daily;
	}
}
