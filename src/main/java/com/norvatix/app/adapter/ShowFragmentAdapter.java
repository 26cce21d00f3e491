package com.norvatix.app.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * Pages of the intro shown on first start and from the about screen: one ShowFragment per page.
 */
public class ShowFragmentAdapter extends FragmentPagerAdapter {

	private List<Fragment> fragments;

	public ShowFragmentAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	/**
	 * One intro page, numbered from 1.
	 */
	public static class ShowFragment extends Fragment {

		private static final String PAGE = "page";

		public static ShowFragment newInstance(int page) {
			ShowFragment fragment = new ShowFragment();
			Bundle args = new Bundle();
			args.putInt(PAGE, page);
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			TextView page = new TextView(getActivity());
			page.setGravity(Gravity.CENTER);
			page.setText("Intro page " + getArguments().getInt(PAGE));
			return page;
		}
	}
}
