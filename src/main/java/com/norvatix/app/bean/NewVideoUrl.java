package com.norvatix.app.bean;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.norvatix.app.core.AppException;

import java.util.List;

/**
 * Where to play a video from: a base url, one stream per resolution, and for videos served in
 * parts the parts and their urls as a playlist. type 1 is a web video, 2 a live stream, 3 a
 * local file.
 */
public class NewVideoUrl extends BaseBean {

	private static final long serialVersionUID = 1L;

	private Long id;
	private int videoId;
	private String title;
	private int type;
	private boolean isNew;
	private String baseURL;
	private List<UrlBean> listUrl;
	private List<MultiPartVideo> multiPartVideos;
	private String[] playlist;

	/**
	 * Reads "url" (the base url), "list" (streams with "type", "size", "url" and "resolution")
	 * and "parts" (each with "url" and "duration"; their urls also make the playlist).
	 */
	public static NewVideoUrl parse(String json) throws AppException {
		try {
			JSONObject obj = JSON.parseObject(json);
			NewVideoUrl videoUrl = new NewVideoUrl();
			videoUrl.baseURL = obj.getString("url");
			JSONArray list = obj.getJSONArray("list");
			if (list != null) {
				videoUrl.listUrl = list.toJavaList(UrlBean.class);
			}
			JSONArray parts = obj.getJSONArray("parts");
			if (parts != null && parts.size() > 0) {
				videoUrl.multiPartVideos = parts.toJavaList(MultiPartVideo.class);
				videoUrl.playlist = new String[parts.size()];
				for (int i = 0; i < parts.size(); i++) {
					videoUrl.playlist[i] = videoUrl.multiPartVideos.get(i).getUrl();
				}
			}
			return videoUrl;
		} catch (Exception e) {
			throw AppException.json(e);
		}
	}

	/**
	 * The stream of that type ("flv", "mp4", "hd2" or "hd3"), or null.
	 */
	public UrlBean getUrlBean(String type) {
		if (listUrl != null) {
			for (UrlBean urlBean : listUrl) {
				if (type.equals(urlBean.getType())) {
					return urlBean;
				}
			}
		}
		return null;
	}

	public void setId(long id) {
		this.id = id;
	}

	public int getVideoId() {
		return videoId;
	}

	public void setVideoId(int videoId) {
		this.videoId = videoId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setNew(boolean isNew) {
		this.isNew = isNew;
	}

	public String getBaseURL() {
		return baseURL;
	}

	public void setBaseURL(String baseURL) {
		this.baseURL = baseURL;
	}

	public List<UrlBean> getListUrl() {
		return listUrl;
	}

	public void setListUrl(List<UrlBean> listUrl) {
		this.listUrl = listUrl;
	}

	public List<MultiPartVideo> getMultiPartVideos() {
		return multiPartVideos;
	}

	public String[] getPlaylist() {
		return playlist;
	}

	public void setPlaylist(String[] playlist) {
		this.playlist = playlist;
	}
}
