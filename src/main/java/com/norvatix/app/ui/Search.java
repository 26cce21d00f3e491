/*
 * Runs a video search screen. Background requests fill up to twelve hot-keyword buttons and two ad
 * images, and a history list is read from the database manager. Every query path (Enter key, OK
 * button, hot keyword, history row, pull-to-refresh, sort change) goes through actionSearch. That
 * method saves the query as history, switches the visible panels, resets paging and calls
 * loadSearchVideos. Worker threads hand results to Handlers on the main thread, which append pages
 * and advance curPadding. Scrolling to the end asks for the next page until isFinish is set, and
 * tapping a result fetches its details and opens VideoDetail.
 */
package com.norvatix.app.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welvivio.app.utils.ImageUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norvatix.app.R;
import com.norvatix.app.adapter.SearchAdapter;
import com.norvatix.app.adapter.VideoAdapter;
import com.norvatix.app.bean.Advertisement;
import com.norvatix.app.bean.SearchHistory;
import com.norvatix.app.bean.Video;
import com.norvatix.app.core.AppClientV2;
import com.norvatix.app.core.AppContext;
import com.norvatix.app.db.VideoDBManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 搜索
 */
public class Search extends BaseFragmentActivity {

	/**
	 * Intent extra key that handleIntent reads into gtype; gtype defaults to 1 when the extra is
	 * absent.
	 */
	public static final String EXTRA_GTYPE = "gtype";
	// 热门搜索关键字
	private String[] hotKeywords;
	/**
	 * Sort indexes, which are also positions in OrderButtons (play, time, comment, hot); changing
	 * either order would highlight the wrong button.
	 */
	public static final int TYPE_PlayC = 0;
	public static final int TYPE_TimeC = 1;
	public static final int TYPE_CommentC = 2;
	public static final int TYPE_HotC = 3;
	/**
	 * Sort strings sent to the server; loadSearchVideos maps a sort index to one of these.
	 */
	public static final String OrderByPlayC = "play";
	public static final String OrderByTimeC = "time";
	public static final String OrderByCommentC = "comment";
	public static final String OrderByHotC = "apple";
	/**
	 * Selected sort index, 0 to 3; it indexes OrderButtons and is passed to every search.
	 */
	private int OrderType = 0;
	private Button[] OrderButtons;
	/**
	 * Last non-empty query accepted by actionSearch; changeOrder reruns it with the new sort.
	 */
	private String CurrentQuery = "";
	// 广告图
	private ImageView mADImageView1;
	private ImageView mADImageView2;
	private Button mSearchOkButton;
	private View mLoadingView;

	private ImageButton mSearchBackButton;
	private EditText mSearchQueryEditText;
	// 历史搜索listView
	private ListView mSearchListView;
	private View mSeachFooterView;
	private Button mClearAllButton;
	// 热门搜索按钮
	private Button mHotSearchButton1;
	private Button mHotSearchButton2;
	private Button mHotSearchButton3;
	private Button mHotSearchButton4;
	private Button mHotSearchButton5;
	private Button mHotSearchButton6;
	private Button mHotSearchButton7;
	private Button mHotSearchButton8;
	private Button mHotSearchButton9;
	private Button mHotSearchButton10;
	private Button mHotSearchButton11;
	private Button mHotSearchButton12;
	/**
	 * The twelve hot buttons in layout order; adHandler fills them by index from the keyword
	 * array.
	 */
	private Button[] mHotSearchButtons;

	// 显示广告的框包括广告图和热门搜索
	private View mSearchADView;
	// 显示热门搜索的框
	private View mSearchHotView;
	// 历史搜索框标题
	private View mHistoryTitleView;
	/**
	 * History panel, shown while the query box has focus.
	 */
	private View mSearchContentView;
	// 取消按钮
	private ImageView mCancelButton;
	// 数据库管理类
	private VideoDBManager dbManager;
	// 是否加载完了
	private boolean isFinish;
	// 应用上下文
	private AppContext appContext;
	// 历史搜索结果
	private List<SearchHistory> mSearchHistorys;
	// 历史搜索结果适配器
	private SearchAdapter mSearchAdapter;
	// 每页的视频个数
	public static int PAGE_SIZE = 30;
	/**
	 * Content group from the intent, sent with both the ad request and the search requests.
	 */
	private int gtype;
	/**
	 * Single-thread executor used only by loadVideo, so detail requests run one at a time;
	 * onDestroy shuts it down.
	 */
	private ExecutorService service;

	// 项目搜索结果列表
	private PullToRefreshListView mSearchItemListView;
	/**
	 * First visible row and visible row count from the latest onScroll; the idle handler uses them
	 * to find on-screen rows.
	 */
	private int mSearchListFirst;
	private int mSearchListCount;
	private VideoAdapter mSearchItemAdapter;
	// 项目搜索结果列表
	private List<Video> mSearchItemVideos;
	/**
	 * Container for the sort buttons and the result list.
	 */
	private LinearLayout searchResultLL;
	/**
	 * Limits onScroll image loading to once per arriving page; searchHandler sets it back to false
	 * whenever a page arrives.
	 */
	private boolean isInitImage;

	private Button OrderByTime, OrderByComment, OrderByPlay, OrderByHot;
	/**
	 * Zero-based page number for the next request; 0 makes the next page replace the list, and
	 * higher values append to it.
	 */
	private int curPadding;
	private static final String TAG = "Search";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_search);
		appContext = (AppContext) getApplicationContext();
		dbManager = appContext.getDbManager();
		service = Executors.newFixedThreadPool(1);
		// Find the loading animation
		mLoadingView = this.getLayoutInflater().inflate(
				R.layout.page_loading, null);
		// The loading overlay is added as an extra full-window content view, so it sits on top of
		// the whole layout.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT);
		this.addContentView(mLoadingView, params);
		mLoadingView.setVisibility(View.GONE);
		// An empty listener makes the overlay consume taps, so views beneath it cannot be clicked
		// while a search loads.
		mLoadingView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
		// Must run before initView, because initView starts the ad thread that reads gtype.
		handleIntent();
		initView();
		// Both skin calls come after initView; changeColor indexes OrderButtons, which initView
		// creates.
		changeSkin();
		changeColor();
	}

	@Override
	protected void onDestroy() {
		// shutdown still lets an already submitted detail load run but accepts no new tasks; the
		// plain threads started elsewhere are not tied to it.
		service.shutdown();
		super.onDestroy();
	}

	/**
	 * Does nothing when the chosen sort is already selected. Example: with OrderType 0, tapping
	 * time resets the play button's color, highlights time, sets OrderType to 1 and calls
	 * actionSearch(CurrentQuery, 1). If no query has been made yet, actionSearch ignores the empty
	 * string, but the highlight still moves.
	 */
	private void changeOrder(int nextOrder) {
		if (nextOrder != OrderType) {
			ImageUtils.setSkinColor(OrderButtons[OrderType], "color_nav_normal");
			ImageUtils.setSkinColor(OrderButtons[nextOrder],
					"color_nav_selected");
			OrderType = nextOrder;
			actionSearch(CurrentQuery, nextOrder);
		}
	}

	@Override
	protected void initView() {
		mSearchADView = findViewById(R.id.search_ad_layout);
		mSearchHotView = findViewById(R.id.search_hot_layout);
		mSearchContentView = findViewById(R.id.search_content_layout);
		mHistoryTitleView = findViewById(R.id.history_search_title);
		mSearchBackButton = (ImageButton) findViewById(R.id.search_back);
		mSearchOkButton = (Button) findViewById(R.id.search_ok);
		mSearchQueryEditText = (EditText) findViewById(R.id.search_query);
		mSearchListView = (ListView) findViewById(R.id.search_content_listview);
		// The footer is inflated on its own, so the clear-all button must be looked up on the
		// footer view rather than on the activity.
		mSeachFooterView = this.getLayoutInflater().inflate(
				R.layout.page_search_footer, null);
		mClearAllButton = (Button) mSeachFooterView
				.findViewById(R.id.search_clear_all);
		mHotSearchButton1 = (Button) findViewById(R.id.search_hot_btn1);
		mHotSearchButton2 = (Button) findViewById(R.id.search_hot_btn2);
		mHotSearchButton3 = (Button) findViewById(R.id.search_hot_btn3);
		mHotSearchButton4 = (Button) findViewById(R.id.search_hot_btn4);
		mHotSearchButton5 = (Button) findViewById(R.id.search_hot_btn5);
		mHotSearchButton6 = (Button) findViewById(R.id.search_hot_btn6);
		mHotSearchButton7 = (Button) findViewById(R.id.search_hot_btn7);
		mHotSearchButton8 = (Button) findViewById(R.id.search_hot_btn8);
		mHotSearchButton9 = (Button) findViewById(R.id.search_hot_btn9);
		mHotSearchButton10 = (Button) findViewById(R.id.search_hot_btn10);
		mHotSearchButton11 = (Button) findViewById(R.id.search_hot_btn11);
		mHotSearchButton12 = (Button) findViewById(R.id.search_hot_btn12);

		mADImageView1 = (ImageView) findViewById(R.id.search_ad_1);
		// The tag is the Advertisement that adHandler attaches, and it stays null until ads load,
		// so earlier clicks do nothing. Later clicks open the ad's href with ACTION_VIEW.
		mADImageView1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				if (mADImageView1.getTag() == null) {
					return;
				}
				Uri content_url = Uri.parse(((Advertisement) mADImageView1
						.getTag()).getHref());
				intent.setData(content_url);
				startActivity(intent);
			}
		});
		mADImageView2 = (ImageView) findViewById(R.id.search_ad_2);
		mADImageView2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				if (mADImageView2.getTag() == null) {
					return;
				}
				Uri content_url = Uri.parse(((Advertisement) mADImageView2
						.getTag()).getHref());
				intent.setData(content_url);
				startActivity(intent);
			}
		});
		mCancelButton = (ImageView) findViewById(R.id.search_cancel);

		// 加载广告
		loadAdvertisement();

		// 初始化按钮数组
		mHotSearchButtons = new Button[] { mHotSearchButton1,
				mHotSearchButton2, mHotSearchButton3, mHotSearchButton4,
				mHotSearchButton5, mHotSearchButton6, mHotSearchButton7,
				mHotSearchButton8, mHotSearchButton9, mHotSearchButton10,
				mHotSearchButton11, mHotSearchButton12 };
		// 默认热门搜索的按钮为不可见
		for (Button button : mHotSearchButtons) {
			// Hot buttons start invisible and transparent; adHandler shows only those that receive
			// a keyword.
			button.setBackgroundResource(R.color.full_transparent);
			button.setTextColor(appContext.getResources().getColor(
					R.color.color4));
			button.setVisibility(View.INVISIBLE);
		}
		// 清空所有历史搜索按钮单击监听事件
		mClearAllButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Deletes the database rows first; if that throws, the clears are skipped and the
				// visible list is left as it was.
				try {
					// 删除所有历史搜索结果
					dbManager.deleteSearchHistory();
					// 清空历史搜索结果
					mSearchHistorys.clear();
					mSearchAdapter.getSearchHistorys().clear();
					mSearchAdapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		// 搜索栏的焦点改变事件监听器
		mSearchQueryEditText.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Gaining focus swaps the ads and hot keywords for the history panel. Losing focus
				// only hides history, because actionSearch shows the result panel itself.
				if (hasFocus) {
					mSearchADView.setVisibility(View.GONE);
					mSearchHotView.setVisibility(View.GONE);
					mSearchContentView.setVisibility(View.VISIBLE);
				} else {// 失去焦点
					mSearchContentView.setVisibility(View.GONE);
				}
			}
		});
		// 搜索栏的键被按下时
		mSearchQueryEditText.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Reacts only to the Enter key's ACTION_UP, giving one search per press. It
				// returns false so the EditText still handles the key.
				if (event.getAction() == KeyEvent.ACTION_UP
						&& keyCode == KeyEvent.KEYCODE_ENTER) {// "回车键"
					String query = mSearchQueryEditText.getText().toString();
					actionSearch(query, OrderType);
				}
				return false;
			}
		});
		mSearchQueryEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The cancel icon is shown only while the box holds text.
				if (s.length() == 0) {
					mCancelButton.setVisibility(View.GONE);
				} else {
					mCancelButton.setVisibility(View.VISIBLE);
				}
			}
		});
		// 取消按钮的单击监听器
		mCancelButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The first tap clears the text. A tap on an empty box returns from the result
				// list to the ads and hot keywords if that list is visible, and otherwise closes
				// the screen.
				String query = mSearchQueryEditText.getText().toString();
				if (query != null && !query.equals("")) {
					mSearchQueryEditText.setText("");
				} else {
					if (mSearchItemListView.getVisibility() == View.VISIBLE) {
						mSearchADView.setVisibility(View.VISIBLE);
						mSearchHotView.setVisibility(View.VISIBLE);
						mSearchContentView.setVisibility(View.GONE);
						searchResultLL.setVisibility(View.GONE);
					} else {
						finish();
					}
				}
			}
		});
		// 返回按钮的单击监听器
		mSearchBackButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 搜索提交按钮的单击监听器
		mSearchOkButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String query = mSearchQueryEditText.getText().toString();
				actionSearch(query, OrderType);
			}
		});
		// 热门搜索按钮的监听器
		mHotSearchClickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The button's text is the query. It is copied into the box so that
				// pull-to-refresh and cancel act on it.
				String query = ((Button) v).getText().toString();
				mSearchQueryEditText.setText(query);
				actionSearch(query, OrderType);
			}
		};
		for (Button button : mHotSearchButtons) {
			button.setOnClickListener(mHotSearchClickListener);
		}
		// 创建历史搜索结果集并从数据库中读出历史搜索结果
		mSearchHistorys = new ArrayList<SearchHistory>();
		// History is read once here. If dbManager is null or the query fails, the list stays
		// empty.
		if (dbManager != null) {
			try {
				List<SearchHistory> searchHistories = dbManager
						.querySearchHistoryForList();
				if (searchHistories != null) {
					mSearchHistorys.clear();
					mSearchHistorys.addAll(searchHistories);
				}
			} catch (VideoDBManager.SQLException e) {
				e.printStackTrace();
			}
		}
		mSearchAdapter = new SearchAdapter(this, mSearchHistorys);
		// The footer is added before setAdapter, which older platform versions require for
		// footers.
		mSearchListView.addFooterView(mSeachFooterView);
		mSearchListView.setAdapter(mSearchAdapter);
		mSearchAdapter.notifyDataSetChanged();
		mSearchListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View view,
					int position, long id) {
				// Reruns the stored history text with the current sort.
				String query = ((SearchHistory) mSearchAdapter
						.getItem(position)).getContent();
				actionSearch(query, OrderType);
			}
		});
		mSearchListView
				.setOnItemLongClickListener(new OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> adapter,
							View view, int position, long id) {
						// Removes the row from the database, then from the local list. The
						// adapter's list is only touched if it is a different list, so nothing is
						// removed twice. A database failure leaves the screen unchanged. Returning
						// true consumes the long press, so no item click follows it.
						SearchHistory searchHistory = (SearchHistory) mSearchAdapter
								.getItem(position);
						if (dbManager != null) {
							try {
								dbManager.deleteSearchHistory(searchHistory);
								mSearchHistorys.remove(searchHistory);
								if (mSearchAdapter.getSearchHistorys() != mSearchHistorys) {
									mSearchAdapter.getSearchHistorys().remove(searchHistory);
								}
								mSearchAdapter.notifyDataSetChanged();
								appContext.toast("删除成功", Toast.LENGTH_SHORT);
							} catch (VideoDBManager.SQLException e) {
								e.printStackTrace();
							}
						}
						return true;
					}
				});
		mSearchItemVideos = new ArrayList<Video>();
		mSearchItemAdapter = new VideoAdapter(appContext, mSearchItemVideos);
		mSearchItemListView = (PullToRefreshListView) findViewById(R.id.search_item_listview);
		mSearchItemListView.setAdapter(mSearchItemAdapter);
		mSearchItemAdapter.notifyDataSetChanged();
		mSearchItemListView.setOnScrollListener(new OnScrollListener() {

			// When scrolling stops, images are bound for each visible row by finding the ImageView
			// tagged with its URL. lastItem is clamped to the adapter size: first 25, count 8 and
			// 30 items give lastItem 30, so rows 25 to 29. If the visible rows reach the end and
			// isFinish is false, the next page of searchKeyword is requested.
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 如果滑到底则自动加载
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
					try {
						int lastItem = mSearchListFirst + mSearchListCount;
						BaseAdapter adapter = mSearchItemAdapter;
						if (lastItem > adapter.getCount()) {
							// 不合理值校正，
							lastItem = adapter.getCount();
						}
						for (int i = mSearchListFirst; i < lastItem; i++) {
							try {
								Video video = ((Video) adapter.getItem(i));
								String imageUrl = video.getImageUrl();
								ImageView imageView = (ImageView) mSearchItemListView
										.findViewWithTag(imageUrl);
								if (imageView != null) {
									appContext
											.setImageView(-1, imageUrl,
													imageView);
								}
							} catch (Exception e) {
								// skip
								e.printStackTrace();
							}
						}
						// 是否执行加载更多
						if (!isFinish && lastItem == adapter.getCount()) {
							loadSearchVideos(searchKeyword, OrderType);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// onScroll fires often, so it only records the position. It loads images once,
				// after a page arrives, when rows first become visible.
				mSearchListFirst = firstVisibleItem;
				mSearchListCount = visibleItemCount;
				// 判断是否是一开始
				if (mSearchListCount > 0 && !isInitImage) {
					try {
						int lastItem = mSearchListFirst + mSearchListCount;
						BaseAdapter adapter = mSearchItemAdapter;
						if (lastItem > adapter.getCount()) {
							lastItem = adapter.getCount();
						}
						for (int i = mSearchListFirst; i < lastItem; i++) {
							try {
								Video video = ((Video) adapter.getItem(i));
								String imageUrl = video.getImageUrl();
								ImageView imageView = (ImageView) mSearchItemListView
										.findViewWithTag(imageUrl);
								if (imageView != null) {
									appContext
											.setImageView(-1, imageUrl,
													imageView);
								}
							} catch (Exception e) {
								// skip
								e.printStackTrace();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// 只执行一次
					isInitImage = true;
				}
			}
		});
		mSearchItemListView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapter, View view,
					int position, long id) {
				try {
					// The click position is lowered by one before indexing the adapter, so that
					// one row ahead of the data maps the first result to index 0.
					loadVideo(((Video) mSearchItemAdapter
							.getItem(position - 1)).getCheckId());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		mSearchItemListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {

						// Pull-to-refresh runs the box text again, which restarts at page 0.
						String query = mSearchQueryEditText.getText()
								.toString();
						actionSearch(query, OrderType);
					}
				});
		searchResultLL = (LinearLayout) findViewById(R.id.search_result);
		// 排序
		OrderByPlay = (Button) findViewById(R.id.order_by_play);
		OrderByComment = (Button) findViewById(R.id.order_by_comment);
		OrderByHot = (Button) findViewById(R.id.order_by_hot);
		OrderByTime = (Button) findViewById(R.id.order_by_time);
		// Array order must match the TYPE_ constants, because changeOrder and changeColor index it
		// with OrderType.
		OrderButtons = new Button[] { OrderByPlay, OrderByTime, OrderByComment,
				OrderByHot };
		for (Button button : OrderButtons) {
			// mSearchResultClickListener is a field initializer, so it is already set when
			// onCreate calls initView.
			button.setOnClickListener(mSearchResultClickListener);
		}
	}

	/**
	 * A null or empty query changes nothing. Otherwise the query is stored as history with a
	 * random id and a yy-MM-dd HH:mm:ss timestamp; a failed save is only logged and the search
	 * still runs.
	 */
	private void actionSearch(String query, int orderType) {
		if (query != null && !query.equals("")) {
			// 将搜索记录存储至数据库
			if (dbManager != null) {
				SearchHistory searchHistory = new SearchHistory();
				searchHistory.setId(getUUID());
				searchHistory.setContent(query);
				SimpleDateFormat formatter = new SimpleDateFormat(
						"yy-MM-dd HH:mm:ss");
				searchHistory.setDate(formatter.format(new Date()));
				try {
					dbManager.addSearchHisitory(searchHistory);
				} catch (VideoDBManager.SQLException e) {
					e.printStackTrace();
				}
			}
			CurrentQuery = query;
			mSearchADView.setVisibility(View.GONE);
			mSearchHotView.setVisibility(View.GONE);
			mSearchContentView.setVisibility(View.GONE);
			searchResultLL.setVisibility(View.VISIBLE);
			// 隐藏系统软键盘
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mSearchQueryEditText.getWindowToken(), 0);
			mSearchQueryEditText.clearFocus();

			// 执行查询方法
			try {
				// searchKeyword drives paging from the scroll listener, while CurrentQuery drives
				// sort changes. Resetting curPadding and isFinish makes the first page replace the
				// old results.
				searchKeyword = query;
				curPadding = 0;
				isFinish = false;
				loadSearchVideos(searchKeyword, orderType);
				Log.v(TAG, "load point:1");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// 热门搜索按钮单击事件监听器
	private OnClickListener mHotSearchClickListener;
	private OnClickListener mSearchResultClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Maps the tapped button's id to its sort index; unknown ids are ignored.
			switch (v.getId()) {
			case R.id.order_by_play:
				changeOrder(TYPE_PlayC);
				break;
			case R.id.order_by_time:
				changeOrder(TYPE_TimeC);
				break;
			case R.id.order_by_comment:
				changeOrder(TYPE_CommentC);
				break;
			case R.id.order_by_hot:
				changeOrder(TYPE_HotC);
				break;
			default:
				break;
			}

		}
	};
	// 加载广告的Handler
	private Handler adHandler = new Handler() {
		// A what of 1 carries the JSON string. It needs keyword.contents (strings) and
		// advertisement.contents with at least two objects. A missing key, or fewer than two ads,
		// shows the init-failure toast, and keywords set before the failure stay on screen.
		public void handleMessage(Message msg) {

			if (msg.what == 1) {
				try {
					String adStr = (String) msg.obj;
					JSONObject mainObject = JSONObject.parseObject(adStr);
					// 加载热门搜索关键词
					JSONArray array = mainObject.getJSONObject("keyword")
							.getJSONArray("contents");
					hotKeywords = new String[12];
					// Fills by index: a 5-element array shows buttons 0 to 4 with text and hides 5
					// to 11. Entries beyond twelve are ignored.
					for (int i = 0; i < 12; i++) {
						if (i < array.size()) {
							hotKeywords[i] = array.getString(i);
							mHotSearchButtons[i].setText(hotKeywords[i]);
							mHotSearchButtons[i].setVisibility(View.VISIBLE);
						} else {
							mHotSearchButtons[i].setVisibility(View.INVISIBLE);
						}
					}
					// 加载广告
					JSONArray adArray = mainObject.getJSONObject("advertisement")
							.getJSONArray("contents");
					Advertisement firstAd = Advertisement
							.parse(adArray.getJSONObject(0));
					Advertisement secondAd = Advertisement
							.parse(adArray.getJSONObject(1));
					if (mADImageView1 != null) {
						// The tag is set before the image so the click listener can read the href.
						mADImageView1.setTag(firstAd);
						appContext.setImageView(-1, firstAd.getImageUrl(),
								mADImageView1);
					}
					if (mADImageView2 != null) {
						mADImageView2.setTag(secondAd);
						appContext.setImageView(-1, secondAd.getImageUrl(),
								mADImageView2);
					}
				} catch (Exception e) {
					appContext.toast("搜索数据初始化失败", Toast.LENGTH_SHORT);
					e.printStackTrace();
				}
			} else {
				// Any other what, sent by loadAdvertisement on a null result or an exception,
				// means the request failed.
				appContext.toast("你的网络不给力啊！", Toast.LENGTH_SHORT);
			}
		}
	};

	private Handler searchHandler = new Handler() {

		public void handleMessage(Message msg) {

			// The overlay is hidden first, so it disappears for success and failure alike.
			if (mLoadingView.getVisibility() == View.VISIBLE) {
				mLoadingView.setVisibility(View.GONE);
			}
			if (msg.what == 1) {
				// Lets the next onScroll with visible rows load images for the new page.
				isInitImage = false;
				try {
					List<Video> videos = (List<Video>) msg.obj;
					// An empty page, or any page after isFinish, ends paging and stops the refresh
					// spinner. Only an empty page shows the not-found toast. When that empty page
					// is page 0, the old query's results are cleared so they do not remain. A
					// non-empty page arriving after isFinish is dropped.
					if (videos.size() == 0 || isFinish) {
						if (videos.size() == 0) {
							appContext.toast("对不起，没有找到你要看的片！",
									Toast.LENGTH_SHORT);
							if (curPadding == 0) {
								mSearchItemVideos.clear();
								mSearchItemAdapter.setListVideos(mSearchItemVideos);
								mSearchItemAdapter.notifyDataSetChanged();
							}
						}
						isFinish = true;
						mSearchItemListView.onRefreshComplete();
						return;
					}
					// A short page is the last one: with PAGE_SIZE 30, 12 results set isFinish.
					// Exactly 30 results allow another request, and an empty reply to it then ends
					// paging.
					if (videos.size() < PAGE_SIZE) {
						isFinish = true;
					}
					// 防止重复
					if (curPadding == 0) {
						mSearchItemVideos.clear();
					}
					mSearchItemVideos.addAll(videos);
					// 设置排序规则
					mSearchItemAdapter.setOrderType(OrderType);
					mSearchItemAdapter.setListVideos(mSearchItemVideos);
					mSearchItemAdapter.notifyDataSetChanged();
					// Only a new search scrolls back to the top; appended pages keep the scroll
					// position.
					if (curPadding == 0) {
						mSearchItemListView.getRefreshableView()
								.setSelection(0);
					}
					mSearchItemListView.onRefreshComplete();
					// 页码加1
					curPadding++;
					searchResultLL.setVisibility(View.VISIBLE);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// Failure also stops the spinner so pull-to-refresh can be used again.
				mSearchItemListView.onRefreshComplete();
				appContext.toast("搜索失败，请稍后再试！", Toast.LENGTH_SHORT);
			}
		}
	};

	private void loadAdvertisement() {
		// Runs the request off the main thread. A null result and an exception both post what -1
		// to adHandler.
		new Thread() {

			public void run() {
				try {
					String adStr = AppClientV2.getAdvertisements(appContext,
							gtype);
					if (adStr != null) {
						adHandler
								.sendMessage(adHandler.obtainMessage(1, adStr)); // 数据请求成功
					} else
						adHandler.sendEmptyMessage(-1); // 数据请求失败
				} catch (Exception e) {
					e.printStackTrace();
					adHandler.sendEmptyMessage(-1); // 数据请求失败
				}
			}
		}.start();
	}

	// 根据排序规则搜索
	private String searchKeyword = "";

	private void loadSearchVideos(final String keyword, final int orderType) {
		// Shows the blocking overlay until searchHandler receives a reply.
		if (mLoadingView.getVisibility() == View.GONE) {
			mLoadingView.setVisibility(View.VISIBLE);
		}
		new Thread() {
			public void run() {
				try {
					
					// Maps the sort index to its server string; an unmatched index falls back to
					// play.
					String type=OrderByPlayC;
					switch (orderType) {
					case TYPE_PlayC:type=OrderByPlayC;
						break;
					case TYPE_TimeC:type=OrderByTimeC;
						break;
					case TYPE_CommentC:type=OrderByCommentC;
						break;
					case TYPE_HotC:type=OrderByHotC;
						break;

					default:
						break;
					}
					// Reads curPadding when the thread runs and asks for that page. A null list
					// posts what -1, which shows the failure toast.
					List<Video> videos = AppClientV2.getSearchVideos(appContext,
							keyword, gtype, curPadding,type,1);
					if (videos != null) {
						searchHandler.sendMessage(searchHandler.obtainMessage(1, videos));
					} else{
						searchHandler.sendEmptyMessage(-1);
					}
				} catch (Exception e) {
					e.printStackTrace();
					searchHandler.sendEmptyMessage(-1);
				}
			}
		}.start();
	}

	private void loadVideo(final int checkId) {
		// Login id and token are read on the calling thread, then passed to the detail request on
		// the executor.
		final int userId = appContext.getLoginId();
		final String userToken = appContext.getLoginToken();
		this.service.execute(new Thread() {
			public void run() {
				try {
					Video video = AppClientV2.getVideoInfo(appContext, checkId,
							userId, userToken);
					Message msg = mHandler
							.obtainMessage(35);

					// what is set to 1 even when the video is null; the handler then opens
					// nothing.
					msg.what = 1;
					msg.obj = video;
					mHandler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					// On failure what stays at 35, which differs from 1, so the handler shows the
					// load-error toast.
					mHandler.sendMessage(mHandler
							.obtainMessage(35, 37, 0));
				}
			}
		});
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				Video video = (Video) msg.obj;
				if (video != null) {
					// Started from the application context, so FLAG_ACTIVITY_NEW_TASK is required.
					Intent intent = new Intent(appContext, VideoDetail.class);
					intent.putExtra("video", video);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					appContext.startActivity(intent);
				}
			} else {
				appContext.toast(R.string.video_detail_load_error,
						Toast.LENGTH_SHORT);
			}
		}
	};

	/**
	 * 获取UUID
	 */
	private String getUUID() {
		// Produces a 32-character hex string with the hyphens removed, used as the history record
		// id.
		return (UUID.randomUUID().toString()).replace("-", "");
	}

	@Override
	protected void changeSkin() {
		// Any failure while applying skin images is logged, and the default look is kept.
		try {
			View tempView = findViewById(R.id.search_header_skin_bg);
			ImageUtils.setCustomBackground(tempView, "bg_header", appContext);
			tempView = findViewById(R.id.search_header_bg);
			ImageUtils.setCustomBackground(tempView, "bg_header_search",
					appContext);
			// 返回按钮图标
			ImageButton imageButton = (ImageButton) findViewById(R.id.search_back);
			ImageUtils.setCustomImageView(imageButton, "icon_menu_back",
					appContext);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void changeColor() {
		try {
			// All sort buttons are reset first, then the one at OrderType is highlighted, so
			// exactly one looks selected.
			for (Button button : OrderButtons) {
				ImageUtils.setSkinColor(button, "color_nav_normal");
			}
			ImageUtils.setSkinColor(OrderButtons[OrderType],
					"color_nav_selected");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 处理页面传递过来的参数
	 */
	private void handleIntent() {
		Intent intent = getIntent();
		// Defaults to 1 when the caller passes no group.
		gtype = intent.getIntExtra(EXTRA_GTYPE, 1);
	}
}
