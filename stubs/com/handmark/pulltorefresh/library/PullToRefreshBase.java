// Stand-in for the pull-to-refresh library's PullToRefreshBase (no registry serves it): a layout holding the real refreshable view; a pull past its start or end, or setRefreshing(), calls the refresh listener.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvatix.app.R;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/** Which ends of the view may be pulled; the order matches the ptrMode attribute values. */
	public enum Mode {
		/**
		 * This stub lacks the library's MANUAL_REFRESH_ONLY mode, so only ptrMode values 0 to 3
		 * map to a mode here.
		 */
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

		boolean fromStart() {
			return this == PULL_FROM_START || this == BOTH;
		}

		boolean fromEnd() {
			return this == PULL_FROM_END || this == BOTH;
		}
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnLastItemVisibleListener {
		void onLastItemVisible();
	}

	public interface ILoadingLayout {
		void setLoadingDrawable(Drawable drawable);
	}

	private final T mRefreshableView;
	final TextView mHeader;
	private final TextView mFooter;
	private final boolean mBuilt;
	private Mode mMode = Mode.PULL_FROM_START;
	private boolean mRefreshing;
	private boolean mPulling;
	private float mDownY;
	private OnRefreshListener<T> mListener;
	private OnRefreshListener2<T> mListener2;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullToRefresh);
			mMode = Mode.values()[a.getInt(R.styleable.PullToRefresh_ptrMode, 1)];
			a.recycle();
		}
		mHeader = indicator(context);
		mFooter = indicator(context);
		mRefreshableView = createRefreshableView(context, attrs);
		// It is built from this layout's attributes (columns, dividers...), but is no second view of that id or visibility.
		mRefreshableView.setId(View.NO_ID);
		mRefreshableView.setVisibility(VISIBLE);
		addView(mHeader);
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		addView(mFooter);
		mBuilt = true;
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	private static TextView indicator(Context context) {
		TextView view = new TextView(context);
		view.setText("Loading...");
		view.setGravity(Gravity.CENTER);
		view.setPadding(0, 16, 0, 16);
		view.setVisibility(GONE);
		return view;
	}

	/** Views that a layout puts inside this one go into the refreshable view. */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		if (mBuilt && mRefreshableView instanceof ViewGroup) {
			((ViewGroup) mRefreshableView).addView(child, index, params);
		} else {
			super.addView(child, index, params);
		}
	}

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public void setMode(Mode mode) {
		mMode = mode;
	}

	public ILoadingLayout getLoadingLayoutProxy() {
		return new ILoadingLayout() {
			@Override
			public void setLoadingDrawable(Drawable drawable) {
				mHeader.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
				mFooter.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
			}
		};
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		mListener = listener;
		mListener2 = null;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mListener2 = listener;
		mListener = null;
	}

	/** Asks for a refresh from the start (from the end when only that is allowed). */
	public void setRefreshing() {
		if (!mRefreshing) {
			refresh(mMode != Mode.PULL_FROM_END);
		}
	}

	public void onRefreshComplete() {
		mRefreshing = false;
		mHeader.setVisibility(GONE);
		mFooter.setVisibility(GONE);
	}

	private void refresh(boolean fromStart) {
		mRefreshing = true;
		(fromStart ? mHeader : mFooter).setVisibility(VISIBLE);
		if (mListener != null) {
			mListener.onRefresh(this);
		} else if (mListener2 != null) {
			if (fromStart) {
				mListener2.onPullDownToRefresh(this);
			} else {
				mListener2.onPullUpToRefresh(this);
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownY = ev.getY();
			mPulling = false;
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !mRefreshing) {
			float dy = ev.getY() - mDownY;
			int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
			mPulling = (dy > slop && mMode.fromStart() && !mRefreshableView.canScrollVertically(-1))
					|| (dy < -slop && mMode.fromEnd() && !mRefreshableView.canScrollVertically(1));
		}
		return mPulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_UP && mPulling) {
			mPulling = false;
			// Any pull past the touch slop refreshes on release, and the indicator just appears
			// with no animation. The library's header follows the finger, refreshes only when the
			// pull has gone past the header's height, and otherwise springs back.
			refresh(ev.getY() > mDownY);
		} else {
			onInterceptTouchEvent(ev);
		}
		return true;
	}
}
