/*
 * Maps one video object from the server's JSON into a bean, and carries the play-record fields
 * that the local store fills in. Both parse methods build a fresh instance field by field and turn
 * any failure into AppException.json; the string form delegates to the object form. recordTime,
 * lastTime and online are never read from JSON. VideoDBManager sets recordTime and lastTime when
 * it loads a play record, and reads them back, with checkId and isLive, when it saves one.
 */
package com.norvatix.app.bean;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.norvatix.app.core.AppException;

import java.util.Date;

/**
 * 视频: what the server tells about a video, plus what the play record keeps (last position in
 * seconds, last watched time, and whether a live channel is online).
 */
public class Video extends BaseBean {

	private static final long serialVersionUID = 1L;

	/**
	 * The server's video id. The play-record table keys items by checkId and isLive instead, and
	 * VideoLoad reuses this field for its download row id.
	 */
	private long id;
	private int checkId;
	private String title;
	private String imageUrl;
	private int playCount;
	private int commentCount;
	private int appleCount;
	private int bookCount;
	private int favourCount;
	private String postDate;
	private String describe;
	private int tid;
	private int apisource;
	private int posterId;
	private String posterName;
	private String posterlogo;
	private boolean isLive;
	private boolean booked;
	private boolean collected;
	private int recordTime;
	private Date lastTime;
	private int online;

	/**
	 * Reads "id", "checkid", "title", "img", "playcount", "commentcount", "applecount",
	 * "bookcount", "favourcount", "postdate", "describe", "tid", "apisource", "posterid",
	 * "postername", "posterlogo", "islive", "booked" and "collected"; absent numbers read as 0
	 * and absent flags as false.
	 */
	public static Video parse(JSONObject obj) throws AppException {
		try {
			Video video = new Video();
			// Missing numeric keys read as 0 and missing strings as null, so a partial object
			// still yields a Video rather than failing.
			video.id = obj.getLongValue("id");
			video.checkId = obj.getIntValue("checkid");
			video.title = obj.getString("title");
			video.imageUrl = obj.getString("img");
			video.playCount = obj.getIntValue("playcount");
			video.commentCount = obj.getIntValue("commentcount");
			video.appleCount = obj.getIntValue("applecount");
			video.bookCount = obj.getIntValue("bookcount");
			video.favourCount = obj.getIntValue("favourcount");
			video.postDate = obj.getString("postdate");
			video.describe = obj.getString("describe");
			video.tid = obj.getIntValue("tid");
			video.apisource = obj.getIntValue("apisource");
			video.posterId = obj.getIntValue("posterid");
			video.posterName = obj.getString("postername");
			video.posterlogo = obj.getString("posterlogo");
			video.isLive = obj.getBooleanValue("islive");
			video.booked = obj.getBooleanValue("booked");
			video.collected = obj.getBooleanValue("collected");
			return video;
		} catch (Exception e) {
			// Any exception from the reads, such as a value that cannot be converted to a number
			// or a null obj, becomes a JSON AppException.
			throw AppException.json(e);
		}
	}

	public static Video parse(String json) throws AppException {
		try {
			return parse(JSON.parseObject(json));
		} catch (AppException e) {
			// Rethrown as is, so an AppException from the object parse is not wrapped a second
			// time.
			throw e;
		} catch (Exception e) {
			// Malformed text fails in parseObject and is wrapped here as a JSON error.
			throw AppException.json(e);
		}
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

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

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public int getPlayCount() {
		return playCount;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public int getAppleCount() {
		return appleCount;
	}

	public void setAppleCount(int appleCount) {
		this.appleCount = appleCount;
	}

	public int getBookCount() {
		return bookCount;
	}

	public int getFavourCount() {
		return favourCount;
	}

	public String getPostDate() {
		return postDate;
	}

	public String getDescribe() {
		return describe;
	}

	public int getTid() {
		return tid;
	}

	public int getApisource() {
		return apisource;
	}

	public int getPosterId() {
		return posterId;
	}

	public String getPosterName() {
		return posterName;
	}

	public String getPosterlogo() {
		return posterlogo;
	}

	public boolean isLive() {
		return isLive;
	}

	/**
	 * The record store writes this as islive 1 or 0 and matches records on it together with
	 * checkId, so a live channel and a video with the same check id keep separate records.
	 */
	public void setIsLive(boolean isLive) {
		this.isLive = isLive;
	}

	public boolean isBooked() {
		return booked;
	}

	public void setBooked(boolean booked) {
		this.booked = booked;
	}

	public boolean isCollected() {
		return collected;
	}

	public void setCollected(boolean collected) {
		this.collected = collected;
	}

	public int getRecordTime() {
		return recordTime;
	}

	/**
	 * Position in seconds, saved by VideoDBManager as recordtime.
	 */
	public void setRecordTime(int recordTime) {
		this.recordTime = recordTime;
	}

	public Date getLastTime() {
		return lastTime;
	}

	/**
	 * Saved as epoch milliseconds; when it is null at save time, the store writes the current time
	 * instead.
	 */
	public void setLastTime(Date lastTime) {
		this.lastTime = lastTime;
	}

	public int getOnline() {
		return online;
	}

	public void setOnline(int online) {
		this.online = online;
	}
}
