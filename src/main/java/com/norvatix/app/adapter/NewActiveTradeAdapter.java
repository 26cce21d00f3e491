/*
 * Lists prize exchange records, one row per NewActiveTradeBean, showing the prize name, the coin
 * cost, the give time and card details. Views are cached in a GroupItem holder kept as the row's
 * tag.
 */
package com.norvatix.app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norvatix.app.R;
import com.norvatix.app.bean.NewActiveTradeBean;
import com.norvatix.app.core.AppContext;

import java.util.List;

public class NewActiveTradeAdapter extends BaseAdapter {
	private AppContext appContext;//context
	private List<NewActiveTradeBean> tradelist;//交易信息集合
	
	public NewActiveTradeAdapter(AppContext appContext,List<NewActiveTradeBean> tradelist){
		this.appContext = appContext;
		this.tradelist = tradelist;
	}
	
	@Override
	public int getCount() {
		// A null list gives zero rows, so getView and getItem are only reached when the list
		// exists.
		return (tradelist != null ? tradelist.size() : 0);
	}

	@Override
	public Object getItem(int position) {
		return tradelist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GroupItem groupItem = null;
		if (convertView == null){
			convertView = LayoutInflater.from(appContext).inflate(R.layout.page_new_active_trade_listitem, null);
			
			groupItem = new GroupItem();
			groupItem.titleTextView = (TextView)convertView.findViewById(R.id.new_active_trade_listitem_title);
			groupItem.priceTextView = (TextView)convertView.findViewById(R.id.new_active_trade_listitem_price);
			groupItem.timeTextView = (TextView)convertView.findViewById(R.id.new_active_trade_listitem_time);
			groupItem.cardInfoTextView = (TextView)convertView.findViewById(R.id.new_active_trade_listitem_cardinfo);

			convertView.setTag(groupItem);
		}else{
			groupItem = (GroupItem) convertView.getTag();
		}
		NewActiveTradeBean tradeBean = tradelist.get(position);
		groupItem.titleTextView.setText(tradeBean.getPrize());
		// The price is wrapped between fixed text before and after the number.
		groupItem.priceTextView.setText("消耗了" + tradeBean.getPrice() + "玖果币");
		groupItem.timeTextView.setText(tradeBean.getGiveTime());
		// Card fields separated by '#' are shown separated by tabs. trim then drops leading and
		// trailing whitespace, tabs included, so "A#B#" becomes "A\tB".
		groupItem.cardInfoTextView.setText(tradeBean.getCardInfo().replace("#", "\t").trim());
		return convertView;
	}
	
	private class GroupItem {
		TextView titleTextView;// 标题
		TextView priceTextView;// 价格
		TextView timeTextView;// 发放时间
		TextView cardInfoTextView;// 卡密信息
	}
}
