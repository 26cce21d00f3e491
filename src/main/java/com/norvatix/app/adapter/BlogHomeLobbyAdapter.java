/*
 * Feeds the lobby grid inside BlogHomeAdapter's second row: one cell per subsection bean, showing
 * its title and a today's-topic line. The package-private constructor is called by BlogHomeAdapter
 * on each bind with that bean's subsections and the shared handler. Cell taps are not handled here
 * but posted to that handler as messages.
 */
package com.norvatix.app.adapter;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norvatix.app.R;
import com.norvatix.app.bean.BlogHomeSubSectionBean;
import com.norvatix.app.core.AppContext;
import com.norvatix.app.core.JGConstant;

import java.util.List;

public class BlogHomeLobbyAdapter extends BaseAdapter {
	private LayoutInflater mLayoutInflater;

	private Handler mHandler;

	private AppContext appContext;

	private List<BlogHomeSubSectionBean> mSubSections;

	BlogHomeLobbyAdapter(AppContext appContext,
			LayoutInflater mLayoutInflater, List<BlogHomeSubSectionBean> mSubSections,Handler mHandler) {
		this.appContext = appContext;
		this.mSubSections = mSubSections;
		this.mLayoutInflater = mLayoutInflater;
		this.mHandler = mHandler;
	}

	@Override
	public int getCount() {
		// The subsection list must be non-null.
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
		LobbyItem mLobby;
		// Inflate and cache the two TextViews once; recycled cells read the holder from the tag.
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.blog_home_lobby_item,
					null);
			mLobby = new LobbyItem();
			mLobby.title = (TextView) convertView.findViewById(R.id.lobby_item_title);
			mLobby.detail = (TextView) convertView.findViewById(R.id.lobby_item_detail);
			convertView.setTag(mLobby);
		} else {
			mLobby = (LobbyItem) convertView.getTag();
		}

		mLobby.title.setText(getItem(position).getTitle());
		// The detail line is a fixed label meaning today's topic followed by the value, e.g. topic
		// "Rain" shows as "今日话题：Rain".
		mLobby.detail.setText("今日话题：" + getItem(position).getTodaytopic());

		// The listener is rebound on each bind because views are recycled. The handler gets
		// message JGSubSection with the bean under the "subsection" key.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message msg = Message.obtain();
				// JGSubSection: open the tapped subsection
				msg.what = JGConstant.JGSubSection;
				Bundle bundle = new Bundle();
				// getItem runs at tap time, so the bean sent is the one at this position in the
				// list then.
				bundle.putSerializable("subsection", getItem(position));
				msg.setData(bundle);
				mHandler.sendMessage(msg);
			}
		});

		return convertView;
	}

	private class LobbyItem {
		TextView title;

		TextView detail;
	}
}
