/*
 * Adapts a list of live-stream summaries to grid rows showing a cover image, the poster name, the
 * play count and the title. setLiveList only swaps the reference; nothing in this class notifies
 * the view, so the caller must trigger the refresh. A holder kept in each inflated row's tag lets
 * recycled rows skip the view lookups.
 */
package com.selnedor.tv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnedor.tv.core.AppContext;
import com.selnedor.tv.model.HomeLiveModel;
import com.welvivio.app.utils.ImageUtils;
import com.norvatix.app.R;

import java.util.List;

public class HomeLiveAdapter extends BaseAdapter {
	private AppContext appContext;
	private Context mContext;
	private List<HomeLiveModel> liveList;
	
	public HomeLiveAdapter(AppContext appContext) {
		this.appContext = appContext;
	}
	
	public void setLiveList(List<HomeLiveModel> liveList) {
		this.liveList = liveList;
	}

	@Override
	public int getCount() {
		return liveList == null ? 0 : liveList.size();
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
		ViewHolder holder;
		if (convertView == null) {
			// Inflation and image loading both use the AppContext given to the constructor rather
			// than the Context field.
			convertView = LayoutInflater.from(appContext).inflate(R.layout.page_home_live_gridview_item, null);
			holder = new ViewHolder();
			holder.ivLive = (ImageView)convertView.findViewById(R.id.ivLive);
			// The view with id tvAnchor is held as tvAuthor and receives the poster name.
			holder.tvAuthor = (TextView)convertView.findViewById(R.id.tvAnchor);
			holder.tvWatchCount = (TextView)convertView.findViewById(R.id.tvWatchCount);
			holder.tvTitle = (TextView)convertView.findViewById(R.id.tvTitle);
			// Storing the holder on the row lets the else branch reuse these lookups when the list
			// recycles a view.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		HomeLiveModel liveModel = liveList.get(position);
		ImageUtils.setImage(appContext, holder.ivLive, liveModel.getImg(), R.drawable.icon_placeholder_horizontal);
		holder.tvAuthor.setText(liveModel.getPosterName());
		holder.tvWatchCount.setText(liveModel.getPlayCount());
		holder.tvTitle.setText(liveModel.getTitle());
		
		return convertView;
	}
	
	private static class ViewHolder {
		ImageView ivLive;
		TextView tvAuthor;
		TextView tvWatchCount;
		TextView tvTitle;
	}

}
