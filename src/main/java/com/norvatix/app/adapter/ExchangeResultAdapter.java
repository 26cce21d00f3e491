/*
 * Shows exchange records in a list, one recycled row per record. setResults swaps in the whole
 * list but does not notify the adapter, so the caller has to refresh the view after calling it.
 */
package com.norvatix.app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norvatix.app.R;
import com.norvatix.app.bean.ExchangeResult;
import com.norvatix.app.core.AppContext;

import java.util.List;

/**
 * The user's exchange records: prize, coins spent, time and card details.
 */
public class ExchangeResultAdapter extends BaseAdapter {
	private AppContext appContext = null;
	private List<ExchangeResult> results = null;

	public ExchangeResultAdapter(AppContext appContext) {
		this.appContext = appContext;
	}

	public void setResults(List<ExchangeResult> results) {
		this.results = results;
	}

	@Override
	public int getCount() {
		// The list is empty until setResults is called, and again after it is given null.
		return this.results != null ? this.results.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return this.results.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row looks up its four text views once and keeps them in its tag. A recycled row
		// takes them back from the tag, so the layout ids are resolved only once per row.
		if (convertView == null) {
			convertView = LayoutInflater.from(appContext).inflate(R.layout.page_exchange_result_item, null);
			holder = new ViewHolder();
			holder.tvItemName = (TextView) convertView.findViewById(R.id.tvItemName);
			holder.tvItemPrice = (TextView) convertView.findViewById(R.id.tvItemPrice);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
			holder.tvCard = (TextView) convertView.findViewById(R.id.tvCard);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ExchangeResult result = results.get(position);
		holder.tvItemName.setText(result.getPrize());
		// The price goes through String.valueOf, so a numeric price such as 500 is shown as the
		// text "500" rather than being passed to setText as a number.
		holder.tvItemPrice.setText(String.valueOf(result.getPrice()));
		holder.tvTime.setText(result.getCreateTime());
		// Card details use "#" as a line break, so "A#B" shows as A and B on two lines. Missing
		// details leave the field empty, which also clears any text left from a recycled row.
		holder.tvCard.setText(result.getCardInfo() == null ? "" : result.getCardInfo().replace("#", "\n"));
		return convertView;
	}

	private class ViewHolder {
		TextView tvItemName;
		TextView tvItemPrice;
		TextView tvTime;
		TextView tvCard;
	}
}
