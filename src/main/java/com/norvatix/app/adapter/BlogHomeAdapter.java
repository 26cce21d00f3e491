/*
 * Builds the blog home list from a header view plus section beans: row 0 is the header, row 1
 * shows the first bean as a lobby with a title and grid, and every later row shows a bean as a
 * section with a title and nested list. Row n maps to bean n-1. Each bind creates a fresh
 * BlogHomeLobbyAdapter or BlogHomeSectionAdapter for that bean's subsections and hands it the same
 * handler, so taps in nested rows reach this adapter's owner. Any exception while binding is
 * printed and the row falls back to an empty TextView.
 */
package com.norvatix.app.adapter;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norvatix.app.R;
import com.norvatix.app.bean.BlogHomeSectionBean;
import com.norvatix.app.core.AppContext;
import com.norvatix.widget.GridViewForScrollView;
import com.norvatix.widget.ListViewForScrollView;

import java.util.List;

public class BlogHomeAdapter extends BaseAdapter{
	private AppContext appContext;

	private LayoutInflater mLayoutInflater;

	private Handler mHandler;
	
	private List<BlogHomeSectionBean> mBlogHomeSectionBean;
	
	private static final int banner = 0;
	
	private static final int lobby = 1;
	
	private static final int section = 2;
	
	/**
	 * View type ids returned by getItemViewType; they must stay within 0 to getViewTypeCount() -
	 * 1.
	 */
	public static final int TypeBanner = 0;
	public static final int TypeMainBoard = 1;
	public static final int TypeBoard = 2;
	
	public BlogHomeAdapter(AppContext appContext,
			LayoutInflater mLayoutInflater, View headView,Handler mHandler,List<BlogHomeSectionBean> blogHomeSectionBean) {
		this.appContext = appContext;
		this.mHandler = mHandler;
		this.mLayoutInflater = mLayoutInflater;
		this.mHeadView = headView;
		this.mBlogHomeSectionBean = blogHomeSectionBean;
	}

	@Override
	public int getViewTypeCount() {
		return 3;
	}

	@Override
	public int getCount() {
		// One extra row for the header, e.g. 3 beans give 4 rows; an empty list still shows the
		// header.
		return mBlogHomeSectionBean.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		// Position 2, for example, returns the bean at index 1.
		return position == 0 ? mHeadView : mBlogHomeSectionBean.get(position - 1);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try{
			switch (getItemViewType(position)) {
			case TypeBanner:
				// The header is returned as is, ignoring convertView.
				return mHeadView;
			case TypeMainBoard:
				ItemViewLobby mLobby;
				// A recycled row may come from the other board type or the fallback TextView, so
				// anything whose tag isn't a lobby holder is replaced by a fresh inflate.
				if (convertView == null || !(convertView.getTag() instanceof ItemViewLobby)) {
					convertView = mLayoutInflater.inflate(
							R.layout.blog_home_lobby, null);
					mLobby = new ItemViewLobby();
					mLobby.title = (TextView) convertView.findViewById(R.id.blog_home_lobby_title_tv);
					mLobby.gridView = (GridViewForScrollView) convertView
							.findViewById(R.id.blog_home_lobby_gv);
					convertView.setTag(mLobby);
				} else {
					mLobby = (ItemViewLobby) convertView.getTag();
				}

				BlogHomeSectionBean mLobbyBean = (BlogHomeSectionBean) getItem(position);
				mLobby.title.setText(mLobbyBean.getName());
				BlogHomeLobbyAdapter gvAdapter = new BlogHomeLobbyAdapter(
						appContext, mLayoutInflater, mLobbyBean.getSubsection(),
						mHandler);
				mLobby.gridView.setAdapter(gvAdapter);

				return convertView;
			case TypeBoard:
				ItemViewSection mSection;
				if (convertView == null || !(convertView.getTag() instanceof ItemViewSection)) {
					convertView = mLayoutInflater.inflate(
							R.layout.blog_home_section, null);
					mSection = new ItemViewSection();
					mSection.title = (TextView) convertView.findViewById(R.id.blog_home_section_title_tv);
					mSection.listView = (ListViewForScrollView) convertView
							.findViewById(R.id.blog_home_section_lv);
					convertView.setTag(mSection);
				} else {
					mSection = (ItemViewSection) convertView.getTag();
				}

				BlogHomeSectionBean mSectionBean = (BlogHomeSectionBean) getItem(position);
				mSection.title.setText(mSectionBean.getName());
				BlogHomeSectionAdapter lvAdapter = new BlogHomeSectionAdapter(
						appContext, mLayoutInflater, mSectionBean.getSubsection(),
						mHandler);
				mSection.listView.setAdapter(lvAdapter);

				return convertView;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		// Reached after a caught exception; an empty TextView keeps the list from receiving null.
		return new TextView(appContext);
	}

	@Override
	public int getItemViewType(int position) {
		// Only position decides the type: 0 is the banner, 1 the main board, and 5, for example, a
		// board.
		int viewType = TypeMainBoard;

		switch (position) {
		case 0:
			viewType = TypeBanner;
			break;
		case 1:
			viewType = TypeMainBoard;
			break;
		default:
			viewType = TypeBoard;
			break;
		}

		return viewType;
	}
	
	private View mHeadView;

	class ItemViewSection {
		TextView title;
		ListViewForScrollView listView;
	}

	class ItemViewLobby {
		TextView title;
		GridViewForScrollView gridView;
	}

	public List<BlogHomeSectionBean> getmBlogHomeSectionBean() {
		return mBlogHomeSectionBean;
	}

	public void setmBlogHomeSectionBean(
			List<BlogHomeSectionBean> mBlogHomeSectionBean) {
		this.mBlogHomeSectionBean = mBlogHomeSectionBean;
	}

}
