/*
 * Plays a network, local or live video full screen in a Vitamio VideoView, with scrolling comments
 * ("barrages") drawn on top by a danmaku view. handleIntent reads the mode, title, id and
 * addresses from the launching intent and picks a resolution. onCreate then builds the views,
 * starts the barrage feed, applies saved brightness and starts loading the video. For non-live
 * videos with an id the feed is BarrageService; for live videos it is a chat through
 * ClientConServer. Incoming barrages are queued in the shared synchronized list barrages, and one
 * worker on a single-thread pool drains that list into the danmaku view. Player lifecycle
 * callbacks post BarrageChangeEvent states to the service, and the play position is saved through
 * VideoDBManager so the next start can resume there.
 */
package com.norvatix.app.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.AudioManager.OnAudioFocusChangeListener;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.welvivio.app.utils.ClientConServer;
import com.welvivio.app.utils.DialogUtil;
import com.selnedor.tv.utils.ResolutionUtils;
import com.norvatix.app.R;
import com.norvatix.app.bean.Barrage;
import com.norvatix.app.bean.NewVideoUrl;
import com.norvatix.app.bean.UrlBean;
import com.norvatix.app.bean.User;
import com.norvatix.app.bean.Video;
import com.norvatix.app.core.AppClientV2;
import com.norvatix.app.core.AppContext;
import com.norvatix.app.db.VideoDBManager;
import com.norvatix.app.service.BarrageService;
import com.norvatix.event.BarrageChangeEvent;
import com.norvatix.event.BarrageShowEvent;
import com.norvatix.event.StopLoadAndPlayEvent;

import de.greenrobot.event.EventBus;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.MediaPlayer.OnBufferingUpdateListener;
import io.vov.vitamio.MediaPlayer.OnErrorListener;
import io.vov.vitamio.MediaPlayer.OnInfoListener;
import io.vov.vitamio.MediaPlayer.OnPreparedListener;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.MediaController.OnHiddenListener;
import io.vov.vitamio.widget.MediaController.OnShownListener;
import io.vov.vitamio.widget.MediaController.OnVolumeChangeListener;
import io.vov.vitamio.widget.VideoView;

import java.io.InputStream;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;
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

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;

/**
 * The activity is registered as the player's info and buffering-update listener in initVideo, so
 * buffering pauses and rate labels are handled by onInfo and onBufferingUpdate below.
 */
public class VideoPlay extends BaseFragmentActivity implements
		OnInfoListener, OnBufferingUpdateListener {
			private static final String TAG = "videoPlay";
			private AudioManager am;// 声音管理器
			private Typeface typeFace;
			private SharedPreferences preferences;
			/**
			 * True until the first onStart hides the controller. It is set again when a resume
			 * seek shows the controller, so the next start or seek hides it once more.
			 */
			private boolean isMediaCtlShow = true;
			/**
			 * True while a drawing worker has been submitted. drawBarrage only submits a worker
			 * when this is false, and the worker resets it when its loop ends, so at most one
			 * worker is queued at a time.
			 */
			private boolean isBarrageInit=false;
			private View mRootView;
			// 屏幕设置
	private int mScreenWidth;
	private int mScreenHeight;
	private MediaController mController;
	private VideoView mVideoView;
	private View mLoadingView;
	/**
	 * Whether barrages are shown. It is also the loop condition of the drawing worker, so turning
	 * it off ends that worker.
	 */
	private Boolean isBarrage=true;
	private TextView mTitleTextView;//视频标题

	private ImageView lightVolumeImageView;//右下音量或者亮度图标
	private TextView lightVolumeTextView;//右下音量或者亮度文字
	private LinearLayout lightVolumeLayout; //右下音量或者亮度布局
	private ImageButton mBackImageButton;
	private ImageButton mMediaCommentImageButton;//发送弹幕Btn
	private ImageButton mMediaBarrageImageButton;//开关弹幕Btn
	/**
	 * Stays null when the video has no URL list; the resolution menu is then hidden and never
	 * used.
	 */
	private ResolutionAdapter rAdapter=null;//清晰度菜单适配器
	private ListView resListView;//清晰度菜单
	private TextView resolutionTV;//清晰度按钮
	private TextView downloadRateView, loadRateView;
	private ProgressBar pb;
	private String url=null;
	private AppContext appContext;
	/**
	 * Queue of barrages waiting to be drawn. The first producer to need it creates it as a
	 * synchronized LinkedList. Iteration and bulk changes are still wrapped in
	 * synchronized(barrages), because the synchronized wrapper does not lock iteration by itself.
	 */
	private List<Barrage> barrages;
	private IDanmakuView mDanmakuView;
	/**
	 * Stays -1 when no id is known. In that case BarrageService is not started and the comment
	 * button refuses to open the barrage editor.
	 */
	private int videoId=-1;//网络视频id，用于弹幕服务的id和记录播放记录
	/**
	 * When true, the next onStart seeks once to the saved position. onPause sets it back to true
	 * so that returning to the screen resumes from the position just recorded.
	 */
	private boolean isSeekToRecord=true;
	private boolean isSub=false;//点击视频订阅按钮的状态
	private ImageView videoSub;//视频订阅图片
	/**
	 * Set on completion after the final recordTime. Later calls to recordTime, such as the one
	 * from onPause during finish, then return early and keep the completion record.
	 */
	private boolean isComplete=false;
	private NewVideoUrl videoUrl=null;
	private String videoTitle;//视频标题
	private String imageUrl;//视频缩略图地址。
	/**
	 * When non-null, playback uses this segment list together with the cache directory. When null,
	 * url is parsed into mUri instead.
	 */
	private String[] mUris=null;//本地视频播放列表或网络视频播放地址的分段路径
	/**
	 * Reused by the live refresh button, the live resolution switch and live error retries to
	 * restart the same stream.
	 */
	private Uri mUri;//直播视频地址
	private SeekBar mSeekBar;//播放进度条
	/**
	 * Only defaults: handleIntent overwrites both the name and the position from the last URL bean
	 * or from the preferred resolution.
	 */
	private String tmpResolutionName="高清";//播放视频的清晰度名字，在清晰度菜单上使用
	private int tmpResolutionNumber=0;//播放视频的清晰度位置，在清晰度菜单上使用
	/**
	 * Base size that addDanmaku scales by the display density.
	 */
	private static final float danmakuTextSize=25.0F;
	/*
	 * 发给弹幕服务的播放状态：
	 * 0：开始播放。
	 * 1：暂停。
	 * 2：停止。
	 * 3：拖动进度条。
	 */
	public static final int STATE_START = 0;
	public static final int STATE_PAUSE = 1;
	public static final int STATE_STOP = 2;
	public static final int STATE_SEEK = 3;
	private ImageView apple;//点赞按钮界面
	private ImageView lockImage;//屏幕锁
	private ImageView appleTips;
	private TextView appleNumberTv;//点赞数字
	/**
	 * Written by background threads in getApple and postApple, and read on the main thread by
	 * appleNumberHandler when it updates the label.
	 */
	private int appleNumber=0;
	public static final String HDDecoder="HdDecoder";
	/**
	 * Message that hides the brightness/volume overlay. It is sent 1000 ms after each change, with
	 * any pending copy removed first, so the overlay disappears one second after the last gesture
	 * step.
	 */
	public static final int HideVL=5;//隐藏亮度数值的条件
	public static final int LiveSub=23;//订阅图标
	public static final int LiveUnSub=24;//取消订阅图标
	public static final int PopError=16;
	public static final int systemUiShow=1;
	public static final int systemUiHide=2;
	/**
	 * Result codes that the subscription threads send to mHandler, which shows the matching toast
	 * on the main thread.
	 */
	protected static final int delLiveSubFail = 33;
	protected static final int delLiveSubSucc = 34;
	protected static final int postLiveSubFail = 35;
	protected static final int postLiveSubSucc = 36;
	/**
	 * For this message, arg1 is 1 when the new playlist was fetched (arg2 is then the chosen list
	 * position) and 2 when the fetch failed.
	 */
	protected static final int NETRESOLUTION = 69;//网络视频切换清晰度
	/**
	 * Assigned near the end of onCreate from the window attributes; the brightness listener
	 * modifies and re-applies this same object.
	 */
	private WindowManager.LayoutParams lp;
	public static final int MODE_NET =0;
	public static final int MODE_LOCAL =1;
	public static final int MODE_LIVE =2;
	/**
	 * Set in handleIntent from videoUrl.getType(): 1 gives network, 2 gives live and 3 gives
	 * local. Any other type keeps MODE_NET.
	 */
	private int playMode=MODE_NET;//0,网络视频；1，本地视频；2，直播流视频
	private Boolean isLocked=false;
	/**
	 * Created only when the danmaku view exists. It runs the single drawing worker and is shut
	 * down in onDestroy.
	 */
	private ExecutorService service;//线程池
	/**
	 * A barrage sent by a user whose "user.vip" property is "1" gets a random entry from this
	 * table; other users send with "255255255".
	 */
	public static final String[] danmakuColors={"249033054","255064129","255152000","255193007","255235059","238255065","118255003","044221090","029233182","007211237","003169244","102132255","124077255","209081246"};
	/**
	 * Incremented each time a drawing worker starts; only counted.
	 */
	private static int threadNum=0;
	private VideoDBManager dbManager=null;
	private BroadcastReceiver batteryLevelReceiver;
	private IntentFilter batteryLevelFilter;
	private TextView batterLevel;//电池电量
	/**
	 * Runs on the main thread. what 1 means a gift was posted, 2 means posting failed, and 3 means
	 * the count was loaded. In cases 1 and 2 the apple button, which its click handler disabled,
	 * is enabled again 2000 ms later.
	 */
	private Handler appleNumberHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what==1){
				appleNumberTv.setText(appleNumber+"");
				appContext.toast("赠送小苹果成功！！", Toast.LENGTH_SHORT);
				apple.postDelayed(new Runnable() {
					public void run() {
						apple.setClickable(true);
					}
				}, 2000);
			}else if(msg.what==2){
				appContext.toast("赠送小苹果失败，可能金币不足！！", Toast.LENGTH_SHORT);
				apple.postDelayed(new Runnable() {
					public void run() {
						apple.setClickable(true);
					}
				}, 2000);
			}else if(msg.what==3){
				appleNumberTv.setText(appleNumber+"");
			}
		};
	};


			/**
			 * handleIntent must run before any view work, because initView reads videoUrl,
			 * videoTitle, playMode and tmpResolutionNumber. The screen is built only when
			 * checkVitamioLibs returns true.
			 */
			@Override
			public void onCreate(Bundle savedInstanceState) {
				Log.i(TAG, "onCreate start");
				super.onCreate(savedInstanceState);
				am=(AudioManager) getSystemService(AUDIO_SERVICE);
				typeFace = Typeface.createFromAsset(getAssets(),"fonts/simhei.ttf");
				preferences = getSharedPreferences("setting.cfg",
						MODE_PRIVATE);
				// The full-screen flag is added before the content view is set.
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				appContext = (AppContext) getApplicationContext();
				dbManager=appContext.getDbManager();
				Intent intent = getIntent();
				handleIntent(intent);
				// handleIntent finishes the screen when the video has no address to play.
				if (isFinishing())
					return;
				if (!LibsChecker.checkVitamioLibs(this))
					Log.v(TAG,"check failed");// 检测vtimio能否用
				else {
					getLayoutInflater();
					// The page layout is inflated once and kept in mRootView.
					mRootView = LayoutInflater.from(this).inflate(R.layout.page_video, null); 
					setContentView(mRootView);
					// Screen size is read once here and handed to the VideoView and controller in
					// initView. onConfigurationChanged does not refresh it.
					mScreenWidth = this.getResources().getDisplayMetrics().widthPixels;
					mScreenHeight = this.getResources().getDisplayMetrics().heightPixels;
					mLoadingView = getLayoutInflater().inflate(R.layout.page_loading,
							null);
					// The loading overlay is added centered above the page. It stays visible until
					// onPrepared hides it; tapping it only shows a wait toast.
					FrameLayout.LayoutParams fl =new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 
			                ViewGroup.LayoutParams.WRAP_CONTENT);
					fl.gravity=Gravity.CENTER;
					addContentView(mLoadingView,fl);
					mLoadingView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							appContext.toast("正在加载，请稍后。。。", Toast.LENGTH_SHORT);
						}
					});
					mLoadingView.setVisibility(View.VISIBLE);
					initView();
					// setMode needs mVideoView, which initView has just looked up.
					mVideoView.setMode(playMode);
					// For non-live videos with a real id, the activity subscribes to EventBus so
					// its onEvent methods receive barrage batches and strings, and BarrageService
					// is started for this id. Live mode subscribes further down instead.
					if(playMode!=MODE_LIVE&&videoId!=-1){
						EventBus.getDefault().register(this);
						Intent serviceIntent = new Intent(this,BarrageService.class);
						serviceIntent.putExtra(BarrageService.EXTRA_VIDEO_ID, videoId);
						startService(serviceIntent);
					}
					getApple();//加载小苹果的数据
					// initVideo needs the controller, loading view and handlers set up by
					// initView, and it ends by giving the player its source.
					initVideo();
					final ImageView refreshButton = (ImageView) this.findViewById(R.id.video_refresh);
					final ImageView fullScreenButton = (ImageView) this.findViewById(R.id.video_full_screen);
					fullScreenButton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Switches the video layout between 1 and 2 each time the button is
							// tapped.
							if(mVideoView.getmVideoLayout()==1){
								mVideoView.setVideoLayout(2, 0);
							}else{
								mVideoView.setVideoLayout(1, 0);
							}

						}
					});
					if(playMode==MODE_LIVE){//播放模式为直播
						EventBus.getDefault().register(this);
						fullScreenButton.setVisibility(View.GONE);
						refreshButton.setVisibility(View.VISIBLE);
						// Refresh stops the live stream and sets the same mUri again, showing the
						// loading view until onPrepared.
						refreshButton.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								mLoadingView.setVisibility(View.VISIBLE);
								mVideoView.stopPlayback();
								mVideoView.setVideoURI(mUri);
								mVideoView.start();
							}
						});
						initLiveBarrage();//初始化直播弹幕服务
					}else{
						refreshButton.setVisibility(View.GONE);
					}
					// The battery receiver registered here is unregistered in onDestroy.
					monitorBatteryState();
					//设置弹幕开关状态
					boolean toggle= preferences.getBoolean("toggle", true);
					toggleBarrage(toggle);	
					lp = getWindow().getAttributes();
					// Restores the saved brightness with a floor of 0.05. The brightness gesture
					// can save 0.0, and that value is applied here as 0.05.
					float bright= preferences.getFloat("bright", 0.5f);
					if (bright < 0.05) bright = 0.05f;
					lp.screenBrightness = bright;
					getWindow().setAttributes(lp);
					Log.i(TAG, "onCreate end");
				}
			}	
			/**
			 * Stores the start time, then logs in and joins the chat for videoId on a new thread,
			 * away from the main thread. The packet listener drops messages that arrive within
			 * 2000 ms of this call. For example, with setup at time t, a packet at t+1500 ms is
			 * ignored and one at t+2500 ms is drawn.
			 */
			private void initLiveBarrage() {
				liveBarrageInitTime=System.currentTimeMillis();
				new Thread(){
					public void run() {
						ClientConServer.login();
						ClientConServer.initChat(videoId, new PacketListener() {
							@Override
							public void processPacket(Packet packet) {
								if((System.currentTimeMillis()-liveBarrageInitTime)>2000){
									org.jivesoftware.smack.packet.Message msg=(org.jivesoftware.smack.packet.Message)packet;
									try {
										JSONObject jsonObject=JSONObject.parseObject(msg.getBody());
										String content=jsonObject.getString("msg");
										String color=jsonObject.getString("color");
										// sendBarrage remembers the last text this user sent and
										// draws it straight away. The first incoming message whose
										// msg equals that text is skipped once and the memory is
										// cleared, so the echo is not drawn twice. Only the most
										// recent own text is remembered.
										if(mySelfSend!=null&&mySelfSend.equals(content)){
											mySelfSend=null;
										}else{
											if(content!=null&&color!=null){
												drawOneBarrage(content, color);
											}
										}
									}catch(Exception e){
										e.printStackTrace();
									}
								}
							}
						});
					}

				}.start();
			}
			/**
			 * Stamps the barrage with the current play second and a speed of 1, queues it and
			 * makes sure a drawing worker is running. It does nothing while barrages are hidden.
			 * It is called both from the main thread and from the chat listener thread.
			 */
			public void drawOneBarrage(String content, String color) {
				if(isBarrage){
					Barrage barrage=new Barrage();
					barrage.setContent(content);
					// Whole seconds from the player's millisecond position. addDanmaku converts
					// this back to milliseconds relative to the current position, so a barrage
					// stamped now appears at once.
					barrage.setVideoTime((int)(mController.getMediaPlayer().getCurrentPosition()/1000));
					barrage.setSpeed(1f);
					barrage.setColor(color);
					if(barrages==null){
						barrages=Collections.synchronizedList(new LinkedList<Barrage>());
					}
					synchronized (barrages) {
						barrages.add(barrage);
					}
					drawBarrage();
				}
			}

			// 自己发出的弹幕，收到服务器回传时不再重复显示
			private String mySelfSend = null;
			/**
			 * Used only in live mode. It sends {"msg","color"} as JSON through the chat, then
			 * draws the same text locally and records it so the server echo is skipped.
			 */
			public void sendBarrage(String color,String send) {
				JSONObject jsonObject=new JSONObject();
				jsonObject.put("msg", send);
				jsonObject.put("color", color);
				ClientConServer.sendMessage(jsonObject.toJSONString());
				mySelfSend = send;
				drawOneBarrage(send, color);
			}
			/**
			 * Counts consecutive retries in onError. onPrepared resets it, and so does giving up.
			 */
			public int errorTime = 0;
			/**
			 * onEvent(BarrageShowEvent) ignores batches while this is false. Start, seek, stop and
			 * pause set it false, and a delayed task sets it true 2000 ms after each onStart.
			 */
			private boolean isFirstStart = false; // 开始播放2秒后才接收新弹幕
			/**
			 * Video second of the first barrage in the last accepted batch. A batch that starts at
			 * the same second is dropped as already seen.
			 */
			private int time = 0;
			/**
			 * Requires a "data" bundle that holds a NewVideoUrl under "url"; without them this
			 * throws. It reads the base URL, title and id, and chooses the mode. When a URL list
			 * exists, the last entry becomes the default. In network mode the preferred resolution
			 * overrides it: with preference 1, getUrlBean("mp4") is looked up, and if its show
			 * name matches list index 1, url comes from that bean and tmpResolutionNumber becomes
			 * 1. If the lookup returns null, the last entry stays.
			 */
			public void handleIntent(Intent intent) {
				Bundle data = intent.getBundleExtra("data");
				boolean isLive=data.getBoolean("isLive",false);
				imageUrl=data.getString("imageUrl");
				videoUrl=(NewVideoUrl)data.getSerializable("url");
				url=videoUrl.getBaseURL();
				videoTitle=videoUrl.getTitle();
				videoId=videoUrl.getVideoId();
				List<UrlBean> urlBeans=videoUrl.getListUrl();
				switch (videoUrl.getType()) {
				case 1://网络视频
					playMode=MODE_NET;
					mUris=videoUrl.getPlaylist();
					break;
				case 2://直播流视频
					playMode=MODE_LIVE;
					break;
				case 3://本地视频
					playMode=MODE_LOCAL;
					mUris=videoUrl.getPlaylist();
					break;
				default:
					break;
				}
				if(urlBeans!=null&&urlBeans.size()>0){
					url=urlBeans.get(urlBeans.size()-1).getUrl();
					tmpResolutionName=urlBeans.get(urlBeans.size()-1).getShowName();
					tmpResolutionNumber=urlBeans.size()-1;
					if(playMode==MODE_NET){
						int resolution = preferences.getInt("resolution", 2);
						UrlBean tmpUrlBean=null;
						// Preference values 0 to 3 map to the four keys. Any other value leaves
						// tmpUrlBean null, so the last list entry is kept.
						switch(resolution) {
						case 0: 
							tmpUrlBean = videoUrl.getUrlBean("flv"); break;
						case 1:
							tmpUrlBean = videoUrl.getUrlBean("mp4"); break;
						case 2:
							tmpUrlBean = videoUrl.getUrlBean("hd2"); break;
						case 3: 
							tmpUrlBean = videoUrl.getUrlBean("hd3"); break;
						}
						if(tmpUrlBean!=null ){
							url=tmpUrlBean.getUrl();
							tmpResolutionName=tmpUrlBean.getShowName();
							for(int i=0;i<urlBeans.size();i++){
								if(tmpUrlBean.getShowName().equals(urlBeans.get(i).getShowName())){
									tmpResolutionNumber=i;
									break;
								}
							}
						}
						// Network mode reloads the playlist. Live mode never sets mUris, so
						// initVideo plays the single url through mUri.
						mUris=videoUrl.getPlaylist();
					}
				}
				// With neither an address nor a playlist the screen toasts and finishes; onCreate
				// stops at its isFinishing check.
				if(url==null&&mUris==null){//播放uri为空
					appContext.toast("无视频信息", Toast.LENGTH_SHORT);
					finish();	
				}else{
					// Makes sure a history record exists for this id and live flag, creating one
					// with the title and image if none is found. recordTime later updates this
					// record. A database error is only logged.
					int videoId=videoUrl.getVideoId();
					try {
						Video video=dbManager.getRecordVideo(videoId, isLive);
						if(video==null){
							video=new Video();
							video.setCheckId(videoId);
							video.setImageUrl(imageUrl);
							video.setTitle(videoTitle);
							video.setIsLive(isLive);
							dbManager.addRecordVideo(video);
						}
					} catch (VideoDBManager.SQLException e) {
						e.printStackTrace();
					}
				}
			}
			/**
			 * Splits seconds into minutes and seconds, e.g. 125 gives "2分5秒".
			 */
			private String formatHumanTime(int s){
				String ss=( s / 60)+"分";
				String tt=(s % 60)+"秒";
				return  ss+tt;
			}
			/**
			 * Looks up and wires every control. It reads values prepared by handleIntent, so it
			 * must run after it.
			 */
			@SuppressLint("NewApi")
			@Override
			protected void initView() {
				mVideoView = (VideoView) findViewById(R.id.video_view);
				mVideoView.setActuralWidth(mScreenWidth);
				mController = (MediaController) findViewById(R.id.video_controller);
				mController.setScreenWidth(mScreenWidth);
				mController.setScreenHeight(mScreenHeight);
				// The first argument acts as a change in percent points. It is added to the saved
				// "volume" percentage, which defaults to the current stream volume as a
				// percentage, clamped to 0..100, and mapped onto the stream range. Example:
				// maxVolume 15, saved 40, change +10 gives 50, and the stream is set to 50*15/100
				// = 7. Once a percentage is saved, it is the starting point, not the live stream
				// volume.
				mController.setOnVolumeChangedListener(new OnVolumeChangeListener() {
					@Override
					public void volumeChanged(int curVolume, int maxVolume) {
						int currentVolume=am.getStreamVolume(AudioManager.STREAM_MUSIC);
						int defValue=currentVolume*100/maxVolume;
						int volumeValue=preferences.getInt("volume",defValue);
						volumeValue += curVolume;// 这里改系数
						if (volumeValue < 0)
							volumeValue = 0;
						else if (volumeValue > 100)
							volumeValue = 100;
						am.setStreamVolume(AudioManager.STREAM_MUSIC, volumeValue
								* maxVolume / 100, 0);
						lightVolumeLayout.setVisibility(View.VISIBLE);
						// Removing any pending HideVL before posting a new one restarts the
						// one-second timer.
						mHandler.removeMessages(HideVL);
						mHandler.sendEmptyMessageDelayed(HideVL, 1000);
							lightVolumeImageView.setImageResource(R.drawable.video_icon_volume);
							lightVolumeTextView.setText(volumeValue+"%");
							SharedPreferences.Editor editor=preferences.edit();
							editor.putInt("volume", volumeValue);
							editor.commit();
					}
				});
				// Hiding the controller also closes the resolution menu. The lock icon stays
				// visible while the screen is locked.
				mController.setOnHiddenListener(new OnHiddenListener() {
					@Override
					public void onHidden() {
						resListView.setVisibility(View.GONE);
						if(!isLocked)
							lockImage.setVisibility(View.GONE);
					}
				});
				// Cancels a pending lock-icon hide so the icon stays up while the controller is
				// shown.
				mController.setOnShownListener(new OnShownListener() {
					@Override
					public void onShown() {
						lockHandler.removeMessages(1);
						lockImage.setVisibility(View.VISIBLE);
					}
				});
				// When the finger lifts, the volume/brightness overlay is hidden at once instead
				// of after the one-second delay.
				mController.setOnTouchUpListener(new MediaController.OnTouchUpListener() {
					@Override
					public void onTouchUp() {
						mHandler.removeMessages(HideVL);
						mHandler.sendEmptyMessage(HideVL);
					}

				});
				batterLevel=(TextView) findViewById(R.id.video_battery_level);
				// Adds change/100 to the saved "bright" value (default 0.5). Above 1 it is clamped
				// to 1. Below 0.05 the window gets 0.05 while the saved value may go down to 0.0.
				// Example: saved 0.1, change -10 gives 0.0, so the window uses 0.05, 0.0 is saved
				// and the label shows 0%.
				mController.setOnLightChangedListener(new MediaController.OnLightChangeListener() {
					@Override
					public void ligthChanged(int curVolume,int maxVolume ) {
						float bright= preferences.getFloat("bright", 0.5f);
						bright += (float)curVolume / (float)100;// 这里改系数
						if (bright < 0.05) {
							if (bright < 0.0f) bright=0.0f;
							lp.screenBrightness = 0.05f;
						} else if(bright > 1.0f) {
							bright=1.0f;
							lp.screenBrightness = bright;
						}  else lp.screenBrightness = bright;
						getWindow().setAttributes(lp);
						lightVolumeLayout.setVisibility(View.VISIBLE);
						mHandler.removeMessages(HideVL);
						mHandler.sendEmptyMessageDelayed(HideVL, 1000);
						lightVolumeImageView.setImageResource(R.drawable.video_icon_brightness);
						lightVolumeTextView.setText((int)(100*bright)+"%");
						SharedPreferences.Editor editor=preferences.edit();
						editor.putFloat("bright", bright);
						editor.commit();

					}
				});
				mSeekBar=(SeekBar) findViewById(R.id.mediacontroller_seekbar);
				pb = (ProgressBar) findViewById(R.id.probar);
				downloadRateView = (TextView) findViewById(R.id.download_rate);
				loadRateView = (TextView) findViewById(R.id.load_rate);
				mBackImageButton=(ImageButton) findViewById(R.id.video_back);
				// Saves the position and waits 100 ms before finishing.
				mBackImageButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						recordTime();
						try{
							Thread.sleep(100);
						}catch(Exception e ){
							e.printStackTrace();
						}
						finish();
					}
				});
				mTitleTextView = (TextView) findViewById(R.id.video_title);
				mTitleTextView.setText(videoTitle);
				mMediaCommentImageButton=(ImageButton) findViewById(R.id.mediacontroller_comment);
				// Stores the current time in AppContext, then opens BarrageComment only when the
				// video has an id and the user is logged in.
				mMediaCommentImageButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						AppContext.setTime(System.currentTimeMillis());
						if(videoId!=-1){
							if(appContext.isLogin()){
								Intent intent = new Intent(VideoPlay.this,BarrageComment.class);
								startActivity(intent);
							}else{
								appContext.toast("您还没登录咧！！",Toast.LENGTH_SHORT);
							}
						}else{
							appContext.toast("直播暂不支持弹幕！！",Toast.LENGTH_SHORT);
						}
					}
				});
				mMediaBarrageImageButton=(ImageButton) findViewById(R.id.mediacontroller_barrage);
				mMediaBarrageImageButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						toggleBarrage();
					}
				});			
				// 初始化弹幕
				mDanmakuView = (IDanmakuView) findViewById(R.id.sv_danmaku);
				// Sets a global danmaku style; duplicate merging is off, so identical texts each
				// appear.
				DanmakuGlobalConfig.DEFAULT.setDanmakuStyle(2, 3).setDuplicateMergingEnabled(false);
				if (mDanmakuView != null) {
					// A parser built from a null stream yields an empty set. Every barrage is
					// added later through addDanmaku. prepare leads to the prepared callback,
					// which starts the view.
					mParser = createParser(null);
					mDanmakuView.setCallback(new DrawHandler.Callback() {
						@Override
						public void updateTimer(DanmakuTimer timer) {
						}
						@Override
						public void prepared() {
							mDanmakuView.start(); // 控制弹幕什么时候开始
						}
					});
					mDanmakuView.prepare(mParser);
					mDanmakuView.showFPS(false);// 不显示FPS
					mDanmakuView.enableDanmakuDrawingCache(true); // 设置是否启用弹幕缓存
					// The drawing pool exists only when the danmaku view was found; drawBarrage
					// relies on it.
					service=Executors.newFixedThreadPool(1);
				}
				resListView=(ListView) findViewById(R.id.resolution_lv);
				resolutionTV=(TextView) findViewById(R.id.resolution_tv);
				// The resolution menu is built only when the URL list is non-empty, with
				// tmpResolutionNumber highlighted.
				List<UrlBean> urlBeans=videoUrl.getListUrl();
				if(urlBeans!=null&&urlBeans.size()>0){
					rAdapter=new ResolutionAdapter(VideoPlay.this,videoUrl.getListUrl());
					rAdapter.setCurrentResolution(tmpResolutionNumber);
					resListView.setAdapter(rAdapter);
					resListView.setOnItemClickListener(new OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								final int position, long id) {
							// Live mode switches right away by setting the chosen bean's URL as
							// the new source behind the loading view.
							if(playMode==MODE_LIVE){
								UrlBean urlBean=(UrlBean) parent.getItemAtPosition(position);
								resolutionTV.setText(urlBean.getShowName());
								rAdapter.setCurrentResolution(position);
								rAdapter.notifyDataSetChanged();
								resListView.setVisibility(View.GONE);
								mUri=Uri.parse(urlBean.getUrl());
								mLoadingView.setVisibility(View.VISIBLE);
								mVideoView.stopPlayback();
								mVideoView.setVideoURI(mUri);
							}else if(playMode==MODE_NET){
								if (position!=rAdapter.getCurrentResolution()) {
									new Thread(){
										@Override
										public void run() {
											try{
												String resolution=ResolutionUtils.formatResolution(position);
												NewVideoUrl nvUrl=AppClientV2.getNewYoukuUrl(appContext, videoUrl.getVideoId(),resolution);
												Message msg=mHandler.obtainMessage(NETRESOLUTION,1,position);
												mUris=nvUrl.getPlaylist();
												mHandler.sendMessage(msg);
											}catch(Exception e){
												e.printStackTrace();
												Message msg = mHandler.obtainMessage(NETRESOLUTION,2,0);
												mHandler.sendMessage(msg);
											}
										}

									}.start();
								}
							}
						}
					});
					resolutionTV.setText(tmpResolutionName);
					resolutionTV.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if(resListView.getVisibility()==View.GONE)
								resListView.setVisibility(View.VISIBLE);
							else
								resListView.setVisibility(View.GONE);
						}
					});
				}else{
					resolutionTV.setVisibility(View.GONE);
					resListView.setVisibility(View.GONE);
				}
				//苹果面板

				apple = (ImageView) findViewById(R.id.video_apple);
				// The button is disabled first so repeated taps cannot post again before
				// appleNumberHandler re-enables it. The first logged-in tap also saves
				// "video_apple_tips" so the tip image stays hidden from then on.
				apple.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						apple.setClickable(false);
						if(appContext.isLogin()){
							postApple();
							SharedPreferences.Editor editor=preferences.edit();
							editor.putBoolean("video_apple_tips",true);
							editor.commit();
							appleTips.setVisibility(View.GONE);
						}else{
							appContext.toast("您还没登录咧！！", Toast.LENGTH_SHORT);
						}

					}
				});
				appleNumberTv = (TextView) findViewById(R.id.apple_number);
				appleNumberTv.setText(appleNumber+"");
				lockImage=(ImageView) findViewById(R.id.video_lock);
				lockImage.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						setLock(!isLocked);
					}
				});
				appleTips=(ImageView) findViewById(R.id.video_apple_tips);
				// The tip image is shown until the "video_apple_tips" preference has been set by
				// an apple tap.
				appleTips.setVisibility(preferences.getBoolean("video_apple_tips", false)?View.GONE:View.VISIBLE);
				videoSub = (ImageView) findViewById(R.id.video_subscribe);
				// Live streams hide the seek bar, time labels and apple panel and show the
				// subscribe button. Its state comes from getLiveSub.
				if(playMode==MODE_LIVE){
					RelativeLayout video_controller_progressbar=(RelativeLayout) findViewById(R.id.video_controller_progressbar);
					video_controller_progressbar.setMinimumHeight(10);
					video_controller_progressbar.setBackgroundColor(appContext.getResources().getColor(R.color.full_transparent));
					TextView mTotal= (TextView) findViewById(R.id.mediacontroller_time_total);
					TextView mCurrent= (TextView) findViewById(R.id.mediacontroller_time_current);
					mTotal.setVisibility(View.GONE);
					mCurrent.setVisibility(View.GONE);
					mSeekBar.setVisibility(View.GONE);
					RelativeLayout video_apple_set=(RelativeLayout) findViewById(R.id.video_apple_set);
					video_apple_set.setVisibility(View.GONE);
					videoSub.setVisibility(View.VISIBLE);
					getLiveSub();
					videoSub.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if(isSub){
								delLiveSub();
							}else{
								postLiveSub();
							}
						}
					});
				}
				lightVolumeLayout=(LinearLayout) findViewById(R.id.video_light_volume_ll);
				lightVolumeImageView=(ImageView) findViewById(R.id.video_light_volume_iv);
				lightVolumeTextView=(TextView) findViewById(R.id.video_light_volume_tv);
			}	
			/**
			 * On success the local count is raised and the label updated, then the user is fetched
			 * again to store the new "user.gold". A failed post sends message 2; exceptions are
			 * only logged.
			 */
			private void postApple() {
				new Thread(){
					public void run() {
						try{
							boolean isSuccess=	AppClientV2.postApple(appContext,videoId);
							if(isSuccess){
								appleNumber++;
								appleNumberHandler.sendEmptyMessage(1);	
								User user=AppClientV2.getUser(appContext, appContext.getLoginId(), appContext.getLoginToken());
								appContext.setProperty("user.gold", user.getGold()+"");
							}else{
								appleNumberHandler.sendEmptyMessage(2);
							}
						}catch(Exception e){
							e.printStackTrace();
						}
					}
				}.start();

			}
			/**
			 * Loads the apple count for videoId on a background thread and reports it with message
			 * 3.
			 */
			private void getApple() {
				new Thread(){
					public void run() {
						try{
							int count=	AppClientV2.getApple(appContext,videoId);
							appleNumber=count;
							appleNumberHandler.sendEmptyMessage(3);
						}catch(Exception e){
							e.printStackTrace();
						}
					}
				}.start();
			}
			/**
			 * Fetches the subscription state for videoId; the LiveSub message then shows the
			 * matching icon.
			 */
			private void getLiveSub() {
				new Thread(){
					public void run() {
						try{
							isSub=AppClientV2.getLiveSub(appContext,appContext.getLoginId(),
									appContext.getLoginToken(), videoId);
							Message msg = mHandler.obtainMessage(LiveSub);
							mHandler.sendMessage(msg);
						}catch(Exception e){
							e.printStackTrace();
						}
					}
				}.start();
			}

			/**
			 * isSub is set before the result messages are sent. LiveSub is sent after either
			 * result so the icon always matches isSub.
			 */
			private void postLiveSub() {
				new Thread(){

					public void run() {
						try{
							boolean success=AppClientV2.postLiveSub(appContext,appContext.getLoginId(), appContext.getLoginToken(),
									videoId);
							if(success){
								isSub=true;
								mHandler.sendEmptyMessage(postLiveSubSucc);
							}else{
								mHandler.sendEmptyMessage(postLiveSubFail);
							}
							mHandler.sendEmptyMessage(LiveSub);
						}catch(Exception e){
							e.printStackTrace();
						}
					}

				}.start();
			}

			/**
			 * Mirrors postLiveSub: isSub is cleared only on success, and LiveSub refreshes the
			 * icon afterwards.
			 */
			private void delLiveSub() {
				new Thread(){
					public void run() {
						try{
							boolean success=AppClientV2.delLiveSub(appContext,appContext.getLoginId(), appContext.getLoginToken(),
									videoId);
							if(success){
								//取消订阅成功
								mHandler.sendEmptyMessage(delLiveSubSucc);
								isSub=false;
							}else{
								//取消订阅失败
								mHandler.sendEmptyMessage(delLiveSubFail);
							}
							mHandler.sendEmptyMessage(LiveSub);
						}catch(Exception e){
							e.printStackTrace();
						}
					}
				}.start();
			}
			/**
			 * Requests music audio focus and pauses on permanent or transient loss; regaining
			 * focus does not resume playback. It then configures the player, installs the
			 * callbacks and finally sets the source, so every listener is in place before loading
			 * starts.
			 */
			private void initVideo(){
				am.requestAudioFocus(new OnAudioFocusChangeListener() {//获取音频焦点
					@Override
					public void onAudioFocusChange(int focusChange) {
						Log.e("cyj", "onAudioFocusChange : "+focusChange);
						switch (focusChange) {
						case AudioManager.AUDIOFOCUS_LOSS:
						case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
							if (mVideoView != null)
								try {
									mVideoView.pause();
								} catch (Exception e) {
									e.printStackTrace();
								}
							break;
						}
					}
				}, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);	
				mVideoView.setMediaController(mController);
				// Buffer of 1024*1024*2 = 2097152 bytes.
				mVideoView.setBufferSize(1024*1024*2);//缓存
				mVideoView.requestFocus();
				// Hardware decoding is used only when the HDDecoder preference is set (default
				// false).
				mVideoView.setHardwareDecoder(preferences.getBoolean(HDDecoder, false));
				mVideoView.setCacheDirectory(appContext.getSaveCachePath());
				mVideoView.setOnInfoListener(this);
				mVideoView.setOnBufferingUpdateListener(this);

				// A successful prepare resets the retry counter, shows the controller and removes
				// the loading overlay.
				mVideoView.setOnPreparedListener(new OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer mp) {
						Log.i(TAG, "onPrepared");
						errorTime = 0;
						mp.setPlaybackSpeed(1.0f);
						mController.show(-1);
						mLoadingView.setVisibility(View.GONE);		
					}
				});
				// The record is saved before isComplete is set, so this final recordTime still
				// runs and the later one from onPause is skipped.
				mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						recordTime();
						isComplete=true;
						finish();
					}
				});
				mVideoView.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
					@Override
					public void onSeekComplete(MediaPlayer mp) {
					}
				});
				mVideoView.setLifecycleListener(new VideoView.LifeCycleListener() {
					// 视频开始播放的时候
					@Override
					public void onStart(VideoView view, MediaPlayer mp, long currentPosition) {
						// Keeps the screen bright while playing.
						mp.setWakeMode(appContext, PowerManager.SCREEN_BRIGHT_WAKE_LOCK);//播放时保持屏幕常亮
						Log.i(TAG, "onStart videoPlay + isSeekToRecord : "+isSeekToRecord);
						if (isMediaCtlShow && mController != null) {
							mController.hide();
							isMediaCtlShow = false;
						}
						videoPause = false;				
						if(playMode!=MODE_LIVE){
							// Resumes once per start from the saved second. It seeks only when the
							// value is positive, is not Integer.MAX_VALUE (the watched-to-end
							// marker) and lies inside the duration. Example: saved 95 with a
							// 600000 ms duration seeks to 95000 and toasts "1分35秒". The MAX_VALUE
							// test comes before the multiplication, so the marker never reaches
							// posttime*1000, which would overflow.
							if (isSeekToRecord) {
								isSeekToRecord = false;
								try {
									Video video=dbManager.getRecordVideo(videoId,false);
									if(video!=null){
										int posttime= video.getRecordTime();
										if(posttime>0&&posttime!=Integer.MAX_VALUE&&(posttime*1000)<mp.getDuration()){
											mp.seekTo(posttime * 1000);
											isMediaCtlShow=true;
											mController.show( -1);
											appContext.toast("你上次已看到"+formatHumanTime(posttime)+",正在跳转...", Toast.LENGTH_SHORT);
										}else{
											if(posttime==Integer.MAX_VALUE){
												appContext.toast("该片已经看完，正从头开始播放", Toast.LENGTH_SHORT);
											}
										}
									}
								} catch (VideoDBManager.SQLException e) {
									e.printStackTrace();
								}
							}
						}
						// Tells the barrage service playback started, then accepts new barrage
						// batches only after 2000 ms.
						sendBarrageChangeEvent(STATE_START);					
						isFirstStart = false;
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								isFirstStart = true;
							}
						}, 2000);
					}
					// Stops accepting batches until the next onStart and reports the seek to the
					// service.
					@Override
					public void onSeekTo(VideoView view, MediaPlayer mp, long currentPosition) {
						isFirstStart = false;
						sendBarrageChangeEvent(STATE_SEEK);
						if (isMediaCtlShow && mController != null) {
							mController.hide();
							isMediaCtlShow=false;
						}
					}

					@Override
					public void onStop(VideoView view, MediaPlayer mp, long currentPosition) {
						isFirstStart=false;						
						sendBarrageChangeEvent(STATE_STOP);
					}
					@Override
					public void onPause(VideoView view, MediaPlayer mp, long currentPosition) {
						videoPause=true;
						isFirstStart=false;
						sendBarrageChangeEvent(STATE_PAUSE);
					}
				});
				// Live streams retry up to five times. Each retry waits 500 ms and sets mUri
				// again, and only the first retry toasts. Other modes retry the same way (300 ms)
				// but only for what 1 with extra -5. A sixth error in a row, or any other error,
				// toasts and finishes. Returning true marks the error handled.
				mVideoView.setOnErrorListener(new OnErrorListener() {
					@Override
					public boolean onError(MediaPlayer mp, int what, int extra) {
						if(playMode==MODE_LIVE){
							Log.e("cyj", "onError");
							if (errorTime < 5) {
								try{
									Thread.sleep(500);
								}catch(InterruptedException e){
									e.printStackTrace();
								}
								mVideoView.stopPlayback();
								mVideoView.setVideoURI(mUri );
								if(errorTime==0){
									appContext.toast("主播家的网络有点卡，正在刷新！", Toast.LENGTH_SHORT);
								}
								errorTime++;
							} else {
								appContext.toast("视频出错啦，请稍后再试", Toast.LENGTH_SHORT);
								finish();
								errorTime = 0;
							}
						}else{
							if (errorTime < 5&&what==1&&extra==-5) {
								try{
									Thread.sleep(300);
								}catch(InterruptedException e){
									e.printStackTrace();
								}
								mVideoView.stopPlayback();
								mVideoView.setVideoURI(mUris,appContext.getSaveCachePath() );
								errorTime++;
							} else {
								appContext.toast("视频出错啦，请稍后再试", Toast.LENGTH_SHORT);
								finish();
								errorTime = 0;
							}
						}
						return true;
					}
				});
				// Without a playlist the single url is played. Otherwise the segment list is
				// played with the cache directory.
				if(mUris==null){
					mUri = Uri.parse(url);
					mVideoView.setVideoURI(mUri);
				}else{
					mVideoView.setVideoURI(mUris,appContext.getSaveCachePath());
				}

			}
			/**
			 * Shows the buffering percentage in the load-rate label.
			 */
			@Override
			public void onBufferingUpdate(MediaPlayer mp, int percent) {

				loadRateView.setText(percent + "%");
			}
			/**
			 * Buffering start pauses the video only if it is playing, and shows the progress bar
			 * with empty rate labels. Buffering end always calls start and hides them. Rate
			 * changes show extra as kb/s. It always returns true.
			 */
			@Override
			public boolean onInfo(MediaPlayer mp, int what, int extra) {
				switch (what) {
				case MediaPlayer.MEDIA_INFO_BUFFERING_START:
					Log.v(TAG, "buffering");
					if (mVideoView.isPlaying()) {
						mVideoView.pause();
						pb.setVisibility(View.VISIBLE);
						downloadRateView.setText("");
						loadRateView.setText("");
						downloadRateView.setVisibility(View.VISIBLE);
						loadRateView.setVisibility(View.VISIBLE);
					}
					break;
				case MediaPlayer.MEDIA_INFO_BUFFERING_END:
					Log.v(TAG, "start");
					mVideoView.start();
					pb.setVisibility(View.GONE);
					downloadRateView.setVisibility(View.GONE);
					loadRateView.setVisibility(View.GONE);
					break;
				case MediaPlayer.MEDIA_INFO_DOWNLOAD_RATE_CHANGED:

					downloadRateView.setText(extra + "kb/s" + "  ");

					break;

				}
				return true;
			}

			/**
			 * Flips the current barrage state through the one-argument version.
			 */
			private void toggleBarrage(){
				if(isBarrage){
					toggleBarrage(false);
				}else{
					toggleBarrage(true);
				}
			}
			/**
			 * Updates the flag and the view, saves "toggle" and swaps the button icon. Turning
			 * barrages off also ends the drawing worker, whose loop runs while isBarrage is true.
			 */
			private void toggleBarrage(boolean toggle){
				if(toggle){
					isBarrage=true;
					mDanmakuView.show();// 显示弹幕
				}else{
					isBarrage=false;
					mDanmakuView.hide();// 隐藏弹幕
				}
				SharedPreferences.Editor editor=preferences.edit();
				editor.putBoolean("toggle", isBarrage);
				editor.commit();
				if(isBarrage){
					mMediaBarrageImageButton.setImageDrawable(getResources().getDrawable(R.drawable.video_icon_barrage_on));
				}else{
					mMediaBarrageImageButton.setImageDrawable(getResources().getDrawable(R.drawable.video_icon_barrage_off));
				}
			}
			/**
			 * For network and live playback, a lost connection pauses the video and asks whether
			 * to leave. One dialog button finishes the screen; the other restarts playback.
			 */
			public void onEvent(StopLoadAndPlayEvent event){
				if(playMode!=MODE_LOCAL){
					try{
						Thread.sleep(100);
					}catch(Exception e ){
						e.printStackTrace();
					}
					mVideoView.pause();
					DialogUtil.dialog(this, "网络连接断开,是否退出？", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							VideoPlay.this.finish();
						}
					}, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							mVideoView.start();
						}
					});

				}
			}

			/**
			 * "initVideo" empties the queue in live mode while barrages are shown.
			 * "commentReturn_<text>" sends the text taken after the first underscore and up to the
			 * next one, so "commentReturn_hi_there" sends "hi". A bare "commentReturn_" throws on
			 * the index, and that is caught and logged.
			 */
			public void onEvent(String msg) {
				if(msg.equals("initVideo")){
					if(MODE_LIVE==playMode&&isBarrage&&barrages!=null){
						synchronized (barrages) {
							barrages.clear();
						}
					}
				}else if(msg.startsWith("commentReturn_")){
					try {
						if(isBarrage){
							String send =msg.split("_")[1];							
							if(send!=null&&!send.equals("")){
								if(appContext.isLogin()){
									if(videoId>=0){
										int videoTime= (int) (mController.getMediaPlayer().getCurrentPosition()/1000);
										String color="255255255";
										if(appContext.isLogin()&&appContext.getProperty("user.vip").equals("1")){
											color=danmakuColors[new Random().nextInt(danmakuColors.length)];
										}
										// Non-live videos post the barrage to the server stamped
										// with the current second; live streams send it through
										// the chat.
										if(playMode!=MODE_LIVE)
											postBarrage(appContext.getLoginId(),appContext.getLoginToken(), videoId,videoTime ,color,send);
										else
											sendBarrage(color, send);//直播模式下
									}
								}else{
									appContext.toast("您还没登录列！", Toast.LENGTH_SHORT);
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			/**
			 * A batch is accepted only after the 2000 ms start delay, while barrages are shown and
			 * while fewer than 50 are queued. A queue of 49 still takes the whole batch, so it can
			 * exceed 50. A clear event empties the queue. Otherwise the batch must be non-empty,
			 * its first barrage must carry a new second, and blank contents are dropped before the
			 * rest is queued.
			 */
			public void onEvent(BarrageShowEvent barrageEvent) {
				if(isFirstStart&&isBarrage&&(barrages==null||barrages.size()<50)){//待绘制的弹幕少于50条时，才加入新的
					if(barrageEvent.isClear()){
						if(barrages!=null){
							synchronized (barrages) {
								barrages.clear();
							}
						}
					}else{
						List<Barrage> tempBarrages=barrageEvent.getBarrages();
						if(tempBarrages.get(0).getVideoTime()!=time){
							time=tempBarrages.get(0).getVideoTime();
							List<Barrage> addBarrages=new LinkedList<Barrage>();
							for(Barrage barrage:tempBarrages){
								if(barrage.getContent()!=null&&!"".equals(barrage.getContent())){
									addBarrages.add(barrage);
								}
							}
							if(barrages==null)
								barrages=Collections.synchronizedList(new LinkedList<Barrage>());
							synchronized (barrages) {
								barrages.addAll(addBarrages);
							}
							drawBarrage();
						}
					}
				}
			}
			/**
			 * When true, drawBarrage does nothing.
			 */
			private boolean debug=false;
			/**
			 * Being synchronized, it cannot submit two workers at once. The worker loops while
			 * barrages are shown. For non-live video it idles in 500 ms steps while the video is
			 * paused, and it also waits while the queue is empty. It exits if the queue is null.
			 * Otherwise, under the queue lock, it hands each non-blank barrage to addDanmaku and
			 * removes every processed entry, blank ones included. On exit it hides the view if
			 * barrages were turned off and clears isBarrageInit so a later call submits a new
			 * worker.
			 */
			private synchronized void drawBarrage(){
				if(!debug){
					if(!isBarrageInit){
						service.execute(new Thread(){
							public void run() {
								try {
									Log.i(TAG, "barrage run");
									threadNum++;
									while(isBarrage){	
										if(videoPause&&playMode!=MODE_LIVE ){
											sleep(500);
										}else if(barrages==null) break;//列表为空，退出循环
										else{				
											if(barrages.size()==0)
												sleep(500);
											else{
												synchronized (barrages) {
													List<Barrage> deleteBarrages=new LinkedList<Barrage>();
													for(Barrage barrage:barrages){
														if(barrage!=null){
															if(barrage.getContent()!=null&&!"".equals(barrage.getContent())){
																addDanmaku(barrage);
																deleteBarrages.add(barrage);
															}else{
																deleteBarrages.add(barrage);
															}
														}
													}
													barrages.removeAll(deleteBarrages);
												}
											}
										}
									}
									if(!isBarrage)
										mDanmakuView.hide();
									isBarrageInit=false;
								} catch (Exception e) {
									e.printStackTrace();
								}
								Log.i(TAG, "barrage end");
							}
						});
						isBarrageInit=true;
					}
				}
			}
			//写弹幕
			private void postBarrage(final int userId,final String userToken,final int checkId,
					final int videoTime,final String color,final String barrage){
				new Thread(){
					public void run() {
						try{
							AppClientV2.postBarrage(appContext, userId,userToken,checkId,videoTime,color,barrage);
							Message msg = postBarrageHandler.obtainMessage(1,barrage+"##"+color);
							postBarrageHandler.sendMessage(msg);
						}catch(Exception e){
							e.printStackTrace();
							postBarrageHandler.sendEmptyMessage(-1);
						}
					}
				}.start();
			}
			/**
			 * After a successful post, barrages are turned on if they were off, so the user sees
			 * what was just posted.
			 */
			private Handler postBarrageHandler=new Handler(){
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 1:
						if(!isBarrage)//点写弹幕时，弹幕为关闭，则打开
							toggleBarrage(true);
						String text=(String) msg.obj;
						String barrage=text.split("##")[0];
						String color=text.split("##")[1];
						drawOneBarrage(barrage,color);
						appContext.toast("弹幕发布成功",Toast.LENGTH_SHORT);
						break;
					case -1:
						appContext.toast("弹幕发布失败",Toast.LENGTH_SHORT);
						break;
					}
				}
			};

			/**
			 * Set by the lifecycle onPause and cleared by onStart. While it is true the drawing
			 * worker idles for non-live video.
			 */
			private boolean videoPause = false;
			/**
			 * The position is recorded and the resume flag re-armed, so the next onStart seeks
			 * back to this point. The danmaku view is paused only once it is prepared.
			 */
			@Override
			public void onPause() {
				Log.i(TAG, "onPause start");
				isSeekToRecord=true;
				recordTime();
				super.onPause();
				if (mDanmakuView != null && mDanmakuView.isPrepared()) {
					mDanmakuView.pause();
				}
				Log.i(TAG, "onPause end");
			}
			/**
			 * Resumes the danmaku view only if it is prepared and paused, which matches what
			 * onPause did.
			 */
			@Override
			public void onResume() {
				Log.i(TAG, "onResume start");
				super.onResume();
				if (mDanmakuView != null && mDanmakuView.isPrepared() && mDanmakuView.isPaused()) {
					mDanmakuView.resume();
				}
				Log.i(TAG, "onResume end");
			}
			/**
			 * Drops queued barrages and pauses the video; an exception from pause is only logged.
			 */
			@Override
			public void onStop() {
				Log.i(TAG, "onStop start");
				if(barrages!=null){
					synchronized (barrages) {
						barrages.clear();
					}
				}
				if (mVideoView != null) {
					try{
						mVideoView.pause();
					}catch(Exception e){
						e.printStackTrace();
					}
				}
				super.onStop();
				Log.i(TAG, "onStop end");

			}
			boolean isDestroyed=false;
			/**
			 * Non-live screens send STOP and stop BarrageService; live screens leave the chat. The
			 * pool is shut down with interruption, then the battery receiver and EventBus
			 * subscription are removed.
			 */
			@Override
			public void onDestroy() {
				isDestroyed=true;
				if(playMode!=MODE_LIVE){
					sendBarrageChangeEvent(STATE_STOP);
					Intent serviceIntent= new Intent(VideoPlay.this,BarrageService.class);
					stopService(serviceIntent);
				}else{
					shutdownLiveBarrage();
				}
				if(service!=null){
					service.shutdownNow();
					service=null;
				}
				if(batteryLevelReceiver!=null)
					unregisterReceiver(batteryLevelReceiver);
				EventBus.getDefault().unregister(this);
				super.onDestroy();
			}
			/**
			 * Non-live only. It sends the state with the current second plus 2, so a position of
			 * 61500 ms is sent as 63. Exceptions are logged.
			 */
			public void sendBarrageChangeEvent( int state){
				try{
					if(playMode!=MODE_LIVE&&mController!=null&&mController.getMediaPlayer()!=null){
						int time= (int) (mController.getMediaPlayer().getCurrentPosition()/1000+2);
						EventBus.getDefault().post(new BarrageChangeEvent(state,time));
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			/**
			 * Leaves the chat, disconnects and releases the danmaku view on a new thread. The
			 * calling thread then waits 100 ms.
			 */
			public synchronized void shutdownLiveBarrage(){
				new Thread(){
					@Override
					public void run() {
						ClientConServer.leaveChat();
						ClientConServer.disConnect();
						if(mDanmakuView!=null){
							mDanmakuView.release();
							mDanmakuView=null;
						}
					}
				}.start();
				try{
					Thread.sleep(100);
				}catch(InterruptedException e){
					e.printStackTrace();
				}
			}
			/**
			 * Saves the position and releases the danmaku view. The field is set to null, so later
			 * lifecycle calls skip the view through their null checks.
			 */
			@Override
			public void onBackPressed() {
				recordTime();
				if (mDanmakuView != null) {
					mDanmakuView.release();
					mDanmakuView = null;
				}
				try{
					Thread.sleep(100);
				}catch(Exception e ){
					e.printStackTrace();
				}
				super.onBackPressed();
			}
			@Override
			public void onConfigurationChanged(Configuration newConfig) {
				super.onConfigurationChanged(newConfig);
			}
			/**
			 * Main-thread dispatcher for overlay hiding, subscription results and resolution
			 * switches posted from background threads.
			 */
			private Handler mHandler = new Handler(){
				@SuppressLint("NewApi")
				public void handleMessage(Message msg) {
					switch(msg.what){
					case HideVL:
						lightVolumeLayout.setVisibility(View.GONE);
						break;
					case delLiveSubFail:
						appContext.toast("取消订阅失败", Toast.LENGTH_SHORT);
						break;
					case delLiveSubSucc:
						appContext.toast("取消订阅成功", Toast.LENGTH_SHORT);
						break;
					case LiveSub:
						if(isSub){
							videoSub.setImageResource(R.drawable.live_subscribed);
						}else{
							videoSub.setImageResource(R.drawable.live_subscribe);
						}
						break;
					case postLiveSubFail:
						appContext.toast("订阅失败", Toast.LENGTH_SHORT);
						break;
					case postLiveSubSucc:
						appContext.toast("成功订阅，主播上线后会第一时间通知您", Toast.LENGTH_SHORT);
						break;
					// On success the current position is read before stopPlayback, and playback
					// resumes at that point on the new playlist. On failure the menu closes with a
					// toast.
					case NETRESOLUTION:
						switch (msg.arg1) {
						case 1:
							resolutionTV.setText(videoUrl.getListUrl().get(msg.arg2).getShowName());
							rAdapter.setCurrentResolution(msg.arg2);
							rAdapter.notifyDataSetChanged();
							resListView.setVisibility(View.GONE);					
							mLoadingView.setVisibility(View.VISIBLE);									
							long currentPosition = mVideoView.getCurrentPosition();//切换前记下播放位置
							mVideoView.stopPlayback();
							mVideoView.setVideoURI(mUris ,appContext.getSaveCachePath());
							mVideoView.seekTo(currentPosition);
							mVideoView.start();
							break;
						case 2:
							resListView.setVisibility(View.GONE);
							appContext.toast("切换清晰度失败", Toast.LENGTH_SHORT);
							break;
						}
						break;
					}
				}
			};	
			/**
			 * Percentage is level*100/scale, e.g. 45 of 50 gives 90, or -1 when the extras are
			 * missing. The label changes only while the battery is not overheating and its status
			 * is discharging, not charging, charging or full.
			 */
			private void monitorBatteryState() {
				batteryLevelReceiver = new BroadcastReceiver() {
					@Override
					public void onReceive(Context context, Intent intent) {
						int rawlevel = intent.getIntExtra("level", -1);
						int scale = intent.getIntExtra("scale", -1);
						int status = intent.getIntExtra("status", -1);
						int health = intent.getIntExtra("health", -1);
						int level = -1;
						if (rawlevel >= 0 && scale > 0) {
							level = (rawlevel * 100) / scale;
						}
						if (BatteryManager.BATTERY_HEALTH_OVERHEAT != health) {
							switch (status) {
							case BatteryManager.BATTERY_STATUS_DISCHARGING:
							case BatteryManager.BATTERY_STATUS_NOT_CHARGING: {
								batterLevel.setText("电量:" + level + "%");
							}
							break;
							case BatteryManager.BATTERY_STATUS_CHARGING: {
								batterLevel.setText("电量:" + level + "%");
							}
							break;
							case BatteryManager.BATTERY_STATUS_FULL: {
								batterLevel.setText("电量:" + level + "%");
							}
							break;
							default:
								break;
							}
						}
					}
				};
				batteryLevelFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
				registerReceiver(batteryLevelReceiver,batteryLevelFilter);
			}
			/**
			 * what 1 hides the lock icon. It is posted 5000 ms after locking or after the last
			 * touch while locked.
			 */
			private Handler lockHandler= new Handler(){
				@Override
				public void handleMessage(Message msg) {
					if(msg.what==1){
						lockImage.setVisibility(View.GONE);
					}
				}
			};
			/**
			 * 锁定屏幕
			 */
			public boolean setLock(boolean isLocked) {	
				// Locking passes the lock to the player and controller, hides the controller and
				// fixes the current orientation. Below SDK 8 this is always landscape. Otherwise
				// portrait with rotation 90 or 180 becomes reverse portrait, and landscape with
				// rotation 0 or 90 stays landscape while other rotations become reverse landscape.
				// Unlocking shows the controller and returns to sensor landscape. It always
				// returns true.
				this.isLocked=isLocked;
				mVideoView.setLocked(this.isLocked);
				mController.setLocked(this.isLocked);
				if (this.isLocked) {
					mController.hide();
					lockImage.setImageDrawable(this.getResources().getDrawable(R.drawable.video_icon_locked));
					//5秒后隐藏锁图标
					lockHandler.removeMessages(1);
					lockHandler.sendEmptyMessageDelayed(1, 5000);
					switch (getResources().getConfiguration().orientation) {
					case Configuration.ORIENTATION_PORTRAIT: {
						if (Build.VERSION.SDK_INT<8) {
							setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
						}else{
							final int rotation = getWindowManager().getDefaultDisplay().getRotation();
							if ((rotation == Surface.ROTATION_90) || (rotation == Surface.ROTATION_180)) {
								setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);//反向竖屏
							}else{
								setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
							}
						}

					}break;
					case Configuration.ORIENTATION_LANDSCAPE:{
						if (android.os.Build.VERSION.SDK_INT<8) {
							setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
						}else{
							final int rotation2 = getWindowManager().getDefaultDisplay().getRotation();
							if ((rotation2 == Surface.ROTATION_0)
									|| (rotation2 == Surface.ROTATION_90)) {
								setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);//横屏
							}else{
								setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);//反向横屏
							}
						}

					}break;
					default:break;
					}
				} else {
					mController.show();
					lockImage.setImageDrawable(this.getResources().getDrawable(R.drawable.video_icon_lock));
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
				}
				return true;
			}
			//设定锁屏按钮一直显示
			@Override
			public boolean dispatchTouchEvent(MotionEvent ev) {
				// Each touch while locked shows the lock icon and restarts its 5000 ms hide timer.
				// The event is always passed on to the normal dispatch.
				if(isLocked){
					//用于锁定情况下的屏幕是否自动消失
					lockImage.setVisibility(View.VISIBLE);
					lockHandler.removeMessages(1);
					lockHandler.sendEmptyMessageDelayed(1, 5000);
				}
				return super.dispatchTouchEvent(ev);
			}
			/**
			 * Does nothing once playback completed. For network and local video it saves the
			 * current second, or Integer.MAX_VALUE when the position has reached the duration; a
			 * position of 125400 ms is saved as 125. Live records only get a new last-watched
			 * time. Any exception, such as a missing record, is logged.
			 */
			public void recordTime(){
				if(!isComplete){
					try {
						Video video ;
						if(playMode==MODE_LOCAL||playMode==MODE_NET){
							video=dbManager.getRecordVideo(videoId,false);
							if(mController!=null&&mController.getMediaPlayer()!=null){
								int postTime;
								if(mController.getMediaPlayer().getCurrentPosition()>=mController.getMediaPlayer().getDuration()){//已播放到结尾，记为看完
									postTime= Integer.MAX_VALUE;
								}else{
									postTime=(int) (mController.getMediaPlayer().getCurrentPosition()/1000);
								}
								video.setRecordTime(postTime);
							}
						}else{
							video=dbManager.getRecordVideo(videoId, true);
						}
						video.setLastTime(new Date());
						dbManager.updateRecordVideo(video);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			 private BaseDanmakuParser mParser;
			  /**
			   * A null stream gives a parser that returns an empty set. Otherwise the stream is
			   * read with the TAG_BILI loader into a BiliDanmukuParser; a load error is logged and
			   * parsing goes on. This class only calls it with null.
			   */
			  private BaseDanmakuParser createParser(InputStream is) {
					if (is == null) {
						return new BaseDanmakuParser() {
							@Override
							protected Danmakus parse() {
								return new Danmakus();
							}
						};
					}
					ILoader loader = DanmakuLoaderFactory.create(DanmakuLoaderFactory.TAG_BILI);
					try {
						loader.load(is);
					} catch (IllegalDataException e) {
						e.printStackTrace();
					}
					BaseDanmakuParser parser = new BiliDanmukuParser();
					IDataSource<?> dataSource = loader.getDataSource();
					parser.load(dataSource);
					return parser;
			  }
			  /**
			   * Timing places the barrage relative to the danmaku clock: barrage ms minus player
			   * ms plus the view's current time plus 2. Example: barrage at 30 s, player at 29500
			   * ms, view at 10000 gives 10502, about half a second ahead. Text size is
			   * 25*(density-0.6), e.g. 35 at density 2.0.
			   */
			  private void addDanmaku(Barrage barrage) {
					if (barrage.getContent()==null||"".equals(barrage.getContent())) {
						return;
					}
					BaseDanmaku danmaku = DanmakuFactory.createDanmaku(getDanmakuType());
					danmaku.text = barrage.getContent();
					danmaku.padding = 5;
					danmaku.priority = 1;  // 一定会显示, 一般用于本机发送的弹幕
					danmaku.isLive = true;
					danmaku.textSize = danmakuTextSize*(mParser.getDisplayer().getDensity() - 0.6f);
					danmaku.textColor = barrage.getColor();
					long videoTime=barrage.getVideoTime()*1000;
					long currentTime=mController.getMediaPlayer().getCurrentPosition();
					long time=videoTime-currentTime+(mDanmakuView == null ? 0 :mDanmakuView.getCurrentTime()) + 2;
					danmaku.time = time;
					mDanmakuView.addDanmaku(danmaku);
			  }
			  /**
			   * Draws 0 to 7: 2 pins the barrage to the top, 3 pins it to the bottom, and the
			   * other six values keep type 1.
			   */
			  private int getDanmakuType(){
				  int type=1;
				  int num=new Random().nextInt(8);
				  if(num==2){
					  type=BaseDanmaku.TYPE_FIX_TOP;
				  }else if(num==3){
					  type=BaseDanmaku.TYPE_FIX_BOTTOM;
				  }
				  Log.d(TAG, "random num: "+num);
				  return type;
			  }
	/**
	 * 清晰度适配器类
	 */
	private class ResolutionAdapter extends BaseAdapter {
		/**
		 * Lists the show names of the URL beans and colors the current row color32 and the others
		 * color11. The current row starts at the last index, which matches handleIntent's default.
		 */
		private Context mContext;
		private List<UrlBean> mUrlBeans;
		private LayoutInflater mLayoutInflater;
		private int currentResolution;

		class ItemView {
			TextView textView;
		}

		/**
		 * Reads size() at once, so the list must be non-null here even though getCount tolerates
		 * null.
		 */
		ResolutionAdapter(Context context, List<UrlBean> urlBeans) {
			mContext = context;
			mUrlBeans = urlBeans;
			mLayoutInflater = LayoutInflater.from(mContext);
			currentResolution=mUrlBeans.size()-1;
		}

		@Override
		public int getCount() {
			return mUrlBeans == null ? 0 : mUrlBeans.size();
		}

		@Override
		public UrlBean getItem(int position) {
			return mUrlBeans.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row through its tagged ItemView, and inflates a new one only when
			// none is given.
			ItemView itemView = null;
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.resolution_listitem, null);
				itemView = new ItemView();
				itemView.textView = (TextView) convertView.findViewById(R.id.resolution_list_tv);
				convertView.setTag(itemView);
			} else {
				itemView = (ItemView) convertView.getTag();
			}
			itemView.textView.setText(mUrlBeans.get(position).getShowName());
			if (position == currentResolution)//当前选中的清晰度
				itemView.textView.setTextColor(mContext.getResources().getColor(R.color.color32));
			else
				itemView.textView.setTextColor(mContext.getResources().getColor(R.color.color11));
			return convertView;
		}

		public void setCurrentResolution(int resolution) {
			this.currentResolution = resolution;
		}

		public int getCurrentResolution() {
			return currentResolution;
		}
	}
	/**
	 * Written by initLiveBarrage and read by the chat listener thread to drop the first 2000 ms of
	 * messages.
	 */
	long liveBarrageInitTime = 0L;



	/**
	 * Overridden with an empty body, so skin and color changes leave this screen as it is.
	 */
	@Override
	protected void changeSkin() {
	}
	@Override
	protected void changeColor() {
	}
	

}
