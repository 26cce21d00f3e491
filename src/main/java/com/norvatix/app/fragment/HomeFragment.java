/*
 * Keeps a horizontal row of followed game types and a pager of one HomeItemFragment per type in
 * step, through the shared gameTypes list and curGameType. Tapping the row, swiping the pager and
 * refresh all end by setting curGameType and the row adapter's highlighted gtype. refresh rereads
 * the stored order and followed flags, refills gameTypes in place, and swaps the old child
 * fragments for new pages. It then reselects the current type by gtype. Callers may call refresh
 * at any time; it does nothing until the views exist.
 */
package com.norvatix.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.meetme.android.horizontallistview.HorizontalListView;
import com.norvatix.app.R;
import com.norvatix.app.adapter.JGFragmentPagerAdapter;
import com.norvatix.app.adapter.StaticGameTypeAdapter;
import com.norvatix.app.bean.GameType;
import com.norvatix.app.ui.DynamicGameTypeActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The home tab: a row of the followed game types ("recommend" first) over a pager with one
 * HomeItemFragment page per game type. The edit button opens DynamicGameTypeActivity, where the
 * user picks and orders the followed game types.
 */
public class HomeFragment extends BaseFragment {

	private HorizontalListView hlvGameType;
	private StaticGameTypeAdapter gameTypeAdapter;
	private ViewPager vpHome;
	private List<GameType> gameTypes = new ArrayList<GameType>();
	private GameType curGameType;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// The inflated view is kept and returned again when the fragment's view is recreated, so
		// initView and refresh run only for the first inflation.
		if (rootView == null) {
			rootView = mLayoutInflater.inflate(R.layout.page_home, null);
			initView();
			refresh();
		}
		return rootView;
	}

	@Override
	protected void initView() {
		hlvGameType = (HorizontalListView) rootView.findViewById(R.id.hlv_game_type);
		gameTypeAdapter = new StaticGameTypeAdapter(appContext);
		gameTypeAdapter.setAdapterType(StaticGameTypeAdapter.TYPE_HLISTVIEW);
		// The adapter is handed this list object, which refresh clears and refills instead of
		// replacing, then calls notifyDataSetChanged.
		gameTypeAdapter.setTypes(gameTypes);
		hlvGameType.setAdapter(gameTypeAdapter);
		hlvGameType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row position indexes gameTypes directly; selection goes through the gtype so
				// the pager moves as well.
				changeCurGameType(gameTypes.get(position).getGtype());
			}
		});

		rootView.findViewById(R.id.ibMore).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity, DynamicGameTypeActivity.class);
				// The copy is an ArrayList, and the cast picks the Serializable overload of
				// putExtra.
				intent.putExtra(DynamicGameTypeActivity.EXTRA_GAME_TYPES,
						(Serializable) new ArrayList<GameType>(appContext.getLocalGameTypes()));
				intent.putExtra(DynamicGameTypeActivity.EXTRA_CUR_GAME_TYPE, curGameType);
				startActivity(intent);
				mActivity.overridePendingTransition(R.anim.slide_in_from_top, R.anim.slide_out_to_top);
			}
		});

		vpHome = (ViewPager) rootView.findViewById(R.id.vpHome);
		vpHome.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Page positions match gameTypes indexes because refresh builds the pages in
				// gameTypes order.
				curGameType = gameTypes.get(position);
				gameTypeAdapter.setCurGameType(curGameType.getGtype());
				gameTypeAdapter.notifyDataSetChanged();
				hlvGameType.setSelection(position);
			}
		});
	}

	/**
	 * Builds the game types and pages again, in the order and with the followed flags the user
	 * stored, and shows the current game type (or the first when it is no longer followed).
	 */
	@Override
	public void refresh() {
		// vpHome is set only in initView, so an early call from outside returns here.
		if (vpHome == null) {
			return;
		}
		List<GameType> localGameTypes = appContext.getLocalGameTypes();
		// Stored index and followed flag overwrite the local values; a type with no stored row
		// keeps its own.
		for (GameType gameType : localGameTypes) {
			GameType stored = appContext.getDbManager().queryGameTypeByGtype(gameType.getGtype());
			if (stored != null) {
				gameType.setIndex(stored.getIndex());
				gameType.setIsFav(stored.isFav());
			}
		}
		// Ascending by stored index, so a type stored with index 0 comes before one stored with
		// index 3.
		Collections.sort(localGameTypes, new Comparator<GameType>() {
			@Override
			public int compare(GameType a, GameType b) {
				return a.getIndex() - b.getIndex();
			}
		});
		gameTypes.clear();
		// Only followed types become entries and pages; the others stay out of the row and pager.
		for (GameType gameType : appContext.getHomeGameTypes()) {
			if (gameType.isFav()) {
				gameTypes.add(gameType);
			}
		}

		// The pager lets go of its adapter before the old pages are removed from the child
		// manager.
		vpHome.setAdapter(null);
		FragmentManager fm = getChildFragmentManager();
		List<Fragment> old = fm.getFragments();
		// getFragments can return null or hold null slots, so both are checked.
		if (old != null && !old.isEmpty()) {
			FragmentTransaction transaction = fm.beginTransaction();
			for (Fragment fragment : old) {
				if (fragment != null) {
					transaction.remove(fragment);
				}
			}
			// Allowing state loss lets a refresh run after state was saved; the removal is
			// executed at once, before the new adapter adds its pages to the same manager.
			transaction.commitAllowingStateLoss();
			fm.executePendingTransactions();
		}
		List<Fragment> pages = new ArrayList<Fragment>();
		for (GameType gameType : gameTypes) {
			HomeItemFragment page = new HomeItemFragment();
			page.setGameType(gameType);
			pages.add(page);
		}
		vpHome.setAdapter(new JGFragmentPagerAdapter(fm, pages));
		gameTypeAdapter.notifyDataSetChanged();
		// The previous type is picked again by gtype; if it is no longer followed,
		// changeCurGameType falls back to the first page.
		changeCurGameType(curGameType == null ? null : curGameType.getGtype());
	}

	/**
	 * Shows the page of this game type; the first page when it is not among the pages.
	 */
	public void changeCurGameType(String gtype) {
		// 0 is the fallback for a null or missing gtype: with pages [A, B, C], "C" gives 2 and "Z"
		// gives 0. A duplicate gtype resolves to its last position.
		int index = 0;
		for (int i = 0; i < gameTypes.size(); i++) {
			if (gameTypes.get(i).getGtype().equals(gtype)) {
				index = i;
			}
		}
		// With no pages nothing changes and curGameType keeps its old value.
		if (!gameTypes.isEmpty()) {
			curGameType = gameTypes.get(index);
			gameTypeAdapter.setCurGameType(curGameType.getGtype());
			gameTypeAdapter.notifyDataSetChanged();
			vpHome.setCurrentItem(index);
		}
	}

	/**
	 * Only the field is set, and the pager does not move; the next refresh selects this type.
	 */
	public void setCurGameType(GameType curGameType) {
		this.curGameType = curGameType;
	}

	public void setCurGameType(String gtype) {
		changeCurGameType(gtype);
	}
}
