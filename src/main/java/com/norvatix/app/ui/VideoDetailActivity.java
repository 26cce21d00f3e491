/*
 * Shows one video's detail page: an ijk-based player with a danmaku (scrolling comment) overlay on
 * top, and below it the author, counts, description, recommended videos and a paged comment list.
 * handleIntent reads the check id and either plays a finished local download or fetches the detail
 * over HTTP. Every network callback reports back by posting a numbered message to JgHandler, which
 * does the UI work on the main thread. setVideoDetail then fills the views, restarts
 * BarrageService for the new id and starts the recommend, URL and comment requests, and
 * MSG_START_VIDEO finally starts playback. Barrages arrive through EventBus into a synchronized
 * list that a one-second Timer task drains into the danmaku view, and full-screen and portrait
 * modes swap the controller buttons between two containers.
 */
package com.norvatix.app.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Layout;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welvivio.app.utils.DanmakuUtils;
import com.welvivio.app.utils.DensityUtil;
import com.welvivio.app.utils.DialogUtil;
import com.welvivio.app.utils.MultiVideoHelper;
import com.selnedor.tv.utils.ResolutionUtils;
import com.selnedor.tv.utils.ResolutionUtils.Resolution;
import com.welvivio.app.utils.ShareUtils;
import com.selnedor.tv.utils.StorageUtils;
import com.welvivio.app.utils.VideoPlayConfigHelper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.norvatix.app.R;
import com.norvatix.app.adapter.CommentAdapter;
import com.norvatix.app.adapter.DownloadResolutionAdapter;
import com.norvatix.app.adapter.HotBarrageAdapter;
import com.norvatix.app.adapter.RecommendVideoAdapter;
import com.norvatix.app.adapter.ResolutionAdapter;
import com.norvatix.app.adapter.VideoPlayRecommendAdapter;
import com.norvatix.app.bean.Barrage;
import com.norvatix.app.bean.CommentOfDetail;
import com.norvatix.app.bean.CommonResponse;
import com.norvatix.app.bean.DetailCommentsOfDetail;
import com.norvatix.app.bean.NewVideoUrl;
import com.norvatix.app.bean.UrlBean;
import com.norvatix.app.bean.Video;
import com.norvatix.app.bean.VideoLoad;
import com.norvatix.app.core.AppClient;
import com.norvatix.app.core.AppConfig;
import com.norvatix.app.core.AppException;
import com.norvatix.app.core.JGConstant;
import com.norvatix.app.db.VideoDBManager;
import com.norvatix.app.popup.DanmakuConfigPopupWindow;
import com.norvatix.app.popup.HotBarragePopupWindow;
import com.norvatix.app.popup.RecommendPopupWindow;
import com.norvatix.app.popup.ResolutionPopupWindow;
import com.norvatix.app.receiver.VideoDownloadReceiver;
import com.norvatix.app.service.BarrageService;
import com.norvatix.app.service.VideoDownloadService;
import com.norvatix.event.AddBarrageEvent;
import com.norvatix.event.BarrageChangeEvent;
import com.norvatix.event.BarrageShowEvent;
import com.norvatix.event.RefreshUserEvent;
import com.norvatix.event.StopLoadAndPlayEvent;
import com.norvatix.widget.CircleImageView;
import com.norvatix.widget.JgMediaController;
import com.norvatix.widget.JgVideoView;
import com.norvatix.widget.ListViewForScrollView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.meetme.android.horizontallistview.HorizontalListView;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.loader.ILoader;
import master.flame.danmaku.danmaku.loader.IllegalDataException;
import master.flame.danmaku.danmaku.loader.android.DanmakuLoaderFactory;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.android.DanmakuGlobalConfig;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;
import master.flame.danmaku.danmaku.parser.DanmakuFactory;
import master.flame.danmaku.danmaku.parser.IDataSource;
import master.flame.danmaku.danmaku.parser.android.BiliDanmukuParser;

import cz.msebera.android.httpclient.Header;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Holds all state for one detail page. Picking a recommended video does not start a new activity:
 * getVideoDetail reloads into this same instance, so most fields below are overwritten in place
 * and must be valid for whichever video is current.
 */
public class VideoDetailActivity extends BaseFragmentActivity {

	/**
	 * Intent extra key for the video's check id; handleIntent reads it with a default of -1, and
	 * -1 is treated as "no video" and closes the page.
	 */
	public static final String EXTRA_VIDEO_ID = "videoId";

	/**
	 * Message codes handled by JgHandler. The same switch also has case labels for
	 * JGConstant.LoadingShow and LoadingHide, so a new code that duplicates one of those values
	 * would not compile.
	 */
	private static final int MSG_GET_VIDEO_DETAIL_SUCCEED = 1;
	private static final int MSG_GET_VIDEO_DETAIL_FAILED = 2;
	private static final int MSG_GET_RECOMMEND_VIDEO_SUCCEED = 3;
	private static final int MSG_GET_HOT_BARRAGE_SUCCEED = 4;
	private static final int MSG_GET_COMMENT_SUCCEED = 5;
	private static final int MSG_SHOW_DOWNLOAD_RESOLUTION_DIALOG = 6;
	private static final int MSG_VIDEO_DOWNLOAD_START = 7;
	private static final int MSG_VIDEO_DOWNLOAD_ERROR = 8;
	private static final int MSG_START_VIDEO = 9;
	private static final int MSG_VIDEO_ERROR = 10;
	private static final int MSG_POST_BARRAGE_SUCCEED = 11;
	private static final int MSG_POST_BARRAGE_FAILED = 12;
	private static final int MSG_POST_APPLE_SUCCEED = 13;
	private static final int MSG_POST_APPLE_FAILED = 14;

	/**
	 * Carries a CommonResponse in Message.obj, both when the comment request succeeds and when it
	 * fails, so the handler always has a message to toast.
	 */
	private static final int MSG_POST_COMMENT = 15;
	
	private static final int MSG_ADD_COLLECT_SUCCEED = 16;
	private static final int MSG_ADD_COLLECT_FAILED = 17;
	private static final int MSG_DEL_COLLECT_SUCCEED = 18;
	private static final int MSG_DEL_COLLECT_FAILED = 19;
	private static final int MSG_ADD_SUBSCRIBE_SUCCEED = 20;
	private static final int MSG_ADD_SUBSCRIBE_FAILED = 21;
	private static final int MSG_DEL_SUBSCRIBE_SUCCEED = 22;
	private static final int MSG_DEL_SUBSCRIBE_FAILED = 23;

	/**
	 * Sent by the comment TextWatcher when the text grows past COMMENT_MAX_LENGTH and when it
	 * drops back to or below it; the handler answers by truncating the text and by swapping the
	 * input filter.
	 */
	private static final int MSG_COMMENT_LENGTH_LIMITED = 24;
	private static final int MSG_COMMENT_LENGTH_UNLIMITED = 25;
	/**
	 * Measured with String.length(), so this counts UTF-16 chars rather than visible characters.
	 */
	private static final int COMMENT_MAX_LENGTH = 150;

	/**
	 * Created in onCreate before any request is started, because every callback below posts to it;
	 * onDestroy clears whatever is still queued on it.
	 */
	private JgHandler mHandler;

	/**
	 * Opened from "setting.cfg"; in this class it is only read for the "HdDecoder" flag passed to
	 * the video view.
	 */
	private SharedPreferences sp;
	private VideoDBManager dbManager;

	/**
	 * Pixel sizes converted once in onCreate. fullScreenPlay and normalPlay use them to rebuild
	 * margins and heights; dp210 is the player's height in portrait.
	 */
	private int dp210;
	private int dp45;
	private int dp25;
	private int dp16;
	private int dp12;
	private int dp5;
	private int dp2;

	private int time = 0;
	/**
	 * Retry counter shared by two paths: the player error listener retries up to 5 times, and
	 * MSG_VIDEO_ERROR refetches the URL up to 3 times. onPrepared resets it to 0.
	 */
	private int errorTimes = 0;
	/**
	 * Playback position in milliseconds captured in onPause; onResume seeks back to it before
	 * resuming.
	 */
	private long pausePosition = 0;
	/**
	 * Cleared by the in-player new-barrage button, so coming back from BarrageCommentActivity does
	 * not seek and resume the player; onResume sets it back to true every time.
	 */
	private boolean needResume = true;

	/**
	 * Taken from the display metrics at onCreate and handed to the video view as its actual size;
	 * they are not re-read after a rotation.
	 */
	private int mScreenWidth;
	private int mScreenHeight;

	private JgVideoView mVideoView;
	private BaseDanmakuParser mParser;
	private IDanmakuView mDanmakuView;
	private AudioManager audioManager;
	private InputMethodManager imeManager;
	private Animation mLoadingAnimation;

	private PullToRefreshScrollView svVideoInfo;

	/**
	 * Current video. When a finished download exists, handleIntent assigns localVideo itself here,
	 * so VideoLoad is usable wherever a Video is expected.
	 */
	private Video video;
	/**
	 * Download record for the current check id, or null when none exists. A finished record
	 * switches playback to the local file and lets buffering and resume work without network
	 * permission.
	 */
	private VideoLoad localVideo;
	private List<Video> recommendVideos;
	/**
	 * Replaced wholesale by getHotBarrages; selectHotBarrage indexes into it by popup position.
	 */
	private List<String> hotBarrages;
	/**
	 * Accumulates every comment page; the first-page loaders replace it with a new list and
	 * pull-up appends to it.
	 */
	private List<CommentOfDetail> comments;
	/**
	 * Pending barrages waiting to be drawn. The Timer thread in AddDanmakuTask and onStop both
	 * lock on this list, so it must stay a synchronized list and must not be swapped while the
	 * timer runs.
	 */
	private List<Barrage> barrages;
	/**
	 * Only the first BarrageShowEvent adopts a list and starts the drawing timer; later events are
	 * ignored.
	 */
	private boolean isBarrageLoaded = false;

	private RelativeLayout layoutController;
	private RelativeLayout layoutControllerProgress;
	private View viewControllerSplit;
	private JgMediaController mController;
	private ImageButton ibLock;
	private ImageButton ibPlay;
	private TextView tvCurrentTime;
	private SeekBar seekBar;
	private TextView tvTotalTime;
	private ImageButton ibPrompt;
	private ImageView ivPrompt;
	private ImageButton ibDanmakuConfig;
	private ImageButton ibMoreConfig;
	private ImageButton ibBarrageSwitch;
	private ImageButton ibNewBarrage;
	private TextView tvHotWord;
	private TextView tvResolution;
	private TextView tvRecommend;
	private ImageButton ibFullScreen;

	private DanmakuConfigPopupWindow danmakuConfigPopupWindow;
	private HotBarragePopupWindow hotBarragePopupWindow;
	private ResolutionPopupWindow resolutionPopupWindow;
	private RecommendPopupWindow recommendPopupWindow;

	private VideoPlayRecommendAdapter videoPlayRecommendAdapter;
	private ResolutionAdapter resolutionAdapter;
	/**
	 * Play URLs per resolution, set by the URL responses and sorted ascending by setResolution.
	 * Both the resolution popup and the download dialog use their positions as indexes into it, so
	 * both adapters must show this same list in the same order.
	 */
	private List<UrlBean> resolutionUrls;
	private Dialog downloadResolutionDialog;
	private DownloadResolutionAdapter downloadResolutionAdapter;
	private HotBarrageAdapter hotBarrageAdapter;

	private View layoutBufferingProgress;
	private TextView tvBufferingProgress;
	private ImageView ivBufferingProgress;

	/**
	 * Toggled only by fullScreenPlay and normalPlay; the controller listeners, the back button and
	 * the touch dispatch all branch on it.
	 */
	private boolean isFullScreen = false;
	/**
	 * While true, touches only bring up the unlock bar, and the controller keeps its bars hidden.
	 */
	private boolean isLocked = false;
	private boolean isBarrageOn = true;
	/**
	 * Guards drawBarrage so only one Timer is scheduled per start.
	 */
	private boolean isBarrageInit = false;
	/**
	 * Set when playback completes so recordTime stops overwriting the history entry;
	 * getVideoDetail clears it for the next video.
	 */
	private boolean isComplete = false;
	/**
	 * Armed by each startVideo so the first onStart restores the saved position exactly once; it
	 * is cleared as soon as that attempt runs.
	 */
	private boolean isNeedSeek = true;

	private View layoutVolume;
	private TextView tvVolume;

	private View layoutLight;
	private TextView tvLight;

	private View layoutSeek;
	private ImageView ivSeek;
	private TextView tvSeekMode;
	private TextView tvSeekToTime;
	private TextView tvSeekToTotalTime;
	private TextView tvTimeSplit;

	private View layoutDescribe;
	private TextView tvDescribe;
	private ImageView ivMoreDescribe;

	private View layoutRecommend;
	private HorizontalListView hlvRecommend;
	private RecommendVideoAdapter recommendVideoAdapter;

	private ListViewForScrollView lvComment;
	private CommentAdapter commentAdapter;
	private View layoutComment;

	private Timer mTimer;

	/**
	 * Fixed pool of three threads created only when the danmaku view exists and shut down in
	 * onDestroy.
	 */
	private ExecutorService service;
	/**
	 * Current play URL. It is set by getVideo, by both URL responses and by a resolution change,
	 * and the player error listener reloads from it.
	 */
	private String url;

	private View layoutLock;
	private ImageButton ibVideoNewBarrage;
	private ImageButton ibVideoLock;
	private TextView tvNewApple;
	private TextView tvVideoAppleCount;
	private View layoutApple;

	private View mLoadingView;

	private View layoutVideoInfo;
	private View layoutVideoPlay;
	private View layoutControllerHeader;
	private TextView tvVideoTitle;

	private CircleImageView civAuthor;
	private TextView tvAuthor;
	private TextView tvFollowNum;
	private ImageView ivFollow;
	private ImageView ivDownload;
	private ImageView ivCollect;
	private ImageView ivShare;

	private TextView tvTitle;
	private TextView tvPubTime;
	private TextView tvPlayCount;
	private TextView tvBarrageCount;
	private TextView tvAppleCount;

	private ImageButton ibBack;

	private EditText etComment;

	/**
	 * Turned off while the handler truncates the text, because setText fires the TextWatcher again
	 * and would queue another length message.
	 */
	private boolean isListeningInput = true;
	/**
	 * True while the insertion-blocking filter is installed; the TextWatcher sends the unlimited
	 * message only in that state.
	 */
	private boolean isLimitInput = false;
	/**
	 * Prevents a second comment request until MSG_POST_COMMENT arrives for the first one.
	 */
	private boolean isPostingComment = false;

	@Override
	protected void onStop() {
		super.onStop();
		// Pauses the overlay and drops pending barrages under the list lock so the Timer task does
		// not draw stale ones later; the player is suspended rather than released.
		if (mDanmakuView != null && mDanmakuView.isPrepared()) {
			mDanmakuView.pause();
		}
		if (barrages != null) {
			synchronized (barrages) {
				barrages.clear();
			}
		}
		if (mVideoView != null) {
			mVideoView.suspend();
		}
	}

	@Override
	protected void onPause() {
		// The history entry is written before the position is read, so both reflect the moment the
		// page lost focus.
		recordTime();
		if (mVideoView != null) {
			pausePosition = mVideoView.getCurrentPosition();
		}
		super.onPause();
		if (mDanmakuView != null && mDanmakuView.isPrepared()) {
			mDanmakuView.pause();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Only a prepared and paused overlay is resumed; an unprepared one is left alone.
		if (mDanmakuView != null && mDanmakuView.isPrepared()
				&& mDanmakuView.isPaused()) {
			mDanmakuView.resume();
		}
		// Skipped once after the barrage editor was opened from the controller, then re-armed for
		// the next resume.
		if (mVideoView != null && needResume) {
			mVideoView.seekTo(pausePosition);
			mVideoView.resume();
		}
		needResume = true;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean dispatchTouchEvent(final MotionEvent ev) {
		// While locked, every touch shows the unlock bar and posts its own 5000 ms hide; the event
		// is still passed on to the views.
		if (isLocked) {
			layoutLock.setVisibility(View.VISIBLE);
			layoutLock.postDelayed(new Runnable() {

				@Override
				public void run() {
					layoutLock.setVisibility(View.GONE);
				}
			}, 5000);
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Order matters: events are unregistered first, BarrageService gets a stop change (option
		// 2) with the current position, and only then is it stopped and the pool, timer and
		// overlay released.
		EventBus.getDefault().unregister(this);
		sendBarrageChangeEvent(2);
		Intent intent = new Intent(this, BarrageService.class);
		stopService(intent);
		if (service != null) {
			service.shutdownNow();
			service = null;
		}
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		if (mDanmakuView != null) {
			mDanmakuView.release();
			mDanmakuView = null;
		}
		// Drops queued messages and delayed runnables such as the overlay hides and the resume
		// seek, so they do not run against a destroyed page.
		mHandler.removeCallbacksAndMessages(null);
		// Pairs with native_profileBegin in onCreate.
		IjkMediaPlayer.native_profileEnd();
	}

	@Override
	public void onBackPressed() {
		// In full screen, Back returns to portrait unless the screen is locked, in which case it
		// only reveals the unlock bar. In portrait it cancels the timer and releases the overlay
		// before finishing.
		if (isFullScreen) {
			if (!isLocked) {
				normalPlay();
			} else {
				layoutLock.setVisibility(View.VISIBLE);
			}
		} else {
			if (mTimer != null) {
				mTimer.cancel();
			}
			if (mDanmakuView != null) {
				mDanmakuView.release();
				mDanmakuView = null;
			}
			super.onBackPressed();
		}
	}

	@SuppressWarnings("unused")
	public void onEvent(StopLoadAndPlayEvent event) {
		// Equivalent to "no local record or the download has not finished": the prompt is skipped
		// while a finished local file is playing.
		if (localVideo == null
				|| (localVideo != null && !localVideo.isFinish())) {
			try {
				// Waits 100 ms on the posting thread before pausing; then a dialog asks whether to
				// leave. The first listener returns to portrait and the second restarts playback.
				Thread.sleep(100);
			} catch (Exception e) {
				e.printStackTrace();
			}
			mVideoView.pause();
			DialogUtil.dialog(VideoDetailActivity.this, "网络连接断开,是否退出？",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							normalPlay();
						}
					}, new android.content.DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							mVideoView.start();
						}
					});
		}
	}

	@SuppressWarnings("unused")
	public void onEvent(BarrageShowEvent event) {
		// A null list from the event is replaced by an empty synchronized list, so AddDanmakuTask
		// always has an object to lock on.
		if (!isBarrageLoaded) {
			barrages = event.getBarrages();
			if (barrages == null) {
				barrages = Collections
						.synchronizedList(new LinkedList<Barrage>());
			}
			drawBarrage();
			isBarrageLoaded = true;
		}
	}

	@SuppressWarnings("unused")
	public void onEvent(AddBarrageEvent event) {
		// Sends the event's text through the same path as a hot barrage: drawn locally at once,
		// then posted to the server.
		postBarrage(event.getBarrage());
	}

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);

		// Registered first so barrage events arriving during setup are not missed; onDestroy
		// unregisters.
		EventBus.getDefault().register(this);

		dp210 = DensityUtil.dip2px(appContext, 210);
		dp45 = DensityUtil.dip2px(appContext, 45);
		dp25 = DensityUtil.dip2px(appContext, 25);
		dp16 = DensityUtil.dip2px(appContext, 16);
		dp12 = DensityUtil.dip2px(appContext, 12);
		dp5 = DensityUtil.dip2px(appContext, 5);
		dp2 = DensityUtil.dip2px(appContext, 2);

		View rootView = getLayoutInflater().inflate(R.layout.page_video_detail,
				null);
		setContentView(rootView);

		sp = getSharedPreferences("setting.cfg", Context.MODE_PRIVATE);
		dbManager = appContext.getDbManager();
		audioManager = (AudioManager) appContext
				.getSystemService(Context.AUDIO_SERVICE);
		imeManager = (InputMethodManager) appContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		// Turns 720 degrees every 5000 ms about its centre, repeating forever, which is two turns
		// per five seconds for the buffering spinner.
		mLoadingAnimation = new RotateAnimation(0, 720,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		mLoadingAnimation.setInterpolator(new LinearInterpolator());
		mLoadingAnimation.setDuration(5000);
		mLoadingAnimation.setRepeatCount(Animation.INFINITE);
		mLoadingAnimation.setRepeatMode(Animation.RESTART);

		mHandler = new JgHandler(this);

		mScreenWidth = appContext.getResources().getDisplayMetrics().widthPixels;
		mScreenHeight = appContext.getResources().getDisplayMetrics().heightPixels;

		// Loads the native player libraries with the default loader before any JgVideoView is set
		// up.
		IjkMediaPlayer.loadLibrariesOnce(null);
		IjkMediaPlayer.native_profileBegin("libijkplayer.so");

		// Overlay added on top of the content and kept hidden until JGConstant.LoadingShow
		// arrives; its empty click listener is described below.
		mLoadingView = getLayoutInflater().inflate(R.layout.page_loading, null);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		addContentView(mLoadingView, params);
		// Swallow clicks so the content below the loading view cannot be touched
		mLoadingView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
		mLoadingView.setVisibility(View.GONE);

		// handleIntent must come last, because it can call setVideoDetail at once, and that needs
		// every view, adapter, popup and the download adapter already created.
		initView();
		initVideoController();
		initVideoView();
		initDanmakuView();
		initPopupWindow();
		initDownloadDialog();
		handleIntent();

	}

	@Override
	protected void initView() {
		layoutVideoInfo = findViewById(R.id.layoutVideoInfo);
		svVideoInfo = (PullToRefreshScrollView) findViewById(R.id.svVideoInfo);
		// Only pull-up is enabled. It loads the next comment page using the rid of the last loaded
		// comment as the cursor, or -1 when none is loaded; the first page is always requested
		// with 0.
		svVideoInfo.setMode(Mode.PULL_FROM_END);
		svVideoInfo
				.setOnRefreshListener(new OnRefreshListener2<ScrollView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {

					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						int cid = -1;
						if (comments != null && comments.size() > 0) {
							cid = comments.get(comments.size() - 1).getRid();
						}
						getComment(video.getTid(), cid);
					}
				});

		civAuthor = (CircleImageView) findViewById(R.id.civAuthor);
		tvAuthor = (TextView) findViewById(R.id.tvAuthor);
		tvFollowNum = (TextView) findViewById(R.id.tvFollowNum);
		ivFollow = (ImageView) findViewById(R.id.ivFollow);
		// Follow and unfollow are chosen from video.isBooked(), which the handler updates only
		// after the server confirms; logged-out users are sent to login.
		ivFollow.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (appContext.isLogin()) {
					if (!video.isBooked()) {
						addSubscribe();
					} else {
						deleteSubscribe();
					}
				} else {
					Intent intent = new Intent(VideoDetailActivity.this,
							LoginActivity.class);
					startActivity(intent);
				}
			}
		});

		ivDownload = (ImageView) findViewById(R.id.ivDownload);
		ivDownload.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog is offered only when downloads are allowed and no local record
				// exists. Otherwise a net type of 0 means no connection, and any other type means
				// a mobile network without permission.
				if (appContext.isCanLoad()) {
					if (localVideo == null) {
						Message message = mHandler.obtainMessage(
								MSG_SHOW_DOWNLOAD_RESOLUTION_DIALOG, url);
						mHandler.sendMessage(message);
					}
				} else {
					int type = appContext.getNetType();
					if (type == 0) {
						appContext.toast("当前没有可用网络，无法下载视频！", Toast.LENGTH_SHORT);
					} else {
						appContext
								.toast("当前为2G/3G网络，请在设置页面设置允许2G/3G网络下载播放！", Toast.LENGTH_SHORT);
					}
				}
			}
		});
		ivCollect = (ImageView) findViewById(R.id.ibCollect);
		ivCollect.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!appContext.isLogin()) {
					appContext.toast("请先登录！", Toast.LENGTH_SHORT);
					Intent intent = new Intent(VideoDetailActivity.this,
							LoginActivity.class);
					startActivity(intent);
				} else {
					if (!video.isCollected()) {
						addCollect();
					} else {
						deleteCollect();
					}
				}
			}
		});

		ivShare = (ImageView) findViewById(R.id.ivShare);
		ivShare.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ShareUtils.showShareVideo(appContext, true, appContext.getSharePath(), video.getCheckId(), "我正在使用星河影音观看" +video.getPosterName()+"的《" + video.getTitle() +"》，快来一起看最新视频和最全直播吧！");
			}
		});

		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvPubTime = (TextView) findViewById(R.id.tvPubTime);
		tvPlayCount = (TextView) findViewById(R.id.tvPlayCount);
		tvBarrageCount = (TextView) findViewById(R.id.tvBarrageCount);
		tvAppleCount = (TextView) findViewById(R.id.tvAppleCount);
		layoutDescribe = findViewById(R.id.layoutDescribe);
		tvDescribe = (TextView) findViewById(R.id.tvDescribe);
		ivMoreDescribe = (ImageView) findViewById(R.id.ivMoreDescribe);
		ivMoreDescribe.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reads the rendered layout. If the last visible line is ellipsized the
				// description is expanded to unlimited lines; otherwise it is collapsed back to 2
				// lines and the arrow flips.
				Layout layout = tvDescribe.getLayout();
				int curLines = layout.getLineCount();
				boolean isEllipsis = (layout.getEllipsisCount(curLines - 1) > 0);
				if (isEllipsis) {
					tvDescribe.setMaxLines(Integer.MAX_VALUE);
					ivMoreDescribe.setImageResource(R.drawable.icon_detail_arrow_up);
				} else {
					tvDescribe.setMaxLines(2);
					ivMoreDescribe.setImageResource(R.drawable.icon_detail_arrow_down);
				}
			}
		});

		layoutRecommend = findViewById(R.id.layoutRecommend);
		hlvRecommend = (HorizontalListView) findViewById(R.id.hlvRecommend);
		hlvRecommend.setDividerWidth(dp5);
		recommendVideoAdapter = new RecommendVideoAdapter(appContext);
		hlvRecommend.setAdapter(recommendVideoAdapter);
		hlvRecommend.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Stops the current player, loads any download record for the new id, then fetches
				// its detail; setVideoDetail later reuses the same views for it.
				mVideoView.stopPlayer();
				Video recommendVideo = recommendVideos.get(position);
				localVideo = dbManager.queryVideoLoadByCheckId(recommendVideo
						.getCheckId());
				getVideoDetail(recommendVideo.getCheckId());
			}
		});

		lvComment = (ListViewForScrollView) findViewById(R.id.lvComment);
		commentAdapter = new CommentAdapter(appContext, new Handler() {

			// The adapter's own messages: 0 replies to a comment (obj is its rid), 2 shows all its replies.
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 0) {
					Intent intent = new Intent(VideoDetailActivity.this, appContext.isLogin() ? CommentActivity.class : LoginActivity.class);
					intent.putExtra("mode", CommentActivity.MODE_REPLY);
					intent.putExtra("uid", (Integer) msg.obj);
					startActivity(intent);
				} else if (msg.what == 2) {
					Intent intent = new Intent(VideoDetailActivity.this, CommentMoreReply.class);
					intent.putExtra(VideoDetail.COMMENTOFDETAIL, (CommentOfDetail) msg.obj);
					startActivity(intent);
				}
			}
		});
		lvComment.setAdapter(commentAdapter);

		layoutComment = findViewById(R.id.layoutComment);
		layoutComment.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same checks as the keyboard Send action below: a login is required and empty
				// text is rejected before postComment is called.
				if (appContext.isLogin()) {
					String comment = etComment.getText().toString();
					if (comment == null || comment.equals("")) {
						appContext.toast("还没上膛，弹幕没法发射~射啊！！", Toast.LENGTH_SHORT);
					} else {
						postComment(comment);
					}
				} else {
					appContext.toast("您还没登录咧！！", Toast.LENGTH_SHORT);
				}
			}
		});

		etComment = (EditText) findViewById(R.id.etComment);
		etComment.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only IME_ACTION_SEND posts, but the listener returns true for every action, so
				// no editor action reaches the default handling.
				if (actionId == EditorInfo.IME_ACTION_SEND) {
					String comment = etComment.getText().toString();
					if (appContext.isLogin()) {
						if (comment == null || comment.equals("")) {
							appContext.toast("还没上膛，弹幕没法发射~射啊！！", Toast.LENGTH_SHORT);
						} else {
							postComment(comment);
						}
					} else {
						appContext.toast("您还没登录咧！！", Toast.LENGTH_SHORT);
					}
				}
				return true;
			}
		});
		
		etComment.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (isListeningInput) {
					// Uses the whole field's length rather than the change arguments. Example:
					// typing the 151st char sends the limited message, and deleting back to 150
					// sends the unlimited one only if the filter is on.
					int currentLength = etComment.getText().toString().length();
					if (!(COMMENT_MAX_LENGTH < currentLength)) {
						if (isLimitInput) {
							mHandler.sendEmptyMessage(MSG_COMMENT_LENGTH_UNLIMITED);
						}
					} else {
						mHandler.sendEmptyMessage(MSG_COMMENT_LENGTH_LIMITED);
					}
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});


	}

	private void initVideoController() {
		layoutVideoPlay = findViewById(R.id.layoutVideoPlay);

		layoutControllerHeader = findViewById(R.id.layoutControllerHeader);
		ibBack = (ImageButton) findViewById(R.id.ibBack);
		ibBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// In portrait, Back saves history, stops the player and finishes; in full screen
				// it only returns to portrait.
				if (!isFullScreen) {
					recordTime();
					mVideoView.stopPlayer();
					finish();
				} else {
					normalPlay();
				}
			}
		});

		tvVideoTitle = (TextView) findViewById(R.id.tvVideoTitle);

		ibLock = (ImageButton) findViewById(R.id.ibLock);
		ibLock.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				isLocked = true;
				mVideoView.setIsLocked(isLocked);
				mController.setIsLocked(isLocked);
				mController.hide();
				layoutLock.setVisibility(View.VISIBLE);
				layoutLock.postDelayed(new Runnable() {

					@Override
					public void run() {
						layoutLock.setVisibility(View.GONE);
					}
				}, 5000);
				// Pins the current landscape side so the sensor can no longer flip it: rotation 0
				// or 90 keeps normal landscape, and 180 or 270 keeps reverse landscape.
				int rotation = getWindowManager().getDefaultDisplay()
						.getRotation();
				if (rotation == Surface.ROTATION_0
						|| rotation == Surface.ROTATION_90) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				} else {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
				}
			}
		});

		layoutApple = findViewById(R.id.layoutApple);
		layoutApple.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Disabled before the request so repeated taps do not send twice. It is re-enabled
				// 2 s after the result, or at once when the user is not logged in.
				layoutApple.setClickable(false);
				if (appContext.isLogin()) {
					postApple();
				} else {
					appContext.toast("您还没登录咧！！", Toast.LENGTH_SHORT);
					layoutApple.setClickable(true);
				}
			}
		});

		layoutLock = findViewById(R.id.layoutLock);
		ibVideoNewBarrage = (ImageButton) findViewById(R.id.ibVideoNewBarrage);
		ibVideoNewBarrage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (appContext.isLogin()) {
					Intent intent = new Intent(VideoDetailActivity.this,
							BarrageCommentActivity.class);
					startActivity(intent);
				} else {
					appContext.toast("您还没登录咧！！", Toast.LENGTH_SHORT);
				}
			}
		});
		ibVideoLock = (ImageButton) findViewById(R.id.ibVideoLock);
		ibVideoLock.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				isLocked = false;
				mVideoView.setIsLocked(isLocked);
				mController.setIsLocked(isLocked);
				layoutLock.setVisibility(View.GONE);
				mController.show();
				// Unlocking hands orientation back to the sensor, within landscape.
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			}
		});
		tvNewApple = (TextView) findViewById(R.id.tvNewApple);
		tvVideoAppleCount = (TextView) findViewById(R.id.tvVideoAppleCount);

		layoutControllerProgress = (RelativeLayout) findViewById(R.id.layoutControllerProgress);
		ibPlay = (ImageButton) findViewById(R.id.mediacontroller_play_pause);
		seekBar = (SeekBar) findViewById(R.id.mediacontroller_seekbar);
		tvCurrentTime = (TextView) findViewById(R.id.mediacontroller_time_current);
		tvTimeSplit = (TextView) findViewById(R.id.tvTimeSplit);
		tvTotalTime = (TextView) findViewById(R.id.mediacontroller_time_total);
		ibFullScreen = (ImageButton) findViewById(R.id.ibFullScreen);
		ibFullScreen.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isFullScreen) {
					normalPlay();
				} else {
					fullScreenPlay();
				}
			}
		});

		ibPrompt = (ImageButton) findViewById(R.id.ibPrompt);
		ibPrompt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ivPrompt.setVisibility(View.VISIBLE);
			}
		});

		ivPrompt = (ImageView) findViewById(R.id.ivPrompt);
		ivPrompt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ivPrompt.setVisibility(View.GONE);
			}
		});

		ibDanmakuConfig = (ImageButton) findViewById(R.id.ibDanmakuConfig);
		ibDanmakuConfig.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mController.hide();
				danmakuConfigPopupWindow.showAtLocation(layoutVideoPlay,
						Gravity.RIGHT, 0, 0);
			}
		});

		ibMoreConfig = (ImageButton) findViewById(R.id.ibMoreConfig);
		ibMoreConfig.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		layoutController = (RelativeLayout) findViewById(R.id.layoutController);
		ibNewBarrage = (ImageButton) findViewById(R.id.ibNewBarrage);
		ibNewBarrage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (appContext.isLogin()) {
					needResume = false;
					Intent intent = new Intent(VideoDetailActivity.this,
							BarrageCommentActivity.class);
					startActivity(intent);
				} else {
					appContext.toast("您还没登录咧！！", Toast.LENGTH_SHORT);
				}
			}
		});

		ibBarrageSwitch = (ImageButton) findViewById(R.id.ibBarrageSwitch);
		// A saved switch of 1 means barrages on, shown with the "off" icon as the next action;
		// toggleBarrage writes 1 or 0 in the same sense.
		int switcher = VideoPlayConfigHelper.getDanmakuSwitch(appContext);
		if (switcher == 1) {
			ibBarrageSwitch.setImageResource(R.drawable.icon_player_barrage_off);
		} else {
			ibBarrageSwitch.setImageResource(R.drawable.icon_player_barrage_on);
		}
		ibBarrageSwitch.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				toggleBarrage();
			}
		});

		tvHotWord = (TextView) findViewById(R.id.tvHotWord);
		tvHotWord.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mController.hide();
				hotBarragePopupWindow.showAtLocation(layoutVideoPlay,
						Gravity.RIGHT, 0, 0);
			}
		});

		tvResolution = (TextView) findViewById(R.id.tvResolution);
		tvResolution.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mController.hide();
				resolutionPopupWindow.showAtLocation(layoutVideoPlay,
						Gravity.RIGHT, 0, 0);
			}
		});

		tvRecommend = (TextView) findViewById(R.id.tvRecommend);
		tvRecommend.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mController.hide();
				recommendPopupWindow.showAtLocation(layoutVideoPlay,
						Gravity.RIGHT, 0, 0);
			}
		});

		viewControllerSplit = findViewById(R.id.viewControllerSplit);

		layoutBufferingProgress = findViewById(R.id.layoutBufferingProgress);
		ivBufferingProgress = (ImageView) findViewById(R.id.ivBufferingProgress);
		tvBufferingProgress = (TextView) findViewById(R.id.tvBufferingProgress);

		layoutVolume = findViewById(R.id.layoutVolume);
		tvVolume = (TextView) findViewById(R.id.tvVolume);

		layoutLight = findViewById(R.id.layoutLight);
		tvLight = (TextView) findViewById(R.id.tvLight);

		layoutSeek = findViewById(R.id.layoutSeek);
		ivSeek = (ImageView) findViewById(R.id.ivSeek);
		tvSeekMode = (TextView) findViewById(R.id.tvSeekMode);
		tvSeekToTime = (TextView) findViewById(R.id.tvSeekToTime);
		tvSeekToTotalTime = (TextView) findViewById(R.id.tvSeekToTotalTime);

	}

	private void initVideoView() {
		mVideoView = (JgVideoView) findViewById(R.id.video_view);
		mVideoView.setActualWidth(mScreenWidth);
		mVideoView.setActualHeight(mScreenHeight);
		mVideoView.setVideoLayout(2);
		mVideoView.setIsFullScreen(isFullScreen);

		// Hardware decoding defaults to on when the preference was never written.
		mVideoView.setIsHardwareDecoder(sp.getBoolean("HdDecoder", true));
		mVideoView
				.setOnSettingChangeListener(new JgVideoView.OnSettingChangeListener() {

					@Override
					public void changeVolume(int curVolume) {
						layoutLight.setVisibility(View.GONE);
						layoutSeek.setVisibility(View.GONE);
						layoutVolume.setVisibility(View.VISIBLE);
						int currentVolume = audioManager
								.getStreamVolume(AudioManager.STREAM_MUSIC);
						int maxVolume = audioManager
								.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
						// curVolume is a change in percent. Example: stream at 7 of max 15 gives
						// 7*100/15 = 46 in int arithmetic, plus 10 gives 56, which is clamped to
						// 0..100 and set back as 56*15/100 = 8; the label shows "56%".
						int volumeValue = currentVolume * 100 / maxVolume
								+ curVolume;
						if (volumeValue < 0) {
							volumeValue = 0;
						} else if (volumeValue > 100) {
							volumeValue = 100;
						}
						audioManager.setStreamVolume(
								AudioManager.STREAM_MUSIC,
								volumeValue * maxVolume / 100, 0);
						tvVolume.setText(volumeValue + "%");
						// Each call posts its own 1 s hide, so the overlay disappears one second
						// after the first of several quick changes.
						mHandler.postDelayed(new Runnable() {

							@Override
							public void run() {
								layoutVolume.setVisibility(View.GONE);
							}
						}, 1000);
					}

					@Override
					public void changeLight(int curLight) {
						layoutVolume.setVisibility(View.GONE);
						layoutSeek.setVisibility(View.GONE);
						layoutLight.setVisibility(View.VISIBLE);

						WindowManager.LayoutParams lp = getWindow()
								.getAttributes();
						float current = lp.screenBrightness;
						// A negative window brightness means "follow the system", so the system
						// setting (0..255, default 255) is scaled to 0..1 as the starting value.
						if (current < 0) {
							current = Settings.System.getInt(getContentResolver(),
									Settings.System.SCREEN_BRIGHTNESS, 255) / 255f;
						}
						float bright = current + curLight / 100f;
						// The window never goes below 0.05, while the label can still read 0-4%.
						// Example: system 128 gives 0.502, plus 10 gives 0.602, and the label
						// shows "60%".
						if (bright < 0.05) {
							if (bright < 0) {
								bright = 0f;
							}
							lp.screenBrightness = 0.05f;
						} else {
							if (bright > 1) {
								bright = 1f;
								lp.screenBrightness = 1f;
							} else
								lp.screenBrightness = bright;
						}
						getWindow().setAttributes(lp);
						tvLight.setText((int) (bright * 100) + "%");
						mHandler.postDelayed(new Runnable() {

							@Override
							public void run() {
								layoutLight.setVisibility(View.GONE);
							}
						}, 1000);
					}

					@Override
					public void changeProgress(boolean isForward,
							float speedFactor, long position, long duration) {
						layoutVolume.setVisibility(View.GONE);
						layoutLight.setVisibility(View.GONE);
						layoutSeek.setVisibility(View.VISIBLE);

						if (isForward) {
							ivSeek.setImageResource(R.drawable.icon_player_forward);
						} else {
							ivSeek.setImageResource(R.drawable.icon_player_backward);
						}
						// Only the exact factors 2, 1 and 0.5 set a mode label; any other value
						// leaves the previous text.
						if (speedFactor == 2.0f) {
							tvSeekMode.setText("快速进退");
						} else if (speedFactor == 1f) {
							tvSeekMode.setText("中速进退");
						} else if (speedFactor == 0.5f) {
							tvSeekMode.setText("慢速进退");
						}
						// Milliseconds are rounded to the nearest second and split into h:m:s.
						// Example: 3725400 ms gives 3725 s, shown as 01:02:05.
						int toSeconds = (int) ((position / 1000.0) + 0.5);
						String seekToTime = String.format(Locale.US,
								"%02d:%02d:%02d", toSeconds / 3600,
								(toSeconds / 60) % 60, toSeconds % 60);
						int totalSeconds = (int) ((duration / 1000.0) + 0.5);
						String seekToTotalTime = String.format(Locale.US,
								"%02d:%02d:%02d", totalSeconds / 3600,
								(totalSeconds / 60) % 60, totalSeconds % 60);

						tvSeekToTime.setText(seekToTime);
						tvSeekToTotalTime.setText(seekToTotalTime);
						mHandler.postDelayed(new Runnable() {

							@Override
							public void run() {
								layoutSeek.setVisibility(View.GONE);
							}
						}, 1000);
					}
				});
		mVideoView.setOnInfoListener(new IMediaPlayer.OnInfoListener() {

			@Override
			public boolean onInfo(IMediaPlayer mp, int what, int extra) {
				switch (what) {
				// The player is paused while buffering and the spinner restarts at 0%.
				case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
					if (mVideoView.isPlaying()) {
						mVideoView.pause();
					}
					layoutBufferingProgress.setVisibility(View.VISIBLE);
					ivBufferingProgress.clearAnimation();
					ivBufferingProgress.startAnimation(mLoadingAnimation);
					tvBufferingProgress.setText("正在缓冲：0%");
					break;
				case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
					layoutBufferingProgress.setVisibility(View.GONE);
					ivBufferingProgress.clearAnimation();
					// After buffering, playback resumes only when network playback is allowed or a
					// finished local file is playing; otherwise it stays paused.
					if (appContext.isCanLoad()
							|| (localVideo != null && localVideo.isFinish())) {
						mVideoView.start();
					} else {
						mVideoView.pause();
					}
					break;
				}
				return true;
			}
		});
		mVideoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(IMediaPlayer mp) {
				// A successful prepare resets the retry budget shared with MSG_VIDEO_ERROR.
				errorTimes = 0;
				mController.show(-1);
			}
		});
		mVideoView
				.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {

					@Override
					public void onCompletion(IMediaPlayer mp) {
						// History is written before isComplete is set; at the end the position has
						// reached the duration, so recordTime stores the "watched to end" marker.
						recordTime();
						isComplete = true;
						normalPlay();
					}
				});
		mVideoView
				.setOnBufferingUpdateListener(new IMediaPlayer.OnBufferingUpdateListener() {

					@Override
					public void onBufferingUpdate(IMediaPlayer mp, int percent) {
						tvBufferingProgress.setText("正在缓冲：" + percent + "%");
					}
				});

		mVideoView
				.setLifeCycleListener(new JgVideoView.LifeCycleListener() {

					@Override
					public void onStop(JgVideoView view, IMediaPlayer mp,
							long duration) {
						// Each player state is forwarded to BarrageService with a code: start 0,
						// pause 1, stop 2, seek 3.
						sendBarrageChangeEvent(2);
						recordTime();
					}

					@Override
					public void onStart(JgVideoView view, final IMediaPlayer mp,
							long duration) {
						sendBarrageChangeEvent(0);
						// Keeps the screen bright and awake while the player runs.
						mp.setWakeMode(appContext, PowerManager.SCREEN_BRIGHT_WAKE_LOCK);
						// Runs once after each startVideo. A saved position above 0 and inside the
						// duration is sought to 1 s later. Example: 95 s of a 600000 ms video
						// seeks to 95000 and the toast shows 1 min 35 s; Integer.MAX_VALUE only
						// toasts a restart from the beginning.
						if (isNeedSeek) {
							if (appContext.isCanLoad()
									|| (localVideo != null && localVideo
											.isFinish())) {
								isNeedSeek = false;
								try {
									Video video = dbManager.getRecordVideo(
											VideoDetailActivity.this.video
													.getCheckId(), false);
									if (video != null) {
										final int lastPosition = video
												.getRecordTime();
										if (lastPosition > 0
												&& lastPosition != Integer.MAX_VALUE
												&& lastPosition * 1000 < mp
														.getDuration()) {
											mHandler.postDelayed(new Runnable() {

												@Override
												public void run() {
													if (mp != null) {
														mp.seekTo(lastPosition * 1000);
													}
												}
											}, 1000);
											mController.show(-1);
											appContext
													.toast(String
															.format("你上次已看到%d分%d秒正在跳转...",
																	lastPosition / 60,
																	lastPosition % 60),
															Toast.LENGTH_SHORT);
										} else if (lastPosition == Integer.MAX_VALUE) {
											appContext
													.toast("该片已经看完，正从头开始播放",
															Toast.LENGTH_SHORT);
										}
									}
								} catch (VideoDBManager.SQLException e) {
									e.printStackTrace();
								}
							} else {
								// Without network permission or a finished download, the started
								// player is paused again at once.
								mVideoView.pause();
							}
						}
					}

					@Override
					public void onSeekTo(JgVideoView view, IMediaPlayer mp,
							long duration) {
						sendBarrageChangeEvent(3);
						// Keeps the overlay's clock on the player's new position so barrages match
						// the video time.
						mDanmakuView.seekTo(mp.getCurrentPosition());
					}

					@Override
					public void onPause(JgVideoView view, IMediaPlayer mp,
							long duration) {
						sendBarrageChangeEvent(1);
					}
				});
		mVideoView
				.setOnErrorListener(new IMediaPlayer.OnErrorListener() {

					@Override
					public boolean onError(IMediaPlayer mp, int what, int extra) {
						// Only the error pair what 1, extra -5 is retried: the listener sleeps 300
						// ms on the calling thread, then reloads the same url, up to 5 times. Any
						// other error, or the sixth, toasts and finishes the page.
						if (errorTimes < 5 && what == 1 && extra == -5) {
							try {
								Thread.sleep(300);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							mVideoView.stopPlayback();
							mVideoView.setVideoPath(url);
							errorTimes++;
						} else {
							appContext.toast("视频出错啦，请稍后再试！", Toast.LENGTH_SHORT);
							finish();
							errorTimes = 0;
						}

						return true;
					}
				});

		mController = (JgMediaController) findViewById(R.id.video_controller);
		mController.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returns false so touches fall through to the controller's own handling.
				return false;
			}
		});
		mController.setOnHiddenListener(new JgMediaController.OnHiddenListener() {

			@Override
			public void onHidden() {

				// In full screen, hiding removes the bottom bar and lock button only when
				// unlocked, so a locked screen keeps its lock button; the gift button is always
				// hidden.
				if (isFullScreen) {
					if (!isLocked) {
						viewControllerSplit.setVisibility(View.GONE);
						layoutController.setVisibility(View.GONE);
						ibLock.setVisibility(View.GONE);
					}
					layoutApple.setVisibility(View.GONE);
				}
			}
		});
		mController.setOnShownListener(new JgMediaController.OnShownListener() {

			@Override
			public void onShown() {
				// Portrait never shows the full-screen bars, lock or gift button, whatever the
				// controller's state.
				if (isFullScreen) {
					if (!isLocked) {
						viewControllerSplit.setVisibility(View.VISIBLE);
						layoutController.setVisibility(View.VISIBLE);
						layoutApple.setVisibility(View.VISIBLE);
					}
					ibLock.setVisibility(View.VISIBLE);
				} else {
					viewControllerSplit.setVisibility(View.GONE);
					layoutController.setVisibility(View.GONE);
					ibLock.setVisibility(View.GONE);
					layoutApple.setVisibility(View.GONE);
				}
			}
		});
		mController.setInstantSeeking(true);

		mVideoView.setMediaController(mController);
	}

	private void initDanmakuView() {
		int allPosition = VideoPlayConfigHelper.getDanmakuPosition(appContext);
		// The saved position is a bit mask: each DanmakuPosition value that is set makes its kind
		// visible. The colourful bit removes the colour whitelist; without it only white barrages
		// are allowed.
		if ((DanmakuUtils.DanmakuPosition.TOP.getValue() & allPosition) > 0) {
			DanmakuGlobalConfig.DEFAULT.setFTDanmakuVisibility(true);
		} else {
			DanmakuGlobalConfig.DEFAULT.setFTDanmakuVisibility(false);
		}
		if ((DanmakuUtils.DanmakuPosition.BOTTOM.getValue() & allPosition) > 0) {
			DanmakuGlobalConfig.DEFAULT.setFBDanmakuVisibility(true);
		} else {
			DanmakuGlobalConfig.DEFAULT.setFBDanmakuVisibility(false);
		}
		if ((DanmakuUtils.DanmakuPosition.RTL.getValue() & allPosition) > 0) {
			DanmakuGlobalConfig.DEFAULT.setR2LDanmakuVisibility(true);
		} else {
			DanmakuGlobalConfig.DEFAULT.setR2LDanmakuVisibility(false);
		}
		if ((DanmakuUtils.DanmakuPosition.COLORFUL.getValue() & allPosition) > 0) {
			DanmakuGlobalConfig.DEFAULT.setColorValueWhiteList(null);
		} else {
			DanmakuGlobalConfig.DEFAULT.setColorValueWhiteList(Color.WHITE);
		}

		float alpha = VideoPlayConfigHelper.getDanmakuAlpha(appContext);
		DanmakuGlobalConfig.DEFAULT.setDanmakuTransparency(alpha);
		float textSize = VideoPlayConfigHelper.getDanmakuTextSize(appContext);
		// A stored 0 is treated as "never set": text size, speed and stroke width fall back to
		// 1.0.
		if (textSize == 0) {
			textSize = 1.0f;
		}
		DanmakuGlobalConfig.DEFAULT.setScaleTextSize(textSize);
		int maxNum = VideoPlayConfigHelper.getDanmakuMaxNum(appContext);
		DanmakuGlobalConfig.DEFAULT.setMaximumVisibleSizeInScreen(maxNum);
		float speed = VideoPlayConfigHelper.getDanmakuSpeed(appContext);
		if (speed == 0) {
			speed = 1.0f;
		}
		DanmakuGlobalConfig.DEFAULT.setScrollSpeedFactor(speed);
		float stokeWidth = VideoPlayConfigHelper
				.getDanmakuShadowStokeWidth(appContext);
		if (stokeWidth == 0) {
			stokeWidth = 1.0f;
		}
		DanmakuGlobalConfig.DEFAULT.setDanmakuStyle(
				DanmakuGlobalConfig.DANMAKU_STYLE_STROKEN, stokeWidth);

		// Setup is skipped when the layout has no overlay view, but later methods such as
		// toggleBarrage and onSeekTo use it without a null check.
		mDanmakuView = (IDanmakuView) findViewById(R.id.viewDanmaku);
		if (mDanmakuView != null) {
			// An empty parser lets the overlay prepare at once; all barrages are added live later
			// through addDanmaku.
			mParser = createParser(null);
			mDanmakuView.setCallback(new DrawHandler.Callback() {

				@Override
				public void updateTimer(DanmakuTimer timer) {
				}

				@Override
				public void prepared() {
					mDanmakuView.start();
				}
			});
			mDanmakuView.prepare(mParser);
			mDanmakuView.showFPS(false);
			mDanmakuView.enableDanmakuDrawingCache(true);
			service = Executors.newFixedThreadPool(3);
			// Stays hidden in portrait; fullScreenPlay shows it when the saved switch is 1.
			mDanmakuView.hide();
		}
	}

	private void initPopupWindow() {
		danmakuConfigPopupWindow = new DanmakuConfigPopupWindow(appContext);
		danmakuConfigPopupWindow
				.setOnDanmakuConfigChangedListener(new DanmakuConfigPopupWindow.OnDanmakuConfigChangedListener() {

					@Override
					public void showPosition(int position) {
						int allPosition = VideoPlayConfigHelper
								.getDanmakuPosition(appContext);
						// Updates the mask by plain addition, so each bit must be reported exactly
						// once while it is unset; adding a value that is already set would carry
						// into another bit. hidePosition subtracts in the same way.
						VideoPlayConfigHelper
								.setDanmakuPosition(appContext, allPosition
										+ position);
						if (position == DanmakuUtils.DanmakuPosition.TOP
								.getValue()) {
							DanmakuGlobalConfig.DEFAULT
									.setFTDanmakuVisibility(true);
						} else if (position == DanmakuUtils.DanmakuPosition.BOTTOM
								.getValue()) {
							DanmakuGlobalConfig.DEFAULT
									.setFBDanmakuVisibility(true);
						} else if (position == DanmakuUtils.DanmakuPosition.RTL
								.getValue()) {
							DanmakuGlobalConfig.DEFAULT
									.setR2LDanmakuVisibility(true);
						} else if (position == DanmakuUtils.DanmakuPosition.COLORFUL
								.getValue()) {
							DanmakuGlobalConfig.DEFAULT.setColorValueWhiteList();
						}
					}

					@Override
					public void hidePosition(int position) {
						int allPosition = VideoPlayConfigHelper
								.getDanmakuPosition(appContext);
						VideoPlayConfigHelper
								.setDanmakuPosition(appContext, allPosition
										- position);
						if (position == DanmakuUtils.DanmakuPosition.TOP
								.getValue()) {
							DanmakuGlobalConfig.DEFAULT
									.setFTDanmakuVisibility(false);
						} else if (position == DanmakuUtils.DanmakuPosition.BOTTOM
								.getValue()) {
							DanmakuGlobalConfig.DEFAULT
									.setFBDanmakuVisibility(false);
						} else if (position == DanmakuUtils.DanmakuPosition.RTL
								.getValue()) {
							DanmakuGlobalConfig.DEFAULT
									.setR2LDanmakuVisibility(false);
						} else if (position == DanmakuUtils.DanmakuPosition.COLORFUL
								.getValue()) {
							DanmakuGlobalConfig.DEFAULT
									.setColorValueWhiteList(Color.WHITE);
						}
					}

					@Override
					public void changeAlpha(float alpha) {
						VideoPlayConfigHelper.setDanmakuAlpha(appContext, alpha);
						DanmakuGlobalConfig.DEFAULT
								.setDanmakuTransparency(alpha);
					}

					@Override
					public void changeTextSize(float textSize) {
						VideoPlayConfigHelper.setDanmakuTextSize(appContext,
								textSize);
						// A stored 0 is applied here as 0.9, while startup applies it as 1.0.
						DanmakuGlobalConfig.DEFAULT
								.setScaleTextSize(textSize == 0 ? 0.9f
										: textSize);
					}

					@Override
					public void changeMaxNum(int maxNum) {
						VideoPlayConfigHelper.setDanmakuMaxNum(appContext,
								maxNum);
						DanmakuGlobalConfig.DEFAULT
								.setMaximumVisibleSizeInScreen(maxNum);
					}

					@Override
					public void changeSpeed(float speed) {
						VideoPlayConfigHelper.setDanmakuSpeed(appContext, speed);
						DanmakuGlobalConfig.DEFAULT
								.setScrollSpeedFactor(speed == 0 ? 1.0f : speed);
					}

					@Override
					public void changeStokeWidth(float stokeWidth) {
						VideoPlayConfigHelper.setDanmakuShadowStokeWidth(
								appContext, stokeWidth);
						DanmakuGlobalConfig.DEFAULT.setDanmakuStyle(
								DanmakuGlobalConfig.DANMAKU_STYLE_STROKEN,
								stokeWidth == 0 ? 1.0f : stokeWidth);
					}
				});

		hotBarragePopupWindow = new HotBarragePopupWindow(appContext);
		hotBarrageAdapter = new HotBarrageAdapter(appContext);
		hotBarragePopupWindow.setAdapter(hotBarrageAdapter);
		hotBarragePopupWindow
				.setOnHotBarrageSelectedListener(new HotBarragePopupWindow.OnHotBarrageSelectedListener() {

					@Override
					public void selectHotBarrage(int position) {
						// Only a logged-in user can send a hot barrage; the popup closes only
						// after sending.
						if (appContext.isLogin()) {
							String barrage = hotBarrages.get(position);
							postBarrage(barrage);
							hotBarragePopupWindow.dismiss();
						} else {
							appContext.toast("您还没登录咧！！", Toast.LENGTH_SHORT);
						}

					}

				});

		resolutionPopupWindow = new ResolutionPopupWindow(appContext);
		resolutionAdapter = new ResolutionAdapter(appContext);
		resolutionPopupWindow.setAdapter(resolutionAdapter);
		resolutionPopupWindow
				.setOnResolutionChangedListener(new ResolutionPopupWindow.OnResolutionChangedListener() {

					@Override
					public void changeResolution(int position) {
						// Position indexes the sorted resolutionUrls. The current position is read
						// before stopPlayback, because after the reload the player starts from
						// zero and is sought back to it.
						UrlBean resolutionUrl = resolutionUrls.get(position);
						int resolution = resolutionUrl.getResolution();
						resolutionAdapter.setCurrentResolution(resolution);
						url = resolutionUrl.getUrl();
						tvResolution.setText(ResolutionUtils
								.getShortLabelByKey(resolution));

						resolutionPopupWindow.dismiss();
						long currentPosition = mVideoView.getCurrentPosition();
						mVideoView.stopPlayback();
						mVideoView.setVideoPath(url);
						mVideoView.seekTo(currentPosition);
						mVideoView.start();
					}
				});

		recommendPopupWindow = new RecommendPopupWindow(appContext);
		videoPlayRecommendAdapter = new VideoPlayRecommendAdapter(appContext);
		recommendPopupWindow.setAdapter(videoPlayRecommendAdapter);
		recommendPopupWindow
				.setOnRecommendSelectedListener(new RecommendPopupWindow.OnRecommendSelectedListener() {

					@Override
					public void selectRecommend(int position) {
						recommendPopupWindow.dismiss();
						// Same path as tapping a recommended item in the info section.
						mVideoView.stopPlayer();
						Video recommendVideo = recommendVideos.get(position);
						localVideo = dbManager
								.queryVideoLoadByCheckId(recommendVideo
										.getCheckId());
						getVideoDetail(recommendVideo.getCheckId());
					}
				});
	}

	private void initDownloadDialog() {
		// Free space is measured once, when the dialog is built, so a later change in storage is
		// not seen while this page lives.
		final long storageSize = StorageUtils
				.getAvailableExternalMemorySize(appContext
						.getSaveVideoPath());
		downloadResolutionDialog = new Dialog(this,
				R.style.Theme_HalfTranslucent);
		final View dialogView = View.inflate(this,
				R.layout.dialog_download, null);
		TextView tvCancel = (TextView) dialogView
				.findViewById(R.id.cancel);
		tvCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				downloadResolutionDialog.dismiss();
			}
		});
		final ListView lvDownloadResolution = (ListView) dialogView
				.findViewById(R.id.resolution_lv);
		downloadResolutionAdapter = new DownloadResolutionAdapter(appContext);
		// resolutionUrls is still null here; setResolution hands the real list to this adapter
		// after the URL arrives.
		downloadResolutionAdapter.setUrls(resolutionUrls);
		lvDownloadResolution.setAdapter(downloadResolutionAdapter);
		lvDownloadResolution.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					VideoDBManager manager = appContext.getDbManager();
					if (manager != null) {
						VideoLoad load = new VideoLoad(video);
						List<VideoLoad> loads = new ArrayList<VideoLoad>();
						load.setFileUrl(appContext.getSaveVideoPath()+ video.getId());
						// Only apisource 1 counts as new; for others the selected URL is stored on
						// the record as well.
						load.setNew(video.getApisource() == 1);
						load.setDownLoadPart(0);
						load.setFinish(false);
						load.setStart(true);
						loads.add(load);
						Intent intent = new Intent(appContext,
								VideoDownloadService.class);
						intent.putExtra("video", load);
						UrlBean urlBean = resolutionUrls.get(position);
						String type = urlBean.getType();
						// Maps the format to the record's type code: flv 3, mp4 0, hd2 1, hd3 2;
						// any other format keeps the record's default type.
						if (type.equals("flv")) {
							load.setType(3);
						} else if (type.equals("mp4")) {
							load.setType(0);
						} else if (type.equals("hd2")) {
							load.setType(1);
						} else if (type.equals("hd3")) {
							load.setType(2);
						}
						if (!load.isNew()) {
							load.setUrl(urlBean.getUrl());
						}
						load.setTotalSize(urlBean.getSize());

						// Requires 50 MiB (52428800 bytes) free. On success localVideo becomes the
						// new record, so the download button will not reopen the dialog; any
						// exception sends MSG_VIDEO_DOWNLOAD_ERROR, and the dialog is dismissed in
						// every case.
						if (storageSize < 50 * 1024 * 1024) {
							appContext.toast("空间不够", Toast.LENGTH_SHORT);
						} else {
							manager.addVideos(loads);
							mHandler.sendEmptyMessage(MSG_VIDEO_DOWNLOAD_START);
							appContext.startService(intent);
							ivDownload.setImageResource(R.drawable.icon_detail_downloaded);
							localVideo = load;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(MSG_VIDEO_DOWNLOAD_ERROR);
				}
				downloadResolutionDialog.dismiss();
			}
		});
		downloadResolutionDialog.setContentView(dialogView);
		downloadResolutionDialog.setCancelable(true);
		downloadResolutionDialog.setCanceledOnTouchOutside(true);
	}

	private BaseDanmakuParser createParser(InputStream stream) {

		// With no stream, a parser returning an empty Danmakus is enough for the view to prepare.
		// Otherwise the stream is read in the library's bilibili XML format, and a load failure is
		// only logged before parsing whatever the loader holds.
		if (stream == null) {
			return new BaseDanmakuParser() {

				@Override
				protected Danmakus parse() {
					return new Danmakus();
				}
			};
		}

		ILoader loader = DanmakuLoaderFactory
				.create(DanmakuLoaderFactory.TAG_BILI);

		try {
			loader.load(stream);
		} catch (IllegalDataException e) {
			e.printStackTrace();
		}
		BaseDanmakuParser parser = new BiliDanmukuParser();
		IDataSource<?> dataSource = loader.getDataSource();
		parser.load(dataSource);
		return parser;
	}

	private void handleIntent() {
		Intent intent = getIntent();
		if (intent != null) {
			// A finished download is shown straight from the database record without a network
			// request; an unfinished or missing one falls back to fetching the detail.
			int checkId = intent.getIntExtra(EXTRA_VIDEO_ID, -1);
			if (checkId != -1) {
				localVideo = dbManager.queryVideoLoadByCheckId(checkId);
				if (localVideo != null && localVideo.isFinish()) {
					video = localVideo;
					setVideoDetail();
				} else {
					getVideoDetail(checkId);
				}
			} else {
				mHandler.sendEmptyMessage(MSG_GET_VIDEO_DETAIL_FAILED);
			}
		} else {
			mHandler.sendEmptyMessage(MSG_GET_VIDEO_DETAIL_FAILED);
		}
	}

	private void setVideoDetail() {

		tvVideoTitle.setText(video.getTitle());
		appContext.setImageView(R.drawable.mine_photo, video.getPosterlogo(), civAuthor);
		tvAuthor.setText(video.getPosterName());
		tvFollowNum.setText(video.getFavourCount() + "人关注");
		if (video.isBooked()) {
			ivFollow.setImageResource(R.drawable.icon_detail_followed);
		} else {
			ivFollow.setImageResource(R.drawable.icon_detail_follow);
		}

		if (localVideo == null) {
			ivDownload.setImageResource(R.drawable.icon_detail_download);
		} else {
			ivDownload.setImageResource(R.drawable.icon_detail_downloaded);
		}

		if (video.isCollected()) {
			ivCollect.setImageResource(R.drawable.icon_detail_collected);
		} else {
			ivCollect.setImageResource(R.drawable.icon_detail_collect);
		}

		tvTitle.setText(video.getTitle());
		tvPubTime.setText(video.getPostDate());
		tvPlayCount.setText("" + video.getPlayCount());
		tvBarrageCount.setText("" + video.getBookCount());
		tvAppleCount.setText("" + video.getAppleCount());
		tvVideoAppleCount.setText("" + video.getAppleCount());
		String describe = video.getDescribe();
		if (describe != null && !"".equals(describe)) {
			layoutDescribe.setVisibility(View.VISIBLE);
			tvDescribe.setText(describe);
			// Posted so it runs after layout, when getLayout() can report ellipsis; the arrow
			// appears only when the two-line text is cut.
			tvDescribe.post(new Runnable() {
				
				@Override
				public void run() {
					Layout layout = tvDescribe.getLayout();
					int curLines = layout.getLineCount();
					boolean isEllipsis = (layout.getEllipsisCount(curLines - 1) > 0);
					if (isEllipsis) {
						ivMoreDescribe.setImageResource(R.drawable.icon_detail_arrow_down);
						ivMoreDescribe.setVisibility(View.VISIBLE);
						ivMoreDescribe.setClickable(true);
					} else {
						ivMoreDescribe.setImageResource(R.drawable.icon_detail_arrow_up);
						ivMoreDescribe.setVisibility(View.GONE);
						ivMoreDescribe.setClickable(false);
					}
				}
			});
		} else {
			layoutDescribe.setVisibility(View.GONE);
		}

		// The service is stopped with a stop change first, then started again with the new check
		// id, so barrages of the previous video stop arriving.
		sendBarrageChangeEvent(2);
		Intent intent = new Intent(this, BarrageService.class);
		stopService(intent);
		intent.putExtra("videoId", video.getCheckId());
		startService(intent);

		getRecommendVideos();
		getHotBarrages();
		getVideo();

		// A fresh list and cursor 0 load the first comment page; pull-up appends later pages to
		// this list.
		comments = new ArrayList<CommentOfDetail>();
		getComment(video.getTid(), 0);
	}

	private void startVideo() {
		if (url == null || "".equals(url)) {
			mHandler.sendEmptyMessage(MSG_VIDEO_ERROR);
		} else {
			// Reduces to "network playback not allowed and no finished local file". In that case
			// the path is loaded but paused and a toast explains why; otherwise playback starts
			// and isNeedSeek arms the one-time resume.
			if ((!appContext.isCanLoad() || (localVideo != null && localVideo
					.isFinish()))
					&& (localVideo == null || !localVideo.isFinish())) {
				mVideoView.setVideoPath(url);
				mVideoView.requestFocus();
				mVideoView.pause();
				int type = appContext.getNetType();
				if (type == 0) {
					appContext.toast("当前没有可用网络，无法下载视频！", Toast.LENGTH_SHORT);
				} else {
					appContext.toast("当前为2G/3G/4G网络，请在设置页面设置允许2G/3G/4G网络下载播放！", Toast.LENGTH_SHORT);
				}
			} else {
				mVideoView.setVideoPath(url);
				mVideoView.requestFocus();
				mVideoView.start();
				isNeedSeek = true;
				try {
					// Makes sure a history record exists, because recordTime only updates an
					// existing one and onStart reads it to resume.
					Video video = dbManager.getRecordVideo(
							this.video.getCheckId(), this.video.isLive());
					if (video == null) {
						Video recordVideo = new Video();
						recordVideo.setCheckId(this.video.getCheckId());
						recordVideo.setImageUrl(this.video.getImageUrl());
						recordVideo.setTitle(this.video.getTitle());
						recordVideo.setIsLive(this.video.isLive());
						dbManager.addRecordVideo(recordVideo);
					}
				} catch (VideoDBManager.SQLException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void setResolution() {
		if (resolutionUrls != null) {
			// Sorts ascending by resolution key, for example keys 3, 1, 2 become 1, 2, 3. Both
			// adapters then get the same list, so the popup and download positions index it alike.
			Collections.sort(resolutionUrls, new Comparator<UrlBean>() {

				@Override
				public int compare(UrlBean lhs, UrlBean rhs) {
					int result = 0;
					if (lhs.getResolution() > rhs.getResolution()) {
						result = 1;
					} else if (lhs.getResolution() < rhs.getResolution()) {
						result = -1;
					}
					return result;
				}

			});
			resolutionAdapter.setUrls(resolutionUrls);
			resolutionAdapter.notifyDataSetChanged();
			downloadResolutionAdapter.setUrls(resolutionUrls);
			downloadResolutionAdapter.notifyDataSetChanged();
		}
	}

	private void fullScreenPlay() {
		if (!isFullScreen) {
			layoutControllerHeader
					.setBackgroundResource(R.color.half_transparent);
			tvVideoTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, dp16);
			ibBack.setImageResource(R.drawable.icon_player_back);
			ibLock.setVisibility(View.VISIBLE);
			ibPrompt.setVisibility(View.VISIBLE);
			ibDanmakuConfig.setVisibility(View.VISIBLE);

			// The play and full-screen buttons are moved into the controller bar; they must be
			// removed from their old parent first, since addView throws IllegalStateException for
			// a view that already has a parent.
			layoutControllerProgress.removeView(ibPlay);
			layoutControllerProgress.removeView(ibFullScreen);
			RelativeLayout.LayoutParams lpLayoutControllerProgress = (RelativeLayout.LayoutParams) layoutControllerProgress
					.getLayoutParams();
			lpLayoutControllerProgress.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
			layoutControllerProgress.setPadding(0, dp5, 0, dp5);

			RelativeLayout.LayoutParams lpTvCurrentTime = (RelativeLayout.LayoutParams) tvCurrentTime
					.getLayoutParams();
			// addRule with 0 removes a rule, so each swap first clears the rules of the other mode
			// before adding its own.
			lpTvCurrentTime.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
			lpTvCurrentTime.addRule(RelativeLayout.LEFT_OF, 0);
			lpTvCurrentTime.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			lpTvCurrentTime.addRule(RelativeLayout.CENTER_VERTICAL);
			lpTvCurrentTime.leftMargin = dp5;
			lpTvCurrentTime.rightMargin = 0;
			lpTvCurrentTime.bottomMargin = 0;

			RelativeLayout.LayoutParams lpTvTotalTime = (RelativeLayout.LayoutParams) tvTotalTime
					.getLayoutParams();
			lpTvTotalTime.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
			lpTvTotalTime.addRule(RelativeLayout.ALIGN_RIGHT, 0);
			lpTvTotalTime.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			lpTvTotalTime.addRule(RelativeLayout.CENTER_VERTICAL);
			lpTvTotalTime.rightMargin = dp5;
			lpTvTotalTime.bottomMargin = 0;

			tvTotalTime.setTextColor(appContext.getResources().getColor(
					R.color.color_white));
			tvTimeSplit.setVisibility(View.GONE);

			RelativeLayout.LayoutParams lpSeekBar = (RelativeLayout.LayoutParams) seekBar
					.getLayoutParams();
			lpSeekBar.addRule(RelativeLayout.RIGHT_OF,
					R.id.mediacontroller_time_current);
			lpSeekBar.addRule(RelativeLayout.LEFT_OF,
					R.id.mediacontroller_time_total);

			layoutController.addView(ibPlay);
			layoutController.addView(ibFullScreen);
			ibFullScreen.setImageResource(R.drawable.icon_player_normal);

			RelativeLayout.LayoutParams lpIbNewBarrage = (RelativeLayout.LayoutParams) ibNewBarrage
					.getLayoutParams();
			lpIbNewBarrage.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
			lpIbNewBarrage.addRule(RelativeLayout.RIGHT_OF,
					R.id.mediacontroller_play_pause);

			RelativeLayout.LayoutParams lpTvRecommend = (RelativeLayout.LayoutParams) tvRecommend
					.getLayoutParams();
			lpTvRecommend.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
			lpTvRecommend.addRule(RelativeLayout.LEFT_OF, R.id.ibFullScreen);

			viewControllerSplit.setVisibility(View.VISIBLE);
			layoutController.setVisibility(View.VISIBLE);

			layoutVideoInfo.setVisibility(View.GONE);

			LinearLayout.LayoutParams lpLayoutVideoPlay = (LinearLayout.LayoutParams) layoutVideoPlay
					.getLayoutParams();
			lpLayoutVideoPlay.width = LinearLayout.LayoutParams.MATCH_PARENT;
			lpLayoutVideoPlay.height = LinearLayout.LayoutParams.MATCH_PARENT;
			// Sensor landscape exists from Gingerbread on; older releases get fixed landscape.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);

			mVideoView.setIsFullScreen(true);
			mVideoView.setVideoLayout(2);
			isFullScreen = true;
			// The overlay is shown only when the saved switch is 1, whatever isBarrageOn holds.
			if (VideoPlayConfigHelper.getDanmakuSwitch(appContext) == 1) {
				mDanmakuView.show();
			}
		}
	}

	private void normalPlay() {
		// History is saved on every call, even in portrait, where the layout below is left
		// unchanged.
		recordTime();
		if (isFullScreen) {
			// Every popup is closed first, since each one is anchored to the full-screen player.
			danmakuConfigPopupWindow.dismiss();
			hotBarragePopupWindow.dismiss();
			resolutionPopupWindow.dismiss();
			recommendPopupWindow.dismiss();

			layoutControllerHeader
					.setBackgroundResource(R.color.full_transparent);
			tvVideoTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, dp12);
			ibBack.setImageResource(R.drawable.icon_detail_player_back);
			ibLock.setVisibility(View.GONE);
			ibPrompt.setVisibility(View.GONE);
			ibDanmakuConfig.setVisibility(View.GONE);
			ibMoreConfig.setVisibility(View.GONE);

			RelativeLayout.LayoutParams lpIbNewBarrage = (RelativeLayout.LayoutParams) ibNewBarrage
					.getLayoutParams();
			lpIbNewBarrage.addRule(RelativeLayout.RIGHT_OF, 0);
			lpIbNewBarrage.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

			RelativeLayout.LayoutParams lpTvRecommend = (RelativeLayout.LayoutParams) tvRecommend
					.getLayoutParams();
			lpTvRecommend.addRule(RelativeLayout.LEFT_OF, 0);
			lpTvRecommend.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

			layoutController.removeView(ibPlay);
			layoutController.removeView(ibFullScreen);

			RelativeLayout.LayoutParams lpLayoutControllerProgress = (RelativeLayout.LayoutParams) layoutControllerProgress
					.getLayoutParams();
			lpLayoutControllerProgress.height = dp45;
			layoutControllerProgress.setPadding(0, 0, 0, 0);
			layoutControllerProgress.addView(ibPlay);
			layoutControllerProgress.addView(ibFullScreen);

			RelativeLayout.LayoutParams lpTvTotalTime = (RelativeLayout.LayoutParams) tvTotalTime
					.getLayoutParams();
			lpTvTotalTime.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
			lpTvTotalTime.addRule(RelativeLayout.CENTER_VERTICAL, 0);
			lpTvTotalTime.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			lpTvTotalTime.addRule(RelativeLayout.ALIGN_RIGHT,
					R.id.mediacontroller_seekbar);
			lpTvTotalTime.rightMargin = dp25;
			lpTvTotalTime.bottomMargin = dp2;

			RelativeLayout.LayoutParams lpTvCurrentTime = (RelativeLayout.LayoutParams) tvCurrentTime
					.getLayoutParams();
			lpTvCurrentTime.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
			lpTvCurrentTime.addRule(RelativeLayout.CENTER_VERTICAL, 0);
			lpTvCurrentTime.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			lpTvCurrentTime.addRule(RelativeLayout.LEFT_OF, R.id.tvTimeSplit);
			lpTvCurrentTime.leftMargin = 0;
			lpTvCurrentTime.rightMargin = dp5;
			lpTvCurrentTime.bottomMargin = dp2;

			tvTotalTime.setTextColor(appContext.getResources().getColor(
					R.color.color_white_trans_50));
			tvTimeSplit.setVisibility(View.VISIBLE);

			RelativeLayout.LayoutParams lpSeekBar = (RelativeLayout.LayoutParams) seekBar
					.getLayoutParams();
			lpSeekBar.addRule(RelativeLayout.RIGHT_OF,
					R.id.mediacontroller_play_pause);
			lpSeekBar.addRule(RelativeLayout.LEFT_OF, R.id.ibFullScreen);
			ibFullScreen.setImageResource(R.drawable.icon_player_full_screen);

			viewControllerSplit.setVisibility(View.GONE);
			layoutController.setVisibility(View.GONE);

			layoutVideoInfo.setVisibility(View.VISIBLE);
			LinearLayout.LayoutParams lpLayoutVideoPlay = (LinearLayout.LayoutParams) layoutVideoPlay
					.getLayoutParams();
			lpLayoutVideoPlay.width = LinearLayout.LayoutParams.MATCH_PARENT;
			lpLayoutVideoPlay.height = dp210;
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			WindowManager.LayoutParams attrs = getWindow().getAttributes();
			// Clears FLAG_FULLSCREEN by editing the attributes, then also drops
			// FLAG_LAYOUT_NO_LIMITS so the portrait layout sits below the status bar.
			attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().setAttributes(attrs);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

			mVideoView.setIsFullScreen(false);
			mVideoView.setVideoLayout(2);
			isFullScreen = false;
			if (mDanmakuView != null) {
				mDanmakuView.hide();
			}
		}
	}

	private void toggleBarrage() {
		// Flips the in-memory switch, updates icon and overlay, and saves 1 or 0 for
		// fullScreenPlay and the next start.
		isBarrageOn = !isBarrageOn;
		if (isBarrageOn) {
			isBarrageOn = true;
			ibBarrageSwitch
					.setImageResource(R.drawable.icon_player_barrage_off);
			mDanmakuView.show();
		} else {
			isBarrageOn = false;
			ibBarrageSwitch.setImageResource(R.drawable.icon_player_barrage_on);
			mDanmakuView.hide();
		}
		VideoPlayConfigHelper.setDanmakuSwitch(appContext, isBarrageOn ? 1 : 0);
	}

	public void sendBarrageChangeEvent(int option) {
		try {
			if (mVideoView != null) {
				// Seconds are truncated, e.g. 95999 ms is sent as 95. Any exception is logged and
				// dropped, so lifecycle callers carry on.
				int time = (int) (mVideoView.getCurrentPosition() / 1000);
				EventBus.getDefault().post(new BarrageChangeEvent(option, time));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void drawBarrage() {
		if (!isBarrageInit) {
			mTimer = new Timer();
			// Runs AddDanmakuTask at once and then every 1000 ms on the Timer's own thread.
			mTimer.schedule(new AddDanmakuTask(), 0, 1000);
			isBarrageInit = true;
		}
	}

	private void drawOneBarrage(String content, String color) {
		Barrage barrage = new Barrage();
		barrage.setBarrage(content);
		// The cast applies to the position before the division; as a real-time barrage its display
		// time comes from the overlay's clock rather than this value.
		barrage.setVideoTime((int) mVideoView.getCurrentPosition() / 1000);
		barrage.setColor(color);
		barrage.setIsRealTime(true);
		addDanmaku(barrage);
	}

	private void addDanmaku(Barrage barrage) {
		if (mDanmakuView != null && barrage.getBarrage() != null
				&& !"".equals(barrage.getBarrage())) {
			BaseDanmaku danmaku = DanmakuFactory
					.createDanmaku(getDanmakuType());
			danmaku.text = barrage.getBarrage();
			danmaku.padding = 5;

			danmaku.isLive = false;
			// A live barrage gets priority 1 and appears 1 s after the overlay's current time. A
			// loaded one appears 1 s after its own time, e.g. video time 42 s becomes 43000 ms.
			if (barrage.isRealTime()) {
				danmaku.priority = 1;
				danmaku.time = mDanmakuView.getCurrentTime() + 1000;
			} else {
				danmaku.priority = 0;
				long videoTime = barrage.getVideoTime() * 1000 + 1000;
				danmaku.time = videoTime;
			}
			// Scales with screen density, e.g. density 2.0 gives 25 * 1.4 = 35.
			danmaku.textSize = 25 * (mParser.getDisplayer().getDensity() - 0.6f);
			danmaku.textColor = barrage.getColorValue();
			danmaku.textShadowColor = Color.BLACK;
			mDanmakuView.addDanmaku(danmaku);
		}
	}

	private int getDanmakuType() {
		int type = BaseDanmaku.TYPE_SCROLL_RL;
		Random random = new Random();
		// nextInt(8) is 0..7: 2 gives top, 3 gives bottom, and the other six values scroll right
		// to left, so each fixed kind comes up about one time in eight.
		int num = random.nextInt(8);
		if (num == 2) {
			type = BaseDanmaku.TYPE_FIX_TOP;
		} else if (num == 3) {
			type = BaseDanmaku.TYPE_FIX_BOTTOM;
		}
		return type;
	}

	private class AddDanmakuTask extends TimerTask {

		@Override
		public void run() {
			// Works on a copy under the lock so removing from the shared list does not break the
			// loop. Every barrage is removed once handled, including empty ones, which addDanmaku
			// ignores.
			synchronized (barrages) {
				List<Barrage> tempBarrages = new LinkedList<Barrage>();
				tempBarrages.addAll(barrages);
				for (Barrage barrage : tempBarrages) {
					if (barrage.getBarrage() == null
							|| "".equals(barrage.getBarrage())) {
						barrages.remove(barrage);
					}
					addDanmaku(barrage);
					barrages.remove(barrage);
				}
			}
			// With the switch off, the overlay is hidden again on every run, undoing any show()
			// within a second.
			if (!isBarrageOn) {
				mDanmakuView.hide();
			}
			isBarrageInit = false;
		}

	}

	private void recordTime() {
		boolean isComplete = this.isComplete;
		try {
			// Nothing is written after completion until the next video. A null video or database
			// failure throws inside the try and is only logged.
			if (!isComplete) {
				Video record = dbManager.getRecordVideo(video.getCheckId(),
						video.isLive());
				// A duration of -1 means unknown, so only the last-watched time is updated.
				// Reaching the duration stores Integer.MAX_VALUE as "watched to end"; otherwise
				// whole seconds are stored, e.g. 95400 ms becomes 95.
				if (record != null && mVideoView != null && mVideoView.getDuration() != -1) {
					int lastPosition;
					if (mVideoView.getCurrentPosition() >= mVideoView
							.getDuration()) {
						lastPosition = Integer.MAX_VALUE;
					} else {
						lastPosition = (int) (mVideoView.getCurrentPosition() / 1000);
					}
					record.setRecordTime(lastPosition);
				}
				if (record != null) {
					record.setLastTime(new Date());
					dbManager.updateRecordVideo(record);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Keeps only a weak reference to the activity and ignores messages once it is gone.
	 */
	private class JgHandler extends Handler {

		private WeakReference<VideoDetailActivity> mOuter;

		public JgHandler(VideoDetailActivity activity) {
			mOuter = new WeakReference<VideoDetailActivity>(activity);
		}

		@Override
		public void handleMessage(final Message msg) {
			VideoDetailActivity outer = mOuter.get();
			if (outer != null) {
				switch (msg.what) {
				case MSG_GET_VIDEO_DETAIL_SUCCEED:
					setVideoDetail();
					break;
				case MSG_GET_VIDEO_DETAIL_FAILED:
					appContext.toast("无视频信息", Toast.LENGTH_SHORT);
					finish();
					break;
				case MSG_GET_RECOMMEND_VIDEO_SUCCEED:
					// An empty or failed-to-parse list hides the recommend section; the in-player
					// popup is updated only when there is something to show.
					if (recommendVideos == null || recommendVideos.size() == 0) {
						layoutRecommend.setVisibility(View.GONE);
					} else {
						recommendVideoAdapter.setVideos(recommendVideos);
						recommendVideoAdapter.notifyDataSetChanged();
						layoutRecommend.setVisibility(View.VISIBLE);
						videoPlayRecommendAdapter.setVideos(recommendVideos);
						videoPlayRecommendAdapter.notifyDataSetChanged();
					}
					break;
				case MSG_GET_HOT_BARRAGE_SUCCEED:
					hotBarrageAdapter.setBarrages(hotBarrages);
					hotBarrageAdapter.notifyDataSetChanged();
					break;
				case MSG_GET_COMMENT_SUCCEED:
					// Ends the pull-up spinner in every case, but rebinds the adapter only when
					// comments exist.
					svVideoInfo.onRefreshComplete();
					if (comments != null && comments.size() > 0) {
						commentAdapter.setComments(comments);
						commentAdapter.notifyDataSetChanged();
					}
					break;
				case MSG_SHOW_DOWNLOAD_RESOLUTION_DIALOG:
					downloadResolutionDialog.show();
					break;
				case MSG_VIDEO_DOWNLOAD_START:
					Intent intent = new Intent(VideoDetailActivity.this,
							VideoDownloadReceiver.class);
					appContext.startService(intent);
					appContext.toast("视频已经开始下载！", Toast.LENGTH_SHORT);
					break;
				case MSG_VIDEO_DOWNLOAD_ERROR:
					appContext.toast("视频下载失败，请稍后再试或者向客服反馈！", Toast.LENGTH_SHORT);
					break;
				// startVideo runs before setResolution, so the adapters receive the sorted list
				// right after playback begins.
				case MSG_START_VIDEO:
					startVideo();
					setResolution();
					break;
				case MSG_VIDEO_ERROR:
					// Refetches the URL up to 3 times, sharing errorTimes with the player error
					// retries.
					if (errorTimes < 3) {
						getVideo();
						errorTimes++;
					} else {
						appContext.toast("视频加载失败，请稍后再试", Toast.LENGTH_SHORT);
					}
					break;
				case MSG_POST_BARRAGE_SUCCEED:
					appContext.toast("弹幕发布成功", Toast.LENGTH_SHORT);
					break;
				case MSG_POST_BARRAGE_FAILED:
					appContext.toast("弹幕发布失败", Toast.LENGTH_SHORT);
					break;
				case MSG_POST_APPLE_SUCCEED:
					tvNewApple.setVisibility(View.VISIBLE);
					tvNewApple.postDelayed(new Runnable() {

						@Override
						public void run() {
							tvNewApple.setVisibility(View.GONE);
						}
					}, 2 * 1000);
					// The count was already raised in the request callback; the badge hides and
					// the gift button is re-enabled after 2 s.
					tvAppleCount.setText(video.getAppleCount() + "");
					tvVideoAppleCount.setText(video.getAppleCount() + "");
					layoutApple.postDelayed(new Runnable() {

						@Override
						public void run() {
							layoutApple.setClickable(true);
						}
					}, 2 * 1000);
					break;
				case MSG_POST_APPLE_FAILED:
					appContext.toast("赠送小苹果失败，可能金币不足！！", Toast.LENGTH_SHORT);
					layoutApple.postDelayed(new Runnable() {

						@Override
						public void run() {
							layoutApple.setClickable(true);
						}
					}, 2 * 1000);
					break;
				case MSG_POST_COMMENT:
					CommonResponse cr = (CommonResponse) msg.obj;
					appContext.toast(cr.getMessage(), Toast.LENGTH_SHORT);
					// Code 0 reloads comments from the first page and clears the input. The
					// keyboard is hidden and the posting guard released whatever the result.
					if (cr.getCode() == 0) {
						comments = new ArrayList<CommentOfDetail>();
						getComment(video.getTid(), 0);
						etComment.setText("");
					}
					imeManager.hideSoftInputFromWindow(etComment.getWindowToken(), 0);
					isPostingComment = false;
					break;
				case MSG_ADD_COLLECT_SUCCEED:
					appContext.toast("收藏成功！", Toast.LENGTH_SHORT);
					ivCollect.setImageResource(R.drawable.icon_detail_collected);
					video.setCollected(true);
					break;
				case MSG_ADD_COLLECT_FAILED:
					appContext.toast("收藏失败！", Toast.LENGTH_SHORT);
					break;
				case MSG_DEL_COLLECT_SUCCEED:
					appContext.toast("取消收藏成功！", Toast.LENGTH_SHORT);
					ivCollect.setImageResource(R.drawable.icon_detail_collect);
					video.setCollected(false);
					break;
				case MSG_DEL_COLLECT_FAILED:
					appContext.toast("取消收藏失败！", Toast.LENGTH_SHORT);
					break;
				case MSG_ADD_SUBSCRIBE_SUCCEED:
					appContext.toast("关注成功！", Toast.LENGTH_SHORT);
					ivFollow.setImageResource(R.drawable.icon_detail_followed);
					video.setBooked(true);
					break;
				case MSG_ADD_SUBSCRIBE_FAILED:
					appContext.toast("关注失败！", Toast.LENGTH_SHORT);
					break;
				case MSG_DEL_SUBSCRIBE_SUCCEED:
					appContext.toast("取消关注成功！", Toast.LENGTH_SHORT);
					ivFollow.setImageResource(R.drawable.icon_detail_follow);
					video.setBooked(false);
					break;
				case MSG_DEL_SUBSCRIBE_FAILED:
					appContext.toast("取消关注失败！", Toast.LENGTH_SHORT);
					break;

				case MSG_COMMENT_LENGTH_LIMITED:
					isListeningInput = false;
					// Text is cut to 150 chars with the watcher disabled, so the setText does not
					// send another length message, and the caret is placed at the end.
					String comment = etComment.getText().toString();
					etComment.setText(comment.substring(0, COMMENT_MAX_LENGTH));
					etComment.setSelection(COMMENT_MAX_LENGTH);
					isListeningInput = true;
					// Block further insertions while still allowing deletions
					etComment.setFilters(new InputFilter[] { new InputFilter() {
						@Override
						public CharSequence filter(CharSequence source,
								int start, int end, Spanned dest, int dstart,
								int dend) {
							// A change over a non-empty range (dstart < dend) is kept as typed. An
							// empty insertion keeps the empty range, and any other insertion is
							// replaced by "".
							return (dstart < dend)
									? null
									: (source.length() < 1)
											? dest.subSequence(dstart, dend)
											: "";
						}
					}});
					isLimitInput = true;
					break;
				case MSG_COMMENT_LENGTH_UNLIMITED:
					// A filter returning null keeps every change unchanged.
					etComment.setFilters(new InputFilter[] { new InputFilter() {
						@Override
						public CharSequence filter(CharSequence source,
								int start, int end, Spanned dest, int dstart,
								int dend) {
							return null;
						}
					}});
					isLimitInput = false;
					break;

				// show loading view
				case JGConstant.LoadingShow:
					if (mLoadingView != null) {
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

	private void getVideoDetail(int id) {
		// Clears the completion flag so history is recorded for the new video, and shows the
		// loading overlay until a result message is queued.
		isComplete = false;
		mHandler.sendEmptyMessage(JGConstant.LoadingShow);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("video_checkedid", id);
		params.put("user_id", appContext.getLoginId());
		params.put("user_token", appContext.getLoginToken());
		String requestUrl = "https://api.videoapp.example/api/action=videoinfo";
		AppClient.get(requestUrl, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				MobclickAgent.onEvent(appContext, "NetWorkRequest_Action:videoinfo");
				String result = new String(responseBody);
				JSONObject jsonObject = JSON.parseObject(result);
				try {
					// A parse failure is treated like a missing video, so the failure message
					// toasts and finishes the page.
					video = Video.parse(jsonObject.getJSONObject("info"));
				} catch (AppException e) {
					e.printStackTrace();
					video = null;
				}
				if (video != null) {
					mHandler.sendEmptyMessage(MSG_GET_VIDEO_DETAIL_SUCCEED);
				} else {
					mHandler.sendEmptyMessage(MSG_GET_VIDEO_DETAIL_FAILED);
				}
				mHandler.sendEmptyMessage(JGConstant.LoadingHide);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				mHandler.sendEmptyMessage(MSG_GET_VIDEO_DETAIL_FAILED);
				mHandler.sendEmptyMessage(JGConstant.LoadingHide);
			}
		});
	}

	private void getVideo() {
		// A finished download is played from the concat description file inside its folder; no
		// network request is made.
		if (localVideo != null && localVideo.isFinish()) {
			url = localVideo.getFileUrl() + File.separator
					+ appContext.getMultiPartDescFileName();
			mHandler.sendEmptyMessage(MSG_START_VIDEO);
		} else {

			// Uses the saved preferred resolution for the label, the popup's checked entry and the
			// format sent to the server.
			int resolution = VideoPlayConfigHelper
					.getResolution(appContext);
			resolutionAdapter.setCurrentResolution(resolution);
			tvResolution.setText(ResolutionUtils.getShortLabelByKey(resolution));
			String format = ResolutionUtils.getValueByKey(resolution);
			// Only apisource 1 and 2 fetch a URL; any other value requests nothing, so playback
			// never starts.
			if (video.getApisource() == 1) {
				getNewVideoUrl(format);
			} else if (video.getApisource() == 2) {
				getNormalVideoUrl();
			}
		}
	}

	private void getNewVideoUrl(String format) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("video_checkedid", video.getCheckId());
		params.put("format", format);
		params.put("user_id", appContext.getLoginId());
		String requestUrl = "http://api.videoapp.example/api/action=supervideourl";
		AppClient.get(requestUrl, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				MobclickAgent.onEvent(appContext, "NetWorkRequest_Action:newvideourl");
				try {
					NewVideoUrl newVideoUrl = NewVideoUrl.parse(new String(responseBody));
					newVideoUrl.setType(1);
					newVideoUrl.setNew(true);
					
					// Several parts are written into a concat file in the cache folder and played
					// from there; a single stream plays straight from the base URL.
					if (newVideoUrl.getMultiPartVideos() != null
							&& newVideoUrl.getMultiPartVideos().size() > 0) {
						MultiVideoHelper.generateConcatFile(appContext,
								AppConfig.DEFAULT_CACHE_SAVE_PATH,
								newVideoUrl.getMultiPartVideos());
						url = AppConfig.DEFAULT_CACHE_SAVE_PATH
								+ appContext.getMultiPartDescFileName();
					} else {
						url = newVideoUrl.getBaseURL();
					}
					
					resolutionUrls = newVideoUrl.getListUrl();
					mHandler.sendEmptyMessage(MSG_START_VIDEO);
				} catch (AppException e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(MSG_VIDEO_ERROR);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				mHandler.sendEmptyMessage(MSG_VIDEO_ERROR);
			}
		});
	}

	/**
	 * Two steps: a request to the external playlist endpoint gives ip and ep tokens plus stream
	 * sizes per format, then the app's own API turns those tokens into a base URL.
	 */
	private void getNormalVideoUrl() {
		String requestUrl = "http://v.youku.com/player/getPlayList/VideoIDS/"
				+ video.getId() + "/Pf/4/ctype/12/ev/1";
		AppClient.get(requestUrl, null, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				final NewVideoUrl youkuUrl = new NewVideoUrl();
				youkuUrl.setType(1);
				String youku_ip = "";
				String youku_ep = "";
				String result = new String(responseBody);
				JSONObject jsonObject = JSON.parseObject(result);
				if (jsonObject.containsKey("data")) {
					JSONObject dataObject = jsonObject.getJSONArray("data").getJSONObject(0);
					youku_ip = dataObject.getString("ip");
					youku_ep = dataObject.getString("ep");
					if (dataObject.containsKey("streamsizes")) {
						JSONObject segsJsonObject = dataObject.getJSONObject("streamsizes");
						List<UrlBean> urlBeans = new ArrayList<UrlBean>();
						if (segsJsonObject.containsKey("flv")) {
							UrlBean urlBean = new UrlBean();
							// Sizes are bytes and are stored in whole MiB, e.g. 52428800 gives 50.
							// flv, mp4, hd2 and hd3 map to NORMAL, HIGH, SUPER and BLUE.
							urlBean.setSize((int) (Long.parseLong(segsJsonObject.getString("flv")) / 1024 / 1024));
							urlBean.setType("flv");
							urlBean.setResolution(Resolution.NORMAL.getKey());
							urlBeans.add(urlBean);
						}
						if (segsJsonObject.containsKey("mp4")) {
							UrlBean urlBean = new UrlBean();
							urlBean.setSize((int) (Long.parseLong(segsJsonObject.getString("mp4")) / 1024 / 1024));
							urlBean.setType("mp4");
							urlBean.setResolution(Resolution.HIGH.getKey());
							urlBeans.add(urlBean);
						}
						if (segsJsonObject.containsKey("hd2")) {
							UrlBean urlBean = new UrlBean();
							urlBean.setSize((int) (Long.parseLong(segsJsonObject.getString("hd2")) / 1024 / 1024));
							urlBean.setType("hd2");
							urlBean.setResolution(Resolution.SUPER.getKey());
							urlBeans.add(urlBean);
						}
						if (segsJsonObject.containsKey("hd3")) {
							UrlBean urlBean = new UrlBean();
							urlBean.setSize((int) (Long.parseLong(segsJsonObject.getString("hd3")) / 1024 / 1024));
							urlBean.setType("hd3");
							urlBean.setResolution(Resolution.BLUE.getKey());
							urlBeans.add(urlBean);
						}
						youkuUrl.setListUrl(urlBeans);
					}
				}
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("user_id", appContext.getLoginId());
				params.put("user_token", appContext.getLoginToken());
				params.put("video_id", video.getId());
				params.put("video_checkedid", video.getCheckId());
				params.put("iphone", "false");
				params.put("youku_ip", youku_ip);
				params.put("youku_ep", youku_ep);
				String requestUrl = "https://api.videoapp.example/api/action=videourl";
				AppClient.get(requestUrl, params, new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						MobclickAgent.onEvent(appContext, "NetWorkRequest_Action:videourl");
						String result = new String(responseBody);
						JSONObject jsonObject = JSON.parseObject(result);
						// Only valid 0 yields a URL; a missing or other value sends no message at
						// all, so neither playback nor a retry follows.
						if (jsonObject.containsKey("valid")) {
							if (jsonObject.getIntValue("valid") == 0) {
								String videoUrl = jsonObject.getString("url");
								youkuUrl.setBaseURL(videoUrl);
								youkuUrl.setNew(false);
								youkuUrl.setId(video.getCheckId());
								List<UrlBean> urlBeans = youkuUrl.getListUrl();
								UrlBean tmpUrl;
								Iterator<UrlBean> iterator = urlBeans
										.iterator();
								while (iterator.hasNext()) {
									tmpUrl = iterator.next();
									// The base URL carries "type=mp4", and each format's URL is
									// made by swapping that part, e.g. hd2 gives "type=hd2".
									tmpUrl.setUrl(youkuUrl
											.getBaseURL()
											.replace(
													"type=mp4",
													"type="
															+ tmpUrl.getType()));
								}
								if (youkuUrl.getMultiPartVideos() != null
										&& youkuUrl.getMultiPartVideos().size() > 0) {
									MultiVideoHelper
											.generateConcatFile(
													appContext,
													AppConfig.DEFAULT_CACHE_SAVE_PATH,
													youkuUrl.getMultiPartVideos());
									url = AppConfig.DEFAULT_CACHE_SAVE_PATH
											+ appContext.getMultiPartDescFileName();
								} else {
									url = youkuUrl.getBaseURL();
								}

								resolutionUrls = youkuUrl.getListUrl();
								mHandler.sendEmptyMessage(MSG_START_VIDEO);
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						mHandler.sendEmptyMessage(MSG_VIDEO_ERROR);
					}
				});
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				mHandler.sendEmptyMessage(MSG_VIDEO_ERROR);
			}

		});
	}

	private void getRecommendVideos() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("video_checkedid", video.getCheckId());
		String requestUrl = "http://api.videoapp.example/api/action=recommendvideo";
		AppClient.get(requestUrl, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				MobclickAgent.onEvent(appContext, "NetWorkRequest_Action:recommendvideo");
				String result = new String(responseBody);
				JSONObject jsonObject = JSON.parseObject(result);
				JSONObject object = jsonObject.getJSONObject("recommend");
				int count = object.getIntValue("count");
				JSONArray arrays = object.getJSONArray("contents");
				recommendVideos = new ArrayList<Video>();
				Video tmpVideo;
				// Loops up to the server's count, not the array size; items that fail to parse are
				// skipped. A failed request leaves the section as it was.
				for (int i = 0; i < count; i++) {
					try {
						tmpVideo = Video.parse(arrays.getString(i));
						recommendVideos.add(tmpVideo);
					} catch (AppException e) {
						e.printStackTrace();
					}
				}
				mHandler.sendEmptyMessage(MSG_GET_RECOMMEND_VIDEO_SUCCEED);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
			}
		});
	}

	private void getHotBarrages() {
		// Builds a fixed local list without any request and updates the adapter directly; the
		// hot-barrage message is not sent here.
		hotBarrages = new ArrayList<String>();
		hotBarrages.add("66666666666666666666666666");
		hotBarrages.add("不作死就不会死啊");
		hotBarrages.add("23333333333333");
		hotBarrages.add("主播，求BGM");
		hotBarrages.add("主播不要逗");
		hotBarrages.add("色情主播，我报警了！");
		hotBarrages.add("瞬间爆炸");
		hotBarrages.add("笑尿了");
		hotBarrages.add("喜闻乐见");
		hotBarrages.add("花式补刀");
		hotBarrages.add("浪的飞起");
		hotBarrages.add("哈哈哈啊啊");
		hotBarrageAdapter.setBarrages(hotBarrages);
		hotBarrageAdapter.notifyDataSetChanged();
	}

	private void getComment(int tid, int cid) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("tid", tid);
		// nextrid is the paging cursor: 0 for the first page, then the rid of the last loaded
		// comment. Results are appended to comments, so callers reset the list before a first-page
		// load.
		params.put("nextrid", cid);
		params.put("uid", appContext.getLoginId());
		String requestUrl = "http://api.videoapp.example/api/action=getcommentnext";
		AppClient.get(requestUrl, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				MobclickAgent.onEvent(appContext, "NetWorkRequest_Action:getcommentnext");
				String result = new String(responseBody);
				JSONObject jsonObject = JSON.parseObject(result);
				int count = jsonObject.getIntValue("count");
				JSONArray arrays = jsonObject.getJSONArray("list");
				List<CommentOfDetail> commentOfDetails = new ArrayList<CommentOfDetail>();
				CommentOfDetail commentOfDetail;
				for (int i = 0; i < arrays.size(); i++) {
					commentOfDetail = CommentOfDetail.parse(arrays.getString(i));
					commentOfDetails.add(commentOfDetail);
				}
				DetailCommentsOfDetail detailCommentsOfDetail = new DetailCommentsOfDetail();
				detailCommentsOfDetail.setCommentsOfDetail(commentOfDetails);
				detailCommentsOfDetail.setCount(count);
				if (comments == null) {
					comments = new ArrayList<CommentOfDetail>();
				}
				comments.addAll(detailCommentsOfDetail.getCommentsOfDetail());
				mHandler.sendEmptyMessage(MSG_GET_COMMENT_SUCCEED);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				svVideoInfo.onRefreshComplete();
				appContext.toast("评论加载失败，请稍后再试", Toast.LENGTH_SHORT);
			}
		});
	}

	private void postApple() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("video_checkedid", video.getCheckId());
		params.put("user_id", appContext.getLoginId());
		params.put("user_token", appContext.getLoginToken());
		String requestUrl = "https://api.videoapp.example/api/action=postapple";
		AppClient.get(requestUrl, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				MobclickAgent.onEvent(appContext, "NetWorkRequest_Action:postapple");
				String result = new String(responseBody);
				JSONObject jsonObject = JSON.parseObject(result);
				// valid 0 means the gift was accepted: the local count rises by one and a
				// RefreshUserEvent is posted.
				if (jsonObject.getIntValue("valid") == 0) {
					int appleCount = video.getAppleCount();
					video.setAppleCount(appleCount + 1);
					mHandler.sendEmptyMessage(MSG_POST_APPLE_SUCCEED);
					EventBus.getDefault().post(new RefreshUserEvent());
				} else {
					mHandler.sendEmptyMessage(MSG_POST_APPLE_FAILED);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				mHandler.sendEmptyMessage(MSG_POST_APPLE_FAILED);
			}
		});
	}

	private void postBarrage(final String barrage) {
		// The same random color is drawn locally and sent to the server, so both show the barrage
		// alike. It is drawn before the request and stays on screen even if posting fails.
		final String color = DanmakuUtils.getRandomDanmakuColor();
		drawOneBarrage(barrage, color);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("user_id", appContext.getLoginId());
		params.put("user_token", appContext.getLoginToken());
		params.put("video_checkedid", video.getCheckId());
		// Sent in whole seconds of the current playback position.
		params.put("barrage_videotime", (int) (mVideoView.getCurrentPosition() / 1000));
		params.put("color", color);
		params.put("barrage", barrage);
		String requestUrl = "https://api.videoapp.example/api/action=postbarrage";
		AppClient.get(requestUrl, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				mHandler.sendEmptyMessage(MSG_POST_BARRAGE_SUCCEED);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				mHandler.sendEmptyMessage(MSG_POST_BARRAGE_FAILED);
			}
		});
	}

	private void postComment(final String comment) {
		// Ignored while a post is in flight; MSG_POST_COMMENT releases the guard.
		if (!isPostingComment) {
			isPostingComment = true;
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("uid", appContext.getmBlogUser().getUid());
			params.put("token", appContext.getmBlogUser().getToken());
			params.put("tid", video.getTid());
			params.put("content", comment);
			params.put("imgids", "");
			// Callers only post when logged in, so this is always 0 in the shown paths.
			params.put("anonymous", appContext.isLogin() ? 0 : 1);
			String requestUrl = "https://api.videoapp.example/api/action=blogpubreply";
			AppClient.get(requestUrl, params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					MobclickAgent.onEvent(appContext, "NetWorkRequest_Action:blogpubreply");
					String result = new String(responseBody);
					JSONObject jsonObject = JSON.parseObject(result);
					CommonResponse cr = new CommonResponse();
					// The reply uses capitalised "Code" and "Message" keys, unlike the other
					// endpoints.
					cr.setCode(jsonObject.getInteger("Code"));
					cr.setMessage(jsonObject.getString("Message"));
					Message msg = mHandler.obtainMessage(MSG_POST_COMMENT, cr);
					mHandler.sendMessage(msg);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
						Throwable error) {
					CommonResponse cr = new CommonResponse();
					cr.setMessage("发送失败");
					Message msg = mHandler.obtainMessage(MSG_POST_COMMENT, cr);
					mHandler.sendMessage(msg);
				}
			});
		}

	}

	private void addCollect() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("user_id", appContext.getLoginId());
		params.put("user_token", appContext.getLoginToken());
		params.put("video_checkedid", video.getCheckId());
		String requestUrl = "https://api.videoapp.example/api/action=postcollect";

		AppClient.get(requestUrl, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				MobclickAgent.onEvent(appContext, "NetWorkRequest_Action:postcollect");
				String result = new String(responseBody);
				JSONObject jsonObject = JSON.parseObject(result);
				// Only success 1 counts; the icon and the video's collected flag change in the
				// handler after confirmation.
				int success = jsonObject.getIntValue("success");
				mHandler.sendEmptyMessage(success == 1 ? MSG_ADD_COLLECT_SUCCEED
						: MSG_ADD_COLLECT_FAILED);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				mHandler.sendEmptyMessage(MSG_ADD_COLLECT_FAILED);
			}
		});
	}

	private void deleteCollect() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("user_id", appContext.getLoginId());
		params.put("user_token", appContext.getLoginToken());
		params.put("video_checkedid", video.getCheckId());
		String requestUrl = "https://api.videoapp.example/api/action=delcollect";

		AppClient.get(requestUrl, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				MobclickAgent.onEvent(appContext, "NetWorkRequest_Action:delcollect");
				String result = new String(responseBody);
				JSONObject jsonObject = JSON.parseObject(result);
				int success = jsonObject.getIntValue("success");
				mHandler.sendEmptyMessage(success == 1 ? MSG_DEL_COLLECT_SUCCEED
						: MSG_DEL_COLLECT_FAILED);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				mHandler.sendEmptyMessage(MSG_DEL_COLLECT_FAILED);
			}
		});
	}
	
	private void addSubscribe() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("user_id", appContext.getLoginId());
		params.put("user_token", appContext.getLoginToken());
		// Subscriptions are keyed by the poster's id rather than the video; the follow icon and
		// video.isBooked() change only when the server confirms.
		params.put("posterid", video.getPosterId());
		String requestUrl = "https://api.videoapp.example/api/action=postsubscribe";

		AppClient.get(requestUrl, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				MobclickAgent.onEvent(appContext, "NetWorkRequest_Action:postsubscribe");
				String result = new String(responseBody);
				JSONObject jsonObject = JSON.parseObject(result);
				int success = jsonObject.getIntValue("success");
				mHandler.sendEmptyMessage(success == 1 ? MSG_ADD_SUBSCRIBE_SUCCEED
						: MSG_ADD_SUBSCRIBE_FAILED);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				mHandler.sendEmptyMessage(MSG_ADD_SUBSCRIBE_FAILED);
			}
		});
	}
	
	private void deleteSubscribe() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("user_id", appContext.getLoginId());
		params.put("user_token", appContext.getLoginToken());
		// Same keying and confirmation rule as addSubscribe, in reverse.
		params.put("posterid", video.getPosterId());
		String requestUrl = "https://api.videoapp.example/api/action=delsubscribe";

		AppClient.get(requestUrl, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				MobclickAgent.onEvent(appContext, "NetWorkRequest_Action:delsubscribe");
				String result = new String(responseBody);
				JSONObject jsonObject = JSON.parseObject(result);
				int success = jsonObject.getIntValue("success");
				mHandler.sendEmptyMessage(success == 1 ? MSG_DEL_SUBSCRIBE_SUCCEED
						: MSG_DEL_SUBSCRIBE_FAILED);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				mHandler.sendEmptyMessage(MSG_DEL_SUBSCRIBE_FAILED);
			}
		});
	}
}
