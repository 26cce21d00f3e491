/*
 * Shows the signed-in user's favorited videos and news in two tabs, each a pull-to-refresh list
 * that pages through the server's results. Each request sends the stored user id, token and the
 * tab's current page number. The parsed page is kept in a field, and a message to the activity's
 * Handler then either replaces the list (first page) or appends to it (later pages). The adapters'
 * menu clicks open one shared delete dialog, and a DeleteCollectionEvent posted on EventBus
 * reloads both tabs from page 1. The EventBus registration in onCreate is paired with the
 * unregister in onDestroy.
 */
package com.selnedor.tv.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.selnedor.tv.adapter.CollectionVideoAdapter;
import com.selnedor.tv.adapter.NewsAdapter;
import com.selnedor.tv.core.AppConfig;
import com.selnedor.tv.event.DeleteCollectionEvent;
import com.selnedor.tv.http.HttpHelper;
import com.selnedor.tv.model.CommonResponseModel;
import com.selnedor.tv.model.NewsListModel;
import com.selnedor.tv.model.NewsSummaryModel;
import com.selnedor.tv.model.VideoListModel;
import com.selnedor.tv.model.VideoSummaryModel;
import com.selnedor.tv.popup.DeleteDialog;
import com.selnedor.tv.utils.EnumUtils;
import com.selnedor.tv.utils.ToastHelper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norvatix.app.R;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CollectionActivity  extends BaseActivity
{
	/**
	 * Message codes sent to the Handler: the SET codes replace a list with a freshly fetched first
	 * page, and the ADD codes append a further page.
	 */
	private static final int MSG_SET_VIDEO = 1;
	private static final int MSG_ADD_VIDEO = 2;

	private static final int MSG_SET_NEWS = 3;
	private static final int MSG_ADD_NEWS = 4;

	private View layoutBack;

	private TextView tvVideo;
	private TextView tvNews;
	private PullToRefreshListView lvVideo;
	private PullToRefreshListView lvNews;
	private CollectionVideoAdapter videoAdapter;
	private NewsAdapter newsAdapter;

	/**
	 * Page number sent as "p", starting at 1. Pull-up increments it before loading, and a failed
	 * load-more decrements it again, so from page 2 a failed pull-up goes to 3 and back to 2, and
	 * the next pull retries page 3.
	 */
	private int videoIndex = 1;
	private int newsIndex = 1;

	/**
	 * Set only after a successful first page has been applied, so switching tabs fetches a list
	 * just once and later switches only change visibility.
	 */
	private boolean isVideoInit = false;
	private boolean isNewsInit = false;

	/**
	 * Latest parsed page, written in the HTTP success callback and read by the set/add methods
	 * when the Handler message arrives.
	 */
	private VideoListModel videoPage;
	private NewsListModel newsPage;
	/**
	 * List behind the video adapter and the item-click lookup: replaced on refresh, appended to on
	 * load-more.
	 */
	private List<VideoSummaryModel> videos;

	private List<NewsSummaryModel> newsList;
	private DeleteDialog deleteDialog;

	private GhostHandler mHandler;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_collection);
		// Needed so onEvent receives DeleteCollectionEvent; onDestroy unregisters to balance it.
		EventBus.getDefault().register(this);

		mHandler = new GhostHandler(this);

		initView();

		// The video tab is shown, and fetched, by default.
		showCollectionVideo();
	}


	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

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
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		// Drops pending set/add messages so they do not run against views after the activity is
		// destroyed.
		mHandler.removeCallbacksAndMessages(null);
		videos = null;
		newsList = null;
	}

	/**
	 * Both lists are reset to page 1 and refetched, whichever type was removed, since the dialog
	 * can remove from either tab.
	 */
	public void onEvent(DeleteCollectionEvent event) {
		//刷新列表
		videoIndex = 1;
		newsIndex = 1;
		getCollectionVideo();
		getCollectionNews();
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
	protected void initView() {
		layoutBack = findViewById(R.id.layoutBack);
		layoutBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tvVideo = (TextView)findViewById(R.id.tvVideo);
		tvVideo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showCollectionVideo();
			}
		});

		tvNews = (TextView)findViewById(R.id.tvNews);
		tvNews.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showCollectionNews();
			}
		});

		lvVideo = (PullToRefreshListView)findViewById(R.id.lvVideo);
		videoAdapter = new CollectionVideoAdapter(this);
		// The clicked view's tag is cast to Integer as the content id and handed to the shared
		// dialog with the VIDEO type key. deleteDialog is created later in initView, which is fine
		// because this runs only on a user click.
		videoAdapter.setOnMenuShownListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				int videoId = (Integer)view.getTag();
				deleteDialog.setContentId(videoId);
				deleteDialog.setType(EnumUtils.ContentType.VIDEO.getKey());
				deleteDialog.show();
			}
		});
		lvVideo.setAdapter(videoAdapter);
		// BOTH allows pull-down refresh and pull-up load-more; the set/add methods switch to
		// PULL_FROM_START once the server reports the last page.
		lvVideo.setMode(PullToRefreshBase.Mode.BOTH);
		lvVideo.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				videoIndex = 1;
				getCollectionVideo();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				videoIndex++;
				loadCollectionVideo();
			}
		});
		lvVideo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// The pull-to-refresh list counts a header row, so adapter position 1 maps to list
				// index 0.
				int realPos = position - 1;//ListView Header with PullToRefresh issue
				//直接播放
				VideoSummaryModel model = videos.get(realPos);

				// Opens the detail screen for the clicked video as a recorded (not live) item.
				Intent intent = new Intent(CollectionActivity.this, NewVideoDetailActivity.class);
				intent.putExtra("videoId", videos.get(realPos).getId());
				intent.putExtra("isLive", false);
				startActivity(intent);
			}
		});

		lvNews = (PullToRefreshListView)findViewById(R.id.lvNews);
		newsAdapter = new NewsAdapter(this, true);
		newsAdapter.setOnMenuShownListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Same flow as the video menu, but tagged with the NEWS type key.
				int newsId = (Integer)view.getTag();
				deleteDialog.setContentId(newsId);
				deleteDialog.setType(EnumUtils.ContentType.NEWS.getKey());
				deleteDialog.show();
			}
		});
		lvNews.setAdapter(newsAdapter);
		lvNews.setMode(PullToRefreshBase.Mode.BOTH);
		lvNews.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				newsIndex = 1;
				getCollectionNews();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				newsIndex++;
				loadCollectionNews();
			}
		});
		lvNews.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				int realPos = position - 1;//ListView Header with PullToRefresh issue
				NewsSummaryModel news = newsList.get(realPos);

				Intent intent = new Intent(CollectionActivity.this, NewsDetailActivity.class);
				// The whole summary model is passed as the extra rather than just its id.
				intent.putExtra("summary", news);
				startActivity(intent);
			}
		});

		// One dialog serves both tabs; the menu listeners set its content id and type before each
		// show.
		deleteDialog = new DeleteDialog(this);
		deleteDialog.setLabel("取消收藏", "取消");
		deleteDialog.setMessageResource(R.string.confirm_cancel_collect);
		deleteDialog.setAction("/user/delfav");
	}

	@Override
	protected void setData() {

	}

	private void showCollectionVideo() {
		//title
		tvVideo.setTextColor(getResources().getColor(R.color.color_yellow));
		tvVideo.setBackgroundResource(R.drawable.bg_text_view_selected_yellow);

		lvVideo.setVisibility(View.VISIBLE);

		tvNews.setTextColor(getResources().getColor(R.color.color_dark_gray));
		tvNews.setBackgroundResource(R.color.color_transparent);

		lvNews.setVisibility(View.GONE);

		// Only the first visit fetches; later visits keep the already loaded list.
		if(!isVideoInit) {
			//Init data
			getCollectionVideo();
		}
	}

	private void showCollectionNews() {
		//title
		tvNews.setTextColor(getResources().getColor(R.color.color_yellow));
		tvNews.setBackgroundResource(R.drawable.bg_text_view_selected_yellow);

		lvNews.setVisibility(View.VISIBLE);

		tvVideo.setTextColor(getResources().getColor(R.color.color_dark_gray));
		tvVideo.setBackgroundResource(R.color.color_transparent);

		lvVideo.setVisibility(View.GONE);

		if(!isNewsInit) {
			getCollectionNews();
		}
	}

	/**
	 * Fetches page videoIndex as a full replacement. On server-declared failure or HTTP failure it
	 * only stops the refresh spinner and shows a toast, leaving videoIndex unchanged.
	 */
	private void getCollectionVideo() {
		int userId = AppConfig.getUserId(this);
		String userToken = AppConfig.getUserToken(this);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("uid", userId);
		params.put("token", userToken);
		params.put("p", videoIndex);

		HttpHelper.getAsync(this, "/fav/video/list", "https://api.example/api/fav/video/list", params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				// The outer response is parsed first; its content string is parsed again into the
				// page model only when isSucceed is true.
				CommonResponseModel response = JSONObject.parseObject(responseString, CommonResponseModel.class);
				if(response.isSucceed()) {
					videoPage = JSONObject.parseObject(response.getContent(), VideoListModel.class);
					mHandler.sendEmptyMessage(MSG_SET_VIDEO);
				}
				else { lvVideo.onRefreshComplete(); ToastHelper.toast(CollectionActivity.this, R.string.http_request_error, Toast.LENGTH_SHORT); }
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				lvVideo.onRefreshComplete();
				ToastHelper.toast(CollectionActivity.this, R.string.http_request_error, Toast.LENGTH_SHORT);
			}
		});
	}

	/**
	 * Same request as getCollectionVideo, but the result is appended. Both failure paths decrement
	 * videoIndex to undo the pull-up increment.
	 */
	private void loadCollectionVideo() {
		int userId = AppConfig.getUserId(this);
		String userToken = AppConfig.getUserToken(this);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("uid", userId);
		params.put("token", userToken);
		params.put("p", videoIndex);

		HttpHelper.getAsync(this, "/fav/video/list", "https://api.example/api/fav/video/list", params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				CommonResponseModel response = JSONObject.parseObject(responseString, CommonResponseModel.class);
				if(response.isSucceed()) {
					videoPage = JSONObject.parseObject(response.getContent(), VideoListModel.class);
					mHandler.sendEmptyMessage(MSG_ADD_VIDEO);
				}
				else { videoIndex--; lvVideo.onRefreshComplete(); ToastHelper.toast(CollectionActivity.this, R.string.http_request_error, Toast.LENGTH_SHORT); }
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				// Rolls back the page number so the failed page is requested again on the next
				// pull-up.
				videoIndex--;
				lvVideo.onRefreshComplete();
				ToastHelper.toast(CollectionActivity.this, R.string.http_request_error, Toast.LENGTH_SHORT);
			}
		});
	}

	/**
	 * News counterpart of getCollectionVideo, using newsIndex and MSG_SET_NEWS.
	 */
	private void getCollectionNews() {
		int userId = AppConfig.getUserId(this);
		String userToken = AppConfig.getUserToken(this);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("uid", userId);
		params.put("token", userToken);
		params.put("p", newsIndex);

		HttpHelper.getAsync(this, "/fav/news/list", "https://api.example/api/fav/news/list", params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				CommonResponseModel response = JSONObject.parseObject(responseString, CommonResponseModel.class);
				if(response.isSucceed()) {
					newsPage = JSONObject.parseObject(response.getContent(), NewsListModel.class);
					mHandler.sendEmptyMessage(MSG_SET_NEWS);
				}
				else { lvNews.onRefreshComplete(); ToastHelper.toast(CollectionActivity.this, R.string.http_request_error, Toast.LENGTH_SHORT); }
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				lvNews.onRefreshComplete();
				ToastHelper.toast(CollectionActivity.this, R.string.http_request_error, Toast.LENGTH_SHORT);
			}
		});
	}

	/**
	 * News counterpart of loadCollectionVideo; failures roll newsIndex back.
	 */
	private void loadCollectionNews() {
		int userId = AppConfig.getUserId(this);
		String userToken = AppConfig.getUserToken(this);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("uid", userId);
		params.put("token", userToken);
		params.put("p", newsIndex);

		HttpHelper.getAsync(this, "/fav/news/list", "https://api.example/api/fav/news/list", params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				CommonResponseModel response = JSONObject.parseObject(responseString, CommonResponseModel.class);
				if(response.isSucceed()) {
					newsPage = JSONObject.parseObject(response.getContent(), NewsListModel.class);
					mHandler.sendEmptyMessage(MSG_ADD_NEWS);
				}
				else { newsIndex--; lvNews.onRefreshComplete(); ToastHelper.toast(CollectionActivity.this, R.string.http_request_error, Toast.LENGTH_SHORT); }
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				newsIndex--;
				lvNews.onRefreshComplete();
				ToastHelper.toast(CollectionActivity.this, R.string.http_request_error, Toast.LENGTH_SHORT);
			}
		});
	}





	/**
	 * Runs on the Handler. It stops the refresh spinner even if no page was parsed, then replaces
	 * the list with the page's videos.
	 */
	private void setCollectionVideo() {
		isVideoInit = true;
		lvVideo.onRefreshComplete();
		if(videoPage != null) {
			videos = videoPage.getVideos();
			videoAdapter.setVideos(videos);
			videoAdapter.notifyDataSetChanged();

			// Pull-up is disabled after the last page and re-enabled when a refresh shows more
			// pages exist.
			if(videoPage.getIsLastPage()) { lvVideo.setMode(PullToRefreshBase.Mode.PULL_FROM_START); } else { lvVideo.setMode(PullToRefreshBase.Mode.BOTH); }
		}
	}

	/**
	 * Appends the new page to the current list. Mode is only narrowed here, never widened; a
	 * pull-down refresh through setCollectionVideo restores BOTH.
	 */
	private void addCollectionVideo() {
		lvVideo.onRefreshComplete();
		if(videoPage != null) {
			// Creates the list if no first page has been applied yet, so addAll has a target.
			if(videos == null) { videos = new ArrayList<VideoSummaryModel>(); }
			videos.addAll(videoPage.getVideos());
			videoAdapter.setVideos(videos);
			videoAdapter.notifyDataSetChanged();

			if(videoPage.getIsLastPage()) { lvVideo.setMode(PullToRefreshBase.Mode.PULL_FROM_START); }
		}
	}

	/**
	 * News counterpart of setCollectionVideo, marking the news tab as initialized.
	 */
	private void setCollectionNews() {
		isNewsInit = true;
		lvNews.onRefreshComplete();
		if (newsPage != null) {
			newsList = newsPage.getNews();
			newsAdapter.setNewsList(newsList);
			newsAdapter.notifyDataSetChanged();

			if (newsPage.getIsLastPage()) {
				lvNews.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			} else {
				lvNews.setMode(PullToRefreshBase.Mode.BOTH);
			}
		}
	}

	/**
	 * News counterpart of addCollectionVideo, creating newsList when it is still null.
	 */
	private void addCollectionNews() {
		lvNews.onRefreshComplete();
		if(newsPage != null) {
			if(newsList == null) { newsList = new ArrayList<NewsSummaryModel>(); }
			newsList.addAll(newsPage.getNews());
			newsAdapter.setNewsList(newsList);
			newsAdapter.notifyDataSetChanged();

			if(newsPage.getIsLastPage()) { lvNews.setMode(PullToRefreshBase.Mode.PULL_FROM_START); }
		}
	}


	/**
	 * Dispatches the message codes to the set/add methods on the thread whose looper it was
	 * created on (onCreate's). Messages are ignored once the weakly held activity has been
	 * collected.
	 */
	private class GhostHandler extends Handler
	{
		private WeakReference<CollectionActivity> mOuter;

		public GhostHandler(CollectionActivity activity) { mOuter = new WeakReference<CollectionActivity>(activity); }

		@Override
		public void handleMessage(Message msg) {
			// A null result means the activity is gone, and the message is dropped.
			CollectionActivity outer = mOuter.get();
			if(outer != null) {
				switch (msg.what) {
					case MSG_SET_VIDEO:
						setCollectionVideo();
						break;
					case MSG_ADD_VIDEO:
						addCollectionVideo();
						break;
					case MSG_SET_NEWS:
						setCollectionNews();
						break;
					case MSG_ADD_NEWS:
						addCollectionNews();
						break;
				}
			}
		}
	}
}
