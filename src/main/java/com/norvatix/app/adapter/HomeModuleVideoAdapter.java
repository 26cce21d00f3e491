/*
 * Feeds video rows to a list or grid. setVideos replaces the backing list, and getView reuses or
 * inflates a row. It passes the video picture, with the default_video drawable, to
 * AppContext.setImageView, then fills in the title and a play-count line.
 */
package com.norvatix.app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvatix.app.R;
import com.norvatix.app.bean.HomeModuleVideo;
import com.norvatix.app.core.AppContext;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the videos of a home-page module: picture, title and play count.
 */
public class HomeModuleVideoAdapter extends BaseAdapter {

	private AppContext appContext;
	/**
	 * The list starts empty, so getCount returns 0 before setVideos is called.
	 */
	private List<HomeModuleVideo> videos = new ArrayList<HomeModuleVideo>();

	public HomeModuleVideoAdapter(AppContext appContext) {
		this.appContext = appContext;
	}

	/**
	 * The given list is kept by reference rather than copied, and the adapter is not notified.
	 */
	public void setVideos(List<HomeModuleVideo> videos) {
		this.videos = videos;
	}

	@Override
	public int getCount() {
		return videos.size();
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
		// Views are looked up on every call, because no holder is kept in the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(appContext).inflate(R.layout.page_home_module_video_item, null);
		}
		HomeModuleVideo video = videos.get(position);
		ImageView ivVideo = (ImageView) convertView.findViewById(R.id.ivVideo);
		// The play count is written with a "次播放" suffix by string concatenation, so a count of
		// 1200 shows as "1200次播放".
		appContext.setImageView(R.drawable.default_video, video.getImg(), ivVideo);
		((TextView) convertView.findViewById(R.id.tvTitle)).setText(video.getTitle());
		((TextView) convertView.findViewById(R.id.tvPlayCount)).setText(video.getPlayCount() + "次播放");
		return convertView;
	}
}
