/*
 * Plays one video, either from a finished download or from an online stream, on a gesture-driven
 * video view with a media controller and a danmaku overlay, and shows three tabbed fragments below
 * it. onCreate builds the views, reads the video id and live flag from the intent, then calls
 * initData. initData either plays the download directly or requests the detail over HTTP. Each
 * network callback posts a message code to GhostHandler, which does the UI work on the main
 * thread: a detail success runs setData, then getVideo, then MSG_START_VIDEO and startVideo.
 * recordTime saves the playback position to the database on pause, stop, completion and exit, and
 * the player's onStart can restore it. fullScreenPlay and normalPlay move the play and full-screen
 * buttons between two controller bars and switch the orientation, with isFullScreen guarding both.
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
import master.flame.danmaku.danmaku.model.android.DanmakuGlobalConfig;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * 视频详细页面
 */
public class LiveDetailActivity extends BaseActivity {

    /**
     * 视频ID
     */
    public static final String EXTRA_VIDEO_ID = "videoId";

    /**
     * 是否直播
     */
    public static final String EXTRA_IS_LIVE = "isLive";

    /**
     * 消息：获取视频详情成功
     */
    private static final int MSG_GET_VIDEO_DETAIL_SUCCEED = 1;

    /**
     * 消息：获取视频详情失败
     */
    private static final int MSG_GET_VIDEO_DETAIL_FAILED = 2;

    /**
     * 消息：获取推荐视频成功
     */
    private static final int MSG_GET_RECOMMEND_VIDEO_SUCCEED = 3;

    /**
     * 消息：获取推荐视频失败
     */
    private static final int MSG_GET_RECOMMEND_VIDEO_FAILED = 4;

    /**
     * 消息：获取热门弹幕词成功
     */
    private static final int MSG_GET_HOT_BARRAGE_SUCCEED = 5;

    /**
     * 消息：获取热门弹幕词失败
     */
    private static final int MSG_GET_HOT_BARRAGE_FAILED = 6;

    /**
     * 消息：获取评论成功
     */
    private static final int MSG_GET_COMMENT_SUCCEED = 7;

    /**
     * 消息：获取评论 失败
     */
    private static final int MSG_GET_COMMENT_FAILED = 8;

    /**
     * 消息：开始播放视频
     */
    private static final int MSG_START_VIDEO = 12;

    /**
     * 消息：视频播放错误
     */
    private static final int MSG_VIDEO_ERROR = 14;

    /**
     * 消息：发送弹幕成功
     */
    private static final int MSG_POST_BARRAGE_SUCCEED = 15;

    /**
     * 消息：发送弹幕失败
     */
    private static final int MSG_POST_BARRAGE_FAILED = 16;

    /**
     * 消息：发表评论
     */
    private static final int MSG_POST_COMMENT = 17;

    /**
     * 消息：评论字数限制
     */
    private static final int MSG_COMMENT_LENGTH_LIMITED = 28;

    /**
     * 消息：评论字数无限制
     */
    private static final int MSG_COMMENT_LENGTH_UNLIMITED = 29;

    /**
     * A value of -1 means the intent carried no id; initData then posts
     * MSG_GET_VIDEO_DETAIL_FAILED instead of loading anything. ChangeVideoEvent and a
     * recommend-popup selection overwrite it before calling initData again.
     */
    private int videoId;
    /**
     * Holds either the download record (a VideoDownloadModel, assigned directly in initData) or
     * the detail parsed from the server. Its url is rewritten by getVideo or getVideoUrl before
     * startVideo reads it.
     */
    private VideoDetailModel video;
    /**
     * Filled by getComment's success callback and handed to the comment fragment by setComment.
     */
    private CommentListModel commentPage;

    private FragmentPagerAdapter contentAdapter;
    /**
     * The list order is the page order: index 0 is info, 1 is recommend and 2 is comments. The tab
     * click handlers and onPageSelected rely on these indices.
     */
    private List<BaseFragment> fragments;
    private VideoDetailInfoFragment infoFragment;
    private VideoDetailRecommendFragment recommendFragment;
    private VideoDetailCommentFragment commentFragment;
    /**
     * Indexed by the position the recommend popup reports, so it must match the order given to
     * videoPlayRecommendAdapter. It is set to null in onDestroy.
     */
    private List<VideoSummaryModel> recommendVideos;

    /**
     * Used only by the volume gesture, which reads and writes the music stream.
     */
    private AudioManager audioManager;

    /**
     * Set to this in onCreate and passed to every SpotManager call.
     */
    Context context;

    /**
     * Every network callback routes its result through this handler. The overlay-hiding and seek
     * runnables are posted here too, so onDestroy's removeCallbacksAndMessages cancels all of
     * them.
     */
    private GhostHandler mHandler;

    /**
     * The playback view. Its gesture callbacks, info, completion and lifecycle listeners are all
     * wired in initVideoView.
     */
    private VideoView mVideoView;

    private ViewPager vpContent;

    private View layoutVideoInfo;
    private TextView tvTabDetail;
    private TextView tvTabRecommend;
    private TextView tvCommentCount;
    private TextView tvTabComment;
    private View layoutTabComment;

    /**
     * 缓冲进度
     */
    private View layoutBufferingProgress;// 缓冲进度布局
    /**
     * This icon spins with mLoadingAnimation only between the player's buffering-start and
     * buffering-end events.
     */
    private ImageView ivBufferingProgress;// 缓冲进度图标
    private TextView tvBufferingProgress;// 缓冲进度文本
    /**
     * One shared animation instance; buffering start clears it and starts it again so the rotation
     * restarts from zero.
     */
    private Animation mLoadingAnimation;// 缓冲图标动画

    /**
     * 触摸调节
     */
    private View layoutLight;// 亮度布局
    /**
     * Shows the brightness percentage computed in changeLight.
     */
    private TextView tvLight;// 亮度文本

    private View layoutVolume;// 音量布局
    /**
     * Shows the 0 to 100 volume percentage computed in changeVolume.
     */
    private TextView tvVolume;// 音量文本

    private View layoutSeek;// 播放进度布局
    /**
     * Gets the forward or backward icon according to the drag direction reported by
     * changeProgress.
     */
    private ImageView ivSeek;// 播放模式 前进/后退/重播
    private TextView tvSeekMode;// 文本
    private TextView tvSeekToTime;// 跳到时间
    private TextView tvSeekToTotalTime;// 跳转总时间


    /**
     * Attached to the video view at the end of initVideoView. Its shown and hidden callbacks also
     * toggle the full-screen bottom bar.
     */
    private MediaController mController;
    /**
     * In portrait its height is dp210; in full screen it is MATCH_PARENT. It is also the anchor
     * for every right-side popup.
     */
    private View layoutVideoPlay;
    private View layoutControllerHeader;
    private ImageButton ibBack;
    private TextView tvVideoTitle;
    private ImageButton ibLock;
    private View layoutLock;
    private ImageButton ibVideoNewBarrage;
    private ImageButton ibVideoLock;
    /**
     * In portrait this bar holds ibPlay and ibFullScreen; fullScreenPlay moves both buttons into
     * layoutController.
     */
    private RelativeLayout layoutControllerProgress;
    /**
     * The full-screen-only bottom bar. It receives ibPlay and ibFullScreen in full screen and is
     * hidden in portrait.
     */
    private RelativeLayout layoutController;
    private ImageButton ibFullScreen;// 全屏按钮
    /**
     * Bound to the view with id ibPause, and the RelativeLayout rules in fullScreenPlay and
     * normalPlay refer to it by that id.
     */
    private ImageButton ibPlay;// 暂停按钮
    private SeekBar seekBar;// 播放进度条
    private TextView tvCurrentTime;// 已播放时间
    private TextView tvTimeSplit;// 时间分隔符
    private TextView tvTotalTime;// 总时间
    private View viewControllerSplit;// 按钮布局上边界
    private ImageButton ibPrompt;// 提示按钮
    private ImageView ivPrompt;// 提示图片
    private ImageButton ibDanmakuConfig;// 弹幕设置按钮
    private ImageButton ibMoreConfig;// 更多设置按钮
    private ImageButton ibNewBarrage;// 发表弹幕按钮
    /**
     * Its icon is chosen once from the stored danmaku switch value in initVideoController.
     */
    private ImageButton ibBarrageSwitch;// 开关按钮
    private TextView tvHotWord;// 热门弹幕词按钮
    private TextView tvResolution;// 分辨率按钮
    private TextView tvRecommend;// 推荐按钮

    /**
     * The danmaku surface. Its position follows the player through onSeekTo, it pauses in onPause,
     * and it is shown or hidden by the full-screen toggles.
     */
    private IDanmakuView mDanmakuView;
    private BaseDanmakuParser mParser;
    private HotBarrageAdapter hotBarrageAdapter;
    /**
     * Filled by getHotBarrages and given to hotBarrageAdapter when MSG_GET_HOT_BARRAGE_SUCCEED is
     * handled. It is set to null in onDestroy.
     */
    private List<String> hotBarrages;

    private ResolutionAdapter resolutionAdapter;
    /**
     * The format list from the last successful getVideoUrl. The resolution popup indexes it by
     * position, and setResolution sorts it in place.
     */
    private List<String> resolutions;
    private VideoPlayRecommendAdapter videoPlayRecommendAdapter;

    /**
     * 屏幕宽度
     */
    private int mScreenWidth;
    /**
     * 屏幕高度
     */
    private int mScreenHeight;
    /**
     * Pixel sizes computed once in onCreate from dp values. dp210 is the portrait player height;
     * dp45, dp16, dp5 and dp2 are the bar height and margins used when normalPlay and
     * fullScreenPlay swap layouts.
     */
    private int dp210;
    private int dp45;
    private int dp16;
    private int dp5;
    private int dp2;

    /**
     * All four popups are created in initPopupWindow before any button can show them, and
     * normalPlay dismisses every one of them when leaving full screen.
     */
    private DanmakuConfigPopupWindow danmakuConfigPopupWindow;// 弹幕设置框
    private HotBarragePopupWindow hotBarragePopupWindow;// 热门弹幕词框
    private ResolutionPopupWindow resolutionPopupWindow;// 分辨率选择框
    private RecommendPopupWindow recommendPopupWindow;// 推荐框

    /**
     * Player position in milliseconds, captured in onPause after recordTime has run.
     */
    private long pausePosition = 0; // 暂停的进度 单位毫秒
    /**
     * Milliseconds to seek to once the stream for a newly chosen resolution starts. It is set by
     * changeResolution, consumed and reset to 0 by MSG_START_VIDEO, and also reset to 0 by
     * initData.
     */
    private long resolutionSwitchPosition = 0;

    /**
     * 状态 - 是否为直播
     */
    private boolean isLive = false;

    /**
     * 状态 - 是否全屏
     */
    private boolean isFullScreen = false;

    /**
     * 状态 - 是否锁屏
     */
    private boolean isLocked = false;

    /**
     * 状态 - 是否打开弹幕
     */
    private boolean isBarrageOn = true;

    /**
     * 状态 - 是否初始化过弹幕
     */
    private boolean isBarrageInit = false;

    /**
     * 状态 - 是否播放完毕
     */
    private boolean isComplete = false;

    /**
     * 是否恢复进度
     */
    private boolean isNeedSeek = true;

    /**
     * 音/视频监听
     */
    private boolean isListeningInput = true;

    //下载的视频

    private VideoDownloadModel videoDownload;


    /**
     * The order of the calls matters. mHandler and the dp sizes must exist before initView and any
     * request uses them. initView must finish before initData, because setData writes into the
     * views. handleIntent must set videoId and isLive before initData reads them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Initialises ShareSDK for this activity. showShare initialises it again before building
        // the share dialog.
        ShareSDK.initSDK(this);
        context = this;

        setContentView(R.layout.page_video_detail2);

        // register event
        EventBus.getDefault().register(this);

        // Created here on the main thread, so the handler is bound to the main looper and every
        // handleMessage branch may touch views.
        mHandler = new GhostHandler(this);
        dp210 = DensityUtil.dip2px(this, 210);
        dp45 = DensityUtil.dip2px(this, 45);
        dp16 = DensityUtil.dip2px(this, 16);
        dp5 = DensityUtil.dip2px(this, 5);
        dp2 = DensityUtil.dip2px(this, 2);
        View rootView = getLayoutInflater().inflate(R.layout.page_video_detail2, null);
        setContentView(rootView);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // loading动画
        mLoadingAnimation = new RotateAnimation(0, 720, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // The icon turns 720 degrees around its own centre every 5 seconds with linear timing,
        // which gives two steady turns per cycle. The cycle restarts without end until buffering
        // finishes and clears the animation.
        mLoadingAnimation.setInterpolator(new LinearInterpolator());
        mLoadingAnimation.setDuration(5 * 1000);// 设置动画持续时间
        mLoadingAnimation.setRepeatCount(Animation.INFINITE);
        mLoadingAnimation.setRepeatMode(Animation.RESTART);

        /* 获得屏幕分辨率设置视频区域大小 */
        mScreenWidth = getResources().getDisplayMetrics().widthPixels;
        // Both screen dimensions are read once here and passed to the video view in initVideoView
        // as its actual width and height.
        mScreenHeight = getResources().getDisplayMetrics().heightPixels;
        // Loads the ijkplayer native libraries with the default loader. This must happen before
        // any player created by the video view is used, which is why it runs before initView.
        IjkMediaPlayer.loadLibrariesOnce(null);
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");
        initView();

        handleIntent();

        initData();
    }

    /**
     * Loads the spot content, sets its animation type and an orientation value of 1, then shows it
     * with a listener whose callbacks only write log lines.
     */
    private void setSpotAd(){
        SpotManager.getInstance(context).loadSpotAds();
        SpotManager.getInstance(context).setAnimationType(SpotManager.ANIM_ADVANCE);
        SpotManager.getInstance(context).setSpotOrientation(1);
        SpotManager.getInstance(context).showSpotAds(context, new SpotDialogListener() {
            @Override
            public void onShowSuccess() {
                Log.i("","");
            }

            @Override
            public void onShowFailed() {
                Log.i("","");
            }

            @Override
            public void onSpotClosed() {
                Log.i("","");
            }

            @Override
            public void onSpotClick(boolean isWebPath) {
                Log.i("","\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
            }
        });

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * recordTime runs first, while the player still reports its live position, and pausePosition
     * is then taken from the same player. The danmaku view is paused only once it is prepared, so
     * pausing before it has any data is skipped.
     */
    @Override
    protected void onPause() {
        recordTime();
        if (mVideoView != null)
            pausePosition = mVideoView.getCurrentPosition();
        super.onPause();
        if (mDanmakuView != null && mDanmakuView.isPrepared()) {
            mDanmakuView.pause();
        }


    }

    @Override
    protected void onResume() {
        super.onResume();


    }

    /**
     * Unregistering from EventBus stops onEvent deliveries to a destroyed activity. Removing every
     * callback and message on mHandler drops pending overlay hides, delayed seeks and network
     * results that would otherwise touch released views.
     */
    @Override
    protected void onDestroy() {
        SpotManager.getInstance(context).onDestroy();
        super.onDestroy();

        // unregister
        EventBus.getDefault().unregister(this);
        mHandler.removeCallbacksAndMessages(null);
        recommendVideos = null;
        resolutions = null;
        hotBarrages = null;
    }

    /**
     * Back is consumed when SpotManager's disMiss reports true. Only when it returns false does
     * the normal back handling close the activity.
     */
    @Override
    public void onBackPressed() {
        if (!SpotManager.getInstance(context).disMiss()){
            super.onBackPressed();
        }

    }

    @Override
    protected void onStop() {
        SpotManager.getInstance(context).onStop();
        super.onStop();
    }

    /**
     * EventBus finds this handler by the onEvent name and the event type. It stops the current
     * player, swaps in the new id and reruns initData, which resets isComplete and the resolution
     * seek but not isNeedSeek.
     */
    public void onEvent(ChangeVideoEvent event) {
        mVideoView.stopPlayer();
        videoId = event.getVideoId();
        initData();
    }

    /**
     * Parses the comment count stored on video, so that value must be a decimal integer string. It
     * then shows that count plus one in the comment tab.
     */
    public void onEvent(FinishCommentEvent event) {
        int commentCount = Integer.valueOf(video.getCommentCount());
        commentCount++;
        tvCommentCount.setText(commentCount + "");
    }

    /**
     * The listeners set in initVideoView read overlay views that initVideoController assigns. This
     * works because those listeners only fire after setup has finished. initPopupWindow runs last
     * and creates the popups that the controller buttons open.
     */
    @Override
    protected void initView() {
        initVideoView();
        initVideoController();
        initDanmakuView();
        initInfoView();
        initPopupWindow();
    }

    /**
     * Missing extras fall back to an id of -1, which initData treats as failure, and to a non-live
     * video.
     */
    @Override
    protected void handleIntent() {
        videoId = getIntent().getIntExtra(EXTRA_VIDEO_ID, -1);
        isLive = getIntent().getBooleanExtra(EXTRA_IS_LIVE, false);
    }

    /**
     * isComplete and resolutionSwitchPosition are reset here, so a reload through an event or a
     * recommendation starts clean. A download record in state 4 plays straight from disk with no
     * detail request. Any other record, or none, goes to requestData.
     */
    @Override
    protected void initData() {
        isComplete = false;
        resolutionSwitchPosition = 0;
        if (videoId != -1) {
            // The download record is looked up again on every load, so switching to another video
            // also switches between local and online playback.
            videoDownload = dbManager.queryVideoDownloadByVideoId(videoId);
            // 状态 4：已下载完成，直接播放本地文件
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
     * Sends the video id and the current user id. A parsed success stores the detail and posts
     * MSG_GET_VIDEO_DETAIL_SUCCEED. A non-success response or a transport failure only shows a
     * toast, so no playback starts.
     */
    @Override
    protected void requestData() {
        Map<String, Object> params = new HashMap<>();
        params.put("vid", videoId);
        params.put("uid", AppConfig.getUserId(this));
        HttpHelper.getAsync(this, "/video/detail", "http://videoapi.example/api/video/detail", params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                CommonResponseModel response = JSONObject.parseObject(s, CommonResponseModel.class);
                if (response.isSucceed()) {
                    video = JSONObject.parseObject(response.getContent(), VideoDetailModel.class);
                    mHandler.sendEmptyMessage(MSG_GET_VIDEO_DETAIL_SUCCEED);
                } else {
                    ToastHelper.toast(LiveDetailActivity.this, R.string.http_request_error, Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                ToastHelper.toast(LiveDetailActivity.this, R.string.http_request_error, Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * A live video hides the full-screen toggle and goes straight to full screen, so the only way
     * out is the back button, which finishes the activity for live full screen. After filling the
     * title and the comment count, getVideo chooses between local and online playback.
     */
    @Override
    protected void setData() {
        if (isLive) {
            ibFullScreen.setVisibility(View.GONE);
            fullScreenPlay();
        }

        tvVideoTitle.setText(video.getTitle());
        tvCommentCount.setText(video.getCommentCount());


        getVideo();
    }

    /**
     * Builds a one-key share dialog with the shared title text and the app name. Its title link,
     * target link and site link are all the same fixed address, and its image comes from a fixed
     * local path. Turning off SSO makes authorisation use the web flow.
     */
    private void showShare() {
        ShareSDK.initSDK(this);
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();

        // title标题
        oks.setTitle(getString(R.string.share));
        // titleUrl是标题的网络链接
        oks.setTitleUrl("http://sharesdk.cn");
        // text是分享文本
        oks.setText("");
        // imagePath是图片的本地路径
        oks.setImagePath("/sdcard/test.jpg");//确保SDcard下面存在此张图片
        // url是分享链接
        oks.setUrl("http://sharesdk.cn");
        // comment是对这条分享的评论
        oks.setComment("");
        // site是分享此内容的网站名称
        oks.setSite(getString(R.string.app_name));
        // siteUrl是分享此内容的网站地址
        oks.setSiteUrl("http://sharesdk.cn");

// 启动分享GUI
        oks.show(this);
    }

    /**
     * Wires the video view's gesture callbacks, buffering and info handling, completion and
     * lifecycle hooks, and then attaches the media controller. Layout mode 2 is set here and set
     * again by both full-screen toggles.
     */
    private void initVideoView() {
        mVideoView = (VideoView) findViewById(R.id.video_view);
        mVideoView.setActualWidth(mScreenWidth);
        mVideoView.setActualHeight(mScreenHeight);
        mVideoView.setVideoLayout(2);

        mVideoView.setIsFullScreen(isFullScreen);
        mVideoView.setOnSettingChangeListener(new VideoView.OnSettingChangeListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void changeVolume(int curVolume) {
                // The volume, light and seek overlays share one area, so each gesture shows only
                // its own overlay and hides the other two.
                layoutLight.setVisibility(View.GONE);
                layoutSeek.setVisibility(View.GONE);
                layoutVolume.setVisibility(View.VISIBLE);
                int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                int volumeValue = ((currentVolume * 100 / maxVolume) + curVolume);
                if (volumeValue < 0) {
                    volumeValue = 0;
                } else if (volumeValue > 100) {
                    volumeValue = 100;
                }
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volumeValue * maxVolume / 100, 0);
                tvVolume.setText(volumeValue + "%");
                // Every call posts its own hide one second later. Hides posted by earlier calls
                // are not cancelled.
                mHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        layoutVolume.setVisibility(View.GONE);
                    }
                }, 1000);
            }

            @SuppressWarnings("deprecation")
            @Override
            public void changeLight(int curLight) {
                layoutVolume.setVisibility(View.GONE);
                layoutSeek.setVisibility(View.GONE);
                layoutLight.setVisibility(View.VISIBLE);
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                float currentLight = lp.screenBrightness;
                if (currentLight < 0) {
                    currentLight = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255) / 255f;
                }
                currentLight += (curLight / 100f);
                // Results below 0.05 still set the window to 0.05, but the text shows the value
                // clamped only at 0. For example, 0.03 shows "3%" while the screen stays at 5
                // percent. Results above 1 clamp both the text and the window to 1.
                if (currentLight < 0.05) {
                    if (currentLight < 0) {
                        currentLight = 0;
                    }
                    lp.screenBrightness = 0.05f;
                } else if (currentLight > 1.0f) {
                    currentLight = 1.0f;
                    lp.screenBrightness = 1.0f;
                } else {
                    lp.screenBrightness = currentLight;
                }
                getWindow().setAttributes(lp);
                tvLight.setText(((int) (currentLight * 100f)) + "%");
                mHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        layoutLight.setVisibility(View.GONE);
                    }
                }, 1000);
            }

            @Override
            public void changeProgress(boolean isForward, float speedFactor, long position, long duration) {
                layoutVolume.setVisibility(View.GONE);
                layoutLight.setVisibility(View.GONE);
                layoutSeek.setVisibility(View.VISIBLE);
                if (isForward) {
                    ivSeek.setImageResource(R.drawable.icon_player_forward);
                } else {
                    ivSeek.setImageResource(R.drawable.icon_player_backward);
                }
                if (speedFactor == 2) {
                    tvSeekMode.setText("");
                } else if (speedFactor == 1) {
                    tvSeekMode.setText("");
                } else if (speedFactor == 0.5) {
                    tvSeekMode.setText("");
                }

                // 跳到时间
                int toSeconds = (int) ((double) position / 1000 + 0.5);
                String toMinutes = String.format("", toSeconds / 3600, (toSeconds / 60) % 60, toSeconds % 60);
                int totalSeconds = (int) ((double) duration / 1000 + 0.5);
                String totalTime = String.format("", totalSeconds / 3600, (totalSeconds / 60) % 60, totalSeconds % 60);
                tvSeekToTime.setText(toMinutes);
                tvSeekToTotalTime.setText(totalTime);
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
                    // While buffering, the player is paused explicitly and the spinning progress
                    // overlay appears. Its percentage text is then updated by onBufferingUpdate.
                    case IjkMediaPlayer.MEDIA_INFO_BUFFERING_START:
                        if (mVideoView.isPlaying()) {
                            mVideoView.pause();
                        }
                        layoutBufferingProgress.setVisibility(View.VISIBLE);
                        ivBufferingProgress.clearAnimation();
                        ivBufferingProgress.startAnimation(mLoadingAnimation);
                        tvBufferingProgress.setText("");
                        break;
                    // When buffering ends, playback resumes unless the network is limited and the
                    // video is not a finished download. In that case it stays paused, which
                    // matches startVideo's limited-network branch.
                    case IjkMediaPlayer.MEDIA_INFO_BUFFERING_END:
                        layoutBufferingProgress.setVisibility(View.GONE);
                        ivBufferingProgress.clearAnimation();
                        if (appContext.isNetworkLimited() && (videoDownload == null || 4 != videoDownload.getState())) {
                            mVideoView.pause();
                        } else {
                            mVideoView.start();
                        }
                        break;
                    case IjkMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                        break;
                }
                // Returning true marks every info event as handled here, including those the
                // switch ignores.
                return true;
            }
        });
        mVideoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                // The controller is shown as soon as the stream is prepared.
                mController.show(-1);
            }
        });
        mVideoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                // recordTime must run before isComplete becomes true, because recordTime saves
                // nothing once that flag is set. A non-live video in full screen then returns to
                // portrait.
                recordTime();
                isComplete = true;
                if (isFullScreen && !isLive) {
                    normalPlay();
                }
            }
        });
        mVideoView.setOnBufferingUpdateListener(new IMediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(IMediaPlayer mp, final int percent) {
                tvBufferingProgress.setText(percent + "%");
            }
        });
        mVideoView.setLifeCycleListener(new VideoView.LifeCycleListener() {
            @Override
            public void onPause(VideoView view, IMediaPlayer mp, long duration) {

            }

            @Override
            public void onStart(VideoView view, final IMediaPlayer mp, long duration) {
                // Keeps the screen on and bright while the player runs.
                mp.setWakeMode(appContext, PowerManager.SCREEN_BRIGHT_WAKE_LOCK);
                // The saved position is restored at most once per activity instance, since
                // isNeedSeek is never set back to true. A restore is attempted only when the
                // network is limited or the video is a finished download.
                if (isNeedSeek && (appContext.isNetworkLimited() || (videoDownload != null && videoDownload.getState() == 4))) {
                    isNeedSeek = false;
                    try {
                        VideoRecordModel playRecord = dbManager.queryVideoRecordByVideoId(video.getId());
                        if (playRecord != null) {
                            final long lastPosition = playRecord.getRecordTime();
                            // The record holds seconds, and Integer.MAX_VALUE means the video was
                            // watched to the end. A seek happens only for a positive position
                            // before the end. For example, 90 s against a 600000 ms duration seeks
                            // to 90000 ms one second later and shows a toast built from 1 minute
                            // and 30 seconds.
                            if (lastPosition > 0 && lastPosition != Integer.MAX_VALUE && (lastPosition * 1000) < mp.getDuration()) {
                                mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mp != null) {
                                            mp.seekTo(lastPosition * 1000);
                                        }
                                    }
                                }, 1000);

                                mController.show(-1);
                                appContext.toast(String.format("", lastPosition / 60, lastPosition % 60), Toast.LENGTH_SHORT);
                            } else if (lastPosition == Integer.MAX_VALUE) {
                                appContext.toast("", Toast.LENGTH_SHORT);
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                SpotManager.getInstance(context).onStop();
            }

            @Override
            public void onSeekTo(VideoView view, IMediaPlayer mp, long duration) {
                // Keeps the danmaku timeline aligned with the player by seeking it to the player's
                // current millisecond position after each seek.
                mDanmakuView.seekTo(mp.getCurrentPosition());
            }

            @Override
            public void onStop(VideoView view, IMediaPlayer mp, long duration) {
                // Saving on every player stop means a stop caused by switching video or resolution
                // also records where the old stream was.
                recordTime();

            }
        });
        mVideoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                // Returning true reports the error as handled; nothing else is done with it.
                return true;
            }
        });


        mController = (MediaController) findViewById(R.id.video_controller);
        mController.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the event unconsumed, so the controller's own touch
                // handling still runs.
                return false;
            }
        });
        mController.setOnHiddenListener(new MediaController.OnHiddenListener() {
            @Override
            public void onHidden() {
                // Only in unlocked full screen does hiding the controller also hide the bottom
                // bar, its top divider and the lock button. While locked, these are left as they
                // are.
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
                // In full screen the lock button always reappears, and the bottom bar only when
                // unlocked. In portrait the full-screen-only bar and the lock button are forced
                // hidden.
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
        // Attaching the controller to the video view comes after all its listeners are set.
        mVideoView.setMediaController(mController);
    }

    /**
     * Binds the header, lock layer, both controller bars and the gesture overlays, and wires their
     * clicks. The buttons that open popups share one pattern: hide the controller, then show the
     * popup at the right edge of the player area.
     */
    private void initVideoController() {
        layoutVideoPlay = findViewById(R.id.layoutVideoPlay);
        layoutControllerHeader = findViewById(R.id.layoutControllerHeader);
        ibBack = (ImageButton) findViewById(R.id.ibBack);
        ibBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity closes for a live video in full screen or a non-live video in
                // portrait. The position is recorded and the player stopped first. Any other case,
                // such as a non-live video in full screen, calls normalPlay instead.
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
                // Locking tells both the video view and the controller, hides the controller, and
                // shows the unlock layer for 5 seconds.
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

                // 兼容反向横屏
                int rotation = getWindowManager().getDefaultDisplay().getRotation();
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
                // Unlocking undoes every lock step. It shows the controller again and returns to
                // sensor landscape so the picture follows the device.
                isLocked = false;
                mVideoView.setIsLocked(isLocked);
                mController.setIsLocked(isLocked);
                layoutLock.setVisibility(View.GONE);
                mController.show();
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
                // Toggles between the two layouts. Each toggle method checks isFullScreen itself,
                // so a stale state cannot apply the same layout twice.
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
                // The prompt image opens from the button, and a tap on the image itself closes it.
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
        // A stored switch value of 1 selects the barrage_off icon; any other value selects
        // barrage_on. fullScreenPlay likewise shows the danmaku view only when the value is 1.
        if (AppConfig.getDanmakuSwitch(LiveDetailActivity.this) == 1) {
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
     * The stored position value is a bit mask. Each flag is tested with a bitwise AND, so the top,
     * bottom and right-to-left layers can be turned on in any combination. The COLORFUL bit clears
     * the colour whitelist; without it the whitelist holds only -1, which is white. These settings
     * go into DanmakuGlobalConfig.DEFAULT, a static config shared by the process rather than one
     * tied to this view.
     */
    private void initDanmakuView() {
        int position = AppConfig.getDanmakuPosition(LiveDetailActivity.this);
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
        if ((DanmakuHelper.DanmakuPosition.COLORFUL.getValue() & position) > 0) {
            DanmakuGlobalConfig.DEFAULT.setColorValueWhiteList(null);
        } else {
            DanmakuGlobalConfig.DEFAULT.setColorValueWhiteList(-1);
        }
        float alpha = AppConfig.getDanmakuAlpha(LiveDetailActivity.this);
        DanmakuGlobalConfig.DEFAULT.setDanmakuTransparency(alpha);
        float textSize = AppConfig.getDanmakuTextSize(LiveDetailActivity.this);
        // A stored 0 for text size, scroll speed or stroke width is replaced with 1 before being
        // applied. Alpha and the maximum count are passed through as stored.
        textSize = textSize == 0 ? 1 : textSize;
        DanmakuGlobalConfig.DEFAULT.setScaleTextSize(textSize);
        int maxNum = AppConfig.getDanmakuMaxNum(LiveDetailActivity.this);
        DanmakuGlobalConfig.DEFAULT.setMaximumVisibleSizeInScreen(maxNum);
        float speed = AppConfig.getDanmakuSpeed(LiveDetailActivity.this);
        speed = speed == 0 ? 1 : speed;
        DanmakuGlobalConfig.DEFAULT.setScrollSpeedFactor(speed);
        float stokeWidth = AppConfig.getDanmakuStokeWidth(LiveDetailActivity.this);
        stokeWidth = stokeWidth == 0 ? 1 : stokeWidth;
        DanmakuGlobalConfig.DEFAULT.setDanmakuStyle(2, stokeWidth);

        mDanmakuView = (IDanmakuView) findViewById(R.id.viewDanmaku);
        if (mDanmakuView != null) {
        }
    }

    /**
     * Each tab sets the pager to the index of its fragment in the fragments list. onPageSelected
     * then colours the selected tab yellow and resets the other two. The comment tab's background
     * belongs to its layout, not to its text view.
     */
    private void initInfoView() {
        layoutVideoInfo = findViewById(R.id.layoutVideoInfo);
        tvTabDetail = (TextView) findViewById(R.id.tvTabDetail);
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
        // fragmentManager comes from the base activity. getItem returns the prebuilt instances, so
        // the activity keeps direct references to the same fragments the pager shows.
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
        // With three pages, an offscreen limit of 2 keeps every fragment alive whichever page is
        // selected. This is why the handler can push data into any fragment at any time.
        vpContent.setOffscreenPageLimit(2);
        vpContent.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                switch (position) {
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

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }


    private void initPopupWindow() {
        // 弹幕设置框
        danmakuConfigPopupWindow = new DanmakuConfigPopupWindow(LiveDetailActivity.this);
        // Each change is saved through AppConfig and applied at once to the shared danmaku config.
        // initDanmakuView reads the saved values again on the next launch.
        danmakuConfigPopupWindow.setOnDanmakuConfigChangedListener(new DanmakuConfigPopupWindow.OnDanmakuConfigChangedListener() {
            @Override
            public void showPosition(int position) {
                int oldPosition = AppConfig.getDanmakuPosition(LiveDetailActivity.this);
                // The mask is updated by adding the flag when shown and subtracting it when
                // hidden. This only stays a valid mask if a flag is shown while it is clear and
                // hidden while it is set; arithmetic on an already-set bit would carry into other
                // flags. For example, a mask holding TOP and RTL holds all three flags after
                // BOTTOM is shown.
                AppConfig.setDanmakuPosition(LiveDetailActivity.this, oldPosition + position);
                if (position == DanmakuHelper.DanmakuPosition.TOP.getValue()) {
                    DanmakuGlobalConfig.DEFAULT.setFTDanmakuVisibility(true);
                } else if (position == DanmakuHelper.DanmakuPosition.BOTTOM.getValue()) {
                    DanmakuGlobalConfig.DEFAULT.setFBDanmakuVisibility(true);
                } else if (position == DanmakuHelper.DanmakuPosition.RTL.getValue()) {
                    DanmakuGlobalConfig.DEFAULT.setR2LDanmakuVisibility(true);
                } else if (position == DanmakuHelper.DanmakuPosition.COLORFUL.getValue()) {
                    DanmakuGlobalConfig.DEFAULT.setColorValueWhiteList();
                }
            }

            @Override
            public void hidePosition(int position) {
                int oldPosition = AppConfig.getDanmakuPosition(LiveDetailActivity.this);
                AppConfig.setDanmakuPosition(LiveDetailActivity.this, oldPosition - position);
                if (position == DanmakuHelper.DanmakuPosition.TOP.getValue()) {
                    DanmakuGlobalConfig.DEFAULT.setFTDanmakuVisibility(false);
                } else if (position == DanmakuHelper.DanmakuPosition.BOTTOM.getValue()) {
                    DanmakuGlobalConfig.DEFAULT.setFBDanmakuVisibility(false);
                } else if (position == DanmakuHelper.DanmakuPosition.RTL.getValue()) {
                    DanmakuGlobalConfig.DEFAULT.setR2LDanmakuVisibility(false);
                } else if (position == DanmakuHelper.DanmakuPosition.COLORFUL.getValue()) {
                    DanmakuGlobalConfig.DEFAULT.setColorValueWhiteList(-1);
                }
            }

            @Override
            public void changeAlpha(float alpha) {
                AppConfig.setDanmakuAlpha(LiveDetailActivity.this, alpha);
                DanmakuGlobalConfig.DEFAULT.setDanmakuTransparency(alpha);
            }

            @Override
            public void changeTextSize(float maxTextSize) {
                AppConfig.setDanmakuTextSize(LiveDetailActivity.this, maxTextSize);
                // A text size of 0 is applied as 0.9 here, while initDanmakuView turns a stored 0
                // into 1.
                DanmakuGlobalConfig.DEFAULT.setScaleTextSize(maxTextSize == 0 ? (float) 0.9 : maxTextSize);
            }

            @Override
            public void changeMaxNum(int maxNum) {
                AppConfig.setDanmakuMaxNum(LiveDetailActivity.this, maxNum);
                DanmakuGlobalConfig.DEFAULT.setMaximumVisibleSizeInScreen(maxNum);
            }

            @Override
            public void changeSpeed(float speed) {
                AppConfig.setDanmakuSpeed(LiveDetailActivity.this, speed);
                DanmakuGlobalConfig.DEFAULT.setScrollSpeedFactor(speed == 0 ? 1 : speed);
            }

            @Override
            public void changeStokeWidth(float stokeWidth) {
                AppConfig.setDanmakuStokeWidth(LiveDetailActivity.this, stokeWidth);
                DanmakuGlobalConfig.DEFAULT.setDanmakuStyle(2, stokeWidth == 0 ? 1 : stokeWidth);
            }
        });

        // 热门弹幕词框
        hotBarragePopupWindow = new HotBarragePopupWindow(appContext);
        hotBarrageAdapter = new HotBarrageAdapter(appContext);
        hotBarragePopupWindow.setAdapter(hotBarrageAdapter);
        hotBarragePopupWindow.setOnHotBarrageSelectedListener(new HotBarragePopupWindow.OnHotBarrageSelectedListener() {
            @Override
            public void selectHotBarrage(int position) {
            }
        });

        // 分辨率选择框
        resolutionPopupWindow = new ResolutionPopupWindow(appContext);
        resolutionAdapter = new ResolutionAdapter(appContext);
        resolutionPopupWindow.setAdapter(resolutionAdapter);
        resolutionPopupWindow.setOnResolutionChangedListener(new ResolutionPopupWindow.OnResolutionChangedListener() {
            @Override
            public void changeResolution(int position) {
                // The chosen label comes from resolutions at the popup's position, so the list
                // must be in the same sorted order that setResolution gave the adapter.
                final String resolution = resolutions.get(position);
                tvResolution.setText(ResolutionUtils.getShortLabelByValue(resolution));
                resolutionPopupWindow.dismiss();
                // The position is read before stopPlayback ends the current stream. It is then
                // held in resolutionSwitchPosition so MSG_START_VIDEO can seek back. For example,
                // a switch at 125000 ms resumes the new stream at 125000 ms.
                long currentPosition = mVideoView.getCurrentPosition();
                mVideoView.stopPlayback();
                resolutionSwitchPosition = currentPosition;
                getVideoUrl(resolution);
            }
        });

        // 推荐框
        recommendPopupWindow = new RecommendPopupWindow(appContext);
        videoPlayRecommendAdapter = new VideoPlayRecommendAdapter(appContext);
        recommendPopupWindow.setAdapter(videoPlayRecommendAdapter);
        recommendPopupWindow.setOnRecommendSelectedListener(new RecommendPopupWindow.OnRecommendSelectedListener() {
            @Override
            public void selectRecommend(int position) {
                // Switching to a recommended video follows the same path as ChangeVideoEvent: stop
                // the player, replace the id, rerun initData.
                recommendPopupWindow.dismiss();
                mVideoView.stopPlayer();
                videoId = recommendVideos.get(position).getId();
                initData();
            }
        });
    }

    /**
     * Nothing is saved once playback has completed. Only an existing database record is updated;
     * none is created. The player reports -1 while the duration is unknown, and then the stored
     * position is left unchanged, though the record is still written. Any exception, for example
     * from video still being null, is printed and swallowed.
     */
    private void recordTime() {
        boolean isComplete = this.isComplete;
        try {
            if (!isComplete) {

                VideoRecordModel playRecord = dbManager.queryVideoRecordByVideoId(video.getId());
                if (playRecord != null && mVideoView != null && mVideoView.getDuration() != -1) {
                    int lastPosition;
                    // A position at or past the duration is stored as Integer.MAX_VALUE, the
                    // marker onStart checks for a finished video. Any other position is stored as
                    // whole seconds, truncated, so 125900 ms becomes 125.
                    if (mVideoView.getCurrentPosition() >= mVideoView.getDuration()) {
                        lastPosition = Integer.MAX_VALUE;
                    } else {
                        lastPosition = (int) (mVideoView.getCurrentPosition() / 1000);
                    }
                    playRecord.setRecordTime(lastPosition);
                }
                if (playRecord != null) {
                    playRecord.setLastTime(new String());
                    dbManager.insertVideoRecord(playRecord);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests videos related to the current video's poster. The parsed list and a success message
     * go to the handler, which fills both the recommend fragment and the in-player popup; any
     * failure posts the failed code.
     */
    private void getRecommendVideos() {
        Map<String, Object> params = new HashMap<>();
        params.put("pid", video.getPosterId());
        HttpHelper.getAsync(this, "/video/about", "http://videoapi.example/api/video/about", params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                CommonResponseModel response = JSONObject.parseObject(s, CommonResponseModel.class);
                if (response.isSucceed()) {

                    recommendVideos = JSONArray.parseArray(response.getContent(), VideoSummaryModel.class);
                    mHandler.sendEmptyMessage(MSG_GET_RECOMMEND_VIDEO_SUCCEED);
                } else {
                    mHandler.sendEmptyMessage(MSG_GET_RECOMMEND_VIDEO_FAILED);
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                mHandler.sendEmptyMessage(MSG_GET_RECOMMEND_VIDEO_FAILED);
            }
        });
    }

    /**
     * Builds a fixed list of twelve entries and posts the success code. The handler then hands the
     * list to the popup adapter on a later pass of the main loop.
     */
    private void getHotBarrages() {
        hotBarrages = new ArrayList<>();
        hotBarrages.add("66666666666666666666666666");
        hotBarrages.add("");
        hotBarrages.add("");
        hotBarrages.add("");
        hotBarrages.add("");
        hotBarrages.add("");
        hotBarrages.add("");
        hotBarrages.add("");
        hotBarrages.add("");
        hotBarrages.add("");
        hotBarrages.add("");
        hotBarrages.add("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
        mHandler.sendEmptyMessage(MSG_GET_HOT_BARRAGE_SUCCEED);
    }

    /**
     * A finished download plays the ffconcat playlist in its own folder, an ffmpeg concat list
     * that chains the downloaded chunks into one stream, and posts MSG_START_VIDEO directly.
     * Otherwise the stored resolution is marked in the popup and the label, and its URL is
     * requested.
     */
    private void getVideo() {
        if (videoDownload != null && videoDownload.getState() == 4) {
            // 发送本地播放
            String url = videoDownload.getFilePath() + File.separator + "ghost.ffconcat";
            video.setUrl(url);
            mHandler.sendEmptyMessage(MSG_START_VIDEO);
        } else {
            // 获取在线链接
            String resolution = AppConfig.getResolution(this);
            resolutionAdapter.setCurrentResolution(resolution);
            tvResolution.setText(ResolutionUtils.getShortLabelByValue(resolution));
            getVideoUrl(resolution);
        }
    }

    /**
     * On success with a non-empty chunk list, this writes a concat playlist of those chunks into
     * the cache folder and points video at it. It also keeps the available formats and posts
     * MSG_START_VIDEO. Each call writes to the same cache file name, so the newest playlist
     * replaces the previous one. A null model or an empty chunk list posts nothing; a non-success
     * response or a transport failure posts MSG_VIDEO_ERROR.
     */
    private void getVideoUrl(String resolution) {
        Map<String, Object> params = new HashMap<>();
        params.put("vid", videoId);
        params.put("format", resolution);
        HttpHelper.getAsync(this, "/video/url", "http://videoapi.example/api/video/url", params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                CommonResponseModel response = JSONObject.parseObject(s, CommonResponseModel.class);
                if (response.isSucceed()) {
                    VideoUrlModel videoUrl = JSONObject.parseObject(response.getContent(), VideoUrlModel.class);
                    if (videoUrl != null) {
                        List<VideoChunkModel> chunks = videoUrl.getPlayList();
                        if (chunks != null && chunks.size() > 0) {
                            VideoChunkHelper.generateOnlineConcatFile(AppConfig.getCacheFolder(LiveDetailActivity.this), videoUrl.getPlayList());
                            video.setUrl(AppConfig.getCacheFolder(LiveDetailActivity.this) + File.separator + AppConfig.VIDEO_DESC_FILENAME);
                            resolutions = videoUrl.getFormatList();
                            mHandler.sendEmptyMessage(MSG_START_VIDEO);
                        }

                    }

                } else {
                    mHandler.sendEmptyMessage(MSG_VIDEO_ERROR);
                }
            }


            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                mHandler.sendEmptyMessage(MSG_VIDEO_ERROR);
            }
        });
    }

    /**
     * Requests the comment list for this video as the video content type. A parsed success stores
     * the page and posts MSG_GET_COMMENT_SUCCEED. A non-success response posts nothing, and only a
     * transport failure shows the error toast.
     */
    private void getComment() {
        Map<String, Object> params = new HashMap<>();
        params.put("type", EnumUtils.ContentType.VIDEO.getKey());
        params.put("", videoId);
        params.put("", 1);
        HttpHelper.getAsync(this, "/comment/list", "http://videoapi.example/api/comment/list", params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                CommonResponseModel response = JSONObject.parseObject(s, CommonResponseModel.class);
                if (response.isSucceed()) {
                    commentPage = JSONObject.parseObject(response.getContent(), CommentListModel.class);
                    mHandler.sendEmptyMessage(MSG_GET_COMMENT_SUCCEED);
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                mHandler.sendEmptyMessage(MSG_GET_COMMENT_FAILED);
            }
        });
    }

    /**
     * Dispatches message codes to UI work on the main thread. Each message is handled only while
     * the weak reference still returns the activity. Because this is an inner class, its branches
     * call the activity's members directly rather than through that reference.
     */
    private class GhostHandler extends Handler {
        private WeakReference<LiveDetailActivity> mOuter;

        public GhostHandler(LiveDetailActivity activity) {
            mOuter = new WeakReference<LiveDetailActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            LiveDetailActivity outer = mOuter.get();
            if (outer != null) {

                switch (msg.what) {
                    case MSG_GET_VIDEO_DETAIL_SUCCEED:
                        setData();
                        break;
                    case MSG_GET_VIDEO_DETAIL_FAILED:
                        ToastHelper.toast(LiveDetailActivity.this, R.string.fail_to_get_video_detail, Toast.LENGTH_SHORT);
                        mVideoView.stopPlayback();
                        break;
                    case MSG_GET_RECOMMEND_VIDEO_SUCCEED:
                        recommendFragment.setVideoInfo(recommendVideos);
                        videoPlayRecommendAdapter.setVideos(recommendVideos);
                        videoPlayRecommendAdapter.notifyDataSetChanged();
                        break;
                    case MSG_GET_RECOMMEND_VIDEO_FAILED:
                        ToastHelper.toast(LiveDetailActivity.this, R.string.fail_to_get_video_recommend, Toast.LENGTH_SHORT);
                        break;
                    case MSG_GET_HOT_BARRAGE_SUCCEED:
                        hotBarrageAdapter.setBarrages(hotBarrages);
                        hotBarrageAdapter.notifyDataSetChanged();
                        break;
                    case MSG_GET_HOT_BARRAGE_FAILED:
                        break;
                    case MSG_GET_COMMENT_SUCCEED:
                        setComment();
                        break;
                    case MSG_GET_COMMENT_FAILED:
                        ToastHelper.toast(LiveDetailActivity.this, R.string.fail_to_get_video_comment, Toast.LENGTH_SHORT);
                        break;
                    // startVideo sets the path and starts the player. A pending resolution-switch
                    // position is then applied once and cleared, and setResolution refreshes the
                    // sorted format list for the popup and the info fragment.
                    case MSG_START_VIDEO:
                        startVideo();
                        if (resolutionSwitchPosition > 0) {
                            mVideoView.seekTo(resolutionSwitchPosition);
                            resolutionSwitchPosition = 0;
                        }
                        setResolution();
                        break;
                    case MSG_VIDEO_ERROR:
                        ToastHelper.toast(LiveDetailActivity.this, R.string.video_error, Toast.LENGTH_SHORT);
                        break;
                }
            }
        }
    }

    /**
     * An empty URL becomes MSG_VIDEO_ERROR. Finished downloads play regardless of the network.
     * Online streams play only when the network is not limited. Otherwise the path is set but the
     * player is paused, and network type 1 gets the no_network toast while any other type gets
     * network_limited.
     */
    private void startVideo() {
        if (StringUtils.isNotEmpty(video.getUrl())) {
            if (videoDownload != null && videoDownload.getState() == 4) {
                mVideoView.setVideoPath(video.getUrl());
                mVideoView.requestFocus();
                mVideoView.start();
            } else if (!appContext.isNetworkLimited()) {
                mVideoView.setVideoPath(video.getUrl());
                mVideoView.requestFocus();
                mVideoView.start();
            } else {
                mVideoView.setVideoPath(video.getUrl());
                mVideoView.requestFocus();
                mVideoView.pause();
                if (appContext.getNetworkType() == 1) {
                    ToastHelper.toast(LiveDetailActivity.this, R.string.no_network, Toast.LENGTH_SHORT);
                } else {
                    ToastHelper.toast(LiveDetailActivity.this, R.string.network_limited, Toast.LENGTH_SHORT);
                }
            }

        } else {
            mHandler.sendEmptyMessage(MSG_VIDEO_ERROR);
        }
    }

    /**
     * Sorts the formats in place, lowest ResolutionUtils key first, so keys 3, 1 and 2 come out as
     * 1, 2 and 3, the order the popup positions refer to. Formats whose keys are equal keep their
     * relative order, since the sort is stable. When no list has been fetched, the adapter and the
     * info fragment are left unchanged.
     */
    private void setResolution() {
        if (resolutions != null) {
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
            infoFragment.setVideoInfo(video, videoDownload, resolutions, isLive);
        }

    }

    /**
     * Passes the current video and the last fetched comment page together, so the fragment gets
     * both at once.
     */
    private void setComment() {
        commentFragment.setVideoInfo(video, commentPage);
    }

    /**
     * Applies nothing when already in full screen. ibPlay and ibFullScreen are removed from the
     * progress bar before being added to the controller bar, because a view with a parent cannot
     * be added to another parent. addRule with 0 removes a rule, which lets the times sit at both
     * ends with the seek bar between them.
     */
    private void fullScreenPlay() {
        if (!isFullScreen) {
            layoutControllerHeader.setBackgroundResource(R.color.color_black_transparent_50);
            tvVideoTitle.setVisibility(View.VISIBLE);
            ibBack.setImageResource(R.drawable.icon_player_back);
            ibLock.setVisibility(View.VISIBLE);
            ibPrompt.setVisibility(View.VISIBLE);
            ibDanmakuConfig.setVisibility(View.VISIBLE);
            layoutControllerProgress.removeView(ibPlay);
            layoutControllerProgress.removeView(ibFullScreen);
            RelativeLayout.LayoutParams lpLayoutControllerProgress = (RelativeLayout.LayoutParams) layoutControllerProgress.getLayoutParams();
            lpLayoutControllerProgress.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            layoutControllerProgress.setPadding(0, dp5, 0, dp5);
            RelativeLayout.LayoutParams lpTvCurrentTime = (RelativeLayout.LayoutParams) tvCurrentTime.getLayoutParams();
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
            lpSeekBar.addRule(RelativeLayout.RIGHT_OF, R.id.tvCurrentTime);
            lpSeekBar.addRule(RelativeLayout.LEFT_OF, R.id.tvTotalTime);
            layoutController.addView(ibPlay);
            layoutController.addView(ibFullScreen);
            ibFullScreen.setImageResource(R.drawable.icon_player_normal);
            RelativeLayout.LayoutParams lpIbNewBarrage = (RelativeLayout.LayoutParams) ibNewBarrage.getLayoutParams();
            lpIbNewBarrage.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
            lpIbNewBarrage.addRule(RelativeLayout.RIGHT_OF, R.id.ibPause);
            RelativeLayout.LayoutParams lpTvRecommend = (RelativeLayout.LayoutParams) tvRecommend.getLayoutParams();
            lpTvRecommend.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            lpTvRecommend.addRule(RelativeLayout.LEFT_OF, R.id.ibFullScreen);
            viewControllerSplit.setVisibility(View.VISIBLE);
            layoutController.setVisibility(View.VISIBLE);
            layoutVideoInfo.setVisibility(View.GONE);
            LinearLayout.LayoutParams lpLayoutVideoPlay = (LinearLayout.LayoutParams) layoutVideoPlay.getLayoutParams();
            lpLayoutVideoPlay.width = LinearLayout.LayoutParams.MATCH_PARENT;
            lpLayoutVideoPlay.height = LinearLayout.LayoutParams.MATCH_PARENT;
            // Sensor landscape exists from Gingerbread on, so older devices get fixed landscape.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

            mVideoView.setIsFullScreen(true);
            mVideoView.setVideoLayout(2);
            isFullScreen = true;
            // The danmaku view is shown only in full screen and only when the stored switch value
            // is 1.
            if (AppConfig.getDanmakuSwitch(LiveDetailActivity.this) == 1) {
                mDanmakuView.show();
            }
        }
    }

    /**
     * The position is recorded even when already in portrait. After that, every popup is
     * dismissed, and the two buttons move back into the progress bar with the portrait rules
     * restored. The player returns to dp210 high in portrait, and the full-screen and no-limits
     * window flags are cleared.
     */
    private void normalPlay() {
        recordTime();
        if (isFullScreen) {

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
            lpIbNewBarrage.addRule(RelativeLayout.RIGHT_OF, 0);
            lpIbNewBarrage.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            RelativeLayout.LayoutParams lpTvRecommend = (RelativeLayout.LayoutParams) tvRecommend.getLayoutParams();
            lpTvRecommend.addRule(RelativeLayout.LEFT_OF, 0);
            lpTvRecommend.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            // Both buttons must leave the controller bar before being added to the progress bar,
            // because a view can have only one parent.
            layoutController.removeView(ibPlay);
            layoutController.removeView(ibFullScreen);
            RelativeLayout.LayoutParams lpLayoutControllerProgress = (RelativeLayout.LayoutParams) layoutControllerProgress.getLayoutParams();
            lpLayoutControllerProgress.height = dp45;
            layoutControllerProgress.setPadding(0, 0, 0, 0);
            layoutControllerProgress.addView(ibPlay);
            layoutControllerProgress.addView(ibFullScreen);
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
            lpLayoutVideoPlay.height = dp210;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            // Clearing the flag through the attributes and then writing them back takes the window
            // out of full screen while keeping its other attributes.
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
}
