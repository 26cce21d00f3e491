/*
 * Lets the logged-in user change the password after local checks on three fields. The old password
 * must hash, by MD5, to the stored "user.password" property. The new one must be 6 to 16
 * characters and match its confirmation before changePaswword sends the request. The reply becomes
 * message 1 or -1 for mChangePwdHandler, which on success stores the new password's digest, shows
 * a toast and closes the page.
 */
package com.norvatix.app.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welvivio.app.utils.MD5;
import com.norvatix.app.R;
import com.norvatix.app.core.AppClient;
import com.norvatix.app.core.AppContext;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import cz.msebera.android.httpclient.Header;

/**
 * @ClassName: Setting_ChangePwd
 */
public class Setting_ChangePwd extends BaseFragmentActivity {

    /**
     * Cast from the application context in onCreate; supplies the stored digest, login id, token
     * and toasts.
     */
    private AppContext appContext;
    private View mBackView;
    private ImageButton mIvBack;

    private View mOldPwdView;
    private View mNewPwdView;
    private View mReNewPwdView;

    private EditText mOldPwdEditText;
    private EditText mNewPwdEditText;
    private EditText mReNewPwdEditText;

    private Button mSubmitButton;

    /**
     * Set just before the request and hashed by the handler on success, so it must hold the
     * submitted new password.
     */
    private String mNewPwd;

    private Handler mChangePwdHandler;

    private static final String TAG = "Setting_ChangePwd";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_changepwd);
        appContext = (AppContext) getApplicationContext();
        initView();
        // Created after initView, but clicks only arrive after onCreate returns, so the handler
        // exists before any request can answer.
        mChangePwdHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    // Storing the new digest keeps the local old-password check in step, so a
                    // later change must enter this password as the old one.
                    appContext.setProperty("user.password",
                            MD5.getMessageDigest(mNewPwd.getBytes()));
                    appContext.toast("密码修改成功！", Toast.LENGTH_SHORT);
                    finish();
                } else {
                    appContext.toast("密码修改失败，请重试！", Toast.LENGTH_SHORT);
                }

            }

        };
    }

    @Override
    public void initView() {
        mBackView = findViewById(R.id.changepwd_setting_back);
        mBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Both the back area and the back image close the page.
        mIvBack = (ImageButton) findViewById(R.id.changepwd_setting_back_img);
        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mOldPwdEditText = (EditText) findViewById(R.id.changePwd_oldPwd);
        mNewPwdEditText = (EditText) findViewById(R.id.changePwd_newPwd);
        mReNewPwdEditText = (EditText) findViewById(R.id.changePwd_reNewPwd);

        mOldPwdView = findViewById(R.id.changePwd_oldPwd_area);
        mNewPwdView = findViewById(R.id.changePwd_newPwd_area);
        mReNewPwdView = findViewById(R.id.changePwd_reNewPwd_area);

        // Each field highlights its surrounding area view while focused and restores the plain
        // background on losing focus; the three listeners differ only in the area they change.
        mOldPwdEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mOldPwdView.setBackgroundResource(R.drawable.register_edittext_selected);
                } else {
                    mOldPwdView.setBackgroundResource(R.drawable.register_edittext_unselected);
                }

            }

        });

        mNewPwdEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mNewPwdView.setBackgroundResource(R.drawable.register_edittext_selected);
                } else {
                    mNewPwdView.setBackgroundResource(R.drawable.register_edittext_unselected);
                }

            }

        });

        mReNewPwdEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mReNewPwdView.setBackgroundResource(R.drawable.register_edittext_selected);
                } else {
                    mReNewPwdView.setBackgroundResource(R.drawable.register_edittext_unselected);
                }

            }

        });

        mSubmitButton = (Button) findViewById(R.id.changepwd_setting_submit);
        mSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String oldPwd = mOldPwdEditText.getText().toString();
                String newPwd = mNewPwdEditText.getText().toString();
                String reNewPwd = mReNewPwdEditText.getText().toString();

                // Checks run in order and stop at the first failure, each with its own toast: old
                // present, old digest matches, new present, new length, confirmation present,
                // confirmation equal. A 5-character new password fails at the length check even if
                // both entries match.
                if (oldPwd != null && !oldPwd.equals("")) {

                    if (MD5.getMessageDigest(oldPwd.getBytes()).equals(
                            appContext.getProperty("user.password"))) {

                        if (newPwd != null && !newPwd.equals("")) {

                            // Lengths 6 through 16 pass; 5 and 17 are rejected.
                            if (newPwd.length() > 5 && newPwd.length() < 17) {

                                if (reNewPwd != null && !reNewPwd.equals("")) {

                                    if (reNewPwd.equals(newPwd)) {

                                        // Stored before the request starts, so the handler can
                                        // hash it once the reply arrives.
                                        mNewPwd = newPwd;

                                        changePaswword(oldPwd, newPwd);

                                    } else {
                                        appContext.toast("两次输入密码不一致，请重新确认！", Toast.LENGTH_SHORT);
                                    }

                                } else {
                                    appContext.toast("请先确认新密码！", Toast.LENGTH_SHORT);
                                }
                            } else {
                                appContext.toast("请输入6-16字符作为新密码！", Toast.LENGTH_SHORT);
                            }
                        } else {
                            appContext.toast("请先输入新密码！", Toast.LENGTH_SHORT);
                        }
                    } else {
                        appContext.toast("旧密码错误，请重新输入！", Toast.LENGTH_SHORT);
                    }
                } else {
                    appContext.toast("请先输入旧密码！", Toast.LENGTH_SHORT);
                }
            }
        });
    }

    /**
     * Sends the id, token and both passwords as typed. A reply whose "valid" field is 0 maps to
     * message 1. Any other value, and any network failure, maps to -1.
     */
    public void changePaswword(String oldPwd, String newPwd) {

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("user_id", appContext.getLoginId());
        params.put("user_token", appContext.getLoginToken());
        params.put("user_oldpw", oldPwd);
        params.put("user_newpw", newPwd);
        AppClient.get("https://api.app.example/api/action=changepw", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                MobclickAgent.onEvent(appContext, "NetWorkRequest_Action:changepw");
                JSONObject object = JSON.parseObject(new String(bytes));
                mChangePwdHandler.sendEmptyMessage(object.getIntValue("valid") == 0 ? 1 : -1);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                mChangePwdHandler.sendEmptyMessage(-1);
            }
        });
    }

}
