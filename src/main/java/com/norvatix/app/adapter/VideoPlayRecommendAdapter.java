package com.norvatix.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.norvatix.app.R;

import java.util.List;

/**
 * The recommended videos listed by title in the player's recommend popup. Both apps use it, each
 * with its own video bean; a row shows the bean's "title" property.
 */
public class VideoPlayRecommendAdapter extends BaseAdapter {

	private Context context;
	private List<?> videos;

	public VideoPlayRecommendAdapter(Context context) {
		this.context = context;
	}

	public void setVideos(List<?> videos) {
		this.videos = videos;
	}

	@Override
	public int getCount() {
		return videos == null ? 0 : videos.size();
	}

	@Override
	public Object getItem(int position) {
		return videos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.popup_video_play_recommend_item, parent, false);
		}
		JSONObject video = (JSONObject) JSON.toJSON(videos.get(position));
		((TextView) convertView.findViewById(R.id.tvTitle)).setText(video.getString("title"));
		return convertView;
	}
}
