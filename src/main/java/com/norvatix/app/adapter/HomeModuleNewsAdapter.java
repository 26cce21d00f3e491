/*
 * Binds HomeModuleNews items to list rows in one of two styles. Video items show a play icon,
 * duration, shaded cover and play count; every other item shows an optional coloured tag and a
 * read count. Each branch sets the visibility of every view it toggles, because a reused row may
 * last have shown the other style. Title and publish time are set the same way for both.
 */
package com.norvatix.app.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvatix.app.R;
import com.norvatix.app.bean.HomeModuleNews;
import com.norvatix.app.core.AppContext;

import java.util.ArrayList;
import java.util.List;

public class HomeModuleNewsAdapter extends BaseAdapter {

	private AppContext appContext;
	/**
	 * Starts as an empty list so that getCount works before setNewsList is called.
	 */
	private List<HomeModuleNews> newsList = new ArrayList<HomeModuleNews>();

	public HomeModuleNewsAdapter(AppContext appContext) {
		this.appContext = appContext;
	}

	public List<HomeModuleNews> getNewsList() {
		return newsList;
	}

	public void setNewsList(List<HomeModuleNews> newsList) {
		this.newsList = newsList;
	}

	@Override
	public int getCount() {
		return newsList.size();
	}

	@Override
	public Object getItem(int position) {
		return newsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(appContext).inflate(R.layout.page_home_module_news_item, null);
			holder = new ViewHolder();
			holder.ivImage = (ImageView) convertView.findViewById(R.id.ivImage);
			holder.layoutCover = convertView.findViewById(R.id.layoutCover);
			holder.ivPlay = (ImageView) convertView.findViewById(R.id.ivPlay);
			holder.tvDuration = (TextView) convertView.findViewById(R.id.tvDuration);
			holder.tvTag = (TextView) convertView.findViewById(R.id.tvTag);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
			holder.tvPlayCount = (TextView) convertView.findViewById(R.id.tvPlayCount);
			holder.tvReadCount = (TextView) convertView.findViewById(R.id.tvReadCount);
			holder.tvPubTime = (TextView) convertView.findViewById(R.id.tvPubTime);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		HomeModuleNews news = newsList.get(position);
		// Only the VIDEO key selects the video style; every other type value, including unknown
		// ones, falls to the article style.
		if (news.getType() == HomeModuleNews.NewsType.VIDEO.getKey()) {
			// The default picture is set before setImageView runs, so a reused row's old image is
			// replaced right away.
			holder.ivImage.setImageResource(R.drawable.default_video_plus);
			holder.layoutCover.setBackgroundResource(R.color.qquarter_transparent);
			holder.ivPlay.setVisibility(View.VISIBLE);
			holder.tvDuration.setVisibility(View.VISIBLE);
			holder.tvDuration.setText(news.getDuration());
			holder.tvTag.setVisibility(View.GONE);
			holder.tvPlayCount.setVisibility(View.VISIBLE);
			// A pCount of 120 displays as "120次播放".
			holder.tvPlayCount.setText(news.getPCount() + "次播放");
			holder.tvReadCount.setVisibility(View.GONE);
			appContext.setImageView(R.drawable.default_video_plus, news.getImage(), holder.ivImage);
		} else {
			holder.ivImage.setImageResource(R.drawable.default_information);
			holder.layoutCover.setBackgroundResource(R.color.full_transparent);
			holder.ivPlay.setVisibility(View.GONE);
			holder.tvDuration.setVisibility(View.GONE);
			// A null or empty tag hides tvTag. Otherwise tagColor must be a string that
			// Color.parseColor accepts, such as "#RRGGBB", or that call throws.
			if (news.getTag() == null || "".equals(news.getTag())) {
				holder.tvTag.setVisibility(View.GONE);
			} else {
				holder.tvTag.setVisibility(View.VISIBLE);
				holder.tvTag.setText(news.getTag());
				holder.tvTag.setBackgroundColor(Color.parseColor(news.getTagColor()));
			}
			holder.tvPlayCount.setVisibility(View.GONE);
			holder.tvReadCount.setVisibility(View.VISIBLE);
			// An rCount of 35 displays as "35人阅读".
			holder.tvReadCount.setText(news.getRCount() + "人阅读");
			appContext.setImageView(R.drawable.default_information, news.getImage(), holder.ivImage);
		}
		holder.tvTitle.setText(news.getTitle());
		holder.tvPubTime.setText(news.getPubTime());

		return convertView;
	}

	/**
	 * Cached child views of one row, kept as the row view's tag.
	 */
	private class ViewHolder {
		ImageView ivImage;
		View layoutCover;
		ImageView ivPlay;
		TextView tvDuration;
		TextView tvTag;
		TextView tvTitle;
		TextView tvPlayCount;
		TextView tvReadCount;
		TextView tvPubTime;
	}

}
