package com.selnedor.tv.widget.common;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * Banner pager; toRealPosition maps a pager position onto the banner list.
 */
public class LoopViewPager extends ViewPager {

	public LoopViewPager(Context context) {
		super(context);
	}

	public LoopViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The page of a real list of count pages that a pager position shows.
	 */
	public static int toRealPosition(int position, int count) {
		if (count <= 0) {
			return 0;
		}
		int real = position % count;
		return real < 0 ? real + count : real;
	}
}
