/*
 * Holds two local web pages, a square page from topic.html and a follow page from topic_like.html,
 * in a view pager that is switched only by the two tab labels. The follow tab needs login; a
 * logged-out user is sent to LoginActivity with this class's simple name and the page index. The
 * UILoginEvent that comes back over EventBus then switches to the follow page and reloads it. The
 * subscription is registered in onCreate and removed in onDestroy, which ties it to the fragment's
 * life, and reset puts the pager and tabs back on the square page.
 */
package com.norvatix.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvatix.app.R;
import com.norvatix.app.core.AppContext;
import com.norvatix.app.ui.LoginActivity;
import com.norvatix.event.UILoginEvent;
import com.norvatix.widget.NoSlidingViewPager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class FollowFragment extends BaseFragment {
	
	private NoSlidingViewPager vpFollow;
	private TextView tvSquare;
	private TextView tvFollow;
	
	/**
	 * The order of adding to this list sets the pager positions, square at 0 and follow at 1; the
	 * handlers look positions up with indexOf rather than constants.
	 */
	private List<WebViewFragment> fragments = new ArrayList<WebViewFragment>();
	private WebViewFragment squareFragment;
	private WebViewFragment followFragment;
	private FragmentPagerAdapter adapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		if (rootView == null) {
			rootView = mLayoutInflater.inflate(R.layout.page_follow, null);
			initView();
		}
		return rootView;
	}
	
	@Override
	protected void initView() {
		squareFragment = new WebViewFragment();
		String url = AppContext.getAssetsPath() + "topic.html";
		squareFragment.setUrl(url);
		squareFragment.setName("root");
		squareFragment.setContainerViewId(-1);
		fragments.add(squareFragment);
		
		followFragment = new WebViewFragment();
		url = AppContext.getAssetsPath() + "topic_like.html";
		followFragment.setUrl(url);
		followFragment.setName("root");
		followFragment.setContainerViewId(-1);
		fragments.add(followFragment);
		
		tvSquare = (TextView) rootView.findViewById(R.id.tvSquare);
		tvFollow = (TextView) rootView.findViewById(R.id.tvFollow);
		tvSquare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Switches with animation, then restyles both tabs so the square tab looks
				// selected, and sends a pageFocus event to the page now shown.
				int index = fragments.indexOf(squareFragment);
				vpFollow.setCurrentItem(index, true);
				tvSquare.setBackgroundResource(R.drawable.tab_square_selected);
				tvSquare.setTextColor(appContext.getResources().getColor(R.color.color_white));
				tvFollow.setBackgroundResource(R.drawable.tab_follow_unselected);
				tvFollow.setTextColor(appContext.getResources().getColor(R.color.color_follow_tab_text));
				squareFragment.fireEvent("pageFocus", null);
			}
		});
		tvFollow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (appContext.isLogin()) {
					int index = fragments.indexOf(followFragment);
					vpFollow.setCurrentItem(index, true);
					tvSquare.setBackgroundResource(R.drawable.tab_square_unselected);
					tvSquare.setTextColor(appContext.getResources().getColor(R.color.color_follow_tab_text));
					tvFollow.setBackgroundResource(R.drawable.tab_follow_selected);
					tvFollow.setTextColor(appContext.getResources().getColor(R.color.color_white));
					followFragment.fireEvent("pageFocus", null);
				} else {
					// Here the index is 1. It goes to the login screen with the class name so that
					// the UILoginEvent can carry both back to onEvent.
					int index = fragments.indexOf(followFragment);
					Intent intent = new Intent(getActivity(), LoginActivity.class);
					intent.putExtra("name", FollowFragment.class.getSimpleName());
					intent.putExtra("index", index);
					startActivity(intent);
				}
			}
		});
		// vpFollow is looked up after the tab listeners are built, but they read it only when
		// clicked, by which time it is set.
		vpFollow = (NoSlidingViewPager) rootView.findViewById(R.id.vpFollow);
		// The child fragment manager is used because the pages sit inside this fragment; getCount
		// and getItem read the fragments list each time they are called.
		adapter = new FragmentPagerAdapter(getChildFragmentManager()) {
			@Override
			public int getCount() {
				return fragments.size();
			}
			
			@Override
			public Fragment getItem(int position) {
				return fragments.get(position);
			}
		};
		vpFollow.setAdapter(adapter);
	}
	
	@Override
	public void refresh() {
		
	}
	
	/**
	 * EventBus delivers UILoginEvent to this method by its name. The class-name check ignores
	 * login results meant for other screens, and nothing changes unless the login also succeeded.
	 * Unlike a tab click, this reloads the follow page with loadWebView instead of firing
	 * pageFocus.
	 */
	public void onEvent(UILoginEvent event) {
		if (FollowFragment.class.getSimpleName().equals(event.getFragmentName()) && event.isSuccess()) {
			vpFollow.setCurrentItem(event.getIndex(), true);
			
			tvSquare.setBackgroundResource(R.drawable.tab_square_unselected);
			tvSquare.setTextColor(appContext.getResources().getColor(R.color.color_follow_tab_text));
			tvFollow.setBackgroundResource(R.drawable.tab_follow_selected);
			tvFollow.setTextColor(appContext.getResources().getColor(R.color.color_white));
			
			followFragment.loadWebView();
		}
	}
	
	/**
	 * Selects the square page and styles its tab as selected without firing pageFocus.
	 */
	public void reset() {
		vpFollow.setCurrentItem(fragments.indexOf(squareFragment), true);
		tvSquare.setBackgroundResource(R.drawable.tab_square_selected);
		tvSquare.setTextColor(appContext.getResources().getColor(R.color.color_white));
		tvFollow.setBackgroundResource(R.drawable.tab_follow_unselected);
		tvFollow.setTextColor(appContext.getResources().getColor(R.color.color_follow_tab_text));
	}
}
