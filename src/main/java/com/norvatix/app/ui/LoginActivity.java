/*
 * Signs a user in against a remote API, either with an email or mobile number plus password or
 * with the result of a QQ, Weibo or WeChat login, and registers third-party users whose login is
 * rejected. A button click or a ThirdLoginEvent leads to login(), which sends the credentials and
 * then, on success, fetches the user's profile with the returned id and token. Network callbacks
 * never touch views; they post messages to JgHandler, which shows or hides the loading overlay,
 * saves the user, posts UILoginEvent and RefreshUserEvent, and finishes the screen. The loginType
 * field is shared by these steps and decides whether a failed login shows an error or falls
 * through to register().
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
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welvivio.app.utils.MD5;
import com.welvivio.app.utils.ShareUtils;
import com.igexin.sdk.PushManager;
import com.norvatix.app.R;
import com.norvatix.app.bean.BlogUser;
import com.norvatix.app.bean.User;
import com.norvatix.app.core.AppClient;
import com.norvatix.app.core.AppException;
import com.norvatix.app.core.JGConstant;
import com.norvatix.event.RefreshUserEvent;
import com.norvatix.event.ThirdLoginEvent;
import com.norvatix.event.UILoginEvent;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import cz.msebera.android.httpclient.Header;

public class LoginActivity extends BaseFragmentActivity {
	private static final String TAG = "Login";
	public final static String EXTRA_UUID = "uuid";
	public static final String EXTRA_FRAGMENT_NAME = "name";
	/**
	 * Message codes for JgHandler: MSG_LOGIN carries a ThirdLoginEvent, MSG_LOGIN_SUCCEED and
	 * MSG_REGISTER_SUCCEED carry a User, MSG_WECHAT_ERROR carries the error text, and
	 * MSG_LOGIN_FAILED may carry a Bundle with uid, token and username.
	 */
	private static final int MSG_LOGIN = 1;
	private static final int MSG_LOGIN_SUCCEED = 2;
	private static final int MSG_LOGIN_FAILED = 3;
	private static final int MSG_LOGIN_ERROR = 4;
	private static final int MSG_WECHAT_ERROR = 5;
	private static final int MSG_REGISTER_SUCCEED = 6;
	private static final int MSG_REGISTER_FAILED = 7;
	/**
	 * Values sent as the "type" request parameter; LOCAL is used for accounts containing '@',
	 * MOBILE for other typed accounts, and the THIRD_* values are picked in JgHandler from the
	 * platform name of the event.
	 */
	public static final int LOGIN_TYPE_LOCAL = 1;
	public static final int LOGIN_TYPE_THIRD_QQ = 2;
	public static final int LOGIN_TYPE_THIRD_WB = 3;
	public static final int LOGIN_TYPE_THIRD_WX = 4;
	public static final int LOGIN_TYPE_MOBILE = 5;

	private EditText mAccountEditText;
	private EditText mPasswordEditText;
	private ImageButton mBackImageButton;
	private ImageButton mWeiboLoginImageButton;
	private ImageButton mQQLoginImageButton;
	private ImageButton mWechatLoginImageButton;
	private TextView mLostPswButton;
	private TextView mRegisterButton;
	/**
	 * uuid and fragmentName come from the intent and are echoed back in every UILoginEvent so the
	 * caller can match the result; getStringExtra returns null when an extra is absent, replacing
	 * these empty defaults.
	 */
	private String uuid = "";
	private String fragmentName = "";
	private int index = 0;

	private String mAccount;
	private String mPassword;
	private Button mLoginButton;
	private JgHandler mHandler;
	private TextView mLoadingMsg;
	private View mLoadingView;
	private SharedPreferences preferences;
	/**
	 * Kind of the login in progress; read by the response callbacks and by MSG_LOGIN_FAILED, so it
	 * must be set before login() is called.
	 */
	private int loginType = 1;
	/**
	 * Time in milliseconds of the last accepted third-party event, used by onEvent to drop repeats
	 * within one second.
	 */
	private long onThirdLoginTime = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_login);
		// The loading overlay is inflated on its own and laid over the page, centred, so it can be
		// shown without changing the page layout.
		mLoadingView = getLayoutInflater()
				.inflate(R.layout.page_loading, null);

		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER;

		addContentView(mLoadingView, lp); // 添加布局到当前的activity
		// The empty listener makes the overlay consume taps, so views beneath it cannot be clicked
		// while a request runs.
		mLoadingView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
		mLoadingView.setVisibility(View.GONE);
		// Registered here and unregistered in onDestroy, so onEvent only receives third-party
		// results while the screen exists.
		EventBus.getDefault().register(this);
		mHandler = new JgHandler(this);
		// Holds the last typed account under "account"; it must be opened before initView reads
		// it.
		preferences = getSharedPreferences("setting.cfg", 0);
		handleIntent();
		initView();
	}

	@Override
	public void onBackPressed() {
		// Reports a cancelled login (false) to whoever opened this screen before closing it.
		UILoginEvent event = new UILoginEvent(uuid, fragmentName, false);
		EventBus.getDefault().post(event);
		super.onBackPressed();
	}

	/**
	 * Only swaps the login button's background between enabled and disabled looks; the button
	 * stays clickable, and the click handler does the real empty-field checks.
	 */
	private TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			String username = "";
			String pwd = "";
			if (mAccountEditText != null)
				username = mAccountEditText.getText().toString();
			if (mPasswordEditText != null)
				pwd = mPasswordEditText.getText().toString();
			if (mLoginButton == null)
				return;
			// getText().toString() never yields null here, so in practice only an empty account or
			// an empty password selects the disabled look.
			if (username == null || "".equals(username) || pwd == null
					|| "".equals(pwd)) {
				mLoginButton.setBackgroundDrawable(appContext.getResources()
						.getDrawable(R.drawable.btn_login_disable));
			} else {
				mLoginButton.setBackgroundDrawable(appContext.getResources()
						.getDrawable(R.drawable.btn_login_enable));
			}

		}
	};

	@Override
	public void initView() {
		mLoadingMsg = (TextView) findViewById(R.id.tv_loading_msg);
		mLoadingMsg.setText("在努力登录呢...");
		mBackImageButton = (ImageButton) findViewById(R.id.login_back_img);
		mAccountEditText = (EditText) findViewById(R.id.login_account_txt);
		mAccountEditText.addTextChangedListener(mTextWatcher);
		// Pre-fills the account saved by the last login attempt.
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
			public void onClick(View view) {
				// Passing this class's simple name as the tag lets onEvent ignore third-party
				// results started by other screens.
				ShareUtils.thirdLogin(LoginActivity.this, ShareUtils.QQ_2,
						LoginActivity.class.getSimpleName());
			}
		});
		mWechatLoginImageButton = (ImageButton) findViewById(R.id.login_third_login_wechat);
		mWechatLoginImageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ShareUtils.thirdLogin(LoginActivity.this, ShareUtils.WECHAT,
						LoginActivity.class.getSimpleName());
			}
		});
		mWeiboLoginImageButton = (ImageButton) findViewById(R.id.login_third_login_weibo);
		mWeiboLoginImageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ShareUtils.thirdLogin(LoginActivity.this,
						ShareUtils.SINAWEIBO, LoginActivity.class
								.getSimpleName());
			}
		});

		mBackImageButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				 // Same cancel notice as onBackPressed, but the screen is closed with finish().
				 UILoginEvent event = new UILoginEvent(uuid,
						 fragmentName, false);
				 EventBus.getDefault().post(event);
				finish();
			}
		});

		mRegisterButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(LoginActivity.this,
						RegisterActivity.class);
				startActivity(intent);
				finish();
			}
		});

		mLoginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mAccount = mAccountEditText.getText().toString();
				mPassword = mPasswordEditText.getText().toString();
				if (mAccount == null || mAccount.equals("")) {
					appContext.toast("请先输入账号", Toast.LENGTH_SHORT);
					return;
				}
				// The account is stored before the password check, so an attempt with an empty
				// password still remembers the account.
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString("account", mAccount);
				editor.commit();
				if (mPassword == null || mPassword.equals("")) {
					appContext.toast("请先输入密码", Toast.LENGTH_SHORT);
					return;
				}
				// The overlay and the unclickable button stay until JgHandler handles
				// MSG_LOGIN_SUCCEED, MSG_LOGIN_FAILED or MSG_LOGIN_ERROR.
				mLoadingView.setVisibility(View.VISIBLE);
				mLoginButton.setClickable(false);
				loginType = LOGIN_TYPE_LOCAL;
				if (mAccount.contains("@")) {
					login(LOGIN_TYPE_LOCAL, mAccount, "", "", mPassword, "",
							"", "", "", "", "");
				} else {
					// 电话号码login
					login(LOGIN_TYPE_MOBILE, "", mAccount, "", mPassword, "",
							"", "", "", "", "");
				}

			}
		});
		mLostPswButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(LoginActivity.this,
						RegisterActivity.class);
				intent.putExtra("a", 7);
				startActivity(intent);
			}
		});

	}

	/**
	 * Every parameter is sent on each call, with unused ones passed as empty strings; a login that
	 * the server accepts is followed by a userinfo request, and the outcome always comes back
	 * through mHandler.
	 */
	private void login(int type, String user_mail, String user_mobile,
			final String user_name, final String password, final String qq_uid,
			final String qq_token, final String wb_uid, final String wb_token,
			final String wx_uid, final String wx_token) {

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("type", type);
		params.put("platform", "Android");
		// The push client id is sent as "uuid"; it is unrelated to the uuid field that came from
		// the intent.
		params.put("uuid", PushManager.getInstance().getClientid(appContext));
		params.put("user_mail", user_mail);
		params.put("user_mobile", user_mobile);
		params.put("user_name", user_name);
		params.put("password", password);
		params.put("qq_uid", qq_uid);
		params.put("qq_token", qq_token);
		params.put("wb_uid", wb_uid);
		params.put("wb_token", wb_token);
		params.put("wx_uid", wx_uid);
		params.put("wx_token", wx_token);
		AppClient.get("https://api.service.example/api/action=login", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
                        MobclickAgent.onEvent(appContext, "NetWorkRequest_Action:login");
						JSONObject resultObj = JSON.parseObject(new String(
								responseBody));
						// A response without a "valid" key sends no message to the handler.
						if (resultObj.containsKey("valid")) {
							int valid = resultObj.getIntValue("valid");
							// valid 0 means the credentials were accepted; the returned user_id
							// and user_token are the only parameters of the profile request.
							if (valid == 0) {
								Map<String, Object> params = new HashMap<String, Object>();
								params.put("user_id",
										resultObj.getInteger("user_id"));
								params.put("user_token",
										resultObj.getString("user_token"));
								AppClient
										.get("https://api.service.example/api/action=userinfo",
												params,
												new AsyncHttpResponseHandler() {
													@Override
													public void onSuccess(
															int statusCode,
															Header[] headers,
															byte[] responseBody) {

														User user = null;
														try {
															user = User
																	.parseJson(new String(
																			responseBody));
														} catch (AppException e) {
															e.printStackTrace();
														}
														if (user != null) {
															// The stored password is the MD5 digest of what was
															// passed to login(), not the plain text.
															user.setPassword(MD5
																	.getMessageDigest(password
																			.getBytes()));
															Message msg = mHandler
																	.obtainMessage(
																			MSG_LOGIN_SUCCEED,
																			user);
															mHandler.sendMessage(msg);
														} else {
															// An unparseable profile counts as a failed login;
															// for third-party logins the Bundle carries the
															// platform uid and token so JgHandler can register
															// the user, while local logins get no data and end
															// in an error toast.
															Message msg = mHandler
																	.obtainMessage(MSG_LOGIN_FAILED);
															if (loginType == LOGIN_TYPE_THIRD_QQ) {
																Bundle b = new Bundle();
																b.putString(
																		"uid",
																		qq_uid);
																b.putString(
																		"token",
																		qq_token);
																b.putString(
																		"username",
																		user_name);
																msg.setData(b);
															} else if (loginType == LOGIN_TYPE_THIRD_WB) {
																Bundle b = new Bundle();
																b.putString(
																		"uid",
																		wb_uid);
																b.putString(
																		"token",
																		wb_token);
																b.putString(
																		"username",
																		user_name);
																msg.setData(b);
															} else if (loginType == LOGIN_TYPE_THIRD_WX) {
																Bundle b = new Bundle();
																b.putString(
																		"uid",
																		wx_uid);
																b.putString(
																		"token",
																		wx_token);
																b.putString(
																		"username",
																		user_name);
																msg.setData(b);
															}
															mHandler.sendMessage(msg);
														}
													}

													@Override
													public void onFailure(
															int statusCode,
															Header[] headers,
															byte[] responseBody,
															Throwable error) {

														mHandler.sendEmptyMessage(MSG_LOGIN_ERROR);
													}
												});
							} else {
								// Rejected credentials: the Bundle always holds username, and uid
								// and token only for third-party logins, picked by loginType.
								Message msg = mHandler.obtainMessage(MSG_LOGIN_FAILED);
								Bundle b = new Bundle();
								if (loginType == LOGIN_TYPE_THIRD_QQ) {
									b.putString("uid", qq_uid);
									b.putString("token", qq_token);
								} else if (loginType == LOGIN_TYPE_THIRD_WB) {
									b.putString("uid", wb_uid);
									b.putString("token", wb_token);
								} else if (loginType == LOGIN_TYPE_THIRD_WX) {
									b.putString("uid", wx_uid);
									b.putString("token", wx_token);
								}
								b.putString("username", user_name);
								msg.setData(b);
								mHandler.sendMessage(msg);
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {

						// Transport or HTTP failure of the login request, unlike a rejection,
						// never leads to registration.
						mHandler.sendEmptyMessage(MSG_LOGIN_ERROR);
					}
				});
	}

	/**
	 * 收到第三方账号登录结果后发送消息
	 * 
	 * @param event
	 */
	public void onEvent(ThirdLoginEvent event) {
		// Events whose fromTag is not this class's simple name belong to other screens and are
		// ignored.
		if (!LoginActivity.class.getSimpleName().equals(event.getFromTag())) {
			return;
		}
		int state = event.getState();
		// Example: an event at 5000 ms is accepted and stored; a repeat at 5600 ms (600 ms later)
		// is dropped; one at 6100 ms (1100 ms later) is accepted. The stamp is taken before the
		// state is checked, so an error event also opens a new one-second window.
		if (System.currentTimeMillis() - onThirdLoginTime > 1000) {
			onThirdLoginTime = System.currentTimeMillis();
		} else {
			return;
		}
		switch (state) {
		// State 0 is a successful platform login: LoadingShow is queued before MSG_LOGIN, so the
		// overlay appears before the request starts. State -2 shows the error text; other states
		// do nothing.
		case 0:
			appContext.setProperty("third_username", event.getUserName());
			mHandler.sendEmptyMessage(JGConstant.LoadingShow);
			Message msg = mHandler.obtainMessage(MSG_LOGIN, event);
			mHandler.sendMessage(msg);
			break;
		case -2:
			msg = mHandler.obtainMessage(MSG_WECHAT_ERROR, event.getErrorMsg());
			mHandler.sendMessage(msg);
			break;
		}
	}

	/**
	 * Called from JgHandler with the third-party types only; for LOGIN_TYPE_MOBILE the user_mail
	 * argument is sent under the "user_mobile" key and the third-party fields are left out.
	 */
	public void register(int type, String user_mail, String user_name,
			String password, String qq_uid, String qq_token, String wb_uid,
			String wb_token, String wx_uid, String wx_token) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("type", type);
		params.put("uuid", PushManager.getInstance().getClientid(appContext));
		params.put("platform", "Android");
		params.put("user_name", user_name);
		params.put("password", password);
		if (type == LOGIN_TYPE_MOBILE) {
			params.put("user_mobile", user_mail);
		} else {
			params.put("user_mail", user_mail);
			params.put("qq_uid", qq_uid);
			params.put("qq_token", qq_token);
			params.put("wb_uid", wb_uid);
			params.put("wb_token", wb_token);
			params.put("wx_uid", wx_uid);
			params.put("wx_token", wx_token);
		}
		AppClient.get("https://api.service.example/api/action=register", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
                        MobclickAgent.onEvent(appContext, "NetWorkRequest_Action:register");
						JSONObject resultObj = JSON.parseObject(new String(
								responseBody));
						if (resultObj.containsKey("valid")) {
							int valid = resultObj.getIntValue("valid");
							// On success two requests start at once with the same user_id and
							// user_token: bloglogin, whose result does not affect the outcome, and
							// userinfo, which decides it.
							if (valid == 0) {
								Map<String, Object> params = new HashMap<String, Object>();
								params.put("user_id",
										resultObj.getInteger("user_id"));
								params.put("user_token",
										resultObj.getString("user_token"));
								//请求博客账号信息
								AppClient.get("https://api.service.example/api/action=bloglogin", params, new AsyncHttpResponseHandler() {
									@Override
									public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                        MobclickAgent.onEvent(appContext, "NetWorkRequest_Action:bloglogin");
										// The blog account is saved only when parsing yields an
										// object; its failures are ignored.
										BlogUser blogUser = BlogUser.parse(new String(responseBody));
										if(blogUser != null) {
                                            appContext.saveBlogInfo(blogUser);
                                        }
									}

									@Override
									public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

									}
								});
								AppClient
										.get("https://api.service.example/api/action=userinfo",
												params,
												new AsyncHttpResponseHandler() {
													@Override
													public void onSuccess(
															int statusCode,
															Header[] headers,
															byte[] responseBody) {
                                                        MobclickAgent.onEvent(appContext, "NetWorkRequest_Action:userinfo");
														try {
                                                            User user = User.parseJson(new String(responseBody));
                                                            if (user == null) {
                                                                mHandler.sendEmptyMessage(MSG_REGISTER_FAILED);
                                                                return;
                                                            }
                                                            // The user is saved here and again by
                                                            // MSG_REGISTER_SUCCEED in the handler.
                                                            appContext.saveLoginInfo(user);
                                                            mHandler.sendMessage(mHandler.obtainMessage(MSG_REGISTER_SUCCEED, user));
														} catch (AppException e) {
															e.printStackTrace();
															mHandler.sendEmptyMessage(MSG_REGISTER_FAILED);
														}
													}

													@Override
													public void onFailure(int statusCode,
															Header[] headers,
															byte[] responseBody,
															Throwable error) {
														mHandler.sendEmptyMessage(MSG_REGISTER_FAILED);
													}
												});
							} else {
								// A rejected registration; a response without "valid" sends
								// nothing.
								mHandler.sendEmptyMessage(MSG_REGISTER_FAILED);
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						mHandler.sendEmptyMessage(MSG_REGISTER_FAILED);
					}
				});
	}

	@Override
	protected void onDestroy() {
		// Dropping queued messages before the activity goes away stops pending handler cases from
		// touching its views or calling finish() afterwards.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	private void handleIntent() {
		fragmentName = getIntent().getStringExtra(EXTRA_FRAGMENT_NAME);
		uuid = getIntent().getStringExtra(EXTRA_UUID);
		// index defaults to 0 and is copied into the UILoginEvent sent on success.
		index = getIntent().getIntExtra("index", 0);
	}

	/**
	 * Created in onCreate, so its messages run on the main thread; every view update and follow-up
	 * request after a network reply passes through it.
	 */
	private class JgHandler extends Handler {
		private WeakReference<LoginActivity> mOuter;

		public JgHandler(LoginActivity activity) {
			mOuter = new WeakReference<LoginActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			// Returns without work once the activity has been collected.
			LoginActivity outer = mOuter.get();
			if (outer == null) {
				return;
			}
			switch (msg.what) {
			// Sets loginType first, because the login callbacks read it, then puts the platform's
			// open id and token into that platform's uid and token slots; an unknown platform name
			// starts no request.
			case MSG_LOGIN:
				ThirdLoginEvent event = (ThirdLoginEvent) msg.obj;
				if (QQ.NAME.equals(event.getType())) {
					loginType = LOGIN_TYPE_THIRD_QQ;
					login(loginType, "", "", event.getUserName(), "",
							event.getOpenId(), event.getToken(), "", "", "", "");
				} else if (SinaWeibo.NAME.equals(event.getType())) {
					loginType = LOGIN_TYPE_THIRD_WB;
					login(loginType, "", "", event.getUserName(), "", "", "",
							event.getOpenId(), event.getToken(), "", "");
				} else if (Wechat.NAME.equals(event.getType())) {
					loginType = LOGIN_TYPE_THIRD_WX;
					login(loginType, "", "", event.getUserName(), "", "", "",
							"", "", event.getOpenId(), event.getToken());
				}
				break;
			// The user is saved before finish() and the events are posted, so listeners reacting
			// to UILoginEvent or RefreshUserEvent find the new login already stored.
			case MSG_LOGIN_SUCCEED:
				mLoadingView.setVisibility(View.GONE);
				mLoginButton.setClickable(true);
				try {
					User user = (User) msg.obj;
					UILoginEvent event2 = new UILoginEvent(uuid, fragmentName,
							true);
					event2.setIndex(index);
					appContext.saveLoginInfo(user);
					finish();
					EventBus.getDefault().post(event2);
					EventBus.getDefault().post(new RefreshUserEvent());
                    MobclickAgent.onEvent(appContext, "NetWorkRequest_Action:login");
					appContext.toast("登录成功", Toast.LENGTH_SHORT);
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;
			case MSG_LOGIN_FAILED:
				mLoadingView.setVisibility(View.GONE);
				mLoginButton.setClickable(true);
				// For a third-party login, a failure turns into registration with the same uid and
				// token; for local and mobile logins it only shows a toast.
				Bundle b = msg.getData();
				if (loginType == LOGIN_TYPE_THIRD_QQ) {
					register(LOGIN_TYPE_THIRD_QQ, "", b.getString("username"),
							"", b.getString("uid"), b.getString("token"), "",
							"", "", "");
				} else if (loginType == LOGIN_TYPE_THIRD_WB) {
					register(LOGIN_TYPE_THIRD_WB, "", b.getString("username"),
							"", "", "", b.getString("uid"), b.getString("token"),
							"", "");
				} else if (loginType == LOGIN_TYPE_THIRD_WX) {
					register(LOGIN_TYPE_THIRD_WX, "", b.getString("username"),
							"", "", "", "", "", b.getString("uid"),
							b.getString("token"));
				}else {
					appContext.toast("登录失败,用户名或密码错误，请重试！", Toast.LENGTH_SHORT);
				}
				break;
			case MSG_LOGIN_ERROR:
				mLoadingView.setVisibility(View.GONE);
				mLoginButton.setClickable(true);
				appContext.toast("登录失败，内部错误！", Toast.LENGTH_SHORT);
				break;
			case MSG_WECHAT_ERROR:
				appContext.toast((String) msg.obj, Toast.LENGTH_SHORT);
				break;
			// Ends the same way as a login success: save the user, close, then notify listeners
			// with the caller's uuid, fragment name and index.
			case MSG_REGISTER_SUCCEED:
				mLoadingView.setVisibility(View.GONE);
				User user = (User) msg.obj;
				UILoginEvent registerEvent = new UILoginEvent(uuid, fragmentName, true);
				registerEvent.setIndex(index);
				appContext.saveLoginInfo(user);
				finish();
				EventBus.getDefault().post(registerEvent);
				EventBus.getDefault().post(new RefreshUserEvent());
				appContext.toast("登录成功", Toast.LENGTH_SHORT);
				break;
			// Only shows a toast.
			case MSG_REGISTER_FAILED:
				appContext.toast("内部错误，注册失败！", Toast.LENGTH_SHORT);
				break;
			// Sent by onEvent just before MSG_LOGIN so the overlay appears as soon as a platform
			// result arrives.
			case JGConstant.LoadingShow:
				if (mLoadingView != null)
					mLoadingView.setVisibility(View.VISIBLE);
				break;
			}
		}
	}
}
