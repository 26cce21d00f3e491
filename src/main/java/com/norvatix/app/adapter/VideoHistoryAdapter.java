/*
 * Feeds a ListView of watch history in which each row is either a date divider or a watched video,
 * both drawn from one inflated layout whose two regions are shown or hidden per row. getView picks
 * the branch from the Video's check id. It then fills the labels through the private formatters,
 * which build a new SimpleDateFormat on each call and use the device's default time zone. Date
 * rows compare their day with the current day to choose the label, icon and colour.
 */
package com.norvatix.app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvivio.app.utils.DensityUtil;
import com.norvatix.app.R;
import com.norvatix.app.bean.Video;
import com.norvatix.app.core.AppContext;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class VideoHistoryAdapter extends BaseAdapter {
	/**
	 * May be null; getCount then reports no rows, so the list never asks for an item.
	 */
	private List<Video> videos;
	private AppContext appContext;

	public VideoHistoryAdapter(AppContext context, List<Video> videos) {
		this.videos = videos;
		appContext = context;
	}

	public int getCount() {
		return videos == null ? 0 : videos.size();
	}

	public Object getItem(int position) {
		return videos.get(position);
	}

	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	public List<Video> getListVideos() {
		return videos;
	}

	public void setListVideos(List<Video> videos) {
		this.videos = videos;
	}

	/**
	 * Caches the child views on the row's tag so a recycled row skips the findViewById lookups.
	 */
	private class ItemView {// 自定义控件集合
		RelativeLayout layoutTimePoint, layoutVideo; // 时间点区域，视频分组区域
		ImageView ivTimePoint, ivVideo, ivPlay; // 时间点时钟ICON, 视频图标，游戏状态（直播，未开播或录播）
		TextView tvTimePoint, tvTitle, tvLastTime; // 时间点文本，视频标题，最后观看时间
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		ItemView itemView = null;
		try {
			LayoutInflater inflate = LayoutInflater.from(appContext);
			// A recycled view is reused only if it carries an ItemView tag; the plain TextView
			// returned by the error path has none and forces a fresh inflate.
			if (convertView == null || !(convertView.getTag() instanceof ItemView)) {
				convertView = inflate.inflate(R.layout.page_video_history, null);
				itemView = new ItemView();
				itemView.layoutTimePoint = (RelativeLayout) convertView.findViewById(R.id.layoutTimePoint);
				itemView.layoutVideo = (RelativeLayout) convertView.findViewById(R.id.layoutVideo);
				itemView.ivTimePoint = (ImageView) convertView.findViewById(R.id.ivTimePoint);
				itemView.tvTimePoint = (TextView) convertView.findViewById(R.id.tvTimePoint);
				itemView.ivVideo = (ImageView) convertView.findViewById(R.id.ivVideo);
				itemView.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
				itemView.tvLastTime = (TextView) convertView.findViewById(R.id.tvLastTime);
				itemView.ivPlay = (ImageView) convertView.findViewById(R.id.ivPlayCount);
				convertView.setTag(itemView);
			} else {
				itemView = (ItemView) convertView.getTag();
			}
			Video video = (Video) getItem(position);
			if (video.getCheckId() == -1) { // 时间戳
				// Both regions share one row layout, so each branch must set both visibilities or
				// a recycled row would keep the other kind's region visible.
				itemView.layoutTimePoint.setVisibility(android.view.View.VISIBLE);
				itemView.layoutVideo.setVisibility(android.view.View.GONE);
				// Dates are compared as yyyy-MM-dd strings, so any time on the current calendar
				// day matches; a null last time also formats as today and so gets the today label.
				String strToday = formatDate(null);
				String strTimePoint = formatDate(video.getLastTime());
				if (strToday.equals(strTimePoint)) { // 今天
					strTimePoint = "今天";
					itemView.ivTimePoint.setImageResource(R.drawable.time_point_today);
					itemView.tvTimePoint.setTextColor(appContext.getResources().getColor(R.color.light_green));
				} else {
					itemView.ivTimePoint.setImageResource(R.drawable.time_point_before);
					itemView.tvTimePoint.setTextColor(appContext.getResources().getColor(R.color.light_orange));
				}
				itemView.tvTimePoint.setText(strTimePoint);
			} else { // 视频
				itemView.layoutTimePoint.setVisibility(android.view.View.GONE);
				itemView.layoutVideo.setVisibility(android.view.View.VISIBLE);
				int dp10 = DensityUtil.dip2px(appContext, 10);
				RelativeLayout.LayoutParams lpIvVideo = (RelativeLayout.LayoutParams) itemView.ivVideo.getLayoutParams();
				// The live branch gives the thumbnail a 44 by 44 dp square and the recorded branch
				// a 72 by 44 dp area. Both branches set size and margins because the same view and
				// its params are reused across items.
				if (video.isLive()) { // 直播
					int size = DensityUtil.dip2px(appContext, 44);
					lpIvVideo.width = size;
					lpIvVideo.height = size;
					lpIvVideo.topMargin = dp10;
					lpIvVideo.bottomMargin = dp10;
					itemView.ivVideo.setLayoutParams(lpIvVideo);
					// 直播状态，在线或不在线(1：在线)
					if (video.getOnline() == 1) {
						itemView.ivPlay.setImageResource(R.drawable.record_live_yes);
					} else {
						itemView.ivPlay.setImageResource(R.drawable.record_live_no);
					}
					// formatDateTime returns an empty string for a null time, leaving only the
					// label prefix.
					itemView.tvLastTime.setText("上次观看时间：" + this.formatDateTime(video.getLastTime()));
				} else {
					int w = DensityUtil.dip2px(appContext, 72);
					int h = DensityUtil.dip2px(appContext, 44);
					lpIvVideo.width = w;
					lpIvVideo.height = h;
					lpIvVideo.topMargin = dp10;
					lpIvVideo.bottomMargin = dp10;
					itemView.ivVideo.setLayoutParams(lpIvVideo);
					itemView.ivPlay.setImageResource(R.drawable.record_video);
					// 之前观看到的秒数，如果值是最大整型数则表示播放完毕
					if (video.getRecordTime() == Integer.MAX_VALUE) {
						itemView.tvLastTime.setText("已经看完");
					} else {
						itemView.tvLastTime.setText("已经看到：" + this.formatHumanTime(video.getRecordTime()));
					}
				}
				int maxWidth = DensityUtil.dip2px(appContext, 166);
				itemView.tvTitle.setMaxWidth(maxWidth);
				itemView.tvTitle.setText(video.getTitle());
				appContext.setImageView(R.drawable.default_video_plus, video.getImageUrl(), itemView.ivVideo);
			}
			view = convertView;
		} catch (Exception e) {
			// Any failure while binding returns an empty TextView instead of the row, so the list
			// can still draw.
			e.printStackTrace();
			view = new TextView(appContext);
		}
		return view;
	}

	/**
	 * Splits seconds into minutes and remainder with no hour unit, e.g. 3725 gives 62分5秒 and 59
	 * gives 0分59秒.
	 */
	private String formatHumanTime(int secs) {
		String strHuman = "";
		int minutes = secs / 60;
		secs = secs % 60;
		strHuman += minutes + "分";
		strHuman += secs + "秒";
		return strHuman;
	}

	/**
	 * A null date means now, which is how getView obtains today's string for the comparison.
	 */
	private String formatDate(Date date) {
		if (date == null) {
			date = new Date();
		}
		SimpleDateFormat sdf = null;
		sdf = new SimpleDateFormat("yyyy-MM-dd");
		return sdf.format(date);
	}

	private String formatDateTime(Date date) {
		if (date == null) {
			return "";
		}
		SimpleDateFormat sdf = null;
		sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sdf.format(date);
	}
}
