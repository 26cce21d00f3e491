/*
 * Shows a Dota2 player's header and four web pages (summary, record, chart, achievements) in a
 * swipeable pager with a matching tab bar. onCreate reads the player from the launch intent before
 * initView builds parallel lists of URLs, fragments, tab layouts, icons and titles that share one
 * index order. Each page loads its URL the first time it is selected, and each selection also
 * moves the tab highlight. Drag messages from the web pages arrive as JsMsgEvent through EventBus,
 * pass through a handler, and slide the user part of the header out of view or back in.
 */
package com.norvatix.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvatix.app.R;
import com.norvatix.app.bean.SteamUser;
import com.norvatix.app.core.AppContext;
import com.norvatix.app.fragment.WebViewFragment;
import com.norvatix.event.JsMsgEvent;
import com.norvatix.widget.CircleImageView;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Dota2__玩家战绩
 * 
 * 
 */
public class PlayRecordActivity extends BaseFragmentActivity {

	/** 启动参数key */
	public static final String EXTRA_STEAM_USER = "steamUser";
	
	/**
	 * Read from the intent in handleIntent; initView dereferences it right away, so the activity
	 * needs the extra to be present when it starts.
	 */
	private SteamUser steamUser;

	private ImageButton ibBack;
	private View layoutHeader;
	private View layoutUser;
	private CircleImageView civUser;
	private TextView tvUserName;
	private TextView tvUserId;

	/**
	 * Index i of fragments, urls, layouts, ivImages, tvTitles and the two icon arrays describes
	 * the same tab: 0 summary, 1 record, 2 chart, 3 achievement. Adding or reordering a tab means
	 * changing every one of them in step.
	 */
	private List<WebViewFragment> fragments;
	private List<String> urls;
	private WebViewFragment summaryFragment;
	private WebViewFragment recordFragment;
	private WebViewFragment chartFragment;
	private WebViewFragment achievementFragment;
	private FragmentPagerAdapter adapter;
	private List<View> layouts;
	private List<ImageView> ivImages;
	private List<TextView> tvTitles;

	private ViewPager vpContainer;
	/**
	 * Tab currently drawn as selected, so onPageSelected knows which one to reset; 0 matches the
	 * page the pager starts on.
	 */
	private int lastIndex = 0;

	private int[] selectedIcons = { R.drawable.icon_summary_selected,
			R.drawable.icon_record_selected, R.drawable.icon_chart_selected,
			R.drawable.icon_achievement_selected };
	private int[] unSelectedIcons = { R.drawable.icon_summary_unselected,
			R.drawable.icon_record_unselected,
			R.drawable.icon_chart_unselected,
			R.drawable.icon_achievement_unselected };
	
	private JgHandler mHandler;
	private static final int MSG_SHOW_HEADER = 1;
	private static final int MSG_HIDE_HEADER = 2;

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	/**
	 * EventBus calls this for each posted JsMsgEvent; only dragDown and dragUp are acted on, and
	 * both go through mHandler so the layout change runs on the main thread where the handler was
	 * created.
	 */
	public void onEvent(JsMsgEvent event) {
		if("dragDown".equals(event.getMsg())) {
			mHandler.sendEmptyMessage(MSG_SHOW_HEADER);
		}else if("dragUp".equals(event.getMsg())) {
			mHandler.sendEmptyMessage(MSG_HIDE_HEADER);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// bind eventbus
		EventBus.getDefault().register(this);
		mHandler = new JgHandler(this);
		setContentView(R.layout.page_play_record);
		// handleIntent must run before initView, which reads steamUser for the avatar, name, id
		// and page URLs.
		handleIntent();
		initView();
	}

	@Override
	protected void initView() {
		layoutHeader = findViewById(R.id.layoutHeader);
		layoutUser = findViewById(R.id.layoutUser);
		ibBack = (ImageButton) findViewById(R.id.ibBack);
		ibBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		civUser = (CircleImageView) findViewById(R.id.civSteamUser);
		appContext.setImageView(R.drawable.mine_photo, steamUser.getLogo(), civUser);
		tvUserName = (TextView) findViewById(R.id.tvUserName);
		tvUserName.setText(steamUser.getNick());
		tvUserId = (TextView) findViewById(R.id.tvUserId);
		tvUserId.setText("" + steamUser.getDota2Id());

		fragments = new ArrayList<WebViewFragment>();
		urls = new ArrayList<String>();

		// Each page URL is the assets path plus the page file, with the player's Dota2 id passed
		// after the # fragment.
		urls.add(AppContext.getAssetsPath() + "dota2_index.html#dota2id="
				+ steamUser.getDota2Id());
		urls.add(AppContext.getAssetsPath() + "dota2_record.html#dota2id="
				+ steamUser.getDota2Id());
		urls.add(AppContext.getAssetsPath() + "dota2_chart.html#dota2id="
				+ steamUser.getDota2Id());
		urls.add(AppContext.getAssetsPath() + "dota2_achieve.html#dota2id="
				+ steamUser.getDota2Id());

		summaryFragment = new WebViewFragment();
		summaryFragment.setContainerViewId(-1);
		fragments.add(summaryFragment);
		recordFragment = new WebViewFragment();
		recordFragment.setContainerViewId(-1);
		fragments.add(recordFragment);
		chartFragment = new WebViewFragment();
		chartFragment.setContainerViewId(-1);
		fragments.add(chartFragment);
		achievementFragment = new WebViewFragment();
		achievementFragment.setContainerViewId(-1);
		fragments.add(achievementFragment);

		layouts = new ArrayList<View>();
		layouts.add(findViewById(R.id.layoutSummary));
		layouts.add(findViewById(R.id.layoutRecord));
		layouts.add(findViewById(R.id.layoutChart));
		layouts.add(findViewById(R.id.layoutAchievement));
		
		ivImages = new ArrayList<ImageView>();
		ivImages.add((ImageView) findViewById(R.id.ivSummary));
		ivImages.add((ImageView) findViewById(R.id.ivRecord));
		ivImages.add((ImageView) findViewById(R.id.ivChart));
		ivImages.add((ImageView) findViewById(R.id.ivAchievement));
		
		tvTitles = new ArrayList<TextView>();
		tvTitles.add((TextView) findViewById(R.id.tvSummary));
		tvTitles.add((TextView) findViewById(R.id.tvRecord));
		tvTitles.add((TextView) findViewById(R.id.tvChart));
		tvTitles.add((TextView) findViewById(R.id.tvAchievement));
		
		for (int i = 0; i < layouts.size(); i++) {
			final int index = i;
			View view = layouts.get(i);
			// The listener reads vpContainer at click time, so assigning the pager after this loop
			// still works.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					vpContainer.setCurrentItem(index);
				}
			});
		}

		vpContainer = (ViewPager) findViewById(R.id.vpContainer);
		vpContainer.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int position) {
				WebViewFragment wvFragment = fragments.get(position);
				String oldUrl = wvFragment.getUrl();
				// A fragment gets its URL and loads only while it has none, so returning to a tab
				// keeps its page instead of reloading it.
				if (oldUrl == null || "".equals(oldUrl)) {
					wvFragment.setUrl(urls.get(position));
					wvFragment.loadWebView();
				}
				// 图标变化
				ivImages.get(lastIndex)
						.setImageResource(unSelectedIcons[lastIndex]);
				tvTitles.get(lastIndex).setTextColor(appContext.getResources().getColor(R.color.color_light_blue));
				// After the old tab is reset to its unselected icon and light blue text, the new
				// one gets its selected icon and white text; e.g. moving from tab 0 to 2 restores
				// the summary icon, highlights the chart icon, then sets lastIndex to 2.
				ivImages.get(position).setImageResource(selectedIcons[position]);
				tvTitles.get(position).setTextColor(appContext.getResources().getColor(R.color.color_white));
				lastIndex = position;
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		adapter = new FragmentPagerAdapter(fragmentManager) {

			@Override
			public Fragment getItem(int position) {
				return fragments.get(position);
			}

			@Override
			public int getCount() {
				return fragments.size();
			}

		};
		
		// onPageSelected does not fire for the page the pager starts on, so the first tab's URL is
		// assigned directly after the adapter is set rather than through that listener.
		vpContainer.setAdapter(adapter);
		// 默认加载第一个数据
		summaryFragment.setUrl(urls.get(0));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// unbind eventbus
		EventBus.getDefault().unregister(this);
		// Drops any queued show or hide messages so none reaches toggleHeader after the activity
		// is destroyed.
		mHandler.removeCallbacksAndMessages(null);
	}

	/**
	 * 处理启动参数
	 */
	private void handleIntent() {
		Intent intent = this.getIntent();
		steamUser = (SteamUser) intent.getSerializableExtra(EXTRA_STEAM_USER);
	}
	
	/**
	 * Static with a weak reference so queued messages do not keep the activity alive; a message
	 * that arrives after the activity is collected is ignored.
	 */
	private static class JgHandler extends Handler {
		private WeakReference<PlayRecordActivity> mOuter;
		
		public JgHandler(PlayRecordActivity activity) {
			mOuter = new WeakReference<PlayRecordActivity>(activity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			PlayRecordActivity outer = mOuter.get();
			if(outer == null) {
				return;
			}
			switch (msg.what) {
			case MSG_SHOW_HEADER:
				outer.toggleHeader(true);
				break;
			case MSG_HIDE_HEADER:
				outer.toggleHeader(false);
				break;
			}
		}
	}
	
	/**
	 * Hides the header with a negative top margin equal to the user strip's height, so only that
	 * strip moves off screen; e.g. a 120 px strip gives topMargin -120. Each direction acts only
	 * from the opposite state (0, or exactly minus the current height), so repeated drag messages
	 * change nothing.
	 */
	private void toggleHeader(boolean isShown) {
		LinearLayout.LayoutParams lpLayoutHeader = (LinearLayout.LayoutParams) layoutHeader.getLayoutParams();
		int height = layoutUser.getHeight();
		if(isShown && lpLayoutHeader.topMargin == -height) {
			lpLayoutHeader.topMargin = 0;
			layoutHeader.setLayoutParams(lpLayoutHeader);
		}else if(!isShown && lpLayoutHeader.topMargin == 0){
			lpLayoutHeader.topMargin = -height;
			layoutHeader.setLayoutParams(lpLayoutHeader);
		}
	}
}
