/*
 * Shows the information panel for one video and turns taps on it into server requests for
 * downloading, favouriting, subscribing and sharing. The owner passes in the video detail, any
 * existing download record, the download resolutions and a live flag through setVideoInfo. setData
 * then copies them into the views that initView built. A favourite or subscription request changes
 * the matching flag on the detail only after the server reports success, then posts a message to
 * the handler, which redraws the affected button from that flag. Picking a resolution fetches the
 * chunk list for that format, checks free storage, stores a download record, announces it on the
 * event bus and starts the download service.
 */
package com.selnedor.tv.fragment;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.alibaba.fastjson.JSONObject;
import com.selnedor.tv.activity.LoginActivity;
import com.selnedor.tv.core.AppConfig;
import com.selnedor.tv.event.AddDownloadEvent;
import com.selnedor.tv.event.AddSubscribeEvent;
import com.selnedor.tv.event.DeleteSubscribeEvent;
import com.selnedor.tv.http.HttpHelper;
import com.selnedor.tv.model.CommonResponseModel;
import com.selnedor.tv.model.VideoChunkModel;
import com.selnedor.tv.model.VideoDetailModel;
import com.selnedor.tv.model.VideoDownloadModel;
import com.selnedor.tv.model.VideoUrlModel;
import com.selnedor.tv.popup.DownloadResolutionDialog;
import com.selnedor.tv.service.DownloadService;
import com.selnedor.tv.utils.EnumUtils;
import com.welvivio.app.utils.ImageUtils;
import com.selnedor.tv.utils.StorageUtils;
import com.welvivio.app.utils.StringUtils;
import com.selnedor.tv.utils.ToastHelper;
import com.selnedor.tv.utils.VideoChunkHelper;
import com.norvatix.widget.CircleImageView;
import com.norvatix.app.R;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Views are looked up once for each inflated root view. The data fields stay null until
 * setVideoInfo runs, and the click handlers read them when tapped rather than capturing them
 * earlier.
 */
public class VideoDetailInfoFragment extends BaseFragment {

	/**
	 * Message codes for the handler. In handleMessage each code selects a button redraw, the
	 * resolution dialog or the request-error toast.
	 */
	private static final int MSG_REFRESH_COLLECT = 1;
	private static final int MSG_REFRESH_SUBSCRIBE = 2;
	private static final int MSG_REFRESH_DOWNLOAD = 3;
	private static final int MSG_DOWNLOAD_VIDEO_ERROR = 5;
	private static final int MSG_SHOW_DOWNLOAD_RESOLUTION_DIALOG = 6;
	
	// 总体布局
	private View layoutShare;
	private View layoutDownload;
	private View layoutCollect;
	private ImageView ivDownload;
	private ImageView ivCollect;
	private TextView tvDownload;
	private TextView tvCollect;
	private CircleImageView civAuthor;
	private TextView tvAuthor;
	private TextView tvSubscribeCount;
	private TextView tvSubscribe;
	private TextView tvTitle;
	private TextView tvPlayCount;
	private TextView tvTime;
	private View layoutDescribe;
	private TextView tvDescribe;
	
	// 分辨率选择框
	private DownloadResolutionDialog resolutionDialog;

	// 数据实体
	private VideoDetailModel detail;
	/**
	 * The download record for this video, or null when there is none. While it is non-null the
	 * download tap does nothing, and downloadVideo sets it, so a second tap cannot queue the same
	 * video again.
	 */
	private VideoDownloadModel download;
	/**
	 * Format names offered in the resolution dialog. A tapped row's position indexes into this
	 * list, so the dialog has to show them in the same order.
	 */
	private List<String> resolutions;
	/**
	 * Picks the author type sent with subscribe and unsubscribe requests: anchor when true,
	 * contributor otherwise.
	 */
	private boolean isLive = false;

	// Handler对象
	private GhostHandler mHandler;

	/**
	 * Must be called after onCreateView, because setData writes straight into the views and the
	 * resolution dialog that initView creates. The detail must not be null, since setData and the
	 * favourite and subscribe handlers read its flags without checking.
	 */
	public void setVideoInfo(VideoDetailModel detail, VideoDownloadModel download, List<String> resolutions, boolean isLive) {
		this.detail = detail;
		this.download = download;
		this.resolutions = resolutions;
		this.isLive = isLive;
		setData();
	}

	/******************************** 基本方法——start *************************************/
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The sharing library is set up here with the hosting activity, and showShare repeats the
		// same call before each share.
		ShareSDK.initSDK(getActivity());

		// 初始化Handler实例（必须在主线程里初始化，否则无法接收消息）
		mHandler = new GhostHandler(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// A retained root view is reused, so initView runs only on the first inflation, and with
		// it the listener wiring and the dialog creation.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.page_video_detail_info, null);
			initView();
		}

		return rootView;
	}

	/**
	 * onPause()方法
	 */
	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * onResume()方法
	 */
	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * onDestroyView()方法
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	/**
	 * onDestroy()方法
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops any queued messages so that no redraw, dialog or toast runs from the queue after
		// the fragment is destroyed.
		mHandler.removeCallbacksAndMessages(null);
	}
	
	/******************************** 基本方法——end *************************************/

	/**
	 * Initialize view.
	 * <p>
	 * This method is used to initialize view.
	 * </p>
	 * 
	 */
	@Override
	protected void initView() {
		// 总体布局
		layoutShare = rootView.findViewById(R.id.layoutshare);
		layoutShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showShare();
			}
		});

		layoutDownload = rootView.findViewById(R.id.layoutDownload);
		// The download tap checks network limits first. On a limited network it only shows a
		// toast; otherwise it opens the resolution dialog, but only when no download record exists
		// yet.
		layoutDownload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (appContext.isNetworkLimited()) {
					// A limited network whose type reads as Wi-Fi gets the no-network message, and
					// any other type gets the limited-network message.
					if (appContext.getNetworkType() == ConnectivityManager.TYPE_WIFI) {
						ToastHelper.toast(mActivity, R.string.no_network, Toast.LENGTH_SHORT);
					} else {
						ToastHelper.toast(mActivity, R.string.network_limited, Toast.LENGTH_SHORT);
					}
				} else if (download == null) {
					// The dialog is shown through the handler rather than directly, so it appears
					// on the thread that created the handler.
					mHandler.sendEmptyMessage(MSG_SHOW_DOWNLOAD_RESOLUTION_DIALOG);
				}
			}
		});
		
		ivDownload = (ImageView) rootView.findViewById(R.id.ivDownload);
		tvDownload = (TextView) rootView.findViewById(R.id.tvDownload);

		layoutCollect = rootView.findViewById(R.id.layoutCollect);
		layoutCollect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Users who are not logged in are sent to the login screen. Otherwise the current
				// favourite flag decides whether this tap removes or adds the favourite, and the
				// button only changes after the server replies.
				if(!AppConfig.isLogin(mActivity)) {
					Intent intent = new Intent(mActivity, LoginActivity.class);
					startActivity(intent);
				} else if(detail.getIsFav()) {
					deleteCollect();	
				} else {
					addCollect();
				}
			}
		});
		
		ivCollect = (ImageView) rootView.findViewById(R.id.ivCollect);
		tvCollect = (TextView) rootView.findViewById(R.id.tvCollect);

		// 作者信息
		civAuthor = (CircleImageView) rootView.findViewById(R.id.civAuthor);
		tvAuthor = (TextView) rootView.findViewById(R.id.tvAuthor);
		tvSubscribeCount = (TextView) rootView.findViewById(R.id.tvSubscribeCount);
		tvSubscribe = (TextView) rootView.findViewById(R.id.tvSubscribe);
		// Follows the same pattern as the favourite button, keyed on the subscription flag of the
		// detail.
		tvSubscribe.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!AppConfig.isLogin(mActivity)) {
					Intent intent = new Intent(mActivity, LoginActivity.class);
					startActivity(intent);
				} else if(detail.getIsSub()) {
					deleteSubscribe();	
				} else {
					addSubscribe();
				}
			}
		});

		// 标题、描述、播放次数等信息
		tvTitle = (TextView) rootView.findViewById(R.id.tvTitle);
		tvPlayCount = (TextView) rootView.findViewById(R.id.tvPlayCount);
		tvTime = (TextView) rootView.findViewById(R.id.tvTime);
		layoutDescribe = rootView.findViewById(R.id.layoutDescribe);
		tvDescribe = (TextView) rootView.findViewById(R.id.tvDescribe);

		// 分辨率选择抽屉
		resolutionDialog = new DownloadResolutionDialog(mActivity);
		resolutionDialog.setOnResolutionClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row position maps directly to a format name; with three formats listed,
				// position 1 picks the second. That name is sent to the server along with the
				// video id.
				String format = resolutions.get(position);
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("vid", detail.getId());
				params.put("format", format);
				HttpHelper.getAsync(mActivity, "/video/url", "http://api.example/api/video/url", params, new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseString) {
						CommonResponseModel response = JSONObject.parseObject(responseString, CommonResponseModel.class);
						// There are three outcomes. A parsed URL model starts the download and
						// closes the dialog. An unsuccessful response or empty content posts the
						// error message and leaves the dialog open for another choice. A transport
						// failure shows the request-error toast directly.
						if(response.isSucceed()) {
							VideoUrlModel videoUrl = JSONObject.parseObject(response.getContent(), VideoUrlModel.class);
							if(videoUrl != null) {
								downloadVideo(videoUrl);
								resolutionDialog.dismiss();
							} else {
								mHandler.sendEmptyMessage(MSG_DOWNLOAD_VIDEO_ERROR);
							}
						} else {
							mHandler.sendEmptyMessage(MSG_DOWNLOAD_VIDEO_ERROR);
						}
					}
					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
						ToastHelper.toast(mActivity, R.string.http_request_error, Toast.LENGTH_SHORT);
					}
				});
			}
		});
	}

	/**
	 * Initialize data.
	 * <p>
	 * This method is used to initialize data.
	 * </p>
	 * 
	 */
	@Override
	protected void initData() {
	}

	/**
	 * Request data.
	 * <p>
	 * This method is used to request data.
	 * </p>
	 * 
	 */
	@Override
	protected void requestData() {
	}

	/**
	 * Set data.
	 * <p>
	 * This method is used to set data.
	 * </p>
	 * 
	 */
	@Override
	protected void setData() {
		// 是否已经下载
		if(download != null) {
			// A stored record switches the download button to its downloaded icon and text and
			// makes the icon unclickable; otherwise the plain download look is shown.
			ivDownload.setImageResource(R.drawable.icon_detail_downloaded);
			tvDownload.setText("已缓存");
			ivDownload.setClickable(false);
		} else {
			ivDownload.setImageResource(R.drawable.icon_detail_download);
			tvDownload.setText("缓存");
			ivDownload.setClickable(true);
		}
		
		// 是否已经收藏
		if(detail.getIsFav()) {
			tvCollect.setText("已收藏");
			ivCollect.setImageResource(R.drawable.icon_detail_collected);
		} else {
			tvCollect.setText("收藏");
			ivCollect.setImageResource(R.drawable.icon_detail_collect);
		}

		// 作者头像和名称
		ImageUtils.setImage(mActivity, civAuthor, detail.getPosterLogo(), R.drawable.icon_user_portrait_placeholder);
		tvAuthor.setText(detail.getPosterName());

		// 是否已经关注作者
		tvSubscribeCount.setText("订阅" + detail.getPosterSubCount());
		// The subscriber count is always shown, while the button text and background follow the
		// subscription flag. The handler's refresh case draws the same two states.
		if(detail.getIsSub()) {
			tvSubscribe.setText("已订阅");
			tvSubscribe.setBackgroundResource(R.drawable.bg_circle_middle_gray);
		} else {
			tvSubscribe.setText("+ 订阅");
			tvSubscribe.setBackgroundResource(R.drawable.bg_circle_yellow);
		}

		// 视频标题
		tvTitle.setText(detail.getTitle());

		// 视频播放次数
		tvPlayCount.setText(detail.getPlayCount() + "次播放");
		tvTime.setText(detail.getPubShortTime());

		// 视频描述
		String description = detail.getIntro();
		// An empty intro hides the whole description block and clears its text, so an earlier
		// description does not linger when new data arrives.
		if(StringUtils.isEmpty(description)) {
			layoutDescribe.setVisibility(View.GONE);
			tvDescribe.setText("");
		} else {
			layoutDescribe.setVisibility(View.VISIBLE);
			tvDescribe.setText(detail.getIntro());
		}
		
		// 分辨率选择框
		resolutionDialog.setResolutions(resolutions);
	}

	/******************************** inner class ****************************************/

	private class GhostHandler extends Handler {
		/**
		 * Weak reference to the fragment; when it has been cleared, handleMessage ignores the
		 * message.
		 */
		private WeakReference<VideoDetailInfoFragment> mOuter;

		public GhostHandler(VideoDetailInfoFragment fragment) {
			mOuter = new WeakReference<VideoDetailInfoFragment>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			VideoDetailInfoFragment outer = mOuter.get();
			if (outer != null) {
				// The favourite and subscribe cases redraw their buttons from the current flags on
				// the detail, so a sender only needs to update the flag before posting.
				switch (msg.what) {
				case MSG_REFRESH_COLLECT: {
					if(detail.getIsFav()) {
						tvCollect.setText("已收藏");
						ivCollect.setImageResource(R.drawable.icon_detail_collected);
					} else {
						tvCollect.setText("收藏");
						ivCollect.setImageResource(R.drawable.icon_detail_collect);
					}
				};
					break;
				case MSG_REFRESH_SUBSCRIBE: {
					if(detail.getIsSub()) {
						tvSubscribe.setText("已订阅");
						tvSubscribe.setBackgroundResource(R.drawable.bg_circle_middle_gray);
					} else {
						tvSubscribe.setText("+ 订阅");
						tvSubscribe.setBackgroundResource(R.drawable.bg_circle_yellow);
					}
				};
					break;
				case MSG_SHOW_DOWNLOAD_RESOLUTION_DIALOG: {
					// Shows the resolution dialog with the list that setData last gave it.
					resolutionDialog.show();
				};
					break;
				case MSG_DOWNLOAD_VIDEO_ERROR: {
					ToastHelper.toast(mActivity, R.string.http_request_error, Toast.LENGTH_SHORT);
				};
					break;
				}
			}
		}
	}

	/******************************** methods of operations that could be done on UI *****/
	
	private void downloadVideo(VideoUrlModel videoUrl) {
		// Nothing happens when the URL model is null or storage is short; the storage check shows
		// its own toast in that case. A null or empty chunk list also returns early, before any
		// record is written.
		if(videoUrl != null
				&& checkStorage(videoUrl.getFileSize())) {
			List<VideoChunkModel> chunks = videoUrl.getPlayList();
			if(chunks == null 
					|| chunks.size() <= 0) {
				return;
			}
			
			// The local path is the download folder plus the video id, so folder ".../download"
			// and id 42 give ".../download/42". Both the record and the concat file use this path.
			String filePath = AppConfig.getDownloadFolder(mActivity) + File.separator + detail.getId();
			// 插入数据库
			download = new VideoDownloadModel();
			download.setId(detail.getId());
			download.setTitle(detail.getTitle());
			download.setImg(detail.getImg());
			download.setPublished(detail.getPublished());
			download.setPubShortTime(detail.getPubShortTime());
			download.setPlayCount(detail.getPlayCount());
			download.setCommentCount(detail.getCommentCount());
			download.setFavouriteCount(detail.getFavouriteCount());
			download.setPosterSubCount(detail.getPosterSubCount());
			download.setPosterId(detail.getPosterId());
			download.setPosterName(detail.getPosterName());
			download.setPosterLogo(detail.getPosterLogo());
			download.setDuration(detail.getDuration());
			// The record starts with state 3 and zero downloaded bytes. Its total size comes from
			// the URL model, not from the detail.
			download.setState(3);
			download.setFilePath(filePath);
			download.setFileSize(videoUrl.getFileSize());
			download.setDownloadedSize(0L);
			download.setRecordTime(System.currentTimeMillis());
			download.setChunks(chunks);
			
			// The record is stored first, then announced with an AddDownloadEvent, then the concat
			// file is written from the play list. Only after that is the service started, so it
			// starts once the record is in the database.
			dbManager.insertVideoDownload(download);
			// 更新界面
			EventBus.getDefault().post(new AddDownloadEvent(download));

			// 生成本地文件
			VideoChunkHelper.generateOfflineConcatFile(filePath, detail.getId(), videoUrl.getPlayList());

			// 启动下载服务
			Intent intent = new Intent(mActivity, DownloadService.class);
			mActivity.startService(intent);

			// Switches the button to the same downloaded state that setData shows when a record
			// already exists.
			ivDownload.setImageResource(R.drawable.icon_detail_downloaded);
			tvDownload.setText("已缓存");
			ivDownload.setClickable(false);

			ToastHelper.toast(mActivity, R.string.add_to_download_queue_succeed, Toast.LENGTH_SHORT);
		}
	}
	
	/**
	 * 检测下载目录所在的存储空间
	 *
	 * @param fileSize 检测长度
	 * @return true 存储空间足够，false存储空间不足
	 */
	private boolean checkStorage(long fileSize) {
		boolean result = true;
		String downloadFolderPath = AppConfig.getDownloadFolder(mActivity);
		long available = StorageUtils.getAvailableExternalMemorySize(downloadFolderPath);
		// Bytes still to be fetched by downloads in progress count as already used. For example,
		// 800 MB available with 300 MB still pending leaves 500 MB. A 600 MB file then fails and
		// shows the not-enough-storage toast, while a 500 MB file passes because the test is
		// strictly less than.
		long downloading = dbManager.queryVideoDownloadRemainSize();
		// 可用空间需扣除仍在下载中的剩余大小
		if ((available - downloading) < fileSize) {
			ToastHelper.toast(mActivity, R.string.not_enough_storage, Toast.LENGTH_SHORT);
			result = false;
		}
		return result;
	}
	
	private void addCollect() {
		// The user id and token come from the stored login and are sent along with the video id
		// and the video content type.
		int userId = AppConfig.getUserId(mActivity);
		String userToken = AppConfig.getUserToken(mActivity);
		
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("uid", userId);
		params.put("token", userToken);
		params.put("favID", detail.getId());
		params.put("type", EnumUtils.ContentType.VIDEO.getKey());
		HttpHelper.getAsync(mActivity, "/user/fav", "https://api.example/api/user/fav", params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				CommonResponseModel response = JSONObject.parseObject(responseString, CommonResponseModel.class);
				// The server's message is shown whether or not the request succeeded. Only success
				// sets the favourite flag and triggers the redraw.
				ToastHelper.toast(mActivity, response.getMessage(), Toast.LENGTH_SHORT);
				if(response.isSucceed()) {
					detail.setIsFav(true);
					mHandler.sendEmptyMessage(MSG_REFRESH_COLLECT);
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				ToastHelper.toast(mActivity, R.string.http_request_error, Toast.LENGTH_SHORT);
			}
		});
	}

	/**
	 * Mirrors addCollect using the removal endpoint; on success the favourite flag becomes false.
	 */
	private void deleteCollect() {
		int userId = AppConfig.getUserId(mActivity);
		String userToken = AppConfig.getUserToken(mActivity);
		
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("uid", userId);
		params.put("token", userToken);
		params.put("favID", detail.getId());
		params.put("type", EnumUtils.ContentType.VIDEO.getKey());
		HttpHelper.getAsync(mActivity, "/user/delfav", "https://api.example/api/user/delfav", params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				CommonResponseModel response = JSONObject.parseObject(responseString, CommonResponseModel.class);
				ToastHelper.toast(mActivity, response.getMessage(), Toast.LENGTH_SHORT);
				if(response.isSucceed()) {
					detail.setIsFav(false);
					mHandler.sendEmptyMessage(MSG_REFRESH_COLLECT);
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				ToastHelper.toast(mActivity, R.string.http_request_error, Toast.LENGTH_SHORT);
			}
		});
	}
	
	private void addSubscribe() {
		int userId = AppConfig.getUserId(mActivity);
		String userToken = AppConfig.getUserToken(mActivity);
		
		int type;
		// Live content subscribes to the poster as an anchor, and other content as a contributor.
		if(isLive) {
			type = EnumUtils.AuthorType.ANCHOR.getKey();
		} else {
			type = EnumUtils.AuthorType.CONTRIBUTOR.getKey();
		}
		
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("uid", userId);
		params.put("token", userToken);
		params.put("subID", detail.getPosterId());
		params.put("type", type);
		// A final copy lets the anonymous response handler read the chosen type.
		final int finalType = type;
		HttpHelper.getAsync(mActivity, "/user/sub", "https://api.example/api/user/sub", params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				CommonResponseModel response = JSONObject.parseObject(responseString, CommonResponseModel.class);
				ToastHelper.toast(mActivity, response.getMessage(), Toast.LENGTH_SHORT);
				if(response.isSucceed()) {
					detail.setIsSub(true);
					mHandler.sendEmptyMessage(MSG_REFRESH_SUBSCRIBE);
					
					// Posted only on success, after the flag is set and the redraw message is
					// sent. It carries the same author type that was sent to the server.
					EventBus.getDefault().post(new AddSubscribeEvent(finalType));
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				ToastHelper.toast(mActivity, R.string.http_request_error, Toast.LENGTH_SHORT);
			}
		});
	}

	/**
	 * Mirrors addSubscribe using the removal endpoint. On success it clears the subscription flag
	 * and posts a DeleteSubscribeEvent with the same author type.
	 */
	private void deleteSubscribe() {
		int userId = AppConfig.getUserId(mActivity);
		String userToken = AppConfig.getUserToken(mActivity);
		
		int type;
		if(isLive) {
			type = EnumUtils.AuthorType.ANCHOR.getKey();
		} else {
			type = EnumUtils.AuthorType.CONTRIBUTOR.getKey();
		}
		
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("uid", userId);
		params.put("token", userToken);
		params.put("subID", detail.getPosterId());
		params.put("type", type);
		final int finalType = type;
		HttpHelper.getAsync(mActivity, "/user/delsub", "https://api.example/api/user/delsub", params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				CommonResponseModel response = JSONObject.parseObject(responseString, CommonResponseModel.class);
				ToastHelper.toast(mActivity, response.getMessage(), Toast.LENGTH_SHORT);
				if(response.isSucceed()) {
					detail.setIsSub(false);
					mHandler.sendEmptyMessage(MSG_REFRESH_SUBSCRIBE);
					
					EventBus.getDefault().post(new DeleteSubscribeEvent(finalType));
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				ToastHelper.toast(mActivity, R.string.http_request_error, Toast.LENGTH_SHORT);
			}
		});
	}
	
	/**
	 * Every share uses the same fixed text, links and site name; nothing from the current video is
	 * included.
	 */
	private void showShare() {
		ShareSDK.initSDK(getActivity());
		OnekeyShare oks = new OnekeyShare();

		// 关闭sso授权
		oks.disableSSOWhenAuthorize();

		// title标题
		oks.setTitle(getString(R.string.share));

		// titleUrl是标题的网络链接
		oks.setTitleUrl("http://share.example");

		// text是分享文本
		oks.setText("快快点击下载吧！");

		// url是分享的链接
		oks.setUrl("http://share.example");

		// comment是对这条分享的评论
		oks.setComment("xiedian ");

		// site是分享此内容的网站名称
		oks.setSite(getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl("http://share.example");
		// 启动分享GUI
		oks.show(getActivity());
	}
}
