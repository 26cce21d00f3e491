/*
 * Lists recommended videos under a video's details. setVideos replaces the list, and getView
 * reuses or inflates a row. It passes the picture url, with the default_video_plus drawable, to
 * AppContext.setImageView and sets the title.
 */
package com.norvatix.app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvatix.app.R;
import com.norvatix.app.bean.Video;
import com.norvatix.app.core.AppContext;

import java.util.List;

/**
 * The videos recommended under a video's details, each with its picture and title.
 */
public class RecommendVideoAdapter extends BaseAdapter {

	private AppContext appContext;
	private List<Video> videos;

	public RecommendVideoAdapter(AppContext appContext) {
		this.appContext = appContext;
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
			// Inflating against the parent without attaching lets the row's root layout parameters
			// be read from the XML. The list view attaches the row itself.
			convertView = LayoutInflater.from(appContext).inflate(R.layout.page_video_detail_recommend_item, parent, false);
		}
		Video video = videos.get(position);
		appContext.setImageView(R.drawable.default_video_plus, video.getImageUrl(),
				(ImageView) convertView.findViewById(R.id.ivVideo));
		((TextView) convertView.findViewById(R.id.tvTitle)).setText(video.getTitle());
		return convertView;
	}
}
