/*
 * Shows a ranking screen made of tab labels in a horizontal strip above a ViewPager. The intent
 * decides the content: the hot rank type gives three video-list pages, and the popular rank type
 * gives one host-list page. After the pages are built, a GET request fetches the ranking data. Its
 * parsed result reaches mHandler, which puts the lists into the matching fragments and hides the
 * loading view. The order in onCreate matters: rankType must be read before initView builds the
 * pages, and the fragments must exist before a success message is handled.
 */
package com.norvatix.app.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.norvatix.app.R;
import com.norvatix.app.adapter.HotNavAdapter;
import com.norvatix.app.adapter.JGFragmentPagerAdapter;
import com.norvatix.app.bean.GameType;
import com.norvatix.app.bean.HotAllV3;
import com.norvatix.app.core.AppClient;
import com.norvatix.app.core.AppException;
import com.norvatix.app.fragment.HotHostFragment;
import com.norvatix.app.fragment.HotVideoFragment;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.meetme.android.horizontallistview.HorizontalListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import cz.msebera.android.httpclient.Header;

public class HotFragmentActivity extends BaseFragmentActivity {
	/**
	 * Intent key for a Serializable GameType; its gtype string is parsed to an int and sent as
	 * client_type.
	 */
	public static final String EXTRA_GAME_TYPE = "gameType";
	/**
	 * Intent key for an int rank type; when the extra is absent, handleIntent uses 1, which is
	 * RANK_TYPE_HOT.
	 */
	public static final String EXTRA_RANK_TYPE = "rankType";
	/**
	 * Message codes for mHandler; a success message carries the parsed HotAllV3 in msg.obj.
	 */
	protected static final int HotVideoFailed = 19;
	protected static final int HotVideoSuccess = 18;
	/**
	 * These two values choose the page set in initView; any other value builds no pages and no
	 * tabs.
	 */
	public static final int RANK_TYPE_HOT = 1;
	public static final int RANK_TYPE_POPULAR = 2;

	// show / hide the loading view
	private static final int LOAD_START = 49;
	private static final int LOAD_END = 50;

	private ImageButton backButton;
	private TextView title;
	private TextView rightTv;
	private HorizontalListView horizontalListView;
	private ViewPager viewPager;

	private HotNavAdapter hotNavAdapter;

	/**
	 * Pages are added in the same order as the labels in navList, so a tab position and a pager
	 * position refer to the same page.
	 */
	private ArrayList<Fragment> mFragmentList;
	protected View mLoadingView = null;

	/**
	 * The three video fragments exist only for RANK_TYPE_HOT and hostFragment only for
	 * RANK_TYPE_POPULAR; the success branch in mHandler checks rankType the same way so that it
	 * touches only the fragments that were created.
	 */
	private HotVideoFragment dailyFragment;
	private HotVideoFragment weeklyFragment;
	private HotVideoFragment favoriteFragment;
	private HotHostFragment hostFragment;
	private HotAllV3 mHotAllV3;
	private List<String> navList;
	private GameType gameType;
	private int rankType;//入口类型
	private String pSkinType;
	private String pColorType;

	ExecutorService service;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		service = Executors.newFixedThreadPool(1);
		setContentView(R.layout.page_hot2);

		// The loading view is laid over the content, centered, and stays hidden until a LOAD_START
		// message arrives.
		if (mLoadingView == null) {
			mLoadingView = getLayoutInflater().inflate(R.layout.page_loading,
					null);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.CENTER;
			mLoadingView.setVisibility(View.GONE);
			addContentView(mLoadingView, params);
		}
		// rankType has to be set before initView, because it decides which fragments and labels
		// are created.
		handleIntent();
		initView();
		loadHotVideos();
	}

	@Override
	protected void initView() {
		initHeadView();
		horizontalListView = (HorizontalListView) findViewById(R.id.hot_horizontal_list);

		mFragmentList = new ArrayList<Fragment>();
		navList = new ArrayList<String>();
		if (rankType == RANK_TYPE_HOT) {
			navList.add("三日最热视频");
			navList.add("一周最热视频");
			navList.add("最喜爱的视频");
			dailyFragment = new HotVideoFragment();
			weeklyFragment = new HotVideoFragment();
			favoriteFragment = new HotVideoFragment();
			mFragmentList.add(dailyFragment);
			mFragmentList.add(weeklyFragment);
			mFragmentList.add(favoriteFragment);
		} else if (rankType == RANK_TYPE_POPULAR) {
			navList.add("最喜爱的解说");
			hostFragment = new HotHostFragment();
			mFragmentList.add(hostFragment);
		}

		// The nav adapter gets mHandler along with the labels.
		hotNavAdapter = new HotNavAdapter(appContext, getLayoutInflater(),
				mHandler, navList);
		horizontalListView.setAdapter(hotNavAdapter);

		// A tab click marks the tab, redraws the strip, scrolls to the tab and switches the page;
		// the page-change listener then repeats the tab update for the same position.
		horizontalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				hotNavAdapter.setCurrentItem(position);
				hotNavAdapter.notifyDataSetChanged();
				horizontalListView.setSelection(position);
				viewPager.setCurrentItem(position);
			}
		});

		// The click listener reads viewPager when a click happens, so assigning it here, after
		// that listener is registered, is enough.
		viewPager = (ViewPager) findViewById(R.id.hot_pager);
		JGFragmentPagerAdapter hotFragmentPagerAdapter = new JGFragmentPagerAdapter(
				fragmentManager, mFragmentList);
		viewPager.setAdapter(hotFragmentPagerAdapter);

		// Swiping between pages keeps the tab strip's highlight and scroll position in step with
		// the pager.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				hotNavAdapter.setCurrentItem(position);
				hotNavAdapter.notifyDataSetChanged();
				horizontalListView.setSelection(position);

			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	private void initHeadView() {
		backButton = (ImageButton) findViewById(R.id.blog_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		title = (TextView) findViewById(R.id.blog_title);
		title.setText("排行榜");
		rightTv = (TextView) findViewById(R.id.blog_edit);
	}

	private void handleIntent() {
		gameType = (GameType) getIntent().getSerializableExtra(EXTRA_GAME_TYPE);
		// With no extra, the screen opens as the hot ranking with three video pages.
		rankType = getIntent().getIntExtra(EXTRA_RANK_TYPE, 1);
	}

	/**
	 * 推荐视频加载
	 */
	private void loadHotVideos() {
		// gtype is a numeric string; Integer.valueOf turns it into the client_type parameter,
		// which is sent together with the login id.
		int gType = Integer.valueOf(gameType.getGtype());
		// The loading view is shown before the request starts, and each outcome below ends by
		// sending LOAD_END.
		mHandler.sendEmptyMessage(LOAD_START);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("client_type", gType);
		params.put("user_id", appContext.getLoginId());
		AppClient.get("http://api.app.example/api/action=hot2", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						MobclickAgent.onEvent(appContext,
								"NetWorkRequest_Action:hot2");
						// The response bytes are decoded with the platform default charset before
						// JSON parsing.
						JSONObject object = JSON.parseObject(new String(responseBody));
						// A null parse result and an AppException both go to HotVideoFailed, so
						// either way the loading view is hidden and the toast appears.
						try {
							HotAllV3 hotAllV3 = HotAllV3.parse(object);
							if (hotAllV3 != null) {
								Message msg = mHandler.obtainMessage(
										HotVideoSuccess, hotAllV3);
								mHandler.sendMessage(msg);
							} else {
								mHandler.sendEmptyMessage(HotVideoFailed);
							}
						} catch (AppException e) {
							e.printStackTrace();
							mHandler.sendEmptyMessage(HotVideoFailed);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
							Throwable error) {
						// Network and HTTP errors take the same failure path as a bad response.
						mHandler.sendEmptyMessage(HotVideoFailed);
					}
				});
	}

	/**
	 * The Handler is created during field initialisation, so it is bound to the thread that builds
	 * the activity, and all view changes happen in handleMessage.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_START:
				mLoadingView.setVisibility(View.VISIBLE);
				break;
			case HotVideoSuccess:
				// LOAD_END is queued rather than handled here, so the loading view is hidden on a
				// later pass through the message loop.
				mHandler.sendEmptyMessage(LOAD_END);
				mHotAllV3 = (HotAllV3) msg.obj;
				// Each list from the response goes to the fragment with the same index as its
				// label: daily to page 0, week to page 1 and video to page 2.
				if (rankType == RANK_TYPE_HOT) {
					dailyFragment.setmVideoItems(mHotAllV3.getDaily());
					weeklyFragment.setmVideoItems(mHotAllV3.getWeek());
					favoriteFragment.setmVideoItems(mHotAllV3.getVideo());
				} else if (rankType == RANK_TYPE_POPULAR) {
					hostFragment.setmHostItems(mHotAllV3.getPoster());
				}
				break;
			case HotVideoFailed:
				mHandler.sendEmptyMessage(LOAD_END);
				appContext.toast("服务器被外星人袭击了，请稍后再试！", Toast.LENGTH_SHORT);
				break;
			case LOAD_END:
				mLoadingView.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	};
}
