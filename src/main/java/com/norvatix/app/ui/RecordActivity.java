/*
 * Shows one of four video lists in a single screen, chosen by the intent's "type" extra: followed
 * videos, locally stored watch history, server-side collection, or a paged feed of new videos.
 * onCreate must set up the database manager and the handler before initView, because initView
 * reads the type and the chosen show method immediately queries the database or starts requests.
 * Every network callback posts a message to JgHandler, and that switch is where the list items,
 * adapters, paging flags and loading overlay change. History rows are grouped by day using marker
 * Video items whose check id is -1, which click, delete and live-state code skip or step around.
 */
package com.norvatix.app.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norvatix.app.R;
import com.norvatix.app.adapter.VideoAdapter;
import com.norvatix.app.adapter.VideoHistoryAdapter;
import com.norvatix.app.bean.Video;
import com.norvatix.app.core.AppClient;
import com.norvatix.app.core.AppException;
import com.norvatix.app.core.JGConstant;
import com.norvatix.app.db.VideoDBManager;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cz.msebera.android.httpclient.Header;

public class RecordActivity extends BaseFragmentActivity {
	/**
	 * Current list mode, read from the intent in initView and again in onResume; the delete
	 * messages in JgHandler branch on it, so it must match the adapter that is actually on screen.
	 */
	public int TYPE = TYPE_SUBSCRIBE;
	public static final int TYPE_SUBSCRIBE = 1;
	public static final int TYPE_RECORD = 2;
	public static final int TYPE_COLLECTION = 3;
	public static final int TYPE_NEW_VIDEO = 4;
	/**
	 * These codes share one switch in JgHandler with JGConstant.LoadingShow and
	 * JGConstant.LoadingHide, so a new code must differ from those constants as well as from each
	 * other.
	 */
	private static final int MSG_REFRESH_NEW_VIDEO = 1;
	private static final int MSG_LOAD_NEW_VIDEO = 2;
	private static final int MSG_GET_NEW_VIDEO_ERROR = 3;
	private static final int MSG_GET_BOOK_VIDEO_SUCCEED = 4;
	private static final int MSG_GET_BOOK_VIDEO_FAILED = 5;
	private static final int MSG_GET_COLLECT_VIDEO_SUCCEED = 6;
	private static final int MSG_GET_COLLECT_VIDEO_FAILED = 7;

	/**
	 * MSG_DELETE_CURRENT carries the tapped list position in arg1; MSG_DELETE_ALL carries nothing
	 * and is sent by the edit button.
	 */
	private static final int MSG_DELETE_CURRENT = 8;
	private static final int MSG_DELETE_ALL = 9;

	private static final int MSG_DELETE_COLLECT_SUCCEED = 10;
	private static final int MSG_DELETE_COLLECT_FAILED = 11;

	/**
	 * MSG_REFRESH_LIVE_STATE carries a map from check id string to online flag in obj.
	 */
	private static final int MSG_REFRESH_LIVE_STATE = 12;
	private static final int MSG_LOAD_VIDEO_ERROR = 13;
	private JgHandler mHandler;
	/**
	 * The pull-to-refresh list serves the subscribe and new-video modes, while the plain mListView
	 * serves history and collection; the show methods hide whichever one the mode does not use.
	 */
	private PullToRefreshListView pListView;
	private RelativeLayout layout;
	private ListView mListView;
	/**
	 * Only the adapter and item list for the current mode are created, so the others stay null for
	 * the life of the activity.
	 */
	private VideoHistoryAdapter mMineRecordAdapter;
	private VideoAdapter mMineCollectAdapter;
	private VideoAdapter mMineBookVideoAdapter;
	private VideoAdapter mNewVideoAdapter;
	private List<Video> mMineBookVideoItems;
	private List<Video> mMineCollectItems;
	private List<Video> mNewVideoItems;
	private VideoDBManager dbManager;
	private View mLoadingView;
	private TextView editButton;
	private ImageButton ibBack;
	private TextView tvTitle;

	/**
	 * Paging state for the new-video feed: isLast stops pull-up loads once a short page has
	 * arrived, curIndex is the page sent as padding, and isRefresh says whether a response
	 * replaces or extends the list; the collection mode reuses isRefresh to decide on its
	 * empty-list toast.
	 */
	private boolean isLast = false;
	private boolean isRefresh = false;
	private int curIndex = 0;
	private List<Video> mMineRecordItems;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_record);
		// Must come before initView, since showRecord reads the history straight from this
		// manager.
		dbManager = appContext.getDbManager();
		// Created before initView because loadNewVideos and loadCollectVideos post LoadingShow as
		// soon as their mode is shown.
		mHandler = new JgHandler(this);
		initView();
	}

	@Override
	protected void initView() {
		layout = (RelativeLayout) findViewById(R.id.record_bg);
		// The loading view is added over the whole content and starts hidden; only the LoadingShow
		// and LoadingHide messages toggle it.
		mLoadingView = getLayoutInflater().inflate(R.layout.page_loading, null);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT);
		addContentView(mLoadingView, params);
		mLoadingView.setVisibility(View.GONE);
		// swallow clicks while the loading view is shown
		mLoadingView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
		pListView = (PullToRefreshListView) findViewById(R.id.record_plv);
		// One listener is shared by both lists: onScroll records the visible window, and when
		// scrolling stops, the images of the visible rows are loaded again.
		AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {

			private int mMineListFirst;
			private int mMineListCount;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					try {
						// Rows from the first visible one up to first plus count are refreshed,
						// clamped to the adapter size; for example, first 5 and count 4 cover rows
						// 5 to 8.
						int count = mMineListFirst + mMineListCount;
						// Only an adapter wrapped as a HeaderViewListAdapter is handled; with any
						// other adapter, no image is reloaded.
						if (view.getAdapter() instanceof HeaderViewListAdapter) {
							HeaderViewListAdapter adapter = ((HeaderViewListAdapter) view
									.getAdapter());
							if (count > adapter.getCount()) {
								count = adapter.getCount();
							}
							for (int i = mMineListFirst; i < count; i++) {
								try {
									Object item = adapter.getItem(i);
									String imageUrl = null;
									if (item instanceof Video) {
										Video video = (Video) adapter.getItem(i);
										imageUrl = video.getImageUrl();
									}
									// Image views are located by a tag equal to the image URL, so
									// a row view must be tagged with its URL for this reload to
									// reach it.
									ImageView imageView = (ImageView) view
											.findViewWithTag(imageUrl);
									if (imageView != null) {
										appContext.setImageView(
												R.drawable.default_video_plus,
												imageUrl, imageView);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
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
				// Only stored here; the work waits until the scroll becomes idle.
				mMineListFirst = firstVisibleItem;
				mMineListCount = visibleItemCount;
			}
		};
		pListView.setOnScrollListener(mOnScrollListener);
		mListView = (ListView) findViewById(R.id.record_lv);
		mListView.setOnScrollListener(mOnScrollListener);
		tvTitle = (TextView) findViewById(R.id.record_title);
		editButton = (TextView) findViewById(R.id.record_edit);
		editButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The handler acts on this only in history and collection modes; in the other
				// modes the message falls through with no effect.
				mHandler.sendEmptyMessage(MSG_DELETE_ALL);
			}
		});
		ibBack = (ImageButton) findViewById(R.id.record_back);
		ibBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// An unknown value matches no case, so no list, adapter or listener is set up.
		TYPE = getIntent().getIntExtra("type", TYPE_SUBSCRIBE);
		switch (TYPE) {
		case TYPE_SUBSCRIBE:
			showSubScribe();
			break;
		case TYPE_RECORD:
			showRecord();
			break;
		case TYPE_COLLECTION:
			showCollection();
			break;
		case TYPE_NEW_VIDEO:
			showNewVideo();
			break;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stored so that the type read in onResume comes from the latest intent.
		setIntent(intent);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Queried on every resume in history mode, so online flags are current after returning
		// from another screen.
		TYPE = getIntent().getIntExtra("type", TYPE_SUBSCRIBE);
		if (TYPE_RECORD == TYPE) {
			queryLiveState();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		// Drops pending messages so that no late network result updates views after the activity
		// is gone.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * Collection mode: the plain list shows server-side favourites, a tap fetches video info and
	 * opens the detail screen, and a long press asks to delete that entry.
	 */
	private void showCollection() {
		editButton.setVisibility(View.VISIBLE);
		tvTitle.setText("收藏");
		mMineCollectItems = new ArrayList<Video>();
		mMineCollectAdapter = new VideoAdapter(appContext, mMineCollectItems);
		mMineCollectAdapter.setType(2);
		mListView.setAdapter(mMineCollectAdapter);
		mMineCollectAdapter.notifyDataSetChanged();
		mListView.setVisibility(View.VISIBLE);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position is used as is, because this plain list has no header row, unlike
				// the pull-to-refresh list.
				Video video = (Video) mMineCollectAdapter.getItem(position);
				if (video != null) {
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("video_checkedid", video.getCheckId());
					params.put("user_id", appContext.getLoginId());
					params.put("user_token", appContext.getLoginToken());
					AppClient.get("https://api.videoapp.example/api/action=videoinfo", params,
							new AsyncHttpResponseHandler() {
								@Override
								public void onSuccess(int arg0, Header[] arg1,
										byte[] responseBody) {
									// If Video.parse throws AppException, no screen opens, but the
									// analytics event below is still recorded.
									JSONObject object = JSON.parseObject(new String(responseBody));
									try {
										Video video = Video.parse(object
												.getJSONObject("info"));
										Intent intent = new Intent(appContext,
												VideoDetailActivity.class);
										intent.putExtra(
												"videoId",
												video.getCheckId());
										// Required because the activity is started from the
										// application context rather than from an activity.
										intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										appContext.startActivity(intent);
									} catch (AppException e1) {
										e1.printStackTrace();
									}
									MobclickAgent.onEvent(appContext, "NetWorkRequest_Action:videoinfo");
								}
								@Override
								public void onFailure(int i, Header[] arg1, byte[] arg2, Throwable arg3) {
									// Posted to the handler so that the toast is shown from the
									// handler's thread rather than from the HTTP callback.
									mHandler.sendEmptyMessage(MSG_LOAD_VIDEO_ERROR);
								}
							});
				}
			}
		});
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// delete video
				Message msg = mHandler.obtainMessage(MSG_DELETE_CURRENT,
						position, -1);
				// Returning true consumes the long press, so the item click listener does not also
				// fire.
				mHandler.sendMessage(msg);
				return true;
			}
		});
		pListView.setVisibility(View.GONE);
		// Set before the first load so that an empty first result shows the empty-collection
		// toast; deletes later reload with the flag cleared.
		isRefresh = true;
		loadCollectVideos();
	}

	/**
	 * History mode reads the local database on the calling thread, with no network call; every row
	 * opens either a detail screen or a live stream.
	 */
	private void showRecord() {
		editButton.setVisibility(View.VISIBLE);
		tvTitle.setText("历史记录");
		mMineRecordItems = new ArrayList<Video>();
		mMineRecordAdapter = new VideoHistoryAdapter(appContext,
				mMineRecordItems);
		if (mMineRecordItems.size() <= 0) {
			try {
				if (dbManager != null) {
					List<Video> videos = dbManager.loadRecordVideos();
					if (videos != null && videos.size() > 0) {
						// 记录历史记录列表加入特殊VideoItem，标记日期
						mMineRecordItems.clear();
						// The adapter keeps the sorted list itself, while mMineRecordItems
						// receives a copy, so later deletes and live-state updates that go through
						// the adapter's list do not touch mMineRecordItems.
						videos = sortRecordList(videos);
						mMineRecordItems.addAll(videos);
						mMineRecordAdapter.setListVideos(videos);
					}
					// No toast appears when dbManager is null; this one covers only an empty
					// database result.
					if (videos == null || videos.size() == 0) {
						appContext.toast("未有任何历史记录", Toast.LENGTH_SHORT);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// History mode drops the list margins and dividers and uses a white background, unlike the
		// other modes.
		layout.setBackgroundColor(appContext.getResources().getColor(R.color.white));
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mListView.getLayoutParams();
		lp.setMargins(0, 0, 0, 0);
		mListView.setLayoutParams(lp);
		mListView.setDividerHeight(0);
		mListView.setAdapter(mMineRecordAdapter);
		mMineRecordAdapter.notifyDataSetChanged();
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// delete video
				Message msg = mHandler.obtainMessage(MSG_DELETE_CURRENT,
						position, -1);
				mHandler.sendMessage(msg);
				return true;
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Day markers have check id -1, so neither branch below runs for them.
				Video video = (Video) mMineRecordAdapter.getItem(position);
				if (video != null) {
					int checkId = video.getCheckId();
					appContext.getLoginId();
					appContext.getLoginToken();
					// Stored videos open through the videoinfo request, while live entries are
					// opened only when their online flag, set by refreshLiveState, equals 1.
					if (checkId != -1 && !video.isLive()) {
						Map<String, Object> params = new HashMap<String, Object>();
						params.put("video_checkedid", video.getCheckId());
						params.put("user_id", appContext.getLoginId());
						params.put("user_token", appContext.getLoginToken());
						AppClient.get("https://api.videoapp.example/api/action=videoinfo", params,
								new AsyncHttpResponseHandler() {
									@Override
									public void onSuccess(int arg0,
											Header[] arg1, byte[] responseBody) {
										JSONObject object = JSON.parseObject(new String(responseBody));
										try {
											Video video = Video.parse(object
													.getJSONObject("info"));
											Intent intent = new Intent(
													appContext,
													VideoDetailActivity.class);
											intent.putExtra(
													"videoId",
													video.getCheckId());
											intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											appContext.startActivity(intent);
										} catch (AppException e1) {
											e1.printStackTrace();
										}
										MobclickAgent.onEvent(appContext, "NetWorkRequest_Action:videoinfo");
									}

									@Override
									public void onFailure(int arg0,
											Header[] arg1, byte[] arg2,
											Throwable arg3) {
										mHandler.sendEmptyMessage(MSG_LOAD_VIDEO_ERROR);
									}
								});
					} else if (checkId != -1 && video.isLive()) {
						// only open live videos that are currently online
						if (video.getOnline() == 1) {
							queryLiveUrl(video);
						}
					}
				}
			}

		});
		mListView.setVisibility(View.VISIBLE);
		pListView.setVisibility(View.GONE);
	}

	/**
	 * Subscribe mode uses the pull list's default mode, so only pulling down reloads, and each
	 * reload asks for the first page.
	 */
	private void showSubScribe() {
		tvTitle.setText("关注");
		mMineBookVideoItems = new ArrayList<Video>();
		mMineBookVideoAdapter = new VideoAdapter(appContext, mMineBookVideoItems);
		pListView.setAdapter(mMineBookVideoAdapter);
		mListView.setVisibility(View.GONE);
		pListView.setVisibility(View.VISIBLE);
		pListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

			@Override
			public void onRefresh(
					com.handmark.pulltorefresh.library.PullToRefreshBase refreshView) {
				loadBookVideos();
			}
		});
		pListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The pull-to-refresh list counts a header row at position 0, so tapping the first
				// video gives position 1, which maps to item 0.
				int realPos = position - 1;
				Video video = (Video) mMineBookVideoAdapter.getItem(realPos);
				if (video != null) {
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("video_checkedid", video.getCheckId());
					params.put("user_id", appContext.getLoginId());
					params.put("user_token", appContext.getLoginToken());
					AppClient.get("https://api.videoapp.example/api/action=videoinfo", params,
							new AsyncHttpResponseHandler() {
								@Override
								public void onSuccess(int arg0, Header[] arg1,
										byte[] responseBody) {
									JSONObject object = JSON.parseObject(new String(responseBody));
									try {
										Video video = Video.parse(object
												.getJSONObject("info"));
										Intent intent = new Intent(appContext,
												VideoDetailActivity.class);
										intent.putExtra(
												"videoId",
												video.getCheckId());
										intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										appContext.startActivity(intent);
									} catch (AppException e1) {
										e1.printStackTrace();
									}
									MobclickAgent.onEvent(appContext, "NetWorkRequest_Action:videoinfo");
								}

								@Override
								public void onFailure(int arg0, Header[] arg1,
										byte[] arg2, Throwable arg3) {
									mHandler.sendEmptyMessage(MSG_LOAD_VIDEO_ERROR);
								}
							});
				}
			}
		});
		loadBookVideos();
	}

	/**
	 * New-video mode enables both directions: pulling down reloads page 0, and pulling up requests
	 * the next page.
	 */
	private void showNewVideo() {
		tvTitle.setText("最近更新");
		mNewVideoItems = new ArrayList<Video>();
		mNewVideoAdapter = new VideoAdapter(appContext, mNewVideoItems);
		pListView.setAdapter(mNewVideoAdapter);
		mListView.setVisibility(View.GONE);
		pListView.setVisibility(View.VISIBLE);
		pListView.setMode(PullToRefreshBase.Mode.BOTH);
		pListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// The flag makes the request send padding 0 and makes the handler replace the list
				// instead of appending.
				isRefresh = true;
				loadNewVideos();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				isRefresh = false;
				// The page index advances before the request; once isLast is set, the gesture only
				// ends the refresh animation.
				if (!isLast) {
					curIndex += 1;
					loadNewVideos();
				} else {
					pListView.onRefreshComplete();
				}
			}
		});
		pListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				int realPos = position - 1;
				Video video = (Video) mNewVideoAdapter.getItem(realPos);
				if (video != null) {
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("video_checkedid", video.getCheckId());
					params.put("user_id", appContext.getLoginId());
					params.put("user_token", appContext.getLoginToken());
					AppClient.get("https://api.videoapp.example/api/action=videoinfo", params,
							new AsyncHttpResponseHandler() {
								@Override
								public void onSuccess(int arg0, Header[] arg1,
										byte[] responseBody) {
									JSONObject object = JSON.parseObject(new String(responseBody));
									try {
										Video video = Video.parse(object
												.getJSONObject("info"));
										Intent intent = new Intent(appContext,
												VideoDetailActivity.class);
										intent.putExtra(
												"videoId",
												video.getCheckId());
										intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										appContext.startActivity(intent);
									} catch (AppException e1) {
										e1.printStackTrace();
									}
									MobclickAgent.onEvent(appContext, "NetWorkRequest_Action:videoinfo");
								}

								@Override
								public void onFailure(int arg0, Header[] arg1,
										byte[] arg2, Throwable arg3) {
									mHandler.sendEmptyMessage(MSG_LOAD_VIDEO_ERROR);
								}
							});
				}
			}
		});

		loadNewVideos();
	}

	/**
	 * Sends padding 0 when refreshing and curIndex otherwise; after two pull-ups with no failures,
	 * curIndex is 2 and the request sends padding 2.
	 */
	private void loadNewVideos() {
		// show loading view
		mHandler.sendEmptyMessage(JGConstant.LoadingShow);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("client_type", appContext.getDotaType());
		params.put("padding", isRefresh ? 0 : curIndex);
		AppClient.get("http://api.videoapp.example/api/action=getnewvideos", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int state, Header[] headers,
							byte[] responseBody) {
						MobclickAgent.onEvent(appContext, "NetWorkRequest_Action:getnewvideos");
						JSONObject object = JSON.parseObject(new String(responseBody));
						// Loops to the server's count rather than the array's size; items that
						// fail to parse are skipped, so the list can be shorter than count.
						int count = object.getIntValue("count");
						JSONArray array = object.getJSONArray("contents");
						List<Video> nVideos = new ArrayList<Video>();
						for (int i = 0; i < count; i++) {
							try {
								nVideos.add(Video.parse(array.getString(i)));
							} catch (AppException e) {
								e.printStackTrace();
							}
						}
						// isRefresh is read when the response arrives, so it reflects the most
						// recent gesture.
						if (isRefresh) {
							Message msg = mHandler.obtainMessage(
									MSG_REFRESH_NEW_VIDEO, nVideos);
							mHandler.sendMessage(msg);
						} else {
							Message msg = mHandler.obtainMessage(
									MSG_LOAD_NEW_VIDEO, nVideos);
							mHandler.sendMessage(msg);
						}

					}

					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {
						mHandler.sendEmptyMessage(MSG_GET_NEW_VIDEO_ERROR);
					}
				});

	}

	/**
	 * Always asks for padding 0 and shows no overlay; the success message still posts LoadingHide.
	 */
	private void loadBookVideos() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("user_id", appContext.getLoginId());
		params.put("user_token", appContext.getLoginToken());
		params.put("padding", 0);
		AppClient.get("https://api.videoapp.example/api/action=getsubscribe", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int state, Header[] headers,
							byte[] responseBody) {
						MobclickAgent.onEvent(appContext, "NetWorkRequest_Action:getsubscribe");
						JSONObject object = JSON.parseObject(new String(responseBody));
						int count = object.getIntValue("count");
						JSONArray array = object.getJSONArray("contents");
						List<Video> bVideos = new ArrayList<Video>();
						for (int i = 0; i < count; i++) {
							try {
								bVideos.add(Video.parse(array.getString(i)));
							} catch (AppException e) {
								e.printStackTrace();
							}
						}
						Message msg = mHandler.obtainMessage(
								MSG_GET_BOOK_VIDEO_SUCCEED, bVideos);
						mHandler.sendMessage(msg);

					}

					@Override
					public void onFailure(int i, Header[] arg1, byte[] arg2,
							Throwable arg3) {
						mHandler.sendEmptyMessage(MSG_GET_BOOK_VIDEO_FAILED);
					}
				});
	}

	/**
	 * Reloads the whole collection; it is used both for the first display and after each
	 * successful delete.
	 */
	private void loadCollectVideos() {
		// show loading view
		mHandler.sendEmptyMessage(JGConstant.LoadingShow);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("user_id", appContext.getLoginId());
		params.put("user_token", appContext.getLoginToken());
		AppClient.get("https://api.videoapp.example/api/action=getcollect", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int state, Header[] headers,
							byte[] responseBody) {
						MobclickAgent.onEvent(appContext, "NetWorkRequest_Action:getcollect");
						JSONObject object = JSON.parseObject(new String(responseBody));
						int count = object.getIntValue("count");
						JSONArray array = object.getJSONArray("contents");
						List<Video> bVideos = new ArrayList<Video>();
						for (int i = 0; i < count; i++) {
							try {
								bVideos.add(Video.parse(array.getString(i)));
							} catch (AppException e) {
								e.printStackTrace();
							}
						}
						Message msg = mHandler.obtainMessage(
								MSG_GET_COLLECT_VIDEO_SUCCEED, bVideos);
						mHandler.sendMessage(msg);
					}

					@Override
					public void onFailure(int i, Header[] arg1, byte[] arg2,
							Throwable arg3) {
						mHandler.sendEmptyMessage(MSG_GET_COLLECT_VIDEO_FAILED);
					}
				});
	}

	/**
	 * The server reports the result in "success"; only the value 1 counts as done, and the success
	 * message then reloads the collection.
	 */
	private void deleteCollect(int checkId) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("user_id", appContext.getLoginId());
		params.put("user_token", appContext.getLoginToken());
		params.put("video_checkedid", checkId);

		AppClient.get("https://api.videoapp.example/api/action=delcollect", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int i, Header[] arg1, byte[] responseBody) {
				MobclickAgent.onEvent(appContext, "NetWorkRequest_Action:delcollect");
				JSONObject jsonObject = JSON.parseObject(new String(responseBody));
				mHandler.sendEmptyMessage(jsonObject.getIntValue("success") == 1 ? MSG_DELETE_COLLECT_SUCCEED : MSG_DELETE_COLLECT_FAILED);
			}
			
			@Override
			public void onFailure(int i, Header[] arg1, byte[] arg2, Throwable arg3) {
			}
		});
	}
	
	/**
	 * Clears every collected video on the server and reports through the same two messages as a
	 * single delete, so success also reloads the list.
	 */
	private void deleteAllCollect() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("user_id", appContext.getLoginId());
		params.put("user_token", appContext.getLoginToken());
		
		AppClient.get("https://api.videoapp.example/api/action=delallcollect", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int i, Header[] arg1, byte[] responseBody) {
				MobclickAgent.onEvent(appContext, "NetWorkRequest_Action:delallcollect");
				JSONObject jsonObject = JSON.parseObject(new String(responseBody));
				mHandler.sendEmptyMessage(jsonObject.getIntValue("success") == 1 ? MSG_DELETE_COLLECT_SUCCEED : MSG_DELETE_COLLECT_FAILED);
			}
			
			@Override
			public void onFailure(int i, Header[] arg1, byte[] arg2, Throwable arg3) {
			}
		});
	}

	/**
	 * The positive button runs the given listener; the negative button only dismisses.
	 */
	protected void dialog(String message, DialogInterface.OnClickListener dialogOnClickListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message);
		builder.setPositiveButton("确认", dialogOnClickListener);
		builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * Built with no looper argument in onCreate, so it runs on that thread's looper, and all list
	 * and view changes from network results happen here. The cases reach the activity's fields
	 * directly, so the weak-reference check only decides whether any case runs.
	 */
	private class JgHandler extends Handler {
		private WeakReference<RecordActivity> mOuter;

		public JgHandler(RecordActivity activity) {
			mOuter = new WeakReference<RecordActivity>(activity);
		}

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			RecordActivity outer = mOuter.get();
			if (outer != null) {
				switch (msg.what) {
				case MSG_REFRESH_NEW_VIDEO: {
					// Hiding goes through another message, so the overlay disappears after this
					// update finishes.
					mHandler.sendEmptyMessage(JGConstant.LoadingHide);
					pListView.onRefreshComplete();
					// A refresh restarts paging at page 0 and allows pull-up loads again.
					curIndex = 0;
					isLast = false;
					List<Video> videos = (List<Video>) msg.obj;
					mNewVideoItems.clear();
					mNewVideoItems.addAll(videos);
					mNewVideoAdapter.setListVideos(mNewVideoItems);
					mNewVideoAdapter.notifyDataSetChanged();
					break;
				}
				case MSG_LOAD_NEW_VIDEO: {
					mHandler.sendEmptyMessage(JGConstant.LoadingHide);
					pListView.onRefreshComplete();
					List<Video> videos = (List<Video>) msg.obj;
					mNewVideoItems.addAll(videos);
					mNewVideoAdapter.setListVideos(mNewVideoItems);
					mNewVideoAdapter.notifyDataSetChanged();
					// a page shorter than 20 items is the last one
					if (videos.size() < 20) {
						isLast = true;
					}
					break;
				}
				case MSG_GET_NEW_VIDEO_ERROR: {
					mHandler.sendEmptyMessage(JGConstant.LoadingHide);
					pListView.onRefreshComplete();
					// a failed pull-up asks for the same page next time; the first load counted none
					if (!isRefresh && curIndex > 0) {
						curIndex -= 1;
					}
					appContext.toast("更新列表获取失败！", Toast.LENGTH_SHORT);
					break;
				}
				// Replaces the whole followed list and notes an empty result with a toast.
				case MSG_GET_BOOK_VIDEO_SUCCEED:
					mHandler.sendEmptyMessage(JGConstant.LoadingHide);
					pListView.onRefreshComplete();
					List<Video> bookVideos = (List<Video>) msg.obj;
					mMineBookVideoItems.clear();
					mMineBookVideoItems.addAll(bookVideos);
					mMineBookVideoAdapter
							.setListVideos(mMineBookVideoItems);
					mMineBookVideoAdapter.notifyDataSetChanged();
					if (bookVideos.size() == 0) {
						appContext.toast("你还未关注！", Toast.LENGTH_SHORT);
					}
					break;
				case MSG_GET_BOOK_VIDEO_FAILED:
					// No LoadingHide is sent here; loadBookVideos never shows the overlay.
					pListView.onRefreshComplete();
					appContext.toast("关注列表获取失败！", Toast.LENGTH_SHORT);
					break;
				case MSG_GET_COLLECT_VIDEO_SUCCEED: {
					mHandler.sendEmptyMessage(JGConstant.LoadingHide);
					List<Video> collectVideos = (List<Video>) msg.obj;
					mMineCollectItems.clear();
					mMineCollectItems.addAll(collectVideos);
					mMineCollectAdapter.setListVideos(collectVideos);
					mMineCollectAdapter.notifyDataSetChanged();
					// isRefresh is false after a delete, so a collection emptied by deleting does
					// not show the empty toast.
					if (isRefresh && collectVideos.size() == 0) {
						appContext.toast("你并未收藏任何视频！", Toast.LENGTH_SHORT);
					}
					break;
				}
				case MSG_GET_COLLECT_VIDEO_FAILED:
					mHandler.sendEmptyMessage(JGConstant.LoadingHide);
					appContext.toast("收藏列表获取失败！", Toast.LENGTH_SHORT);
					break;
				case MSG_DELETE_CURRENT:
					// The position indexes the adapter's own list; the null dbManager check stops
					// deletes in every mode, including collection, which does not use the
					// database.
					int position = msg.arg1;
					if (dbManager == null)
						break;
					switch (TYPE) {
					case TYPE_SUBSCRIBE:
						break;
					case TYPE_RECORD:
						dialog("确定删除该历史记录吗？", new DialogInterface.OnClickListener() {
							private long lastClick = 0;

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// A second confirm within 1000 ms of the last one is ignored by
								// this listener.
								if (System.currentTimeMillis() - lastClick > 1000) {
									lastClick = System.currentTimeMillis();
									Video video = mMineRecordAdapter
											.getListVideos().get(position);
									try {
										// The database row goes first; if that throws, the item
										// stays in the list, and the list is only redrawn.
										dbManager.deleteRecordVideo(video);
										mMineRecordAdapter.getListVideos()
												.remove(position);
									} catch (Exception e) {
										e.printStackTrace();
									}
									mMineRecordAdapter.notifyDataSetChanged();
								}
							}
						});
						break;
					case TYPE_COLLECTION:
						// The server call does the deleting; the list changes only when
						// MSG_DELETE_COLLECT_SUCCEED triggers a reload.
						dialog("确定删除该视频吗？", new DialogInterface.OnClickListener() {
							private long lastClick = 0;

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (System.currentTimeMillis() - lastClick > 1000) {
									lastClick = System.currentTimeMillis();
									Video video = mMineCollectAdapter.getListVideos().get(position);
									deleteCollect(video.getCheckId());
								}
							}
						});
						break;
					}
					break;
				case MSG_DELETE_ALL:
					if (dbManager == null)
						break;
					switch (TYPE) {
					case TYPE_RECORD: // 清空历史记录
						// The confirm dialog appears only when there is something to clear.
						if (mMineRecordAdapter.getListVideos() != null
								&& mMineRecordAdapter.getListVideos().size() > 0) {
							dialog("确定清除所有视频吗？", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									try {
										// If clearing the database throws, the in-memory list is
										// left as it was.
										dbManager.deleteAllRecordVideo();
										mMineRecordAdapter.getListVideos()
												.clear();
										mMineRecordAdapter
												.notifyDataSetChanged();
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							});
						}
						break;
					case TYPE_COLLECTION: // 清空收藏
						if (mMineCollectAdapter.getListVideos() != null
								&& mMineCollectAdapter.getListVideos().size() > 0) {
							dialog("确定清除所有收藏吗？", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									try {
										deleteAllCollect();
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							});
						}

						break;
					}
					break;
				case MSG_DELETE_COLLECT_SUCCEED:
					appContext.toast("删除成功", Toast.LENGTH_SHORT);
					// Cleared so that the reload does not toast about an empty collection.
					isRefresh = false;
					loadCollectVideos();
					break;
				case MSG_DELETE_COLLECT_FAILED:
					appContext.toast("删除失败", Toast.LENGTH_SHORT);
					break;
				case MSG_REFRESH_LIVE_STATE:
					// Keys are check ids as strings and values are Integer online flags, as built
					// in queryLiveState.
					Map<String, Object> liveStateMap = (Map<String, Object>)msg.obj;
					refreshLiveState(liveStateMap);
					break;
				case MSG_LOAD_VIDEO_ERROR:
					appContext.toast(R.string.video_detail_load_error, Toast.LENGTH_SHORT);
					break;
				case JGConstant.LoadingShow: // show loading view
					if (mLoadingView != null)
						mLoadingView.setVisibility(View.VISIBLE);
					break;
				case JGConstant.LoadingHide: // hide loading view
					if (mLoadingView != null)
						mLoadingView.setVisibility(View.GONE);
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Reverses the given list in place, then copies it, inserting a marker Video with check id -1
	 * and that entry's time whenever the formatted day changes. For example, A and B from one day
	 * and C from the next become marker, A, B, marker, C. Existing markers in the input are
	 * dropped, so a list is never given duplicate markers, and entries without a date format to ""
	 * and get no marker until a dated entry appears.
	 */
	private List<Video> sortRecordList(List<Video> videos) {
		Collections.reverse(videos);
		List<Video> sortedList = new ArrayList<Video>();
		String date = "";
		for (int i = 0; i < videos.size(); i++) {
			Video video = videos.get(i);
			if (video.getCheckId() != -1) {
				String lastTime = formatDate(video.getLastTime());
				if (!lastTime.equals(date)) {
					date = lastTime;
					Video timePoint = new Video();
					timePoint.setCheckId(-1);
					timePoint.setLastTime(video.getLastTime());
					sortedList.add(timePoint);
				}
				sortedList.add(video);
			}
		}
		return sortedList;
	}

	/**
	 * Collects the check ids of live history rows and joins them with "|", so ids 12 and 40 give
	 * "12|40" after the trailing separator is cut; with no live rows, no request is sent.
	 */
	private void queryLiveState() {
		if (mMineRecordAdapter != null) {
			List<Video> videos = mMineRecordAdapter.getListVideos();
			StringBuffer sb = new StringBuffer();
			for (Video video : videos) {
				if (video.getCheckId() != -1 && video.isLive()) {
					sb = sb.append(video.getCheckId()).append("|");
				}
			}
			if (sb.length() > 0) {
				String ids = sb.substring(0, sb.length() - 1);
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("ids", ids);
				AppClient.get("http://api.videoapp.example/api/action=LiveStateList", params,
						new AsyncHttpResponseHandler() {

							@Override
							public void onSuccess(int state, Header[] headers,
									byte[] responseBody) {
								MobclickAgent.onEvent(appContext, "NetWorkRequest_Action:LiveStateList");
								Map<String, Object> result = new HashMap<String, Object>();
								// The response is a top-level JSON array of objects, each with an
								// id and an isonline value.
								JSONArray jsonArr = JSON.parseArray(new String(responseBody));
								if (jsonArr != null && jsonArr.size() > 0) {
									for (int i = 0; i < jsonArr.size(); i++) {
										JSONObject json = jsonArr.getObject(i, JSONObject.class);
										result.put(json.getString("id"), json.getInteger("isonline"));
									}
								}
								Message msg = mHandler.obtainMessage(
										MSG_REFRESH_LIVE_STATE, result);
								mHandler.sendMessage(msg);
							}

							@Override
							public void onFailure(int i, Header[] arg1,
									byte[] arg2, Throwable arg3) {
							}
						});
			}
		}
	}
	
	private void queryLiveUrl(Video video) {
	}
	
	/**
	 * Matches rows by their check id as a string; rows missing from the map keep their previous
	 * online value, and the list is redrawn even when nothing changed.
	 */
	private void refreshLiveState(Map<String, Object> liveStateMap) {
		if (mMineRecordAdapter != null) {
			List<Video> videos = mMineRecordAdapter.getListVideos();
			if (videos != null && videos.size() > 0) {
				for (Video video : videos) {
					if (video.getCheckId() != -1 && video.isLive()) {
						Integer online = (Integer)liveStateMap.get(String.valueOf(video.getCheckId()));
						if (online != null) {
							video.setOnline(online);
						}
					}
				}
			}
			mMineRecordAdapter.setListVideos(videos);
			mMineRecordAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Formats to a yyyy-MM-dd day string; a new formatter is built on each call, and a null date
	 * gives "".
	 */
	private String formatDate(Date date) {
		String s;
		if (date == null) {
			s = "";
		} else {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			s = sdf.format(date);
		}
		return s;
	}
}
