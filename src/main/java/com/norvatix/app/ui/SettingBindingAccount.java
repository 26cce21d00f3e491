/*
 * Lets a logged-in user link a mobile number, or start a third-party link, depending on the "type"
 * extra of the starting intent. On the mobile path each network callback posts a message code to
 * JgHandler, which runs the next step. A number check leads to an SMS code request and a 60-second
 * resend countdown. A code check leads to the bind request. A successful bind updates the
 * logged-in user, posts a ThirdLoginEvent on the default EventBus and closes the screen.
 */
package com.norvatix.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.welvivio.app.utils.ShareUtils;
import com.norvatix.app.R;
import com.norvatix.app.bean.CommonResponse;
import com.norvatix.app.core.AppClient;
import com.norvatix.event.ThirdLoginEvent;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import cz.msebera.android.httpclient.Header;

public class SettingBindingAccount extends BaseFragmentActivity {

    /**
     * Values of the "type" extra that initView switches on; any other value, including the default
     * 0, sets no layout and starts nothing.
     */
    public static final int TYPE_MOBILE = 1;
    public static final int TYPE_QQ = 2;
    public static final int TYPE_WEIBO = 3;
    public static final int TYPE_WEIXIN = 4;
    /**
     * Message codes for JgHandler: callbacks send one of these rather than touching views, and
     * handleMessage maps each to a next step or a toast.
     */
    private final static int MSG_MOBILE_OK = 5;
    private final static int MSG_MOBILE_NOT_OK = 6;
    private final static int MSG_MOBILE_TEST_SUCCESS = 7;
    private final static int MSG_MOBILE_TEST_FAILED = 8;
    private final static int MSG_BINDING_MOBILE_SUCCESS = 9;
    private final static int MSG_BINDING_MOBILE_FAILED = 10;
    private final static int MSG_SEND_VERIFICATION_CODE = 11;

    /**
     * Resend countdown, created only in initBindingMobileView, so it stays null on the third-party
     * paths; onDestroy checks for that.
     */
    private TimeCount time;

    private TextView mNextHint;

    private Button mGetCodeButton;
    private Button mBindingButton;

    private EditText mMobileZoneEditText;
    private EditText mMobileNumberEditText;
    private EditText mCodeEditText;

    private Intent intent;
    /**
     * Built in onCreate on the main thread, so queued steps run there.
     */
    private JgHandler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        intent = getIntent();
        mHandler = new JgHandler(this);
        initView();
    }

    @Override
    protected void initView() {
        // The third-party cases hand over to ShareUtils.thirdLogin with Setting_User's simple name
        // as a tag and set no layout of their own.
        int type = intent.getIntExtra("type", 0);

        switch (type) {
            case TYPE_MOBILE:
                // The registration layout is reused, and it must be set before
                // initBindingMobileView, whose findViewById calls look up views in it.
                setContentView(R.layout.page_register);
                initBindingMobileView();
                break;
            case TYPE_QQ:
                ShareUtils.thirdLogin(SettingBindingAccount.this, ShareUtils.QQ_2, Setting_User.class.getSimpleName());
                break;
            case TYPE_WEIBO:
                ShareUtils.thirdLogin(SettingBindingAccount.this, ShareUtils.SINAWEIBO, Setting_User.class.getSimpleName());
                break;
            case TYPE_WEIXIN:
                ShareUtils.thirdLogin(SettingBindingAccount.this, ShareUtils.WECHAT, Setting_User.class.getSimpleName());
                break;

        }
    }

    /**
     * Adapts the registration layout for binding: it replaces the title and button text, hides the
     * register_agree and next-hint views, and focuses the number field. One listener serves the
     * back, get-code and bind buttons.
     */
    private void initBindingMobileView() {
        ImageButton mBackImageButton = (ImageButton) findViewById(R.id.register_back_img);
        TextView mTitleTextview = (TextView) findViewById(R.id.register_title);
        mTitleTextview.setText("\u7ed1\u5b9a\u624b\u673a");
        TextView mAgreeTextView = (TextView) findViewById(R.id.register_agree);
        mAgreeTextView.setVisibility(View.GONE);
        // 60 000 ms in 1 000 ms steps, so onTick fires about once a second and the label counts
        // down from about 60.
        time = new TimeCount(60000, 1000);
        mMobileZoneEditText = (EditText) findViewById(R.id.register_mobile_zone);
        mMobileZoneEditText.clearFocus();
        mMobileNumberEditText = (EditText) findViewById(R.id.register_mobile_number);
        mMobileNumberEditText.requestFocus();
        mCodeEditText = (EditText) findViewById(R.id.register_mobile_code);
        mGetCodeButton = (Button) findViewById(R.id.register_mobile_get_code);
        mBindingButton = (Button) findViewById(R.id.register_mobile_next);
        mBindingButton.setText("\u7ed1\u5b9a");
        mNextHint = (TextView) findViewById(R.id.register_mobile_next_hint);
        mNextHint.setVisibility(View.GONE);

        MyOnClickListener mocl = new MyOnClickListener();
        mBackImageButton.setOnClickListener(mocl);
        mGetCodeButton.setOnClickListener(mocl);
        mBindingButton.setOnClickListener(mocl);
    }

    /**
     * The get-code branch rejects a blank number before any request, while the bind branch sends
     * the fields as they are and relies on the checkSMS reply.
     */
    private class MyOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(android.view.View v) {
            switch (v.getId()) {
                case R.id.register_back_img:
                    finish();
                    break;
                case R.id.register_mobile_get_code:
                    if (!"".equals(mMobileNumberEditText.getText().toString().trim()))
                        checkMobile(mMobileNumberEditText.getText().toString().trim());
                    else
                        appContext.toast("手机号不能为空", Toast.LENGTH_SHORT);
                    break;
                case R.id.register_mobile_next:
                    final String mMobileNumber = mMobileNumberEditText.getText().toString().trim();
                    final String mZoneText = mMobileZoneEditText.getText().toString().trim();
                    // The zone text loses its first character, so "+86" becomes "86"; an empty
                    // field gives an empty zone instead of reaching substring.
                    final String mZoneNumber = mZoneText.isEmpty() ? "" : mZoneText.substring(1).trim();
                    final String mCode = mCodeEditText.getText().toString().trim();
                    checkSMS(mMobileNumber, mZoneNumber, mCode);
                    break;
                default:
                    break;
            }
        }
    }

    //验证手机号是否可以使用
    private void checkMobile(String mobile) {
        // Code 0 in the reply sends MSG_MOBILE_OK, which requests the SMS and starts the
        // countdown; any other code sends MSG_MOBILE_NOT_OK. A network failure only shows a toast.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("mobile", mobile);
        AppClient.get("http://api.app.example/api/action=checkmobile", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                MobclickAgent.onEvent(appContext, "NetWorkRequest_Action:checkmobile");
                int code = JSONObject.parseObject(new String(bytes)).getIntValue("Code");
                mHandler.sendEmptyMessage(code == 0 ? MSG_MOBILE_OK : MSG_MOBILE_NOT_OK);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                appContext.toast("网络异常，请稍后重试", Toast.LENGTH_SHORT);
            }
        });
    }

    private void checkSMS(String mMobileNumber, String mZoneNumber, String mCode) {
        // Only Code 0 leads on to next(); every other value shows the wrong-code toast.
        Map<String, Object> params = new HashMap<>();
        params.put("mobile", mMobileNumber);
        params.put("zone", mZoneNumber);
        params.put("code", mCode);
        AppClient.get("http://api.app.example/api/action=checkSMS", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                MobclickAgent.onEvent(appContext, "NetWorkRequest_Action:checkSMS");
                JSONObject json = JSONObject.parseObject(new String(bytes));
                int code = json.getIntValue("Code");
                mHandler.sendEmptyMessage(code == 0 ? MSG_MOBILE_TEST_SUCCESS : MSG_MOBILE_TEST_FAILED);
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                appContext.toast("网络异常，请稍后重试", Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * Binds with type 1 for the login id and token, taking the number from the field as it reads
     * when this runs.
     */
    private void next() {
        String mMobileNumber = mMobileNumberEditText.getText().toString().trim();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("user_id", appContext.getLoginId());
        params.put("token", appContext.getLoginToken());
        params.put("type", 1);
        params.put("mobile", mMobileNumber);
        AppClient.get("https://api.app.example/api/action=bindaccount", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                MobclickAgent.onEvent(appContext, "NetWorkRequest_Action:bindaccount");
                JSONObject object = JSONObject.parseObject(new String(bytes));
                // On success the user record is updated before posting. The ThirdLoginEvent (state
                // 0, type "mobile", Setting_User tag) travels as the message object for the
                // handler to publish.
                if (object.getInteger("Code") == 0) {
                    appContext.getLoggedInUser().setBindMobile(true);
                    appContext.getLoggedInUser().setMobile(mMobileNumberEditText.getText().toString().trim());
                    ThirdLoginEvent event = new ThirdLoginEvent();
                    event.setState(0);
                    event.setType("mobile");
                    event.setFromTag(Setting_User.class.getSimpleName());
                    Message msg = mHandler.obtainMessage(MSG_BINDING_MOBILE_SUCCESS, event);
                    mHandler.sendMessage(msg);
                } else
                    mHandler.sendEmptyMessage(MSG_BINDING_MOBILE_FAILED);
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                mHandler.sendEmptyMessage(MSG_BINDING_MOBILE_FAILED);
            }
        });
    }

    /**
     * The parsed CommonResponse is always forwarded for the handler to show. A body that parses to
     * null gets a fallback message, so the handler never receives a null object.
     */
    private void getVerificationCode() {
        String mMobileNumber = mMobileNumberEditText.getText().toString().trim();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("mobile", mMobileNumber);
        AppClient.get("http://api.app.example/api/action=GetSMS", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                MobclickAgent.onEvent(appContext, "NetWorkRequest_Action:GetSMS");
                String result = new String(responseBody);
                CommonResponse data = JSONObject.parseObject(result, CommonResponse.class);
                if (data == null) {
                    data = new CommonResponse();
                    data.setMessage("短信发送失败，请稍后重试！");
                }
                Message msg = mHandler.obtainMessage(MSG_SEND_VERIFICATION_CODE, data);
                mHandler.sendMessage(msg);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {
                // cancel stops further ticks, and calling onFinish directly restores the label,
                // background and clickability at once instead of after 60 seconds.
                time.cancel();
                time.onFinish();
                appContext.toast("短信发送失败，请稍后重试！", Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * Each tick disables the button and shows whole seconds left by integer division, e.g. 42 500
     * ms shows 42. Finishing re-enables it with the resend label.
     */
    private class TimeCount extends CountDownTimer {

        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            mGetCodeButton.setText("\u91cd\u65b0\u53d1\u9001");
            mGetCodeButton.setBackgroundResource(R.drawable.register_button_bg);
            mGetCodeButton.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            mGetCodeButton.setClickable(false);
            mGetCodeButton.setBackgroundResource(R.drawable.register_coding_button_bg);
            mGetCodeButton.setText(millisUntilFinished / 1000 + "\u79d2");
        }
    }

    /**
     * Holds the activity weakly and skips every message once it has been collected.
     */
    private class JgHandler extends Handler {
        private WeakReference<SettingBindingAccount> mOuter;

        public JgHandler(SettingBindingAccount activity) {
            mOuter = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final SettingBindingAccount outer = mOuter.get();
            if (outer != null) {
                switch (msg.what) {

                    case MSG_MOBILE_OK:
                        getVerificationCode();
                        time.start();
                        break;
                    case MSG_MOBILE_NOT_OK:
                        appContext.toast("该手机号已被注册，请直接用该手机号登录！", Toast.LENGTH_SHORT);
                        break;
                    case MSG_MOBILE_TEST_SUCCESS:
                        next();
                        break;
                    case MSG_MOBILE_TEST_FAILED:
                        appContext.toast("验证码错误", Toast.LENGTH_SHORT);
                        break;
                    case MSG_BINDING_MOBILE_SUCCESS:
                        ThirdLoginEvent event = (ThirdLoginEvent) msg.obj;
                        // The user is marked bound on the handler side too; then subscribers get
                        // the event and the screen closes.
                        appContext.getLoggedInUser().setBindMobile(true);
                        EventBus.getDefault().post(event);
                        finish();
                        break;
                    case MSG_BINDING_MOBILE_FAILED:
                        appContext.toast("绑定失败", Toast.LENGTH_SHORT);
                        break;
                    case MSG_SEND_VERIFICATION_CODE:
                        CommonResponse data = (CommonResponse) msg.obj;
                        appContext.toast(data.getMessage(), Toast.LENGTH_SHORT);
                        // A -1 code ends the countdown at once so the user can request again; any
                        // other code leaves it running.
                        if (data.getCode() == -1) {
                            time.cancel();
                            time.onFinish();
                        }
                        break;
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing null removes every queued message, so a pending reply cannot start the timer or
        // call finish after destroy.
        mHandler.removeCallbacksAndMessages(null);
        if (time != null) {
            time.cancel();
        }
    }

}
