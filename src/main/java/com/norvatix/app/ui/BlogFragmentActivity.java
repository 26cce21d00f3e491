/*
 * Hosts a single BlogHomeFragment in the blog_containner view and reuses the instance the fragment
 * manager restores after recreation.
 */
package com.norvatix.app.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.norvatix.app.R;
import com.norvatix.app.fragment.BlogHomeFragment;

public class BlogFragmentActivity extends BaseFragmentActivity {

	private Fragment blogFragment;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		// After recreation the manager has already re-attached the earlier fragment, so adding one
		// every time would stack two in the container.
		if (savedInstanceState != null) {
			blogFragment = fragmentManager.findFragmentById(R.id.blog_containner);
		}
		if (blogFragment == null) {
			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();
			blogFragment = new BlogHomeFragment();
			fragmentTransaction.add(R.id.blog_containner, blogFragment);
			fragmentTransaction.commit();
		}
	}

	protected void initView() {
		setContentView(R.layout.blog_container);
		initHeadView();
	}

	private void initHeadView() {

	}

	@Override
	protected void changeSkin() {

	}

	@Override
	protected void changeColor() {

	}

}
