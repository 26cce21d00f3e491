/*
 * Drives a sign-up screen that collects a mobile number, an SMS verification code, a nickname and
 * a password twice, then registers the user through HTTP GET calls made with HttpHelper. Two text
 * watchers restyle the code and register buttons as fields fill, and a shared focus listener hides
 * each field's hint while it is being edited. Asking for a code starts a 60-second CountDownTimer
 * through GhostHandler messages, and a failed send resets it through the same handler. A
 * successful registration stores the returned user id and token in AppConfig, posts UserLoginEvent
 * on EventBus and closes the screen.
 */
package com.selnedor.tv.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.selnedor.tv.core.AppConfig;
import com.selnedor.tv.event.UserLoginEvent;
import com.selnedor.tv.http.HttpHelper;
import com.selnedor.tv.model.CommonResponseModel;
import com.selnedor.tv.model.UserModel;
import com.welvivio.app.utils.MD5;
import com.welvivio.app.utils.StringUtils;
import com.selnedor.tv.utils.ToastHelper;
import com.norvatix.app.R;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The listener and timer fields below are instance initializers, so they already exist when
 * onCreate runs initView and attaches them to the views.
 */
public class RegisterActivity extends BaseActivity {

    /**
     * Message codes for GhostHandler: START locks the code button and starts the countdown, RESET
     * cancels it and makes the button clickable again.
     */
    private static final int MSG_START_TIMER = 1;
    private static final int MSG_RESET_TIMER = 2;

    private View layoutBack;
    private EditText etMobile;
    private EditText etVerificationCode;
    private Button btnVerificationCode;
    private EditText etUsername;
    private EditText etPassword;
    private EditText etPasswordAgain;
    private Button btnCancel;
    private Button btnRegister;

    private GhostHandler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_register);
        // Created on the main thread inside onCreate, so its handleMessage runs on the UI thread
        // and may touch the views; the HTTP callbacks talk to the button only through messages to
        // it.
        mHandler = new GhostHandler(this);
        initView();
    }

    @Override
    protected void handleIntent() {

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any queued START or RESET message before the timer is cancelled and nulled below.
        mHandler.removeCallbacksAndMessages(null);
        mobileTextWatcher = null;
        registerFormTextWatcher = null;
        onFocusChangeListener = null;
        timer.cancel();
        // Clearing the timer makes GhostHandler ignore any message posted later, such as a RESET
        // from an HTTP reply that arrives after the screen is gone.
        timer = null;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {

        layoutBack = findViewById(R.id.layoutBack);
        layoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        etMobile = (EditText) findViewById(R.id.etMobile);
        etMobile.setOnFocusChangeListener(onFocusChangeListener);
        etMobile.addTextChangedListener(mobileTextWatcher);
        // The mobile field has two watchers: one restyles the code button, the other rechecks the
        // whole form.
        etMobile.addTextChangedListener(registerFormTextWatcher);

        etVerificationCode = (EditText) findViewById(R.id.etVerificationCode);
        etVerificationCode.setOnFocusChangeListener(onFocusChangeListener);
        etVerificationCode.addTextChangedListener(registerFormTextWatcher);

        btnVerificationCode = (Button) findViewById(R.id.btnVerificationCode);
        btnVerificationCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendVerificationCode();
            }
        });

        etUsername = (EditText) findViewById(R.id.etUsername);
        etUsername.setOnFocusChangeListener(onFocusChangeListener);
        etUsername.addTextChangedListener(registerFormTextWatcher);

        etPassword = (EditText) findViewById(R.id.etPassword);
        etPassword.setOnFocusChangeListener(onFocusChangeListener);
        etPassword.addTextChangedListener(registerFormTextWatcher);

        etPasswordAgain = (EditText) findViewById(R.id.etPasswordAgain);
        etPasswordAgain.setOnFocusChangeListener(onFocusChangeListener);
        etPasswordAgain.addTextChangedListener(registerFormTextWatcher);

        btnCancel = (Button) findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btnRegister = (Button) findViewById(R.id.btnRegister);
        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                register();
            }
        });

        // Focusing the mobile field first fires the focus listener, which moves its hint into the
        // view tag.
        etMobile.requestFocus();
    }

    /**
     * Shows the code button in active colours while the mobile field holds any text; the number's
     * format is checked only when the button is pressed.
     */
    private TextWatcher mobileTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String mobile = etMobile.getText().toString();
            if (StringUtils.isNotEmpty(mobile)) {
                btnVerificationCode.setTextColor(getResources().getColor(R.color.color_white));
                btnVerificationCode.setBackgroundResource(R.drawable.bg_corner_yellow);
            } else {
                btnVerificationCode.setTextColor(getResources().getColor(R.color.color_dark_gray));
                btnVerificationCode.setBackgroundResource(R.drawable.bg_corner_light_gray);
            }
        }
    };

    /**
     * Attached to all five inputs, so any edit re-evaluates the register button's look from the
     * current contents of every field.
     */
    private TextWatcher registerFormTextWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            String mobile = etMobile.getText().toString();
            String verificationCode = etVerificationCode.getText().toString();
            String username = etUsername.getText().toString();
            String password = etPassword.getText().toString();
            String passwordAgain = etPasswordAgain.getText().toString();

            // The two branches are complements, so each edit picks exactly one style. For example,
            // with the confirmation left blank the else branch runs and the button stays grey.
            // Only the look changes here; register() still runs its own checks on click.
            if (StringUtils.isNotEmpty(mobile) &&
                    StringUtils.isNotEmpty(verificationCode) &&
                    StringUtils.isNotEmpty(username) &&
                    StringUtils.isNotEmpty(password) &&
                    StringUtils.isNotEmpty(passwordAgain)) {
                btnRegister.setTextColor(getResources().getColor(R.color.color_white));
                btnRegister.setBackgroundResource(R.drawable.bg_corner_yellow);
            } else if (StringUtils.isEmpty(mobile) ||
                    StringUtils.isEmpty(verificationCode) ||
                    StringUtils.isEmpty(username) ||
                    StringUtils.isEmpty(password) ||
                    StringUtils.isEmpty(passwordAgain)
                    ) {
                btnRegister.setTextColor(getResources().getColor(R.color.color_dark_gray));
                btnRegister.setBackgroundResource(R.drawable.bg_corner_light_gray);
            }

        }
    };

    /**
     * Shared by the five inputs: the hint is hidden while a field has focus and shown again when
     * focus leaves.
     */
    private View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            EditText textView = (EditText) v;
            if (hasFocus) {
                //文本框获取得到焦点时，将Hint保存到tag属性中，并设置EditText的Hint为空
                String hint=textView.getHint().toString();
                textView.setTag(hint);
                textView.setHint("");
            } else {
                //文本框失去焦点时，将tag属性的值重新设置Hint中
                String hint = textView.getTag().toString();
                // The hint read back here is the one stored in the tag when this field gained
                // focus, so the tag must have been set by an earlier focus gain.
                textView.setHint(hint);
            }
        }
    };

    @Override
    protected void requestData() {

    }

    @Override
    protected void setData() {

    }

    private void sendVerificationCode() {

        String mobile = etMobile.getText().toString();

        // verifyMobile shows its own toast on failure, so an invalid number ends the method with
        // no request and no countdown.
        if (verifyMobile(mobile)) {

            // The countdown starts before the server replies, which blocks repeat taps while the
            // request is in flight.
            mHandler.sendEmptyMessage(RegisterActivity.MSG_START_TIMER);

            Map<String, Object> params = new HashMap<>();
            params.put("mobile", mobile);

            HttpHelper.getAsync(this, "/mobile/send/code", "http://api.example/api/mobile/send/code", params, new TextHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    CommonResponseModel response = JSONObject.parseObject(responseString, CommonResponseModel.class);
                    ToastHelper.toast(RegisterActivity.this, response.getMessage(), Toast.LENGTH_SHORT);
                    // The server message is shown whatever the outcome; only a reported failure
                    // unlocks the button at once instead of waiting out the 60 seconds.
                    if (!response.isSucceed()) {
                        mHandler.sendEmptyMessage(RegisterActivity.MSG_RESET_TIMER);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    ToastHelper.toast(RegisterActivity.this, R.string.http_request_error, Toast.LENGTH_SHORT);
                    // A transport error also cancels the countdown so the user can ask for a code
                    // again.
                    mHandler.sendEmptyMessage(RegisterActivity.MSG_RESET_TIMER);
                }
            });
        }
    }

    private void register() {

        String mobile = etMobile.getText().toString();
        String verificationCode = etVerificationCode.getText().toString();
        String username = etUsername.getText().toString();
        String password = etPassword.getText().toString();
        String passwordAgain = etPasswordAgain.getText().toString();

        // The && chain stops at the first failing check, so only that check's toast appears and
        // later fields are not examined.
        if (    verifyMobile(mobile) &&
                        verifyVerificationCode(verificationCode) &&
                        verifyUsername(username) &&
                        verifyPassword(password, passwordAgain)
                ) {

            Map<String, Object> params = new HashMap<>();
            params.put("mobile", mobile);
            params.put("code", verificationCode);
            params.put("nick", username);
            // Only the MD5 digest of the password goes into the request parameters, never the
            // plain text.
            params.put("pwd", MD5.getMessageDigest(password));
            params.put("devicetoken", AppConfig.getPushId(this));
            params.put("platform", "Android");

            HttpHelper.getAsync(this, "/user/reg", "https://api.example/api/user/reg", params, new TextHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    CommonResponseModel response = JSONObject.parseObject(responseString, CommonResponseModel.class);
                    ToastHelper.toast(RegisterActivity.this, response.getMessage(), Toast.LENGTH_SHORT);
                    // On a reported failure the toast above is all that happens and the form stays
                    // open for another attempt.
                    if (response.isSucceed()) {
                        // The response content is parsed a second time as a UserModel; its id and
                        // token become the stored session before UserLoginEvent is posted.
                        UserModel user = JSONObject.parseObject(response.getContent(), UserModel.class);
                        AppConfig.setUserId(RegisterActivity.this, user.getUserId());
                        AppConfig.setUserToken(RegisterActivity.this, user.getUserToken());
                        EventBus.getDefault().post(new UserLoginEvent());
                        finish();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    ToastHelper.toast(RegisterActivity.this, R.string.http_request_error, Toast.LENGTH_SHORT);
                }
            });
        }

    }

    /**
     * Returns false and shows a toast for an empty or malformed number.
     */
    private boolean verifyMobile(String mobile) {

        boolean result;

        if (StringUtils.isEmpty(mobile)) {
            ToastHelper.toast(this, R.string.input_mobile_empty, Toast.LENGTH_SHORT);
            result = false;
        } else {
            // Accepts exactly 11 digits starting with 13, 14, 15, 17 or 18. "13812345678" passes,
            // because "138" plus eight digits makes eleven; "12812345678" fails on its prefix, and
            // "1381234567" fails with only ten digits.
            Pattern p = Pattern.compile("^(((13[0-9]{1})|(15[0-9]{1})|(18[0-9]{1})|(17[0-9]{1}|(14[0-9]{1})))\\d{8})$");
            Matcher m = p.matcher(mobile);
            result = m.matches();
            if (!result) {
                ToastHelper.toast(this, R.string.input_mobile_illegal, Toast.LENGTH_SHORT);
            }
        }

        return result;

    }

    private boolean verifyVerificationCode(String verificationCode) {

        boolean result;

        if (StringUtils.isEmpty(verificationCode)) {
            ToastHelper.toast(this, R.string.input_verification_code_empty, Toast.LENGTH_SHORT);
            result = false;
        } else {
            // The code must be exactly six digits: "123456" passes, while "12345" and "12345a"
            // fail.
            Pattern p = Pattern.compile("^(\\d{6})$");
            Matcher m = p.matcher(verificationCode);
            result = m.matches();
            if (!result) {
                ToastHelper.toast(this, R.string.input_verification_code_illegal, Toast.LENGTH_SHORT);
            }
        }

        return result;

    }

    /**
     * Only rejects an empty nickname; it has no length or character rule.
     */
    private boolean verifyUsername(String username) {

        boolean result = true;

        if (StringUtils.isEmpty(username)) {
            ToastHelper.toast(this, R.string.input_username_empty, Toast.LENGTH_SHORT);
            result = false;
        }

        return result;
    }

    /**
     * Checks run in order: empty password, empty confirmation, allowed format, then equality. The
     * first one that fails picks the toast.
     */
    private boolean verifyPassword(String password, String passwordAgain) {

        boolean result = true;

        if (StringUtils.isEmpty(password)) {
            ToastHelper.toast(this, R.string.input_password_empty, Toast.LENGTH_SHORT);
            result = false;
        } else if (StringUtils.isEmpty(passwordAgain)) {
            ToastHelper.toast(this, R.string.input_password_again_empty, Toast.LENGTH_SHORT);
            result = false;
        } else {
            // Allows 5 to 20 characters drawn from letters, digits, dot and underscore. "abc"
            // fails for being too short, while "abc_12" passes.
            Pattern p = Pattern.compile("^([a-zA-Z0-9]|[._]){5,20}$");
            if (!(p.matcher(password).matches() && p.matcher(password).matches())) {
                ToastHelper.toast(this, R.string.input_password_illegal, Toast.LENGTH_SHORT);
                result = false;
            } else if (!password.equals(passwordAgain)) {
                ToastHelper.toast(this, R.string.input_password_not_same, Toast.LENGTH_SHORT);
                result = false;
            }
        }

        return result;

    }

    /**
     * Runs for 60000 ms with a tick every 1000 ms, keeping the code button locked until onFinish
     * unlocks it.
     */
    private CountDownTimer timer = new CountDownTimer(60000, 1000) {

        @Override
        public void onTick(long millisUntilFinished) {
            // Whole seconds left are shown by integer division, so 59400 ms remaining shows as
            // "59秒".
            btnVerificationCode.setText(millisUntilFinished / 1000 + "秒");
            btnVerificationCode.setTextColor(getResources().getColor(R.color.color_dark_gray));
            btnVerificationCode.setBackgroundResource(R.drawable.bg_corner_light_gray);
            btnVerificationCode.setClickable(false);
        }

        @Override
        public void onFinish() {
            // When the countdown ends the button is restyled as active and becomes clickable for a
            // resend.
            btnVerificationCode.setText("重新发送");
            btnVerificationCode.setTextColor(getResources().getColor(R.color.color_white));
            btnVerificationCode.setBackgroundResource(R.drawable.bg_corner_yellow);
            btnVerificationCode.setClickable(true);
        }
    };

    /**
     * Holds the activity through a WeakReference and applies the START and RESET messages to the
     * code button.
     */
    private class GhostHandler extends Handler {

        private WeakReference<RegisterActivity> mOuter;

        public GhostHandler(RegisterActivity activity) {
            mOuter = new WeakReference<RegisterActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            RegisterActivity outer = mOuter.get();
            // Messages are dropped once the activity has been collected or onDestroy has set the
            // timer to null.
            if (outer != null && timer != null) {
                switch (msg.what) {
                // Starts the countdown and locks the button at once; the label set here stays
                // until the timer's ticks replace it with the seconds left.
                case RegisterActivity.MSG_START_TIMER:
                    timer.start();
                    btnVerificationCode.setText("重新发送");
                    btnVerificationCode.setTextColor(getResources().getColor(R.color.color_white));
                    btnVerificationCode.setBackgroundResource(R.drawable.bg_corner_light_gray);
                    btnVerificationCode.setClickable(false);
                    break;
                // Stops the countdown early and restores the button's first label, so a new
                // request can be sent right away.
                case RegisterActivity.MSG_RESET_TIMER:
                    timer.cancel();
                    btnVerificationCode.setText("获取验证码");
                    btnVerificationCode.setTextColor(getResources().getColor(R.color.color_white));
                    btnVerificationCode.setBackgroundResource(R.drawable.bg_corner_yellow);
                    btnVerificationCode.setClickable(true);
                    break;
                }
            }
        }

    }

}
