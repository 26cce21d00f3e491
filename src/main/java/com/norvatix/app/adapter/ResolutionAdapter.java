/*
 * Lists the playback resolutions found in a set of URL beans and labels each one by its resolution
 * key through ResolutionUtils. The row whose key equals the value given to setCurrentResolution is
 * blue and the others white. A divider shows under every row except the last. Changing the current
 * resolution does not redraw rows by itself; the caller must notify the list.
 */
package com.norvatix.app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selnedor.tv.utils.ResolutionUtils;
import com.norvatix.app.R;
import com.norvatix.app.bean.UrlBean;
import com.norvatix.app.core.AppContext;

import java.util.List;

public class ResolutionAdapter extends BaseAdapter {

	private List<UrlBean> urls;
	/**
	 * Compared by value with each bean's key, so several beans sharing the current key would all
	 * be highlighted.
	 */
	private int currentResolution;
	private AppContext appContext;
	
	public List<UrlBean> getUrls() {
		return urls;
	}
	public void setUrls(List<UrlBean> urls) {
		this.urls = urls;
	}
	public void setCurrentResolution(final int resolution){
		currentResolution = resolution;
	}
	public int getCurrentResolution(){
		return currentResolution;
	}
	public ResolutionAdapter(final AppContext context){
		appContext = context;
	}
	@Override
	public int getCount() {
		return urls == null ? 0 : urls.size();
	}
	@Override
	public UrlBean getItem(int position) {
		return urls.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView==null){
			convertView=LayoutInflater.from(appContext).inflate(R.layout.popup_video_play_resolution_item, null);
			holder=new ViewHolder();
			holder.tvResolution=(TextView) convertView.findViewById(R.id.tvResolution);
			holder.splitView=convertView.findViewById(R.id.splitView);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		int resolution = urls.get(position).getResolution();
		holder.tvResolution.setText(ResolutionUtils.getFullLabelByKey(resolution));
		if(resolution==currentResolution){
			holder.tvResolution.setTextColor(appContext.getResources().getColor(R.color.color_blue));
		}else{
			holder.tvResolution.setTextColor(appContext.getResources().getColor(R.color.color_white));
		}
		// Hides the divider on the last row only: with three urls, positions 0 and 1 show it and
		// position 2 does not. It is set on every bind because recycled views keep their old
		// visibility.
		if(position==urls.size()-1){
			holder.splitView.setVisibility(View.GONE);
		}else{
			holder.splitView.setVisibility(View.VISIBLE);
		}
		return convertView;
	}
	private class ViewHolder{
		TextView tvResolution;
		View splitView;
	}
}
