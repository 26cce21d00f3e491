/*
 * Shows video search results as rows with a thumbnail, a title and a play count line. Text colors
 * set with setColorRes are applied on each bind. The thumbnail goes to the app context's image
 * helper with default_video_plus as the drawable argument. Any exception while binding is printed
 * and the row is returned as it stands, possibly still showing an earlier item.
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

import java.util.List;

public class SearchItemAdapter extends BaseAdapter {
	private List<Video> mVideos;
	private AppContext context;
	
	public SearchItemAdapter(AppContext context, List<Video> list) {
		this.mVideos = list;
		this.context=context;
	}
	@Override
	public int getCount() {
		return mVideos.size();
	}
	@Override
	public Object getItem(int position) {
		return mVideos.get(position);
	}
	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	public List<Video> getVideos() {
		return mVideos;
	}
	public void setVideos(List<Video> videos) {
		mVideos = videos;
	}
	/**
	 * When set, it must hold at least two color values: index 0 colors the title and index 1 the
	 * play count. Null leaves the colors from the layout.
	 */
	private int[] colorRes;
	public void setColorRes(int[] colorRes){
		this.colorRes=colorRes;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ItemView itemView;
		if(convertView==null){
			convertView=LayoutInflater.from(context).inflate(R.layout.page_searchitem_listitem, null);
			itemView=new ItemView();
			
			itemView.playcountTextView=(TextView) convertView.findViewById(R.id.search_list_playcount);
			itemView.titleTextView=(TextView) convertView.findViewById(R.id.search_list_title);
			itemView.videoImageView=(ImageView) convertView.findViewById(R.id.search_list_videoimg);
			convertView.setTag(itemView);
		}else{
			itemView=(ItemView)convertView.getTag();
		}
		try {
			if(colorRes!=null){
				itemView.titleTextView.setTextColor(colorRes[0]);
				itemView.playcountTextView.setTextColor(colorRes[1]);
			}
			
			Video item=mVideos.get(position);
			itemView.titleTextView.setText(item.getTitle());
			// Prefixes the count with a fixed label, so a play count of 120 shows that label
			// followed by 120.
			itemView.playcountTextView.setText("播放次数:" + item.getPlayCount());	
			String url=item.getImageUrl();
			context.setImageView(R.drawable.default_video_plus, url,itemView.videoImageView);
			// The URL is re-tagged on every bind, so a recycled view's tag always holds the URL it
			// was last asked to show.
			itemView.videoImageView.setTag(url);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}

	class ItemView{
		TextView titleTextView;
		TextView playcountTextView;
		ImageView videoImageView;
	}
	
}
