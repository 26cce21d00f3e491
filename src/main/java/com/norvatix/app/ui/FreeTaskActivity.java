/*
 * Shows the user's cached gold balance, a daily check-in button and a list of missions whose
 * bonuses can be claimed, each backed by a GET request through AppClient. Each request's callback
 * parses the JSON reply and posts a message code to JgHandler, which runs on the main thread and
 * updates the views, the cached "user.gold" property and the adapter. The balance is kept as a
 * string property and is raised locally by each reward rather than being reloaded. A mission row's
 * button is locked when JgHandler receives MSG_COMPLETE_MISSION, which the adapter can send
 * because it is given mHandler, and it is unlocked again when the bonus reply comes back, whether
 * it succeeds or fails.
 */
package com.norvatix.app.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.norvatix.app.R;
import com.norvatix.app.adapter.MissionAdapter;
import com.norvatix.app.bean.Mission;
import com.norvatix.app.core.AppClient;
import com.norvatix.app.core.AppException;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cz.msebera.android.httpclient.Header;

/**
 * 免费领金币页面
 * 
 */
public class FreeTaskActivity extends BaseFragmentActivity {
	private static final String TAG = "FreeTask"; 

	/**
	 * Message codes passed from the HTTP callbacks to JgHandler; each request has one success code
	 * and one failure code.
	 */
	private static final int MSG_CHECK_SUCCEED = 1;
	private static final int MSG_CHECK_FAILED = 2;
	private static final int MSG_LOAD_MISSION_SUCCEED = 3;
	private static final int MSG_LOAD_MISSION_FAILED = 4;
	private static final int MSG_GET_MISSION_BONUS_SUCCEED = 5;
	private static final int MSG_GET_MISSION_BONUS_FAILED = 6;
	/**
	 * Public so that MissionAdapter, which holds mHandler, can ask for a bonus claim; arg1 carries
	 * the mission id and arg2 the list position.
	 */
	public static final int MSG_COMPLETE_MISSION = 7;

	private TextView mCurGoldTextView;//当前金额

	private View mBackView;//返回按钮图

	/**
	 * Cleared in onDestroy so that queued messages don't reach a finished activity.
	 */
	private JgHandler mHandler;//句柄

	private Button mCheckinButton;//签到按钮

	/**
	 * Replaced by a fresh list on each mission load; the adapter receives the new list only in
	 * MSG_LOAD_MISSION_SUCCEED.
	 */
	private List<Mission> missions;
	private ListView mMissionListView;//任务列表view的
	private MissionAdapter missionAdapter;//任务列表数据适配器

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The handler must exist before initView, because the adapter is given it there and
		// loadMisssion starts a request whose callbacks post to it.
		mHandler = new JgHandler(this);
		setContentView(R.layout.page_task);
		initView();
	}

	@Override
	protected void onDestroy() {
		// Drops any pending messages; JgHandler also guards, through its weak reference, against
		// an activity that has been collected.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	protected void initView() {
		//实例化和初始化各种控件
		mBackView = findViewById(R.id.freegold_setting_back_img);
		mBackView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FreeTaskActivity.this.finish();
			}
		});
		
		mCurGoldTextView = (TextView) findViewById(R.id.setting_freegold_cur);
		// The cached balance is shown as stored; when nothing is cached the text falls back to
		// "unknown".
		String gold = appContext.getProperty("user.gold");//得到金金额
		if (gold != null) {
			mCurGoldTextView.setText(gold);
		}else{
			mCurGoldTextView.setText("未知");//没有得到
		}
		
		mCheckinButton = (Button) findViewById(R.id.freegold_checkin_btn);
		// The starting button state follows the local check-in flag; MSG_CHECK_SUCCEED later
		// switches the button to the same "claimed" look.
		if (appContext.isCheckin()) {//判断是否已签到
			mCheckinButton.setText("已领取");
			mCheckinButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.vip_background3));
		} else {//签到状态
			mCheckinButton.setText("签到");
			mCheckinButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.vip_background2));
		}
		mCheckinButton.invalidate();
		mCheckinButton.setOnClickListener(new View.OnClickListener() {
			// Per-listener timestamp, updated only by accepted taps: taps at t and t+600 ms give
			// one action, and a third tap at t+1200 ms is handled again.
			long lastClick = 0;
			@Override
			public void onClick(View v) {
				if (System.currentTimeMillis() - lastClick < 1000) {//控制连续点击(1S内)
					return;
				}
				if (appContext.isCheckin()) {//是否已经签到
					appContext.toast("不能重复领取奖励了哦！",Toast.LENGTH_SHORT);
				} else {
					// Disabled until the check-in reply arrives; both MSG_CHECK_SUCCEED and
					// MSG_CHECK_FAILED make it clickable again.
					mCheckinButton.setClickable(false);
					postCheck();//签到
				}
				lastClick = System.currentTimeMillis();
			}
		});

		// Starts empty so the list view has an adapter before the first load finishes.
		missions = new ArrayList<Mission>();
		missionAdapter = new MissionAdapter(appContext, missions, mHandler);
		mMissionListView = (ListView) findViewById(R.id.freegold_task_listview);
		mMissionListView.setAdapter(missionAdapter);

		loadMisssion();//加载任务列表
	}

	/**
	 * Sends the check-in request with the login id and token.
	 */
	private void postCheck() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("user_id", appContext.getLoginId());
		params.put("user_token", appContext.getLoginToken());
		AppClient.get("https://api.app.example/api/action=postcheck", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						MobclickAgent.onEvent(appContext, "NetWorkRequest_Action:postcheck");
						JSONObject jsonObject = JSON.parseObject(new String(
								responseBody));
						String success = jsonObject.getString("valid");
						String isRepeat = jsonObject.getString("success");
						//用户获得的金币数量
						String goldNum = jsonObject.getString("user_gold");
						// Packs the two flags and the reward into one underscore-joined string;
						// the handler splits it and reads index 2 as the reward, so "0_1_20" means
						// 20.
						String result = success + "_" + isRepeat + "_" + goldNum;
						// Success needs "valid" to equal "0", "success" to equal "1" and
						// "user_gold" to be present; any other reply counts as failure.
						if ("0".equals(success) && "1".equals(isRepeat) && goldNum != null) {
							Message msg = mHandler.obtainMessage(MSG_CHECK_SUCCEED, result);
							mHandler.sendMessage(msg);
						}else{
							mHandler.sendEmptyMessage(MSG_CHECK_FAILED);
						}
						
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						mHandler.sendEmptyMessage(MSG_CHECK_FAILED);
					}
				});
	}

	/**
	 * Loads the mission groups and flattens them into one list for the adapter.
	 */
	private void loadMisssion() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("user_id", appContext.getLoginId());
		params.put("user_token", appContext.getLoginToken());
		AppClient.get("https://api.app.example/api/action=missioninfo",
				params, new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int state, Header[] headers,
							byte[] responseBody) {
						MobclickAgent.onEvent(appContext, "NetWorkRequest_Action:missioninfo");
						JSONObject object = JSON.parseObject(new String(
								responseBody));
						//这里不从root节点分析单个Mission，因为每组第一个Mission的title是直接保存再jsonobject中的，而不是contents的数组中。
						//所以，从外到内，逐个分层解析：
						JSONArray missionArray = object.getJSONArray("mission_info");
						
						int missionCount = missionArray.size();
						// The new list is built in the callback and only handed to the adapter
						// later, inside the handler.
						missions = new ArrayList<Mission>();
						for(int i=0; i<missionCount; i++){
							JSONObject jobj = missionArray.getJSONObject(i);
							String title = jobj.getString("title");
							// The group's "count" decides how many entries are read from
							// "contents", not the size of that array.
							int count = jobj.getIntValue("count");
							JSONArray tempArray = jobj.getJSONArray("contents");
							
							for(int j=0; j<count; j++){
								try {
									Mission m = Mission.parse(tempArray.getJSONObject(j));
									// Only the first mission of each group gets the group title
									// and the first flag; a group "Daily" with three entries gives
									// three missions, and only the first is titled "Daily".
									if(j == 0){
										m.setFirst(true);
										m.setTitle(title);
									}
									missions.add(m);
									
								} catch (AppException e) {
									e.printStackTrace();
								}
							}
						}
						if (missions != null) {
							Message msg = mHandler.obtainMessage(MSG_LOAD_MISSION_SUCCEED);
							mHandler.sendMessage(msg);
						}else{
							mHandler.sendEmptyMessage(MSG_LOAD_MISSION_FAILED);
						}
						
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						mHandler.sendEmptyMessage(MSG_LOAD_MISSION_FAILED);
					}

				});
	}
	
	/**
	 * Claims one mission's bonus; pos travels in arg2 so the handler can find the list row again.
	 */
	private void getMissionBonus(final int mission_id, final int pos){
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("user_id", appContext.getLoginId());
		params.put("user_token", appContext.getLoginToken());
		params.put("mission_id", mission_id);
		AppClient.get("https://api.app.example/api/action=completemission",
				params, new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						JSONObject object = JSON.parseObject(new String(
								responseBody));
						// -1 means no reward; "user_gold" is read only when "valid" is not 1, and
						// any value of zero or more counts as success and is sent in arg1.
						int gold = -1;
						if(object.getInteger("valid") != 1){
							gold = object.getIntValue("user_gold");
						}
						if(gold >= 0){
							Message msg = mHandler.obtainMessage(MSG_GET_MISSION_BONUS_SUCCEED, gold, pos);
							mHandler.sendMessage(msg);
						}else{
							Message msg = mHandler.obtainMessage(MSG_GET_MISSION_BONUS_FAILED, 0, pos);
							mHandler.sendMessage(msg);
						}						
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						Message msg = mHandler.obtainMessage(MSG_GET_MISSION_BONUS_FAILED, 0, pos);
						mHandler.sendMessage(msg);
					}

				});
	}

	/**
	 * Static and holding only a weak reference, so queued messages don't keep the activity alive;
	 * messages that arrive after it is collected are ignored.
	 */
	private static class JgHandler extends Handler {
		private WeakReference<FreeTaskActivity> mOuter;

		public JgHandler(FreeTaskActivity activity) {
			mOuter = new WeakReference<FreeTaskActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			FreeTaskActivity outer = mOuter.get();
			if (outer == null)
				return;
			
			switch (msg.what) {
			case MSG_CHECK_SUCCEED:
				outer.mCheckinButton.setClickable(true);
				String checkStr = (String) msg.obj;
				// Index 2 is the reward packed by postCheck, so "0_1_20" gives 20.
				String[] info = checkStr.split("_");
				int goldNum = Integer.parseInt(info[2]);
				
				// Marks check-in locally so later taps show the repeat toast instead of sending
				// another request.
				outer.appContext.checkIn();
				String gold = outer.appContext.getProperty("user.gold");//得到缓存当前金币数
				if (gold != null) {
					// A cached balance of "100" plus a reward of 20 is stored and shown as "120";
					// a cached value that is not a number leaves the cache unchanged and shows
					// "unknown".
					try{
						int curGold = Integer.parseInt(gold);//得到数值
						curGold += goldNum;//领取金币后当前金额加上领取金额等于领取后金额
						outer.appContext.setProperty("user.gold", "" + curGold);//设置数值缓存
						outer.mCurGoldTextView.setText("" + curGold);//当前金币控件显示值
					}catch(Exception e){
						e.printStackTrace();
						outer.mCurGoldTextView.setText("未知");//出现异常显示未知
					}						
				}else{
					outer.mCurGoldTextView.setText("未知");
				}
				//更新签到按钮的图片和显示的内容
				outer.mCheckinButton.setText("已领取");
				outer.mCheckinButton.setBackgroundResource(R.drawable.vip_background3);
				outer.appContext.toast("您成功领取"+checkStr.split("_")[2]+"金币！",Toast.LENGTH_SHORT);
				break;
			case MSG_CHECK_FAILED:
				outer.mCheckinButton.setClickable(true);
				outer.appContext.toast("签到失败",Toast.LENGTH_SHORT);
				break;
			case MSG_LOAD_MISSION_SUCCEED:
				// Hands over the newly parsed list, because loadMisssion replaced the missions
				// field instead of filling the adapter's list.
				outer.missionAdapter.setMissions(outer.missions);
				outer.missionAdapter.notifyDataSetChanged();
				break;
			case MSG_LOAD_MISSION_FAILED:
				outer.appContext.toast("加载任务失败",Toast.LENGTH_SHORT);
				break;
			case MSG_GET_MISSION_BONUS_SUCCEED:
				int mgold = msg.arg1;
				String cachedGold = outer.appContext.getProperty("user.gold");//得到缓存当前金币数
				if (cachedGold != null) {
					try{
						int curGold = Integer.parseInt(cachedGold);
						curGold += mgold;
						outer.appContext.setProperty("user.gold", "" + curGold);
						outer.mCurGoldTextView.setText("" + curGold);
					}catch(Exception e){
						e.printStackTrace();
						outer.mCurGoldTextView.setText("未知");//出现异常显示未知
					}
				}else{
					outer.mCurGoldTextView.setText("未知");
				}
				int pos = msg.arg2;
				// pos is an adapter position; that mission is set to state 2 and the list is
				// redrawn.
				Mission m = (Mission) outer.missionAdapter.getItem(pos);
				m.setState(2);
				outer.missionAdapter.notifyDataSetChanged();
				outer.appContext.toast("恭喜你完成任务，获取到"+mgold+"个金币！",Toast.LENGTH_SHORT);
				//return button to clickable state.
				outer.setButtonClickable(msg.arg2, true);
				break;
			case MSG_GET_MISSION_BONUS_FAILED:
				//restore button clickable state.
				outer.setButtonClickable(msg.arg2, true);	
				break;
			// Locks the row's button before sending the request, so a second tap cannot send
			// another claim while one is pending.
			case MSG_COMPLETE_MISSION:
				int missionid = msg.arg1;
				int position = msg.arg2;
				outer.setButtonClickable(position, false);
				outer.getMissionBonus(missionid, position);
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * lock/unlock the button for a particular list item.
	 * @param position
	 * @param clickable	true - enable the button.<p>
	 * 			false - disable the button.
	 */
	private void setButtonClickable(int position, boolean clickable){
		// getChildAt takes an index among the visible rows, so the adapter position is shifted by
		// the first visible position: position 7 with row 5 at the top is child 2. A row scrolled
		// off screen gives null, and nothing changes.
		View itemView = mMissionListView.getChildAt(position - mMissionListView.getFirstVisiblePosition());
		if(itemView != null){
			Button btn = (Button) itemView.findViewById(R.id.freegold_list_btn);//找到该项的按钮
			if(btn != null){
				btn.setClickable(clickable);
			}
		}		
	}
}
