/*
 * Runs a prize-wheel screen where each spin costs gold and the wheel animates to the angle the
 * server returns. The start button checks the locally stored gold against nextgold, disables
 * itself, and starts getBonus and getBonusResult on background threads. Both threads post to
 * getBonusHandler, so all UI work runs on the main thread. A spin result maps the server angle to
 * a reward through parseBonus, updates gold and cost, and animates the wheel; the animation's end
 * re-enables the button. Record lists are split into the user's own list and a ticker of other
 * users' wins, which the handler advances every 3 seconds until onPause removes the pending tick.
 */
package com.norvatix.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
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

import com.welvivio.app.utils.ImageUtils;
import com.welvivio.app.utils.ShareUtils;
import com.norvatix.app.R;
import com.norvatix.app.bean.BonusResult;
import com.norvatix.app.bean.User;
import com.norvatix.app.core.AppClientV2;
import com.norvatix.app.core.AppContext;
import com.norvatix.app.core.AppException;
import com.norvatix.widget.ListViewForScrollView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class Lottery extends BaseFragmentActivity {
	
	public static final String TAG = "Lottery";

	/**
	 * Handler message code for a fresh record list; codes 1, 2 and -1 are used as plain literals
	 * for spin outcomes.
	 */
	private static final int BONUSRESULT = 3;
	
	/**
	 * Self-rescheduling handler message code that advances the ticker of other users' wins.
	 */
	private static final int ABonusCycle = 4;
	
	private static final int REFRESH_USER = 5;
	
    private ImageButton mBackImageButton;

    private ImageButton mShareImageButton;
    
    private ImageView mLotteryImageView;
    
    private ImageButton mLotteryStartImageButton;
    
    private ArrayAdapter<String> adapter;
    
    private ListViewForScrollView mLotteryResult;
    
    private LinearLayout mLotteryRecord;
    
    private List<String> records = new ArrayList<String>();
    
    private TextView mLotteryRecordOtherTv;
    
    private TextView mLotteryNumTextView;
    
    /**
     * Gold cost of the next spin; the click check and the gold deduction in the handler both read
     * it.
     */
    private int nextgold = 0;
    
    private int lotteryNum = 0;
    
    private TextView mLotteryNextGoldTextView;
    
    /**
     * Index into rewardStrs set by parseBonus; 1 and 2 also add gold in the handler.
     */
    private int rewardId;
    
    /**
     * Angle the wheel visibly rests at, used as the start of the next rotation.
     */
    private int oldAngle;
    
    /**
     * Target angle from parseBonus, equal to 360 minus the normalized server angle.
     */
    private int angle;
    
    /**
     * Order must match the rewardId sectors in parseBonus, indices 0 to 5.
     */
    private String[] rewardStrs = new String[]{"厉害啊，这么容易就被你抽到了七天vip", 
            "神来之笔啊，你居然获得小红包！", 
            "我去，人品大爆发啊！你获得大红包！", 
            "你获得了1玖果币啊有木有！", 
            "神来之笔啊，你居然获得2玖果币！",
            "哎呀，差一点就中了，再来一发！" };
    
    private AppContext appContext;
    
    /**
     * Other users' wins shown one at a time; access from the handler is wrapped in synchronized
     * blocks.
     */
    private List<BonusResult> aBonusResult = new ArrayList<BonusResult>();;
    
    /**
     * Index of the ticker entry shown last; it is reset when it falls outside the list.
     */
    private int tmpABonusResult = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_lottery);
        
        appContext = (AppContext) getApplicationContext();
        
        initView();
        
        changeSkin();
        changeColor();
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	
    	// Reloads the record lists on each resume, which also restarts the ticker that onPause
    	// stopped.
    	getBonusResult(appContext.getLoginId(), appContext.getLoginToken());
    }

    @Override
    protected void initView() {
        mBackImageButton = (ImageButton) findViewById(R.id.lottery_back);
        mShareImageButton = (ImageButton) findViewById(R.id.lottery_share);
        
        mLotteryImageView = (ImageView) findViewById(R.id.lottery_panel);
        mLotteryStartImageButton = (ImageButton) findViewById(R.id.lottery_start);
        
        mBackImageButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Lottery.this, PageMainFragmentActivity.class);
				startActivity(intent);
				finish();
			}
		});
        
        mShareImageButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ShareUtils.showShare(appContext, true, appContext.getSharePath(), "我在玖果视频中抽到了神秘大奖，快来一起玩耍吧，还可以看最新视频和最全直播哦！");
				
			}
		});
        
        mLotteryStartImageButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					// A missing or non-numeric stored value makes parseInt throw, which lands in
					// the catch and shows the error toast.
					String tmpgold = appContext.getProperty("user.gold");

					int gold = Integer.parseInt(tmpgold);
					
					if (nextgold > gold) {
						appContext.toast(R.string.lottery_lack_of_moeny, Toast.LENGTH_SHORT);
					} else {
						if (appContext.isNetworkConnected()) {
							// Disabled so a second tap cannot start another spin; only the handler
							// paths for codes 1 (at animation end), 2 and -1 turn it back on.
							mLotteryStartImageButton.setEnabled(false);
							mLotteryStartImageButton.setClickable(false);
							
							getBonus(appContext.getLoginId(), appContext.getLoginToken());
							
							// Runs in parallel with the spin request, so the record list may
							// refresh before or after the spin result arrives.
							getBonusResult(appContext.getLoginId(),appContext.getLoginToken());
							
						} else {
							appContext.toast("网络连接失败，无法抽奖！", Toast.LENGTH_SHORT);
						}
					}
				} catch (Exception e) {
					appContext.toast("对不起，抽奖出错了", Toast.LENGTH_SHORT);
				}
			}
		});
        
        mLotteryNumTextView = (TextView) findViewById(R.id.lottery_num_txt);
        mLotteryNumTextView.setText("今天您已经抽奖" + appContext.getLotteryNum() + "次");
        
        mLotteryNextGoldTextView = (TextView) findViewById(R.id.lottery_nextgold_txt);
        // A VIP pays 30 per spin already taken, others pay for one more; two spins so far gives 60
        // for a VIP and 90 otherwise.
        nextgold = appContext.isVip() ? appContext.getLotteryNum() * 30 : (appContext.getLotteryNum() + 1) * 30;
        mLotteryNextGoldTextView.setText("下次抽奖需要" + nextgold + "金币");
        
        mLotteryResult = (ListViewForScrollView) findViewById(R.id.my_lottery_result);
        mLotteryRecord = (LinearLayout) findViewById(R.id.lottery_record_other);
        // Kept hidden until the ticker has an entry to show.
        mLotteryRecord.setVisibility(View.GONE);
        
        mLotteryRecordOtherTv = (TextView) findViewById(R.id.lottery_record_other_tv);
        
        // The adapter wraps records itself, so the handler changes that list in place and then
        // calls notifyDataSetChanged.
        adapter = new ArrayAdapter<String>(this, R.layout.lottery_record_listitem, records);
		mLotteryResult.setAdapter(adapter);
    }
    
    //获取抽奖结果
    private void getBonus(final int userId, final String userToken) {
        new Thread() {
            public void run() {
                try {
                    int[] result = AppClientV2.getBonus(appContext, userId, userToken);
                    // The array holds the wheel angle, today's spin count, and an optional next
                    // cost; a negative first value becomes code 2, and anything else, including an
                    // exception, becomes -1.
                    if (result != null && result.length >= 2 && result[0] >= 0) {
                        Message msg = getBonusHandler.obtainMessage(1, result);
                        getBonusHandler.sendMessage(msg);
                    } else if (result[0] < 0) {
                    	getBonusHandler.sendEmptyMessage(2);
                    } else {
                    	getBonusHandler.sendEmptyMessage(-1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    getBonusHandler.sendEmptyMessage(-1);
                }
            }
        }.start();
    }
    
    //获取抽奖实时更新
    private void getBonusResult(final int userId, final String userToken) {
        new Thread() {
            public void run() {
                try {
                	// An empty or null list posts nothing, so the previous records stay on screen.
                	List<BonusResult> result = AppClientV2.getBonusResult(appContext, userId, userToken);
                    
                    if (result != null && !result.isEmpty()) {
                        Message msg = getBonusHandler.obtainMessage(BONUSRESULT, result);
                        getBonusHandler.sendMessage(msg);
                    }
                    
                } catch (Exception e) {
                	e.printStackTrace();
                }
            }
        }.start();
    }
    
    //抽奖处理消息
	private Handler getBonusHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				int[] result = (int[]) msg.obj;
				
				int bonus = result[0];
				lotteryNum = result[1];
				
				// Must run first, because rewardId and angle are read by the gold update, the
				// animation and its end listener.
				parseBonus(bonus);
				
				// Only rewardId 1 and 2 add gold. The stored gold becomes old + earned - nextgold,
				// using the cost still held from before this spin; for example 200 gold, reward 1
				// and cost 30 give 220.
				int earned = 0;
				switch (rewardId) {
				case 1:
					earned = 50;
					break;
				case 2:
					earned = 100;
					break;
				default:
					break;
				}
				
				//更新剩余金币
				appContext.setProperty("user.gold", "" + (Integer.parseInt(appContext.getProperty("user.gold")) 
						+ earned - nextgold));
				
				// Recomputed only after the deduction above so this spin is charged its own cost;
				// a third value from the server overrides the local formula.
				nextgold = result.length > 2 ? result[2] : (appContext.isVip() ? lotteryNum * 30 : (lotteryNum + 1) * 30);
				mLotteryNumTextView.setText("今天您已经抽奖" + lotteryNum + "次");
				appContext.addLotteryNum();
	            mLotteryNextGoldTextView.setText("下次抽奖需要" + nextgold + "金币");
	            appContext.addLotteryNextGold();
				
	            // Adds 2 to 4 full turns. For example, oldAngle 0, angle 300 and circle 3 rotate
	            // from 0 to 1380 degrees about the view's centre.
	            int circle = new Random().nextInt(3) + 2;
	            RotateAnimation ra = new RotateAnimation(oldAngle, angle + circle * 360, 
	                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
	            
	            ra.setDuration(5000);
	            ra.setInterpolator(new AccelerateDecelerateInterpolator());
	            // Keeps the wheel at its end angle after the 5-second animation instead of
	            // snapping back.
	            ra.setFillAfter(true);
	            ra.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
						
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
						
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						refreshUser();
						appContext.toast(rewardStrs[rewardId], Toast.LENGTH_SHORT);
                        // Stores angle without the full turns; it equals the final pose modulo
                        // 360, so the next spin starts where the wheel stopped.
                        oldAngle = angle;
						mLotteryStartImageButton.setEnabled(true);
						mLotteryStartImageButton.setClickable(true);
					}
				});
	            
	            mLotteryImageView.startAnimation(ra);
	            
			} else if(msg.what == 2) {
				// Code 2 is sent when the server's first value is negative.
				appContext.toast(R.string.lottery_lack_of_moeny, Toast.LENGTH_SHORT);
				mLotteryStartImageButton.setEnabled(true);
				mLotteryStartImageButton.setClickable(true);
			} else if (msg.what == BONUSRESULT) {
				List<BonusResult> result = (List<BonusResult>) msg.obj;
				
				// Own records are rebuilt from scratch each time; entries of type 0 belong here,
				// all others go to the ticker.
				records.clear();
				synchronized (aBonusResult) {
					aBonusResult.clear();
					
					for(BonusResult tmp : result) {
						if (tmp.getType() == 0) {
							records.add(tmp.getTime() + " 获得" + tmp.getPrize());
						} else {
							aBonusResult.add(tmp);
						}
					}
					
					if (!aBonusResult.isEmpty()) {
						// Removing any queued tick first keeps exactly one ticker loop running
						// when records arrive repeatedly.
						getBonusHandler.removeMessages(ABonusCycle);
						getBonusHandler.sendEmptyMessageDelayed(ABonusCycle, 3000);
					} else {
						mLotteryRecord.setVisibility(View.GONE);
					}
					
					adapter.notifyDataSetChanged();
				}
			} else if (msg.what == ABonusCycle) {
				getBonusHandler.removeMessages(ABonusCycle);
				
				synchronized (aBonusResult) {
					// If the list shrank below the saved index, this tick shows nothing and the
					// index restarts at 0, but the loop still reschedules.
					if (tmpABonusResult >= aBonusResult.size() || aBonusResult.isEmpty()) {
						tmpABonusResult = 0;
						
					} else {
						// Cleared because the name, phrase and prize are appended as three
						// separately coloured spans.
						mLotteryRecordOtherTv.setText("");
						
						// Advances before showing and wraps at the end. With 3 entries, index 2
						// goes to 0. Starting at 0, the first tick shows entry 1.
						tmpABonusResult = (tmpABonusResult + 1) >= aBonusResult.size() 
								? 0 : (tmpABonusResult + 1);
						
						String tmpString = aBonusResult.get(tmpABonusResult).getName();
				        SpannableString spanString = new SpannableString(tmpString);
				        ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(R.color.green));
				        spanString.setSpan(span, 0, tmpString.length(), 
				                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				        mLotteryRecordOtherTv.append(spanString);
				        
				        tmpString = "刚刚获得了";
				        spanString = new SpannableString(tmpString);
				        span = new ForegroundColorSpan(getResources().getColor(R.color.white));
				        spanString.setSpan(span, 0, tmpString.length(), 
				                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				        mLotteryRecordOtherTv.append(spanString);
				        
				        tmpString = aBonusResult.get(tmpABonusResult).getPrize();
				        spanString = new SpannableString(tmpString);
				        span = new ForegroundColorSpan(getResources().getColor(R.color.gold));
				        spanString.setSpan(span, 0, tmpString.length(), 
				                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				        mLotteryRecordOtherTv.append(spanString);
				        
				        
						mLotteryRecord.setVisibility(View.VISIBLE);
					}
				}
				
				// Reschedules on every tick, including an empty one, so the loop only stops when
				// onPause removes the message.
				getBonusHandler.sendEmptyMessageDelayed(ABonusCycle, 3000);
			}
			else {
				// Covers code -1 from getBonus: shows the lack-of-money toast and re-enables the
				// button.
				appContext.toast(R.string.lottery_lack_of_moeny, Toast.LENGTH_SHORT);
				mLotteryStartImageButton.setEnabled(true);
				mLotteryStartImageButton.setClickable(true);
			}
		};
	};
	
	//根据转盘角度计算奖励和停止角度
	private void parseBonus(int bonus) {
        // Shifts the server angle by 60 and adds 360 once if negative. Each reward then owns a
        // 60-degree sector starting 30 degrees before a multiple of 60, and 330 to 359 wraps back
        // to reward 0. For example, bonus 150 gives 90, reward 2 and angle 270; bonus 30 gives
        // 330, reward 0 and angle 30.
        int fixedReward = bonus - 60;
        
        if (fixedReward < 0) {
            fixedReward += 360;
        }
        
        if (fixedReward < 30) {
            rewardId = 0;
        } else if (fixedReward < 60 + 30) {
            rewardId = 1;
        } else if (fixedReward < 120 + 30) {
            rewardId = 2;
        } else if (fixedReward < 180 + 30) {
            rewardId = 3;
        } else if (fixedReward < 240 + 30) {
            rewardId = 4;
        } else if (fixedReward < 300 + 30) {
            rewardId = 5;
        } else {
            rewardId = 0;
        }
        angle = 360 - fixedReward;
	}
	
	private void refreshUser() {
		// Reloads the user on a background thread and saves it only if the fetch returned one; an
		// AppException is printed and leaves the stored login info unchanged.
		new Thread() {
				public void run() {
					User user = null;
					
					try {
						user = AppClientV2.getUser(appContext, appContext.getLoginId(), appContext.getLoginToken());
					} catch (AppException e) {
						e.printStackTrace();
					}
					
					if (user != null) {
						appContext.saveLoginInfo(user);
					} 
				}
			}.start();
	}

    @Override
    protected void changeSkin() {
        // Exceptions are caught and printed, so a failure to apply the header skin does not stop
        // the screen from opening.
        try {
            View view = findViewById(R.id.lottery_header_skin_bg);
            ImageUtils.setCustomBackground(view, "bg_header", appContext);

            ImageView imageView = (ImageView) findViewById(R.id.lottery_back);
            ImageUtils.setCustomImageView(imageView, "icon_menu_back", appContext);
            ImageUtils.setCustomImageView(mShareImageButton, "icon_share", appContext);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    @Override
    protected void changeColor() {
        try {
            TextView title = (TextView) findViewById(R.id.lottery_title);
            ImageUtils.setSkinColor(title, "color_head_title");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    @Override
    public void onPause() {
    	super.onPause();
    	
    	// Removes the pending tick so the ticker does not run while the screen is paused.
    	getBonusHandler.removeMessages(ABonusCycle);
    }

}
