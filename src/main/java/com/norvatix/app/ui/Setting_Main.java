/*
 * Builds the settings screen and wires each row to its action. The rows choose a video save
 * folder, pick a playback resolution, toggle the push, notice, hardware-decoding and
 * mobile-network loading flags, clear the cache, share, check for updates, and open the account,
 * feedback and about screens. onCreate() sets appContext and then calls initView(), which finds
 * the views, reads current values from appContext and the private "setting.cfg" preferences, and
 * attaches listeners. Row clicks flip check boxes, and each box's change listener saves the new
 * value, so stored state follows the box. The server-side push flag goes through setPush(), whose
 * callbacks post to mHandler; mHandler also shows the forced-update dialog.
 */
package com.norvatix.app.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selnedor.tv.utils.ResolutionUtils;
import com.welvivio.app.utils.ShareUtils;
import com.selnedor.tv.utils.StorageUtils;
import com.welvivio.app.utils.VideoPlayConfigHelper;
import com.igexin.sdk.PushManager;
import com.norvatix.app.R;
import com.norvatix.app.adapter.StoragePathAdapter;
import com.norvatix.app.bean.Storage;
import com.norvatix.app.core.AppClient;
import com.norvatix.app.core.AppContext;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.UserInfo;
import com.umeng.update.UmengDialogButtonListener;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cz.msebera.android.httpclient.Header;

public class Setting_Main extends BaseFragmentActivity {

	private static final String TAG = Setting_Main.class.getSimpleName();
	/**
	 * Keys in the "setting.cfg" preferences. NOTICE holds the notice switch (default true), GLOAD
	 * the mobile-network load switch (default false) and HDDecoder the hardware-decoding switch
	 * (default true), as read in initView().
	 */
	public static final String NOTICE = "notice";
	public static final String GLOAD = "GLoad";
	public static final String GAMETYPE = "gameType";
	public static final String HDDecoder = "HdDecoder";
	
	private View mBackView;
	
	private Spinner mGameSpinner;
	
	private CheckBox mPushCheckBox;
	private CheckBox mLoadCheckBox;
	private CheckBox mWifiCheckBox;
	private CheckBox mHdDecoderCheckBox;
	
	private TextView mVersionTextView;
	private TextView mCacheTextView;
	private TextView mSetStorageView;
	private TextView mSetResolutionView;
	
	private View mAccountView;
	private View mSetPushView;
	private View mSetLoadView;
	private View mHdDecoderView;
	private View mSetWifiLoadView;
	private View mSetBookView;
	private View mSetCacheView;
	private View mSetShareView;
	private View mSetScoreView;
	private View mSetRefreshView;
	private View mSetFeedbackView;
	
	private View mFeedbackView;
	private FeedbackAgent agent;
	// Nothing in the app initializes the push manager, so the news push switch only keeps its setting.
	private boolean isPushManageInit;
	
	/**
	 * Message code for the forced-update dialog. Code 1 is used for push results, with arg1
	 * carrying the value the box should show.
	 */
	private static final int forceUpdate = 0x99;
	/**
	 * Created on the main thread together with the activity, so its messages run on the UI thread.
	 * Code 1 sets the push box from arg1 (1 checks it, any other value unchecks it); forceUpdate
	 * shows a dialog whose only button ends the process.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			//更新推送标志位成功时
			if(msg.what == 1)
			{
				if(msg.arg1 == 1)
					mPushCheckBox.setChecked(true);
				else
					mPushCheckBox.setChecked(false);					
			}
			else if(msg.what == forceUpdate)
			{
				new AlertDialog.Builder(Setting_Main.this).setMessage(R.string.force_update).setPositiveButton("确认",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								System.exit(0);
							}
				}).create().show();
			}
		}
	};
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_setting_main);
		// appContext must be set before initView(), since nearly every row reads or writes through
		// it.
		appContext = (AppContext)getApplicationContext();
		initView();
	}

	@Override
	protected void initView()
	{
		
		mFeedbackView = findViewById(R.id.about_feedback);
		mFeedbackView.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// The feedback agent is built on the first tap and then reused. The login id is
				// added as a string, such as "42", to any contact entries the agent already holds,
				// so those entries are kept.
				if (agent == null) {
					agent = new FeedbackAgent(Setting_Main.this);
				}
				long userId=appContext.getLoginId();
				UserInfo info = agent.getUserInfo();
				if (info == null) {
					info = new UserInfo();
				}
				Map<String, String> contact = info.getContact();
				if (contact == null) {
					contact = new HashMap<String, String>();
				}
				contact.put("loginId", userId+"");
				info.setContact(contact);
				agent.setUserInfo(info);
				agent.startFeedbackActivity();
			}
		});
		
		mBackView = findViewById(R.id.setting_back_img);
		mBackView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});


		mAccountView = findViewById(R.id.setting_account);
		mAccountView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Logged-in users go to the user settings screen; everyone else is sent to login.
				if (appContext.isLogin()) {
					Intent intent = new Intent(Setting_Main.this, Setting_User.class);
					Setting_Main.this.startActivity(intent);
					
				} else
				{
					Intent intent = new Intent(Setting_Main.this, LoginActivity.class);
					Setting_Main.this.startActivity(intent);
				}
			}
		});
		
		// 存储路径
		mSetStorageView = (TextView) findViewById(R.id.setting_storage_path_tv);
		mSetStorageView.setText(appContext.getSaveVideoPath());
		mSetStorageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(Setting_Main.this);
				StorageUtils storageUtils = new StorageUtils(Setting_Main.this);
				// The dialog lists these storages, and the click index `which` points into this
				// same list, so the adapter and the list must keep the same order.
				final List<Storage> storages = storageUtils.getValidStorage();
				StoragePathAdapter storagePathAdapter = new StoragePathAdapter(appContext, storages);
				builder.setAdapter(storagePathAdapter, new DialogInterface.OnClickListener() {

					@SuppressLint("NewApi")
					public void onClick(DialogInterface dialog, int which) {
						Storage storage = storages.get(which);
						// The saved path always ends with a separator, e.g.
						// "<root>/norvatix/videos/".
						String newPath = storage.getPath() + File.separator + "norvatix" + File.separator + "videos" + File.separator;
						// The folder is created only if absent. A false result from mkdirs() is
						// treated as an unwritable disk, and the old path is kept.
						File file = new File(newPath);
						if (false == file.exists()) {
							if (false == file.mkdirs()) {
								// Only the second entry (index 1) gets a fallback: if its
								// norvatix/videos folder cannot be created, the path moves to entry
								// 1 of the app's own movie directories, plus "videos/". Any other
								// entry that fails just shows the toast.
								if (which == 1) {
									// 第二块存储不可写时改用应用专属的外部目录
									File[] tmpFiles = appContext.getExternalFilesDirs(Environment.DIRECTORY_MOVIES);
									// With fewer than two app movie directories there is no entry
									// 1 to fall back to, so a toast is shown and the path is left
									// unchanged.
									if (tmpFiles.length < 2) {
										appContext.toast("该磁盘无法写入！", Toast.LENGTH_SHORT);
										return;
									}
									newPath = tmpFiles[1].getAbsolutePath();
									newPath+= File.separator + "videos" + File.separator;
									file = new File(newPath);
									if (false == file.exists()) {
										if (false == file.mkdirs()) {
											appContext.toast("该磁盘无法写入！", Toast.LENGTH_SHORT);
											return;
										}
									}
								} else {
									appContext.toast("该磁盘无法写入！", Toast.LENGTH_SHORT);
									return;
								}
							}
						}
						// Reached only when the folder exists or was created. The label is then
						// reloaded from appContext rather than taken from newPath.
						appContext.setSaveVideoPath(newPath);
                        mSetStorageView.setText(appContext.getSaveVideoPath());
                        dialog.dismiss();
					}
				});
				// Cancel only closes the dialog; the saved path stays as it was.
				builder.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							
							}
						});
				builder.show();
			}
		});

		// This preferences handle serves only the initial reads; each change listener reopens the
		// same "setting.cfg" file before writing.
		final SharedPreferences settings = this.getSharedPreferences("setting.cfg", Context.MODE_PRIVATE);
		int key = VideoPlayConfigHelper.getResolution(appContext);
		// 视频分辨率
		mSetResolutionView = (TextView) this.findViewById(R.id.setting_resolution_detail_tv);
		// The order here must match the switch below: index 0 is BLUE, 1 SUPER, 2 HIGH and 3
		// NORMAL.
		final String[] resolutions = new String[] {
			ResolutionUtils.Resolution.BLUE.getShortLabel(),
			ResolutionUtils.Resolution.SUPER.getShortLabel(),
			ResolutionUtils.Resolution.HIGH.getShortLabel(),
			ResolutionUtils.Resolution.NORMAL.getShortLabel()
		};
		mSetResolutionView.setText(ResolutionUtils.getShortLabelByKey(key));
		mSetResolutionView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(Setting_Main.this);
				builder.setItems(resolutions, new AlertDialog.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// SUPER is the fallback for any index outside 0 to 3. For example, tapping
						// the third item (which = 2) stores HIGH's key, and the label is then read
						// back from that key.
						int key = ResolutionUtils.Resolution.SUPER.getKey();
						switch(which) {
							case 0:
								key =  ResolutionUtils.Resolution.BLUE.getKey();
								break;
							case 1:
								key = ResolutionUtils.Resolution.SUPER.getKey();
								break;
							case 2:
								key = ResolutionUtils.Resolution.HIGH.getKey();
								break;
							case 3:
								key = ResolutionUtils.Resolution.NORMAL.getKey();
								break;
						}
						VideoPlayConfigHelper.setResolution(appContext, key);
						mSetResolutionView.setText(ResolutionUtils.getShortLabelByKey(key));
					}
				});
				builder.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
					}
				});
				builder.show();
			}
		});

		// 信息推送
		mSetPushView = findViewById(R.id.setting_push);
		mPushCheckBox = (CheckBox) findViewById(R.id.setting_push_check);
		// Disabled so the box changes only through the row click below. It starts checked only
		// when the user is logged in and the stored push flag is on.
		mPushCheckBox.setEnabled(false);
		if (appContext.isLogin() && appContext.isIspush())
		{
			mPushCheckBox.setChecked(true);
		} else
		{
			mPushCheckBox.setChecked(false);
		}
		mSetPushView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (appContext.isLogin())
				{
						// The box is flipped before the request as the expected result, and
						// setPush() receives the new value. Going from checked to unchecked sends
						// 0; going from unchecked to checked sends 1.
						if (mPushCheckBox.isChecked()) 
						{
							mPushCheckBox.setChecked(false);
							setPush(0);
						} else {
							mPushCheckBox.setChecked(true);
							setPush(1);
						}
				} else 
				{
					// Taps while logged out open login instead and leave the box unchanged.
					Intent intent = new Intent(Setting_Main.this, LoginActivity.class);
					Setting_Main.this.startActivity(intent);
				}
			}
		});
		
		mPushCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
			}
		});

		
		// 新闻推送开关
		mSetLoadView = findViewById(R.id.setting_load);
		mLoadCheckBox = (CheckBox) findViewById(R.id.setting_load_check);
		// Disabled like the push box. The row click flips it, and the change listener below saves
		// the value.
		mLoadCheckBox.setEnabled(false);
		mLoadCheckBox.setChecked(settings.getBoolean(NOTICE, true));
		mSetLoadView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mLoadCheckBox.isChecked()) {
					mLoadCheckBox.setChecked(false);
				} else {
					mLoadCheckBox.setChecked(true);
				}
			}
		});
		
		mLoadCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SharedPreferences settings = getSharedPreferences("setting.cfg", Context.MODE_PRIVATE);
    			// commit() writes synchronously, so the value is stored before the listener
    			// returns.
    			SharedPreferences.Editor ed = settings.edit();
    			if (isChecked) {
    				ed.putBoolean(NOTICE, true);
					// The push service is switched only when isPushManageInit is true; the NOTICE
					// value is saved either way.
					if (isPushManageInit) {
						PushManager.getInstance().turnOnPush(appContext);
					}
    			} else {
    				ed.putBoolean(NOTICE, false);
					if (isPushManageInit) {
						PushManager.getInstance().turnOffPush(appContext);
					}
    			}
    			ed.commit();
			}
		});
		
		
		// 硬解码开关
		mHdDecoderView = findViewById(R.id.setting_hddecoder);
		// Unlike the push and notice boxes, this one stays enabled, so a tap on the box or on the
		// row both reach the listener.
		mHdDecoderCheckBox = (CheckBox) findViewById(R.id.setting_hddecoder_check);
		mHdDecoderCheckBox.setChecked(settings.getBoolean(HDDecoder, true));
		mHdDecoderView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mHdDecoderCheckBox.isChecked()) {
					mHdDecoderCheckBox.setChecked(false);
				} else {
					mHdDecoderCheckBox.setChecked(true);
				}
			}
		});
		
		mHdDecoderCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SharedPreferences settings = getSharedPreferences("setting.cfg", Context.MODE_PRIVATE);
    			SharedPreferences.Editor ed = settings.edit();
    			if (isChecked) {
    				ed.putBoolean(HDDecoder, true);
    			} else {
    				ed.putBoolean(HDDecoder, false);
    			}
    			ed.commit();
			}
		});
		

		mSetWifiLoadView = findViewById(R.id.setting_G_load_play);
		mWifiCheckBox = (CheckBox) findViewById(R.id.setting_wifi_check);
		mWifiCheckBox.setChecked(settings.getBoolean(GLOAD, false));
		mSetWifiLoadView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mWifiCheckBox.isChecked()) {
					mWifiCheckBox.setChecked(false);
				} else {
					mWifiCheckBox.setChecked(true);

				}
			}
		});
		mWifiCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SharedPreferences settings = getSharedPreferences("setting.cfg", Context.MODE_PRIVATE);
				SharedPreferences.Editor ed = settings.edit();
				// Turning the switch on allows loading at once. Turning it off clears canLoad only
				// when getNetType() is not 1; with type 1 the current canLoad value stays.
				if (isChecked) {
					ed.putBoolean(GLOAD, true);
					appContext.setCanLoad(true);
				} else {
					ed.putBoolean(GLOAD, false);
					if (appContext.getNetType() != 1) {
						appContext.setCanLoad(false);
					}
				}
				ed.commit();
			}
		});

		
		

		// 书籍管理
		mSetBookView = findViewById(R.id.setting_book);
		mSetBookView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				appContext.toast("暂不支持！", Toast.LENGTH_SHORT);
			}
		});
		
		// 清除缓存
		mSetCacheView = findViewById(R.id.setting_cache);
		mCacheTextView = (TextView) findViewById(R.id.current_cache);

        // getCacheSize() is converted to KB, with negatives shown as 0. Above 1024 KB it is shown
        // in M with one truncated decimal. For example, 2,560,000 bytes gives 2500 KB, then
        // 2500/1024 = 2 and (452*10)/1024 = 4, shown as "2.4M".
        long cacheSize = appContext.getCacheSize();
        if (cacheSize < 0) {
            cacheSize = 0;
        } else {
            cacheSize = cacheSize/1024;
        }
        if (cacheSize > 1024) {
            mCacheTextView.setText("当前缓存：" + (cacheSize/1024) + "." + ((cacheSize%1024)*10/1024) + "M");
        } else {
            mCacheTextView.setText("当前缓存：" + (cacheSize) + "KB");
        }

		mSetCacheView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// After a successful clean the size is read again and always shown in KB, without
				// the M form used at startup.
				if (appContext.cleanCache()){
                    long cacheSize = appContext.getCacheSize();
                    if (cacheSize < 0) {
                        cacheSize = 0;
                    } else {
                        cacheSize = cacheSize/1024;
                    }
                    mCacheTextView.setText("当前缓存：" + cacheSize + "KB");
					appContext.toast("缓存清理成功，视频缓存清除请在 我的>缓存 中删除！", Toast.LENGTH_SHORT);
				} else
					appContext.toast("缓存清理失败！", Toast.LENGTH_SHORT);
			}

		});
		
		// 分享本应用
		mSetShareView = findViewById(R.id.setting_share);
		mSetShareView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String imagePath;
				boolean useImage;
				
				// The share always carries the image at appContext's share path along with the
				// fixed text.
				imagePath = appContext.getSharePath();
				useImage = true;
				
				String content = "最近流行看什么？当然是用玖果视频看刀塔、LOL、炉石视频和直播啦(@^_^@)~";
				
			    ShareUtils.showShare(appContext, useImage, imagePath, content);
			}
		});
		
		// 评分
		mSetScoreView = findViewById(R.id.setting_score);
		mSetScoreView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				appContext.toast("亲，直接分享给小伙伴吧！", Toast.LENGTH_SHORT);
			}
		});
		
		// 检测新版本
		mSetRefreshView = findViewById(R.id.setting_refresh);
		mSetRefreshView.setOnClickListener(new OnClickListener() {

			// Timestamp held per listener instance. Taps less than 1000 ms after the last started
			// check are ignored, and the timestamp is updated only when a check starts.
			private long lastClick = 0;
			@Override
			public void onClick(View v) {
				if (System.currentTimeMillis() - lastClick >= 1000) {
					// The update agent is reconfigured on every check: defaults are reset and auto
					// popup is turned off. The dialog and result listeners are then set before the
					// check begins.
					UmengUpdateAgent.setDefault();
					UmengUpdateAgent.setUpdateAutoPopup(false);
					UmengUpdateAgent.setDialogListener(new UmengDialogButtonListener() {

						@Override
						public void onClick(int status) {
							// Status 5 does nothing. For any other status, the forced-update
							// dialog is posted only when appContext.forceUpdate() returns true.
							switch (status) {
							case 5:
								break;
							default:
								if (appContext.forceUpdate()) {
									mHandler.sendEmptyMessage(forceUpdate);
								}
								break;
							}
						}
					});
					
					UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {

						@Override
						public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
							
							// Status 0 shows the update dialog, and 1, 2 and 3 each show a toast;
							// other values are ignored.
							switch (updateStatus) {
							case 0: 
								UmengUpdateAgent.showUpdateDialog(appContext, updateInfo);
								break;
							case 1: 
								appContext.toast("您的版本已经是最新版啦", Toast.LENGTH_SHORT);
								break;
							case 2: 
								appContext.toast("没有wifi连接， 只在wifi下更新", Toast.LENGTH_SHORT);
								break;
							case 3: 
								appContext.toast("超时", Toast.LENGTH_SHORT);
								break;
							}
							
						}
					});
					// This starts the check on the update agent; it is a different call from
					// appContext.forceUpdate() used above.
					UmengUpdateAgent.forceUpdate(appContext);
					lastClick = System.currentTimeMillis();
				}
			}
		});

		// 关于
		mSetFeedbackView = findViewById(R.id.setting_aboutus);
		mSetFeedbackView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Setting_Main.this, Setting_About.class);
				Setting_Main.this.startActivity(intent);
			}
		});
		
		// 当前版本
		mVersionTextView = (TextView) findViewById(R.id.current_version);
		// The version label comes from the package's versionName.
		PackageInfo pinfo = appContext.getPackageInfo();
		mVersionTextView.setText("当前版本：" + pinfo.versionName);

	}
	
	/**
	 * isPush is 0 or 1. UI state, the stored "ispush" property and the in-memory flag change only
	 * when the reply has valid == 0 and success == 1. A failed request sets the check box back.
	 */
	private void setPush(final int isPush)
	{
		// Sent as a GET with the login id and token, the platform, the requested flag and the push
		// client id.
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("user_id", appContext.getLoginId());
		params.put("user_token", appContext.getLoginToken());
		params.put("platform", "Android");
		params.put("ispush", isPush);
		params.put("uuid", PushManager.getInstance().getClientid(appContext));
        String url = "https://api.videoapp.example/api/action=config";
		AppClient.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int i, Header[] headers, byte[] body) {
				MobclickAgent.onEvent(appContext, "NetWorkRequest_Action:config");
				// The body is parsed as a JSON object, and both flags must match before anything
				// changes.
				JSONObject json = JSON.parseObject(new String(body));
				int valid = json.getInteger("valid");
				int success = json.getInteger("success");
				if (valid == 0 && success == 1) {
					// arg1 carries isPush, so the handler sets the box to the confirmed value.
					Message message = mHandler.obtainMessage(1, isPush, -1);
					mHandler.sendMessage(message);
					// 更新applicaion
					appContext.setProperty("ispush", "" + isPush);
					if(isPush == 0)
						appContext.setIspush(false);
					else
						appContext.setIspush(true);
				}

				return;
			}

			@Override
			public void onFailure(int i, Header[] headers, byte[] body, Throwable error) {
				// The opposite of isPush is posted, which puts the box back to its state before
				// the row click. For example, requesting 1 posts 0 and unchecks the box.
				Message message = mHandler.obtainMessage(1, isPush == 1 ? 0 : 1, -1);
				mHandler.sendMessage(message);
			}
		});
	}
	
	/**
	 * The lifecycle overrides below only call through to the base class.
	 */
	@Override
	public void onStart() {
		super.onStart();
		
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
}
