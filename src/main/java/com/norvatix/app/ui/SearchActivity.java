/*
 * Runs a video search screen. Before a search it shows hot keywords and two ad images fetched in
 * one server request; while the box has focus it shows a search history kept in the local
 * database; after a search it shows a paged result list. Network callbacks only post messages to
 * JgHandler, which updates the activity through a weak reference. Every search goes through
 * actionSearch, which records history, resets the paging state (searchKeyword, curIndex, isFinish)
 * and requests page 0; later pages are requested by the scroll listener when the list idles at its
 * last item. Tapping a result fetches its details before VideoDetailActivity is opened.
 */
package com.norvatix.app.ui;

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
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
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

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norvatix.app.R;
import com.norvatix.app.adapter.SearchAdapter;
import com.norvatix.app.adapter.VideoAdapter;
import com.norvatix.app.bean.Advertisement;
import com.norvatix.app.bean.SearchHistory;
import com.norvatix.app.bean.Video;
import com.norvatix.app.core.AppClient;
import com.norvatix.app.core.AppException;
import com.norvatix.app.db.VideoDBManager;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import cz.msebera.android.httpclient.Header;

/**
 * Depends on BaseFragmentActivity for appContext, which supplies the database manager, image
 * loading, toasts and login data used throughout.
 */
public class SearchActivity extends BaseFragmentActivity{

	private final static String TAG = "Search";

	/**
	 * Values of Message.what sent to JgHandler; each network request ends by posting either its
	 * SUCCEED code or its FAILED code.
	 */
	private static final int MSG_INIT_AD_SUCCEED = 1;
	private static final int MSG_INIT_AD_FAILED = 2;
	private static final int MSG_SEARCH_VIDEO_SUCCEED = 3;
	private static final int MSG_SEARCH_VIDEO_FAILED = 4;
	private static final int MSG_LOAD_VIDEO_SUCCEED = 5;
	private static final int MSG_LOAD_VIDEO_FAILED = 6;

	/**
	 * Sort types double as indexes into OrderButtons, which is built in the same order (play,
	 * time, comment, hot), and are mapped to the OrderBy strings in loadSearchVideos.
	 */
	public static final int TYPE_PlayC = 0;
	public static final int TYPE_TimeC = 1;
	public static final int TYPE_CommentC = 2;
	public static final int TYPE_HotC = 3;

	/**
	 * Strings sent as the "order" parameter of the search request, chosen by sort type in
	 * loadSearchVideos.
	 */
	public static final String OrderByPlayC="play";
	public static final String OrderByTimeC="time";
	public static final String OrderByCommentC="comment";
	public static final String OrderByHotC="apple";

	/**
	 * Intent extra read by handleIntent into gtype, which is sent as client_type with the ad and
	 * search requests.
	 */
	public static final String EXTRA_GTYPE = "gtype";
	/**
	 * Current sort type; it starts at 0, so play order is highlighted and used until an order
	 * button is tapped.
	 */
	private int OrderType=0;

	/**
	 * A page with fewer results than this marks the search as finished, so scrolling to the end
	 * stops asking for more.
	 */
	public static int PAGE_SIZE = 30;

	/**
	 * Receives every network result; created in onCreate before any request is made.
	 */
	private JgHandler mHandler;
	private VideoDBManager dbManager;

	/**
	 * Full-screen overlay shown while a search page loads and hidden by JgHandler on success or
	 * failure.
	 */
	private View mLoadingView;
	//搜索布局
	private View mSearchADView;
	private View mSearchHotView;
	//搜索热词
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
	 * Index i of this array shows hot keyword i from the ad response; buttons beyond the number of
	 * keywords stay invisible.
	 */
	private Button[] mHotSearchButtons;
	//搜索历史
	private View mSearchContentView;
	private View mSeachFooterView;
	private Button mClearAllButton;
	private ListView mSearchListView;
	private ImageButton mSearchBackButton;
	private Button mSearchOkButton;
	private EditText mSearchQueryEditText;
	private ImageView mCancelButton;

	/**
	 * History rows loaded from the database; rows are removed from both this list and the
	 * adapter's getSearchHistorys list so the two stay in step whether or not they are the same
	 * list.
	 */
	private List<SearchHistory> mSearchHistorys;
	private SearchAdapter mSearchAdapter;
	//搜索广告
	private ImageView mADImageView1;
	private ImageView mADImageView2;

	private OnClickListener mHotSearchClickListener;
	/**
	 * Holds up to 12 keywords from the ad response, one per hot button; slots past the returned
	 * count stay null.
	 */
	private String[] hotKeywords;
	//cur_index：当前请求是第几页视频（curIndex=0表示加载首页）
	private int curIndex;
	//搜索请求一般大于每页请求条目数时，才存在下一页请求（小于时，表示所请求的搜索关键字的视频已经全部加载完毕）
	private boolean isFinish;
	//记录第一次加载时当前请求的搜索关键词（方便predo加载）
	private String searchKeyword = "";

	//搜索结果搜索方式按钮
	private LinearLayout searchResultLL;
	private Button OrderByPlay,OrderByTime,OrderByComment,OrderByHot;
	private Button[] OrderButtons;

	private int gtype;

	//搜索列表
	private PullToRefreshListView mSearchItemListView;
	private VideoAdapter mSearchItemAdapter;
	private List<Video> mSearchItemVideos;
	/**
	 * Last visible window reported by onScroll, read when scrolling stops to load images and to
	 * decide whether the end has been reached.
	 */
	private int mSearchListFirst;
	private int mSearchListCount;
	/**
	 * Makes onScroll load images for the visible rows only once after each search result;
	 * JgHandler resets it to false when a page arrives.
	 */
	private boolean isInitImage;

	//当前搜索关键词
	private String CurrentQuery = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.page_search);
		// The database manager may be null; each use below is guarded or wrapped.
		dbManager = appContext.getDbManager();
		mLoadingView = getLayoutInflater().inflate(R.layout.page_loading, null);
		FrameLayout.LayoutParams loadingParam = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 
				ViewGroup.LayoutParams.MATCH_PARENT);
		// Adding the overlay as extra content places it above the page layout, and its empty click
		// listener keeps taps from reaching views underneath.
		addContentView(mLoadingView, loadingParam);
		mLoadingView.setVisibility(View.GONE);
		// swallow clicks so the views below the loading overlay stay untouched
		mLoadingView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		
		// The handler must exist before initView and loadAdvertisement, since their callbacks post
		// to it.
		mHandler = new JgHandler(this);

		// gtype must be read before loadAdvertisement, which sends it as client_type.
		handleIntent();
		initView();
		loadAdvertisement();
	}

	@Override
	protected void onDestroy() {
		// Drops queued messages so results still waiting in the queue are not applied to a
		// destroyed screen.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
	/**
	 * Maps each order button's id to its sort type; other ids are ignored.
	 */
	private View.OnClickListener mSearchResultClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch(v.getId()){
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

	/**
	 * Tapping the current order does nothing. Otherwise the old button turns gray, the new one
	 * blue, and the last query is searched again from page 0. Example: from play (0) to comment
	 * (2), button 0 goes gray, button 2 blue, and the request is sent with order "comment". If
	 * nothing has been searched yet, CurrentQuery is empty and actionSearch ignores it.
	 */
	private void changeOrder(int NextOrder){
		if(NextOrder!=OrderType){
			OrderButtons[OrderType].setTextColor(getResources().getColor(R.color.color_middle_gray));
			OrderButtons[NextOrder].setTextColor(getResources().getColor(R.color.color_blue));
			OrderType=NextOrder;
			actionSearch(CurrentQuery,OrderType);
		}
	}

	@Override
	protected void initView() {
		mSearchADView = findViewById(R.id.search_ad_layout);
		mSearchHotView = findViewById(R.id.search_hot_layout);
		mSearchContentView = findViewById(R.id.search_content_layout);
		mSearchBackButton = (ImageButton) findViewById(R.id.search_back);
		mSearchOkButton = (Button) findViewById(R.id.search_ok);
		mSearchQueryEditText = (EditText) findViewById(R.id.search_query);
		mSearchListView = (ListView) findViewById(R.id.search_content_listview);
		mSeachFooterView = this.getLayoutInflater().inflate(R.layout.page_search_footer, null);
		mClearAllButton = (Button) mSeachFooterView.findViewById(R.id.search_clear_all);

		//Button
		mHotSearchButton1 = (Button)findViewById(R.id.search_hot_btn1);
		mHotSearchButton2 = (Button)findViewById(R.id.search_hot_btn2);
		mHotSearchButton3 = (Button)findViewById(R.id.search_hot_btn3);
		mHotSearchButton4 = (Button)findViewById(R.id.search_hot_btn4);
		mHotSearchButton5 = (Button)findViewById(R.id.search_hot_btn5);
		mHotSearchButton6 = (Button)findViewById(R.id.search_hot_btn6);
		mHotSearchButton7 = (Button)findViewById(R.id.search_hot_btn7);
		mHotSearchButton8 = (Button)findViewById(R.id.search_hot_btn8);
		mHotSearchButton9 = (Button)findViewById(R.id.search_hot_btn9);
		mHotSearchButton10 = (Button)findViewById(R.id.search_hot_btn10);
		mHotSearchButton11 = (Button)findViewById(R.id.search_hot_btn11);
		mHotSearchButton12 = (Button)findViewById(R.id.search_hot_btn12);
		//ImageView
		mADImageView1 = (ImageView)findViewById(R.id.search_ad_1);

		// The tag holds the ad's link, set by JgHandler once ads load; until then the tag is null
		// and a tap does nothing.
		mADImageView1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				if (mADImageView1.getTag() == null) {
					return;
				}
				Uri content_url = Uri.parse((String)mADImageView1.getTag());
				intent.setData(content_url);
				startActivity(intent);

			}        	
		});
		
		mADImageView2 = (ImageView)findViewById(R.id.search_ad_2);
		mADImageView2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent  = new Intent();
				intent.setAction("android.intent.action.VIEW");
				if (mADImageView2.getTag() == null) {
					return;
				}
				Uri content_url = Uri.parse((String)mADImageView2.getTag());
				intent.setData(content_url);
				startActivity(intent);

			}        	
		});
		
		mCancelButton = (ImageView) findViewById(R.id.search_cancel);
		
		mHotSearchButtons = new Button[] {
				mHotSearchButton1, mHotSearchButton2, mHotSearchButton3, mHotSearchButton4,
				mHotSearchButton5, mHotSearchButton6, mHotSearchButton7, mHotSearchButton8,
				mHotSearchButton9, mHotSearchButton10,mHotSearchButton11,mHotSearchButton12
		};
		// Hot buttons start INVISIBLE, keeping their layout space, and become visible only when a
		// keyword arrives for them.
		for (Button button : mHotSearchButtons) {
			button.setBackgroundResource(R.color.full_transparent);
			button.setTextColor(appContext.getResources().getColor(R.color.color4));
			button.setVisibility(View.INVISIBLE);
		}

		// Clears stored history and both in-memory lists; any failure is only logged, so the list
		// may stay unchanged.
		mClearAllButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					dbManager.deleteSearchHistory();
					mSearchHistorys.clear();
					mSearchAdapter.getSearchHistorys().clear();
					mSearchAdapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		// Focusing the query box swaps the ad and hot panels for the history list; losing focus
		// hides the list again, as when actionSearch calls clearFocus.
		mSearchQueryEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					mSearchADView.setVisibility(View.GONE);
					mSearchHotView.setVisibility(View.GONE);
					mSearchContentView.setVisibility(View.VISIBLE);
				} else {
					mSearchContentView.setVisibility(View.GONE);
				}
			}
		});
		mSearchQueryEditText.setOnKeyListener(new OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only ACTION_UP is acted on, so each Enter press starts one search; returning
				// false lets the EditText still handle the key.
				if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_ENTER) {
					String query = mSearchQueryEditText.getText().toString();
					actionSearch(query,OrderType);
				}
				return false;
			}
		});
		mSearchQueryEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// The cancel icon shows only while the box has text.
				if (s.length() == 0) {
					mCancelButton.setVisibility(View.GONE);
				} else {
					mCancelButton.setVisibility(View.VISIBLE);
				}
			}
		});
		// With text, a tap only clears the box. With an empty box, it returns to the ad and hot
		// panels if the result list is visible, and otherwise closes the screen.
		mCancelButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String query = mSearchQueryEditText.getText().toString();
				if (query == null || query.equals("")) {
					if (mSearchItemListView.getVisibility()==View.VISIBLE) {
						mSearchADView.setVisibility(View.VISIBLE);
						mSearchHotView.setVisibility(View.VISIBLE);
						mSearchContentView.setVisibility(View.GONE);
						searchResultLL.setVisibility(View.GONE);
					} else{
						SearchActivity.this.finish();
					}
				} else {
					mSearchQueryEditText.setText("");
				}
			}
		});

		mSearchBackButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {	
				SearchActivity.this.finish();
			}
		});

		mSearchOkButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String query = mSearchQueryEditText.getText().toString();
				actionSearch(query,OrderType);
			}
		});

		// A hot keyword is copied into the box first, so the box, refresh and cancel all see the
		// same query.
		mHotSearchClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				String query = ((Button)v).getText().toString();
				mSearchQueryEditText.setText(query);
				actionSearch(query,OrderType);
			}
		};

		for (Button button : mHotSearchButtons)
			button.setOnClickListener(mHotSearchClickListener);

		// On a null result or a database error, the history list stays empty.
		mSearchHistorys = new ArrayList<SearchHistory>();
		//从数据库中搜索内容添加
		if (dbManager != null) {
			try {
				List<SearchHistory>searchHistories = dbManager.querySearchHistoryForList();
				if (searchHistories != null){
					mSearchHistorys.clear();
					mSearchHistorys.addAll(searchHistories);						
				}
			} catch (VideoDBManager.SQLException e) {
				e.printStackTrace();
			}
		}
		mSearchAdapter = new SearchAdapter(this, mSearchHistorys);
		// The footer with the clear-all button is added before setAdapter; older Android versions
		// reject addFooterView after an adapter is set.
		mSearchListView.addFooterView(mSeachFooterView);
		mSearchListView.setAdapter(mSearchAdapter);
		mSearchAdapter.notifyDataSetChanged();
		//单击搜索列表，进行该搜索热词搜索
		mSearchListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				SearchHistory history = (SearchHistory) mSearchAdapter.getItem(position);
				String query = history.getContent();
				actionSearch(query,OrderType);
			}
		});
		// A long press deletes the row from the database and both lists. Returning true consumes
		// the event so no item click follows. A database error leaves the row in place without any
		// message.
		mSearchListView.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				SearchHistory history = (SearchHistory) mSearchAdapter.getItem(position);
				if (dbManager != null) {
					try {
						dbManager.deleteSearchHistory(history);
						mSearchHistorys.remove(history);
						mSearchAdapter.getSearchHistorys().remove(history);
						mSearchAdapter.notifyDataSetChanged();
						appContext.toast("删除成功",Toast.LENGTH_SHORT);
					} catch (VideoDBManager.SQLException e) {
						e.printStackTrace();
					}
				}
				return true;
			}
		});
		//seach list
		mSearchItemVideos = new ArrayList<Video>();
		mSearchItemAdapter = new VideoAdapter(appContext, mSearchItemVideos);
		mSearchItemListView = (PullToRefreshListView) findViewById(R.id.search_item_listview);
		
		mSearchItemListView.setAdapter(mSearchItemAdapter);
		mSearchItemAdapter.notifyDataSetChanged();
		// Images load only for rows on screen. The rows are found by looking up the ImageView
		// tagged with each video's image URL, so a row that is off screen or recycled is skipped.
		mSearchItemListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Example: first 25, count 8, adapter 30 gives end 33, clamped to 30. Images load
				// for positions 25 to 29, and because end equals the count, the next page is
				// requested unless isFinish is set.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					try {
						int first = mSearchListFirst;
						int end = mSearchListFirst + mSearchListCount ;
						int itemCount = mSearchItemAdapter.getCount();
	                	if (end > itemCount) {
	                		end = mSearchItemAdapter.getCount();
	                	}
	                	for (int position = first;position < end; ++position) {
	                		try {
	                			BaseAdapter adapter = mSearchItemAdapter;
	                			Video video = (Video) adapter.getItem(position);
	                			String imageUrl = video.getImageUrl();
	                			ImageView img = (ImageView) mSearchItemListView.findViewWithTag(imageUrl);
	                			if (img != null) {
	                				appContext.setImageView(R.drawable.default_video_plus, imageUrl, img);
	                			} 
	                		} catch (Exception e2) {
	                			e2.printStackTrace();
	                		}
	                	}
	                	// reached the bottom: load the next page
	                	if (!isFinish) {
	                		if (end == mSearchItemAdapter.getCount()) {
	                			loadSearchVideos(searchKeyword,OrderType);						
	                		} 						
	                	}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				mSearchListFirst = firstVisibleItem;
				mSearchListCount = visibleItemCount;
				// Loads images for the first visible window of a new result once; later windows
				// load when scrolling stops.
				if (mSearchListCount > 0 && !isInitImage) {
					try {
						int first = mSearchListFirst;
						int end = mSearchListFirst + mSearchListCount ;
						int itemCount = mSearchItemAdapter.getCount();
	                	if (end > itemCount) {
	                		end = mSearchItemAdapter.getCount();
	                	}
	                	for (int position = first;position < end; ++position) {
	                		try {
	                			BaseAdapter adapter = mSearchItemAdapter;
	                			Video video = (Video) adapter.getItem(position);
	                			String imageUrl = video.getImageUrl();
	                			ImageView img = (ImageView) mSearchItemListView.findViewWithTag(imageUrl);
								if (img != null) {
									appContext.setImageView(R.drawable.default_video_plus, imageUrl, img);
								} 
	                		} catch (Exception e2) {
	                			e2.printStackTrace();
	                		}
	                	}
					} catch (Exception e) {
						e.printStackTrace();
					}
					isInitImage = true;
				}
			}
		});
		
		mSearchItemListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				// skip the pull-to-refresh header
				final int position = pos - 1;
				try {
					// The tapped row's check id is used to fetch full video info; an out-of-range
					// position is caught and logged.
					loadVideo(((Video)mSearchItemAdapter.getItem(position)).getCheckId());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		mSearchItemListView.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String query = mSearchQueryEditText.getText().toString();
				// An empty query ends the refresh here, because actionSearch ignores it. Otherwise
				// the search restarts from page 0, and JgHandler ends the refresh when the
				// response arrives.
				if (query == null || query.equals("")) {
					mSearchItemListView.onRefreshComplete();
				}
				actionSearch(query,OrderType);	
			}
		});
		
		searchResultLL = (LinearLayout)findViewById(R.id.search_result);
		OrderByPlay = (Button)findViewById(R.id.order_by_play);
		OrderByComment = (Button)findViewById(R.id.order_by_comment);
		OrderByHot = (Button)findViewById(R.id.order_by_hot);
		OrderByTime = (Button)findViewById(R.id.order_by_time);

		// Array order must match the TYPE_ constants, because changeOrder and the final highlight
		// index it by OrderType.
		OrderButtons = new Button[]{OrderByPlay,OrderByTime,OrderByComment,OrderByHot};

		for (Button button : OrderButtons){
			button.setOnClickListener(mSearchResultClickListener);
			button.setTextColor(getResources().getColor(R.color.color_middle_gray));
		}
		OrderButtons[OrderType].setTextColor(getResources().getColor(R.color.color_blue));
	}

	/**
	 * A null or empty query does nothing. Otherwise the query is saved to history with a random id
	 * and a "yy-MM-dd HH:mm:ss" timestamp; a database failure is only logged and the search still
	 * runs. The panels give way to the sort bar and results, and the keyboard is hidden.
	 */
	private void actionSearch(String query, int _ordertype){
		if(query != null && !query.equals(""))
		{
			// save the query to the search history
			if (dbManager != null) {
				SearchHistory history = new SearchHistory();
				history.setId(getUUID());
				history.setContent(query);
				SimpleDateFormat formatter = new SimpleDateFormat("yy-MM-dd HH:mm:ss");
				history.setDate(formatter.format(new Date()));
				try {
					dbManager.addSearchHisitory(history);
				} catch (VideoDBManager.SQLException e) {
					e.printStackTrace();
				}
			}
			CurrentQuery = query;
			mSearchADView.setVisibility(View.GONE);
			mSearchHotView.setVisibility(View.GONE);
			mSearchContentView.setVisibility(View.GONE);
			searchResultLL.setVisibility(View.VISIBLE);
			InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mSearchQueryEditText.getWindowToken(), 0);
			// Clearing focus also fires the focus listener, which hides the history list.
			mSearchQueryEditText.clearFocus();
			try {
				searchKeyword = query;
				// curIndex 0 tells JgHandler to replace the list instead of appending and to
				// scroll back to the top; isFinish false re-enables paging.
				curIndex = 0;
				isFinish = false;
				loadSearchVideos(searchKeyword,_ordertype);
				Log.v(TAG, "load point:1");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * One request returns both the hot keywords and the ads; JgHandler parses the body on the main
	 * thread.
	 */
	private void loadAdvertisement() {
		Map<String, Object> map = new HashMap<String, Object>();
		//不需要传LoginId和token
		map.put("client_type", gtype);
		AppClient.get("http://api.videohub.example/api/action=advertisement", map, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int state, Header[] headers, byte[] responseStr) {
				String str = new String(responseStr);
				if (str != null) {
					Message msg = mHandler.obtainMessage(MSG_INIT_AD_SUCCEED, str);
					mHandler.sendMessage(msg);
				} else {
					mHandler.sendEmptyMessage(MSG_INIT_AD_FAILED);
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				mHandler.sendEmptyMessage(MSG_INIT_AD_FAILED);
			}
		});
	}

	/**
	 * The loading overlay is shown here, on the calling thread. curIndex is sent as "padding" and
	 * advances only in JgHandler after a non-empty page. For example, after two full pages it is
	 * 2, and the next request asks for page 2.
	 */
	private void loadSearchVideos(String mKeyword, int _ordertype) {
		if (mLoadingView.getVisibility() == View.GONE) {
			mLoadingView.setVisibility(View.VISIBLE);
		}
		// Any sort type outside the four constants keeps the default play order.
		String order = "play";
		switch (_ordertype) {
		case TYPE_PlayC:
			order = OrderByPlayC;
			break;
		case TYPE_TimeC:
			order = OrderByTimeC;	
			break;
		case TYPE_CommentC:
			order = OrderByCommentC;
			break;
		case TYPE_HotC:
			order = OrderByHotC;
		default:
			break;
		}

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("keyword", mKeyword);
		map.put("client_type", gtype);
		map.put("padding", curIndex);
		map.put("order", order);
		map.put("desc", 1);
		AppClient.get("http://api.videohub.example/api/action=search", map, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int state, Header[] headers, byte[] responseBytes) {
				MobclickAgent.onEvent(appContext, "NetWorkRequest_Action:search");
				String responseStr = new String(responseBytes);
				JSONObject jsonObject = JSON.parseObject(responseStr);
				// The loop is driven by the response's "count" field; entries that fail
				// Video.parse are skipped, so the list can be shorter than count.
				int count = jsonObject.getIntValue("count");
				JSONArray array = jsonObject.getJSONArray("contents");
				List<Video> videos = new ArrayList<Video>(count);
				for (int i = 0; i < count; i++) {
					try {
						videos.add(Video.parse(array.getString(i)));
					} catch (AppException e) {
						e.printStackTrace();
					}
				}
				if (videos != null) {
					Message msg = mHandler.obtainMessage(MSG_SEARCH_VIDEO_SUCCEED, videos);
					mHandler.sendMessage(msg);
				} else {
					mHandler.sendEmptyMessage(MSG_SEARCH_VIDEO_FAILED);
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				mHandler.sendEmptyMessage(MSG_SEARCH_VIDEO_FAILED);
			}
		});
	}

	/**
	 * Sends the login id and token with the video's check id; a parse failure of the "info" object
	 * is reported as MSG_LOAD_VIDEO_FAILED.
	 */
	private void loadVideo(int videoId) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("user_id", appContext.getLoginId());
		map.put("user_token", appContext.getLoginToken());
		map.put("video_checkedid", videoId);
		AppClient.get("https://api.videohub.example/api/action=videoinfo", map, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int state, Header[] headers, byte[] responseBytes) {
				MobclickAgent.onEvent(appContext, "NetWorkRequest_Action:videoinfo");
				String responseStr = new String(responseBytes);
				JSONObject jsonObject = JSON.parseObject(responseStr);
				try {
					Video video = Video.parse(jsonObject.getJSONObject("info"));
					Message msg = mHandler.obtainMessage(MSG_LOAD_VIDEO_SUCCEED, video);
					mHandler.sendMessage(msg);
				} catch (AppException e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(MSG_LOAD_VIDEO_FAILED);
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				mHandler.sendEmptyMessage(MSG_LOAD_VIDEO_FAILED);
			}
		});
	}

	/**
	 * Created on the main thread in onCreate, so all messages are handled there. The weak
	 * reference lets a destroyed activity be collected; messages that find it gone are ignored.
	 */
	private static class JgHandler extends Handler {
		private WeakReference<SearchActivity> mOuter;

		public JgHandler(SearchActivity activity) {
			mOuter = new WeakReference<SearchActivity>(activity);				
		}

		@Override
		public void handleMessage(Message msg) {
			SearchActivity outer = mOuter.get();
			if (outer != null) {
				switch (msg.what) {
				case MSG_INIT_AD_SUCCEED:
					try {
						String response = (String) msg.obj;
						JSONObject mainObject = JSONObject.parseObject(response);
						// Fills the 12 hot buttons in order. Example: 5 keywords make buttons 0 to
						// 4 visible with text and 6 to 11 invisible; keywords past 12 are ignored.
						JSONArray keywordsArray = mainObject.getJSONObject("keyword").getJSONArray("contents");
						outer.hotKeywords = new String[12];
						for (int count = 0; count < 12; count++) {
							if (count < keywordsArray.size()) {
								outer.hotKeywords[count] = keywordsArray.getString(count);
								outer.mHotSearchButtons[count].setText(outer.hotKeywords[count]);
								outer.mHotSearchButtons[count].setVisibility(View.VISIBLE);
							} else
								outer.mHotSearchButtons[count].setVisibility(View.INVISIBLE);
						}
						JSONArray advertisementArray = mainObject.getJSONObject("advertisement").getJSONArray("contents");

						// Two ads are read from entries 0 and 1. Any exception in this block, such
						// as a missing key or a short array, shows one toast, and keywords already
						// set remain.
						Advertisement advertisement = Advertisement.parse(advertisementArray.getJSONObject(0));
						Advertisement advertisement2 = Advertisement.parse(advertisementArray.getJSONObject(1));
						if (outer.mADImageView1 != null) {
							outer.mADImageView1.setTag(advertisement.getHref());
							outer.appContext.setImageView(R.drawable.default_video_plus,
									advertisement.getImageUrl(), outer.mADImageView1);
						}
						if (outer.mADImageView2 != null) {
							outer.mADImageView2.setTag(advertisement2.getHref());
							outer.appContext.setImageView(R.drawable.default_video_plus,
									advertisement2.getImageUrl(), outer.mADImageView2);
						}
							
					} catch (Exception e) {
						outer.appContext.toast("搜索数据初始化失败", Toast.LENGTH_SHORT);
						e.printStackTrace();
					}
					break;
				case MSG_INIT_AD_FAILED:
					outer.appContext.toast("你的网络不给力啊！", Toast.LENGTH_SHORT);
					break;
				case MSG_SEARCH_VIDEO_SUCCEED:
					if (outer.mLoadingView != null) {
						outer.mLoadingView.setVisibility(View.GONE);
					}
					//隐藏刷新图标
					outer.mSearchItemListView.onRefreshComplete();
					outer.isInitImage = false;
					try {
						List<Video> videos = (List<Video>) msg.obj;
						// An empty page, or any page once isFinish is set, adds nothing. An empty
						// first page also clears old results, and any empty page shows the "not
						// found" toast.
						if (videos.size() == 0 || outer.isFinish) {
							if (videos.size() == 0 && outer.curIndex == 0) {
								outer.mSearchItemVideos.clear();
								outer.mSearchItemAdapter.setListVideos(outer.mSearchItemVideos);
								outer.mSearchItemAdapter.notifyDataSetChanged();
							}
							if (videos.size() == 0) {
								outer.appContext.toast("对不起，没有找到你要看的片！", Toast.LENGTH_SHORT);	
							}
							outer.isFinish = true;
						} else {
							// Example: a first page of 30 fills the list and sets curIndex to 1
							// with isFinish still false; a second page of 12 appends to 42 and
							// sets isFinish, so scrolling to the end sends no more requests.
							if( videos.size() < PAGE_SIZE) {
								outer.isFinish = true;
							}
							if(outer.curIndex == 0) {
								outer.mSearchItemVideos.clear();
							}
							outer.mSearchItemVideos.addAll(videos);
							// The sort type is passed before the list, so the adapter renders rows
							// for the order that was requested.
							outer.mSearchItemAdapter.setOrderType(outer.OrderType);
							outer.mSearchItemAdapter.setListVideos(outer.mSearchItemVideos);
							outer.mSearchItemAdapter.notifyDataSetChanged();
							
							if(outer.curIndex == 0) {
								outer.mSearchItemListView.getRefreshableView().setSelection(0);
							}
							outer.curIndex += 1;
							outer.searchResultLL.setVisibility(View.VISIBLE);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case MSG_SEARCH_VIDEO_FAILED:
					if (outer.mLoadingView != null) {
						outer.mLoadingView.setVisibility(View.GONE);
					}
					outer.mSearchItemListView.onRefreshComplete();
					outer.appContext.toast("搜索失败，请稍后再试！", Toast.LENGTH_SHORT);
					break;
				case MSG_LOAD_VIDEO_SUCCEED:
					Video video = (Video) msg.obj;
					if (video != null) {
						// The activity is started from the application context, which requires
						// FLAG_ACTIVITY_NEW_TASK.
						Intent intent = new Intent(outer.appContext, VideoDetailActivity.class);
						intent.putExtra("videoId", video.getCheckId());
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						outer.appContext.startActivity(intent);
					}
					break;
				case MSG_LOAD_VIDEO_FAILED:
					outer.appContext.toast(R.string.video_detail_load_error, Toast.LENGTH_SHORT);
					break;				
				}
			}
		}
	}
	
	/**
	 * 得到数据库唯一id
	 */
	private String getUUID() {
		// Removing the dashes leaves the 32 hex digits of a random UUID, used as the history row
		// id.
		String id = UUID.randomUUID().toString();
		id = id.replace("-", "");
		return id;
	}

	private void handleIntent() {
		// When the extra is absent, gtype defaults to 1.
		gtype = getIntent().getIntExtra(EXTRA_GTYPE, 1);
	}
}
