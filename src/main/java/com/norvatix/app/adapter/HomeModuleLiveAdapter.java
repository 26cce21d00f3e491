/*
 * Feeds live-channel rows to a list or grid. setLiveList replaces the backing list, and getView
 * reuses a recycled row or inflates one. It passes the channel's image url, with the default_video
 * drawable, to AppContext.setImageView and sets the channel name.
 */
package com.norvatix.app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvatix.app.R;
import com.norvatix.app.bean.HomeModuleLive;
import com.norvatix.app.core.AppContext;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the live channels of a home-page module, in a row: picture and name.
 */
public class HomeModuleLiveAdapter extends BaseAdapter {

	private AppContext appContext;
	/**
	 * The list starts empty, so getCount returns 0 before setLiveList is called.
	 */
	private List<HomeModuleLive> liveList = new ArrayList<HomeModuleLive>();

	public HomeModuleLiveAdapter(AppContext appContext) {
		this.appContext = appContext;
	}

	/**
	 * The given list is kept by reference rather than copied, and the adapter is not notified.
	 */
	public void setLiveList(List<HomeModuleLive> liveList) {
		this.liveList = liveList;
	}

	@Override
	public int getCount() {
		return liveList.size();
	}

	@Override
	public Object getItem(int position) {
		return liveList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The image and name views are looked up on every call, because no holder is kept in the
		// tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(appContext).inflate(R.layout.page_home_module_live_item, null);
		}
		HomeModuleLive live = liveList.get(position);
		ImageView ivImage = (ImageView) convertView.findViewById(R.id.ivImage);
		appContext.setImageView(R.drawable.default_video, live.getImage(), ivImage);
		((TextView) convertView.findViewById(R.id.tvName)).setText(live.getName());
		return convertView;
	}
}
