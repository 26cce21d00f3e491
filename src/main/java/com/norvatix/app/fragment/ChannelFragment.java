/*
 * Shows a three-level channel browser: a horizontal strip of top channels, a wheel of sub-channels
 * for the chosen top channel, and a pull-up-to-load list of videos for the chosen sub-channel.
 * Loading runs top-down: initChannel either reads the user's saved sub-channels from the local
 * database or fetches top channels over HTTP, and each HTTP result is posted to JgHandler, which
 * applies it and starts the next level's load. Fetched sub-channel lists and video pages are
 * cached on the TopChannel and SubChannel objects, so returning to a selection reuses them instead
 * of requesting again. linkTopChannel and linkSubChannel let a caller preselect entries by ctype
 * and cid until the user picks by hand. Tapping a video fetches its details and opens the detail
 * screen.
 */
package com.norvatix.app.fragment;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norvatix.app.R;
import com.norvatix.app.adapter.ChannelVideoAdapter;
import com.norvatix.app.adapter.SubChannelWheelAdapter;
import com.norvatix.app.adapter.TopChannelAdapter;
import com.norvatix.app.bean.ChannelVideo;
import com.norvatix.app.bean.GameType;
import com.norvatix.app.bean.SubChannel;
import com.norvatix.app.bean.TopChannel;
import com.norvatix.app.bean.Video;
import com.norvatix.app.core.AppClient;
import com.norvatix.app.core.JGConstant;
import com.norvatix.app.db.VideoDBManager;
import com.norvatix.app.ui.VideoDetailActivity;
import com.norvatix.event.GameTypeChangeEvent;
import com.norvatix.widget.CircleImageView;
import com.norvatix.widget.TouchLinearLayout;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.meetme.android.horizontallistview.HorizontalListView;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;

import cz.msebera.android.httpclient.Header;

public class ChannelFragment extends BaseFragment {

	/**
	 * Private message codes for JgHandler; its switch mixes them with JGConstant codes as case
	 * labels, so all values must stay distinct or the switch will not compile.
	 */
	private static final int MSG_SET_TOP_CHANNEL = 1;
	private static final int MSG_SET_SUB_CHANNEL = 2;
	private static final int MSG_SET_CHANNEL_VIDEO = 3;

	/**
	 * Created in onCreate; every HTTP callback routes its result through this handler, which
	 * applies it and shows or hides the loading view.
	 */
	private JgHandler mHandler;

	/**
	 * Chooses the branch in initChannel: when isMyChannel() is true the saved sub-channels come
	 * from the database, otherwise top channels are fetched for its gtype.
	 */
	private GameType curGameType = null;
	/**
	 * A ctype to select when top channels arrive; -1 means no preselection. A tap on the strip
	 * resets it to -1.
	 */
	private int linkTopChannel = -1;
	/**
	 * A cid to select when sub-channels arrive; -1 means no preselection. It is reset to -1
	 * whenever a wheel scroll finishes.
	 */
	private int linkSubChannel = -1;

	public GameType getCurGameType() {
		return curGameType;
	}

	public void setCurGameType(GameType curGameType) {
		this.curGameType = curGameType;
	}
	
	public int getLinkTopChannel() {
		return linkTopChannel;
	}

	public void setLinkTopChannel(int linkTopChannel) {
		this.linkTopChannel = linkTopChannel;
	}

	public int getLinkSubChannel() {
		return linkSubChannel;
	}

	public void setLinkSubChannel(int linkSubChannel) {
		this.linkSubChannel = linkSubChannel;
	}

	private TouchLinearLayout layoutTouch;
	private HorizontalListView hlvTopChannel;
	private TopChannelAdapter topChannelAdapter;
	/**
	 * Backs the strip; getSubChannel and setSubChannel index it by the adapter's current position.
	 * In my-channel mode it holds one placeholder TopChannel so that lookup still finds an entry.
	 */
	private List<TopChannel> topChannels;

	private Button btnEditChannel;
	private CircleImageView ivChannelImage;
	private WheelView wvSubChannel;
	private SubChannelWheelAdapter subChannelWheelAdapter;

	private PullToRefreshListView plvChannelVideo;
	private ChannelVideoAdapter channelVideoAdapter;

	/**
	 * Taken from the app context the first time the view is built; stores the sub-channels the
	 * user has added.
	 */
	private VideoDBManager dbManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mHandler = new JgHandler(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops pending messages so no queued result runs against this fragment after it is
		// destroyed.
		mHandler.removeCallbacksAndMessages(null);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// The root view is kept across view recreation, so views and listeners are set up only
		// once.
		if (rootView == null) {
			rootView = mLayoutInflater.inflate(R.layout.page_channel, null);
			dbManager = appContext.getDbManager();

			initView();
		}

		return rootView;
	}

	@Override
	protected void initView() {
		layoutTouch = (TouchLinearLayout) rootView
				.findViewById(R.id.channel_tab_change);
		layoutTouch.setType(1);

		hlvTopChannel = (HorizontalListView) rootView
				.findViewById(R.id.top_channel_horizontal_list);

		topChannelAdapter = new TopChannelAdapter(appContext);
		hlvTopChannel.setAdapter(topChannelAdapter);
		hlvTopChannel.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Tapping the already selected channel does nothing. A new tap clears
				// linkTopChannel so later loads do not jump back to the preselected channel.
				if (topChannelAdapter.getCurrent() != position) {
					topChannelAdapter.setCurrent(position);
					topChannelAdapter.notifyDataSetChanged();
					linkTopChannel = -1;
					getSubChannel();
				}
			}
		});

		btnEditChannel = (Button) rootView.findViewById(R.id.btnEditChannel);
		btnEditChannel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// The button always acts on the sub-channel currently under the wheel.
				SubChannel subChannel = subChannelWheelAdapter.getChannels()
						.get(wvSubChannel.getCurrentItem());
				try {
					// In my-channel mode the button deletes the sub-channel from the database; in
					// any other game type it adds the sub-channel if it is not yet added.
					if (curGameType.isMyChannel()) {
						dbManager.deleteSubChannel(subChannel);

						int count = dbManager.queryAllSubChannelCount();
						// Once the last saved sub-channel is deleted, the fragment switches to the
						// first local game type, posts a change event for other listeners, and
						// rebuilds every level.
						if (count == 0) {
							List<GameType> gameTypes = appContext
									.getLocalGameTypes();
							if (gameTypes != null && gameTypes.size() > 0) {
								curGameType = gameTypes.get(0);

								GameTypeChangeEvent event = new GameTypeChangeEvent(
										curGameType);
								EventBus.getDefault().post(event);

								initChannel();
							}
						} else {
							// Checks the position before removal: with three items and the wheel
							// at 2, removal leaves two items, so the wheel must move back to 1 to
							// stay in range.
							boolean isLastItem = false;
							int index = wvSubChannel.getCurrentItem();
							if (index == subChannelWheelAdapter.getChannels()
									.size() - 1) {
								isLastItem = true;
							}

							subChannelWheelAdapter.getChannels().remove(
									subChannel);

							wvSubChannel.invalidateWheel(true);
							subChannelWheelAdapter.notifyDataChangedEvent();

							if (isLastItem) {
								wvSubChannel.setCurrentItem(index - 1);
							}

							// After removal a different sub-channel sits under the wheel, so its
							// logo and videos are loaded in its place.
							SubChannel current = subChannelWheelAdapter
									.getChannels().get(wvSubChannel.getCurrentItem());
							appContext.setImageView(R.drawable.mine_photo,
									current.getLogo(), ivChannelImage);
							getChannelVideo(false);
						}

					} else if (!subChannel.getIsAdded()) {
						dbManager.addSubChannel(subChannel);
						// Sets the in-memory flag too, so refreshEditButton shows the added state
						// for this object.
						subChannel.setIsAdded(true);
						refreshEditButton();
					}
				} catch (Exception e) {
					// Database errors are only printed; the wheel and button stay as they were.
					e.printStackTrace();
				}
			}
		});

		ivChannelImage = (CircleImageView) rootView
				.findViewById(R.id.channel_game_ad);

		wvSubChannel = (WheelView) rootView.findViewById(R.id.channel_game_nav);

		subChannelWheelAdapter = new SubChannelWheelAdapter(appContext);
		wvSubChannel.setViewAdapter(subChannelWheelAdapter);
		wvSubChannel.addScrollingListener(new OnWheelScrollListener() {

			@Override
			public void onScrollingStarted(WheelView wheel) {

			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				int position = wheel.getCurrentItem();
				List<SubChannel> subChannels = subChannelWheelAdapter
						.getChannels();
				// Guards against an empty wheel, where get(position) would throw.
				if (subChannels != null && subChannels.size() > 0) {
					SubChannel subChannel = subChannelWheelAdapter
							.getChannels().get(position);
					appContext.setImageView(R.drawable.mine_photo,
							subChannel.getLogo(), ivChannelImage);

					getChannelVideo(false);

					// A sub-channel whose last page has loaded disables pull-up loading; otherwise
					// pulling from the end asks for the next page.
					plvChannelVideo
							.setMode(subChannel.isLast() ? PullToRefreshBase.Mode.DISABLED
									: PullToRefreshBase.Mode.PULL_FROM_END);
					refreshEditButton();
				}

				linkSubChannel = -1;
			}
		});

		plvChannelVideo = (PullToRefreshListView) rootView
				.findViewById(R.id.channel_game_items);
		channelVideoAdapter = new ChannelVideoAdapter(appContext);
		plvChannelVideo.setAdapter(channelVideoAdapter);
		plvChannelVideo.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		// A transparent drawable hides the default spinner in the pull-up loading row.
		plvChannelVideo.getLoadingLayoutProxy().setLoadingDrawable(
				new ColorDrawable(0));

		plvChannelVideo
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						SubChannel subChannel = subChannelWheelAdapter
								.getChannels()
								.get(wvSubChannel.getCurrentItem());
						// The page index is raised before the request; the failure callback in
						// getChannelVideo lowers it again, so a failed page can be retried.
						if (!subChannel.isLast()) {
							subChannel.setIndex(subChannel.getIndex() + 1);
							getChannelVideo(true);
						} else {
							// Nothing more to load, so the refresh indicator is closed at once.
							plvChannelVideo.onRefreshComplete();
						}
					}
				});

		plvChannelVideo.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				// List positions sit one row ahead of the adapter items, so position 1 maps to
				// video 0 and position 0 is ignored.
				if (position > 0) {
					position -= 1;

					ChannelVideo video = channelVideoAdapter.getVideos().get(
							position);

					loadVideo(video.getVid());
				}
			}
		});
	}

	private void initChannel() {
		mHandler.sendEmptyMessage(JGConstant.LoadingShow);

		// In my-channel mode the strip is hidden and a single placeholder top channel at index 0
		// receives the saved sub-channels.
		if (curGameType != null && curGameType.isMyChannel()) {
			hlvTopChannel.setVisibility(View.GONE);

			topChannels = new ArrayList<TopChannel>();
			topChannels.add(new TopChannel());

			topChannelAdapter.setCurrent(0);
			topChannelAdapter.notifyDataSetChanged();

			try {
				List<SubChannel> subChannels = dbManager.queryAllSubChannel();
				setSubChannel(subChannels);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			hlvTopChannel.setVisibility(View.VISIBLE);

			getTopChannel();
		}
	}

	private void getTopChannel() {
		// gtype is held as a string and parsed here; a non-numeric value throws
		// NumberFormatException before any request is sent.
		int gtype = Integer.valueOf(curGameType.getGtype());

		mHandler.sendEmptyMessage(JGConstant.LoadingShow);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("gtype", gtype);
		AppClient.get("http://api.videoapp.example/api/action=topchannel", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						MobclickAgent.onEvent(appContext, "NetWorkRequest_Action:topchannel");
						// The field is set here, and the same list is also sent to the handler,
						// which passes it to setTopChannel.
						topChannels = JSONArray.parseArray(
								new String(responseBody), TopChannel.class);
						Message msg = mHandler.obtainMessage(
								MSG_SET_TOP_CHANNEL, topChannels);
						mHandler.sendMessage(msg);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						mHandler.sendEmptyMessage(JGConstant.LoadingHide);
						Toast.makeText(appContext, "网络请求失败", Toast.LENGTH_SHORT).show();
					}
				});
	}

	private void setTopChannel(List<TopChannel> channels) {
		// The default is the first entry; with linkTopChannel 5 and channel ctypes [3, 5, 8], the
		// loop selects index 1.
		int index = 0;

		topChannelAdapter.setChannels(channels);

		if (linkTopChannel != -1 && channels != null) {
			for (int i = 0; i < channels.size(); i++) {
				TopChannel channel = channels.get(i);
				if (channel.getCtype() == linkTopChannel) {
					index = i;
					break;
				}
			}
		}

		topChannelAdapter.setCurrent(index);
		topChannelAdapter.notifyDataSetChanged();
		// Scrolls the strip back to its start so the newly loaded list begins at the left.
		hlvTopChannel.scrollTo(0);

		if (channels != null && channels.size() > 0) {

			getSubChannel();
		} else {
			// With no top channels the loading view is hidden and the wheel and video list keep
			// their old contents.
			mHandler.sendEmptyMessage(JGConstant.LoadingHide);
		}
	}

	private void getSubChannel() {
		// Sub-channels already cached on the selected top channel are reused without a request.
		TopChannel topChannel = topChannels.get(topChannelAdapter.getCurrent());
		List<SubChannel> channels = topChannel.getSubChannels();
		if (channels == null || channels.size() == 0) {
			int gtype = Integer.valueOf(curGameType.getGtype());
			int channelType = topChannel.getCtype();

			mHandler.sendEmptyMessage(JGConstant.LoadingShow);
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("gtype", gtype);
			params.put("ctype", channelType);
			AppClient.get("http://api.videoapp.example/api/action=subchannel", params,
					new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							MobclickAgent.onEvent(appContext, "NetWorkRequest_Action:subchannel");
							List<SubChannel> channels = JSONArray.parseArray(
									new String(responseBody), SubChannel.class);
							Message msg = mHandler.obtainMessage(
									MSG_SET_SUB_CHANNEL, channels);
							mHandler.sendMessage(msg);
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							mHandler.sendEmptyMessage(JGConstant.LoadingHide);
							Toast.makeText(appContext, "网络请求失败", Toast.LENGTH_SHORT).show();
						}
					});
		} else {
			setSubChannel(channels);
		}
	}

	/**
	 * Caches the list on the current top channel, fills the wheel, picks the start item, then
	 * loads that item's videos.
	 */
	private void setSubChannel(List<SubChannel> channels) {
		if (channels != null && channels.size() > 0) {
			wvSubChannel.invalidateWheel(true);

			TopChannel topChannel = topChannels.get(topChannelAdapter
					.getCurrent());
			topChannel.setSubChannels(channels);

			subChannelWheelAdapter.setChannels(channels);
			subChannelWheelAdapter.notifyDataChangedEvent();

			int index = 0;
			if (linkSubChannel != -1) {
				// With linkSubChannel 42 and cids [10, 42], index 1 is selected; without a match
				// the first item stays selected.
				for (int i = 0; i < channels.size(); i++) {
					SubChannel channel = channels.get(i);
					if (channel.getCid() == linkSubChannel) {
						index = i;
						break;
					}
				}
			}

			wvSubChannel.setCurrentItem(index);

			plvChannelVideo.setMode(channels.get(index).isLast() ? PullToRefreshBase.Mode.DISABLED
					: PullToRefreshBase.Mode.PULL_FROM_END);
			refreshEditButton();

			appContext.setImageView(R.drawable.mine_photo, channels.get(index)
					.getLogo(), ivChannelImage);

			getChannelVideo(false);
		} else {
			// With a null or empty list the wheel, logo and video list are cleared and the edit
			// button is hidden.
			wvSubChannel.invalidateWheel(true);

			subChannelWheelAdapter.setChannels(channels);
			subChannelWheelAdapter.notifyDataChangedEvent();

			ivChannelImage.setImageResource(R.drawable.mine_photo);
			btnEditChannel.setVisibility(View.GONE);

			channelVideoAdapter.setVideos(null);
			channelVideoAdapter.notifyDataSetChanged();

			mHandler.sendEmptyMessage(JGConstant.LoadingHide);
		}
	}

	private void getChannelVideo(final boolean isLoadMore) {
		// Works on the sub-channel under the wheel; isLoadMore asks for the page held in its index
		// even when videos are cached.
		final SubChannel subChannel = subChannelWheelAdapter.getChannels().get(
				wvSubChannel.getCurrentItem());
		List<ChannelVideo> videos = subChannel.getChannelVideos();
		// A request is made only with no cached videos or for a further page; otherwise the cache
		// is shown directly.
		if (videos == null || videos.size() == 0 || isLoadMore) {
			int channelId = subChannel.getCid();

			mHandler.sendEmptyMessage(JGConstant.LoadingShow);
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("cid", channelId);
			params.put("order", ChannelVideo.ChannelVideoOrder.NEW.toString());
			// p is the sub-channel's page index, raised by the pull-up handler before a load-more
			// call.
			params.put("p", subChannel.getIndex());
			AppClient.get("http://api.videoapp.example/api/action=GetChannelVideo", params,
					new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							MobclickAgent.onEvent(appContext, "NetWorkRequest_Action:GetChannelVideo");
							JSONObject jsonObject = JSON.parseObject(new String(
									responseBody));
							// The response is an object whose LastPage flag and Content array give
							// the end-of-list state and this page's videos.
							boolean isLast = jsonObject.getBoolean("LastPage");
							List<ChannelVideo> videos = JSONArray.parseArray(
									jsonObject.getJSONArray("Content")
											.toJSONString(), ChannelVideo.class);

							// The sub-channel travels with the message so the handler stores the
							// page on the one that requested it, even if the wheel has moved
							// meanwhile.
							Message msg = mHandler
									.obtainMessage(MSG_SET_CHANNEL_VIDEO, subChannel);
							Bundle data = new Bundle();
							data.putBoolean("isLast", isLast);
							data.putSerializable("videos", (Serializable) videos);
							msg.setData(data);
							mHandler.sendMessage(msg);
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							// Closes the pull-up indicator and rolls back the index raised for
							// this page.
							plvChannelVideo.onRefreshComplete();
							if (isLoadMore) {
								subChannel.setIndex(subChannel.getIndex() - 1);
							}
							mHandler.sendEmptyMessage(JGConstant.LoadingHide);
						}
					});
		} else {
			setChannelVideo(videos, false);
		}
	}

	/**
	 * With isLoadMore false the cached list is shown as it is; with true the given page is
	 * appended. Each network page, the first one included, arrives through the handler with true
	 * and is appended.
	 */
	private void setChannelVideo(List<ChannelVideo> videos, boolean isLoadMore) {
		plvChannelVideo.onRefreshComplete();

		SubChannel subChannel = subChannelWheelAdapter.getChannels().get(
				wvSubChannel.getCurrentItem());

		List<ChannelVideo> totalVideos = subChannel.getChannelVideos();
		if (totalVideos == null) {
			totalVideos = new ArrayList<ChannelVideo>();
		}

		if (isLoadMore) {
			totalVideos.addAll(videos);
		}

		subChannel.setChannelVideos(totalVideos);

		channelVideoAdapter.setVideos(totalVideos);
		channelVideoAdapter.notifyDataSetChanged();
		// Uses the isLast flag the handler set just before this call.
		plvChannelVideo.setMode(subChannel.isLast() ? PullToRefreshBase.Mode.DISABLED
				: PullToRefreshBase.Mode.PULL_FROM_END);

		mHandler.sendEmptyMessage(JGConstant.LoadingHide);
	}

	// 加载视频
	private void loadVideo(final int videoId) {
		// The current login id and token are sent with the video id in the detail request.
		final int userId = appContext.getLoginId();
		final String userToken = appContext.getLoginToken();

		mHandler.sendEmptyMessage(JGConstant.LoadingShow);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("video_checkedid", videoId);
		params.put("user_id", userId);
		params.put("user_token", userToken);
		AppClient.get("https://api.videoapp.example/api/action=videoinfo", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						MobclickAgent.onEvent(appContext, "NetWorkRequest_Action:videoinfo");
						JSONObject object = JSON
								.parseObject(new String(responseBody));
						try {
							// A null result or any parse error is reported to the handler as
							// LoadVideoDetailFailed.
							Video video = Video.parse(object
									.getJSONObject("info"));
							if (video != null) {
								Message msg = mHandler
										.obtainMessage(JGConstant.LoadVideoDetailResult);
								msg.arg1 = JGConstant.LoadVideoDetailSucceed;
								msg.obj = video;
								mHandler.sendMessage(msg);
							} else {
								mHandler.sendMessage(mHandler.obtainMessage(
										JGConstant.LoadVideoDetailResult,
										JGConstant.LoadVideoDetailFailed, 0));
							}
						} catch (Exception e) {
							e.printStackTrace();
							mHandler.sendMessage(mHandler.obtainMessage(
									JGConstant.LoadVideoDetailResult, JGConstant.LoadVideoDetailFailed, 0));
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						mHandler.sendMessage(mHandler.obtainMessage(
								JGConstant.LoadVideoDetailResult, JGConstant.LoadVideoDetailFailed, 0));
					}
				});
	}

	@Override
	public void refresh() {
		// refresh may be called before onCreate has run; the guard skips it until the handler and
		// app context exist.
		if (mHandler != null && appContext != null) {
			initChannel();
		}
	}

	/**
	 * Sets the button's label and colours for the current mode and selection.
	 */
	private void refreshEditButton() {
		btnEditChannel.setVisibility(View.VISIBLE);
		if (curGameType.isMyChannel()) {
			btnEditChannel.setText("删除该频道");
			btnEditChannel.setTextColor(appContext.getResources().getColor(
					R.color.color_blue));
			btnEditChannel.setBackgroundResource(R.drawable.btn_channel_add);
		} else {
			SubChannel subChannel = subChannelWheelAdapter.getChannels().get(
					wvSubChannel.getCurrentItem());
			try {
				// The database lookup by cid decides the added state, overriding the in-memory
				// flag; if the lookup throws, the old flag is kept.
				SubChannel temp = dbManager.querySubChannelById(subChannel
						.getCid());
				subChannel.setIsAdded(temp == null ? false : true);
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (subChannel.getIsAdded()) {
				subChannel.setIsAdded(true);
				btnEditChannel.setText("√已添加");
				btnEditChannel.setBackgroundResource(R.drawable.btn_channel_added);
				btnEditChannel.setTextColor(appContext.getResources().getColor(
						R.color.color_yellow));
			} else {
				subChannel.setIsAdded(false);
				btnEditChannel.setText("＋添加到我的频道 ");
				btnEditChannel.setBackgroundResource(R.drawable.btn_channel_add);
				btnEditChannel.setTextColor(appContext.getResources().getColor(
						R.color.color_blue));
			}
		}
	}

	private class JgHandler extends Handler {

		/**
		 * A weak reference lets the fragment be collected while messages are still queued.
		 */
		private WeakReference<ChannelFragment> mOuter;

		public JgHandler(ChannelFragment fragment) {
			this.mOuter = new WeakReference<ChannelFragment>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			ChannelFragment outer = mOuter.get();

			// If the fragment is gone the message is ignored.
			if (outer != null) {
				List<TopChannel> channels = null;
				List<SubChannel> subChannels = null;

				switch (msg.what) {
				case MSG_SET_TOP_CHANNEL:
					channels = (List<TopChannel>) msg.obj;
					setTopChannel(channels);
					break;
				case MSG_SET_SUB_CHANNEL:
					subChannels = (List<SubChannel>) msg.obj;
					setSubChannel(subChannels);
					break;
				case MSG_SET_CHANNEL_VIDEO:
					Bundle data = msg.getData();
					List<ChannelVideo> videos = (List<ChannelVideo>) data
							.getSerializable("videos");
					boolean isLast = data.getBoolean("isLast");

					SubChannel subChannel = (SubChannel) msg.obj;
					subChannel.setIsLast(isLast);

					// Identity check: if the wheel now shows a different sub-channel, the page is
					// appended only to its owner's cache and the visible list stays unchanged.
					if (subChannel == subChannelWheelAdapter.getChannels().get(
							wvSubChannel.getCurrentItem())) {
						setChannelVideo(videos, true);
					} else {
						List<ChannelVideo> stored = subChannel.getChannelVideos();
						if (stored == null) {
							stored = new ArrayList<ChannelVideo>();
						}
						stored.addAll(videos);
						subChannel.setChannelVideos(stored);
						plvChannelVideo.onRefreshComplete();
					}
					break;
				// load a video by id
				case JGConstant.LoadVideoDetail:
					loadVideo(msg.arg1);
					break;
				// video info result: arg1 LoadVideoDetailSucceed on success, LoadVideoDetailFailed on error
				case JGConstant.LoadVideoDetailResult:
					// Hides the loading view for success and failure alike.
					if (mLoadingView != null) {
						mLoadingView.setVisibility(View.GONE);
					}
					if (msg.arg1 == JGConstant.LoadVideoDetailSucceed) {
						Video video = (Video) msg.obj;
						if (video != null) {
							Intent intent = new Intent(appContext,
									VideoDetailActivity.class);
							intent.putExtra("videoId", video.getCheckId());
							// The activity is started from the application context rather than an
							// activity, which Android allows only with FLAG_ACTIVITY_NEW_TASK.
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							appContext.startActivity(intent);
						}
					} else {
						appContext.toast(R.string.video_detail_load_error,
								Toast.LENGTH_SHORT);
					}
					break;
				// show loading view
				case JGConstant.LoadingShow:
					// Only a hidden view is made visible, so repeated show messages have no
					// further effect.
					if (mLoadingView != null
							&& mLoadingView.getVisibility() == View.GONE) {
						mLoadingView.setVisibility(View.VISIBLE);
					}
					break;
				// hide loading view
				case JGConstant.LoadingHide:
					if (mLoadingView != null) {
						mLoadingView.setVisibility(View.GONE);
					}
					break;
				}
			}
		}
	}
}
