/*
 * Rows for a list of SwitchBean choices: each shows the bean's name, and a flag image that is
 * visible only when isSelected is true. Rows are inflated with the mLayoutInflater given to the
 * JGBaseAdapter constructor, and the handler is passed on to that constructor.
 */
package com.norvatix.app.adapter;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvatix.app.R;
import com.norvatix.app.bean.SwitchBean;
import com.norvatix.app.core.AppContext;

import java.util.List;

public class SwitchAdapter extends JGBaseAdapter {
	public List<SwitchBean> listBean;

	public SwitchAdapter(AppContext appContext,LayoutInflater mLayoutInflater, Handler mHandler,List<SwitchBean> listBean) {
		super(appContext,mLayoutInflater, mHandler);
		this.listBean=listBean;
	}

	@Override
	public int getCount() {
		// A null list gives 0 rows.
		return listBean == null ? 0 : listBean.size();
	}

	@Override
	public SwitchBean getItem(int position) {
		return listBean.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A fresh ItemView is made on every call, but a recycled row replaces it with the one
		// stored in its tag.
		ItemView itemView = new ItemView();
		if (convertView == null) {
			convertView=mLayoutInflater.inflate(R.layout.page_switch_listitem, null);
			itemView.flag=(ImageView) convertView.findViewById(R.id.switch_flag);
			itemView.title=(TextView) convertView.findViewById(R.id.switch_title);
			convertView.setTag(itemView);
		}else{
			itemView = (ItemView) convertView.getTag();
		}
		SwitchBean switchBean=getItem(position);
		if(switchBean.isSelected()){
			// Both branches set the flag's visibility because a recycled row may still show the
			// previous row's flag; GONE also removes its space.
			itemView.flag.setVisibility(View.VISIBLE);
		}else{
			itemView.flag.setVisibility(View.GONE);
		}
		// Reads the same bean as switchBean, straight from listBean.
		itemView.title.setText(listBean.get(position).getName());
		return convertView;
	}
	
	class ItemView {
		ImageView flag;
		TextView title;
	}
}
