/*
 * Shows search history entries as rows, each titled with the entry's content text. The list comes
 * from the constructor and can be replaced with setSearchHistorys. getCount reads it directly, so
 * it must not be null. Rows are inflated through the context cast to Activity, so the context
 * passed in must be an Activity.
 */
package com.norvatix.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvatix.app.R;
import com.norvatix.app.bean.SearchHistory;

import java.util.List;

public class SearchAdapter extends BaseAdapter {
	private List<SearchHistory> mSearchHistorys;
	private Context context;
	public SearchAdapter(Context context, List<SearchHistory> list) {
		this.mSearchHistorys = list;
		this.context=context;
	}
	@Override
	public int getCount() {
		return mSearchHistorys.size();
	}
	@Override
	public Object getItem(int position) {
		return mSearchHistorys.get(position);
	}
	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}
	
	public List<SearchHistory> getSearchHistorys() {
		return mSearchHistorys;
	}
	public void setSearchHistorys(List<SearchHistory> searchHistorys) {
		mSearchHistorys = searchHistorys;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ItemView itemView;
		if(convertView==null){
			// Uses the Activity's own inflater; a context that is not an Activity makes this cast
			// throw ClassCastException.
			convertView=((Activity)context).getLayoutInflater().inflate(R.layout.page_search_listitem, null);
			itemView=new ItemView();
			
			itemView.titleTextView=(TextView) convertView.findViewById(R.id.search_list_title);
			// The two image views are only stored in the holder; binding changes just the title
			// text.
			itemView.searchImageView=(ImageView) convertView.findViewById(R.id.search_history_img1);
			itemView.arrowImageView=(ImageView) convertView.findViewById(R.id.search_history_img2);
			convertView.setTag(itemView);
		}else{
			itemView=(ItemView)convertView.getTag();
		}

		SearchHistory item=mSearchHistorys.get(position);
		itemView.titleTextView.setText(item.getContent());

		return convertView;
	}

	class ItemView{
		TextView titleTextView;
		ImageView searchImageView;
		ImageView arrowImageView;
	}
	
}
