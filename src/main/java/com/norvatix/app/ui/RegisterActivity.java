/*
 * Runs one two-step phone screen that serves three modes, chosen by the int extra under TAP: 7
 * resets a password, 8 registers a new account and 11 binds a mobile number. In step one, the
 * get-code click asks the server whether the number exists; the handler then either sends an SMS
 * code and starts a 60-second countdown, or refuses, depending on the mode. The next click
 * verifies the code, and success swaps the mobile area for the password area. In step two, the
 * submit button runs register, setPassword or bindAccount, reusing the number kept from step one.
 * Every network callback posts a message to JgHandler, which shows toasts, re-enables the disabled
 * buttons and finishes the activity.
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

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.igexin.sdk.PushManager;
import com.welvivio.app.utils.MD5;
import com.norvatix.app.R;
import com.norvatix.app.bean.CommonResponse;
import com.norvatix.app.bean.User;
import com.norvatix.app.core.AppClient;
import com.norvatix.app.core.AppException;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import cz.msebera.android.httpclient.Header;

public class RegisterActivity extends BaseFragmentActivity implements
		View.OnClickListener {

	private static final String TAG = "Register";
	/**
	 * Intent extra key that onCreate reads to pick the mode; the TAP_* values match the literals
	 * 7, 8 and 11 tested throughout the class.
	 */
	public static final String TAP = "a";
	public static final int TAP_LOST_PSW = 7;
	public static final int TAP_REGISTER = 8;
	public static final int TAP_BINDING = 11;

	/**
	 * Message codes for JgHandler; each network callback maps its reply onto one of these, and the
	 * handler does all follow-up work.
	 */
	private static final int MSG_REGISTER_SUCCEED = 1;
	private static final int MSG_REGISTER_FAILED = 2;
	private static final int MSG_REGISTER_ERROR = 3;
	private static final int MSG_RESET_PASSWORD_SUCCEED = 4;
	private static final int MSG_RESET_PASSWORD_FAILED = 5;
	private static final int MSG_BIND_MOBILE_SUCCEED = 6;
	private static final int MSG_BIND_MOBILE_FAILED = 7;
	private static final int MSG_THIRD_BIND_SUCCEED = 8;
	private static final int MSG_THIRD_BIND_FAILED = 9;
	private static final int MSG_MOBILE_EXISTED = 10;
	private static final int MSG_MOBILE_NON_EXISTED = 11;
	private static final int MSG_VERIFY_SUCCEED = 12;
	private static final int MSG_VERIFY_FAILED = 13;
	/**
	 * Carries the Button to re-enable in msg.obj, so one code serves the register, reset and bind
	 * submits.
	 */
	private static final int MSG_RELEASE_BUTTON = 14;
	private static final int MSG_SEND_VERIFICATION_CODE = 15;

	private TextView mTitleTextView;
	private TextView mAgreeTextView;

	private View mMobileArea;
	private Button mGetCodeButton;
	private Button mNextButton;
	private EditText mMobileZoneEditText;
	private EditText mMobileNumberEditText;
	private EditText mCodeEditText;
	/**
	 * Countdown that locks the get-code button after an SMS is requested; built in onCreate and
	 * cancelled in onDestroy.
	 */
	private TimeCount time;

	private View mNicknameArea;
	private View mNickNameContainerView;
	private EditText mNicknameEditText;
	private EditText mPasswordEditText;
	private EditText mRePasswordEditText;
	private Button mRegisterButton;

	private ImageButton mBackImageButton;

	private JgHandler mHandler;

	/**
	 * Current mode; defaults to 8 (register), both here and when the intent carries no extra.
	 */
	private int tapNow = 8;
	/**
	 * Account type that register sends as "type"; bindAccount overwrites it from the logged-in
	 * user's binding flags.
	 */
	private int type = 5;
	/**
	 * Set from the trimmed number field on the get-code and next clicks, then reused by the
	 * step-two requests, so step two depends on step one having run.
	 */
	private String mMobileNumber;
	private String mNickName;
	private String mPassword;
	private String mRePassword;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_register);
		tapNow = getIntent().getIntExtra(TAP, 8);
		mHandler = new JgHandler(this);
		initView();
		// 60000 ms total with a 1000 ms tick, so the button counts down once per second; it starts
		// only when the handler decides to send an SMS.
		time = new TimeCount(60000, 1000);
	}

	@Override
	public void initView() {
		mBackImageButton = (ImageButton) findViewById(R.id.register_back_img);
		mTitleTextView = (TextView) findViewById(R.id.register_title);
		mAgreeTextView = (TextView) findViewById(R.id.register_agree);

		mMobileArea = findViewById(R.id.register_mobile_area);
		mMobileZoneEditText = (EditText) findViewById(R.id.register_mobile_zone);
		mMobileZoneEditText.clearFocus();
		mMobileNumberEditText = (EditText) findViewById(R.id.register_mobile_number);
		mMobileNumberEditText.requestFocus();
		mCodeEditText = (EditText) findViewById(R.id.register_mobile_code);
		mGetCodeButton = (Button) findViewById(R.id.register_mobile_get_code);
		mNextButton = (Button) findViewById(R.id.register_mobile_next);

		mNicknameArea = findViewById(R.id.register_nickname_area);
		mNickNameContainerView = findViewById(R.id.register_nickname_container);
		mNicknameEditText = (EditText) findViewById(R.id.register_nickname_txt);
		mPasswordEditText = (EditText) findViewById(R.id.register_password_txt);
		mRePasswordEditText = (EditText) findViewById(R.id.register_repassword_txt);
		mRegisterButton = (Button) findViewById(R.id.register_start);

		// Register mode keeps the layout's defaults; reset and bind hide the agreement link, and
		// bind also hides the nickname row for step two.
		if (tapNow == 7) {
			mTitleTextView.setText("找回密码1/2");
			mAgreeTextView.setVisibility(View.GONE);
		} else if (tapNow == 11) {
			mTitleTextView.setText("绑定手机1/2");
			mAgreeTextView.setVisibility(View.GONE);
			mNickNameContainerView.setVisibility(View.GONE);
		}

		mGetCodeButton.setOnClickListener(this);
		mNextButton.setOnClickListener(this);
		mAgreeTextView.setOnClickListener(this);
		mRegisterButton.setOnClickListener(this);
		mBackImageButton.setOnClickListener(this);
	}

	/**
	 * 注册
	 */
	private void register() {
		// The three fields are copied into members first because verifyRegisterInfo reads the
		// members, not the views.
		mPassword = mPasswordEditText.getText().toString();
		mRePassword = mRePasswordEditText.getText().toString();
		mNickName = mNicknameEditText.getText().toString();
		if (verifyRegisterInfo()) {
			// Disabled so a second tap cannot send a duplicate registration; the callbacks
			// re-enable it through MSG_RELEASE_BUTTON.
			mRegisterButton.setClickable(false);
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("type", type);
			// Sends the push client id as the device uuid with the registration.
			params.put("uuid",
					PushManager.getInstance().getClientid(appContext));
			params.put("platform", "Android");
			params.put("user_name", mNickName);
			params.put("password", mPassword);
			params.put("user_mobile", mMobileNumber);
			AppClient.get("https://api.service.example/api/action=register", params,
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int code, Header[] headers,
								byte[] responseBody) {
							MobclickAgent.onEvent(appContext,
									"NetWorkRequest_Action:register");
							JSONObject jsonObject = JSON
									.parseObject(new String(responseBody));
							// A "valid" of 0 means the account was created; the reply must also
							// carry user_id and user_token before the profile is fetched.
							if (jsonObject.getIntValue("valid") == 0) {
								if (jsonObject.containsKey("user_id")) {
									int user_id = jsonObject
											.getIntValue("user_id");
									String token = jsonObject
											.getString("user_token");
									Message msg = mHandler
											.obtainMessage(
													MSG_RELEASE_BUTTON,
													mRegisterButton);
									mHandler.sendMessage(msg);
									// Second request: loads the new user's full profile with the
									// id and token just returned, and that profile is what gets
									// saved as the logged-in user.
									Map<String, Object> params = new HashMap<String, Object>();
									params.put("user_id", user_id);
									params.put("user_token", token);
									AppClient.get("https://api.service.example/api/action=userinfo",
											params,
											new AsyncHttpResponseHandler() {
												@Override
												public void onSuccess(
														int code,
														Header[] headers,
														byte[] responseBody) {
													MobclickAgent.onEvent(appContext,"NetWorkRequest_Action:userinfo");
													try {
														User user = User.parseJson(new String(responseBody));
														if (user != null) {
															// Keeps an MD5 digest of the typed password in the
															// User object rather than the plain text.
															user.setPassword(MD5.getMessageDigest(mPassword.getBytes()));
															Message msg = mHandler.obtainMessage(MSG_REGISTER_SUCCEED,user);
															mHandler.sendMessage(msg);
														} else {
															mHandler.sendEmptyMessage(MSG_REGISTER_FAILED);
														}
													} catch (AppException e) {
														e.printStackTrace();
														mHandler.sendEmptyMessage(MSG_REGISTER_ERROR);
													}
												}

												@Override
												public void onFailure(
														int code,
														Header[] headers,
														byte[] responseBody,
														Throwable error) {
													mHandler.sendEmptyMessage(MSG_REGISTER_ERROR);
												}
											});
								}
							} else {
								// Any non-zero "valid" is reported as the name-taken failure
								// message, not as a network error.
								mHandler.sendMessage(mHandler.obtainMessage(
										MSG_RELEASE_BUTTON, mRegisterButton));
								mHandler.sendEmptyMessage(MSG_REGISTER_FAILED);
							}
						}

						@Override
						public void onFailure(int code, Header[] headers,
								byte[] responseBody, Throwable error) {
							mHandler.sendMessage(mHandler.obtainMessage(
									MSG_RELEASE_BUTTON, mRegisterButton));
							mHandler.sendEmptyMessage(MSG_REGISTER_ERROR);
						}
					});
		}
	}

	/**
	 * 注册信息validate
	 */
	private boolean verifyRegisterInfo() {
		// Checks run in order and only the first failing one shows a toast. Nickname length counts
		// UTF-16 units and must be 4 to 30, so "abc" (3) fails. Password length must be 6 to 16,
		// so "12345" (5) and a 17-character password both fail. The password and its repeat must
		// then match exactly, and only after all checks pass does it return true.
		boolean veryfied = false;
		if (mPassword == null || mPassword.equals("") || mRePassword == null
				|| mRePassword.equals("") || mNickName == null
				|| mNickName.equals("")) {
			appContext.toast("注册信息填写不完整", Toast.LENGTH_SHORT);
		} else if (mNickName.toCharArray().length <= 3
				|| mNickName.toCharArray().length >= 31) {
			appContext.toast("昵称需在4-30个字符之间", Toast.LENGTH_SHORT);
		} else if (mPassword.length() >= 17 || mPassword.length() <= 5) {
			appContext.toast("密码需要在6-16个字符之间", Toast.LENGTH_SHORT);
		} else if (!mPassword.equals(mRePassword)) {
			appContext.toast("两次密码输入不一致", Toast.LENGTH_SHORT);
		} else {
			veryfied = true;
		}
		return veryfied;
	}

	@Override
	protected void onDestroy() {
		// Cancels the countdown so onTick and onFinish do not touch views after the activity is
		// gone.
		time.cancel();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.register_back_img:
			finish();
			break;
		case R.id.register_agree:
			Intent intent = new Intent(this, ProtocalActivity.class);
			startActivity(intent);
			break;
		case R.id.register_mobile_get_code:
			// Empty input is refused locally; otherwise checkMobile starts the existence check,
			// and the handler decides what happens next.
			mMobileNumber = mMobileNumberEditText.getText().toString().trim();
			if (mMobileNumber == null || "".equals(mMobileNumber)) {
				appContext.toast("手机号不能为空", Toast.LENGTH_SHORT);
			} else {
				checkMobile(mMobileNumber);
			}
			break;
		case R.id.register_mobile_next:
			mMobileNumber = mMobileNumberEditText.getText().toString().trim();
			// The zone field's first character is dropped, so "+86" is sent as "86"; an empty
			// field sends "".
			String zone = mMobileZoneEditText.getText().toString().trim();
			checkSMS(mMobileNumber, zone.isEmpty() ? "" : zone.substring(1).trim(), mCodeEditText.getText()
					.toString().trim());
			break;
		case R.id.register_start:
			// Any mode other than 7 or 8 falls through to bindAccount.
			if (tapNow == 8) {
				register();
			} else if (tapNow == 7) {
				setPassword();
			} else {
				bindAccount();
			}
			break;
		}
	}

	/**
	 * 校验手机号是否已被注册
	 * 
	 * @param number
	 */
	private void checkMobile(String number) {
		// Disabled until the reply is handled; the failure path re-enables it here, and the
		// success path leaves that to the handler. A "Code" of 0 means the number is not
		// registered yet.
		mGetCodeButton.setClickable(false);
		Map<String, Object> params = new HashMap<>();
		params.put("mobile", number);
		AppClient.get("http://api.service.example/api/action=checkmobile", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int code,
							Header[] headers,
							byte[] responseBody) {
						MobclickAgent.onEvent(appContext,
								"NetWorkRequest_Action:checkmobile");
						JSONObject jsonObject = JSONObject
								.parseObject(new String(responseBody));
						mHandler.sendEmptyMessage(jsonObject
								.getIntValue("Code") == 0 ? MSG_MOBILE_NON_EXISTED
								: MSG_MOBILE_EXISTED);
					}

					@Override
					public void onFailure(int code,
							Header[] headers,
							byte[] responseBody, Throwable throwable) {
						appContext.toast("网络异常，请稍后重试", Toast.LENGTH_SHORT);
						mGetCodeButton.setClickable(true);
					}
				});
	}

	/**
	 * 验证短信
	 * 
	 * @param number
	 * @param zone
	 * @param code
	 */
	private void checkSMS(String number, String zone, String code) {
		// Same locking as checkMobile for the next button. A "Code" of 0 moves the UI to step two
		// through next(), and anything else lets the handler show an error and re-enable the
		// button.
		mNextButton.setClickable(false);
		Map<String, Object> params = new HashMap<>();
		params.put("mobile", number);
		params.put("zone", zone);
		params.put("code", code);
		AppClient.get("http://api.service.example/api/action=checkSMS", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int code,
							Header[] headers,
							byte[] responseBody) {
						MobclickAgent.onEvent(appContext,
								"NetWorkRequest_Action:checkSMS");
						JSONObject jsonObject = JSONObject
								.parseObject(new String(responseBody));
						mHandler.sendEmptyMessage(jsonObject
								.getIntValue("Code") == 0 ? MSG_VERIFY_SUCCEED
								: MSG_VERIFY_FAILED);
					}

					@Override
					public void onFailure(int code,
							Header[] headers,
							byte[] responseBody, Throwable throwable) {
						appContext.toast("网络异常，请稍后重试", Toast.LENGTH_SHORT);
						mNextButton.setClickable(true);
					}
				});
	}

	/**
	 * Step two always shows the password area; only register mode keeps the nickname row, and bind
	 * mode also relabels the submit button.
	 */
	private void next() {
		mMobileArea.setVisibility(View.GONE);
		if (tapNow == 8) {
			mTitleTextView.setText("注册2/2");
			mNicknameArea.setVisibility(View.VISIBLE);
		} else if (tapNow == 7) {
			mTitleTextView.setText("找回密码2/2");
			mNicknameArea.setVisibility(View.VISIBLE);
			mNickNameContainerView.setVisibility(View.GONE);
		} else {
			mTitleTextView.setText("绑定手机2/2");
			mNicknameArea.setVisibility(View.VISIBLE);
			mNickNameContainerView.setVisibility(View.GONE);
			mRegisterButton.setText("绑定");
		}
	}

	/**
	 * 重置密码
	 */
	private void setPassword() {
		// Unlike register, only checks that the password is non-empty and matches its repeat, with
		// no length limits. On a mismatch it clears the repeat field and focuses it.
		mPassword = mPasswordEditText.getText().toString();
		if (mPassword != null && !"".equals(mPassword)) {
			String rePassword = mRePasswordEditText.getText().toString();
			if (mPassword.equals(rePassword)) {
				mRegisterButton.setClickable(false);
				// Read from the code field of step one, which still holds its text after next()
				// hides the mobile area.
				final String verificationCode = mCodeEditText.getText()
						.toString().trim();
				Map<String, Object> params = new HashMap<>();
				params.put("user_mobile", mMobileNumber);
				params.put("password", mPassword);
				params.put("code", verificationCode);
				AppClient.get("https://api.service.example/api/action=setpassword", params,
						new AsyncHttpResponseHandler() {
							@Override
							public void onSuccess(int code,
									Header[] headers,
									byte[] responseBody) {
								MobclickAgent.onEvent(appContext,
										"NetWorkRequest_Action:setpassword");
								// The button is released before the reply is parsed, so it becomes
								// usable again whether or not the reset succeeded.
								Message msg = mHandler.obtainMessage(
										MSG_RELEASE_BUTTON, mRegisterButton);
								mHandler.sendMessage(msg);
								JSONObject jsonObject = JSONObject
										.parseObject(new String(responseBody));
								mHandler.sendEmptyMessage(jsonObject
										.getInteger("Code") == 0 ? MSG_RESET_PASSWORD_SUCCEED
										: MSG_RESET_PASSWORD_FAILED);
							}

							@Override
							public void onFailure(int code,
									Header[] headers,
									byte[] responseBody, Throwable error) {
								mHandler.sendMessage(mHandler.obtainMessage(
										MSG_RELEASE_BUTTON, mRegisterButton));
								mHandler.sendEmptyMessage(MSG_RESET_PASSWORD_FAILED);
							}
						});
			} else {
				appContext.toast("两次密码不一致，请重新确认密码", Toast.LENGTH_SHORT);
				mRePasswordEditText.setText("");
				mRePasswordEditText.requestFocus();
			}
		} else {
			appContext.toast("密码不能为空", Toast.LENGTH_SHORT);
			mPasswordEditText.requestFocus();
		}
	}

	private void bindAccount() {
		// Picks the first bound provider in the order QQ, WB, WX, giving 2, 3 or 4, and keeps 2
		// when none is set.
		type = 2;
		if (appContext.getLoggedInUser().isBindQQ()) {
			type = 2;
		} else if (appContext.getLoggedInUser().isBindWB()) {
			type = 3;
		} else if (appContext.getLoggedInUser().isBindWX()) {
			type = 4;
		}
		mNickName = mNicknameEditText.getText().toString();
		mPassword = mPasswordEditText.getText().toString();
		if (mPassword != null && !"".equals(mPassword)) {
			String rePassword = mRePasswordEditText.getText().toString();
			if (!mPassword.equals(rePassword)) {
				appContext.toast("两次输入密码不一样", Toast.LENGTH_SHORT);
				mRePasswordEditText.setText("");
				mRePasswordEditText.requestFocus();
			} else {
				// Binding takes two chained requests: bindaccount links the mobile to the
				// logged-in id and token, then setpassword stores the password with the SMS code.
				// A failure at either step posts MSG_THIRD_BIND_FAILED, which re-enables this
				// button.
				mRegisterButton.setClickable(false);
				final String verificationCode = mCodeEditText.getText()
						.toString().trim();
				Map<String, Object> params = new HashMap<>();
				params.put("user_id", appContext.getLoginId());
				params.put("token", appContext.getLoginToken());
				params.put("type", 1);
				params.put("mobile", mMobileNumber);
				AppClient.get("https://api.service.example/api/action=bindaccount", params,
						new AsyncHttpResponseHandler() {
							@Override
							public void onSuccess(int code,Header[] headers,byte[] responseBody) {
								MobclickAgent.onEvent(appContext,"NetWorkRequest_Action:bindaccount");
								JSONObject jsonObject = JSONObject.parseObject(new String(responseBody));
								if (jsonObject.getInteger("Code") == 0) {
									Map<String, Object> params = new HashMap<String, Object>();
									params.put("user_mobile", mMobileNumber);
									params.put("password", mPassword);
									params.put("code", verificationCode);
									AppClient.get("https://api.service.example/api/action=setpassword",
											params,
											new AsyncHttpResponseHandler() {
												@Override
												public void onSuccess(
														int code,
														Header[] headers,
														byte[] responseBody) {
													MobclickAgent
															.onEvent(appContext,
																	"NetWorkRequest_Action:setpassword");
													JSONObject jsonObject = JSONObject
															.parseObject(new String(
																	responseBody));
													if (jsonObject
															.getInteger("Code") == 0) {
														mHandler.sendEmptyMessage(MSG_THIRD_BIND_SUCCEED);
													} else {
														mHandler.sendEmptyMessage(MSG_THIRD_BIND_FAILED);
													}
												}

												@Override
												public void onFailure(
														int code,
														Header[] headers,
														byte[] responseBody,
														Throwable error) {
													mHandler.sendEmptyMessage(MSG_THIRD_BIND_FAILED);
												}
											});
								} else {
									mHandler.sendEmptyMessage(MSG_THIRD_BIND_FAILED);
								}
							}

							@Override
							public void onFailure(int code,Header[] headers, byte[] responseBody,Throwable error) {
								mHandler.sendEmptyMessage(MSG_THIRD_BIND_FAILED);
							}
						});
			}
		} else {
			appContext.toast("密码不能为空", Toast.LENGTH_SHORT);
			mPasswordEditText.requestFocus();
		}
	}

	/**
	 * Reads the number from the field again instead of mMobileNumber; it is called only from the
	 * handler after checkMobile succeeds.
	 */
	private void getVerificationCode() {
		String number = mMobileNumberEditText.getText().toString().trim();
		Map<String, Object> params = new HashMap<>();
		params.put("mobile", number);
		AppClient.get("http://api.service.example/api/action=GetSMS", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int code,
							Header[] headers,
							byte[] responseBody) {
						MobclickAgent.onEvent(appContext,
								"NetWorkRequest_Action:GetSMS");
						CommonResponse response = JSONObject.parseObject(
								new String(responseBody), CommonResponse.class);
						// An unparsable reply becomes a response carrying only a fallback message,
						// so the handler always has text to show.
						if (response == null) {
							response = new CommonResponse();
							response.setMessage("短信发送失败，请稍后重试！");
						}
						Message msg = mHandler.obtainMessage(
								MSG_SEND_VERIFICATION_CODE, response);
						mHandler.sendMessage(msg);
					}

					@Override
					public void onFailure(int code,
							Header[] headers,
							byte[] responseBody, Throwable throwable) {
						// Code -1 is the signal the handler uses to stop the countdown and unlock
						// the button at once.
						CommonResponse response = new CommonResponse();
						response.setCode(-1);
						response.setMessage("短信发送失败，请稍后重试！");
						mHandler.sendMessage(mHandler.obtainMessage(MSG_SEND_VERIFICATION_CODE, response));
					}
				});
	}

	/**
	 * Runs the UI side of every request result; it holds the activity only weakly and drops
	 * messages once the activity has been collected.
	 */
	private class JgHandler extends Handler {

		private WeakReference<RegisterActivity> mOuter;

		public JgHandler(RegisterActivity activity) {
			mOuter = new WeakReference<RegisterActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			RegisterActivity activity = mOuter.get();
			if (activity != null) {
				switch (msg.what) {
				case MSG_REGISTER_SUCCEED:
					appContext.saveLoginInfo((User) msg.obj);
					appContext.toast("注册成功！", Toast.LENGTH_SHORT);
					RegisterActivity.this.finish();
					break;
				case MSG_REGISTER_FAILED:
					appContext.toast("该邮箱或昵称已被使用，请重试！", Toast.LENGTH_SHORT);
					break;
				case MSG_REGISTER_ERROR:
					appContext.toast("注册失败", Toast.LENGTH_SHORT);
					break;
				case MSG_RESET_PASSWORD_SUCCEED:
					// The same success code is shared with a non-reset mode; only reset mode
					// closes the screen.
					if (tapNow == 7) {
						appContext.toast("重置密码成功", Toast.LENGTH_SHORT);
						RegisterActivity.this.finish();
					} else {
						appContext.toast("手机绑定成功", Toast.LENGTH_SHORT);
					}
					break;
				case MSG_RESET_PASSWORD_FAILED:
					if (tapNow == 7)
						appContext.toast("重置密码失败", Toast.LENGTH_SHORT);
					else
						appContext.toast("绑定手机失败", Toast.LENGTH_SHORT);
					break;
				case MSG_BIND_MOBILE_SUCCEED:
					mNicknameArea.setVisibility(View.VISIBLE);
					mTitleTextView.setText("绑定手机2/2");
					break;
				case MSG_BIND_MOBILE_FAILED:
					appContext.toast("手机绑定失败", Toast.LENGTH_SHORT);
					break;
				case MSG_THIRD_BIND_SUCCEED:
					appContext.toast("手机绑定成功", Toast.LENGTH_SHORT);
					appContext.getLoggedInUser().setBindMobile(true);
					finish();
					break;
				case MSG_THIRD_BIND_FAILED:
					appContext.toast("手机绑定失败", Toast.LENGTH_SHORT);
					mRegisterButton.setClickable(true);
					break;
				case MSG_MOBILE_EXISTED:
					// Password reset needs an existing number, so only mode 7 sends the SMS here,
					// while register and bind refuse it and unlock the button. Other mode values
					// do nothing and leave the button disabled.
					switch (tapNow) {
					case 7:
						getVerificationCode();
						time.start();
						break;
					case 8:
					case 11:
						appContext.toast("该手机号已被注册，请直接用该手机号登录！",
								Toast.LENGTH_SHORT);
						mGetCodeButton.setClickable(true);
						break;
					}
					break;
				case MSG_MOBILE_NON_EXISTED:
					// The mirror case: register and bind need a new number and go on to send the
					// SMS, while reset refuses it.
					switch (tapNow) {
					case 7:
						appContext.toast("该手机号未被注册过，请检查您输入的手机号",
								Toast.LENGTH_SHORT);
						mGetCodeButton.setClickable(true);
						break;
					case 8:
					case 11:
						getVerificationCode();
						time.start();
						break;
					}
					break;
				case MSG_VERIFY_SUCCEED:
					next();
					break;
				case MSG_VERIFY_FAILED:
					appContext.toast("验证码错误", Toast.LENGTH_SHORT);
					mNextButton.setClickable(true);
					break;
				case MSG_RELEASE_BUTTON:
					((Button) msg.obj).setClickable(true);
					break;
				case MSG_SEND_VERIFICATION_CODE:
					CommonResponse response = (CommonResponse) msg.obj;
					appContext.toast(response.getMessage(), Toast.LENGTH_SHORT);
					if (response.getCode() == -1) {
						// cancel() does not call onFinish, so it is called by hand to restore the
						// button's text, background and clickability at once.
						time.cancel();
						time.onFinish();
					}
					break;
				}
			}
		}

	}

	/* 定义一个倒计时的内部类 */
	class TimeCount extends CountDownTimer {
		/**
		 * Used only with 60 seconds and a 1-second tick; onTick locks the button and shows the
		 * remaining seconds, and onFinish unlocks it for a resend.
		 */
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// 如果计时器正常结束，则执行此代码
			mGetCodeButton.setText("重新发送");
			mGetCodeButton.setBackgroundResource(R.drawable.register_button_bg);
			mGetCodeButton.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// 将计时器嵌入此代码中，这样就可以实时查看剩余时间
			mGetCodeButton.setClickable(false);
			mGetCodeButton
					.setBackgroundResource(R.drawable.register_coding_button_bg);
			// Integer division truncates, so 59999 ms left shows "59秒".
			mGetCodeButton.setText(millisUntilFinished / 1000 + "秒");
		}
	}

}
