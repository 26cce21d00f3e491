/*
 * Builds the intro pager from fragments supplied by the caller. The pager logic lives in
 * JGFragmentPagerAdapter, and this class adds only ShowFragment, which shows one picture per page.
 * Each page number is stored in the fragment's arguments, so it survives the framework re-creating
 * the fragment.
 */
package com.norvatix.app.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.norvatix.app.R;

import java.util.List;

/**
 * Pages of the intro shown on the first start and from the guide screens.
 */
public class ShowFragmentAdapter extends JGFragmentPagerAdapter {

	public ShowFragmentAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm, fragments);
	}

	/**
	 * One intro page: the picture start_pageN of page N (1 to 5).
	 */
	public static class ShowFragment extends Fragment {

		private static final String ARG_PAGE = "page";
		/**
		 * Indexed by page number minus one, so page 1 shows start_page1 and page 5 shows
		 * start_page5.
		 */
		private static final int[] PAGES = {R.drawable.start_page1, R.drawable.start_page2,
				R.drawable.start_page3, R.drawable.start_page4, R.drawable.start_page5};

		/**
		 * Always create pages through this factory. A fragment built any other way has no
		 * arguments, and onCreateView would then fail reading them.
		 */
		public static ShowFragment newInstance(int page) {
			ShowFragment fragment = new ShowFragment();
			Bundle args = new Bundle();
			args.putInt(ARG_PAGE, page);
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.page_showpage, container, false);
			ImageView image = (ImageView) view.findViewById(R.id.showpage_img);
			// Pages are numbered from 1. A page of 0 or 6 gives index -1 or 5, and either throws
			// ArrayIndexOutOfBoundsException.
			image.setImageResource(PAGES[getArguments().getInt(ARG_PAGE) - 1]);
			return view;
		}
	}
}
