package com.norvatix.app.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.norvatix.app.R;
import com.norvatix.app.core.AppContext;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Base of the main app's pages: holds the activity, the AppContext, an inflater, a worker
 * thread for requests, the page's root view (built once and kept), the header's back button,
 * title and right-hand text, and a loading overlay laid hidden over the whole activity.
 */
public class BaseFragment extends Fragment {

	protected FragmentActivity mActivity;
	protected AppContext appContext;
	protected LayoutInflater mLayoutInflater;
	protected ExecutorService service = Executors.newSingleThreadExecutor();
	protected View rootView;
	protected View mLoadingView;
	protected ImageButton backButton;
	protected TextView title;
	protected TextView rightTv;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = getActivity();
		appContext = (AppContext) mActivity.getApplicationContext();
		mLayoutInflater = LayoutInflater.from(mActivity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (mLoadingView == null) {
			mLoadingView = inflater.inflate(R.layout.page_loading, null);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			params.gravity = Gravity.CENTER;
			mLoadingView.setVisibility(View.GONE);
			mActivity.addContentView(mLoadingView, params);
		}
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onDestroy() {
		service.shutdown();
		super.onDestroy();
	}

	protected void initView() {
	}

	/**
	 * Applies the current skin's images.
	 */
	protected void changeSkin() {
	}

	/**
	 * Applies the current skin's colours.
	 */
	protected void changeColor() {
	}

	/**
	 * Loads the page's data again.
	 */
	public void refresh() {
	}
}
