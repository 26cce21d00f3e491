/*
 * Shows five guide pages in a swipeable pager, each a ShowFragment built with its page number, and
 * a close button that is visible from the start and ends the activity.
 */
package com.norvatix.app.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.norvatix.app.R;
import com.norvatix.app.adapter.ShowFragmentAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 显示几张引导页面
 * 
 */
public class GuidePageActivity extends FragmentActivity {
	private ViewPager mViewPager;
	private Button mCloseButton;
	private List<Fragment> fragments;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.page_new_show);

		fragments = new ArrayList<Fragment>();

		// Page numbers start at 1, so i runs from 1 to 5 and list index 0 holds page 1.
		for (int i = 1; i < 6; i++) {//添加5张图片，从1-5
			Fragment f = ShowFragmentAdapter.ShowFragment.newInstance(i);
			fragments.add(f);
		}

		ShowFragmentAdapter adapter = new ShowFragmentAdapter(
				getSupportFragmentManager(), fragments);
		mViewPager = (ViewPager) findViewById(R.id.show_viewpager);

		mCloseButton = (Button) findViewById(R.id.show_close);

		// Visible from the first page, so the guide can be left without swiping to the end.
		mCloseButton.setVisibility(View.VISIBLE);
		mCloseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mViewPager.setAdapter(adapter);
	}
}
