/*
 * Shows up to three prize pictures, one ImageView per row, from a list of image addresses. The
 * list is either set directly or rebuilt from a prize show bean, which copies each prize's img
 * value in order. getCount caps at three, so further entries stay in the list but are never
 * displayed.
 */
package com.norvatix.app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.norvatix.app.R;
import com.norvatix.app.bean.NewActivePrizeBean;
import com.norvatix.app.bean.NewActivePrizeShowBean;
import com.norvatix.app.core.AppContext;
import com.norvatix.app.ui.NewActive;

import java.util.ArrayList;
import java.util.List;

public class NewActivePrizeAdapter extends BaseAdapter {
	private AppContext appContext = null;
	private List<String> prizeList = null;

	public List<String> getPrizeList() {
		return prizeList;
	}

	public void setPrizeList(List<String> prizeList) {
		this.prizeList = prizeList;
	}

	public NewActivePrizeAdapter(AppContext appContext) {
		this.appContext = appContext;
	}

	/**
	 * NewActive's prize page: a row with the picture of each prize.
	 */
	public NewActivePrizeAdapter(AppContext appContext, NewActive activity, NewActivePrizeShowBean prizeShowBean) {
		this(appContext);
		setPrizeShowBean(prizeShowBean);
	}

	public void setPrizeShowBean(NewActivePrizeShowBean prizeShowBean) {
		// Replaces any earlier list instead of appending to it. A bean with an empty prize list
		// gives a count of zero.
		prizeList = new ArrayList<String>();
		for (NewActivePrizeBean prize : prizeShowBean.getPrizelist()) {
			prizeList.add(prize.getImg());
		}
	}

	@Override
	public int getCount() {
		// Count is min(size, 3): a size of 5 gives 3, a size of 2 gives 2, and a null list gives
		// 0.
		return this.prizeList != null ? (this.prizeList.size() < 3 ? this.prizeList
				.size() : 3) : 0;
	}

	@Override
	public Object getItem(int position) {
		return this.prizeList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView ivPrize = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(appContext).inflate(
					R.layout.page_new_active_prize_item, null);
			ivPrize = (ImageView) convertView.findViewById(R.id.ivPrize);
			// The tag holds the ImageView itself rather than a holder, because it is the only
			// child that gets bound.
			convertView.setTag(ivPrize);
		} else {
			ivPrize = (ImageView) convertView.getTag();
		}
		// Hands the default_carousel drawable, the row's image address and the view to the app
		// context's image helper.
		appContext.setImageView(R.drawable.default_carousel,
				this.prizeList.get(position), ivPrize);
		return convertView;
	}
}
