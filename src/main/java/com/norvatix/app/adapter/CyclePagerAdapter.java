/*
 * Makes a fixed list of page views appear endless by reporting a huge page count and mapping each
 * pager position onto the list modulo its size.
 */
package com.norvatix.app.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class CyclePagerAdapter extends PagerAdapter {

	private int size = 1;
	private List<View> mLListViews;

	public CyclePagerAdapter(List<View> mListViews) {
		mLListViews = mListViews;
		// size is the list length; an empty list gives 0 pages, so the modulo never runs with
		// zero.
		size = mLListViews.size();
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(mLListViews.get(position % size));
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {

		try {
			View view = mLListViews.get(position % size);
			// A View can have only one parent, so it is removed before being re-added at index 0.
			// With 3 views, positions 1 and 4 both map to view 1.
			container.removeView(view);
			container.addView(mLListViews.get(position % size), 0);

		} catch (Exception e) {

			e.printStackTrace();
		}

		return mLListViews.get(position % size);
	}

	@Override
	public int getCount() {
		// Integer.MAX_VALUE pages lets swiping continue practically without end.
		return size == 0 ? 0 : Integer.MAX_VALUE;
	}

	@Override
	public boolean isViewFromObject(View view, Object obj) {
		return view == obj;
	}
}
