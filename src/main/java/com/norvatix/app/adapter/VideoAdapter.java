/*
 * Binds Video records to page_hot_hotvideo rows showing a thumbnail, the poster's avatar and name,
 * a title, a post date and one counter line. orderType picks which counter the line shows. A type
 * of TYPE_RECORD switches rows to watch progress, hiding the date and replacing the counter with a
 * finished or watched-to text. Any exception while binding replaces the row with an empty
 * TextView.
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
import com.norvatix.widget.CircleImageView;

import java.util.List;

public class VideoAdapter extends BaseAdapter {

	/**
	 * type is compared only with TYPE_RECORD in getView, so TYPE_NORMAL and TYPE_COLLECTION rows
	 * bind the same way.
	 */
	public final static int TYPE_RECORD = 17;
	/**
	 * 普通视频展示样式
	 */
	public final static int TYPE_NORMAL = 1;

	/**
	 * 待系列合集的视频展示样式
	 */
	public final static int TYPE_COLLECTION = 2;

	private List<Video> videos;
	private int orderType; //0:热门视频，1：最新视频，2：评论最多，3：苹果数多
	private AppContext context;
	private int type = TYPE_NORMAL;
	private int skinT;

	public VideoAdapter(AppContext context, List<Video> videos) {
		this.videos = videos;
		this.context = context;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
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

		// Every row reports id 0.
		return 0;
	}

	public List<Video> getListVideos() {
		return videos;
	}

	public void setListVideos(List<Video> videos) {
		this.videos = videos;
	}

	/**
	 * The skin style the list is shown in (3 on the video detail page); the rows look the same in
	 * every style.
	 */
	public void setSkinT(int skinT) {
		this.skinT = skinT;
	}

	public int getOrderType() {
		return orderType;
	}

	public void setOrderType(int orderType) {
		this.orderType = orderType;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ItemViewVideo itemViewVideo = null;

		try {
			LayoutInflater inflate = LayoutInflater.from(context);
			// The instanceof test also inflates a fresh row when a recycled view's tag is not an
			// ItemViewVideo, such as the TextView produced by the exception path.
			if (convertView == null || !(convertView.getTag() instanceof ItemViewVideo)) {
				convertView=inflate.inflate(R.layout.page_hot_hotvideo,null);

				itemViewVideo=new ItemViewVideo();
				itemViewVideo.ivVideo = (ImageView) convertView.findViewById(R.id.newvideo_videoimg);
				itemViewVideo.civPoster = (CircleImageView) convertView.findViewById(R.id.newvideo_portrait);
				itemViewVideo.tvPoster = (TextView) convertView
						.findViewById(R.id.newvideo_postername);
				itemViewVideo.tvTitle = (TextView) convertView
						.findViewById(R.id.newvideo_title);
				itemViewVideo.tvPlayCount = (TextView) convertView
						.findViewById(R.id.newvideo_playcount);
				itemViewVideo.tvDate = (TextView) convertView
						.findViewById(R.id.newvideo_date);

				convertView.setTag(itemViewVideo);
			}else{
				itemViewVideo=(ItemViewVideo) convertView.getTag();
			}

			// fill data

			final Video video = (Video) getItem(position);

			//post time
			String postTimeTip = "发布:";
			// Keeps the text before the first space, so "A B" is shown as "A"; a value without a
			// space is kept whole.
			String postTime = video.getPostDate().split(" ")[0];
			itemViewVideo.tvDate.setText(postTimeTip + postTime);

			// There is no default branch, so an orderType outside 0 to 3 leaves whatever counter
			// text the recycled row held.
			switch (orderType){
				case 0:
				case 1:
					//hot,newest
					itemViewVideo.tvPlayCount.setText("播放:"+video.getPlayCount());
					break;
				case 2:
					//comment count
					itemViewVideo.tvPlayCount.setText("评论:"+video.getCommentCount());
					break;
				case 3:
					//apple count
					itemViewVideo.tvPlayCount.setText("苹果:"+video.getAppleCount());
					break;
			}
			itemViewVideo.tvTitle.setText(video.getTitle());
			itemViewVideo.tvPoster.setText(video.getPosterName());
			context.setImageView(R.drawable.user_portrait, video.getPosterlogo(), itemViewVideo.civPoster);
			//前7项只加载图片，其余项另把图片地址记在tag上
			if (position <= 6) {
				context.setImageView(R.drawable.default_carousel, video.getImageUrl(), itemViewVideo.ivVideo);
			} else {
				// Both branches load the same image. Only rows past index 6 also store the URL as
				// ivVideo's tag.
				context.setImageView(R.drawable.default_carousel, video.getImageUrl(), itemViewVideo.ivVideo);
				itemViewVideo.ivVideo.setTag(video.getImageUrl());
			}

			// Runs after the counter switch, so in record mode the progress text replaces the
			// counter.
			if (type == TYPE_RECORD) {
				itemViewVideo.tvDate.setVisibility(View.GONE);
				// Integer.MAX_VALUE marks a video watched to the end.
				if(video.getRecordTime()==Integer.MAX_VALUE) {
					itemViewVideo.tvPlayCount.setText("已经看完");
				} else {
					// A record time of 125 gives "已经看到：2分5秒".
					itemViewVideo.tvPlayCount.setText("已经看到：" + formatHumanTime(video.getRecordTime()));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// An empty TextView becomes the row so a binding error still yields a view. Its tag is
			// not an ItemViewVideo, so it is never reused as a video row.
			TextView textView = new TextView(context);
			convertView = textView;
		}

		return convertView;
	}

	/**
	 * 转成hh:mm:ss
	 *
	 * @param secends
	 * @return
	 */
	private String fromatTime(int secends) {
		StringBuilder time = new StringBuilder();
		// 3725 seconds gives 1 hour, 2 minutes and 5 seconds, shown as "01:02:05". 59 gives
		// "00:59", because the hour part is left out when it is zero.
		int h = secends / 3600;
		int m = (secends / 60) % 60;
		int s = secends % 60;
		if (h > 0) {
			time.append(h < 10 ? "0" + h : "" + h);
			time.append(":");
		}
		time.append(m < 10 ? "0" + m : "" + m);
		time.append(":");
		time.append(s < 10 ? "0" + s : "" + s);
		return time.toString();
	}

	private String formatHumanTime(int time){
		// Minutes are not wrapped at 60, so 3725 becomes "62分5秒".
		String min = time / 60 + "分";
		String sec = time % 60 + "秒";
		return min+sec;
	}

	class ItemViewVideo {
		ImageView ivVideo;
		CircleImageView civPoster;
		TextView tvPoster;
		TextView tvTitle;
		TextView tvPlayCount;
		TextView tvDate;
	}
}
