/*
 * Runs the check-in and mission bonus screen: it shows the stored gold balance, lets the user
 * check in, and lists missions whose bonus can be claimed. postCheck, loadMisssion and
 * getMissionBonus each run on their own thread and hand their outcome to a matching Handler on the
 * main thread. That handler updates the views and the gold kept in the "user.gold" property.
 * Mission rows report taps through mHandler, which locks the row button before asking for the
 * bonus. getMissionBounsHandler unlocks the button again using the position in arg2, whether or
 * not the claim worked.
 */
package com.norvatix.app.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welvivio.app.utils.ImageUtils;
import com.norvatix.app.R;
import com.norvatix.app.adapter.MissionAdapter;
import com.norvatix.app.bean.Mission;
import com.norvatix.app.core.AppClientV2;
import com.norvatix.app.core.AppContext;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 签到页面
 */
public class FreeTask extends BaseFragmentActivity {

    private final static String TAG = "FreeTask";
    private View mBackView;
    private TextView mCurGoldTextView;
    private Button mCheckinButton;
    private ListView mMissionListView;
    private MissionAdapter missionAdapter;
    private List<Mission> missions;
    /**
     * Assigned in onCreate before initView; every handler and worker thread below reads it.
     */
    private AppContext appContext;

    private Handler postCheckHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Re-enabled on every reply, success or failure, which undoes the lock set in the
            // check-in click listener.
            mCheckinButton.setClickable(true);
            if (msg.what == 1) {
                String checkStr = (String) msg.obj;
                // The bonus is the third "_"-separated part of the reply, so "0_1_20" gives 20.
                int goldNum = Integer.parseInt(checkStr.split("_")[2]);

                // Marks the local check-in, so later clicks hit the isCheckin branch and only show
                // a toast.
                appContext.checkIn();
                String gold = appContext.getProperty("user.gold");
                //没登陆或者没获取到
                if (gold != null) {
                    try {
                        int curGold = Integer.parseInt(gold);
                        curGold = curGold + goldNum;
                        appContext.setProperty("user.gold", "" + curGold);
                        mCurGoldTextView.setText(curGold + "");
                    } catch (Exception e) {
                        e.printStackTrace();
                        mCurGoldTextView.setText("未知");
                    }
                } else {
                    mCurGoldTextView.setText("未知");
                }

                // Gives the button the same already-claimed look that initView uses for a user who
                // has checked in.
                mCheckinButton.setText("已领取");
                mCheckinButton.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.vip_background3));
                appContext.toast("您成功领取" + checkStr.split("_")[2] + "金币！", Toast.LENGTH_SHORT);
            } else {
                appContext.toast("签到失败", Toast.LENGTH_SHORT);
            }
        }
    };

    private Handler loadMissionHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // The list's contents are replaced rather than the list itself, because the
                // adapter was built on this object.
                missions.clear();
                missions.addAll((List<Mission>) msg.obj);
                missionAdapter.setMissions(missions);
                missionAdapter.notifyDataSetChanged();
            } else {
                appContext.toast("加载任务失败", Toast.LENGTH_SHORT);
            }
        }
    };

    private Handler getMissionBounsHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                Log.e(TAG, "getMissionBounsHandler ");
                // arg1 carries the bonus and arg2 the row position, both set by getMissionBonus.
                int goldBonus = msg.arg1;
                String gold = appContext.getProperty("user.gold");
                //没登陆或者没获取到
                if (gold != null) {
                    try {
                        int curGold = Integer.parseInt(gold);
                        curGold = curGold + goldBonus;
                        appContext.setProperty("user.gold", "" + curGold);
                        mCurGoldTextView.setText(curGold + "");
                    } catch (Exception e) {
                        e.printStackTrace();
                        mCurGoldTextView.setText("未知");
                    }
                } else {
                    mCurGoldTextView.setText("未知");
                }
                int pos = msg.arg2;
                ((Mission) missionAdapter.getItem(pos)).setState(2);
                missionAdapter.notifyDataSetChanged();
                appContext.toast("恭喜你完成任务，获取到" + goldBonus + "个金币！", Toast.LENGTH_SHORT);

            } else {
                Log.e(TAG, "获取奖励失败！");
            }
            // Runs on both branches, so the row locked in mHandler is always released.
            setButtonClickable(msg.arg2, true);
        }
    };

    /**
     * Receives the messages MissionAdapter sends with this handler: what MSG_COMPLETE_MISSION, the mission id in arg1
     * and the position in arg2. The row button is locked before the request so it cannot be sent
     * twice while one is in flight.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case FreeTaskActivity.MSG_COMPLETE_MISSION:
                    int missionId = msg.arg1;
                    int pos = msg.arg2;
                    setButtonClickable(pos, false);
                    getMissionBonus(missionId, pos);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_task);
        // Must come before initView, which reads the gold property and the check-in state through
        // appContext.
        appContext = (AppContext) getApplicationContext();
        initView();
        changeSkin();
        changeColor();
    }

    @Override
    protected void initView() {
        mBackView = findViewById(R.id.freegold_setting_back_img);
        mBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mCurGoldTextView = (TextView) findViewById(R.id.setting_freegold_cur);
        String gold = appContext.getProperty("user.gold");
        //没登陆或者没获取到
        if (gold != null) {
            mCurGoldTextView.setText(gold);
        } else {
            mCurGoldTextView.setText("未知");
        }
        mCheckinButton = (Button) findViewById(R.id.freegold_checkin_btn);
        // The button's first look comes from the local check-in state, before any request is made.
        if (appContext.isCheckin()) {
            mCheckinButton.setText("已领取");
            mCheckinButton.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.vip_background3));
        } else {
            mCheckinButton.setText("签到");
            mCheckinButton.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.vip_background2));
        }
        mCheckinButton.invalidate();
        mCheckinButton.setOnClickListener(new View.OnClickListener() {
            // Each listener instance keeps its own last accepted click time. It starts at 0, so
            // the first click always passes.
            long lastClick = 0;

            @Override
            public void onClick(View v) {
                // Clicks less than 1000 ms after the last accepted one are ignored; a tap at t and
                // another at t+400 ms send one request. An accepted click resets the timer even
                // when it only shows the toast.
                if (System.currentTimeMillis() - lastClick >= 1000L) {
                    if (appContext.isCheckin()) {
                        appContext.toast("不能重复领取奖励了哦！", Toast.LENGTH_SHORT);
                    } else {
                        // Stays locked until postCheckHandler receives a reply.
                        mCheckinButton.setClickable(false);
                        postCheck(appContext.getLoginId(), appContext.getLoginToken());
                    }
                    lastClick = System.currentTimeMillis();
                }
            }
        });

        missions = new ArrayList<Mission>();
        // mHandler goes to the adapter, which sends it the mission-complete messages.
        missionAdapter = new MissionAdapter(appContext, missions, mHandler);
        mMissionListView = (ListView) findViewById(R.id.freegold_task_listview);
        mMissionListView.setAdapter(missionAdapter);

        // Started after the adapter is attached, so loadMissionHandler can fill the list the
        // adapter already holds.
        loadMisssion();
    }

    private void postCheck(final int userId, final String userToken) {
        new Thread() {
            public void run() {
                try {
                    String checkStr = AppClientV2.postCheck(appContext, userId, userToken);
                    // Only replies starting with "0_1_" count as success; null or any other reply
                    // sends -1.
                    if (checkStr != null && checkStr.startsWith("0_1_")) {
                        Message msg = postCheckHandler.obtainMessage(1);
                        msg.obj = checkStr;
                        postCheckHandler.sendMessage(msg);
                    } else {
                        postCheckHandler.sendEmptyMessage(-1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    postCheckHandler.sendEmptyMessage(-1);
                }
            }
        }.start();
    }

    private void loadMisssion() {
        new Thread() {
            public void run() {
                try {
                    // This local list shadows the field; only loadMissionHandler copies its items
                    // into the field's list.
                    List<Mission> missions = AppClientV2.getMissions(appContext, appContext.getLoginId(), appContext.getLoginToken());
                    if (missions != null) {
                        Message msg = loadMissionHandler.obtainMessage(1);
                        msg.obj = missions;
                        loadMissionHandler.sendMessage(msg);
                    } else {
                        loadMissionHandler.sendEmptyMessage(-1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    loadMissionHandler.sendEmptyMessage(-1);
                }
            }
        }.start();
    }

    private void getMissionBonus(final int missionId, final int pos) {
        new Thread() {
            public void run() {
                try {
                    int goldBonus = AppClientV2.getMissionBouns(appContext, appContext.getLoginId(), appContext.getLoginToken(), missionId);
                    // A bonus of 0 still counts as success; only negative values take the failure
                    // path.
                    if (goldBonus >= 0) {
                        Message msg = getMissionBounsHandler.obtainMessage(1);
                        msg.arg1 = goldBonus;
                        msg.arg2 = pos;
                        getMissionBounsHandler.sendMessage(msg);
                    } else {
                        // keep the position so the handler unlocks the right button
                        getMissionBounsHandler.sendMessage(getMissionBounsHandler.obtainMessage(-1, 0, pos));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Failures caused by exceptions also carry pos, so the row button is released.
                    getMissionBounsHandler.sendMessage(getMissionBounsHandler.obtainMessage(-1, 0, pos));
                }
            }
        }.start();
    }

    @Override
    protected void changeSkin() {
        // Errors in the skin lookups are printed and ignored, so the screen still opens with its
        // default look.
        try {
            View view = findViewById(R.id.setting_freegold_header_skin_bg);
            ImageUtils.setCustomBackground(view, "bg_header", appContext);
            ImageView imageView = ((ImageView) findViewById(R.id.freegold_setting_back_img));
            ImageUtils.setCustomImageView(imageView, "icon_menu_back", appContext);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void changeColor() {
        try {
            TextView textView = (TextView) findViewById(R.id.freegold_setting_title);
            ImageUtils.setSkinColor(textView, "color_head_title");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void setButtonClickable(int pos, boolean clickable) {
        // getChildAt counts on-screen rows from the first visible one. pos reaches the intended
        // row once converted to that child index. If no view is found, nothing happens.
        View view = mMissionListView.getChildAt(pos - mMissionListView.getFirstVisiblePosition());
        // For example, pos 7 with the first visible row at 5 gives child 2. A row that has
        // scrolled off screen returns null.
        if (view != null) {
            Button button = (Button) view.findViewById(R.id.freegold_list_btn);
            if (button != null) {
                button.setClickable(clickable);
            }
        }
    }

}
