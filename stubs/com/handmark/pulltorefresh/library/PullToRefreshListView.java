// Stand-in for the pull-to-refresh library's PullToRefreshListView (no registry serves it): wraps a real ListView whose first row is the refresh indicator, as the library's callers count it.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshAdapterViewBase<ListView> {

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		removeView(mHeader);
		getRefreshableView().addHeaderView(mHeader, null, false);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		return new ListView(context, attrs);
	}
}
