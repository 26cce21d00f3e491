/*
 * Hosts two child pages, the subscribed lives first and the subscribed videos second, in a
 * ViewPager driven by two text tabs. Position i in fragments belongs to position i in tvTabs. A
 * tab tap moves the pager, and a page change recolours the tabs. This fragment's user-visible hint
 * is passed down to the page currently shown. Pages that are not shown get no hint from here.
 */
package com.selnedor.tv.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvatix.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 关注: the logged-in user's subscribed lives and videos, one page each.
 */
public class SubscribeFragment extends BaseFragment {

	private List<Fragment> fragments;
	private List<TextView> tvTabs;
	private ViewPager vpSubscribe;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// rootView outlives the view being detached, so the layout is inflated and initView wired
		// only the first time; later calls reuse the same views and the same child fragments.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.page_subscribe, null);
			initView();
		}
		return rootView;
	}

	@Override
	protected void initView() {
		fragments = new ArrayList<>();
		fragments.add(new SubscribeLiveFragment());
		fragments.add(new SubscribeVideoFragment());
		tvTabs = new ArrayList<>();
		tvTabs.add((TextView) rootView.findViewById(R.id.tvLive));
		tvTabs.add((TextView) rootView.findViewById(R.id.tvVideo));
		vpSubscribe = (ViewPager) rootView.findViewById(R.id.vpSubscribe);
		for (int i = 0; i < tvTabs.size(); i++) {
			tvTabs.get(i).setTag(i);
			tvTabs.get(i).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The tag set just above is the tab's index, so tapping tvVideo (tag 1) opens
					// fragments.get(1).
					vpSubscribe.setCurrentItem((Integer) v.getTag());
				}
			});
		}
		vpSubscribe.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				changeTab(position);
			}
		});
		vpSubscribe.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return fragments.get(position);
			}

			@Override
			public int getCount() {
				return fragments.size();
			}

			/** The shown page is visible to the user only while the subscribe tab is. */
			@Override
			public void setPrimaryItem(ViewGroup container, int position, Object object) {
				// FragmentPagerAdapter marks the primary page as visible in its super call;
				// overriding that with this fragment's own hint keeps a page from loading while
				// the whole subscribe tab is hidden.
				super.setPrimaryItem(container, position, object);
				((Fragment) object).setUserVisibleHint(getUserVisibleHint());
			}
		});
		// The pager calls onPageSelected only when the page changes, not for the starting page 0,
		// so the first tab is coloured here by hand.
		changeTab(0);
	}

	/** The shown page becomes visible with the tab, so it loads when the user opens the tab. */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// The hint can arrive before onCreateView has built the pager; until then there is no page
		// to pass it to, and this fragment's own hint is read in setPrimaryItem instead.
		if (vpSubscribe != null) {
			fragments.get(vpSubscribe.getCurrentItem()).setUserVisibleHint(isVisibleToUser);
		}
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void requestData() {
	}

	@Override
	protected void setData() {
	}

	/** The selected tab is white, the other half-transparent white. */
	private void changeTab(int curIndex) {
		for (int i = 0; i < tvTabs.size(); i++) {
			tvTabs.get(i).setTextColor(getResources().getColor(i == curIndex ? R.color.color_white : R.color.color_white_transparent_50));
		}
	}
}
