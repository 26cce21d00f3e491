/*
 * Lists recommended video titles in the player's popup. setVideos replaces the list, and getView
 * reuses or inflates a one-title row. The adapter is not notified by setVideos, so the caller
 * refreshes the view.
 */
package com.norvatix.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norvatix.app.R;
import com.norvatix.app.bean.Video;

import java.util.List;

/**
 * The recommended videos listed by title in the player's recommend popup.
 */
public class VideoPlayRecommendAdapter extends BaseAdapter {

	private Context context;
	private List<Video> videos;

	public VideoPlayRecommendAdapter(Context context) {
		this.context = context;
	}

	public void setVideos(List<Video> videos) {
		this.videos = videos;
	}

	@Override
	public int getCount() {
		// A null list, before setVideos or after it is given null, gives zero rows.
		return videos == null ? 0 : videos.size();
	}

	@Override
	public Video getItem(int position) {
		return videos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflating against the parent without attaching keeps the row's XML layout
			// parameters. The list view attaches the row itself.
			convertView = LayoutInflater.from(context).inflate(R.layout.popup_video_play_recommend_item, parent, false);
		}
		((TextView) convertView.findViewById(R.id.tvTitle)).setText(videos.get(position).getTitle());
		return convertView;
	}
}
