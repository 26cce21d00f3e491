/*
 * Shows the user's profile page: avatar, nickname, id and gold when a user is cached, or a login
 * prompt otherwise, plus rows that open the collection, download, quiz, settings, feedback and
 * login screens. Each time the page becomes visible with its view created, a delayed request
 * fetches the user info. The result is stored in the app context and in user, and a message makes
 * the handler redraw through setData. A refresh event re-reads the user from the app context
 * before redrawing. The view is built once, so initView, initData and setData run only on the
 * first onCreateView.
 */
package com.selnedor.tv.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.selnedor.tv.activity.CollectionActivity;
import com.selnedor.tv.activity.DownloadActivity;
import com.selnedor.tv.activity.LoginActivity;
import com.selnedor.tv.activity.QuizRecordActivity;
import com.selnedor.tv.activity.SettingActivity;
import com.selnedor.tv.core.AppConfig;
import com.selnedor.tv.event.UserRefreshFinishEvent;
import com.selnedor.tv.http.HttpHelper;
import com.selnedor.tv.model.CommonResponseModel;
import com.selnedor.tv.model.UserModel;
import com.welvivio.app.utils.ImageUtils;
import com.selnedor.tv.utils.ToastHelper;
import com.norvatix.widget.CircleImageView;
import com.norvatix.app.R;
import com.loopj.android.http.TextHttpResponseHandler;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.UserInfo;

import cz.msebera.android.httpclient.Header;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * 我 用户管理界面
 *
 * */

public class UserFragment extends BaseFragment {

    /**
     * Handler code that redraws from the user field the request has just set.
     */
    private static final int MSG_SET_USER = 1;
    /**
     * Handler code that first re-reads the logged-in user from the app context and then redraws;
     * sent after a refresh event.
     */
    private static final int MSG_REFRESH_USER = 2;

    private GhostHandler mHandler;

    // 匿名登录相关的控件
    private View layoutAnonymous;
    private TextView tvLogin;
    private View layoutUser;
    // 用户信息相关的控件
    private View layoutUserInfo;
    private CircleImageView civUser;
    private TextView tvUsername;
    private TextView tvUserId;
    private TextView tvGold;
    // 我的资料相关的控件
    private View layoutCollection;
    private View layoutPlayRecord;
    private View layoutDownload;
    private View layoutQuiz;
    private View layoutRecharge;
    //设置选项控件
    private View layoutSetting;
    //设置反馈按钮"
    private View mFeedbackView;
    /**
     * Static, so one feedback agent is created lazily on the first tap and shared by every
     * instance of this fragment.
     */
    protected static FeedbackAgent agent;

    /**
     * Cached profile. Null means no logged-in user, and setData then shows the anonymous layout.
     */
    private UserModel user;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the fragment's lifetime so refresh events arrive even while another page
        // is showing; unregistered in onDestroy.
        EventBus.getDefault().register(this);
        mHandler = new GhostHandler(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The view is inflated and filled once. Later calls return the same rootView, so the first
        // screen shows only the cached logged-in user until a request or event refreshes it.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.page_user, null);
            initView();
            initData();
            setData();
            // The pager marks the page visible before it is created; the load waits for the view.
            setUserVisibleHint(getUserVisibleHint());
        }
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Removes the delayed load runnable and any queued messages, so nothing updates the views
        // after destruction.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // There is no loaded flag here: each time the page becomes visible, the profile is fetched
        // again.
        if(isVisibleToUser && rootView != null){
            // The load starts 500 ms after the page becomes visible. Switching away and back
            // within that time queues another run, since earlier runnables are only removed in
            // onDestroy.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // 显示加载中
                    mHandler.sendEmptyMessage(MSG_SHOW_LOADING);
                    requestData();
                }
            }, 500);
        }
    }

    /**
     * 用户信息更新
     * @param event 事件
     */
    public void onEvent(UserRefreshFinishEvent event){
        // Posted to the handler instead of redrawn here, so the update runs on the handler's
        // thread whatever thread delivers the event.
        mHandler.sendEmptyMessage(MSG_REFRESH_USER);
    }

    @Override
    protected void initView() {

        // 我的反馈相关控件
        mFeedbackView = rootView.findViewById(R.id.layoutFeedback);
        mFeedbackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The agent is built with the application context rather than the activity.
                if(agent == null)agent = new FeedbackAgent(getActivity().getApplicationContext());
                appContext.getLoggedInUser();
                UserInfo info = agent.getUserInfo();
                // Existing feedback user info and its contact map are reused when present, so only
                // the loginId entry is overwritten.
                if (info == null) info = new UserInfo();
                Map<String, String> contact = info.getContact();
                if (contact == null) contact = new HashMap<String, String>();
                // The contact map holds strings, so the numeric user id is concatenated into text.
                contact.put("loginId", "" + AppConfig.getUserId(mActivity));
                info.setContact(contact);
                agent.setUserInfo(info);

                agent.startFeedbackActivity();

            }
        });

        // 匿名登录相关的控件
        layoutAnonymous = rootView.findViewById(R.id.layoutAnonymous);
        tvLogin = (TextView) rootView.findViewById(R.id.tvLogin);

        tvLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, LoginActivity.class);
                startActivity(intent);
            }
        });
        layoutAnonymous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, LoginActivity.class);
                startActivity(intent);
            }
        });

        // 用户信息相关的控件
        layoutUser = rootView.findViewById(R.id.layoutUser);

        layoutUserInfo = rootView.findViewById(R.id.layoutUserInfo);
        layoutUserInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        civUser = (CircleImageView) rootView.findViewById(R.id.civUser);
        tvUsername = (TextView) rootView.findViewById(R.id.tvUsername);
        tvUserId = (TextView) rootView.findViewById(R.id.tvUserId);
        tvGold = (TextView) rootView.findViewById(R.id.tvGold);

        // "我的资料"相关的控件
        //充值-- 点击事件
        layoutRecharge = rootView.findViewById(R.id.layoutRecharge);
        layoutRecharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logged-out users are sent to login; a tap while logged in starts no screen here.
                if(!AppConfig.isLogin(mActivity)){
                    Intent intent = new Intent(mActivity, LoginActivity.class);
                    startActivity(intent);
                }
            }
        });

        //收藏-- 点击事件
        layoutCollection = rootView.findViewById(R.id.layoutCollection);
        layoutCollection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The collection and quiz screens need a login; otherwise the login screen opens
                // instead.
                if(AppConfig.isLogin(mActivity)){
                    Intent intent = new Intent(mActivity, CollectionActivity.class);
                    startActivity(intent);
                }else{
                    Intent intent = new Intent(mActivity, LoginActivity.class);
                    startActivity(intent);
                }
            }
        });

        //播放历史--点击事件
        layoutPlayRecord = rootView.findViewById(R.id.layoutPlayRecord);
        layoutPlayRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        //下载-- 点击事件
        layoutDownload = rootView.findViewById(R.id.layoutDownload);
        layoutDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The download screen opens without a login check.
                Intent intent = new Intent(mActivity, DownloadActivity.class);
                intent.putExtra("curType", 4);
                startActivity(intent);
            }
        });

        //测验--点击事件
        layoutQuiz = rootView.findViewById(R.id.layoutQuiz);
        layoutQuiz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(AppConfig.isLogin(mActivity)){
                    Intent intent = new Intent(mActivity, QuizRecordActivity.class);
                    startActivity(intent);
                }else{
                    Intent intent = new Intent(mActivity, LoginActivity.class);
                    startActivity(intent);
                }
            }
        });

        //设置--点击事件
        layoutSetting = rootView.findViewById(R.id.layoutSetting);
        layoutSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, SettingActivity.class);
                mActivity.startActivity(intent);
            }
        });
    }

    @Override
    protected void initData() {
        // Takes the user cached in the app context; null when nobody is logged in, which selects
        // the anonymous layout.
        user = appContext.getLoggedInUser();
    }

    @Override
    protected void requestData() {
        // Sends the stored id and token; the response decides what is drawn.
        int userId = AppConfig.getUserId(mActivity);
        String userToken = AppConfig.getUserToken(mActivity);
        Map<String, Object> params = new HashMap<>();
        params.put("uid", userId);
        params.put("token", userToken);

        HttpHelper.getAsync(mActivity, "/user/info",
                "https://api.example/api/user/info", params, new TextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        // The hide message is sent before success is checked, so the spinner stops
                        // for any response that parses.
                        CommonResponseModel response = JSONObject.parseObject(responseString, CommonResponseModel.class);
                        // 隐藏加载中
                        mHandler.sendEmptyMessage(MSG_HIDE_LOADING);
                        // A response not marked as succeeded leaves the current user and screen
                        // unchanged, without a toast.
                        if(response.isSucceed()){
                            user = JSONObject.parseObject(response.getContent(), UserModel.class);
                            // Also stored in the app context, so a later initData, for example
                            // after a refresh event, reads this profile.
                            appContext.setUser(user);
                            // 更新UI
                            mHandler.sendEmptyMessage(MSG_SET_USER);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        mHandler.sendEmptyMessage(MSG_HIDE_LOADING);
                        ToastHelper.toast(mActivity, R.string.http_request_error, Toast.LENGTH_SHORT);
                    }
                });
    }

    @Override
    protected void setData() {
        // Picks one of two layouts. A non-null user shows the avatar, the name, "ID:" plus the id
        // (id 42 shows "ID:42") and the gold. Null hides the user block and gold and shows the
        // login prompt.
        if (user != null) {
            // 匿名登录相关的控件
            layoutAnonymous.setVisibility(View.GONE);
            // 用户信息控件
            layoutUser.setVisibility(View.VISIBLE);
            ImageUtils.setImage(mActivity, civUser, user.getLogo(), R.drawable.icon_user_portrait_placeholder);
            tvUsername.setText(user.getNickName());
            tvUserId.setText("ID:" + user.getUserId());
            // 我的金币
            tvGold.setVisibility(View.VISIBLE);
            // getGold() must be non-null here, because toString is called on it.
            tvGold.setText(user.getGold().toString());
        } else {
            // 匿名登录相关的控件
            layoutAnonymous.setVisibility(View.VISIBLE);
            // 用户信息控件
            layoutUser.setVisibility(View.GONE);
            // 我的金币
            tvGold.setVisibility(View.GONE);
            // Clears the previous user's gold text when the anonymous layout is shown.
            tvGold.setText("");
        }
    }

    /**
     * Runs the redraws requested by the HTTP callbacks and events on the thread that created it in
     * onCreate. The weak-reference check skips messages once the fragment has been
     * garbage-collected.
     */
    private class GhostHandler extends Handler {

        private WeakReference<UserFragment> mOuter;

        public GhostHandler(UserFragment fragment) {
            mOuter = new WeakReference<UserFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            UserFragment fragment = mOuter.get();
            if (fragment != null) {
                switch (msg.what) {
                    // 显示加载中
                    case MSG_SHOW_LOADING:
                        showLoading();
                        break;
                    // 隐藏加载中
                    case MSG_HIDE_LOADING:
                        hideLoading();
                        break;
                    case MSG_SET_USER:
                        setData();
                        break;
                    case MSG_REFRESH_USER:
                        // Re-reads the user from the app context before drawing, unlike
                        // MSG_SET_USER, which uses the field set by the request.
                        initData();
                        setData();
                        break;
                }
            }
        }
    }
}
