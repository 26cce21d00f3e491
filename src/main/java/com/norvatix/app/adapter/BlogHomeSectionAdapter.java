/*
 * Feeds the nested list in each section row of BlogHomeAdapter: one item per subsection bean with
 * an image, a title and a description. Images go through appContext.setImageView with a
 * default_carousel resource and the bean's img value. BlogHomeAdapter builds a new instance for
 * every section bind, passing the handler that receives item taps.
 */
package com.norvatix.app.adapter;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvatix.app.R;
import com.norvatix.app.bean.BlogHomeSubSectionBean;
import com.norvatix.app.core.AppContext;
import com.norvatix.app.core.JGConstant;

import java.util.List;

public class BlogHomeSectionAdapter extends BaseAdapter {
	private LayoutInflater mLayoutInflater;

	private Handler mHandler;

	private AppContext appContext;

	private List<BlogHomeSubSectionBean> mSubSections;

	BlogHomeSectionAdapter(AppContext appContext,
			LayoutInflater mLayoutInflater, List<BlogHomeSubSectionBean> mSubSections,Handler mHandler) {
		this.appContext = appContext;
		this.mSubSections = mSubSections;
		this.mLayoutInflater = mLayoutInflater;
		this.mHandler = mHandler;
	}

	@Override
	public int getCount() {
		// Requires a non-null subsection list.
		return mSubSections.size();
	}

	@Override
	public BlogHomeSubSectionBean getItem(int position) {
		return mSubSections.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		SectionItem mLobby;
		// The holder caches the image and two TextViews found on first inflate; recycled items
		// reuse it through the tag.
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(
					R.layout.blog_home_section_item, null);
			mLobby = new SectionItem();
			mLobby.img = (ImageView) convertView.findViewById(R.id.section_item_img);
			mLobby.title = (TextView) convertView.findViewById(R.id.section_item_title);
			mLobby.detail = (TextView) convertView
					.findViewById(R.id.section_item_detail);
			convertView.setTag(mLobby);
		} else {
			mLobby = (SectionItem) convertView.getTag();
		}

		mLobby.title.setText(getItem(position).getTitle());
		// The description comes from getDesc, while the lobby grid shows today's topic instead.
		mLobby.detail.setText(getItem(position).getDesc());

		// Called on every bind, not only on inflate, so a recycled ImageView is asked for the
		// current item's image.
		appContext.setImageView(R.drawable.default_carousel,
				getItem(position).getImg(), mLobby.img);

		// Sends the same JGSubSection message and "subsection" key as BlogHomeLobbyAdapter, so one handler
		// serves both adapters.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getItem(position).getSid();
				Message msg = Message.obtain();
				// JGSubSection: open the tapped subsection
				msg.what = JGConstant.JGSubSection;
				Bundle bundle = new Bundle();
				// The bean is fetched again at tap time, so it is whichever bean sits at this
				// position then.
				bundle.putSerializable("subsection", getItem(position));
				msg.setData(bundle);
				mHandler.sendMessage(msg);
			}
		});

		return convertView;
	}

	private class SectionItem {
		ImageView img;

		TextView title;

		TextView detail;
	}
}
