/*
 * Shows the mall's prizes in a list or grid. setItems replaces the backing list, and getView
 * recycles rows through a holder kept in each view's tag. The picture url is handed to
 * AppContext.setImageView with the default_carousel drawable, and the name and price are set as
 * text.
 */
package com.norvatix.app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvatix.app.R;
import com.norvatix.app.bean.MallItem;
import com.norvatix.app.core.AppContext;

import java.util.List;

/**
 * The mall's prizes: picture, name and price.
 */
public class MallItemAdapter extends BaseAdapter {
	private AppContext appContext = null;
	/**
	 * Null until setItems is called, and getCount treats null as zero rows.
	 */
	private List<MallItem> items = null;

	public MallItemAdapter(AppContext appContext) {
		this.appContext = appContext;
	}

	/**
	 * The given list is kept by reference rather than copied, and the adapter is not notified.
	 */
	public void setItems(List<MallItem> items) {
		this.items = items;
	}

	@Override
	public int getCount() {
		return this.items != null ? this.items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return this.items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row finds its three views once and stores them in a holder in the tag. A recycled
		// row reads the holder back, so findViewById runs only once per row.
		if (convertView == null) {
			convertView = LayoutInflater.from(appContext).inflate(R.layout.page_mall_item, null);
			holder = new ViewHolder();
			holder.ivItemImage = (ImageView) convertView.findViewById(R.id.ivItemImage);
			holder.tvItemName = (TextView) convertView.findViewById(R.id.tvItemName);
			holder.tvItemPrice = (TextView) convertView.findViewById(R.id.tvItemPrice);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MallItem item = items.get(position);
		appContext.setImageView(R.drawable.default_carousel, item.getImg(), holder.ivItemImage);
		holder.tvItemName.setText(item.getName());
		// The price goes through String.valueOf, so a price of 300 shows as the text "300" rather
		// than being passed to setText as a number.
		holder.tvItemPrice.setText(String.valueOf(item.getPrice()));
		return convertView;
	}

	private class ViewHolder {
		ImageView ivItemImage;
		TextView tvItemName;
		TextView tvItemPrice;
	}
}
