/*
 * Runs the password-reset screen: the user enters a mobile number, asks for an SMS code, then
 * submits the code with a new password typed twice. Asking for a code starts a 60-second countdown
 * on the send button through GhostHandler, and a server rejection or network failure resets the
 * button so the user can ask again. Submitting checks the number, the code and the passwords,
 * showing a toast for the first check that fails. It then sends the MD5 digest of the password and
 * closes the screen when the server reports success. Text watchers and a focus listener only
 * change how the buttons and hints look; they never enable or disable submission.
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
import com.selnedor.tv.http.HttpHelper;
import com.selnedor.tv.model.CommonResponseModel;
import com.welvivio.app.utils.MD5;
import com.welvivio.app.utils.StringUtils;
import com.selnedor.tv.utils.ToastHelper;
import com.norvatix.app.R;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ForgetPasswordActivity extends BaseActivity {

    /**
     * Posted when a code is requested, to start the countdown and lock the send button.
     */
    private static final int MSG_START_TIMER = 0x01;

    /**
     * Posted when the code request fails or is rejected, to stop the countdown and unlock the send
     * button.
     */
    private static final int MSG_RESET_TIMER = 0x02;

    private GhostHandler mHandler;

    /**
     * 返回按钮
     */
    private View layoutBack;

    /**
     * 手机号码
     */
    private EditText etMobile;

    /**
     * 验证码
     */
    private EditText etVerificationCode;

    /**
     * 发送验证码按钮
     */
    private Button btnVerificationCode;

    /**
     * 新密码
     */
    private EditText etPassword;

    /**
     * 重复新密码
     */
    private EditText etPasswordAgain;

    /**
     * 取消按钮
     */
    private Button btnCancel;

    /**
     * 提交按钮
     */
    private Button btnSubmit;

    /**
     * 手机号码输入框文本改变监听器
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
            // Only the colours change; the button's clickability is left alone, so
            // sendVerificationCode's own check decides whether a tap does anything.
            String mobile = ForgetPasswordActivity.this.etMobile.getText().toString();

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
     * 找回密码表单文本改变监听器
     */
    private TextWatcher forgetPasswordFormTextWatcher = new TextWatcher() {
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
            String password = etPassword.getText().toString();
            String passwordAgain = etPasswordAgain.getText().toString();

            if (StringUtils.isNotEmpty(mobile) && StringUtils.isNotEmpty(verificationCode) &&
                    StringUtils.isNotEmpty(password) && StringUtils.isNotEmpty(passwordAgain)) {
                btnSubmit.setTextColor(getResources().getColor(R.color.color_white));
                btnSubmit.setBackgroundResource(R.drawable.bg_corner_yellow);
            } else if (StringUtils.isEmpty(mobile) || StringUtils.isEmpty(verificationCode) ||
                    StringUtils.isEmpty(password) || StringUtils.isEmpty(passwordAgain)) {
                btnSubmit.setTextColor(getResources().getColor(R.color.color_dark_gray));
                btnSubmit.setBackgroundResource(R.drawable.bg_corner_light_gray);
            }
        }
    };

    /**
     * 控件焦点变化监听器
     */
    private View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Only attached to EditText fields, so the cast holds.
            EditText textView = (EditText) v;

            if (hasFocus) {
                // The hint is parked in the view's tag while focused and put back from the tag on
                // blur. This relies on each field gaining focus before it can lose it, so the tag
                // is always set first.
                String hint = textView.getHint().toString();
                textView.setTag(hint);
                textView.setHint("");
            } else {
                String hint = textView.getTag().toString();
                textView.setHint(hint);
            }
        }
    };

    /**
     * 计时器
     */
    private CountDownTimer timer = new CountDownTimer(60 * 1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            btnVerificationCode.setText(millisUntilFinished / 1000 + "秒");
            btnVerificationCode.setTextColor(getResources().getColor(R.color.color_dark_gray));
            btnVerificationCode.setBackgroundResource(R.drawable.bg_corner_light_gray);
            // Re-applied on every tick so the button stays grey and unclickable even if the mobile
            // watcher recoloured it.
            btnVerificationCode.setClickable(false);
        }

        @Override
        public void onFinish() {
            btnVerificationCode.setText("重新发送");
            btnVerificationCode.setTextColor(getResources().getColor(R.color.color_white));
            btnVerificationCode.setBackgroundResource(R.drawable.bg_corner_yellow);
            btnVerificationCode.setClickable(true);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_forget_password);

        mHandler = new GhostHandler(this);

        initView();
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
        mHandler.removeCallbacksAndMessages(null);

        // Listeners and the timer are released here; timer being null is what makes GhostHandler
        // ignore messages posted later by HTTP callbacks that finish after destroy.
        mobileTextWatcher = null;
        forgetPasswordFormTextWatcher = null;
        onFocusChangeListener = null;
        timer.cancel();
        timer = null;
    }

    /**
     * 初始化视图
     */
    @Override
    protected void initView() {
        layoutBack = findViewById(R.id.layoutBack);
        layoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        etMobile = (EditText) findViewById(R.id.etMobile);
        etMobile.setOnFocusChangeListener(onFocusChangeListener);
        etMobile.addTextChangedListener(mobileTextWatcher);
        etMobile.addTextChangedListener(forgetPasswordFormTextWatcher);

        etVerificationCode = (EditText) findViewById(R.id.etVerificationCode);
        etVerificationCode.setOnFocusChangeListener(onFocusChangeListener);
        etVerificationCode.addTextChangedListener(forgetPasswordFormTextWatcher);

        btnVerificationCode = (Button) findViewById(R.id.btnVerificationCode);
        btnVerificationCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendVerificationCode();
            }
        });

        etPassword = (EditText) findViewById(R.id.etPassword);
        etPassword.setOnFocusChangeListener(onFocusChangeListener);
        etPassword.addTextChangedListener(forgetPasswordFormTextWatcher);

        etPasswordAgain = (EditText) findViewById(R.id.etPasswordAgain);
        etPasswordAgain.setOnFocusChangeListener(onFocusChangeListener);
        etPasswordAgain.addTextChangedListener(forgetPasswordFormTextWatcher);

        btnCancel = (Button) findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        btnSubmit = (Button) findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                forgetPassword();
            }
        });

        // Gives the mobile field focus at start, which also triggers the focus listener and clears
        // its hint.
        etMobile.requestFocus();
    }

    /**
     * 解析Intent参数
     */
    @Override
    protected void handleIntent() {

    }

    /**
     * 初始化数据
     */
    @Override
    protected void initData() {

    }

    /**
     * 从服务器请求数据
     */
    @Override
    protected void requestData() {

    }

    /**
     * 获取数据后，设置到相应的控件中
     */
    @Override
    protected void setData() {

    }

    /**
     * 发送验证码
     */
    private void sendVerificationCode() {
        String mobile = etMobile.getText().toString();

        // verifyMobile shows its own toast on failure, so nothing is sent and no countdown starts
        // for a bad number.
        if (verifyMobile(mobile)) {
            // The countdown starts before the request returns, which stops repeated taps while the
            // request is in flight.
            mHandler.sendEmptyMessage(MSG_START_TIMER);

            Map<String, Object> params = new HashMap<>();
            params.put("mobile", mobile);

            HttpHelper.getAsync(this, "/mobile/send/code", "http://api.example/api/mobile/send/code",
                    params, new TextHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                    CommonResponseModel response = JSONObject.parseObject(responseBody, CommonResponseModel.class);
                    // The server's message is shown whether or not it reports success.
                    ToastHelper.toast(ForgetPasswordActivity.this, response.getMessage(), Toast.LENGTH_SHORT);

                    // A rejected request unlocks the button at once instead of making the user
                    // wait out the 60 seconds.
                    if (!response.isSucceed()) {
                        mHandler.sendEmptyMessage(MSG_RESET_TIMER);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable throwable) {
                    ToastHelper.toast(ForgetPasswordActivity.this, R.string.http_request_error, Toast.LENGTH_SHORT);
                    mHandler.sendEmptyMessage(MSG_RESET_TIMER);
                }
            });
        }
    }

    /**
     * 重置密码
     */
    private void forgetPassword() {
        String mobile = etMobile.getText().toString();
        String verificationCode = etVerificationCode.getText().toString();
        String password = etPassword.getText().toString();
        String passwordAgain = etPasswordAgain.getText().toString();

        // The && chain stops at the first failing check, so the user sees one toast per attempt:
        // the mobile check first, then the code, then the passwords.
        if (verifyMobile(mobile) && verifyVerificationCode(verificationCode) && verifyPassword(password, passwordAgain)) {
            Map<String, Object> params = new HashMap<>();
            params.put("mobile", mobile);
            params.put("code", verificationCode);
            // Only the MD5 digest of the password is sent, never the typed text.
            params.put("pwd", MD5.getMessageDigest(password));

            HttpHelper.getAsync(this, "/user/pwd/findback", "https://api.example/api/user/pwd/findback",
                    params, new TextHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                    CommonResponseModel response = JSONObject.parseObject(responseBody, CommonResponseModel.class);
                    ToastHelper.toast(ForgetPasswordActivity.this, response.getMessage(), Toast.LENGTH_SHORT);

                    if (response.isSucceed()) {
                        // The screen closes only on success; on rejection the server's message is
                        // left in a toast and the form stays filled.
                        ForgetPasswordActivity.this.finish();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable throwable) {
                    ToastHelper.toast(ForgetPasswordActivity.this, R.string.http_request_error, Toast.LENGTH_SHORT);
                }
            });
        }
    }

    /**
     * 验证手机号码
     */
    private boolean verifyMobile(String mobile) {
        boolean result = true;

        // Empty input gets its own toast, separate from the one for a badly formed number.
        if (StringUtils.isEmpty(mobile)) {
            ToastHelper.toast(this, R.string.input_mobile_empty, Toast.LENGTH_SHORT);
            result = false;
        } else {
            // Accepts exactly 11 digits beginning with 13, 14, 15, 17 or 18; for example
            // "13812345678" matches, while "12812345678" and the 10-digit "1381234567" do not.
            Pattern p = Pattern.compile("^(((13[0-9]{1})|(15[0-9]{1})|(18[0-9]{1})|(17[0-9]{1}|(14[0-9]{1})))\\d{8})$");
            Matcher m = p.matcher(mobile);
            result = m.matches();

            if (!result) {
                ToastHelper.toast(this, R.string.input_mobile_illegal, Toast.LENGTH_SHORT);
            }
        }

        return result;
    }

    /**
     * 验证短信验证码
     */
    private boolean verifyVerificationCode(String verificationCode) {
        boolean result = true;

        if (StringUtils.isEmpty(verificationCode)) {
            ToastHelper.toast(this, R.string.input_verification_code_empty, Toast.LENGTH_SHORT);
            result = false;
        } else {
            // Exactly six digits: "123456" passes, while "12345" and "12345a" fail.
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
     * 验证密码
     */
    private boolean verifyPassword(String password, String passwordAgain) {
        boolean result = true;

        // Toasts are checked in this order: empty password, empty repeat, password not matching
        // the pattern, then the two entries differing.
        if (StringUtils.isEmpty(password)) {
            ToastHelper.toast(this, R.string.input_password_empty, Toast.LENGTH_SHORT);
            result = false;
        } else if (StringUtils.isEmpty(passwordAgain)) {
            ToastHelper.toast(this, R.string.input_password_again_empty, Toast.LENGTH_SHORT);
            result = false;
        } else {
            // 5 to 20 characters from letters, digits, dot and underscore; for example "abc_1"
            // passes and "abc!" or "abcd" fails.
            Pattern p = Pattern.compile("^([a-zA-Z0-9]|[._]){5,20}$");

            if (p.matcher(password).matches() && p.matcher(password).matches()) {
                // The repeat entry is only compared for exact equality, so it passes exactly when
                // it equals a password that already matched the pattern.
                if (!password.equals(passwordAgain)) {
                    ToastHelper.toast(this, R.string.input_password_not_same, Toast.LENGTH_SHORT);
                    result = false;
                }
            } else {
                ToastHelper.toast(this, R.string.input_password_illegal, Toast.LENGTH_SHORT);
                result = false;
            }
        }

        return result;
    }

    /**
     * Runs the countdown start and reset on the thread it was created on (the main thread, from
     * onCreate), including resets sent from the HTTP callbacks. Messages are dropped once the
     * activity is collected or onDestroy has cleared the timer.
     */
    private class GhostHandler extends Handler {
        private WeakReference<ForgetPasswordActivity> mOuter;

        public GhostHandler(ForgetPasswordActivity activity) {
            mOuter = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ForgetPasswordActivity outer = mOuter.get();

            if (outer != null && timer != null) {
                switch (msg.what) {
                    case MSG_START_TIMER:
                        // The label set below shows only until the timer's first onTick replaces
                        // it with the seconds count.
                        timer.start();
                        btnVerificationCode.setText("重新发送");
                        btnVerificationCode.setTextColor(getResources().getColor(R.color.color_white));
                        btnVerificationCode.setBackgroundResource(R.drawable.bg_corner_light_gray);
                        btnVerificationCode.setClickable(false);

                        break;
                    case MSG_RESET_TIMER:
                        // Cancelling before onFinish runs means the button gets the initial
                        // "获取验证码" label rather than the "重新发送" label that onFinish would set.
                        timer.cancel();
                        btnVerificationCode.setText("获取验证码");
                        btnVerificationCode.setTextColor(getResources().getColor(R.color.color_white));
                        btnVerificationCode.setBackgroundResource(R.drawable.bg_corner_yellow);
                        btnVerificationCode.setClickable(true);

                        break;
                    default:
                        break;
                }
            }
        }
    }
}
