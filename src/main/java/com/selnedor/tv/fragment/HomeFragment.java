/*
 * Hosts the home screen: a header with the game-type logo and a search entry, a row of up to four
 * tabs, and a pager over four child fragments. setData rebuilds the visible tabs and pages from
 * the current game type in a fixed order (video, live, news, quiz). It keeps moduleList, tvTabs
 * and fragments index-aligned. Tab taps and page swipes both go through changeTab, which records
 * the highlighted tab in preIndex. A GameTypeChangeEvent resets preIndex, marks every child
 * fragment for reload and runs setData again.
 */
package com.selnedor.tv.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnedor.tv.activity.SearchActivity;
import com.selnedor.tv.activity.SwitchActivity;
import com.selnedor.tv.event.GameTypeChangeEvent;
import com.selnedor.tv.model.GameTypeModel;
import com.selnedor.tv.utils.EnumUtils.ModuleType;
import com.welvivio.app.utils.ImageUtils;
import com.selnedor.tv.widget.common.CustomViewPager;
import com.norvatix.app.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends BaseFragment {

	private FragmentPagerAdapter adapter;
	private List<Fragment> fragments;
	
	/**
	 * Index into tvTabs of the highlighted tab; -1 means no tab is highlighted.
	 */
	private int preIndex = -1;
	/**
	 * Module keys in page order. Its indexes match tvTabs and fragments, and it supplies the
	 * adapter's item ids.
	 */
	private List<Integer> moduleList;
	private List<TextView> tvTabs;
	private GameTypeModel gameType;
	
	private View layoutGameType;
	private View layoutSearch;
	private ImageView ivGameType;
	private TextView tvVideo;
	private TextView tvLive;
	private TextView tvNews;
	private TextView tvQuiz;
	
	private HomeLiveFragment liveFragment;
    private HomeVideoFragment videoFragment;
    private HomeNewsFragment newsFragment;
    private HomeQuizFragment quizFragment;
	private CustomViewPager vpHome;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Inflation, wiring and EventBus registration happen only once per instance; later calls
		// return the cached view. The matching unregister is in onDestroy, not onDestroyView.
		if(rootView == null) {
			rootView = inflater.inflate(R.layout.page_home, null);
			initView();
			initData();
			setData();
			EventBus.getDefault().register(this);
		}
		return rootView;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		fragments = null;
	}
	
	public void onEvent(GameTypeChangeEvent event) {
		// 多个页面直接用同一个实例，因此切换游戏比赛时，这里的设置的页面状态会同步到所有用到的地方
		
		tvTabs.get(preIndex).setTextColor(getResources().getColor(R.color.color_white_transparent_50));
		tvTabs.get(preIndex).setBackgroundResource(R.color.color_transparent);
		// Resetting to -1 makes the changeTab(0) inside setData colour the first tab even when it
		// sits at the same index as before.
		preIndex = -1;
		
		gameType = appContext.getCurGameType();
		// Clearing isLoaded and setting needToRefresh on each child makes it request fresh data in
		// its next onResume.
		liveFragment.setIsLoaded(false);
		liveFragment.setNeedToRefresh(true);
		videoFragment.setIsLoaded(false);
		videoFragment.setNeedToRefresh(true);
		newsFragment.setIsLoaded(false);
		newsFragment.setNeedToRefresh(true);
		quizFragment.setIsLoaded(false);
		quizFragment.setNeedToRefresh(true);

		setData();
	}

	@Override
	protected void initView() {
		layoutGameType = rootView.findViewById(R.id.layoutGameType);
		layoutGameType.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity, SwitchActivity.class);
				startActivity(intent);
			}
		});
		ivGameType = (ImageView)rootView.findViewById(R.id.ivGameType);

		layoutSearch = rootView.findViewById(R.id.layoutSearch);
		layoutSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity, SearchActivity.class);
				startActivity(intent);
			}
		});
		
		tvLive = (TextView)rootView.findViewById(R.id.tvLive);
		tvLive.setTag(ModuleType.LIVE.getKey());
		tvLive.setOnClickListener(onTabClickListener);
		tvLive.setTextColor(getResources().getColor(R.color.color_white_transparent_50));
		tvVideo = (TextView)rootView.findViewById(R.id.tvVideo);
		tvVideo.setTag(ModuleType.VIDEO.getKey());
		tvVideo.setOnClickListener(onTabClickListener);
		tvNews = (TextView)rootView.findViewById(R.id.tvNews);
		tvVideo.setTextColor(getResources().getColor(R.color.color_white_transparent_50));
		tvNews.setTag(ModuleType.NEWS.getKey());
		tvNews.setOnClickListener(onTabClickListener);
		tvNews.setTextColor(getResources().getColor(R.color.color_white_transparent_50));
		tvQuiz = (TextView)rootView.findViewById(R.id.tvQuiz);
		tvQuiz.setTag(ModuleType.QUIZ.getKey());
		tvQuiz.setOnClickListener(onTabClickListener);
		tvQuiz.setTextColor(getResources().getColor(R.color.color_white_transparent_50));
		
		liveFragment = new HomeLiveFragment();
		videoFragment = new HomeVideoFragment();
        newsFragment = new HomeNewsFragment();
        quizFragment = new HomeQuizFragment();
		vpHome = (CustomViewPager)rootView.findViewById(R.id.vpHome);
		// getCount and getItem read the fragments field at call time, so the lists rebuilt by
		// setData take effect when the adapter is set again.
		adapter = new FragmentPagerAdapter(getChildFragmentManager()) {
			@Override
			public int getCount() {
				return fragments == null ? 0 : fragments.size();
			}
			
			@Override
			public Fragment getItem(int position) {
				return fragments.get(position);
			}

			// Returns the module key rather than the position. FragmentPagerAdapter uses this id
			// to tag and look up cached child fragments, so a module keeps its id when other tabs
			// are hidden. For example, with only live and quiz present, position 1 returns the
			// quiz key.
			@Override
			public long getItemId(int position) {
				return moduleList.get(position);
			}
		};
		// Swipes update the highlight; a pager position equals the matching tvTabs index.
		vpHome.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				changeTab(position);
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	@Override
	protected void initData() {
		// Read once here; onEvent reads it again before calling setData.
		gameType = appContext.getCurGameType();
	}

	@Override
	protected void requestData() {
	}

	@Override
	protected void setData() {
		// The placeholder drawable shows until the game type's logo loads.
		ImageUtils.setImage(mActivity, ivGameType, gameType.getLogo(), R.drawable.icon_game_type_logo_placeholder);
		// New lists on each call, so tabs and pages from a previous game type do not remain.
		moduleList = new ArrayList<>();
		tvTabs = new ArrayList<>();
		fragments = new ArrayList<>();

		// The checks run in a fixed order, so page indexes depend on which modules exist. For
		// example, a type with live and news only gives live index 0 and news index 1.
		if(gameType.containsVideo()) {
			moduleList.add(ModuleType.VIDEO.getKey());
			tvTabs.add(tvVideo);
			fragments.add(videoFragment);
			tvVideo.setVisibility(View.VISIBLE);
		} else {
			tvVideo.setVisibility(View.GONE);
		}
		if(gameType.containsLive()) {
			moduleList.add(ModuleType.LIVE.getKey());
			tvTabs.add(tvLive);
			fragments.add(liveFragment);
			tvLive.setVisibility(View.VISIBLE);
		} else {
			tvLive.setVisibility(View.GONE);
		}
		if(gameType.containsNews()) {
			moduleList.add(ModuleType.NEWS.getKey());
			tvTabs.add(tvNews);
			fragments.add(newsFragment);
			tvNews.setVisibility(View.VISIBLE);
		} else {
			tvNews.setVisibility(View.GONE);
		}
		if(gameType.containsQuiz()) {
			moduleList.add(ModuleType.QUIZ.getKey());
			tvTabs.add(tvQuiz);
			fragments.add(quizFragment);
			tvQuiz.setVisibility(View.VISIBLE);
		} else {
			tvQuiz.setVisibility(View.GONE);
		}
		// Highlights the first tab, then assigning the adapter makes the pager recount its pages
		// from the new lists.
		changeTab(0);
		vpHome.setAdapter(adapter);
	}
	
	private View.OnClickListener onTabClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag holds the module key set in initView, and indexOf turns it into the current
			// position. For example, with video and quiz only, tapping quiz gives index 1.
			int curModule = (Integer)v.getTag();
			int curIndex = moduleList.indexOf(curModule);
			
			changeTab(curIndex);
			vpHome.setCurrentItem(curIndex);
		}
	};
	
	private void changeTab(int curIndex) {
		// An equal index needs no repaint. After a reset preIndex is -1, so only the new tab is
		// coloured.
		if(curIndex != preIndex) {
			if(preIndex != -1) {
				tvTabs.get(preIndex).setTextColor(getResources().getColor(R.color.color_white_transparent_50));
			}
			tvTabs.get(curIndex).setTextColor(getResources().getColor(R.color.color_white));
			preIndex = curIndex;
		}
	}
}
