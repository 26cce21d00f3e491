/*
 * Renders each video group as a row with a clickable title above an embedded grid of that group's
 * videos. Each grid is backed by its own VideoGridViewAdapter, held in the row holder. Clicking
 * the title opens the hot ranking, the latest list or a channel page, depending on the group id.
 * Clicking a grid item opens the detail screen for that video, marked as not live. Both listeners
 * are attached once per inflated row and find their group through the position stored in the
 * view's tag.
 */
package com.selnedor.tv.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.selnedor.tv.activity.ChannelActivity;
import com.selnedor.tv.activity.NewVideoDetailActivity;
import com.selnedor.tv.activity.VideoNewActivity;
import com.selnedor.tv.activity.VideoRankActivity;
import com.selnedor.tv.model.ChannelModel;
import com.selnedor.tv.model.HomeVideoGroupModel;
import com.selnedor.tv.model.VideoSummaryModel;
import com.selnedor.tv.utils.EnumUtils;
import com.norvatix.app.R;

import java.util.List;

public class HomeVideoGroupAdapter extends BaseAdapter {
	private Context mContext;
	private List<HomeVideoGroupModel> videoGroups;
	
	public void setVideoGroups(List<HomeVideoGroupModel> videoGroups) {
		this.videoGroups = videoGroups;
	}
	
	public HomeVideoGroupAdapter(Context appContext) {
		this.mContext = appContext;
	}

	@Override
	public int getCount() {
		return videoGroups != null ? videoGroups.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return videoGroups.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.page_video_group_listview_item, null);
			holder = new ViewHolder();
			holder.layoutTitle = convertView.findViewById(R.id.layoutTitle);
			holder.layoutTitle.setTag(position);
			// The inner position shadows getView's parameter and is read from the tag at click
			// time, so it reflects the row's latest binding.
			holder.layoutTitle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int position = (Integer)v.getTag();
					HomeVideoGroupModel videoGroup = videoGroups.get(position);
					// Group ids equal to the HOT or LATEST special keys open fixed screens. Any
					// other id is treated as a top channel: it is wrapped in a new ChannelModel
					// carrying only id and name and passed as the curTopChannel extra.
					if (videoGroup.getId() == EnumUtils.SpecialTopChannelType.HOT.getKey()) {
						Intent intent = new Intent(mContext, VideoRankActivity.class);
						mContext.startActivity(intent);
					} else if (videoGroup.getId() == EnumUtils.SpecialTopChannelType.LATEST.getKey()) {
						Intent intent = new Intent(mContext, VideoNewActivity.class);
						mContext.startActivity(intent);
					} else {
						ChannelModel topChannel = new ChannelModel();
						topChannel.setId(videoGroup.getId());
						topChannel.setName(videoGroup.getName());
						Intent intent = new Intent(mContext, ChannelActivity.class);
						intent.putExtra("curTopChannel", topChannel);
						mContext.startActivity(intent);
					}
				}
			});
			
			holder.tvTitle = (TextView)convertView.findViewById(R.id.tvTitle);
			holder.gvVideo = (GridView)convertView.findViewById(R.id.gvVideo);
			holder.gvVideo.setTag(position);
			holder.adapter = new VideoGridViewAdapter(mContext);
			holder.gvVideo.setAdapter(holder.adapter);
			holder.gvVideo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Here parent is the GridView, so its tag gives the group row, while the
					// callback's own position indexes that group's videos. For example, tag 2 and
					// position 0 open the first video of the third group.
					int parentPosition = (Integer)parent.getTag();
					HomeVideoGroupModel videoGroup = videoGroups.get(parentPosition);
					VideoSummaryModel video = videoGroup.getVideos().get(position);
					Intent intent = new Intent(mContext, NewVideoDetailActivity.class);
					intent.putExtra("videoId", video.getId());
					intent.putExtra("isLive", false);
					mContext.startActivity(intent);
				}
			});
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		// recycled rows must point their click handlers at the current group
		holder.layoutTitle.setTag(position);
		holder.gvVideo.setTag(position);
		
		HomeVideoGroupModel videoGroup = videoGroups.get(position);
		List<VideoSummaryModel> videos = videoGroup.getVideos();
		holder.tvTitle.setText(videoGroup.getName());
		// The inner adapter is kept across rebinds and only its data is replaced. The notify call
		// then makes the grid redraw with the new group's videos.
		holder.adapter.setVideos(videos);
		holder.adapter.notifyDataSetChanged();
		
		return convertView;
	}
	
	private static class ViewHolder {
		View layoutTitle;
		TextView tvTitle;
		GridView gvVideo;
		VideoGridViewAdapter adapter;
	}

}
