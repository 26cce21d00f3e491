/*
 * Presents a sign-in screen that checks a mobile number and password locally, or starts a
 * third-party sign-in, and sends either to the same login endpoint. On a successful response it
 * stores the user id and token through AppConfig and posts UserLoginEvent on EventBus. Its own
 * onEvent closes the screen when that event arrives. Third-party results come back as
 * ThirdPartOAuthEvent and are relayed through GhostHandler to the main thread before fastLogin
 * builds its request. A TextWatcher and a focus listener only restyle the login button and move
 * field hints.
 */
package com.selnedor.tv.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.alibaba.fastjson.JSONObject;
import com.selnedor.tv.core.AppConfig;
import com.selnedor.tv.event.ThirdPartOAuthEvent;
import com.selnedor.tv.event.UserLoginEvent;
import com.selnedor.tv.http.HttpHelper;
import com.selnedor.tv.model.CommonResponseModel;
import com.selnedor.tv.model.UserModel;
import com.selnedor.tv.utils.EnumUtils;
import com.welvivio.app.utils.MD5;
import com.selnedor.tv.utils.ShareUtils;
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

public class LoginActivity extends BaseActivity {
	/**
	 * Message codes for GhostHandler, one for each ThirdPartOAuthEvent result that onEvent
	 * recognises.
	 */
	private static final int MSG_THIRD_PART_OAUTH_SUCCEED = 1;
	private static final int MSG_THIRD_PART_OAUTH_FAILURE = 2;
	private static final int MSG_THIRD_PART_OAUTH_CANCEL = 3;

	private TextView tvRegister;
	private TextView tvForgetPassword;

	private EditText etMobile;
	private EditText etPassword;

	private View layoutFastLoginQQ;
	private View layoutFastLoginWeibo;
	private View layoutFastLoginWechat;

	private Button btnCancel;
	private Button btnLogin;

	/**
	 * Created in onCreate on the main thread, so its messages are handled there; onEvent posts to
	 * it and onDestroy clears its queue.
	 */
	private GhostHandler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_login);
		mHandler = new GhostHandler(this);
		// Registered before any login request can start, so the UserLoginEvent from this screen's
		// own login reaches onEvent and closes it.
		EventBus.getDefault().register(this);
		initView();
		getWindow().setGravity(Gravity.TOP);
		getWindow().getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		// Requested after initView has attached onFocusChangeListener, so the mobile field's hint
		// is moved into its tag and cleared right away.
		etMobile.requestFocus();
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
		// Dropping queued messages stops a relayed OAuth success from starting fastLogin after the
		// screen is gone.
		mHandler.removeCallbacksAndMessages(null);
		EventBus.getDefault().unregister(this);
		loginFormTextWatcher = null;
		onFocusChangeListener = null;
	}

	/**
	 * Any UserLoginEvent closes this screen, whether login or fastLogin here posted it or it came
	 * from elsewhere; MainActivity handles the same event to finish its pending tab switch.
	 */
	public void onEvent(UserLoginEvent event) {
		finish();
	}

	/**
	 * EventBus calls a plain onEvent on the posting thread, so each result is forwarded as a
	 * message to mHandler and handled on the main thread; results other than -2, -1 and 0 are
	 * ignored.
	 */
	public void onEvent(ThirdPartOAuthEvent event) {
		switch (event.getResult()) {
		case -2:
			mHandler.sendEmptyMessage(MSG_THIRD_PART_OAUTH_FAILURE);
			break;
		case -1:
			// 登录取消
			mHandler.sendEmptyMessage(MSG_THIRD_PART_OAUTH_CANCEL);
			break;
		case 0:
			// 登录成功
			Message msg = mHandler.obtainMessage(MSG_THIRD_PART_OAUTH_SUCCEED, event);
			// The event itself rides in msg.obj, where GhostHandler reads the uid, token, profile
			// fields and platform from it.
			mHandler.sendMessage(msg);
			break;
		}
	}

	@Override
	protected void initView() {
		etMobile = (EditText) findViewById(R.id.etMobile);
		// The watcher and focus listener are field initialisers, so they already exist when
		// initView attaches them during onCreate.
		etMobile.addTextChangedListener(loginFormTextWatcher);
		etMobile.setOnFocusChangeListener(onFocusChangeListener);
		etPassword = (EditText) findViewById(R.id.etPassword);
		etPassword.addTextChangedListener(loginFormTextWatcher);
		etPassword.setOnFocusChangeListener(onFocusChangeListener);

		tvRegister = (TextView) findViewById(R.id.tvRegister);
		tvRegister.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
				startActivity(intent);
			}
		});
		tvForgetPassword = (TextView) findViewById(R.id.tvForgetPassword);
		tvForgetPassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this, ForgetPasswordActivity.class);
				startActivity(intent);
			}
		});

		btnCancel = (Button) findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btnLogin = (Button) findViewById(R.id.btnLogin);
		btnLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login();
			}
		});

		layoutFastLoginQQ = findViewById(R.id.layoutFastLoginQQ);
		layoutFastLoginQQ.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Starts the third-party flow; its outcome comes back later as a
				// ThirdPartOAuthEvent rather than as a return value.
				ShareUtils.fastLoginQQ(LoginActivity.this);
			}
		});
		layoutFastLoginWeibo = findViewById(R.id.layoutFastLoginWeibo);
		layoutFastLoginWeibo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShareUtils.fastLoginWeibo(LoginActivity.this);
			}
		});
	}

	@Override
	protected void handleIntent() {

	}

	@Override
	protected void initData() {

	}

	@Override
	protected void requestData() {

	}

	@Override
	protected void setData() {
	}

	@Override
	public void finish() {
		super.finish();
		// Runs on every close path, the cancel button and a login alike, so the screen always
		// slides out downward.
		overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_to_bottom);
	}

	private TextWatcher loginFormTextWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		// Re-evaluated after each edit to either field: when both are non-empty the button is
		// white on yellow, otherwise dark gray on light gray. This is styling only, since btnLogin
		// stays clickable and login() still validates.
		@Override
		public void afterTextChanged(Editable s) {
			String mobile = etMobile.getText().toString();
			String password = etPassword.getText().toString();

			if (StringUtils.isNotEmpty(mobile) && StringUtils.isNotEmpty(password)) {
				btnLogin.setTextColor(getResources().getColor(R.color.color_white));
				btnLogin.setBackgroundResource(R.drawable.bg_corner_yellow);
			} else if (StringUtils.isEmpty(mobile) || StringUtils.isEmpty(password)) {
				btnLogin.setTextColor(getResources().getColor(R.color.color_dark_gray));
				btnLogin.setBackgroundResource(R.drawable.bg_corner_light_gray);
			}
		}
	};

	private View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Moves the hint into the view tag while the field is focused and back on blur;
			// restoring reads the tag that was saved when focus was gained.
			EditText textView = (EditText) v;
			if (hasFocus) {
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
	 * Builds the request from platform-specific uid and token keys, then adds the common profile,
	 * push id and platform fields, and sends it to the same endpoint as login() with the same
	 * response handling.
	 */
	private void fastLogin(String uid, String token, String nick, String logo, int sex, String platform) {
		Map<String, Object> params = new HashMap<>();
		// The case is chosen by comparing platform with each SDK's NAME constant; a platform
		// matching none of the three sends no type, uid or token keys.
		if (platform.equals(QQ.NAME)) {
			params.put("type", EnumUtils.LoginType.QQ.getKey());
			params.put("qquid", uid);
			params.put("qqtoken", token);
		} else if (platform.equals(SinaWeibo.NAME)) {
			params.put("type", EnumUtils.LoginType.WEIBO.getKey());
			params.put("wbuid", uid);
			params.put("wbtoken", token);
		} else if (platform.equals(Wechat.NAME)) {
			params.put("type", EnumUtils.LoginType.WECHAT.getKey());
			params.put("wxuid", uid);
			params.put("wxtoken", token);
		}
		params.put("nick", nick);
		params.put("logo", logo);
		// -1 means no sex value, so the key is left out; any other number is sent as it is.
		if (sex != -1) {
			params.put("sex", sex);
		}
		// The same push id is sent under both registrationId and devicetoken.
		params.put("registrationId", AppConfig.getPushId(LoginActivity.this));
		params.put("devicetoken", AppConfig.getPushId(LoginActivity.this));

		params.put("platform", "Android");

		HttpHelper.getAsync(LoginActivity.this, "/user/login", "https://tvapi.example/api/user/login", params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				// The server's message is shown whether or not the login succeeded.
				CommonResponseModel response = JSONObject.parseObject(responseString, CommonResponseModel.class);
				ToastHelper.toast(LoginActivity.this, response.getMessage(), Toast.LENGTH_SHORT);

				// The id and token are stored and UserLoginEvent is posted only for a successful
				// response whose content parses to a UserModel; in every other case the screen
				// stays open.
				if (response.isSucceed()) {
					UserModel user = JSONObject.parseObject(response.getContent(), UserModel.class);

					if (user != null) {
						AppConfig.setUserId(LoginActivity.this, user.getUserId());
						AppConfig.setUserToken(LoginActivity.this, user.getUserToken());
						EventBus.getDefault().post(new UserLoginEvent());
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				// A network or HTTP failure shows a generic error and changes no stored state.
				ToastHelper.toast(LoginActivity.this, R.string.http_request_error, Toast.LENGTH_SHORT);
			}
		});
	}

	// 普通登录
	private void login() {
		String mobile = etMobile.getText().toString();
		String password = etPassword.getText().toString();

		// verifyMobile runs first and short-circuits, so an invalid mobile shows only its own
		// toast and the password is not checked.
		if (verifyMobile(mobile) && verifyPassword(password)) {
			Map<String, Object> params = new HashMap<>();
			params.put("type", EnumUtils.LoginType.MOBILE.getKey());
			params.put("mobile", mobile);
			// The password is passed through MD5.getMessageDigest, and only that result is sent
			// under pwd.
			params.put("pwd", MD5.getMessageDigest(password));
			params.put("platform", "Android");
			params.put("devicetoken", AppConfig.getPushId(LoginActivity.this));
			params.put("registrationId", AppConfig.getPushId(LoginActivity.this));

			HttpHelper.getAsync(LoginActivity.this, "/user/login", "https://tvapi.example/api/user/login", params, new TextHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, String responseString) {
					CommonResponseModel response = JSONObject.parseObject(responseString, CommonResponseModel.class);
					ToastHelper.toast(LoginActivity.this, response.getMessage(), Toast.LENGTH_SHORT);

					if (response.isSucceed()) {
						UserModel user = JSONObject.parseObject(response.getContent(), UserModel.class);

						if (user != null) {
							AppConfig.setUserId(LoginActivity.this, user.getUserId());
							AppConfig.setUserToken(LoginActivity.this, user.getUserToken());
							EventBus.getDefault().post(new UserLoginEvent());
						}
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					ToastHelper.toast(LoginActivity.this, R.string.http_request_error, Toast.LENGTH_SHORT);
				}
			});
		}
	}

	// 验证手机号
	private boolean verifyMobile(String mobile) {
		// Returns false with an empty or illegal toast. The pattern accepts exactly 11 digits
		// starting 13, 14, 15, 17 or 18: 13812345678 passes, while 12812345678 or any 10-digit
		// number fails.
		boolean result;

		if (StringUtils.isEmpty(mobile)) {
			result = false;
			ToastHelper.toast(LoginActivity.this, R.string.input_mobile_empty, Toast.LENGTH_SHORT);
		} else {
			// 验证手机号是否合法
			Pattern p = Pattern.compile("^(((13[0-9]{1})|(15[0-9]{1})|(18[0-9]{1})|(17[0-9]{1}|(14[0-9]{1})))\\d{8})$");
			Matcher m = p.matcher(mobile);
			result = m.matches();

			// 手机号不合法
			if (!result) {
				ToastHelper.toast(LoginActivity.this, R.string.input_mobile_illegal, Toast.LENGTH_SHORT);
			}
		}

		return result;
	}

	// 验证密码
	private boolean verifyPassword(String password) {
		boolean result;

		if (StringUtils.isEmpty(password)) {
			result = false;
			ToastHelper.toast(LoginActivity.this, R.string.input_password_empty, Toast.LENGTH_SHORT);
		} else {
			// Accepts 5 to 20 characters, each a letter, digit, dot or underscore: abc_1 passes,
			// abcd is too short, and abc-12 fails on the hyphen.
			Pattern p = Pattern.compile("^([a-zA-Z0-9]|[._]){5,20}$");
			Matcher m = p.matcher(password);
			result = m.matches();

			if (!result) {
				ToastHelper.toast(LoginActivity.this, R.string.input_password_illegal, Toast.LENGTH_SHORT);
			}
		}

		return result;
	}

	/**
	 * Holds the activity weakly and skips a message once the activity has been collected; its
	 * cases call back into the activity to start fastLogin or show a toast.
	 */
	private class GhostHandler extends Handler {
		private WeakReference<LoginActivity> mOuter;

		public GhostHandler(LoginActivity activity) {
			mOuter = new WeakReference<LoginActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			LoginActivity outer = mOuter.get();

			if (outer != null) {
				switch (msg.what) {
				case MSG_THIRD_PART_OAUTH_SUCCEED:
					ThirdPartOAuthEvent event = (ThirdPartOAuthEvent) msg.obj;
					fastLogin(event.getUid(), event.getToken(), event.getNick(), event.getLogo(), event.getSex(), event.getPlatform());
					break;
				// Failure and cancel both show the third_part_login_cancel message.
				case MSG_THIRD_PART_OAUTH_FAILURE:
					ToastHelper.toast(LoginActivity.this, R.string.third_part_login_cancel, Toast.LENGTH_SHORT);
					break;
				case MSG_THIRD_PART_OAUTH_CANCEL:
					ToastHelper.toast(LoginActivity.this, R.string.third_part_login_cancel, Toast.LENGTH_SHORT);
					break;
				}
			}
		}
	}
}
