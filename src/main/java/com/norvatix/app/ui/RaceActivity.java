/*
 * Hosts a web page in a fragment: onCreate reads the "url" extra and, when it is non-empty, puts a
 * WebViewFragment for it into race_container with a slide animation; the skin, color and view
 * hooks do nothing.
 */
package com.norvatix.app.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.norvatix.app.R;
import com.norvatix.app.fragment.WebViewFragment;

public class RaceActivity extends BaseFragmentActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_race);

		handleIntent();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void changeSkin() {
		
	}

	@Override
	protected void changeColor() {
		
	}

	/**
	 * 初始化视图
	 */
	@Override
	protected void initView() {
		
	}

	/**
	 * 意图处理
	 */
	private void handleIntent() {
		String url=getIntent().getStringExtra("url");;
		// A null or empty url leaves the container without a fragment; otherwise replace swaps out
		// any fragment already there and tags the new one "root".
		if(url!=null && !"".equals(url)){
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
			
			WebViewFragment f = new WebViewFragment();
			f.setUrl(url);
			f.setName("root");
			f.setContainerViewId(R.id.race_container);
			
			fragmentTransaction.replace(R.id.race_container, f, "root");
			fragmentTransaction.commit();
		}

	}

}
