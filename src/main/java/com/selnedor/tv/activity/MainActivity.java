/*
 * Hosts three fragment pages behind a bottom tab bar, unless the first-run flag sends the user to
 * SwitchActivity instead. Each tab view carries its index as a tag, and changeTab uses that index
 * to pick the fragment, the footer ImageView and the selected and unselected icons. Those four
 * lists must therefore keep the same order. Tab 1 requires login: an unauthenticated tap opens
 * LoginActivity, and the resulting UserLoginEvent retries the pending switch. A handler message
 * resets the double-back-to-exit flag.
 */
package com.selnedor.tv.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.selnedor.tv.core.AppConfig;
import com.selnedor.tv.event.UserLoginEvent;
import com.selnedor.tv.fragment.BaseFragment;
import com.selnedor.tv.fragment.HomeFragment;
import com.selnedor.tv.fragment.SubscribeFragment;
import com.selnedor.tv.fragment.UserFragment;
import com.selnedor.tv.utils.ToastHelper;
import com.norvatix.widget.NoSlidingViewPager;
import com.norvatix.app.R;
import com.umeng.fb.FeedbackAgent;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity {
	/**
	 * Message code that clears isExit once the back-press window ends.
	 */
	private static final int MSG_RESET_EXIT_FLAG = 1;

	private List<BaseFragment> fragments;
	private HomeFragment homeFragment;
	private SubscribeFragment subscribeFragment;
	private UserFragment userFragment;
	private FragmentPagerAdapter adapter;
	private FeedbackAgent agent;

	/**
	 * curIndex starts at -1 so it differs from preIndex 0; preIndex is the tab whose icon shows as
	 * selected and whose page is current.
	 */
	private int curIndex = -1;
	private int preIndex = 0;
	private boolean isExit = false;
	private GhostHandler mHandler;

	// 底部tab
	private View layoutHome;
	private ImageView ibHome;
	private View layoutSubscribe;
	private ImageView ibSubscribe;
	private View layoutUser;
	private ImageView ibUser;

	// view pager
	private NoSlidingViewPager vpMain;

	private List<ImageView> ibFooters;
	private int[] selectedIcons;
	private int[] unselectedIcons;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_main);
		EventBus.getDefault().register(this);
		mHandler = new GhostHandler(this);
		// The first run starts with picking a game type, which then opens this screen.
		if (AppConfig.getIsFirst(this)) {
			startActivity(new Intent(this, SwitchActivity.class));
			finish();
			return;
		}
		initView();
	}

	/**
	 * Reached after a login started from the gated tab: curIndex still holds 1 from the tap, so
	 * changeTab now completes the switch.
	 */
	public void onEvent(UserLoginEvent event) {
		// 登录成功后跳转
		changeTab();
	}

	@Override
	public void onBackPressed() {
		// Two presses within 3000 ms exit. The first shows a toast and sets isExit, and the
		// delayed message clears it if no second press comes.
		if (isExit) {
			finish();
		} else {
			ToastHelper.toast(MainActivity.this, R.string.exit_app, Toast.LENGTH_SHORT);
			isExit = true;
			mHandler.sendEmptyMessageDelayed(MSG_RESET_EXIT_FLAG, 3000);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		mHandler.removeCallbacksAndMessages(null);
		ibFooters = null;
		selectedIcons = null;
		unselectedIcons = null;
	}

	@Override
	protected void initView() {
		fragments = new ArrayList<BaseFragment>();
		homeFragment = new HomeFragment();
		subscribeFragment = new SubscribeFragment();
		userFragment = new UserFragment();
		fragments.add(homeFragment);
		fragments.add(subscribeFragment);
		fragments.add(userFragment);

		layoutHome = findViewById(R.id.layoutHome);
		// Tags 0, 1 and 2 follow the order of fragments, ibFooters, selectedIcons and
		// unselectedIcons, which changeTab indexes together.
		layoutHome.setTag(Integer.valueOf(0));
		layoutHome.setOnClickListener(onTabClickListener);
		ibHome = (ImageView) findViewById(R.id.ibHome);
		layoutSubscribe = findViewById(R.id.layoutSubscribe);
		layoutSubscribe.setTag(Integer.valueOf(1));
		layoutSubscribe.setOnClickListener(onTabClickListener);
		ibSubscribe = (ImageView) findViewById(R.id.ibSubscribe);
		layoutUser = findViewById(R.id.layoutUser);
		layoutUser.setTag(Integer.valueOf(2));
		layoutUser.setOnClickListener(onTabClickListener);
		ibUser = (ImageView) findViewById(R.id.ibUser);

		ibFooters = new ArrayList<>();
		ibFooters.add(ibHome);
		ibFooters.add(ibSubscribe);
		ibFooters.add(ibUser);

		selectedIcons = new int[] {
			R.drawable.icon_footer_home_selected,
			R.drawable.icon_footer_subscribe_selected,
			R.drawable.icon_footer_user_selected
		};

		unselectedIcons = new int[] {
			R.drawable.icon_footer_home_unselected,
			R.drawable.icon_footer_subscribe_unselected,
			R.drawable.icon_footer_user_unselected
		};

		vpMain = (NoSlidingViewPager) findViewById(R.id.vpMain);

		adapter = new FragmentPagerAdapter(fragmentManager) {
			@Override
			public Fragment getItem(int i) {
				return fragments.get(i);
			}

			@Override
			public int getCount() {
				return fragments != null ? fragments.size() : 0;
			}
		};

		vpMain.setAdapter(adapter);
	}

	@Override
	protected void handleIntent() {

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

	private View.OnClickListener onTabClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			curIndex = ((Integer)v.getTag());
			changeTab();
		}
	};

	private void changeTab() {
		// Tapping the current tab does nothing. Example: on tab 0 while logged out, tapping tab 1
		// sets curIndex to 1 and opens LoginActivity, leaving preIndex at 0. After UserLoginEvent
		// this runs again, swaps the icons, shows page 1 and sets preIndex to 1.
		if (curIndex != preIndex) {
			// 未登录，先登录
			if (curIndex == 1 && !AppConfig.isLogin(this)) {
				Intent intent = new Intent(MainActivity.this, LoginActivity.class);
				startActivity(intent);
			} else {
				ibFooters.get(preIndex).setImageResource(unselectedIcons[preIndex]);
				ibFooters.get(curIndex).setImageResource(selectedIcons[curIndex]);
				vpMain.setCurrentItem(curIndex);

				// preIndex changes only after a switch actually happens, so a gated tab leaves the
				// previous tab selected.
				preIndex = curIndex;
			}
		}
	}

	private class GhostHandler extends Handler {
		private WeakReference<MainActivity> mOuter;

		public GhostHandler(MainActivity activity) {
			mOuter = new WeakReference<MainActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			MainActivity outer = mOuter.get();
			if (outer != null) {
				switch (msg.what) {
					case MSG_RESET_EXIT_FLAG:
						isExit = false;
						break;
				}
			}
		}
	}
}
