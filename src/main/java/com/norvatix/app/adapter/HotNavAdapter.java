/*
 * Turns a list of heading strings into rows holding one TextView each. The row at currentItem is
 * colored blue and every other row middle gray. The caller picks the highlighted row with
 * setCurrentItem and must then ask the list to redraw, because the setter does not notify
 * observers.
 */
package com.norvatix.app.adapter;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvatix.app.R;
import com.norvatix.app.core.AppContext;

import java.util.List;

public class HotNavAdapter extends JGBaseAdapter {

	/**
	 * May be null, in which case getCount reports zero and the list asks for no rows.
	 */
	private List<String> hotHeadList;
	private int currentItem = 0;
	public HotNavAdapter(AppContext appContext,
			LayoutInflater mLayoutInflater, Handler mHandler,List<String> hotHeadList) {
		super(appContext, mLayoutInflater, mHandler);
		this.hotHeadList=hotHeadList;		
	}
		
	@Override
	public int getCount() {
		return hotHeadList==null?0:hotHeadList.size();
	}

	@Override
	public String getItem(int position) {
			return hotHeadList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	private class ViewHolder {
		TextView nav;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view=null;
		try {
			ViewHolder holder;
			// Reuses only recycled views that carry this adapter's ViewHolder tag; any other
			// convertView is replaced by a fresh inflation.
			if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
				convertView = LayoutInflater.from(appContext).inflate(
						R.layout.page_hot_nav_listitem, null);
				holder = new ViewHolder();
				holder.nav=(TextView) convertView.findViewById(R.id.hot_nav_tv);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			} 
			holder.nav.setText(hotHeadList.get(position));
			// currentItem starts at 0, so the first row is highlighted until setCurrentItem is
			// called.
			if(currentItem==position)
			{
				holder.nav.setTextColor(this.appContext.getResources().getColor(R.color.color_blue));
			}else
			{
				holder.nav.setTextColor(this.appContext.getResources().getColor(R.color.color_middle_gray));
			}
			view=convertView;
			
		} catch (Exception e) {
			// Any failure while binding still returns a non-null row, an empty TextView, so the
			// list can keep laying out.
			e.printStackTrace();
			view=new TextView(appContext);
		}
		
		return view;

		
	}
	public void setCurrentItem(int currentItem)
	{
		this.currentItem=currentItem;
	}

}
