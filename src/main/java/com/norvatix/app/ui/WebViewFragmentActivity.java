/*
 * Hosts a single WebViewFragment inside an empty frame and loads the URL passed in the "url"
 * extra.
 */
package com.norvatix.app.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.norvatix.app.R;
import com.norvatix.app.fragment.WebViewFragment;

public class WebViewFragmentActivity extends BaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_empty_frame);
		handleIntent();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void initView() {

	}

	/**
	 * 起始页面数据处理
	 */
	private void handleIntent() {
		String url = getIntent().getStringExtra("url");
		// With a null or empty url, no fragment is added and the frame stays blank.
		if (url != null && !"".equals(url)) {
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			transaction.setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
			WebViewFragment fragment = new WebViewFragment();
			fragment.setUrl(url);
			// The fragment is named "root", is added under the tag "root", and is given the
			// frame's id as its container.
			fragment.setName("root");
			fragment.setContainerViewId(R.id.layoutFrame);
			transaction.replace(R.id.layoutFrame, fragment, "root");
			transaction.commit();
		}
	}
}
