/*
 * Fetches the barrage list for one video and passes it to the UI as playback state changes.
 * onStartCommand reads a non-negative video id, cancels any earlier request and fetches the list.
 * On success it fills the static list and marks the service initialised; on failure or a bad id
 * the service stops itself. BarrageChangeEvents from the EventBus then drive a small state machine
 * that queues messages on JgHandler. On start, JgHandler posts one BarrageShowEvent carrying the
 * whole list; on pause or stop it clears pending messages. Events that arrive before
 * initialisation are only logged.
 */
package com.norvatix.app.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.norvatix.app.bean.Barrage;
import com.norvatix.app.core.AppClient;
import com.norvatix.app.core.AppContext;
import com.norvatix.event.BarrageChangeEvent;
import com.norvatix.event.BarrageShowEvent;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cz.msebera.android.httpclient.Header;

/**
 * 弹幕service
 */
public class BarrageService extends Service {
	private static final String TAG = "BarrageService";
	public static final int BARRAGE_STATE_START = 0;
	public static final int BARRAGE_STATE_PAUSE = 1;
	public static final int BARRAGE_STATE_STOP = 2;
	public static final int BARRAGE_STATE_SEEK = 3;
	public static final String EXTRA_VIDEO_ID = "videoId";
	/**
	 * Static and read by JgHandler; onDestroy sets it back to null.
	 */
	private static List<Barrage> barrages;
	private AppContext appContext;
	private int checkId = -1;
	private RequestHandle requestHandle;
	private JgHandler mHandler;
	private static final int MSG_START_BARRAGE = 1;
	private static final int MSG_STOP_BARRAGE = 2;
	private static final int MSG_SHOW_BARRAGE = 3;
	private boolean isInit = false;
	private boolean isReady = false;
	public static final int TIME_SLICE = 1000;
	private int time = 0;
	/**
	 * Starts as STOP and becomes START when the fetch succeeds, so a later START event equals
	 * curState and queues nothing.
	 */
	private int curState = BARRAGE_STATE_STOP;
	private static int curPos = 0;
	/**
	 * Set when a list arrives or playback starts, and cleared once a show message is queued, so
	 * each start shows the list at most once.
	 */
	private static boolean modeFlag = false;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		EventBus.getDefault().register(BarrageService.this);
		mHandler = new JgHandler(BarrageService.this);
		appContext = (AppContext) getApplicationContext();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			checkId = intent.getIntExtra(EXTRA_VIDEO_ID, -1);
			if (checkId >= 0) {
				//再次请求时，取消掉之前的
				if (requestHandle != null)
					requestHandle.cancel(true);
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("video_checkedid", checkId);
				requestHandle = AppClient.get("http://api.app.example/api/action=getbarrage", params,
						new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int parentPosition, Header[] headers, byte[] data) {
						MobclickAgent.onEvent(appContext, "NetWorkRequest_Action:getbarrage");
						JSONObject res = JSON.parseObject(new String(data));
						// The loop trusts this count, so it must not exceed the length of the
						// contents array.
						int count = res.getIntValue("count");//弹幕数
						JSONArray array = res.getJSONArray("contents");
						barrages = new ArrayList<Barrage>();
						for (int i = 0; i < count; i++) {
							Barrage bar = JSONObject.parseObject(array.getString(i), Barrage.class);
							barrages.add(bar);
						}
						isInit = true;
						modeFlag = true;
						curState = BARRAGE_STATE_START;//设置初始状态
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] data, Throwable error) {
						Log.e(TAG, "getbarrage request failed, status:" + statusCode, error);
						stopSelf();
					}
				});
			} else {
				Log.e(TAG, "video checkId is illegal");
				stopSelf();
			}
		}
		// The system will not restart the service with a null intent after killing it.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		try {
			if (requestHandle != null) {
				requestHandle.cancel(true);
				requestHandle = null;
			}
			barrages = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
		EventBus.getDefault().unregister(BarrageService.this);
		// Drops queued start and show messages so none run after the service is gone.
		mHandler.removeCallbacksAndMessages(null);
	}

	public void onEvent(BarrageChangeEvent e) {
		int mode = e.getMode();
		time = e.getTime();
		if (mode == BARRAGE_STATE_START)
			isReady = true;
		if (isInit) {
			// An event with the same mode as the current state does nothing; only a change acts.
			if (curState != mode) {
				curState = mode;
				switch (mode) {
				case BARRAGE_STATE_START:
					isReady = true;
					modeFlag = true;
					Log.v(TAG, "curMode:start;curTime:" + time);
					Message msg = mHandler.obtainMessage(MSG_START_BARRAGE, Integer.valueOf(time));
					mHandler.sendMessage(msg);
					break;
				case BARRAGE_STATE_PAUSE:
					mHandler.sendEmptyMessage(MSG_STOP_BARRAGE);
					break;
				case BARRAGE_STATE_SEEK:
					isReady = true;
					break;
				case BARRAGE_STATE_STOP:
					mHandler.sendEmptyMessage(MSG_STOP_BARRAGE);
					// Stopping leads to onDestroy, which cancels the request and clears the list.
					stopSelf();
					break;
				default:
					break;
				}
			}
		} else {
			Log.v(TAG, "barrages initialization not finish");
		}
	}

	private class JgHandler extends Handler {
		/**
		 * A weak reference does not keep the service alive; once it is collected, handleMessage
		 * does nothing.
		 */
		private WeakReference<BarrageService> mOuter;

		public JgHandler(BarrageService service) {
			mOuter = new WeakReference<BarrageService>(service);
		}

		@Override
		public void handleMessage(Message msg) {
			BarrageService service = mOuter.get();
			if (service != null) {
				switch (msg.what) {
				case MSG_START_BARRAGE:
					mHandler.removeMessages(MSG_START_BARRAGE);
					if (barrages != null && barrages.size() > 0) {
						if (modeFlag) {
							Message newMsg = mHandler.obtainMessage(MSG_SHOW_BARRAGE);
							mHandler.sendMessage(newMsg);
							modeFlag = false;
						}
					}
					break;
				case MSG_STOP_BARRAGE:
					mHandler.removeMessages(MSG_START_BARRAGE);
					mHandler.removeMessages(MSG_SHOW_BARRAGE);
					break;
				case MSG_SHOW_BARRAGE:
					mHandler.removeMessages(MSG_SHOW_BARRAGE);
					if (barrages != null && barrages.size() > 0) {
						BarrageShowEvent event = new BarrageShowEvent();
						event.setBarrages(barrages);
						// The count is the full list size; the event carries every barrage at
						// once, not a time slice.
						event.setNum(barrages.size());
						EventBus.getDefault().post(event);
					}
					break;
				default:
					break;
				}
			}
		}
	}
}
