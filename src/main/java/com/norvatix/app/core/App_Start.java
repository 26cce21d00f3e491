/*
 * Launch screen that shows either a five-page first-run guide or a splash image, then opens
 * MainActivity and finishes itself. On creation it initializes the ad manager and builds the view.
 * initView picks the mode from a stored init flag, registers for EventBus events that onDestroy
 * unregisters, and marks the flag "ok" on first run. In splash mode onResume posts a delayed
 * message to JgHandler; handling that message, like the guide's start button, calls redirectTo.
 */
package com.norvatix.app.core;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.welvivio.app.utils.FileUtils;
import com.welvivio.app.utils.ImageUtils;
import com.norvatix.app.R;
import com.norvatix.app.adapter.ShowFragmentAdapter;
import com.norvatix.app.ui.BaseFragmentActivity;
import com.norvatix.app.ui.MainActivity;
import com.norvatix.event.AppStartEvent;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import net.slidingmenu.tools.AdManager;

public class App_Start extends BaseFragmentActivity {

	private JgHandler mHandler;
	List<Fragment> fragments;
	private ViewPager mViewPager;
	private ImageView loadingImageView;
	private Button mStartButton;
	private boolean isCanRedirect = false;
	private boolean isStart = false;
	private boolean isChoose = false;
	private String init = "no";
	private static final String TAG = "App_Start";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// A device flagged as fake ends the activity and the whole process before any layout or
		// handler is set up.
		if (appContext.isFakeDevice()) {
			finish();
			System.exit(0);
		} else {
			setContentView(R.layout.page_new_show);
			
			//初始化有米盟
			AdManager.getInstance(appContext).init(appContext.getString(R.string.youmi_appId), appContext.getString(R.string.youmi_appSecret));
			AdManager.getInstance(appContext).setUserDataCollect(true);
			
			mHandler = new JgHandler(this);
			initView();
		}
	}

	public void onEvent(AppStartEvent event) {
		// Only the first-run guide reacts to this event; in splash mode the delayed message does
		// the redirect.
		if (isChoose) {
			try {
				redirectTo();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private void redirectTo() {
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	protected void initView() {
		String JGVersion = appContext.getProperty("JGVersion");
		// Runs once per upgrade: any stored version other than "2.01" resets the twelve flags
		// 0_loaded to 11_loaded, wipes and recreates the skins folder, then records the new
		// version so later launches skip this block.
		if (JGVersion == null || !JGVersion.equals("2.01")) {
			for(int i=0; i <= 11; i++) {
				appContext.setProperty(i+"_loaded","false");
			}
			
			File path = new File(getFilesDir(),AppConfig.SKIN);
			FileUtils.delFolder(path.getAbsolutePath());
			if (!path.exists()) {
				path.mkdirs();
			}
			appContext.setProperty("JGVersion","2.01");
		}
		
		EventBus.getDefault().register(this);
		
		init = appContext.getProperty("initApp");
		SharedPreferences setting = getSharedPreferences(AppConfig.SETTING, Context.MODE_PRIVATE);
		
		// The app property wins; the setting.cfg preference is consulted only when the property is
		// absent or "no", and on first run both are written together.
		if (init == null || init.equals("no")) {
			init = setting.getString("init", "no");
		}
		
		if (init != null && !init.equals("no")) {
			loadingImageView = (ImageView) findViewById(R.id.start_loading);
			File savePath = new File(AppConfig.LAUNCH_IMAGE_SAVE_PATH);
			if (savePath.exists()) {
				loadingImageView.setImageBitmap(ImageUtils.getBitmapByFile(savePath));
			} else {
				loadingImageView.setImageResource(R.drawable.start_loading);
			}
			loadingImageView.setVisibility(View.VISIBLE);
		} else {
			isChoose = true;
			fragments = new ArrayList<Fragment>();
			// Guide pages are numbered 1 to 5.
			for(int i=1; i<6; i++) {
				fragments.add(ShowFragmentAdapter.ShowFragment.newInstance(i));
			}
			
			ShowFragmentAdapter mAdapter = new ShowFragmentAdapter(getSupportFragmentManager(),fragments);
			mViewPager = (ViewPager) findViewById(R.id.show_viewpager);
			mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
	
				@Override
				public void onPageScrolled(int i, float v, int j) {
					Log.v(TAG, i +","+ v +","+ j);
				}
	
				@Override
				public void onPageSelected(int i) {
				}
	
				@Override
				public void onPageScrollStateChanged(int i) {
					
				}
				
			});
			mStartButton = (Button) findViewById(R.id.show_start);
			mStartButton.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View view) {
					redirectTo();
				}
			});
			mViewPager.setAdapter(mAdapter);
			
			// The field init still holds "no" for this run, so onResume posts no timed redirect
			// and the guide stays until the button is pressed or an AppStartEvent arrives.
			appContext.setProperty("initApp", "ok");
			SharedPreferences.Editor Editor = setting.edit();
			Editor.putString("init", "ok");
			Editor.commit();
		}
	}
	
	
	@Override
	protected void onDestroy() {
		// Dropping pending messages stops the three-second redirect from starting MainActivity
		// after this screen is gone.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}


	@Override
	protected void onResume() {
		super.onResume();
		// Each resume in splash mode posts message 1 to run 3000 ms later.
		if ("ok".equals(init)) {
			mHandler.sendEmptyMessageDelayed(1, 3*1000);
		}
	}



	private class JgHandler extends Handler {
		
		private WeakReference<App_Start> mOuter;
		public JgHandler(App_Start activity) {
			mOuter = new WeakReference<App_Start>(activity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			// The message code is not checked; any message leads to the redirect.
			redirectTo();
		}
	}

}
