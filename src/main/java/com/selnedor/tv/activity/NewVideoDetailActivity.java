/*
 * Shows one video with its detail page: a player on top and, in portrait, a three-tab pager with
 * info, recommendations and comments. A finished local download (state 4) is played straight from
 * disk; otherwise the detail is fetched first. Once a detail is set, setData starts four loads:
 * recommendations, hot barrages, the stream URL and the first comment page. Network callbacks
 * store their results in fields and post message codes to GhostHandler, which applies them to
 * views, fragments and the player. The watch position goes to the database through recordTime and
 * is read back when playback starts, so viewing can resume. The page switches between a 210dp
 * inline player and a landscape full-screen player with a lock mode, and danmaku settings kept in
 * AppConfig are copied onto the shared DanmakuGlobalConfig.DEFAULT.
 */
package com.selnedor.tv.activity;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selnedor.tv.adapter.HotBarrageAdapter;
import com.selnedor.tv.adapter.ResolutionAdapter;
import com.selnedor.tv.adapter.VideoPlayRecommendAdapter;
import com.selnedor.tv.core.AppConfig;
import com.selnedor.tv.event.ChangeVideoEvent;
import com.selnedor.tv.event.FinishCommentEvent;
import com.selnedor.tv.fragment.BaseFragment;
import com.selnedor.tv.fragment.VideoDetailCommentFragment;
import com.selnedor.tv.fragment.VideoDetailInfoFragment;
import com.selnedor.tv.fragment.VideoDetailRecommendFragment;
import com.selnedor.tv.http.HttpHelper;
import com.selnedor.tv.model.CommentListModel;
import com.selnedor.tv.model.CommonResponseModel;
import com.selnedor.tv.model.VideoChunkModel;
import com.selnedor.tv.model.VideoDetailModel;
import com.selnedor.tv.model.VideoDownloadModel;
import com.selnedor.tv.model.VideoRecordModel;
import com.selnedor.tv.model.VideoSummaryModel;
import com.selnedor.tv.model.VideoUrlModel;
import com.selnedor.tv.popup.DanmakuConfigPopupWindow;
import com.selnedor.tv.popup.HotBarragePopupWindow;
import com.selnedor.tv.popup.RecommendPopupWindow;
import com.selnedor.tv.popup.ResolutionPopupWindow;
import com.selnedor.tv.utils.DanmakuHelper;
import com.welvivio.app.utils.DensityUtil;
import com.selnedor.tv.utils.EnumUtils;
import com.selnedor.tv.utils.ResolutionUtils;
import com.welvivio.app.utils.StringUtils;
import com.selnedor.tv.utils.ToastHelper;
import com.selnedor.tv.utils.VideoChunkHelper;
import com.selnedor.tv.widget.media.MediaController;
import com.selnedor.tv.widget.media.VideoView;
import com.norvatix.app.R;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import de.greenrobot.event.EventBus;

import ff.gg.hh.st.SpotDialogListener;
import ff.gg.hh.st.SpotManager;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.model.IDisplayer;
import master.flame.danmaku.danmaku.model.android.DanmakuGlobalConfig;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class NewVideoDetailActivity extends BaseActivity {
    /**
     * Intent extra with the int video id. handleIntent reads it with a default of -1, and initData
     * treats -1 as "no video" and posts MSG_GET_VIDEO_DETAIL_FAILED.
     */
    public static final String EXTRA_VIDEO_ID = "videoId";
    /**
     * Intent extra. When true, setData hides the full-screen button and goes straight to full
     * screen, and the back and completion handlers keep the player in full screen.
     */
    public static final String EXTRA_IS_LIVE = "isLive";
    Context context;
    /**
     * The MSG_* values are the what codes posted to GhostHandler. handleMessage switches on them,
     * and any code without a case there is ignored.
     */
    @SuppressWarnings("unused")
    private static final int MSG_GET_VIDEO_DETAIL_SUCCEED = 1;
    @SuppressWarnings("unused")
    private static final int MSG_GET_VIDEO_DETAIL_FAILED = 2;
    @SuppressWarnings("unused")
    private static final int MSG_GET_RECOMMEND_VIDEO_SUCCEED = 3;
    @SuppressWarnings("unused")
    private static final int MSG_GET_RECOMMEND_VIDEO_FAILED = 4;
    @SuppressWarnings("unused")
    private static final int MSG_GET_HOT_BARRAGE_SUCCEED = 5;
    @SuppressWarnings("unused")
    private static final int MSG_GET_HOT_BARRAGE_FAILED = 6;
    @SuppressWarnings("unused")
    private static final int MSG_GET_COMMENT_SUCCEED = 7;
    @SuppressWarnings("unused")
    private static final int MSG_GET_COMMENT_FAILED = 8;
    @SuppressWarnings("unused")
    private static final int MSG_START_VIDEO = 12;
    @SuppressWarnings("unused")
    private static final int MSG_VIDEO_ERROR = 14;
    @SuppressWarnings("unused")
    private static final int MSG_POST_BARRAGE_SUCCEED = 15;
    @SuppressWarnings("unused")
    private static final int MSG_POST_BARRAGE_FAILED = 16;
    @SuppressWarnings("unused")
    private static final int MSG_POST_COMMENT = 17;

    private static final int MSG_COMMENT_LENGTH_LIMITED = 28;
    private static final int MSG_COMMENT_LENGTH_UNLIMITED = 29;

    /**
     * Created in onCreate before any request is sent, so every network callback has a handler to
     * post to. onDestroy empties its queue, which drops both pending messages and the delayed
     * runnables that hide the volume, light and seek panels.
     */
    private GhostHandler mHandler;
    private MediaController mController;
    private IDanmakuView mDanmakuView;
    @SuppressWarnings("unused")
    private BaseDanmakuParser mParser;
    private VideoView mVideoView;
    /**
     * Player position in milliseconds, captured in onPause after the record is written.
     */
    private long pausePosition = 0;
    /**
     * Position in milliseconds to restore after a resolution switch. changeResolution sets it, the
     * MSG_START_VIDEO case seeks to it and resets it to 0, and initData clears it so a new video
     * never inherits it. A value of 0 means no seek is pending.
     */
    private long resolutionSwitchPosition = 0;
    private AudioManager audioManager;
    /**
     * Spinner for the buffering overlay. It is started on MEDIA_INFO_BUFFERING_START and cleared
     * on MEDIA_INFO_BUFFERING_END.
     */
    private Animation mLoadingAnimation;
    /**
     * Screen size in pixels, read once in onCreate in whatever orientation the activity had then,
     * and passed to the VideoView as its actual size.
     */
    private int mScreenWidth;
    private int mScreenHeight;
    /**
     * Fixed dp sizes converted to pixels once in onCreate. normalPlay and fullScreenPlay use them
     * for heights, margins and padding when they rearrange the controller.
     */
    private int dp210;
    private int dp45;
    private int dp16;
    private int dp5;
    private int dp2;
    private boolean isLive = false;
    /**
     * True while the landscape full-screen layout is active. fullScreenPlay and normalPlay flip
     * it, and each of them does nothing when the flag already matches its target.
     */
    private boolean isFullScreen = false;
    /**
     * Full-screen lock. While true, the VideoView and controller are told to ignore input, and
     * onShown/onHidden leave the bottom bar hidden.
     */
    private boolean isLocked = false;
    private boolean isBarrageOn = true;
    @SuppressWarnings("unused")
    private boolean isBarrageInit = false;
    /**
     * Set by the completion listener so that recordTime stops overwriting the finished-state
     * record. initData resets it for each video that is loaded.
     */
    private boolean isComplete = false;
    /**
     * One-shot guard for the resume-from-record seek in onStart. initData does not reset it, so
     * only the first qualifying start in this activity instance looks up the stored position.
     */
    private boolean isNeedSeek = true;
    private boolean isListeningInput = true;

    private int videoId;
    /**
     * Local download record for videoId, or null. State 4 marks a finished download, which decides
     * between local and online playback in several places.
     */
    private VideoDownloadModel videoDownload;
    /**
     * Detail of the video on screen. For a finished download it is the download record itself, and
     * otherwise it is parsed from the detail response. getVideo and getVideoUrl overwrite its URL.
     */
    private VideoDetailModel video;
    /**
     * Replaced wholesale by each successful recommendation response. The recommend popup indexes
     * into it by the clicked position, so its order must match the adapter's.
     */
    private List<VideoSummaryModel> recommendVideos;
    @SuppressWarnings("unused")
    private CommentListModel commentPage;

    private View layoutVideoPlay;
    private View viewControllerSplit;
    private View layoutControllerHeader;
    private View layoutBufferingProgress;
    private View layoutLight;
    private View layoutVolume;
    private View layoutSeek;
    private ImageView ivBufferingProgress;
    private TextView tvBufferingProgress;
    private TextView tvLight;
    private TextView tvVolume;
    private ImageView ivSeek;
    private TextView tvSeekMode;
    private TextView tvSeekToTime;
    private TextView tvSeekToTotalTime;
    private ImageButton ibBack;
    private TextView tvVideoTitle;
    private View layoutLock;
    private ImageButton ibVideoNewBarrage;
    private ImageButton ibVideoLock;
    private RelativeLayout layoutControllerProgress;
    private ImageButton ibPlay;
    private SeekBar seekBar;
    private TextView tvCurrentTime;
    private TextView tvTimeSplit;
    private TextView tvTotalTime;
    private ImageButton ibFullScreen;
    private ImageButton ibPrompt;
    private ImageView ivPrompt;
    private ImageButton ibDanmakuConfig;
    private ImageButton ibMoreConfig;
    private RelativeLayout layoutController;
    private ImageButton ibNewBarrage;
    private ImageButton ibBarrageSwitch;
    private TextView tvHotWord;
    private TextView tvResolution;
    private TextView tvRecommend;

    private VideoDetailInfoFragment infoFragment;
    private VideoDetailRecommendFragment recommendFragment;
    private VideoDetailCommentFragment commentFragment;
    private List<BaseFragment> fragments;
    private View layoutVideoInfo;
    private FragmentPagerAdapter contentAdapter;
    private TextView tvTabDetail;
    private TextView tvTabRecommend;
    private ViewPager vpContent;
    private TextView tvCommentCount;
    private View layoutTabComment;
    private TextView tvTabComment;
    private ImageButton ibLock;

    @SuppressWarnings("unused")
    private RecommendPopupWindow recommendPopupWindow;
    private DanmakuConfigPopupWindow danmakuConfigPopupWindow;
    private ResolutionPopupWindow resolutionPopupWindow;
    private HotBarragePopupWindow hotBarragePopupWindow;
    private VideoPlayRecommendAdapter videoPlayRecommendAdapter;
    private HotBarrageAdapter hotBarrageAdapter;
    @SuppressWarnings("unused")
    private ResolutionAdapter resolutionAdapter;

    /**
     * Format values from the last URL response. setResolution sorts this list in place before
     * handing it to the adapter, so the positions reported by the resolution popup index into the
     * same order.
     */
    private List<String> resolutions;
    @SuppressWarnings("unused")
    private List<String> hotBarrages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ShareSDK.initSDK(this);
        context = this;
        // The activity registers with EventBus here, so the onEvent methods can receive events
        // from now until onDestroy unregisters it.
        setContentView(R.layout.page_video_detail2);
        EventBus.getDefault().register(this);
        // Created before initView, handleIntent and initData, because initData may post
        // MSG_GET_VIDEO_DETAIL_FAILED synchronously.
        mHandler = new GhostHandler(this);
        dp210 = DensityUtil.dip2px(this, 210);
        dp45 = DensityUtil.dip2px(this, 45);
        dp16 = DensityUtil.dip2px(this, 16);
        dp5 = DensityUtil.dip2px(this, 5);
        dp2 = DensityUtil.dip2px(this, 2);

        // The layout is inflated a second time and installed as the content view, replacing the
        // tree set above. Every findViewById in the init methods resolves against this tree.
        View rootView = getLayoutInflater().inflate(R.layout.page_video_detail2, null);
        setContentView(rootView);

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Turns 0 to 720 degrees around the view's centre over 5000 ms with a linear interpolator,
        // so the icon spins at a steady two turns per five seconds. A repeat count of -1 repeats
        // it until it is cleared.
        mLoadingAnimation = new RotateAnimation(0, 720, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        mLoadingAnimation.setInterpolator(new LinearInterpolator());
        mLoadingAnimation.setDuration(5000);
        mLoadingAnimation.setRepeatCount(-1);
        mLoadingAnimation.setRepeatMode(Animation.RESTART);
        mScreenWidth = getResources().getDisplayMetrics().widthPixels;
        mScreenHeight = getResources().getDisplayMetrics().heightPixels;

        // The ijkplayer native libraries must be loaded before any VideoView creates a player, so
        // this runs before initView.
        IjkMediaPlayer.loadLibrariesOnce(null);
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");
        // Order matters here. initView creates the views, adapters and popups that setData and the
        // handler write into. handleIntent must run before initData, because initData reads
        // videoId.
        this.initView();
        this.handleIntent();
        this.initData();

    }

    /**
     * Loads and shows an interstitial spot ad through SpotManager. The listener only logs whether
     * the ad was shown, failed, was closed or was clicked.
     */
    private void setSpotAd() {
        SpotManager.getInstance(context).loadSpotAds();
        SpotManager.getInstance(context).setAnimationType(SpotManager.ANIM_ADVANCE);
        SpotManager.getInstance(context).setSpotOrientation(1);
        SpotManager.getInstance(context).showSpotAds(context, new SpotDialogListener() {

            @Override
            public void onShowSuccess() {
                Log.i("YoumiAdDemo", "展示成功");
            }

            @Override
            public void onShowFailed() {
                Log.i("YoumiAdDemo", "展示失败");
            }

            @Override
            public void onSpotClosed() {
                Log.i("YoumiAdDemo", "展示关闭");
            }

            @Override
            public void onSpotClick(boolean isWebPath) {
                Log.i("YoumiAdDemo", "插屏点击");
            }
        });
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onPause() {
        // The record is written first, while the player still reports the position being left.
        recordTime();
        if (mVideoView != null) {
            pausePosition = mVideoView.getCurrentPosition();
        }
        super.onPause();
        // Danmaku is paused only once its view has prepared, because it has no timeline to pause
        // before that.
        if (mDanmakuView != null && mDanmakuView.isPrepared()) {
            mDanmakuView.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        // The ad manager is released before the activity itself is torn down.
        SpotManager.getInstance( context ).onDestroy();
        super.onDestroy();
        // Unregistering prevents ChangeVideoEvent or FinishCommentEvent from reaching a destroyed
        // activity.
        EventBus.getDefault().unregister(this);
        // A null token removes every queued message and runnable, including the 1 s panel hides
        // and the 1 s resume seek.
        mHandler.removeCallbacksAndMessages(null);
        recommendVideos = null;
        resolutions = null;
        hotBarrages = null;
    }

    @Override
    public void onBackPressed() {
        // The ad manager gets the back press first. If it returns true, the press is consumed;
        // otherwise the default back handling runs.
        boolean result = SpotManager.getInstance( context ).disMiss();
        if (!result) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onStop() {
        SpotManager.getInstance(context).onStop();
        super.onStop();
    }

    /**
     * Follows the same path as choosing a recommendation. The current player is stopped, videoId
     * is swapped, and initData reloads everything for the new id.
     */
    @SuppressWarnings("unused")
    public void onEvent(ChangeVideoEvent event) {
        mVideoView.stopPlayer();
        videoId = event.getVideoId();
        initData();
    }

    @SuppressWarnings("unused")
    public void onEvent(FinishCommentEvent event) {
        // The comment count is kept as a string on the detail, so it is parsed here. For example,
        // "12" shows as "13", and a non-numeric string throws NumberFormatException.
        int commentCount = Integer.valueOf(video.getCommentCount());
        commentCount++;
        tvCommentCount.setText("" + commentCount);
    }

    /**
     * The listeners registered in initVideoView use views that initVideoController looks up later.
     * That works because they only run after initView has finished.
     */
    @Override
    protected void initView() {
        this.initVideoView();
        this.initVideoController();
        this.initDanmakuView();
        this.initInfoView();
        this.initPopupWindow();
    }

    @Override
    protected void handleIntent() {
        videoId = getIntent().getIntExtra(EXTRA_VIDEO_ID, -1);
        isLive = getIntent().getBooleanExtra(EXTRA_IS_LIVE, false);
    }

    @Override
    protected void initData() {
        // Both flags are reset per video, so the completion state and any pending resolution seek
        // of the previous video do not carry over.
        isComplete = false;
        resolutionSwitchPosition = 0;
        if (videoId != -1) {
            // A finished download (state 4) supplies the detail itself and skips the network. Any
            // other state, or no record at all, falls back to requestData.
            videoDownload = dbManager.queryVideoDownloadByVideoId(videoId);
            // state 4: download finished
            if (videoDownload != null && videoDownload.getState() == 4) {
                video = videoDownload;
                setData();
            } else {
                requestData();
            }
        } else {
            mHandler.sendEmptyMessage(MSG_GET_VIDEO_DETAIL_FAILED);
        }
    }

    /**
     * Asks the detail endpoint for vid and uid. Only a succeeded response parses the detail and
     * posts MSG_GET_VIDEO_DETAIL_SUCCEED, which lets GhostHandler call setData.
     */
    @Override
    protected void requestData() {
        Map<String, Object> params = new HashMap<>();
        params.put("vid", videoId);
        params.put("uid", AppConfig.getUserId(this));
        HttpHelper.getAsync(this, "/video/detail", "http://api.example/api/video/detail", params,
                new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                CommonResponseModel response = JSONObject.parseObject(responseString, CommonResponseModel.class);
                if (response.isSucceed()) {
                    video = JSONObject.parseObject(response.getContent(), VideoDetailModel.class);
                    mHandler.sendEmptyMessage(MSG_GET_VIDEO_DETAIL_SUCCEED);
                } else {
                    // A server-reported failure and a transport failure both end at a toast. No
                    // failure message is posted, so the page keeps whatever it showed before.
                    ToastHelper.toast(NewVideoDetailActivity.this, R.string.http_request_error, Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                ToastHelper.toast(NewVideoDetailActivity.this, R.string.http_request_error, Toast.LENGTH_SHORT);
            }
        });
    }

    @Override
    protected void setData() {
        // A live video has no inline mode. The full-screen button is removed and the player enters
        // full screen before any content loads.
        if (isLive) {
            ibFullScreen.setVisibility(View.GONE);
            fullScreenPlay();
        }
        tvVideoTitle.setText(video.getTitle());
        tvCommentCount.setText(video.getCommentCount());
        // The four loads run independently, and each reports back through its own message code.
        // Only getVideo can start playback.
        getRecommendVideos();
        getHotBarrages();
        getVideo();
        getComment();
    }

    /**
     * Builds a OnekeyShare with a fixed title, text, link, image path and comment, and opens the
     * share UI. SSO is turned off for authorization.
     */
    private void showShare() {
        ShareSDK.initSDK(this);
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();
        oks.setTitle(getString(R.string.share));
        oks.setTitleUrl("http://sharesdk.cn");
        oks.setText("我是分享文本");
        oks.setImagePath("/sdcard/test.jpg");
        oks.setUrl("http://sharesdk.cn");
        oks.setComment("我是测试评论文本");
        oks.setSite(getString(R.string.app_name));
        oks.setSiteUrl("http://sharesdk.cn");

        // 启动分享GUI
        oks.show(this);
    }

    /**
     * Wires the player. The gesture callbacks drive the volume, light and seek overlays, the info
     * listener handles buffering, and the lifecycle listener records, resumes and syncs danmaku.
     * The MediaController is attached at the end.
     */
    private void initVideoView() {
        mVideoView = (VideoView) findViewById(R.id.video_view);
        mVideoView.setActualWidth(mScreenWidth);
        mVideoView.setActualHeight(mScreenHeight);
        mVideoView.setVideoLayout(2);
        mVideoView.setIsFullScreen(isFullScreen);
        mVideoView.setOnSettingChangeListener(new VideoView.OnSettingChangeListener() {

            @Override
            public void changeVolume(int curVolume) {
                layoutLight.setVisibility(View.GONE);
                layoutSeek.setVisibility(View.GONE);
                layoutVolume.setVisibility(View.VISIBLE);
                int vol = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                int maxVol = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                // curVolume is a change in percent. The stream volume is turned into a percentage,
                // shifted, clamped to 0..100 and mapped back with integer division. For example,
                // with max 15, current 6 and +25: 6*100/15 = 40, 40+25 = 65, and 65*15/100 = 9,
                // shown as "65%".
                int newVol = vol * 100 / maxVol + curVolume;
                if (newVol < 0) {
                    newVol = 0;
                } else if (newVol > 100) {
                    newVol = 100;
                }
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, newVol * maxVol / 100, 0);
                tvVolume.setText(newVol + "%");
                // Each change queues its own 1 s hide, so the panel disappears one second after a
                // change.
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
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                // curLight is in hundredths of full brightness. While the window still follows the
                // system setting, screenBrightness is -1, so the first change starts from the
                // system brightness instead.
                float curBri = lp.screenBrightness;
                if (curBri < 0) {
                    curBri = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255) / 255f;
                }
                float newBri = curBri + (float) curLight / 100;
                // The applied brightness never goes below 0.05, but the label uses the unclamped
                // value. For example, with the system at 128: 128/255 is about 0.502, and -50
                // gives 0.002. The window is set to 0.05 while the label shows "0%".
                if (newBri < 0.05) {
                    if (newBri < 0) newBri = 0;
                    lp.screenBrightness = 0.05f;
                } else if (newBri > 1) {
                    newBri = 1;
                    lp.screenBrightness = 1f;
                } else {
                    lp.screenBrightness = newBri;
                }
                getWindow().setAttributes(lp);
                tvLight.setText((int) (newBri * 100) + "%");
                mHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        layoutLight.setVisibility(View.GONE);
                    }
                }, 1000);
            }

            @Override
            public void changeProgress(boolean isForward, float factor, long currentTime, long duration) {
                layoutVolume.setVisibility(View.GONE);
                layoutLight.setVisibility(View.GONE);
                layoutSeek.setVisibility(View.VISIBLE);
                if (isForward) {
                    ivSeek.setImageResource(R.drawable.icon_player_forward);
                } else {
                    ivSeek.setImageResource(R.drawable.icon_player_backward);
                }
                if (factor == 2) {
                    tvSeekMode.setText("");
                } else if (factor == 1) {
                    tvSeekMode.setText("");
                } else if (factor == 0.5) {
                    tvSeekMode.setText("");
                }
                // Milliseconds are rounded to the nearest second by adding 0.5 before truncating.
                // For example, 3723600 ms becomes 3724.1, then 3724 s, which formats as 01:02:04.
                int seconds = (int) (currentTime / 1000.0 + 0.5);
                String newTime = String.format("%02d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, (seconds) % 60);
                seconds = (int) (duration / 1000.0 + 0.5);
                String totalTime = String.format("%02d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, (seconds) % 60);
                tvSeekToTime.setText(newTime);
                tvSeekToTotalTime.setText(totalTime);
                // The panel hides one second after the latest change.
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
                    // At buffering start the player is paused and the spinner is restarted from
                    // 0%. clearAnimation comes first so the spin starts over.
                    case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                        if (mVideoView.isPlaying()) mVideoView.pause();
                        layoutBufferingProgress.setVisibility(View.VISIBLE);
                        ivBufferingProgress.clearAnimation();
                        ivBufferingProgress.startAnimation(mLoadingAnimation);
                        tvBufferingProgress.setText("正在缓冲：0%");
                        break;
                    case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                        layoutBufferingProgress.setVisibility(View.GONE);
                        ivBufferingProgress.clearAnimation();
                        // After buffering, playback resumes unless the network is limited and the
                        // video is not a finished download. In that case it stays paused, which
                        // matches the gate in startVideo.
                        if (appContext.isNetworkLimited() &&
                                (videoDownload == null ||
                                        4 != videoDownload.getState())) {
                            mVideoView.pause();
                        } else {
                            mVideoView.start();
                        }
                        break;
                }
                // Returning true marks every info event as handled by this listener.
                return true;
            }
        });
        mVideoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(IMediaPlayer mp) {
                // The controller is shown once the player is prepared.
                mController.show(-1);
            }
        });

        mVideoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(IMediaPlayer mp) {
                // The record is written before isComplete is set, so it captures the end position.
                // recordTime stores Integer.MAX_VALUE when the position has reached the duration.
                // The normalPlay call below then skips writing, because isComplete is already
                // true.
                recordTime();
                isComplete = true;
                if (isFullScreen && !isLive) {
                    normalPlay();
                }
            }
        });
        mVideoView.setOnBufferingUpdateListener(new IMediaPlayer.OnBufferingUpdateListener() {

            @Override
            public void onBufferingUpdate(IMediaPlayer mp, int percent) {
                // percent comes straight from the player's buffering update and replaces the 0%
                // text set at buffering start.
                tvBufferingProgress.setText("正在缓冲：" + percent + "%");
            }

        });
        mVideoView.setLifeCycleListener(new VideoView.LifeCycleListener() {

            @Override
            public void onStop(VideoView view, IMediaPlayer mp, long currentPosition) {
                // Stopping the player writes the watch position, just as onPause does.
                recordTime();
            }

            @Override
            public void onStart(VideoView view, final IMediaPlayer mp, long duration) {
                // Keeps the screen bright and awake while this player runs.
                mp.setWakeMode(appContext, PowerManager.SCREEN_BRIGHT_WAKE_LOCK);
                // The resume seek runs once, and only when the network is limited or the video is
                // a finished download. Otherwise playback starts from the beginning without a
                // lookup.
                if (isNeedSeek && (appContext.isNetworkLimited() ||
                        (videoDownload != null && videoDownload.getState() == 4))) {
                    isNeedSeek = false;
                    try {
                        // Stored record times are in seconds. Any failure here, including a
                        // missing detail, only prints a stack trace, and playback continues from
                        // the start.
                        final VideoRecordModel lastRecord = dbManager.queryVideoRecordByVideoId(video.getId());
                        if (lastRecord != null) {
                            final long lastTime = lastRecord.getRecordTime();
                            // A positive time, not the completed sentinel and inside the duration,
                            // is resumed. For example, 125 s against a 600000 ms duration seeks to
                            // 125000 ms after one second and shows 2 minutes 5 seconds in the
                            // toast. The 1 s delay lets playback get going before the seek.
                            if (lastTime > 0 && lastTime != Integer.MAX_VALUE && lastTime * 1000 < mp.getDuration()) {
                                mHandler.postDelayed(new Runnable() {

                                    @Override
                                    public void run() {
                                        if (mp != null) {
                                            mp.seekTo(lastTime * 1000);
                                        }
                                    }
                                }, 1000);
                                mController.show(-1);
                                appContext.toast(String.format("你上次已看到%d分%d秒正在跳转...", lastTime / 60, lastTime % 60), Toast.LENGTH_SHORT);
                            } else if (lastTime == Integer.MAX_VALUE) {
                                appContext.toast("该片已经看完，正从头开始播放", Toast.LENGTH_SHORT);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                SpotManager.getInstance(context).onStop();
            }

            @Override
            public void onSeekTo(VideoView view, IMediaPlayer mp, long currentPosition) {
                // Moves the danmaku timeline to the player's new position so comments stay in sync
                // after a seek.
                mDanmakuView.seekTo(mp.getCurrentPosition());
            }

            @Override
            public void onPause(VideoView view, IMediaPlayer mp, long currentPosition) {
            }
        });
        mVideoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(IMediaPlayer mp, int where, int extra) {
                // Every player error is reported as handled. No message is shown from here.
                return true;
            }
        });
        mController = (MediaController) findViewById(R.id.video_controller);
        mController.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the touch unconsumed, so it still reaches the views
                // underneath.
                return false;
            }
        });
        mController.setOnHiddenListener(new MediaController.OnHiddenListener() {

            @Override
            public void onHidden() {
                // In full screen the bottom bar, its splitter and the lock button hide together
                // with the controller. While locked, nothing changes here.
                if (isFullScreen && !isLocked) {
                    viewControllerSplit.setVisibility(View.GONE);
                    layoutController.setVisibility(View.GONE);
                    ibLock.setVisibility(View.GONE);
                }
            }
        });
        mController.setOnShownListener(new MediaController.OnShownListener() {

            @Override
            public void onShown() {
                // In full screen the lock button shows even while locked, so the screen can be
                // unlocked, and the bars show only when unlocked. Inline mode never shows these
                // views.
                if (isFullScreen) {
                    if (!isLocked) {
                        viewControllerSplit.setVisibility(View.VISIBLE);
                        layoutController.setVisibility(View.VISIBLE);
                    }
                    ibLock.setVisibility(View.VISIBLE);
                } else {
                    viewControllerSplit.setVisibility(View.GONE);
                    layoutController.setVisibility(View.GONE);
                    ibLock.setVisibility(View.GONE);
                }
            }
        });
        mController.setInstantSeeking(true);
        mVideoView.setMediaController(mController);
    }

    private void initVideoController() {
        layoutVideoPlay = findViewById(R.id.layoutVideoPlay);

        layoutControllerHeader = findViewById(R.id.layoutControllerHeader);
        ibBack = (ImageButton) findViewById(R.id.ibBack);
        ibBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Back leaves the activity for live full screen and for inline non-live, after
                // saving the position and stopping the player. Non-live full screen returns to
                // inline instead. The inline live case calls normalPlay, which only records the
                // time because isFullScreen is false.
                if ((isFullScreen && isLive) || (!isFullScreen && !isLive)) {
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
        ibLock.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Locking is pushed to both the VideoView and the controller so that gestures and
                // controls both ignore input. The controller is hidden, and the unlock overlay
                // shows for 5 s.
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
                // 固定屏幕方向
                @SuppressWarnings("deprecation")
                int rotation = getWindowManager().getDefaultDisplay().getRotation();
                // Rotations 0 and 90 pin normal landscape, and the other two pin reverse
                // landscape, so the picture does not flip when the orientation is fixed.
                if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_90) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                }
            }
        });
        layoutLock = findViewById(R.id.layoutLock);
        ibVideoNewBarrage = (ImageButton) findViewById(R.id.ibVideoNewBarrage);
        ibVideoNewBarrage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
        ibVideoLock = (ImageButton) findViewById(R.id.ibVideoLock);
        ibVideoLock.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Unlocking clears both flags, hides the overlay and brings the controller back,
                // and the orientation follows the sensor again between the two landscape sides.
                isLocked = false;
                mVideoView.setIsLocked(isLocked);
                mController.setIsLocked(isLocked);
                layoutLock.setVisibility(View.GONE);
                mController.show();
                // 解开屏幕方向
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }
        });
        layoutControllerProgress = (RelativeLayout) findViewById(R.id.layoutControllerProgress);
        ibPlay = (ImageButton) findViewById(R.id.ibPause);
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        tvCurrentTime = (TextView) findViewById(R.id.tvCurrentTime);
        tvTimeSplit = (TextView) findViewById(R.id.tvTimeSplit);
        tvTotalTime = (TextView) findViewById(R.id.tvTotalTime);
        ibFullScreen = (ImageButton) findViewById(R.id.ibFullScreen);
        ibFullScreen.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Toggles between the two layouts, and each target method checks isFullScreen
                // itself.
                if (isFullScreen) {
                    normalPlay();
                } else {
                    fullScreenPlay();
                }
            }
        });
        ibPrompt = (ImageButton) findViewById(R.id.ibPrompt);
        ibPrompt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the prompt button shows the hint image, and tapping the image hides it
                // again.
                ivPrompt.setVisibility(View.VISIBLE);
            }
        });
        ivPrompt = (ImageView) findViewById(R.id.ivPrompt);
        ivPrompt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ivPrompt.setVisibility(View.GONE);
            }
        });
        ibDanmakuConfig = (ImageButton) findViewById(R.id.ibDanmakuConfig);
        ibDanmakuConfig.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each popup button hides the controller first, then anchors its popup on the
                // right side of the player area.
                mController.hide();
                danmakuConfigPopupWindow.showAtLocation(layoutVideoPlay, Gravity.RIGHT, 0, 0);
            }
        });
        ibMoreConfig = (ImageButton) findViewById(R.id.ibMoreConfig);
        ibMoreConfig.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });
        layoutController = (RelativeLayout) findViewById(R.id.layoutController);
        ibNewBarrage = (ImageButton) findViewById(R.id.ibNewBarrage);
        ibNewBarrage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
        ibBarrageSwitch = (ImageButton) findViewById(R.id.ibBarrageSwitch);
        // A stored switch value of 1 picks the "off" icon. fullScreenPlay reads the same value to
        // decide whether to show the danmaku view.
        if (AppConfig.getDanmakuSwitch(this) == 1) {
            ibBarrageSwitch.setImageResource(R.drawable.icon_player_barrage_off);
        } else {
            ibBarrageSwitch.setImageResource(R.drawable.icon_player_barrage_on);
        }
        ibBarrageSwitch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
        tvHotWord = (TextView) findViewById(R.id.tvHotWord);
        tvHotWord.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mController.hide();
                hotBarragePopupWindow.showAtLocation(layoutVideoPlay, Gravity.RIGHT, 0, 0);
            }
        });
        tvResolution = (TextView) findViewById(R.id.tvResolution);
        tvResolution.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mController.hide();
                resolutionPopupWindow.showAtLocation(layoutVideoPlay, Gravity.RIGHT, 0, 0);
            }
        });
        tvRecommend = (TextView) findViewById(R.id.tvRecommend);
        tvRecommend.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mController.hide();
                recommendPopupWindow.showAtLocation(layoutVideoPlay, Gravity.RIGHT, 0, 0);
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

    /**
     * The stored position is a bit mask of DanmakuPosition values, and each flag is tested with &
     * > 0. For example, a mask holding TOP and RTL shows top and right-to-left comments and hides
     * bottom ones. DanmakuGlobalConfig.DEFAULT is a shared static config, so these settings affect
     * every danmaku view that uses it.
     */
    private void initDanmakuView() {
        int position = AppConfig.getDanmakuPosition(this);
        if ((DanmakuHelper.DanmakuPosition.TOP.getValue() & position) > 0) {
            DanmakuGlobalConfig.DEFAULT.setFTDanmakuVisibility(true);
        } else {
            DanmakuGlobalConfig.DEFAULT.setFTDanmakuVisibility(false);
        }
        if ((DanmakuHelper.DanmakuPosition.BOTTOM.getValue() & position) > 0) {
            DanmakuGlobalConfig.DEFAULT.setFBDanmakuVisibility(true);
        } else {
            DanmakuGlobalConfig.DEFAULT.setFBDanmakuVisibility(false);
        }
        if ((DanmakuHelper.DanmakuPosition.RTL.getValue() & position) > 0) {
            DanmakuGlobalConfig.DEFAULT.setR2LDanmakuVisibility(true);
        } else {
            DanmakuGlobalConfig.DEFAULT.setR2LDanmakuVisibility(false);
        }
        // With COLORFUL set, the colour whitelist is cleared so comments of every colour show.
        // Otherwise only 0xffffffff white comments pass.
        if ((DanmakuHelper.DanmakuPosition.COLORFUL.getValue() & position) > 0) {
            DanmakuGlobalConfig.DEFAULT.setColorValueWhiteList((Integer[]) null);
        } else {
            DanmakuGlobalConfig.DEFAULT.setColorValueWhiteList(0xffffffff);
        }

        // Alpha and the maximum count are applied as stored. A stored size, speed or stroke of 0
        // counts as unset and becomes 1.0.
        float alpha = AppConfig.getDanmakuAlpha(this);
        DanmakuGlobalConfig.DEFAULT.setDanmakuTransparency(alpha);
        float textSize = AppConfig.getDanmakuTextSize(this);
        if (textSize == 0) textSize = 1.0f;
        DanmakuGlobalConfig.DEFAULT.setScaleTextSize(textSize);
        int maxNum = AppConfig.getDanmakuMaxNum(this);
        DanmakuGlobalConfig.DEFAULT.setMaximumVisibleSizeInScreen(maxNum);
        float speed = AppConfig.getDanmakuSpeed(this);
        if (speed == 0) speed = 1.0f;
        DanmakuGlobalConfig.DEFAULT.setScrollSpeedFactor(speed);
        float stokeWidth = AppConfig.getDanmakuStokeWidth(this);
        if (stokeWidth == 0) stokeWidth = 1.0f;
        DanmakuGlobalConfig.DEFAULT.setDanmakuStyle(IDisplayer.DANMAKU_STYLE_STROKEN, stokeWidth);

        mDanmakuView = (IDanmakuView) findViewById(R.id.viewDanmaku);

        if (mDanmakuView != null) {
        }
    }

    private void initInfoView() {
        layoutVideoInfo = findViewById(R.id.layoutVideoInfo);
        tvTabDetail = (TextView) findViewById(R.id.tvTabDetail);
        // The three tabs map to pages 0, 1 and 2, in the order the fragments are added to the list
        // below.
        tvTabDetail.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                vpContent.setCurrentItem(0);
            }
        });
        tvTabRecommend = (TextView) findViewById(R.id.tvTabRecommend);
        tvTabRecommend.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                vpContent.setCurrentItem(1);
            }
        });
        layoutTabComment = findViewById(R.id.layoutTabComment);
        layoutTabComment.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                vpContent.setCurrentItem(2);
            }
        });
        tvTabComment = (TextView) findViewById(R.id.tvTabComment);
        tvCommentCount = (TextView) findViewById(R.id.tvCommentCount);

        infoFragment = new VideoDetailInfoFragment();
        recommendFragment = new VideoDetailRecommendFragment();
        commentFragment = new VideoDetailCommentFragment();
        fragments = new ArrayList<>();
        fragments.add(infoFragment);
        fragments.add(recommendFragment);
        fragments.add(commentFragment);
        vpContent = (ViewPager) findViewById(R.id.vpContent);
        // The fragments are created once and returned by index, so the pager always shows these
        // three instances. That lets setVideoInfo calls from the handler reach the fragment on
        // screen.
        contentAdapter = new FragmentPagerAdapter(fragmentManager) {

            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments != null ? fragments.size() : 0;
            }
        };
        vpContent.setAdapter(contentAdapter);
        // A limit of 2 with three pages keeps every page alive, so fragments keep their data when
        // they are off screen.
        vpContent.setOffscreenPageLimit(2);
        vpContent.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int pos) {
                // The selected tab gets yellow text and the selected background, and the other two
                // go black with a transparent background. The comment tab's background is set on
                // its layout, which also holds the count.
                switch (pos) {
                    case 0:
                        tvTabDetail.setTextColor(getResources().getColor(R.color.color_yellow));
                        tvTabDetail.setBackgroundResource(R.drawable.bg_text_view_selected_yellow);
                        tvTabRecommend.setTextColor(getResources().getColor(R.color.color_black));
                        tvTabRecommend.setBackgroundResource(R.color.color_transparent);
                        tvTabComment.setTextColor(getResources().getColor(R.color.color_black));
                        layoutTabComment.setBackgroundResource(R.color.color_transparent);
                        break;
                    case 1:
                        tvTabDetail.setTextColor(getResources().getColor(R.color.color_black));
                        tvTabDetail.setBackgroundResource(R.color.color_transparent);
                        tvTabRecommend.setTextColor(getResources().getColor(R.color.color_yellow));
                        tvTabRecommend.setBackgroundResource(R.drawable.bg_text_view_selected_yellow);
                        tvTabComment.setTextColor(getResources().getColor(R.color.color_black));
                        layoutTabComment.setBackgroundResource(R.color.color_transparent);
                        break;
                    case 2:
                        tvTabDetail.setTextColor(getResources().getColor(R.color.color_black));
                        tvTabDetail.setBackgroundResource(R.color.color_transparent);
                        tvTabRecommend.setTextColor(getResources().getColor(R.color.color_black));
                        tvTabRecommend.setBackgroundResource(R.color.color_transparent);
                        tvTabComment.setTextColor(getResources().getColor(R.color.color_yellow));
                        layoutTabComment.setBackgroundResource(R.drawable.bg_text_view_selected_yellow);
                        break;
                }
            }

        });

    }

    private void initPopupWindow() {
        danmakuConfigPopupWindow = new DanmakuConfigPopupWindow(this);
        // Each change is saved to AppConfig and also applied at once to
        // DanmakuGlobalConfig.DEFAULT, so the running view and the next initDanmakuView agree.
        danmakuConfigPopupWindow.setOnDanmakuConfigChangedListener(new DanmakuConfigPopupWindow
                .OnDanmakuConfigChangedListener() {

            @Override
            public void showPosition(int position) {
                // The mask is updated by adding the flag value, which equals setting the bit only
                // while that bit is clear. showPosition therefore requires a flag that is
                // currently off, and hidePosition, which subtracts, one that is currently on.
                int newPosition = AppConfig.getDanmakuPosition(NewVideoDetailActivity.this);
                AppConfig.setDanmakuPosition(NewVideoDetailActivity.this, newPosition + position);
                if (position == DanmakuHelper.DanmakuPosition.TOP.getValue()) {
                    DanmakuGlobalConfig.DEFAULT.setFTDanmakuVisibility(true);
                } else if (position == DanmakuHelper.DanmakuPosition.BOTTOM.getValue()) {
                    DanmakuGlobalConfig.DEFAULT.setFBDanmakuVisibility(true);
                } else if (position == DanmakuHelper.DanmakuPosition.RTL.getValue()) {
                    DanmakuGlobalConfig.DEFAULT.setR2LDanmakuVisibility(true);
                } else if (position == DanmakuHelper.DanmakuPosition.COLORFUL.getValue()) {
                    // Showing coloured comments calls the whitelist setter with no colours. Hiding
                    // them restricts the list to white again.
                    DanmakuGlobalConfig.DEFAULT.setColorValueWhiteList();
                }
            }

            @Override
            public void hidePosition(int position) {
                int newPosition = AppConfig.getDanmakuPosition(NewVideoDetailActivity.this);
                AppConfig.setDanmakuPosition(NewVideoDetailActivity.this, newPosition - position);
                if (position == DanmakuHelper.DanmakuPosition.TOP.getValue()) {
                    DanmakuGlobalConfig.DEFAULT.setFTDanmakuVisibility(false);
                } else if (position == DanmakuHelper.DanmakuPosition.BOTTOM.getValue()) {
                    DanmakuGlobalConfig.DEFAULT.setFBDanmakuVisibility(false);
                } else if (position == DanmakuHelper.DanmakuPosition.RTL.getValue()) {
                    DanmakuGlobalConfig.DEFAULT.setR2LDanmakuVisibility(false);
                } else if (position == DanmakuHelper.DanmakuPosition.COLORFUL.getValue()) {
                    DanmakuGlobalConfig.DEFAULT.setColorValueWhiteList(0xffffffff);
                }
            }

            @Override
            public void changeAlpha(float alpha) {
                AppConfig.setDanmakuAlpha(NewVideoDetailActivity.this, alpha);
                DanmakuGlobalConfig.DEFAULT.setDanmakuTransparency(alpha);
            }

            @Override
            public void changeTextSize(float textSize) {
                AppConfig.setDanmakuTextSize(NewVideoDetailActivity.this, textSize);
                // A text size of 0 is applied as 0.9 here, while speed and stroke of 0 become 1.0.
                // The stored value stays 0 in each case.
                DanmakuGlobalConfig.DEFAULT.setScaleTextSize(textSize == 0 ? 0.9f : textSize);
            }

            @Override
            public void changeMaxNum(int maxNum) {
                AppConfig.setDanmakuMaxNum(NewVideoDetailActivity.this, maxNum);
                DanmakuGlobalConfig.DEFAULT.setMaximumVisibleSizeInScreen(maxNum);
            }

            @Override
            public void changeSpeed(float speed) {
                AppConfig.setDanmakuSpeed(NewVideoDetailActivity.this, speed);
                DanmakuGlobalConfig.DEFAULT.setScrollSpeedFactor(speed == 0 ? 1.0f : speed);
            }

            @Override
            public void changeStokeWidth(float stokeWidth) {
                AppConfig.setDanmakuStokeWidth(NewVideoDetailActivity.this, stokeWidth);
                DanmakuGlobalConfig.DEFAULT.setDanmakuStyle(IDisplayer.DANMAKU_STYLE_STROKEN, stokeWidth == 0 ? 1.0f :
                        stokeWidth);
            }
        });

        hotBarragePopupWindow = new HotBarragePopupWindow(appContext);
        hotBarrageAdapter = new HotBarrageAdapter(appContext);
        hotBarragePopupWindow.setAdapter(hotBarrageAdapter);
        hotBarragePopupWindow.setOnHotBarrageSelectedListener(new HotBarragePopupWindow.OnHotBarrageSelectedListener() {
            @Override
            public void selectHotBarrage(int position) {

            }
        });

        resolutionPopupWindow = new ResolutionPopupWindow(appContext);
        resolutionAdapter = new ResolutionAdapter(appContext);
        resolutionPopupWindow.setAdapter(resolutionAdapter);
        // A resolution switch saves the current position, stops playback and asks for a new URL.
        // The MSG_START_VIDEO case later seeks back. For example, switching at 95000 ms restarts
        // the new stream at 95000 ms.
        resolutionPopupWindow.setOnResolutionChangedListener(new ResolutionPopupWindow.OnResolutionChangedListener() {
            @Override
            public void changeResolution(int position) {
                // position indexes the sorted resolutions list. This holds because setResolution
                // sorts the list before passing it to the adapter.
                String selectedResolution = resolutions.get(position);
                tvResolution.setText(ResolutionUtils.getShortLabelByValue(selectedResolution));
                resolutionPopupWindow.dismiss();
                long currentPosition = mVideoView.getCurrentPosition();
                mVideoView.stopPlayback();
                resolutionSwitchPosition = currentPosition;
                getVideoUrl(selectedResolution);
            }
        });

        recommendPopupWindow = new RecommendPopupWindow(appContext);
        videoPlayRecommendAdapter = new VideoPlayRecommendAdapter(appContext);
        recommendPopupWindow.setAdapter(videoPlayRecommendAdapter);
        // Choosing a recommendation dismisses the popup, stops the player and reloads the whole
        // page through initData for the selected id.
        recommendPopupWindow.setOnRecommendSelectedListener(new RecommendPopupWindow.OnRecommendSelectedListener() {

            @Override
            public void selectRecommend(int position) {
                recommendPopupWindow.dismiss();
                mVideoView.stopPlayer();
                videoId = recommendVideos.get(position).getId();
                initData();
            }
        });

    }

    private void recordTime() {
        // Reads the completion flag once into a local. After completion the finished-state record
        // is left alone.
        boolean isComplete = this.isComplete;
        try {
            if (!isComplete) {
                // When there is no stored record, one is built by serialising the detail to JSON
                // and parsing it as a VideoRecordModel, which copies the fields the two types
                // share.
                VideoRecordModel record = dbManager.queryVideoRecordByVideoId(video.getId());
                if (record == null) {
                    record = JSONObject.parseObject(JSONObject.toJSONString(video), VideoRecordModel.class);
                }
                // A duration of -1 means no duration is known yet, so the stored time is left
                // unchanged.
                if (mVideoView != null && mVideoView.getDuration() != -1) {
                    // Stored in whole seconds, truncated. For example, 125900 ms becomes 125. A
                    // position at or past the duration stores Integer.MAX_VALUE, which onStart
                    // reads as "watched to the end".
                    int currentTime = mVideoView.getCurrentPosition() >= mVideoView.getDuration() ? Integer.MAX_VALUE :
                            (int) (mVideoView.getCurrentPosition() / 1000);
                    record.setRecordTime(currentTime);
                }
                if (record != null) {
                    record.setLastTime(new String());
                    dbManager.insertVideoRecord(record);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getRecommendVideos() {
        Map<String, Object> params = new HashMap<>();
        // Recommendations are fetched by the poster id of the current video.
        params.put("pid", video.getPosterId());
        HttpHelper.getAsync(this, "/video/about", "http://api.example/api/video/about", params,
                new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                CommonResponseModel response = JSONObject.parseObject(responseString, CommonResponseModel.class);
                if (response.isSucceed()) {
                    // The list is replaced before the message is posted, and the handler hands it
                    // to both the fragment and the popup adapter.
                    recommendVideos = JSONArray.parseArray(response.getContent(), VideoSummaryModel.class);
                    mHandler.sendEmptyMessage(MSG_GET_RECOMMEND_VIDEO_SUCCEED);
                } else {
                    mHandler.sendEmptyMessage(MSG_GET_RECOMMEND_VIDEO_FAILED);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                mHandler.sendEmptyMessage(MSG_GET_RECOMMEND_VIDEO_FAILED);
            }
        });
    }

    private void getHotBarrages() {
        // No request is made here. A fixed list of twelve strings is built, and the same success
        // message is posted so the adapter is filled in the handler like the other loads.
        hotBarrages = new ArrayList<>();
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
        mHandler.sendEmptyMessage(MSG_GET_HOT_BARRAGE_SUCCEED);
    }

    private void getVideo() {
        // A finished download plays the ghost.ffconcat file in its own folder and starts right
        // away, without a URL request or a resolution list.
        if (videoDownload != null && videoDownload.getState() == 4) {
            String path = videoDownload.getFilePath() + File.separator + "ghost.ffconcat";
            video.setUrl(path);
            mHandler.sendEmptyMessage(MSG_START_VIDEO);

        } else {
            // The saved resolution is marked in the adapter and the label before the request goes
            // out, so the popup shows the current choice.
            String resolution = AppConfig.getResolution(this);
            resolutionAdapter.setCurrentResolution(resolution);
            tvResolution.setText(ResolutionUtils.getShortLabelByValue(resolution));
            getVideoUrl(resolution);
        }
    }

    /**
     * Requests the playable chunks for videoId in the given format.
     */
    private void getVideoUrl(String resolution) {
        Map<String, Object> params = new HashMap<>();
        params.put("vid", videoId);
        params.put("format", resolution);
        HttpHelper.getAsync(this, "/video/url", "http://api.example/api/video/url", params,
                new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                CommonResponseModel response = JSONObject.parseObject(responseString, CommonResponseModel.class);
                if (response.isSucceed()) {
                    VideoUrlModel model = JSONObject.parseObject(response.getContent(), VideoUrlModel.class);
                    if (model != null) {
                        List<VideoChunkModel> chunks = model.getPlayList();
                        // Only a non-empty play list leads to playback. VideoChunkHelper writes
                        // ghost.ffconcat into the cache folder from the chunks, and the URL points
                        // at that same path for every online video. A succeeded response with no
                        // model or no chunks posts nothing, so no error is shown.
                        if (chunks != null && chunks.size() > 0) {
                            VideoChunkHelper.generateOnlineConcatFile(AppConfig.getCacheFolder(NewVideoDetailActivity
                                    .this), model.getPlayList());
                            video.setUrl(AppConfig.getCacheFolder(NewVideoDetailActivity.this) + File.separator +
                                    "ghost.ffconcat");
                            // The formats available for this video replace the list that the next
                            // MSG_START_VIDEO sorts and shows.
                            resolutions = model.getFormatList();
                            mHandler.sendEmptyMessage(MSG_START_VIDEO);
                        }
                    }
                } else {
                    mHandler.sendEmptyMessage(MSG_VIDEO_ERROR);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                mHandler.sendEmptyMessage(MSG_VIDEO_ERROR);
            }
        });
    }

    private void getComment() {
        Map<String, Object> params = new HashMap<>();
        params.put("type", EnumUtils.ContentType.VIDEO.getKey());
        // Always asks for page 1 of this video's comments.
        params.put("id", videoId);
        params.put("p", 1);
        HttpHelper.getAsync(this, "/comment/list", "http://api.example/api/comment/list", params,
                new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                CommonResponseModel response = JSONObject.parseObject(responseString, CommonResponseModel.class);
                if (response.isSucceed()) {
                    commentPage = JSONObject.parseObject(response.getContent(), CommentListModel.class);
                    // A server-reported failure posts nothing, and only a transport failure posts
                    // MSG_GET_COMMENT_FAILED.
                    mHandler.sendEmptyMessage(MSG_GET_COMMENT_SUCCEED);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                mHandler.sendEmptyMessage(MSG_GET_COMMENT_FAILED);
            }
        });
    }

    private void startVideo() {
        // An empty URL posts MSG_VIDEO_ERROR instead of touching the player.
        if (StringUtils.isNotEmpty(video.getUrl())) {
            // Playback starts right away (with auto-play on in the settings) for a finished
            // download, or whenever the network is not limited, whatever the download record.
            if ((videoDownload != null && videoDownload.getState() == 4) ||
                    !appContext.isNetworkLimited()) {
                mVideoView.setVideoPath(video.getUrl());
                mVideoView.requestFocus();
                // With auto-play off, the path is still set so the player prepares, but it waits
                // paused.
                if (AppConfig.getAutoPlayEnabled(this)) {
                    mVideoView.start();
                } else {
                    mVideoView.pause();
                }
            } else {
                // On a limited or missing network the path is set and the player held paused, and
                // a toast explains why.
                mVideoView.setVideoPath(video.getUrl());
                mVideoView.requestFocus();
                mVideoView.pause();
                // network type 1: no network
                if (appContext.getNetworkType() == 1) {
                    ToastHelper.toast(this, R.string.no_network, Toast.LENGTH_SHORT);
                } else {
                    ToastHelper.toast(this, R.string.network_limited, Toast.LENGTH_SHORT);
                }
            }
        } else {
            mHandler.sendEmptyMessage(MSG_VIDEO_ERROR);
        }
    }

    private void setResolution() {
        if (resolutions != null) {
            // Sorts ascending by the numeric key that ResolutionUtils maps each format value to.
            // Equal keys return 0, and Collections.sort is stable, so those formats keep their
            // server order.
            Collections.sort(resolutions, new Comparator<String>() {
                @Override
                public int compare(String lhs, String rhs) {
                    int result = 0;
                    if (ResolutionUtils.getKeyByValue(lhs) > ResolutionUtils.getKeyByValue(rhs)) {
                        result = 1;
                    } else if (ResolutionUtils.getKeyByValue(lhs) < ResolutionUtils.getKeyByValue(rhs)) {
                        result = -1;
                    }
                    return result;
                }
            });
            resolutionAdapter.setResolutions(resolutions);
            resolutionAdapter.notifyDataSetChanged();
            // The info fragment gets the sorted list together with the detail, the download record
            // and the live flag. When resolutions is null, none of these updates run.
            infoFragment.setVideoInfo(video, videoDownload, resolutions, isLive);
        }
    }

    private void setComment() {
        // Hands the detail and the first comment page to the comment fragment.
        commentFragment.setVideoInfo(video, commentPage);
    }

    private void fullScreenPlay() {
        // Guarded so that a repeated call cannot move views again. addView would throw for a view
        // that already has a parent.
        if (!isFullScreen) {
            layoutControllerHeader.setBackgroundResource(R.color.color_black_transparent_50);
            tvVideoTitle.setVisibility(View.VISIBLE);
            ibBack.setImageResource(R.drawable.icon_player_back);
            ibLock.setVisibility(View.VISIBLE);
            ibPrompt.setVisibility(View.VISIBLE);
            ibDanmakuConfig.setVisibility(View.VISIBLE);

            // The play and full-screen buttons move from the progress bar to the bottom controller
            // bar. They must be removed first because a view can have only one parent.
            layoutControllerProgress.removeView(ibPlay);
            layoutControllerProgress.removeView(ibFullScreen);
            ((RelativeLayout.LayoutParams) layoutControllerProgress.getLayoutParams()).height = RelativeLayout
                    .LayoutParams.WRAP_CONTENT;
            // The progress bar becomes one wrapped row: current time on the left, total time on
            // the right, and the seek bar stretched between them.
            layoutControllerProgress.setPadding(0, dp5, 0, dp5);
            RelativeLayout.LayoutParams lpTvCurrentTime = (RelativeLayout.LayoutParams) tvCurrentTime.getLayoutParams();
            // addRule with anchor 0 clears a rule, so the inline alignments are dropped before the
            // full-screen ones are added.
            lpTvCurrentTime.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            lpTvCurrentTime.addRule(RelativeLayout.RIGHT_OF, 0);
            lpTvCurrentTime.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            lpTvCurrentTime.addRule(RelativeLayout.CENTER_VERTICAL);
            lpTvCurrentTime.leftMargin = dp5;
            lpTvCurrentTime.rightMargin = 0;
            lpTvCurrentTime.bottomMargin = 0;
            RelativeLayout.LayoutParams lpTvTotalTime = (RelativeLayout.LayoutParams) tvTotalTime.getLayoutParams();
            lpTvTotalTime.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            lpTvTotalTime.addRule(RelativeLayout.RIGHT_OF, 0);
            lpTvTotalTime.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            lpTvTotalTime.addRule(RelativeLayout.CENTER_VERTICAL);
            lpTvTotalTime.rightMargin = dp5;
            lpTvTotalTime.bottomMargin = 0;
            tvTotalTime.setTextColor(getResources().getColor(R.color.color_white));
            tvTimeSplit.setVisibility(View.GONE);
            RelativeLayout.LayoutParams lpSeekBar = (RelativeLayout.LayoutParams) seekBar.getLayoutParams();
            lpSeekBar.addRule(RelativeLayout.ABOVE, 0);
            lpSeekBar.addRule(RelativeLayout.CENTER_VERTICAL);
            // The seek bar is anchored to the two time labels instead of sitting above the current
            // time.
            lpSeekBar.addRule(RelativeLayout.RIGHT_OF, R.id.tvCurrentTime);
            lpSeekBar.addRule(RelativeLayout.LEFT_OF, R.id.tvTotalTime);

            layoutController.addView(ibPlay);
            layoutController.addView(ibFullScreen);
            ibFullScreen.setImageResource(R.drawable.icon_player_normal);
            RelativeLayout.LayoutParams lpIbNewBarrage = (RelativeLayout.LayoutParams) ibNewBarrage.getLayoutParams();
            lpIbNewBarrage.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
            // In the bottom bar the new-barrage button sits right of the play button, and the
            // recommend text sits left of the full-screen button.
            lpIbNewBarrage.addRule(RelativeLayout.RIGHT_OF, R.id.ibPause);
            RelativeLayout.LayoutParams lpTvRecommend = (RelativeLayout.LayoutParams) tvRecommend.getLayoutParams();
            lpTvRecommend.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            lpTvRecommend.addRule(RelativeLayout.LEFT_OF, R.id.ibFullScreen);

            viewControllerSplit.setVisibility(View.VISIBLE);
            layoutController.setVisibility(View.VISIBLE);
            // The tab area is hidden and the player fills the parent.
            layoutVideoInfo.setVisibility(View.GONE);
            LinearLayout.LayoutParams lpLayoutVideoPlay = (LinearLayout.LayoutParams) layoutVideoPlay.getLayoutParams();
            lpLayoutVideoPlay.width = LinearLayout.LayoutParams.MATCH_PARENT;
            lpLayoutVideoPlay.height = LinearLayout.LayoutParams.MATCH_PARENT;
            // From API 9 the orientation follows the sensor between both landscape sides, and
            // older versions get fixed landscape.
            if (Build.VERSION.SDK_INT >= 9) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            mVideoView.setIsFullScreen(true);
            mVideoView.setVideoLayout(2);
            isFullScreen = true;

            // Danmaku is shown only in full screen, and only when the stored switch value is 1.
            if (AppConfig.getDanmakuSwitch(this) == 1) {
                mDanmakuView.show();
            }
        }
    }

    private void normalPlay() {
        // Writes the position on every call, even when already inline. Leaving full screen after
        // completion is skipped inside recordTime.
        recordTime();
        if (isFullScreen) {
            // Any open full-screen popup is closed, so none stays anchored to a player that is
            // shrinking.
            danmakuConfigPopupWindow.dismiss();
            hotBarragePopupWindow.dismiss();
            resolutionPopupWindow.dismiss();
            recommendPopupWindow.dismiss();

            layoutControllerHeader.setBackgroundResource(R.color.color_transparent);
            tvVideoTitle.setVisibility(View.GONE);
            ibBack.setImageResource(R.drawable.icon_detail_player_back);
            ibLock.setVisibility(View.GONE);
            ibPrompt.setVisibility(View.GONE);
            ibDanmakuConfig.setVisibility(View.GONE);
            ibMoreConfig.setVisibility(View.GONE);

            RelativeLayout.LayoutParams lpIbNewBarrage = (RelativeLayout.LayoutParams) ibNewBarrage.getLayoutParams();
            // Undoes the full-screen anchors: the new-barrage button goes back to the left edge
            // and the recommend text back to the right edge.
            lpIbNewBarrage.addRule(RelativeLayout.RIGHT_OF, 0);
            lpIbNewBarrage.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            RelativeLayout.LayoutParams lpTvRecommend = (RelativeLayout.LayoutParams) tvRecommend.getLayoutParams();
            lpTvRecommend.addRule(RelativeLayout.LEFT_OF, 0);
            lpTvRecommend.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

            // The buttons go back into the progress bar, which gets its 45dp height and no padding
            // again.
            layoutController.removeView(ibPlay);
            layoutController.removeView(ibFullScreen);
            RelativeLayout.LayoutParams lpLayoutControllerProgress = (RelativeLayout.LayoutParams)
                    layoutControllerProgress.getLayoutParams();
            lpLayoutControllerProgress.height = dp45;
            layoutControllerProgress.setPadding(0, 0, 0, 0);
            layoutControllerProgress.addView(ibPlay);
            layoutControllerProgress.addView(ibFullScreen);
            // Inline layout puts both time labels at the bottom after the play button, with the
            // split text between them, and the seek bar above them between the two buttons.
            RelativeLayout.LayoutParams lpTvCurrentTime = (RelativeLayout.LayoutParams) tvCurrentTime.getLayoutParams();
            lpTvCurrentTime.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
            lpTvCurrentTime.addRule(RelativeLayout.CENTER_VERTICAL, 0);
            lpTvCurrentTime.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lpTvCurrentTime.addRule(RelativeLayout.RIGHT_OF, R.id.ibPause);
            lpTvCurrentTime.leftMargin = dp16;
            lpTvCurrentTime.bottomMargin = dp2;
            RelativeLayout.LayoutParams lpTvTotalTime = (RelativeLayout.LayoutParams) tvTotalTime.getLayoutParams();
            lpTvTotalTime.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            lpTvTotalTime.addRule(RelativeLayout.CENTER_VERTICAL, 0);
            lpTvTotalTime.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lpTvTotalTime.addRule(RelativeLayout.RIGHT_OF, R.id.tvTimeSplit);
            lpTvTotalTime.leftMargin = dp5;
            lpTvTotalTime.bottomMargin = dp2;
            tvTotalTime.setTextColor(getResources().getColor(R.color.color_white_transparent_50));
            tvTimeSplit.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams lpSeekBar = (RelativeLayout.LayoutParams) seekBar.getLayoutParams();
            lpSeekBar.addRule(RelativeLayout.RIGHT_OF, R.id.ibPause);
            lpSeekBar.addRule(RelativeLayout.LEFT_OF, R.id.ibFullScreen);
            lpSeekBar.addRule(RelativeLayout.ABOVE, R.id.tvCurrentTime);

            ibFullScreen.setImageResource(R.drawable.icon_player_full_screen);
            viewControllerSplit.setVisibility(View.GONE);
            layoutController.setVisibility(View.GONE);
            layoutVideoInfo.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams lpLayoutVideoPlay = (LinearLayout.LayoutParams) layoutVideoPlay.getLayoutParams();
            lpLayoutVideoPlay.width = LinearLayout.LayoutParams.MATCH_PARENT;
            // Inline playback is 210dp tall at full width, with the tabs shown below.
            lpLayoutVideoPlay.height = dp210;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            // The full-screen flag is cleared through the attributes and the no-limits flag
            // through clearFlags, so the status bar returns in portrait.
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(attrs);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            mVideoView.setIsFullScreen(false);
            mVideoView.setVideoLayout(2);
            isFullScreen = false;

            // Danmaku is hidden in inline mode. Its view is null-checked here, unlike in
            // fullScreenPlay.
            if (mDanmakuView != null) {
                mDanmakuView.hide();
            }
        }
    }

    /**
     * Delivers load results on the main thread, because it is created in onCreate and a
     * no-argument Handler binds to the creating thread's looper. Messages are ignored once the
     * weak reference no longer reaches the activity.
     */
    private class GhostHandler extends Handler {

        private WeakReference<NewVideoDetailActivity> mOuter;

        public GhostHandler(NewVideoDetailActivity activity) {
            mOuter = new WeakReference<NewVideoDetailActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            NewVideoDetailActivity outer = mOuter.get();
            if (outer != null) {
                switch (msg.what) {
                    case MSG_GET_VIDEO_DETAIL_SUCCEED:
                        setData();
                        break;
                    case MSG_GET_VIDEO_DETAIL_FAILED:
                        ToastHelper.toast(NewVideoDetailActivity.this, R.string.fail_to_get_video_detail, Toast
                                .LENGTH_SHORT);
                        // Stops any playback left over once the detail cannot be loaded.
                        mVideoView.stopPlayback();
                        break;
                    case MSG_GET_RECOMMEND_VIDEO_SUCCEED:
                        // The recommendation list feeds both the recommend tab and the full-screen
                        // recommend popup.
                        recommendFragment.setVideoInfo(recommendVideos);
                        videoPlayRecommendAdapter.setVideos(recommendVideos);
                        videoPlayRecommendAdapter.notifyDataSetChanged();
                        break;
                    case MSG_GET_RECOMMEND_VIDEO_FAILED:
                        ToastHelper.toast(NewVideoDetailActivity.this, R.string.fail_to_get_video_recommend, Toast
                                .LENGTH_SHORT);
                        break;
                    case MSG_GET_HOT_BARRAGE_SUCCEED:
                        hotBarrageAdapter.setBarrages(hotBarrages);
                        hotBarrageAdapter.notifyDataSetChanged();
                        break;
                    case MSG_GET_COMMENT_SUCCEED:
                        setComment();
                        break;
                    case MSG_GET_COMMENT_FAILED:
                        ToastHelper.toast(NewVideoDetailActivity.this, R.string.fail_to_get_video_comment, Toast
                                .LENGTH_SHORT);
                        break;
                    // startVideo sets the path before the pending resolution seek runs, and the
                    // seek position is cleared so a later start does not jump again. setResolution
                    // then refreshes the list for the new response.
                    case MSG_START_VIDEO:
                        startVideo();
                        if (resolutionSwitchPosition > 0) {
                            mVideoView.seekTo(resolutionSwitchPosition);
                            resolutionSwitchPosition = 0;
                        }
                        setResolution();
                        break;
                    case MSG_VIDEO_ERROR:
                        ToastHelper.toast(NewVideoDetailActivity.this, R.string.video_error, Toast.LENGTH_SHORT);
                        break;
                }
            }
        }
    }
}
