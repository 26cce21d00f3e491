// Stand-in for the pull-to-refresh library's extras.PullToRefreshScrollView2 (no registry serves it): the same as the PullToRefreshScrollView stand-in.
package com.handmark.pulltorefresh.library.extras;

import android.content.Context;
import android.util.AttributeSet;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

public class PullToRefreshScrollView2 extends PullToRefreshScrollView {

	public PullToRefreshScrollView2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
