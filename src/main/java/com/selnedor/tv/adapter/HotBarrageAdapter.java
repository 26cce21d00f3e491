/*
 * Lists barrage strings in a popup, one text row each, with a divider under every row except the
 * last.
 */
package com.selnedor.tv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norvatix.app.R;

import java.util.List;

public class HotBarrageAdapter extends BaseAdapter {
	private Context mContext;
	private List<String> barrages;
	
	public void setBarrages(List<String> barrages) {
		this.barrages = barrages;
	}
	
	public HotBarrageAdapter(Context appContext) {
		this.mContext = appContext;
	}

	@Override
	public int getCount() {
		return barrages == null ? 0 : barrages.size();
	}

	@Override
	public Object getItem(int position) {
		return barrages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.popup_video_play_hot_barrage_item, null);
			holder.tvBarrage = (TextView)convertView.findViewById(R.id.tvBarrage);
			holder.splitView = convertView.findViewById(R.id.videoDivider);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		String barrage = barrages.get(position);
		holder.tvBarrage.setText(barrage);
		// The divider is set on both paths so recycled rows reset it. With three barrages,
		// positions 0 and 1 show the divider and position 2 hides it. The size is read at bind
		// time, so the check follows whatever list setBarrages last stored.
		if(position == barrages.size() - 1) {
			holder.splitView.setVisibility(View.GONE);
		} else {
			holder.splitView.setVisibility(View.VISIBLE);
		}
		return convertView;
	}
	
	private static class ViewHolder {
		TextView tvBarrage;
		View splitView;
	}

}
