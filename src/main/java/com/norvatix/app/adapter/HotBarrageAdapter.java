/*
 * Shows a list of barrage strings, one text row each, with a separator under every row except the
 * last.
 */
package com.norvatix.app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norvatix.app.R;
import com.norvatix.app.core.AppContext;

import java.util.List;

public class HotBarrageAdapter extends BaseAdapter {

	private AppContext appContext;
	/**
	 * Null until setBarrages is called; getCount reports 0 until then.
	 */
	private List<String> barrages;

	public void setBarrages(List<String> barrages) {
		this.barrages = barrages;
	}

	public HotBarrageAdapter(AppContext appContext) {
		this.appContext = appContext;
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
			convertView = LayoutInflater.from(appContext).inflate(R.layout.popup_video_play_hot_barrage_item, null);
			holder.tvBarrage = (TextView) convertView.findViewById(R.id.tvBarrage);
			holder.splitView = convertView.findViewById(R.id.splitView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		String barrage = barrages.get(position);
		holder.tvBarrage.setText(barrage);
		// With 3 items, positions 0 and 1 show the separator and position 2 hides it. Both cases
		// are set because rows are reused.
		if (position == barrages.size() - 1)
			holder.splitView.setVisibility(View.GONE);
		else
			holder.splitView.setVisibility(View.VISIBLE);

		return convertView;
	}

	private class ViewHolder {
		TextView tvBarrage;
		View splitView;
	}

}
