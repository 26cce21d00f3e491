/*
 * Shows the profile settings screen (portrait, nickname, email, password, logout) and lets the
 * user link a mobile number or a QQ, Weibo or WeChat account. A tap on a link row either opens
 * SettingBindingAccount for mobile or starts a third-party login through ShareUtils, tagged with
 * this class's simple name. That login comes back as a ThirdLoginEvent on EventBus and is passed
 * to bindingHandler, which calls bindingThird. The bind request's outcome is posted back to the
 * same handler, which updates the row, shows a toast and posts RefreshUserEvent. The EventBus
 * registration made in onCreate lasts until onDestroy unregisters it.
 */
package com.norvatix.app.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.alibaba.fastjson.JSONObject;
import com.welvivio.app.utils.ShareUtils;
import com.norvatix.app.R;
import com.norvatix.app.bean.User;
import com.norvatix.app.core.AppClient;
import com.norvatix.app.core.AppContext;
import com.norvatix.event.RefreshUserEvent;
import com.norvatix.event.ThirdLoginEvent;
import com.norvatix.event.UILogoutEvent;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import cz.msebera.android.httpclient.Header;

/**
 * 用户设置界面
 * */
public class Setting_User extends BaseFragmentActivity {
	private static final String TAG = Setting_User.class.getSimpleName();
	private View mBackView;//返回
	private View mChangeImgView;//修改头像
	private ImageView mPortraitImageView;
	private View mChangePwdView;//修改密码
	private Button mLoginOutButton;//注销按钮
	private View mNicknameView;//更改昵称
	private TextView mNicknameTextView;
	private SharedPreferences preferences;
	private TextView mEmailTextView;
	private View mEmailView;
	/**
	 * Each platform has three views: a clickable row container, a label shown once the account is
	 * linked, and a right-hand view hidden once it is linked.
	 */
	private View mBindMobile,mBindWeibo,mBindWeixin,mBindQQ;
	private TextView mBindMobileTextView,mBindWeiboTextView,mBindWeixinTextView,mBindQQTextView;
	private View mBindMobileRightView,mBindQQRightView,mBindWeiboRightView,mBindWeixinRightView;

	private AppContext appContext;//全局Context

	/**
	 * Message codes for bindingHandler. Codes 1 to 8 are success and failure pairs for mobile, QQ,
	 * Weibo and WeChat. THIRD_LOGIN_ERROR carries the error text in msg.obj, and BINDING carries
	 * the ThirdLoginEvent.
	 */
	private static final int BINDING_MOBILE_SUCCESS = 1;
	private static final int BINDING_MOBILE_FAILED = 2;
	
	private static final int BINDING_QQ_SUCCESS = 3;
	private static final int BINDING_QQ_FAILED = 4;
	
	private static final int BINDING_WEIBO_SUCCESS = 5;
	private static final int BINDING_WEIBO_FAILED = 6;
	
	private static final int BINDING_WEIXIN_SUCCESS = 7;
	private static final int BINDING_WEIXIN_FAILED = 8;
	
	private static final int THIRD_LOGIN_ERROR = 9;
	private static final int BINDING = 10;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_setting_user);
		
		appContext = (AppContext) getApplicationContext();
		// Registration makes the two onEvent methods below EventBus subscribers until onDestroy
		// unregisters this activity.
		EventBus.getDefault().register(this);
		preferences = getSharedPreferences("setting.cfg", MODE_PRIVATE);
		initView();
		
		refreshData();
	}

	@Override
	protected void initView() {
		mBackView = findViewById(R.id.user_setting_back_img);
		
		mChangeImgView = findViewById(R.id.user_setting_portrait);
		
		mPortraitImageView = (ImageView) findViewById(R.id.setting_user_portrait);
		// The portrait is loaded only when a URL property exists; otherwise the image view keeps
		// whatever the layout gives it.
		String url = appContext.getProperty("user.portrait");
		if (url != null) {
			appContext.setImageView(R.drawable.mine_photo, appContext.getProperty("user.portrait"), mPortraitImageView);
		}
		
		mNicknameView = findViewById(R.id.user_setting_nickname);

		mNicknameTextView = (TextView) findViewById(R.id.setting_user_nickname);
		mNicknameTextView.setText(appContext.getProperty("user.username"));
		
		mChangePwdView = findViewById(R.id.user_setting_password);
		
		mBindMobile = findViewById(R.id.user_setting_mobile);
		mBindMobileTextView = (TextView) findViewById(R.id.user_setting_mobile_binding);
		mBindMobileRightView = findViewById(R.id.user_setting_mobile_iv);
		// Each of the four rows gets its own listener instance, but every instance dispatches on
		// the clicked view's id, so one class serves all rows.
		mBindMobile.setOnClickListener(new OnBindClickListener());
		
		mBindQQ = findViewById(R.id.user_setting_qq);
		mBindQQTextView = (TextView) findViewById(R.id.user_setting_qq_binding);
		mBindQQRightView = findViewById(R.id.user_setting_qq_iv);
		mBindQQ.setOnClickListener(new OnBindClickListener());
		
		mBindWeibo = findViewById(R.id.user_setting_weibo);
		mBindWeiboTextView = (TextView) findViewById(R.id.user_setting_weibo_binding);
		mBindWeiboRightView = findViewById(R.id.user_setting_weibo_iv);
		mBindWeibo.setOnClickListener(new OnBindClickListener());
		
		mBindWeixin = findViewById(R.id.user_setting_weixin);
		mBindWeixinTextView = (TextView) findViewById(R.id.user_setting_weixin_binding);
		mBindWeixinRightView = findViewById(R.id.user_setting_weixin_iv);
		mBindWeixin.setOnClickListener(new OnBindClickListener());
		
		
		/**
		 * 返回按钮
		 */
		mBackView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		
		/**
		 * 点击修改头像
		 */
		mChangeImgView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Setting_User.this, ChangePortraitActivity.class);
				startActivity(intent);
			}
		});
		
		
		/**
		 * 点击昵称，暂无操作
		 */
		mNicknameView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		
		
		/**
		 * 点击修改密码
		 */
		mChangePwdView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				String email = appContext.getProperty("user.email");
				String isBindMobile = appContext.getProperty("user.isBindMobile");
				
				// The password screen opens if a mobile number is bound (the property is not null,
				// empty or "false") or an email is stored. For example, isBindMobile "false" with
				// email "" shows the toast, while isBindMobile "true" opens Setting_ChangePwd.
				if (!(isBindMobile==null || "".equals(isBindMobile) || "false".equals(isBindMobile)) || !(email == null || "".equals(email) )) {
					Intent intent = new Intent(Setting_User.this, Setting_ChangePwd.class);
					startActivity(intent);
				} else {
					appContext.toast("暂时不支持第三方账号密码修改", Toast.LENGTH_SHORT);
				}
			}
		});
		
		/**
		 * 注销
		 * 点击注销时，只对本地用户信息、导航栏的登录状态进行提示
		 */
		mLoginOutButton = (Button) findViewById(R.id.setting_loginout);
		mLoginOutButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The same button logs out or logs in; onResume sets its text to match the login
				// state.
				if (appContext.isLogin()) {
					appContext.Logout();
					appContext.toast("注销成功！", Toast.LENGTH_SHORT);
					finish();
					
					//发布通知，更改导航界面的登录状态
					EventBus.getDefault().post(new UILogoutEvent());
					EventBus.getDefault().post(new RefreshUserEvent());
				} else {
					Intent intent = new Intent(Setting_User.this, LoginActivity.class);
					startActivity(intent);
				}
			}
		});
		
		
		
		mEmailView = findViewById(R.id.user_setting_email);
		mEmailTextView = (TextView) findViewById(R.id.setting_user_email);
		String type = appContext.getProperty("user.type");
		
		// The email text is set first and then cleared when user.type is "1", so such accounts
		// show no email.
		mEmailTextView.setText(appContext.getProperty("user.email"));
		if (null!=type && type.equals("1")) {
			mEmailTextView.setText("");
		}
	}


	/**
	 * Only marks rows as linked: it shows the label, hides the right view and disables the click.
	 * It never reverses these changes, so a row stays marked once set. With no logged-in user,
	 * nothing changes.
	 */
	private void refreshData() {
		User user = appContext.getLoggedInUser();
		
		if (user!=null) {
			if (user.isBindMobile()) {
				mBindMobileTextView.setVisibility(View.VISIBLE);
				mBindMobileRightView.setVisibility(View.GONE);
				mBindMobile.setClickable(false);
			}
			
			if (user.isBindQQ()) {
				mBindQQTextView.setVisibility(View.VISIBLE);
				mBindQQRightView.setVisibility(View.GONE);
				mBindQQ.setClickable(false);
			}
			
			if (user.isBindWB()) {
				mBindWeiboTextView.setVisibility(View.VISIBLE);
				mBindWeiboRightView.setVisibility(View.GONE);
				mBindWeibo.setClickable(false);
			}
			
			if (user.isBindWX()) {
				mBindWeixinTextView.setVisibility(View.VISIBLE);
				mBindWeixinRightView.setVisibility(View.GONE);
				mBindWeixin.setClickable(false);
			}
		}
	}
	
	@Override
	public void onResume() {
		
		// Runs on every return to this screen, for example after ChangePortraitActivity or
		// LoginActivity, so the button text and portrait follow the current login state.
		if (appContext.isLogin()) {
			mLoginOutButton.setText("注销");
			
			String url = appContext.getProperty("user.portrait");
			if (url != null) {
				appContext.setImageView(R.drawable.mine_photo, appContext.getProperty("user.portrait"), mPortraitImageView);
			}
		} else {
			mLoginOutButton.setText("登录");
		}
		super.onResume();
	}

	/**
	 * Runs refreshData for each RefreshUserEvent, including those this class posts itself after a
	 * logout and after every bind outcome.
	 */
	public void onEvent(RefreshUserEvent event) {
		refreshData();
	}

	/**
	 * The no-argument Handler binds to the looper of the thread creating the activity, so
	 * handleMessage runs there and can touch the views.
	 */
	private Handler bindingHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case BINDING_MOBILE_SUCCESS:
				mBindMobileTextView.setVisibility(View.VISIBLE);
				mBindMobileRightView.setVisibility(View.GONE);
				mBindMobile.setClickable(false);
				appContext.toast("手机绑定成功",Toast.LENGTH_SHORT);
				// Every outcome, success or failure, posts RefreshUserEvent, which re-runs
				// refreshData through onEvent.
				EventBus.getDefault().post(new RefreshUserEvent());
				break;
			case BINDING_MOBILE_FAILED:
				appContext.toast("手机绑定失败",Toast.LENGTH_SHORT);
				EventBus.getDefault().post(new RefreshUserEvent());
				break;
			case BINDING_QQ_SUCCESS:
				mBindQQTextView.setVisibility(View.VISIBLE);
				mBindQQRightView.setVisibility(View.GONE);
				mBindQQ.setClickable(false);
				appContext.toast("QQ号绑定成功",Toast.LENGTH_SHORT);
				EventBus.getDefault().post(new RefreshUserEvent());
				break;
			case BINDING_QQ_FAILED:
				appContext.toast("QQ号绑定失败",Toast.LENGTH_SHORT);
				EventBus.getDefault().post(new RefreshUserEvent());
				break;
			case BINDING_WEIBO_SUCCESS:
				mBindWeiboTextView.setVisibility(View.VISIBLE);
				mBindWeiboRightView.setVisibility(View.GONE);
				mBindWeibo.setClickable(false);
				appContext.toast("微博绑定成功",Toast.LENGTH_SHORT);
				EventBus.getDefault().post(new RefreshUserEvent());
				break;
			case BINDING_WEIBO_FAILED:
				appContext.toast("微博绑定失败",Toast.LENGTH_SHORT);
				EventBus.getDefault().post(new RefreshUserEvent());
				break;
			case BINDING_WEIXIN_SUCCESS:
				mBindWeixinTextView.setVisibility(View.VISIBLE);
				mBindWeixinRightView.setVisibility(View.GONE);
				mBindWeixin.setClickable(false);
				appContext.toast("微信绑定成功",Toast.LENGTH_SHORT);
				EventBus.getDefault().post(new RefreshUserEvent());
				break;
			case BINDING_WEIXIN_FAILED:
				appContext.toast("微信绑定失败",Toast.LENGTH_SHORT);
				EventBus.getDefault().post(new RefreshUserEvent());
				break;
			case THIRD_LOGIN_ERROR:
				appContext.toast((String)msg.obj,Toast.LENGTH_SHORT);
				EventBus.getDefault().post(new RefreshUserEvent());
				break;
			case BINDING:
				ThirdLoginEvent thirdEvent = (ThirdLoginEvent) msg.obj;
				// The platform name chooses the bind type: QQ is 2, WeChat is 4 and Sina Weibo is
				// 3. Any other name sends no request. The event's user name is used as the
				// platform uid.
				if (thirdEvent.getType().equals(QQ.NAME)) {
					bindingThird(2,thirdEvent.getUserName(),thirdEvent.getToken());
				} else if(thirdEvent.getType().equals(Wechat.NAME)){
					bindingThird(4,thirdEvent.getUserName(),thirdEvent.getToken());
				}else if(thirdEvent.getType().equals(SinaWeibo.NAME)){
					bindingThird(3,thirdEvent.getUserName(),thirdEvent.getToken());
				}
				break;
			default:
				break;
			}
		}
		
	};

	
	/**
	 * Holds the time of the last accepted event, used as a debounce. For example, an event at 5000
	 * ms is accepted and stored; one at 5600 ms (600 ≤ 1000) is dropped; one at 6200 ms is
	 * accepted.
	 */
	private long onThirdLoginTime = 0;//防止重复点击登录按钮
	public void onEvent(ThirdLoginEvent event) {
		// Only events whose fromTag matches the tag passed to ShareUtils.thirdLogin below are
		// handled. The debounce applies before the state is checked, so any state counts.
		if (Setting_User.class.getSimpleName().equals(event.getFromTag())) {
			int state = event.getState();
			if (System.currentTimeMillis() - onThirdLoginTime > 1000) {
				onThirdLoginTime = System.currentTimeMillis();
			} else {
				return;
			}
			
			switch (state) {
			case 0: //成功
				// A mobile success needs no request and goes straight to the success message. A
				// third-party success stores the user name under "third_username" and hands the
				// event to the handler, which starts bindingThird.
				if (event.getType().equals("mobile")) {
					bindingHandler.sendEmptyMessage(BINDING_MOBILE_SUCCESS);
				} else {
					appContext.setProperty("third_username", event.getUserName());
					Message msg = bindingHandler.obtainMessage(BINDING,event);
					bindingHandler.sendMessage(msg);
				}
				break;
			// State -2 toasts the error text from any platform. Every other state is ignored.
			case -2://第三方登录出错，吐司
				Message msg = 	bindingHandler.obtainMessage(THIRD_LOGIN_ERROR,event.getErrorMsg());
				bindingHandler.sendMessage(msg);
				break;
			default:
				break;
			}
		}
	}
	
	
	/**
	 * 监听绑定的点击事件 
	 * 第三方元素点击之后，跳转到第三方登录
	 */
	private class OnBindClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// The intent is built on every click but used only for the mobile row; the other rows
			// start a third-party login instead.
			Intent intent = new Intent(Setting_User.this,SettingBindingAccount.class);
			switch (v.getId()) {
			case R.id.user_setting_mobile:
				intent.putExtra("type", SettingBindingAccount.TYPE_MOBILE);
				startActivity(intent);
				break;
			case R.id.user_setting_qq:
				ShareUtils.thirdLogin(Setting_User.this, ShareUtils.QQ_2,Setting_User.class.getSimpleName());
				break;
			case R.id.user_setting_weixin:
				ShareUtils.thirdLogin(Setting_User.this, ShareUtils.WECHAT,Setting_User.class.getSimpleName());
				break;
			case R.id.user_setting_weibo:
				ShareUtils.thirdLogin(Setting_User.this, ShareUtils.SINAWEIBO,Setting_User.class.getSimpleName());
				break;
			}
		}
	}
	
	
	/**
	 * 绑定三方
	 * type: 2 QQ, 3 微博, 4 微信
	 */
	private void bindingThird(final int type,String uid,String token) {
		// user_id and token identify the current login, and type selects which platform-specific
		// uid and token keys are added. For a type outside 2 to 4, only the base parameters are
		// sent, and neither callback posts a message.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("user_id", appContext.getLoginId());
		params.put("token", appContext.getLoginToken());
		params.put("type", type);
		switch (type) {
		case 2:
			params.put("qquid", uid);
			params.put("qqtoken", token);
			break;
		case 3:
			params.put("wbuid", uid);
			params.put("wbtoken", token);
			break;
		case 4:
			params.put("wxuid", uid);
			params.put("wxtoken", token);
			break;
		}

		AppClient.get("https://api.video.example/api/action=bindaccount", params,
				new AsyncHttpResponseHandler() {

					// A network failure or error status reports a failure for that platform.
					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
							Throwable error) {
						switch (type) {
						case 2:
							bindingHandler.sendEmptyMessage(BINDING_QQ_FAILED);
							break;
						case 3:
							bindingHandler.sendEmptyMessage(BINDING_WEIBO_FAILED);
							break;
						case 4:
							bindingHandler.sendEmptyMessage(BINDING_WEIXIN_FAILED);
							break;
						}
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						MobclickAgent.onEvent(appContext, "NetWorkRequest_Action:bindaccount");
						
						// An HTTP success alone does not count as a bind; it succeeds only when
						// the JSON field "Code" equals 0. Any other code sends the platform's
						// failure message.
						JSONObject json = JSONObject.parseObject(new String(responseBody));
						boolean isSuccess = false;
						if((json.getInteger("Code")) == 0){
							isSuccess = true;
						}
						switch (type) {
						case 2:
							if(isSuccess){
								bindingHandler.sendEmptyMessage(BINDING_QQ_SUCCESS);
							}else {
								bindingHandler.sendEmptyMessage(BINDING_QQ_FAILED);
							}
							break;
						case 3:
							if(isSuccess){
								bindingHandler.sendEmptyMessage(BINDING_WEIBO_SUCCESS);
							}else {
								bindingHandler.sendEmptyMessage(BINDING_WEIBO_FAILED);
							}
							break;
						case 4:
							if(isSuccess){
								bindingHandler.sendEmptyMessage(BINDING_WEIXIN_SUCCESS);
							}else {
								bindingHandler.sendEmptyMessage(BINDING_WEIXIN_FAILED);
							}
							break;
						}
					}
				});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the register call in onCreate; after this, no further onEvent calls reach the
		// activity.
		EventBus.getDefault().unregister(this);
	}
}
