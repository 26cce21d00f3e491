/*
 * Runs a prize-wheel screen: a tap checks the stored gold balance against the cost of the next
 * draw, asks the server for a draw, and spins the wheel image to the sector the server picked.
 * Network callbacks pass their results to a Handler as messages, so the views are updated on the
 * thread that created it in onCreate. A second request fetches draw records: the user's own go
 * into a list, and other users' wins feed a ticker that the Handler cycles every three seconds by
 * re-posting a delayed message to itself. The start button stays disabled from the tap until
 * either a warning arrives or the spin animation ends.
 */
package com.norvatix.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welvivio.app.utils.ShareUtils;
import com.norvatix.app.R;
import com.norvatix.app.bean.BonusResult;
import com.norvatix.app.bean.LotteryResult;
import com.norvatix.app.bean.User;
import com.norvatix.app.core.AppClient;
import com.norvatix.app.core.AppException;
import com.norvatix.widget.ListViewForScrollView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import cz.msebera.android.httpclient.Header;

public class LotteryActivity extends BaseFragmentActivity {
	public static final String TAG = "Lottery";

	private ImageButton mBackImageButton ;
	private ImageButton mShareImageButton ;
	private ImageButton mLotteryStartImageButton ;
	private ImageView   mLotteryImageView ;
	private TextView    mLotteryNumTextView ;
	private TextView    mLotteryNextGoldTextView ;
	private ListViewForScrollView  		 mLotteryResult ;
	private LinearLayout 				 mLotteryRecord ;
	private TextView    				 mLotteryRecordOtherTv;
	/**
	 * Backing list of the adapter built in initView; the Handler clears and refills this same
	 * instance, so notifyDataSetChanged is enough to show new rows.
	 */
	private List<String>				 records = new ArrayList<String>() ; 
	private ArrayAdapter<String>         adapter;
	
	private final static int MSG_START_LOTTERY = 0x01 ;
	private final static int MSG_GET_RESULT    = 0x02 ;
	private final static int MSG_RESET_LOTTERY = 0x03 ;
	private final static int MSG_WARNING	   = 0x04 ;
	
	private JgHandler mHandler ;
	
	/**
	 * Gold cost of the next draw, compared with the stored balance on each tap; seeded in initView
	 * from the local draw count, then replaced by the server's figure after each accepted draw.
	 */
	private int nextgold = 0 ;
	/**
	 * Target rotation in degrees for the current prize, set by parseBonus; oldAngle keeps where
	 * the last spin ended and becomes the start of the next one.
	 */
	private int angle ;
	private int oldAngle ;
	private int rewardId ;
	/**
	 * Messages toasted after a spin, indexed directly by the prize id from the server.
	 */
	private String []rewardStrs = {
			"厉害啊，这么容易就被你抽到了七天vip",
			"神来之笔啊，你居然获得小红包！",
			"我去，人品大爆发啊！你获得大红包！",
			"你获得了1星河币啊有木有！",
			"神来之笔啊，你居然获得2星河币！",
			"哎呀，差一点就中了，再来一发！",
			
	};
	
	
	/**
	 * Other users' wins (type 1) that the ticker cycles through; every read and write is wrapped
	 * in synchronized on this list.
	 */
	private List<BonusResult> aBonusResult = new ArrayList<BonusResult>();
	/**
	 * Index of the ticker entry currently shown; it is not reset when the list is refilled.
	 */
	private int tmpABonusResult = 0;

	
	/**
	 * Holds the activity weakly and ignores messages once it has been collected; each message type
	 * maps to one UI step of the draw or ticker.
	 */
	private class JgHandler extends Handler{
		private WeakReference<LotteryActivity> mOuter ;
		
		public JgHandler(LotteryActivity activity){
			mOuter = new WeakReference<LotteryActivity>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			LotteryActivity outer = mOuter.get();
			if(null == outer){
				return ;
			}
			
			switch (msg.what) {
			case MSG_WARNING:
				// Sent when the server rejects the draw or the request fails; the user sees the
				// same message as for too little gold, and the button is enabled again.
				appContext.toast(R.string.lottery_lack_of_moeny, Toast.LENGTH_SHORT);
				mLotteryStartImageButton.setEnabled(true);
				mLotteryStartImageButton.setClickable(true);
				break;
			case MSG_START_LOTTERY:{
					final LotteryResult result = (LotteryResult)msg.obj ;
					parseBonus(result);
					// The server's cost replaces the local estimate from initView.
					nextgold = result.getNextgold();
					mLotteryNumTextView.setText("今天您已经抽奖"+ result.getLottery() + "次");
					appContext.addLotteryNum();
					mLotteryNextGoldTextView.setText("下次抽奖需要"+nextgold + "金币");	
					appContext.addLotteryNextGold();
						
					// Adds 2, 3 or 4 full turns so each spin looks different but still stops on
					// the same sector.
					int random = new Random().nextInt(3) + 2;
					// Rotates about the image centre; for example, with oldAngle 0, angle 240 and
					// random 3, the wheel turns from 0 to 1320 degrees.
					RotateAnimation rotate  =  
							new RotateAnimation(oldAngle,angle + 360*random, Animation.RELATIVE_TO_SELF, 0.5f, 
									Animation.RELATIVE_TO_SELF, 0.5f); 
					rotate.setDuration(5000);
					rotate.setInterpolator(new AccelerateDecelerateInterpolator()); 
					// Without fillAfter the wheel would snap back to its start once the animation
					// ends.
					rotate.setFillAfter(true);
					rotate.setAnimationListener(new Animation.AnimationListener(){
						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							// Reloads the user so the stored gold the next tap checks reflects
							// this draw.
							refreshUser();
							appContext.toast(rewardStrs[rewardId], Toast.LENGTH_SHORT);
							// The end angle is angle plus whole turns, so starting the next spin
							// at angle keeps the wheel from jumping.
							oldAngle = angle ;
							mLotteryStartImageButton.setEnabled(true);
							mLotteryStartImageButton.setClickable(true);
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}
						
					});
					mLotteryImageView.startAnimation(rotate);


				}
				break ;
			case MSG_GET_RESULT:
				List<BonusResult> result = (List<BonusResult>)msg.obj ;
				records.clear();
				synchronized (aBonusResult) {
					aBonusResult.clear();	
				
					for (BonusResult tmp : result) {
						// Type 0 marks the user's own records, which go to the list; the others go
						// to the ticker.
						if(0 == tmp.getType()){
							records.add(tmp.getTime()+ " 获得" + tmp.getPrize());
						} else{
							aBonusResult.add(tmp); 
						}
						
					}		
					if(!aBonusResult.isEmpty()){
						// Removing any pending tick first keeps only one self-repeating ticker
						// chain running.
						mHandler.removeMessages(MSG_RESET_LOTTERY);
						mHandler.sendEmptyMessageDelayed(MSG_RESET_LOTTERY, 3000);
					}else{
						// With no other users' wins the ticker area stays hidden.
						mLotteryRecord.setVisibility(View.GONE);
					}
					
					adapter.notifyDataSetChanged() ;
					
				}

				break ;
				
			case MSG_RESET_LOTTERY:
				mHandler.removeMessages(MSG_RESET_LOTTERY);
				String tmpString = null;
				
				synchronized (aBonusResult) {
					if (!aBonusResult.isEmpty()) {
						// The text is built by appending three parts, so it is cleared first or
						// entries would pile up.
						mLotteryRecordOtherTv.setText("");
						
						// Advances and wraps: with 3 entries the index goes 0 to 1 to 2 to 0; if
						// the list shrank, an index past the end wraps to 0.
						tmpABonusResult = tmpABonusResult + 1 < aBonusResult.size() ? tmpABonusResult + 1 : 0;
						
						tmpString = aBonusResult.get(tmpABonusResult).getName();			
						SpannableString spanString = new SpannableString(tmpString);
						// Name in green, fixed phrase in white, prize in gold, each span covering
						// its whole part.
						ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(R.color.green));
						spanString.setSpan(span, 0, tmpString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						mLotteryRecordOtherTv.append(spanString);
				
						tmpString = "刚刚获得了";			
						SpannableString spanString1 = new SpannableString(tmpString);
						ForegroundColorSpan span1 = new ForegroundColorSpan(getResources().getColor(R.color.white));
						spanString1.setSpan(span1, 0, tmpString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						mLotteryRecordOtherTv.append(spanString1);
						
						tmpString = aBonusResult.get(tmpABonusResult).getPrize();			
						SpannableString spanString2 = new SpannableString(tmpString);
						ForegroundColorSpan span2 = new ForegroundColorSpan(getResources().getColor(R.color.gold));
						spanString2.setSpan(span2, 0, tmpString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						mLotteryRecordOtherTv.append(spanString2);
		
						
						mLotteryRecord.setVisibility(View.VISIBLE);
					}
				}
					
				// Re-posts itself even when the list is empty, so the ticker keeps running until
				// onPause or onDestroy removes it.
				mHandler.sendEmptyMessageDelayed(MSG_RESET_LOTTERY, 3000);
				break;

			
			default:
				break;
			}	
		}
	}
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
      	setContentView(R.layout.page_lottery);
		
		mHandler = new JgHandler(this);
		initView();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Refetches on every resume, which restarts the ticker that onPause stopped.
		getBonusResult() ;
	}
	

	@Override
	protected void initView() {
		mBackImageButton = (ImageButton)findViewById(R.id.lottery_back);
		mShareImageButton = (ImageButton)findViewById(R.id.lottery_share);
		mLotteryImageView = (ImageView)findViewById(R.id.lottery_panel);
		mLotteryStartImageButton = (ImageButton)findViewById(R.id.lottery_start);
		
		mBackImageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LotteryActivity.this, MainActivity.class);
				startActivity(intent);
				finish();
			}
		});
		
		mShareImageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		    	ShareUtils.showShare(appContext, true,appContext.getSharePath(), "我在星河视频中抽到了神秘大奖，快来一起玩耍吧，还可以看最新视频和最全直播哦！");
			}
		});
		
		mLotteryStartImageButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				try {
					// parseInt throws if the property is missing or not a number, which lands in
					// the catch below.
					int gold = Integer.parseInt(appContext.getProperty("user.gold"));
					if(nextgold > gold){
						appContext.toast(R.string.lottery_lack_of_moeny, Toast.LENGTH_SHORT);
					}else if(appContext.isNetworkConnected()){
						// Disabling until a warning or the end of the spin stops a second draw
						// from starting while one is in flight.
						mLotteryStartImageButton.setEnabled(false);
						mLotteryStartImageButton.setClickable(false);
						getBonus();
						// Also refetches the records so the list and ticker can pick up the new
						// draw.
						getBonusResult();
					}else{
						appContext.toast("网络连接失败，无法抽奖！",Toast.LENGTH_SHORT);
					}
				} catch (Exception e) {
					appContext.toast("对不起，抽奖出错了",Toast.LENGTH_SHORT);
				}
			}
		});
		
		mLotteryNumTextView = (TextView)findViewById(R.id.lottery_num_txt);	
		mLotteryNumTextView.setText("今天您已经抽奖"+ appContext.getLotteryNum() + "次");

		mLotteryNextGoldTextView = (TextView)findViewById(R.id.lottery_nextgold_txt);
		// Estimate before any server reply, 30 gold per draw: after 2 draws a non-VIP user needs
		// (2 + 1) * 30 = 90, a VIP user 2 * 30 = 60.
		nextgold = appContext.isVip() ?  appContext.getLotteryNum() * 30 : (appContext.getLotteryNum() + 1) *30 ;
		mLotteryNextGoldTextView.setText("下次抽奖需要"+nextgold + "金币");
		
		mLotteryResult = (ListViewForScrollView)findViewById(R.id.my_lottery_result);
		mLotteryRecord =(LinearLayout)findViewById(R.id.lottery_record_other);
		mLotteryRecord.setVisibility(View.GONE);		
		mLotteryRecordOtherTv  = (TextView)findViewById(R.id.lottery_record_other_tv);
		adapter = new ArrayAdapter<String>(this, R.layout.lottery_record_listitem, records);
		mLotteryResult.setAdapter(adapter);
	}
	
	private void getBonus(){
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("user_id", appContext.getLoginId());
		params.put("user_token", appContext.getLoginToken());
		AppClient.get("https://api.videoapp.example/api/action=bonus2", params, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] responseBytes) {
				MobclickAgent.onEvent(appContext, "NetWorkRequest_Action:getbonus");
				LotteryResult result = JSONObject.parseObject(new String(responseBytes), LotteryResult.class);
				// Only a parsed result whose getVaild() is 0 starts the spin; a null result or any
				// other value takes the warning path.
				if(null != result && 0 == result.getVaild()){		
					Message msg = mHandler.obtainMessage(MSG_START_LOTTERY, result);
					mHandler.sendMessage(msg);		
				}else{
					mHandler.sendEmptyMessage(MSG_WARNING);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,byte[] responseBytes, Throwable error) {
				mHandler.sendEmptyMessage(MSG_WARNING);
			}
			
		});
	}
	
	
	private void getBonusResult(){
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("user_login",appContext.isLogin());
		params.put("user_id", appContext.getLoginId());
		params.put("user_token", appContext.getLoginToken());
		AppClient.get("https://api.videoapp.example/api/action=getbonus", params, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] responseBytes) {
				MobclickAgent.onEvent(appContext, "NetWorkRequest_Action:getbonus");
				List<BonusResult> result = new ArrayList<BonusResult>();
				JSONObject object = JSON.parseObject(new String(responseBytes));
				if(object.containsKey("valid")){
					int valid = object.getIntValue("valid");
					if(0 == valid){
						int pcount = object.getIntValue("pcount");	
						if(pcount > 0){
							JSONArray array = object.getJSONArray("personal");
							BonusResult bonusResult = null ;
							// Walks as many entries as the reported count; an entry that fails to
							// parse is skipped rather than ending the loop.
							for(int i = 0 ; i < pcount ; i++){
								bonusResult = null ;
								try {
									bonusResult = BonusResult.parse(array.get(i).toString());
									bonusResult.setType(0);
								} catch (AppException e) {
									e.printStackTrace();
									continue;
								}							
								result.add(bonusResult);
							}
						}
						
						// Entries from the all array are tagged type 1 so the Handler routes them
						// to the ticker.
						int acount = object.getIntValue("acount");
						if(acount > 0){
							JSONArray array = object.getJSONArray("all");
							BonusResult bonusResult = null ;
							for(int i = 0 ; i < acount ; i++){
								bonusResult = null ;
								try {
									bonusResult = BonusResult.parse(array.get(i).toString());
									bonusResult.setType(1);
								} catch (AppException e) {
									e.printStackTrace();
									continue;
								}								
								result.add(bonusResult);
							}
						}		
					}
				}
					
				// An empty result sends nothing, so the list and ticker keep their previous
				// contents.
				if(result.size() > 0){
					Message msg = mHandler.obtainMessage(MSG_GET_RESULT, result);
					mHandler.sendMessage(msg);		
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,byte[] responseBytes, Throwable error) {
			}
			
		});
	}
	
	// Each prize occupies a 60 degree sector of the wheel
	private void parseBonus(LotteryResult result){
		rewardId = result.getId();
		// For example, id 2 gives 360 - 120 = 240 degrees.
		angle = 360 - rewardId * 60;
	}
	
	private void refreshUser(){
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("user_id", appContext.getLoginId());
		params.put("user_token", appContext.getLoginToken());
		
		AppClient.get("https://api.videoapp.example/api/action=userinfo", params, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBytes) {
				MobclickAgent.onEvent(appContext, "NetWorkRequest_Action:userinfo");
				try {
					User user = User.parseJson(new String(responseBytes));
					// Saving the parsed user updates the stored login info that the next tap reads
					// its gold from.
					appContext.saveLoginInfo(user);
				} catch (AppException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,byte[] responseBytes, Throwable error) {
				
			}
		});
	}
	

	@Override
	public void onPause() {
		super.onPause();
		// Stops the ticker while the screen is not visible.
		mHandler.removeMessages(MSG_RESET_LOTTERY);
	}
	
	@Override
	protected void onDestroy() {
		// A null token removes every pending message and callback, so no delayed tick runs after
		// the activity is gone.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
	
}
