/*
 * Shows one video's detail screen from the Video passed in the launching intent: header info, a
 * paged comment list, a recommended video list, a play button and footer actions to comment,
 * collect, share or download. Each network call runs on a new thread and posts its result to a
 * Handler created on the main thread. Those handlers update the views and the shared flags isBook,
 * isFavour and curLoadState. curLoadState is set by database lookups, download broadcasts, delete
 * events and the download dialog, and it decides between local and server playback and what the
 * cache button does. A ReplyThread with its own Looper runs blog login and comment reports in
 * order. The order of calls matters: handleIntent runs before initView, replyHandler is created
 * before initView, initView runs before initListener, the receiver pairs onResume with onPause,
 * and EventBus pairs onCreate with onDestroy.
 */
package com.norvatix.app.ui;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welvivio.app.utils.DensityUtil;
import com.welvivio.app.utils.DialogUtil;
import com.welvivio.app.utils.ImageUtils;
import com.selnedor.tv.utils.ResolutionUtils;
import com.welvivio.app.utils.ShareUtils;
import com.selnedor.tv.utils.StorageUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norvatix.app.R;
import com.norvatix.app.adapter.CommentAdapter;
import com.norvatix.app.adapter.DownloadResolutionAdapter;
import com.norvatix.app.adapter.VideoAdapter;
import com.norvatix.app.bean.CommentOfDetail;
import com.norvatix.app.bean.CommentReply;
import com.norvatix.app.bean.DetailCommentsOfDetail;
import com.norvatix.app.bean.NewVideoUrl;
import com.norvatix.app.bean.UrlBean;
import com.norvatix.app.bean.Video;
import com.norvatix.app.bean.VideoLoad;
import com.norvatix.app.core.AppClientV2;
import com.norvatix.app.core.AppContext;
import com.norvatix.app.core.AppException;
import com.norvatix.app.db.VideoDBManager;
import com.norvatix.app.receiver.M3U8DownloadReceiver;
import com.norvatix.app.service.M3U8DownLoadService;
import com.norvatix.event.ReloadCommentEvent;
import com.norvatix.event.VideoDeleteEvent;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 视频详情页
 */
public class VideoDetail extends BaseFragmentActivity {
	public static final String TAG = "videoDetail";

	public static final int COMMENT_RESULTCODE = 5;
	public static final int distance = 48;

	public static final int SHOW_DESRCIBEINFO = 1;
	public static final int HIDE_DESRCIBEINFO = 2;
	public static final String REPLY_CONTENT = "a";  // intent回复的文本内容
	/**
	 * Bundle key under which the tapped CommentOfDetail is handed to CommentMoreReply.
	 */
	public static final String COMMENTOFDETAIL = "commentOfDetailBean";

	/**
	 * These numbers match the curLoadState values used below: 0 no download record, 1 started, 2 a
	 * record that is neither finished nor started, 3 finished; the code compares against the
	 * literals rather than these names.
	 */
	public static final int LOAD_ADD = 0;
	public static final int LOAD_LOADING = 1;
	public static final int LOAD_CONTINUE = 2;
	public static final int LOAD_FINISH = 3;
	
	private PullToRefreshListView mCommentListView;
	private CommentAdapter mCommentAdapter;
	private List<CommentOfDetail> mComments;
	private VideoAdapter mRecommendAdapter;
	private ListView mRecommendListView;

	private int mScreenWidth;
	private int mScreenHeight;
	private ImageButton mBackImageButton;
	private TextView mvideoTitleTextView;
	private ImageView mvideoImageView;
	private TextView mAuthorTextView;
	private ImageButton mBookImageButton;

	private ImageView playButton; // 播放按钮

	private ImageView mCommentButton;
	private ImageView mOthervideoButton;
	TranslateAnimation animation;
	/**
	 * 0 while the comment list is shown and 1 while the recommend list is shown; set only by the
	 * two tab buttons.
	 */
	private int curTab;

	private TextView mCommentNum;
	private TextView mRecommendNum;

	private ImageButton mFooterCommentImageButton;
	private ImageButton mFooterCollectImageButton;

	private ImageButton mFooterShareImageButton;
	private ImageButton mFooterCacheImageButton;
	private ImageButton[] mFooterImageButtons;
	private View.OnClickListener mFooterClickListener;

	/**
	 * All of these handlers are created on the main thread in onCreate, so the worker threads that
	 * post to them never touch views directly.
	 */
	private Handler mDetailHandler;
	private Handler postCollectHandler;
	private Handler postSubscribeHandler;

	private List<Video> recomendVideos;
	/**
	 * Cleared when another video's data arrives, so the next onScroll with visible rows runs one
	 * thumbnail pass over the new list.
	 */
	private boolean isRecommendInit;

	private Handler videoPlayHandler;
	private Handler downLoadHandler;
	private Handler startHandler;

	private View mVariantView;
	private int variantHeight;
	private View mCommentOtherView;
	/**
	 * One-shot guards for the two global layout listeners, which stay registered and fire on every
	 * layout pass.
	 */
	private boolean isVariantInit = false;
    private boolean isTitleInit = false;
    
    private Handler replyHandler;
    
    private Video video;
    /**
     * These mirror the server's collect and subscribe state; the collect and book buttons read
     * them to choose an add or a delete request, and the handlers change them only on success.
     */
    private boolean isFavour = false;
    private boolean isBook = false;

	private int mRecommendListFirst;// 当前可见页的第一个条目
	private int mRecommendListCount;// 当前可见页的条目总数

	private View mLoadingView;// 遮罩屏，防止播放时界面反应
	private View mBackView; // 专门负责返回 使得范围更大
	private boolean isRecord = false;
	/**
	 * A new instance is made in each onResume and unregistered in onPause, so registration and
	 * removal stay paired.
	 */
	private DownLoadReceiver loadReceiver;
	private boolean isCommentInit;
	
	private Handler getCommentHandler;// 获取评论界面初始化handler
	private TextView mPlayCountTv;//播放次数
	private TextView mPublishedTimeTv;//发表时间
	private TextView mBarrageCountTv;//弹幕数量
	private TextView mAppleCountTv;//苹果数量
	private VideoDBManager dbManager;
	/**
	 * Download state of the shown video (see LOAD_ADD to LOAD_FINISH); 3 makes the play button use
	 * local files, and 0 makes the cache button fetch formats instead of opening the records
	 * screen.
	 */
	private int curLoadState=0;
	private Handler loadRecommendHandler;
	
	
	/**
	 * True while no resolution dialog is open; showing one clears it and cancel or selection sets
	 * it again, so repeated cache taps show only one dialog.
	 */
	private boolean isShowDialog = true;
	
	public boolean isNew = false;//今日更新标志
	
	
	@Override
	public void onResume() {
		super.onResume();
		// Registered here and removed in onPause, so download broadcasts only change curLoadState
		// while the screen is in the foreground.
		registerLoadBroadCast();
	}
	
	@Override
    public void onPause() {
    	super.onPause();
    	unregisterReceiver(loadReceiver);
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Has to run before the layout is bound, because initView reads video for the image,
		// title, author and counters.
		handleIntent(getIntent());
		// Subscribes the two onEvent methods below; onDestroy unregisters them.
		EventBus.getDefault().register(this);
		setContentView(R.layout.page_detail2);
		
		mScreenWidth = getResources().getDisplayMetrics().widthPixels;
		mScreenHeight = getResources().getDisplayMetrics().heightPixels;
        
		// A full-screen overlay added above the page layout; it stays hidden until loadVideo or
		// startVideo shows it, and their handlers hide it again.
		mLoadingView = getLayoutInflater().inflate(
                R.layout.page_loading, null);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
		addContentView(mLoadingView, params);
		mLoadingView.setVisibility(View.GONE);
		
        // Started before anything posts to its handler; its handler is created inside run(), so
        // callers wait for it (see the login branch below).
        replyThread = new ReplyThread();
        replyThread.start();

        // The empty listener makes the overlay clickable, so it takes the taps that would
        // otherwise reach the views beneath it while it is visible.
        mLoadingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        
        // Built before initView because the comment adapter receives it there. Message what 0
        // carries an Integer uid to reply to, what 2 a CommentOfDetail to open all its replies,
        // and what 3 a CommentOfDetail to report.
        replyHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case 0: // 回复评论
                    if (!appContext.isLogin()) { // 未登录
                        Intent intent = new Intent(VideoDetail.this, Login.class);
                        startActivity(intent);
                    } else { // 已登录
                        try {
                            Intent intent = new Intent(VideoDetail.this, Comment.class);
                            intent.putExtra("mode", 3);
                            // msg.obj must be an Integer here; any other type fails the cast and
                            // is caught below.
                            intent.putExtra("uid", ((Integer) msg.obj).intValue());
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case 2: // 查看完整评论
                    Intent intent = new Intent(VideoDetail.this, CommentMoreReply.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable(COMMENTOFDETAIL, (CommentOfDetail) msg.obj);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    break;
                case 3: // 举报评论
                    if(!appContext.isLogin()) { // 未登录 先跳转到登录界面
                    	Intent intent0 = new Intent(VideoDetail.this, Login.class);
						startActivity(intent0);
						Toast.makeText(appContext, "请先登录！", Toast.LENGTH_SHORT).show();
						break;
                    }
                    // Queues the blog login on the worker first; the worker handles messages in
                    // order, so the login runs before the report that the dialog sends on confirm.
                    if (!appContext.isBlogLogin() && appContext.isLogin()) { // 博客未登录，并且九果用户登陆了
                        replyThread.mHandler.sendEmptyMessage(0);
                    }
                    // Held as final so the dialog listener can hand this comment to the worker
                    // once the user confirms.
                    final CommentOfDetail commentOfDetail = (CommentOfDetail) msg.obj;
                    DialogUtil.dialog(VideoDetail.this, "是否举报该主题", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The report runs on the worker thread, and its result comes back as a
                            // toast through toastHandler.
                            Message msg = replyThread.mHandler.obtainMessage(3, commentOfDetail);
                            replyThread.mHandler.sendMessage(msg);
                            dialog.dismiss();
                        }
                    });
                    break;
                default:
                    break;
                }
            }
		};
		
		initView();
		initListener();

        // The initial book and collect state comes from the intent's video; mDetailHandler
        // rebuilds both when another video is loaded.
        if(video.isBooked()){
            mBookImageButton.setImageDrawable(getResources().getDrawable(R.drawable.icon_detail_booked));
            isBook = true;
        }
        
        if(video.isCollected()){
        	isFavour = true;
        }
        
        //判断视频是否已经下载
        dbManager = appContext.getDbManager();
		if(dbManager != null){
			try {
				// Looks up the download record by video id. The first row's finish and start flags
				// give curLoadState 3, 1 or 2; with no row it keeps its initial 0.
				List<VideoLoad> videoLoads = dbManager.queryVideoLoadForList("select * from video where videoid=?", new String[]{""+video.getId()});
				if(videoLoads!=null && videoLoads.size()>0){
					if(videoLoads.get(0).isFinish()){
						curLoadState=3;
					}else if(videoLoads.get(0).isStart()){
						curLoadState=1;
					}else{
						curLoadState=2;
					}
					ImageUtils.setCustomImageView(mFooterCacheImageButton, "icon_detail_footer_cache", appContext);
				}else{
					ImageUtils.setCustomImageView(mFooterCacheImageButton, "icon_detail_footer_cached", appContext);
				}
			} catch (VideoDBManager.SQLException e) {
				e.printStackTrace();
			}
		}

		// Receives loadComment results: what 1 replaces the list for a first page or refresh, what
		// 2 appends a later page, and anything else is a failure. onRefreshComplete runs first, so
		// the pull indicator stops in every case.
		getCommentHandler = new Handler() {
            public void handleMessage(Message msg) {
                mCommentListView.onRefreshComplete();
                if (msg.what == 1) {
                    try {
                        DetailCommentsOfDetail detailComments = (DetailCommentsOfDetail) msg.obj;
                        List<CommentOfDetail> comments = detailComments.getCommentsOfDetail();
                        Log.v("rzf", "VideoDetail--detailComments.getCount() = "+detailComments.getCount());
                        // The count shown is the server's total, not the size of this page.
                        mCommentNum.setText(detailComments.getCount()+"条");
                        mComments.clear();
                        mComments.addAll(comments);
                        mCommentAdapter.setComments(mComments);
                        mCommentAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                    }
                }
                else if(msg.what == 2){ // 获取更多评论  
                	try {
                		DetailCommentsOfDetail detailComments = (DetailCommentsOfDetail) msg.obj;
                		List<CommentOfDetail> comments = detailComments.getCommentsOfDetail();
                		Log.v("rzf", "VideoDetail--detailComments.getCount() = "+detailComments.getCount());
                		// An empty page leaves the list unchanged, so reaching the end again
                		// requests the same cursor.
                		if (comments.size()!=0) {
                			mComments.addAll(comments);
                			mCommentAdapter.setComments(mComments);
                			mCommentAdapter.notifyDataSetChanged();
                		}
					} catch (Exception e) {
					}
                }
                else {
                	appContext.toast("评论加载失败", Toast.LENGTH_SHORT);
                }
            }
		};

		// Logged-out users get the first page with uid 0; logged-in users pass the blog user's
		// uid.
		if(!appContext.isLogin()){
		    loadComment(video.getTid(), -1, 0);
        } else {
            if (!appContext.isBlogLogin() && appContext.isLogin()) { // 博客未登录，并且九果用户登陆了
                // The worker assigns its handler inside run(), which may not have happened yet.
                // This loop spins on the volatile field until it is set, so sendEmptyMessage has a
                // handler to post to.
                while (replyThread.mHandler == null) {
                    Thread.yield();
                }
                replyThread.mHandler.sendEmptyMessage(0);
            }
            loadComment(video.getTid(), -1, appContext.getmBlogUser().getUid()); // 已登录时带上博客用户uid
        }
		
		// what 1 and -1 answer postCollect, and what 2 and -2 answer deleteCollect; only the
		// success codes change isFavour and the footer icon.
		postCollectHandler = new Handler() {
			public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    appContext.toast("收藏成功！", Toast.LENGTH_SHORT);
                    ImageUtils.setCustomImageView(mFooterCollectImageButton, "icon_detail_footer_collected", appContext);
                    isFavour = true;
                }else if(msg.what == -1){
                    appContext.toast("收藏失败", Toast.LENGTH_SHORT);
                }else if(msg.what == 2){
                    appContext.toast("你不喜欢我了嘛呜呜呜", Toast.LENGTH_SHORT);
                    ImageUtils.setCustomImageView(mFooterCollectImageButton, "icon_detail_footer_collect", appContext);
                    isFavour = false;
                }else if(msg.what == -2){
                    appContext.toast("取消收藏失败", Toast.LENGTH_SHORT);
                }
			}

		};

		// The same scheme as postCollectHandler, for subscribing to the poster: 1 and -1 come from
		// postSubscribe, 2 and -2 from deleteSubscribe.
		postSubscribeHandler = new Handler() {
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    appContext.toast("订阅成功",Toast.LENGTH_SHORT);
                    mBookImageButton.setImageDrawable(getResources().getDrawable(R.drawable.icon_detail_booked));
                    isBook = true;
                }else if(msg.what == -1){
                    appContext.toast("订阅失败",Toast.LENGTH_SHORT);
                }else if(msg.what == 2){
                    appContext.toast("取消订阅成功", Toast.LENGTH_SHORT);
                    mBookImageButton.setImageDrawable(getResources().getDrawable(R.drawable.icon_detail_book));
                    isBook = false;
                }else if(msg.what == -2){
                    appContext.toast("取消订阅失败", Toast.LENGTH_SHORT);
                }
            }

		};
		
		// Answers startVideo. It hides the overlay in every case, then on what 1 opens VideoPlay
		// with the bundle from msg.getData() under the key "data".
		videoPlayHandler = new Handler() {
			public void handleMessage(Message msg) {
				if(mLoadingView.getVisibility() == View.VISIBLE) {
					mLoadingView.setVisibility(View.GONE);
				}
                if (msg.what == 1) {
					Intent intent = new Intent(VideoDetail.this, VideoPlay.class);
					Bundle bundle = msg.getData();
					intent.putExtra("data", bundle);
					startActivity(intent);
				}else{
					appContext.toast("骚年，点得太轻了，再点一次吧！",Toast.LENGTH_SHORT);
				}
			}
		};
		
		downLoadHandler = new Handler(){
			@Override
			public void handleMessage(Message msg){
				switch(msg.what){
				case 0:
					appContext.toast("下载完成",Toast.LENGTH_SHORT);
					break;
				case -1:
					appContext.toast("下载失败",Toast.LENGTH_SHORT);
					break;
				case 1:
					appContext.toast("下载开始",Toast.LENGTH_SHORT);
					break;
				case 2:
					appContext.toast("正在下载",Toast.LENGTH_SHORT);
					break;
				case 3:
					appContext.toast("下载结束",Toast.LENGTH_SHORT);
					break;
				default:
					break;
				}
			}
		};
		
		// In this class the download dialog sends 0 once a download is queued and -1 when queuing
		// throws; 1 and 3 carry toasts for a download already running or already finished.
		startHandler = new Handler(){
			@Override
			public void handleMessage(Message msg){
				if(msg.what == 0 || msg.what == 2){
					Intent intent = new Intent (appContext,M3U8DownloadReceiver.class);
					appContext.startService(intent);
					appContext.toast("视频已经开始下载！", Toast.LENGTH_SHORT);
				}else if(msg.what == 3){
					appContext.toast("视频已经下载完成，请直接点击播放！", Toast.LENGTH_SHORT);
				}else if(msg.what == 1){
					appContext.toast("视频正在下载，不要着急！！", Toast.LENGTH_SHORT);
				}else if(msg.what == -1){
					appContext.toast("视频下载出错，请稍后再试或者向客服反馈！", Toast.LENGTH_SHORT);
				}
			}
		};
		
		// The adapter is handed the fetched list itself, and the count text shows its size.
		loadRecommendHandler=new Handler(){
			@Override
			public void handleMessage(Message msg){
				 if (msg.what == 1) {
					 recomendVideos = (List<Video>) msg.obj;
		                mRecommendNum.setText(recomendVideos.size()+"个");
		                mRecommendAdapter.setListVideos(recomendVideos);
		                mRecommendAdapter.notifyDataSetChanged();
				 }else{
					 appContext.toast("推荐视频加载失败！", Toast.LENGTH_SHORT);
				 }
			} 
		};
		
		// getCheckId is widened to the long that loadRecommendVideos takes.
		loadRecommendVideos(video.getCheckId());  
		
		// Answers loadVideo after a recommendation is tapped. The fetched video replaces the shown
		// one, and every view, both flags and curLoadState are rebuilt from it before its comments
		// and recommendations are reloaded.
		mDetailHandler = new Handler() {
            public void handleMessage(Message msg) {
                if (mLoadingView.getVisibility() == View.VISIBLE) {
                    mLoadingView.setVisibility(View.GONE);
                }
                if (msg.what == 1) {
                    Video tempVideo = (Video) msg.obj;
                    if(tempVideo != null){
                        video = tempVideo;
                        if (video.isBooked()) {
                            mBookImageButton.setImageDrawable(getResources().getDrawable(
                                    R.drawable.icon_detail_booked));
                            isBook = true;
                        } else {
                            mBookImageButton.setImageDrawable(getResources().getDrawable(
                                    R.drawable.icon_detail_book));
                            isBook = false;
                        }

                        if (video.isCollected()) {
                            ImageUtils.setCustomImageView(mFooterCollectImageButton, "icon_detail_footer_collected",
                                    appContext);
                            isFavour = true;
                        } else {
                            ImageUtils.setCustomImageView(mFooterCollectImageButton, "icon_detail_footer_collect",
                                    appContext);
                            isFavour = false;
                        }

                        // 判断视频是否已经下载
                        if (dbManager != null) {
                            try {
                                List<VideoLoad> videoLoads = dbManager.queryVideoLoadForList(
                                        "select * from video where videoid=?", new String[] { ""
                                                + video.getId() });
                                // The same lookup as in onCreate, but here a missing row resets
                                // curLoadState to 0; otherwise the previous video's download state
                                // would carry over.
                                if (videoLoads != null && videoLoads.size() > 0) {
                                    if (videoLoads.get(0).isFinish()) {
                                        curLoadState = 3;
                                    } else if (videoLoads.get(0).isStart()) {
                                        curLoadState = 1;
                                    } else {
                                        curLoadState = 2;
                                    }
                                    ImageUtils.setCustomImageView(mFooterCacheImageButton,
                                            "icon_detail_footer_cached", appContext);
                                } else {
                                    curLoadState = 0;
                                    ImageUtils.setCustomImageView(mFooterCacheImageButton,
                                            "icon_detail_footer_cache", appContext);
                                }
                            } catch (VideoDBManager.SQLException e) {
                                e.printStackTrace();
                            }
                        }
                        
                        try {
	                        mPlayCountTv.setText(video.getPlayCount()+"播放");
	                        // Keeps the part before the first space and swaps slashes for dashes,
	                        // so a value shaped like yyyy/MM/dd hh:mm:ss shows as yyyy-MM-dd. Any
	                        // exception in this block leaves the remaining counters as they were.
	                        mPublishedTimeTv.setText(video.getPostDate().split(" ")[0].replace("/", "-"));
	                        mBarrageCountTv.setText(video.getBookCount()+"条弹幕");
	                        mAppleCountTv.setText(video.getAppleCount()+"苹果");
						} catch (Exception e) {
							e.printStackTrace();
						}
                        
                        appContext.setImageView(-1, video.getImageUrl(), mvideoImageView);
                        mAuthorTextView.setText("投递："+ video.getPosterName());
                        mvideoTitleTextView.setText(video.getTitle());
                        
                        // Lets the next onScroll with visible rows load thumbnails for the new
                        // list.
                        isRecommendInit = false;
                        isCommentInit = false;
                        // Requests the first page of the new video's comments with uid 0.
                        loadComment(video.getTid(), -1, 0);
                        loadRecommendVideos(video.getCheckId());
                    }
                } else {
                    appContext.toast(R.string.video_detail_load_error, Toast.LENGTH_SHORT);
                }
            }
        };

		changeSkin();
		changeSkinColor();
	}
	
	/**
	 * Reads the Serializable "video" extra and sets isNew when the post date is less than one
	 * whole day old. The day count truncates: a post 30 hours old gives 108,000,000 / 86,400,000 =
	 * 1, so it is not new, while one 10 hours old gives 0 and is new. A date that fails to parse
	 * leaves isNew false.
	 */
	public void handleIntent(Intent intent){
		if (intent != null){
  			try {
  				video=(Video) intent.getSerializableExtra("video");
  				if(video==null){
  					finish(); 
  				}
                try {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
                    Date date = sdf.parse(video.getPostDate());
                    Date today = new Date();
                    int diff = (int) ((today.getTime()-date.getTime())/(24*3600*1000));
                    Log.e("cyj", "today:"+today+"date:"+date);
                    if(diff < 1){
                        isNew = true;
                    }
                    Log.e("cyj", "videoDetail : "+sdf.format(date)+"||today :"+sdf.format(today)+"|| diff :"+diff);
                } catch (Exception e) {
                    e.printStackTrace();
                }
			} catch (Exception e) {
				e.printStackTrace();
				finish();
			}
		}else{
			appContext.toast("无视频信息", Toast.LENGTH_SHORT);
			finish();
		}
	}

	/**
	 * 初始化控件
	 */
	@Override
	protected void initView() {
	    // Binds every view and listener that depends on the intent's video. The footer buttons get
	    // their tags last, and initListener depends on those tags.
	    mBackView = findViewById(R.id.detail_back);
		// Uses the same id as mBackView: that reference takes the click and this one gets the back
		// icon in changeSkin.
		mBackImageButton = (ImageButton) findViewById(R.id.detail_back);
		mvideoImageView = (ImageView) findViewById(R.id.detail_image);
        appContext.setImageView(-1, video.getImageUrl(), mvideoImageView);

		mAuthorTextView = (TextView) findViewById(R.id.detail_author);
		mAuthorTextView.setText("投递："+ video.getPosterName());

		mBookImageButton = (ImageButton) findViewById(R.id.detail_book);
		// Login is required. isBook chooses between subscribing to and unsubscribing from the
		// poster, and postSubscribeHandler changes isBook only after the server confirms.
		mBookImageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    if(appContext.isLogin()){
			        if(!isBook) {
                        postSubscribe(appContext.getLoginId(), appContext.getLoginToken(), video.getPosterId());
                    }else{
                        deleteSubscribe(appContext.getLoginId(), appContext.getLoginToken(), video.getPosterId());
                    }
                }else{
                    Intent intent = new Intent(VideoDetail.this, Login.class);
                    startActivity(intent);
                }
			}
		});

		mvideoTitleTextView = (TextView) findViewById(R.id.video_title);
		mvideoTitleTextView.setText(video.getTitle());

		final View headView = findViewById(R.id.detail_video_skin_bg);
		ViewTreeObserver headViewObserver = headView.getViewTreeObserver();
		
		playButton = (ImageView) findViewById(R.id.detail_play_button);
		// Places the play button once the header has a height. For a 1080 x 600 header where
		// dip2px gives 45 for 15 and 150 for 50, the left margin is 540 + 150 = 690 and the top
		// margin is 600 - 45 = 555.
		headViewObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

		            @Override
		            public void onGlobalLayout() {
		                int titleHeight = headView.getHeight();
		                if(titleHeight > 0 && !isTitleInit) {
		                	int y = titleHeight - DensityUtil.dip2px(VideoDetail.this,15);
		                	int x = headView.getWidth()/2+DensityUtil.dip2px(VideoDetail.this,50);
		                	FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		                	params.leftMargin = x;					
		                	params.topMargin = y;
		                	playButton.setLayoutParams(params);
		                	playButton.setVisibility(View.VISIBLE);
		                	isTitleInit = true;
		                }
		            }
		        });
		playButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
                // isCanLoad gates both paths. A finished download (state 3) plays from local part
                // files; any other state asks the server for a URL at the saved resolution.
                if (appContext.isCanLoad()) {
					if(curLoadState == 3){//视频已经下载，直接本地播放
						VideoDBManager dbManager = appContext.getDbManager();
						List<VideoLoad> videoLoads = null;
						if(dbManager != null){
							try {
								videoLoads = dbManager.queryVideoLoadForList("select * from video where videoid=?", new String[]{""+video.getId()});
							} catch (VideoDBManager.SQLException e) {
								e.printStackTrace();
							}
						}
						// Uses the first record for this id, the same row the state lookup reads.
						VideoLoad videoLoad = videoLoads.get(0);
						Intent intent = new Intent(VideoDetail.this, VideoPlay.class);
	                    Bundle bundle = new Bundle();
	                    // Built with type 3 and a playlist of local paths instead of a server URL,
	                    // then handed to VideoPlay as a server URL would be.
	                    NewVideoUrl youkuUrl=new NewVideoUrl();
	                    youkuUrl.setType(3);
	                    youkuUrl.setVideoId(videoLoad.getCheckId());
	                    String[] playlist = new String[videoLoad.getDownLoadSize()]; 
	                    for(int i=0;i<videoLoad.getDownLoadSize();i++){
	                    	String suffix="";
	                    	// The suffix follows the type code the download dialog stores: 0 mp4,
	                    	// 1 hd2, 2 hd3, 3 flv; any other code leaves the suffix empty.
	                    	int type = videoLoad.getType();
	                    	switch(type){
	                    	case 0:
	                    		suffix=".mp4";
	    	                    break;
	                    	case 1:
	                    		suffix=".hd2";
	    	                    break;
	                    	case 2:
	                    		suffix=".hd3";
	    	                    break;
	                    	case 3:
	                    		suffix=".flv";
	    	                    break;
	                    	default:
	                    		break;
	                    	}
	                    	// Parts are named by index inside the record's folder. A folder ending
	                    	// in 42/ with three parts of type 1 gives 42/0.hd2, 42/1.hd2 and
	                    	// 42/2.hd2.
	                    	playlist[i]=videoLoad.getFileUrl()+i+suffix;
	                    }
	                    youkuUrl.setPlaylist(playlist);
	                    youkuUrl.setTitle(videoLoad.getTitle());
	                    bundle.putSerializable("url",youkuUrl);
	                    bundle.putBoolean("isLive", false);
	                    intent.putExtra("data", bundle);
	                    startActivity(intent);
					}else{//从服务器获取相应清晰度
						startVideo(video.getId(),video.getCheckId(),video.getTitle());
					}
                } else {
                    // Network type 0 means no network; any other type is reported as a mobile
                    // network that the settings do not allow.
                    int type = appContext.getNetType();
                    if(type == 0){
                        appContext.toast("当前没有可用网络，无法播放视频！", Toast.LENGTH_SHORT);
                    }else{
                        appContext.toast("当前为2G/3G网络，请在设置页面设置允许2G/3G网络下载播放！", Toast.LENGTH_SHORT);
                    }
                }
			}
		});
		
		mVariantView = findViewById(R.id.detail_variant_area);
		ViewTreeObserver variantViewObserver = mVariantView.getViewTreeObserver();
		final LinearLayout crBSet = (LinearLayout) findViewById(R.id.detail_cr_button_set);
		// Moves the comment/related area down by half the tab button set's height, once.
		// mCommentOtherView is assigned below, before the first layout pass calls this listener.
		variantViewObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

		            @Override
		            public void onGlobalLayout() {
		                variantHeight = mVariantView.getHeight();
		                if(variantHeight > 0 && !isVariantInit) {
		                	FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		                	params.leftMargin = 0;					
		                	params.topMargin = crBSet.getHeight()/2;
		                	mCommentOtherView.setLayoutParams(params);
		                	isVariantInit = true;
		                }
		            }
		        });
		
		mCommentOtherView = findViewById(R.id.detail_comment_other_area);
		
		mOthervideoButton = (ImageView) findViewById(R.id.detail_related_button);
		mCommentButton = (ImageView) findViewById(R.id.detail_comment_button);
		mCommentNum = (TextView) findViewById(R.id.detail_comment_number);
		mRecommendNum = (TextView) findViewById(R.id.detail_related_number);

		// The adapter starts with this empty list; loadRecommendHandler later hands it the fetched
		// one.
		recomendVideos = new ArrayList<Video>();
		mRecommendAdapter = new VideoAdapter(appContext, recomendVideos);
		mRecommendAdapter.setSkinT(3);
		mRecommendListView = (ListView) findViewById(R.id.detail_recommend_listview);
		mRecommendListView.setAdapter(mRecommendAdapter);

		// 评论相关
		mComments = new ArrayList<CommentOfDetail>();
		// replyHandler must already exist here, which is why onCreate builds it before calling
		// initView.
		mCommentAdapter = new CommentAdapter(appContext, mComments,replyHandler);
		mCommentListView = (PullToRefreshListView) findViewById(R.id.detail_comment_listview);

        mCommentListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			
			@Override
			public void onRefresh(PullToRefreshBase refreshView) {
				// Pull to refresh always reloads the first page, with cid -1 and uid 0.
				loadComment(video.getTid(), -1, 0);
			}
		});
        mCommentListView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Log.v("rzf", "onClick");
            }
        });

        mCommentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});
        mCommentListView
		        .setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			            @Override
			            public void onLastItemVisible() {
			            	// With no comments there is no cursor, so nothing is requested.
			            	if (mCommentAdapter.getComments().size() == 0) {
			            		return;
			            	}
			            	// The rid of the last loaded comment is the paging cursor; any cid
			            	// other than -1 makes the result arrive as what 2 and be appended.
			            	int cid = mCommentAdapter.getComments().get(mCommentAdapter.getComments().size()-1).getRid();
			            	loadComment(video.getTid(), cid, 0);
			            }
			        });

        mCommentListView.setAdapter(mCommentAdapter);

		// Thumbnails are requested again only when scrolling stops, and only for visible rows
		// whose ImageView is tagged with its image URL.
		mRecommendListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					try {
						int start = mRecommendListFirst;
						// Clamped to the adapter size. On a 10-item list with first row 8 and 5
						// visible, end becomes 13 and is cut to 10, so rows 8 and 9 load.
						int end = start + mRecommendListCount;

						BaseAdapter adapter = (BaseAdapter) mRecommendAdapter;
						if (end > adapter.getCount()) {
							end = adapter.getCount();
						}

						for (int i = start; i < end; i++) {
							try {
								Video video = (Video) adapter.getItem(i);
								String imageUrl = video.getImageUrl();
								ImageView imageView = (ImageView) mRecommendListView.findViewWithTag(imageUrl);
								if (imageView != null) {
                                    appContext.setImageView(-1, imageUrl, imageView);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,int totalItemCount) {

				// These fields track the recommend list's visible window. The idle handler reloads
				// thumbnails only for those rows.
				mRecommendListFirst = firstVisibleItem;
				mRecommendListCount = visibleItemCount;

				// The first callback with visible rows does a single load pass, because no idle
				// state change happens until the user scrolls.
				if (visibleItemCount > 0) {
					if (!isRecommendInit) {
						try {
							int start = mRecommendListFirst;
							int end = start + mRecommendListCount;

							BaseAdapter adapter = (BaseAdapter) mRecommendAdapter;
							if (end > adapter.getCount()) {
								end = adapter.getCount();
							}
							for (int i = start; i < end; i++) {
								try {
									Video video = (Video) adapter.getItem(i);
									String imageUrl = video.getImageUrl();
									ImageView imageView = (ImageView) mRecommendListView.findViewWithTag(imageUrl);
									if (imageView != null) {
	                                    appContext.setImageView(-1, imageUrl, imageView);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}

							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						isRecommendInit = true;
					}
				}
			}
		});
		
		// Tapping a recommendation loads that video into this same screen through loadVideo and
		// mDetailHandler.
		mRecommendListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					Video tempVideo = (Video) mRecommendAdapter.getItem(position);
					loadVideo(tempVideo.getCheckId());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		// A missing post date throws from split; the catch lets onCreate go on.
		try {
            mPlayCountTv = (TextView)findViewById(R.id.video_playcount);
            mPlayCountTv.setText(video.getPlayCount()+"播放");
            mPublishedTimeTv = (TextView)findViewById(R.id.video_publish_date);
            mPublishedTimeTv.setText(video.getPostDate().split(" ")[0].replace("/", "-"));
            mBarrageCountTv = (TextView)findViewById(R.id.video_barragecount);
            mBarrageCountTv.setText(video.getBookCount()+"条弹幕");
            mAppleCountTv = (TextView)findViewById(R.id.video_applecount);
            mAppleCountTv.setText(video.getAppleCount()+"苹果");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        		
		mFooterCommentImageButton = (ImageButton) findViewById(R.id.detail_footer_comment);
		mFooterCacheImageButton = (ImageButton) findViewById(R.id.detail_footer_cache);
		mFooterCollectImageButton = (ImageButton) findViewById(R.id.detail_footer_collect);
		mFooterShareImageButton = (ImageButton) findViewById(R.id.detail_footer_share);
		// The array order sets the tags 0 comment, 1 collect, 2 share and 3 cache, and the footer
		// listener switches on them.
		mFooterImageButtons = new ImageButton[]{mFooterCommentImageButton,mFooterCollectImageButton,mFooterShareImageButton,mFooterCacheImageButton};
		int i = 0;
		for (ImageButton button : mFooterImageButtons) {
			button.setTag(i++);
		}
	}

	/**
	 * Has to follow initView: it reads the footer tags and views bound there, and wires the back
	 * area, footer buttons and tab buttons.
	 */
	private void initListener() {
	    mBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoDetail.this.finish();
            }
        });
		mFooterClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int tag = (Integer) v.getTag();
				switch (tag) {
				case 0: // 评论
                    if (!appContext.isLogin()) { // 未登录
                        Intent intent = new Intent(VideoDetail.this, Login.class);
                        startActivity(intent);
                    } else { // 已登录
                        try {
                            Intent intent = new Intent(VideoDetail.this, Comment.class);
                            intent.putExtra("checkId", video.getTid());
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case 1: // 收藏
                    if(appContext.isLogin()) { // 已登录
                        // isFavour picks add or remove. postCollectHandler changes it only on
                        // success, so after a failure the next tap sends the same request again.
                        if(!isFavour){
                        	postCollect(appContext.getLoginId(),appContext.getLoginToken(),video.getCheckId());
                        }else{
							deleteCollect(appContext.getLoginId(),appContext.getLoginToken(),video.getCheckId());
                        }
                    }else{
                    	Intent intent = new Intent(VideoDetail.this, Login.class);
                        startActivity(intent);
                    }
                    break;
                case 2: // 分享	
                	ShareUtils.showShareVideo(appContext, true,
									appContext.getSharePath(),
									video.getCheckId(),
                            "我正在使用玖果视频观看"+video.getPosterName()+"的《"+video.getTitle()+"》，快来一起看最新视频和最全直播吧！"
                            );
                    break;
                case 3: //利用现有的URL 下载到本地
                	if (appContext.isCanLoad()) {
						// A URL is fetched to offer download formats only when there is no
						// download record; any other state opens the records screen.
						if(curLoadState == 0){
							 new Thread() {
		                            @Override
		                            public void run() {
		                                try {
		                                    // An empty format asks for every available format, and
		                                    // the dialog lists them. An AppException sends what 2,
		                                    // so a retry toast is shown.
		                                    NewVideoUrl url = AppClientV2.getNewYoukuUrl(appContext, video.getCheckId(),"");
		                                    if (url != null) {
		                                        Message message = mHandler.obtainMessage(1, url);
		                                        mHandler.sendMessage(message);
		                                    } else {
		                                        mHandler.sendEmptyMessage(2);
		                                    }
		                                } catch (AppException e) {
		                                    e.printStackTrace();
		                                    mHandler.sendEmptyMessage(2);
		                                }
		                            }
		                        }.start();
						}else{
							Intent intent = new Intent(VideoDetail.this,RecordActivity.class);
							intent.putExtra("type", RecordActivity.TYPE_RECORD);
							// Any state other than 3, including 2, is sent as 102.
							intent.putExtra("state", curLoadState==3 ? 153 : 102);//102表示正在下载，153下载完成
							startActivity(intent); 
						}
                    }else{
                        int type = appContext.getNetType();
                        if(type == 0){
                            appContext.toast("当前没有可用网络，无法下载视频！", Toast.LENGTH_SHORT);
                        }else{
                            appContext.toast("当前为2G/3G网络，请在设置页面设置允许2G/3G网络下载播放！", Toast.LENGTH_SHORT);
                        }
                    }
                	break;
				}
			}
		};

		for (ImageButton button : mFooterImageButtons) {
			button.setOnClickListener(mFooterClickListener);
		}
		
		// Starts disabled because the comment tab is shown first; each tab button disables itself
		// and enables the other.
		mCommentButton.setEnabled(false);
		mCommentButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mCommentButton.setEnabled(false);
				mOthervideoButton.setEnabled(true);
				animation = new TranslateAnimation(0, mScreenWidth/3, 0, 0, 0, 0, 0, 0);

                animation.setFillAfter(true);
                animation.setDuration(200);
				mCommentListView.setVisibility(View.VISIBLE);
				mRecommendListView.setVisibility(View.GONE);
				ImageUtils.setCustomImageView(mCommentButton, "detail_comment_selected", appContext);
				ImageUtils.setCustomImageView(mOthervideoButton, "detail_related_unselected", appContext);
				ImageUtils.setSkinColor(mRecommendNum, "color_detail_comment_unselected");
				ImageUtils.setSkinColor(mCommentNum, "color_detail_comment_selected");

				curTab = 0;
			}
		});

		mOthervideoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCommentButton.setEnabled(true);
				mOthervideoButton.setEnabled(false);
				ImageUtils.setCustomImageView(mCommentButton, "detail_comment_unselected", appContext);
				ImageUtils.setCustomImageView(mOthervideoButton, "detail_related_selected", appContext);
				ImageUtils.setSkinColor(mRecommendNum, "color_detail_comment_selected");
				ImageUtils.setSkinColor(mCommentNum, "color_detail_comment_unselected");
				mCommentListView.setVisibility(View.GONE);
				mRecommendListView.setVisibility(View.VISIBLE);

				curTab = 1;
			}
		});


	}
	
	/**
	 * Shows the overlay, then fetches the full video on a new thread with the login id and token.
	 * It posts what 1 with the video, or -1 for null or any exception, to mDetailHandler, which
	 * hides the overlay again.
	 */
	private void loadVideo(final int checkId) {
        final int userId = appContext.getLoginId();
        final String userToken = appContext.getLoginToken();
        if (mLoadingView.getVisibility() == View.GONE) {
            mLoadingView.setVisibility(View.VISIBLE);
        }
        new Thread() {
            public void run() {
                try {
                    Video tempVideo = AppClientV2.getVideoInfo(appContext, checkId, userId, userToken);
                    if (tempVideo != null) {
                        Message msg = mDetailHandler.obtainMessage(1);
                        msg.obj = tempVideo;
                        mDetailHandler.sendMessage(msg);
                    } else {
                        mDetailHandler.sendEmptyMessage(-1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    mDetailHandler.sendEmptyMessage(-1);
                }
            }

        }.start();

	}
	
	/**
	 * 加载相关视频
	 * @param videoId
	 */
	private void loadRecommendVideos(final long videoId) {
        // A null result and an exception both become what -1, which only shows a toast and keeps
        // the current list.
        new Thread() {
            public void run() {
                try {
                    List<Video> videos = AppClientV2.getRecommandVideos(appContext, videoId);
                    if (videos != null) {
                        Message msg = loadRecommendHandler.obtainMessage(1);
                        msg.obj = videos;
                        loadRecommendHandler.sendMessage(msg);
                    } else {
                        loadRecommendHandler.sendEmptyMessage(-1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    loadRecommendHandler.sendEmptyMessage(-1);
                }
            }
        }.start();
	}

	@SuppressWarnings("deprecation")
	private void loadComment(final int tid, final int cid,final int uid) {
        // cid -1 asks for the first page and is answered with what 1; any other cid is a cursor
        // and is answered with what 2. A null result or a null comment list becomes -1, and the
        // analytics event is recorded only after a successful post.
        new Thread() {
            @Override
            public void run() {
                try {
                    DetailCommentsOfDetail detailComments =  AppClientV2.getCommentOfDetail(appContext,tid,cid, uid);
                    if (detailComments != null && detailComments.getCommentsOfDetail() != null) {
                        Message msg = getCommentHandler.obtainMessage(cid==-1?1:2, detailComments);
                        getCommentHandler.sendMessage(msg);
                        MobclickAgent.onEvent(appContext, "NetWorkRequest_Action:getcomment2");
                    }else{
                    	getCommentHandler.sendEmptyMessage(-1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    getCommentHandler.sendEmptyMessage(-1);
                }
            }
        }.start();
	}
	
	private void postCollect(final int userId,final String userToken,final int checkId){
        // true maps to 1, while false or any exception maps to -1.
        new Thread() {
            @Override
            public void run() {
                try {
                    boolean isSuccess =  AppClientV2.postCollect(appContext,userId,userToken,checkId);
                    postCollectHandler.sendEmptyMessage(isSuccess ? 1 :-1);
                } catch (Exception e) {
                    e.printStackTrace();
                    postCollectHandler.sendEmptyMessage(-1);
                }
            }
        }.start();
	}
	
	private void deleteCollect(final int userId, final String userToken, final int checkId) {
        // Mirrors postCollect with the codes 2 and -2, so the shared handler can tell a removal
        // from an add.
        new Thread() {
            @Override
            public void run() {
                try {
                    boolean isSuccess =  AppClientV2.deleteCollect(appContext,userId,userToken,checkId);
                    postCollectHandler.sendEmptyMessage(isSuccess ? 2 : -2);
                } catch (Exception e) {
                    e.printStackTrace();
                    postCollectHandler.sendEmptyMessage(-2);
                }
            }
        }.start();
    }
	
	private void postSubscribe(final int userId,final String userToken,final int posterId){
        // true maps to 1, while false or any exception maps to -1, for postSubscribeHandler.
        new Thread() {
            @Override
            public void run() {
                try {
                    boolean isSuccess =  AppClientV2.postSubscribe(appContext,userId,userToken,posterId);
                    postSubscribeHandler.sendEmptyMessage(isSuccess ? 1 : -1);
                } catch (Exception e) {
                    e.printStackTrace();
                    postSubscribeHandler.sendEmptyMessage(-1);
                }
            }
        }.start();
	}
	
	private void deleteSubscribe(final int userId, final String userToken, final int posterId) {
        // Uses 2 and -2 so postSubscribeHandler can tell an unsubscribe from a subscribe.
        new Thread() {
            @Override
            public void run() {
                try {
                    boolean isSuccess =  AppClientV2.deleteSubscribe(appContext,userId,userToken,posterId);
                    postSubscribeHandler.sendEmptyMessage(isSuccess ? 2 : -2);
                } catch (Exception e) {
                    e.printStackTrace();
                    postSubscribeHandler.sendEmptyMessage(-2);
                }
            }
        }.start();
    }
	
	/**
	 * Shows the overlay and fetches a play URL on a new thread, at the resolution index saved in
	 * "setting.cfg" (default 2) as formatted by ResolutionUtils. The request uses the current
	 * video's check id. The result is given the passed checkId and title, then sent to
	 * videoPlayHandler with the cover URL.
	 */
	public void startVideo(final Long videoId,final int checkId,final String title){
		if(mLoadingView.getVisibility() == View.GONE) {
			mLoadingView.setVisibility(View.VISIBLE);
		}
        new Thread() {
            public void run() {
                try {
                    SharedPreferences cfg = getSharedPreferences("setting.cfg", Context.MODE_PRIVATE);
                    int resolution = cfg.getInt("resolution", 2);
                    String format = ResolutionUtils.formatResolution(resolution);
                    
                    NewVideoUrl url = AppClientV2.getNewYoukuUrl(appContext, video.getCheckId(),format);
                    if (url!= null) {
                        Message msg = videoPlayHandler.obtainMessage(1);
                        Bundle bundle = new Bundle();
                        url.setVideoId(checkId);
                        url.setTitle(title);
                        bundle.putSerializable("url",url);
                        bundle.putBoolean("isLive", false);
                        bundle.putString("imageUrl",video.getImageUrl());
                        msg.setData(bundle);
                        videoPlayHandler.sendMessage(msg);
                    }else{
                        videoPlayHandler.sendEmptyMessage(-1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    videoPlayHandler.sendEmptyMessage(-1);
                }
            }
        }.start();
	}

	@Override
	protected void changeSkin() {
		// Applies skin drawables by name inside one try, so a failure stops there and the views
		// after it keep their earlier look.
		try {
			View headView = findViewById(R.id.detail_bg);
			ImageUtils.setCustomBackground(headView, "home_bg", appContext);
				
			headView = findViewById(R.id.detail_header_skin_bg);
			ImageUtils.setCustomBackground(headView, "bg_header", appContext);

			headView = findViewById(R.id.detail_footer_skin_bg);
			// Uses bg_detail_footer when the skin resources contain it, and bg_footer otherwise.
			if(AppContext.getSkinResource()!=null&&AppContext.getSkinResource().get("bg_detail_footer")!=null){
				Log.e("cyj", "bg_detail_footer exists");
				ImageUtils.setCustomBackground(headView, "bg_detail_footer", appContext);
			}else{
				Log.e("cyj", "bg_detail_footer does not exist");
				ImageUtils.setCustomBackground(headView, "bg_footer", appContext);
			}
			
			headView = findViewById(R.id.detail_video_skin_bg);
			ImageUtils.setCustomBackground(headView, "detail_bg01", appContext);
			ImageUtils.setCustomImageView(mBackImageButton, "icon_menu_back", appContext);
			
			headView = findViewById(R.id.detail_title_set);
			ImageUtils.setCustomBackground(headView, "detail_bg02", appContext);
			
			headView = findViewById(R.id.detail_info_bg);
			ImageUtils.setCustomBackground(headView, "detail_bg03", appContext);

			ImageUtils.setCustomBackground(mCommentOtherView, "detail_bg04", appContext);
			ImageUtils.setCustomImageView(mCommentButton, "detail_comment_selected", appContext);
			ImageUtils.setCustomImageView(mOthervideoButton, "detail_related_unselected", appContext);
			
			ImageUtils.setCustomImageView(mFooterCommentImageButton, "icon_detail_footer_comment", appContext);
			// The cache icon follows curLoadState: 0 shows the cache icon and any other state
			// shows the cached one.
			if(curLoadState == 0){
				ImageUtils.setCustomImageView(mFooterCacheImageButton,"icon_detail_footer_cache",appContext);				
			}else{
				ImageUtils.setCustomImageView(mFooterCacheImageButton,"icon_detail_footer_cached",appContext);	
			}


			if(isFavour){
				ImageUtils.setCustomImageView(mFooterCollectImageButton, "icon_detail_footer_collected", appContext);
			}else{
				ImageUtils.setCustomImageView(mFooterCollectImageButton, "icon_detail_footer_collect", appContext);
			}
			ImageUtils.setCustomImageView(mFooterShareImageButton, "icon_detail_footer_share", appContext);
			ImageUtils.setCustomImageView(playButton, "detail_play", appContext);
			
			headView = findViewById(R.id.comment_group_line);
			ImageUtils.setCustomBackground(headView, "line", appContext);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void changeSkinColor() {
		try {
			// The initial colors match the comment tab being the selected one.
			ImageUtils.setSkinColor(mRecommendNum, "color_detail_comment_unselected");
			ImageUtils.setSkinColor(mCommentNum, "color_detail_comment_selected");
			ImageUtils.setSkinColor(mvideoTitleTextView, "color_detail_video_title");
			ImageUtils.setSkinColor(mAuthorTextView, "color_detail_uploader");
			ImageUtils.setSkinColor(mPlayCountTv, "color_detail_data");
			ImageUtils.setSkinColor(mBarrageCountTv, "color_detail_data");
			ImageUtils.setSkinColor(mPublishedTimeTv, "color_detail_data");
            ImageUtils.setSkinColor(mAppleCountTv, "color_detail_data");
			
			TextView detailTitle = (TextView) findViewById(R.id.detail_title);
			ImageUtils.setSkinColor(detailTitle, "color_head_title");
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	protected void changeColor() {
	}
	
	public void onEvent(ReloadCommentEvent event) {
		// Reloads the first page with uid 0 whenever a ReloadCommentEvent is posted.
		loadComment(video.getTid(),-1, 0);
	}

	public void onEvent(VideoDeleteEvent event) {
		// Compared with the check id, while the download record lookups use getId.
		if(event.getVideoId() == -1 ){//全部删除
			curLoadState = 0;
			ImageUtils.setCustomImageView(mFooterCacheImageButton, "icon_detail_footer_cache", appContext);
		}else if(event.getVideoId() == video.getCheckId()){//删除单个视频
			curLoadState=0;
			ImageUtils.setCustomImageView(mFooterCacheImageButton, "icon_detail_footer_cache", appContext);
		}
	}
	
	public void registerLoadBroadCast(){
	    // A new receiver each time, matched by the unregister in onPause.
	    loadReceiver = new DownLoadReceiver();
	    IntentFilter filter = new IntentFilter("com.norvatix.broadcast.load");  
	    // 注册广播  
	    registerReceiver(loadReceiver, filter);  
	}

	/**
	 * Maps load states broadcast for this video to curLoadState: 0 or 2 become 1, 1 becomes 2, and
	 * 4 becomes 3. Other states and other videos' broadcasts leave it unchanged, and the footer
	 * icon is not touched.
	 */
	public class DownLoadReceiver extends BroadcastReceiver{
	    
	    public static final int NOTICEID_LOAD = 10; 
	    @Override
	    public void onReceive(Context context, Intent intent) {
	        if (intent.getAction().equals("com.norvatix.broadcast.load")) {
	            long videoId = intent.getLongExtra("videoId", -1);
				int state = intent.getIntExtra("loadstate", -1);
				intent.getIntExtra("progress", -1);
				// Matched against video.getId(), the same id the download records are stored
				// under.
				if(video.getId()==videoId){
					switch(state){
					case 0:
					case 2:
						curLoadState = 1;
						break;
					case 1:
						curLoadState = 2;
						break;
					case 4:
						curLoadState = 3;
					    break;
					default:
						break;
					}
				}
	        }
	    }	    
	}

	
    @Override
    protected void onActivityResult(int requestCode,int resultCode,Intent intent) {//只能作为演示使用
    	if(requestCode == 0 && resultCode == 0){
    		String s = intent.getStringExtra(REPLY_CONTENT);
    		// On request 0 with result 0, adds a reply with a fixed author and time to the
    		// adapter.
    		mCommentAdapter.refreshReply(new CommentReply("小四", s, "22:11"));
    	}
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	EventBus.getDefault().unregister(this);
    	// Quitting the worker's looper lets Looper.loop() return so the thread can end; if the
    	// thread has not yet set its handler, nothing is quit.
    	if (replyThread != null && replyThread.mHandler != null) {
    		replyThread.mHandler.getLooper().quit();
    	}
    }
    
    private ReplyThread replyThread = null;
    
    /**
     * A background thread with its own message queue, so blog login and reports run in order and
     * off the UI thread.
     */
    private class ReplyThread extends Thread {
        /**
         * Volatile because the main thread reads it in a spin loop while the worker assigns it in
         * run().
         */
        volatile Handler mHandler = null;

        @Override
        public void run() {
            // prepare must come before the Handler is created, so the Handler binds to this
            // thread's queue.
            Looper.prepare();
            mHandler = new Handler(){
                @Override
                public void handleMessage(Message msg){
                    switch (msg.what) {
                    case 0:
                        // Logs in to the blog; the result is not checked here.
                        AppClientV2.loginBlog(appContext);
                        break;
                    case 3:
                        CommentOfDetail commentOfDetailTemp = (CommentOfDetail)msg.obj;
                        try {
                            // Reports by the comment's rid. true shows the success toast, false
                            // the already-reported text, and an AppException shows nothing.
                            boolean isSuccess = AppClientV2.blogReport(appContext,commentOfDetailTemp.getRid(), -1);
                            if (isSuccess) {
                                toastHandler.sendEmptyMessage(0);
                            } else {
                                toastHandler.sendEmptyMessage(1);
                            }
                        } catch (AppException e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                }
            };
            Looper.loop();  
            // Runs only after loop returns; Thread.run with no Runnable does nothing.
            super.run();
        }
    }
    
    /**
     * A main-thread handler that the worker uses to show report results as toasts.
     */
    private Handler toastHandler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            switch(msg.what){
            case 0:
                appContext.toast("举报成功", Toast.LENGTH_SHORT);
                break;
            case 1:
                appContext.toast("您已经举报过了", Toast.LENGTH_SHORT);
                break;
            case 2:
                appContext.toast("点赞失败", Toast.LENGTH_SHORT);
                break;
            case 3:
            	appContext.toast("评论失败", Toast.LENGTH_SHORT);
            	break;
            default:
                break;
            }
        }
    };
    
    /**
     * Answers the cache button's URL fetch: what 2 shows a retry toast, and what 1 carries a
     * NewVideoUrl whose format list fills a resolution dialog.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 2:
                appContext.toast("骚年点的太轻了，请再按一次",
                        Toast.LENGTH_SHORT);
                break;
            case 1: {
                final NewVideoUrl url = (NewVideoUrl) msg.obj;
                final DownloadResolutionAdapter resolutionAdapter = new DownloadResolutionAdapter(appContext, url.getListUrl());
                // Free space is measured once, when the dialog is built, and checked when a format
                // is picked.
                final long storageSize = StorageUtils.getAvailableExternalMemorySize(appContext.getSaveVideoPath());

                final Dialog dialog = new Dialog(VideoDetail.this, R.style.Theme_HalfTranslucent);
                View v = View.inflate(VideoDetail.this, R.layout.dialog_download, null);
                ListView lv = (ListView) v.findViewById(R.id.resolution_lv);

                lv.setAdapter(resolutionAdapter);
                TextView tv = (TextView) v.findViewById(R.id.cancel);
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    	isShowDialog = true;
                        dialog.dismiss();
                    }
                });

                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    	isShowDialog = true;
                        try {
                            VideoDBManager dbManager = appContext.getDbManager();
                            if (dbManager != null) {
                                // A new record copied from the current video. Its folder is the
                                // save path plus the video id, which the play button later joins
                                // with each part's index and suffix.
                                VideoLoad videoLoad = new VideoLoad(video);
                                List<VideoLoad> videoLoads = new ArrayList<VideoLoad>();
                                if (url != null) {
                                    videoLoad.setFileUrl(appContext.getSaveVideoPath()+ video.getId() + File.separator);
                                    videoLoad.setNew(isNew);
                                    videoLoad.setDownLoadPart(0);
                                    videoLoad.setFinish(false);
                                    videoLoad.setStart(true);
    	                            Log.v(TAG, "" + videoLoad.getId());
                                    videoLoads.add(videoLoad);
                                    Intent intent = new Intent(appContext,
                                            M3U8DownLoadService.class);
                                    // The record goes into the intent before its type, URL and
                                    // size are set. The Bundle keeps the object reference until
                                    // startService parcels it, so those later values still reach
                                    // the service.
                                    intent.putExtra("videoload", videoLoad);// 使用putExtra方法封装数据
                                    
                                    UrlBean urlBean = url.getListUrl().get(position);
                                    String type = urlBean.getType();
                                    // Stores the type code that the play button turns back into a
                                    // file suffix; an unknown format leaves the type the record
                                    // already had.
                                    if(type.equals("flv")){
                                    	videoLoad.setType(3);
                                    }else if(type.equals("mp4")){
                                    	videoLoad.setType(0);
                                    }else if(type.equals("hd2")){
                                    	videoLoad.setType(1);
                                    }else if(type.equals("hd3")){
                                    	videoLoad.setType(2);
                                    }
                                    
                                    if(!videoLoad.isNew()){
                                    	videoLoad.setUrl(urlBean.getUrl());
                                    }
                                    videoLoad.setTotalSize(urlBean.getSize());

                                    // 50*1024*1024 is 52,428,800 bytes. Below it nothing is stored
                                    // or started and curLoadState stays 0, so the cache button
                                    // fetches formats again on the next tap.
                                    if(storageSize<50*1024*1024){
                    	                appContext.toast("空间不够", Toast.LENGTH_SHORT);
                                    }else{
	                     				curLoadState=1;
	                     				dbManager.addVideos(videoLoads);
	                        			startHandler.sendEmptyMessage(0);
	                        			appContext.startService(intent);
	                        			ImageUtils.setCustomImageView(mFooterCacheImageButton, "icon_detail_footer_cached", appContext);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            startHandler.sendEmptyMessage(-1);
                        }
                        // Dismisses after success or failure; isShowDialog was already reset at
                        // the top of this listener.
                        dialog.dismiss();
                    }
                });

                dialog.setContentView(v);
                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(true);
                // A back press or a touch outside the dialog cancels it; this resets the guard in
                // those cases, as the cancel text and the list items do for themselves.
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
                	@Override
 					public void onCancel(DialogInterface dialogInterface) {
                		isShowDialog = true;
 					}
                });
                // Shows nothing while the activity is finishing, and only when no other resolution
                // dialog is open.
                if (!isFinishing()) {
                	if(isShowDialog) {
                		dialog.show();
                		isShowDialog = false;
                	}
                }
                break;
		    }
            default:
                break;
            }
        }
    };

}
