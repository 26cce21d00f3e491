/*
 * Shows at most three prize images from a list of image urls, and tapping any row asks the hosting
 * NewActive activity to switch to its prize fragment.
 */
package com.norvatix.app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.norvatix.app.R;
import com.norvatix.app.core.AppContext;
import com.norvatix.app.ui.NewActive;

import java.util.List;

public class NewActiveShowPrizeAdapter extends BaseAdapter {
	private AppContext appContext;
	private List<String> prizeList;
	/**
	 * Host activity, used only to switch fragments when a row is tapped.
	 */
	private NewActive activity;
	
	public NewActiveShowPrizeAdapter(AppContext appContext, NewActive activity, List<String> prizeList ){
		this.appContext = appContext;
		this.prizeList = prizeList;
		this.activity = activity;
	}

	public List<String> getPrizeList() {
		return prizeList;
	}

	public void setPrizeList(List<String> prizeList) {
		this.prizeList = prizeList;
	}

	@Override
	public int getCount() {
		// Caps the row count at three: 5 urls give 3 rows, 2 give 2 and null gives 0, so urls
		// after the third are never shown.
		int count = 0;
		if (prizeList != null) {
			int size = prizeList.size();
			if (size < 3)
				count = size;
			else
				count = 3;
		} else
			count = 0;
		return count;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView prizeImageView = null;
		if (convertView == null){
			convertView = LayoutInflater.from(appContext).inflate(R.layout.page_new_active_show_prize_listitem, null);
			
			prizeImageView = (ImageView)convertView.findViewById(R.id.new_active_show_prize_listitem);

			// The holder is the ImageView itself, stored as the row's tag.
			convertView.setTag(prizeImageView);
		}else{
			prizeImageView = (ImageView)convertView.getTag();
		}
		appContext.setImageView(-1, prizeList.get(position), prizeImageView);
		// Set again on every bind; all rows do the same thing, so position plays no part.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.setFragment("prize");
			}
		});
		return convertView;
	}
}
