/*
 * Common base for the app's fragments. In onCreate it looks up the host activity, the application
 * context and the database manager. In onCreateView it adds one full-screen loading overlay to the
 * activity. It reports page start and end to the analytics agent on resume and pause. Subclasses
 * cache their inflated view in rootView, and onDestroyView detaches it so the same view can be
 * returned again. The shown subclasses call the abstract hooks from onCreateView in the order
 * initView, initData, requestData (where used), setData.
 */
package com.selnedor.tv.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.selnedor.tv.core.AppContext;
import com.selnedor.tv.db.DBManager;
import com.norvatix.app.R;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseFragment extends Fragment {

	private static final String TAG = BaseFragment.class.getSimpleName();

	/**
	 * Codes for subclass handlers. Subclass message codes must use other values so a handler
	 * switch can tell them apart.
	 */
	protected static final int MSG_SHOW_LOADING = 1000; // 显示Loading界面
	protected static final int MSG_HIDE_LOADING = 1001; // 隐藏Loading界面

	protected AppContext appContext;
	protected FragmentActivity mActivity;
	protected DBManager dbManager;

	protected View rootView;
	protected View loadingView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mActivity = getActivity();
		// Assumes the application object is an AppContext; the cast throws otherwise.
		appContext = (AppContext) mActivity.getApplicationContext();
		dbManager = appContext.getDbManager();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The overlay is added to the activity's content once per fragment instance. It starts
		// hidden at full size, and it is neither focusable nor clickable, so touches reach the
		// views beneath it.
		if (loadingView == null) {
			loadingView = LayoutInflater.from(mActivity).inflate(R.layout.page_loading, null);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			params.gravity = Gravity.CENTER;
			loadingView.setVisibility(View.GONE);
			loadingView.setFocusable(false);
			loadingView.setClickable(false);
			mActivity.addContentView(loadingView, params);
		}
		// Subclasses call this for the overlay side effect and return their own rootView instead
		// of this result.
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onPause() {
		super.onPause();
		// The page name is the concrete subclass's simple name, so each screen is tracked
		// separately.
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
		MobclickAgent.onPause(mActivity);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(this.getClass().getSimpleName());
		MobclickAgent.onResume(mActivity);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// A view can have only one parent, so the cached rootView is removed here to let a later
		// onCreateView return it again.
		if(rootView != null) {
			ViewGroup parent = (ViewGroup)rootView.getParent();
			parent.removeView(rootView);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	protected abstract void initView();
	protected abstract void initData();
	protected abstract void requestData();
	protected abstract void setData();

	protected void showLoading() {	
		// loadingView is null until onCreateView has run, hence the guard.
		if(loadingView != null){
			loadingView.setVisibility(View.VISIBLE);
		}
	}
	protected void hideLoading() {
		if(loadingView != null){
			loadingView.setVisibility(View.GONE);
		}
	}
}
