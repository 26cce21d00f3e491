/*
 * Lists channel videos, each row showing the title, publish time and play count. The list is set
 * from outside and may be null, in which case the adapter shows no rows. Rows reuse their views
 * through a holder kept in the view tag.
 */
package com.norvatix.app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norvatix.app.R;
import com.norvatix.app.bean.ChannelVideo;
import com.norvatix.app.core.AppContext;

import java.util.List;

public class ChannelVideoAdapter extends BaseAdapter {
	//频道视频适配器
	private static final String TAG = "ChannelVideoAdapter";

	private AppContext appContext;
	/**
	 * Null until setVideos is called.
	 */
	private List<ChannelVideo> videos;

	public ChannelVideoAdapter(AppContext appContext) {
		this.appContext = appContext;
	}

	public List<ChannelVideo> getVideos() {
		return videos;
	}

	/**
	 * Replaces the list without a redraw; the caller must call notifyDataSetChanged.
	 */
	public void setVideos(List<ChannelVideo> videos) {
		this.videos = videos;
	}

	@Override
	public int getCount() {

		// A null or empty list gives 0, so getView and getItem are only called for valid indexes.
		return videos != null && videos.size() > 0 ? videos.size() : 0;
	}

	@Override
	public Object getItem(int positon) {
		// No null check; the list is non-null whenever getCount has reported rows.
		return videos.get(positon);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// All rows share one layout, so a non-null recycled view always holds this holder.
			convertView = LayoutInflater.from(appContext).inflate(
					R.layout.page_channel_listitem, null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView
					.findViewById(R.id.channel_game_item_title);
			holder.time = (TextView) convertView
					.findViewById(R.id.channel_game_item_time);
			holder.apple = (TextView) convertView
					.findViewById(R.id.channel_game_item_apple);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ChannelVideo video = videos.get(position);

		holder.title.setText(video.getTitle());
		holder.time.setText("发布:" + video.getPublished());
		// Labels are prefixed to the raw values: 发布: before the publish time and 播放数: before the
		// play count.
		holder.apple.setText("播放数:" + video.getAcount());

		return convertView;
	}

	private class ViewHolder {
		TextView title;
		TextView time;
		TextView apple;
	}

}
