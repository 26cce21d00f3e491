/*
 * Shows the sign-in screen and signs the user in, either with an account and password or through a
 * QQ, Weibo or WeChat authorization that arrives as a ThirdLoginEvent. Each network call to
 * AppClientV2 runs on a new background thread and reports back through Handler messages, which
 * hide the loading overlay, store the user through AppContext and close the screen. When a
 * third-party sign-in returns no user, the same uid and token are passed to a registration call,
 * and its result goes to a separate handler. The outcome is broadcast as a UILoginEvent with the
 * uuid and fragment name from the starting intent: true on success, false when the user backs out.
 */
package com.norvatix.app.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.welvivio.app.utils.ImageUtils;
import com.welvivio.app.utils.ShareUtils;
import com.norvatix.app.R;
import com.norvatix.app.bean.User;
import com.norvatix.app.core.AppClientV2;
import com.norvatix.app.core.AppContext;
import com.norvatix.event.ThirdLoginEvent;
import com.norvatix.event.UILoginEvent;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

/**
 * 登录界面
 */
public class Login extends BaseFragmentActivity {

    private static final String TAG = "Login";

    /**
     * Intent extra keys read by handleIntent; their values are echoed back in every UILoginEvent
     * this screen posts.
     */
    public static final String EXTRA_UUID = "uuid";
    public static final String EXTRA_FRAGMENT_NAME = "name";

    private String uuid = "";
    private String fragmentName = "";

    private Button mLoginButton;
    private EditText mAccountEditText;
    private EditText mPasswordEditText;

    private TextView mLostPswButton;
    private TextView mRegisterButton;

    private ImageButton mBackImageButton;
    private ImageButton mQQLoginImageButton;
    private ImageButton mWechatLoginImageButton;
    private ImageButton mWeiboLoginImageButton;

    private TextView mLoadingMsg;
    private View mLoadingView;

    private AppContext appContext;
    private SharedPreferences preferences;

    private String mAccount;
    private String mPassword;

    /**
     * Result codes carried in msg.what to loginHandler. They are kept apart from the login type
     * codes 1 to 5 below, which are passed to AppClientV2 and stored in loginType.
     */
    public static final int LOGIN_SUCCESS = 16;
    public static final int LOGIN_FAIL = 17;
    public static final int LOGIN_ERROR = 18;
    public static final int WECHAT_ERROR = 19;
    public static final int LOGIN_LOCAL = 1;
    public static final int LOGIN_THIRD_QQ = 2;
    public static final int LOGIN_THIRD_WB = 3;
    public static final int LOGIN_THIRD_WX = 4;
    public static final int LOGIN_MOBILE = 5;
    /**
     * Result codes for mRegisterHandler only; they share values with LOGIN_LOCAL and the other
     * type codes, but a different handler reads them.
     */
    public static final int REGISTER_SUCCESS = 0;
    public static final int REGISTER_FAIL = 1;
    public static final int REGISTER_ERROR = 2;
    /**
     * Set on the UI thread before each login call. The worker thread and loginHandler read it
     * again to pick the third-party bundle and to decide whether a failure leads to registration.
     */
    private int loginType = LOGIN_LOCAL;

    /**
     * Built with the no-argument Handler constructor while the activity is created on the main
     * thread, so handleMessage runs there and may touch views for results posted from login's
     * worker thread.
     */
    private Handler loginHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every result, errors included, hides the overlay and re-enables the button that the
            // login click disabled.
            mLoadingView.setVisibility(View.GONE);
            mLoginButton.setClickable(true);
            if (msg.what == LOGIN_SUCCESS) {
                try {
                    User user = (User) msg.obj;
                    // On success, true is broadcast for the caller's uuid and fragment, the user
                    // is stored and the screen closes. An exception anywhere in this block is only
                    // printed, so the screen can stay open with no toast.
                    UILoginEvent event = new UILoginEvent(uuid, fragmentName, true);
                    EventBus.getDefault().post(event);
                    appContext.saveLoginInfo(user);
                    Login.this.finish();
                    MobclickAgent.onEvent(appContext, "NetWorkRequest_Action:login");
                    appContext.toast("登录成功", Toast.LENGTH_SHORT);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (msg.what == LOGIN_FAIL) {
                Bundle data = msg.getData();
                // For third-party types, a failed login is treated as an unknown account, and
                // registration is tried with the same uid and token. Other types only show a
                // toast. Exceptions are reported as LOGIN_ERROR instead.
                if (loginType == LOGIN_THIRD_QQ) {
                    register(LOGIN_THIRD_QQ, "", data.getString("username"),
                            "", data.getString("uid"), data.getString("token"), "", "", "", "");
                } else if (loginType == LOGIN_THIRD_WB) {
                    register(LOGIN_THIRD_WB, "", data.getString("username"),
                            "", "", "", data.getString("uid"), data.getString("token"), "", "");
                } else if (loginType == LOGIN_THIRD_WX) {
                    register(LOGIN_THIRD_WX, "", data.getString("username"),
                            "", "", "", "", "", data.getString("uid"), data.getString("token"));
                } else {
                    appContext.toast("登录失败,用户名或密码错误，请重试！", Toast.LENGTH_SHORT);
                }

            } else if (msg.what == LOGIN_ERROR) {
                appContext.toast("登录失败，内部错误！", Toast.LENGTH_SHORT);
            } else if (msg.what == WECHAT_ERROR) {
                // The error text arrives as msg.obj from the -2 branch of onEvent.
                appContext.toast((String)msg.obj, Toast.LENGTH_SHORT);
            }
        }
    };

    /**
     * Receives registration results from register's worker thread; it does not change the login
     * button's clickable state.
     */
    private Handler mRegisterHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            mLoadingView.setVisibility(View.GONE);
            if (msg.what == REGISTER_SUCCESS) {
                try {
                    // Same success path as login but without the analytics event; a cast or save
                    // failure shows a data-format toast instead.
                    User user = (User) msg.obj;
                    UILoginEvent event = new UILoginEvent(uuid, fragmentName, true);
                    EventBus.getDefault().post(event);
                    appContext.saveLoginInfo(user);
                    Login.this.finish();
                    appContext.toast("登录成功", Toast.LENGTH_SHORT);
                } catch (Exception e) {
                    appContext.toast("内部错误，数据格式错误！", Toast.LENGTH_SHORT);
                    e.printStackTrace();
                }
            } else if (msg.what == REGISTER_FAIL) {
                appContext.toast("内部错误，注册失败！", Toast.LENGTH_SHORT);

            } else if (msg.what == REGISTER_ERROR) {
                appContext.toast("内部错误，注册出错！", Toast.LENGTH_SHORT);
            }
        }
    };

    /**
     * Uses View.VISIBLE and View.GONE as message codes, so a caller shows or hides the overlay by
     * sending the visibility value itself; any other code is ignored.
     */
    private Handler mLoadingHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == View.VISIBLE) {
                mLoadingView.setVisibility(View.VISIBLE);
            } else if (msg.what == View.GONE) {
                mLoadingView.setVisibility(View.GONE);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.page_login);

        // The overlay is inflated on its own and laid over the page content, centered at its own
        // size.
        mLoadingView = getLayoutInflater().inflate(R.layout.page_loading, null);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        addContentView(mLoadingView, params);
        // An empty click listener makes the overlay take taps on itself, so they do not reach the
        // views beneath it.
        mLoadingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        mLoadingView.setVisibility(View.GONE);

        appContext = (AppContext) getApplicationContext();

        // Registered so that onEvent receives ThirdLoginEvent; onDestroy unregisters.
        EventBus.getDefault().register(this);

        // Must be opened before initView, which reads the saved account from it.
        preferences = getSharedPreferences("setting.cfg", MODE_PRIVATE);

        handleIntent();

        initView();

        changeSkin();
        changeColor();
    }

    @Override
    public void onBackPressed() {
        // Leaving with the system back key reports false, the same as the header back button.
        UILoginEvent event = new UILoginEvent(uuid, fragmentName, false);
        EventBus.getDefault().post(event);
        super.onBackPressed();
    }

    @Override
    public void initView() {
        mLoadingMsg = (TextView) findViewById(R.id.tv_loading_msg);
        mLoadingMsg.setText("在努力登录呢...");

        mBackImageButton = (ImageButton) findViewById(R.id.login_back_img);
        mAccountEditText = (EditText) findViewById(R.id.login_account_txt);
        // The watcher is attached before the saved account is filled in, so the setText below
        // already triggers it while the password field and button are still unassigned.
        mAccountEditText.addTextChangedListener(mTextWatcher);
        // Prefills the account saved on the last login click; an empty value leaves the field as
        // it is.
        String account = preferences.getString("account", "");
        if (account != null && !account.equals("")) {
            mAccountEditText.setText(account);
        }
        mPasswordEditText = (EditText) findViewById(R.id.login_password_txt);
        mPasswordEditText.addTextChangedListener(mTextWatcher);
        mLoginButton = (Button) findViewById(R.id.login_start);
        mLostPswButton = (TextView) findViewById(R.id.login_lost_psw);
        mRegisterButton = (TextView) findViewById(R.id.login_toregister);

        mQQLoginImageButton = (ImageButton) findViewById(R.id.login_third_login_qq);
        mQQLoginImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each third-party button starts authorization tagged with this class's simple
                // name, and onEvent only accepts events that carry that tag.
                ShareUtils.thirdLogin(Login.this, ShareUtils.QQ_2, Login.class.getSimpleName());
            }
        });
        mWechatLoginImageButton = (ImageButton) findViewById(R.id.login_third_login_wechat);
        mWechatLoginImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareUtils.thirdLogin(Login.this, ShareUtils.WECHAT, Login.class.getSimpleName());
            }
        });
        mWeiboLoginImageButton = (ImageButton) findViewById(R.id.login_third_login_weibo);
        mWeiboLoginImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareUtils.thirdLogin(Login.this, ShareUtils.SINAWEIBO, Login.class.getSimpleName());
            }
        });

        mBackImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UILoginEvent event = new UILoginEvent(uuid, fragmentName, false);
                EventBus.getDefault().post(event);
                Login.this.finish();
            }
        });

        mRegisterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going to registration closes this screen without posting a UILoginEvent.
                Intent intent = new Intent(Login.this, RegisterActivity.class);
                startActivity(intent);
                Login.this.finish();
            }
        });

        mLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAccount = mAccountEditText.getText().toString();
                mPassword = mPasswordEditText.getText().toString();

                // Checks run in order: an empty account stops with a toast; otherwise the account
                // is saved, even when the password then turns out to be empty.
                if (mAccount == null || mAccount.equals("")) {
                    appContext.toast("请先输入账号", Toast.LENGTH_SHORT);
                } else {
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("account", mAccount);
                    editor.commit();

                    if (mPassword == null || mPassword.equals("")) {
                        appContext.toast("请先输入密码", Toast.LENGTH_SHORT);
                    } else {
                        mLoadingHandler.sendEmptyMessage(View.VISIBLE);
                        mLoginButton.setClickable(false);
                        if (mAccount.contains("@")) {
                            // 邮箱
                            loginType = LOGIN_LOCAL;
                            login(LOGIN_LOCAL, mAccount, "", "", mPassword, "", "", "", "", "", "");
                        } else {
                            // 手机号
                            loginType = LOGIN_MOBILE;
                            login(LOGIN_MOBILE, "", mAccount, "", mPassword, "", "", "", "", "", "");
                        }

                    }

                }
            }
        });

        mLostPswButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens RegisterActivity with extra "a" set to 7 and, unlike the register link,
                // keeps this screen open.
                Intent intent = new Intent(Login.this, RegisterActivity.class);
                intent.putExtra("a", 7);
                startActivity(intent);
            }
        });
    }

    /**
     * Arguments follow the order of AppClientV2.login. Only the slots for the chosen type are
     * filled and the rest are empty strings. The call runs on a new thread and every outcome goes
     * to loginHandler.
     */
    private void login(final int type, final String user_mail, final String user_mobile, final String user_name,
                       final String password, final String qq_uid, final String qq_token,
                       final String wb_uid, final String wb_token, final String wx_uid, final String wx_token) {

        new Thread() {
            public void run() {
                try {
                    User user = AppClientV2.login(appContext, type, user_mail, user_mobile, user_name, password, qq_uid, qq_token, wb_uid, wb_token, wx_uid, wx_token);
                    // A null user counts as a rejection and is reported as LOGIN_FAIL.
                    if (user != null) {
                        Message msg = loginHandler.obtainMessage(LOGIN_SUCCESS, user);
                        loginHandler.sendMessage(msg);
                    } else {
                        Message msg = loginHandler.obtainMessage(LOGIN_FAIL);
                        // The branch is chosen by the loginType field at this moment, not by the
                        // type argument. Email and mobile failures carry no bundle; loginHandler
                        // only reads the bundle for third-party types.
                        if (loginType == LOGIN_THIRD_QQ) {
                            Bundle data = new Bundle();
                            data.putString("uid", qq_uid);
                            data.putString("token", qq_token);
                            data.putString("username", user_name);
                            msg.setData(data);
                        } else if (loginType == LOGIN_THIRD_WB) {
                            Bundle data = new Bundle();
                            data.putString("uid", wb_uid);
                            data.putString("token", wb_token);
                            data.putString("username", user_name);
                            msg.setData(data);
                        } else if (loginType == LOGIN_THIRD_WX) {
                            Bundle data = new Bundle();
                            data.putString("uid", wx_uid);
                            data.putString("token", wx_token);
                            data.putString("username", user_name);
                            msg.setData(data);
                        }
                        loginHandler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    // Any exception is reported as LOGIN_ERROR with no bundle attached.
                    e.printStackTrace();
                    // 登录失败
                    loginHandler.sendEmptyMessage(LOGIN_ERROR);
                }
            }
        }.start();
    }

    /**
     * Applies the skin's named header background and back icon; any lookup or cast failure is
     * printed and skipped.
     */
    @Override
    protected void changeSkin() {
        try {
            View view = findViewById(R.id.setting_login_header_skin_bg);
            ImageUtils.setCustomBackground(view, "bg_header", appContext);
            ImageView imageView = (ImageView) findViewById(R.id.login_back_img);
            ImageUtils.setCustomImageView(imageView, "icon_menu_back", appContext);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void changeColor() {
        // The title color is applied only when a color resource set is loaded.
        if (AppContext.getColorResource() != null) {
            try {
                TextView title = (TextView) findViewById(R.id.login_title);
                ImageUtils.setSkinColor(title, "color_head_title");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shared by both fields, it only swaps the login button's background between the enabled and
     * disabled drawables. Clicks stay possible and are checked in the click handler.
     */
    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            String username = "";
            String pwd = "";
            // The null checks are needed because the watcher fires from initView's setText before
            // the password field and the button are assigned.
            if (mAccountEditText != null) {
                username = mAccountEditText.getText().toString();
            }

            if (mPasswordEditText != null) {
                pwd = mPasswordEditText.getText().toString();
            }

            if (mLoginButton != null) {
                if (username == null || "".equals(username) || pwd == null || "".equals(pwd)) {
                    mLoginButton.setBackgroundDrawable(appContext.getResources().getDrawable(R.drawable.btn_login_disable));
                } else {
                    mLoginButton.setBackgroundDrawable(appContext.getResources().getDrawable(R.drawable.btn_login_enable));
                }
            }
        }

    };

    /**
     * Time of the last accepted ThirdLoginEvent, used to drop repeats.
     */
    private long onThirdLoginTime = 0;

    public void onEvent(ThirdLoginEvent event) {
        // Events started from other screens carry a different tag and are ignored.
        if (Login.class.getSimpleName().equals(event.getFromTag())) {
            int state = event.getState();
            // An event is accepted only if more than 1000 ms have passed since the last accepted
            // one. With the last at 5000, an event at 5600 is dropped and one at 6001 is handled.
            if ((System.currentTimeMillis() - onThirdLoginTime) > 1000) {
                onThirdLoginTime = System.currentTimeMillis();
                switch (state) {
                    // State 0 carries the openId and token, which go into the QQ, Weibo or WeChat
                    // slots of login according to the event type.
                    case 0:
                        // 第三方授权完成
                        appContext.setProperty("third_username", event.getUserName());
                        mLoadingHandler.sendEmptyMessage(View.VISIBLE);
                        if (QQ.NAME.equals(event.getType())) {
                            loginType = LOGIN_THIRD_QQ;
                            login(loginType, "", "", event.getUserName(), "",
                                    event.getOpenId(), event.getToken(), "", "", "", "");
                        } else if (SinaWeibo.NAME.equals(event.getType())) {
                            loginType = LOGIN_THIRD_WB;
                            login(loginType, "", "", event.getUserName(), "",
                                    "", "", event.getOpenId(), event.getToken(), "", "");
                        } else if (Wechat.NAME.equals(event.getType())) {
                            loginType = LOGIN_THIRD_WX;
                            login(loginType, "", "", event.getUserName(), "",
                                    "", "", "", "", event.getOpenId(), event.getToken());
                        }
                        break;
                    case -2:
                        // 微信登录出错
                        Message msg = loginHandler.obtainMessage(WECHAT_ERROR, event.getErrorMsg());
                        loginHandler.sendMessage(msg);
                        break;
                    default:
                        break;
                }
                // Runs for every accepted event, whatever its state.
                appContext.loadSkin();
            }
        }
    }

    /**
     * Parameters follow the order of AppClientV2.register, which has no mobile slot. loginHandler
     * calls this when a third-party login fails, so the password is empty there and only the
     * matching uid and token pair is set.
     */
    public void register(final int type, final String user_mail, final String user_name, final String password,
                         final String qq_uid, final String qq_token, final String wb_uid, final String wb_token,
                         final String wx_uid, final String wx_token) {

        new Thread() {
            public void run() {
                try {
                    User user = AppClientV2.register(appContext, type, user_mail, user_name, password,
                            qq_uid, qq_token, wb_uid, wb_token, wx_uid, wx_token);
                    if (user != null) {
                        // The password argument is set on the returned user before
                        // mRegisterHandler stores it.
                        user.setPassword(password);
                        Message message = mLoadingHandler.obtainMessage(REGISTER_SUCCESS, user);
                        mRegisterHandler.sendMessage(message);
                    } else {
                        mRegisterHandler.sendEmptyMessage(REGISTER_FAIL);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    mRegisterHandler.sendEmptyMessage(REGISTER_ERROR); // 出错了
                }
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so the bus drops its reference to the finished
        // activity.
        EventBus.getDefault().unregister(this);
    }

    private void handleIntent() {
        // getStringExtra gives null for a missing extra, which replaces the empty-string defaults.
        fragmentName = getIntent().getStringExtra(EXTRA_FRAGMENT_NAME);
        uuid = getIntent().getStringExtra(EXTRA_UUID);
    }
}
