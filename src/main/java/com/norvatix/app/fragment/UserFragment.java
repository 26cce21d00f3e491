/*
 * Shows the signed-in user's profile area: avatar, name, level, score progress, two currency
 * balances, a VIP badge and a horizontal list of bound game accounts. When nobody is logged in, it
 * shows a login/register panel instead. refreshUser fetches user info over the network, stores it
 * in appContext and the user field, then posts MSG_SET_USER so JgHandler rebuilds the views on the
 * thread that created it. A RefreshUserEvent from EventBus runs the same refresh and also starts a
 * reply-count query that shows or hides a red dot, and hiding the dot schedules the next query 30
 * seconds later. The handler is created in onCreate, and onDestroy unregisters from EventBus and
 * drops every pending message and runnable.
 */
package com.norvatix.app.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welvivio.app.utils.ImageUtils;
import com.welvivio.app.utils.StringUtils;
import com.welvivio.app.utils.YoumiUtils;
import com.norvatix.app.R;
import com.norvatix.app.adapter.SteamUserBindAdapter;
import com.norvatix.app.bean.BlogUser;
import com.norvatix.app.bean.SteamUser;
import com.norvatix.app.bean.User;
import com.norvatix.app.core.AppClient;
import com.norvatix.app.core.AppContext;
import com.norvatix.app.core.AppException;
import com.norvatix.app.core.JGConstant;
import com.norvatix.app.ui.DownloadActivity;
import com.norvatix.app.ui.GeneralFragmentActivity;
import com.norvatix.app.ui.LoginActivity;
import com.norvatix.app.ui.PlayRecordActivity;
import com.norvatix.app.ui.RechargeActivity;
import com.norvatix.app.ui.RecordActivity;
import com.norvatix.app.ui.RegisterActivity;
import com.norvatix.app.ui.Setting_Main;
import com.norvatix.app.ui.Setting_User;
import com.norvatix.app.ui.SteamUserBindActivity;
import com.norvatix.app.ui.VipIntroduceActivity;
import com.norvatix.app.ui.WebViewFragmentActivity;
import com.norvatix.event.RefreshUserEvent;
import com.norvatix.widget.CircleImageView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.meetme.android.horizontallistview.HorizontalListView;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cz.msebera.android.httpclient.Header;

/**
 * The page's views are inflated once and kept in rootView, while user state lives in the fields
 * below and in appContext.
 */
public class UserFragment extends BaseFragment {

	/**
	 * Message codes dispatched by JgHandler alongside JGConstant.LoadingShow and LoadingHide;
	 * MSG_LOAD_REPLY_COUNT and MSG_HIDE_RED_BEAN together form the reply-count polling loop.
	 */
	private static final int MSG_SET_USER = 1;
	private static final int MSG_LOAD_REPLY_COUNT = 2;
	private static final int MSG_SHOW_RED_BEAN = 3;
	private static final int MSG_HIDE_RED_BEAN = 4;

	private TextView tvUserGold;
	private TextView tvUserJggold;
	private TextView tvUserLevel;
	private HorizontalListView hlvSteamUser;
	private View mLoginContainer;
	private View mAnonymousContainer;
	private CircleImageView userImg;
	private ImageView mVipImageView;
	private TextView mUsernameTextView;
	private ImageView mUserLevelView;
	private TextView mUserLevelNameView;
	private TextView mUserScoreView;
	private ProgressBar mUserScoreViewBar;
	private ImageView mGuideView;
	private ImageView redBean;
	private RelativeLayout layoutPay;
	private Button btnLogin;
	private Button btnRegister;

	/**
	 * Created in onCreate, so every path that posts to it (refresh, onEvent, refreshUser) depends
	 * on onCreate having run first.
	 */
	private JgHandler mHandler;
	/**
	 * Last user parsed from the userinfo response; a failed parse leaves the previous value in
	 * place, and MSG_SET_USER reads it to fill the views.
	 */
	private User user;
	/**
	 * Backing list for hlvSteamUser, rebuilt on every MSG_SET_USER; click positions index into it.
	 */
	private List<SteamUser> steamUsers;

	private SteamUserBindAdapter adapter;
	private SharedPreferences preferences;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration here pairs with the unregister in onDestroy, so onEvent can arrive at any
		// point between the two, even while no view exists.
		EventBus.getDefault().register(this);
		mHandler = new JgHandler(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		// Passing null removes every queued message and runnable, including the delayed refresh
		// and the 30-second poll, so none of them fire after the fragment is destroyed.
		mHandler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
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
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// The inflated view survives view recreation, so initView and switchPay run only on the
		// first call and listeners are not attached twice.
		if (rootView == null) {
			rootView = mLayoutInflater.inflate(R.layout.page_user2, null);
			initView();
			// switchPay reads layoutPay, which initView assigns, so this call must stay after
			// initView.
			switchPay();
		}
		return rootView;
	}

	@Override
	protected void initView() {

		userImg = (CircleImageView) rootView.findViewById(R.id.mine_user_img);
		mVipImageView = (ImageView) rootView.findViewById(R.id.mine_user_vip);
		mUsernameTextView = (TextView) rootView
				.findViewById(R.id.mine_user_name);

		mUserLevelView = (ImageView) rootView
				.findViewById(R.id.mine_user_level);
		mUserLevelNameView = (TextView) rootView
				.findViewById(R.id.mine_user_level_name);
		mUserScoreView = (TextView) rootView.findViewById(R.id.mine_user_score);
		mUserScoreViewBar = (ProgressBar) rootView
				.findViewById(R.id.mine_user_score_seekbar);

		redBean = (ImageView) rootView.findViewById(R.id.mine_redbean);

		tvUserGold = (TextView) rootView.findViewById(R.id.mine_user_gold);
		tvUserJggold = (TextView) rootView.findViewById(R.id.mine_user_jggold);
		tvUserLevel = (TextView) rootView
				.findViewById(R.id.mine_user_level_number);

		mLoginContainer = rootView.findViewById(R.id.loginContainer);
		mAnonymousContainer = rootView.findViewById(R.id.anonymousContainer);

		btnLogin = (Button) rootView.findViewById(R.id.btnLogin);
		btnLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The button acts only for guests; a logged-in tap does nothing.
				if (!appContext.isLogin()) {
					Intent intent = new Intent(mActivity, LoginActivity.class);
					startActivity(intent);
				}
			}

		});

		btnRegister = (Button) rootView.findViewById(R.id.btnRegister);
		btnRegister.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!appContext.isLogin()) {
					Intent intent = new Intent(mActivity, RegisterActivity.class);
					startActivity(intent);
				}
			}

		});

		hlvSteamUser = (HorizontalListView) rootView
				.findViewById(R.id.hlvSteamUser);
		adapter = new SteamUserBindAdapter(appContext);
		hlvSteamUser.setAdapter(adapter);
		hlvSteamUser.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Guests tapping any account item are sent to login; otherwise the position is
				// looked up in steamUsers, which is the same list handed to the adapter.
				if (appContext.isLogin()) {
					SteamUser user = steamUsers.get(position);
					Intent intent;
					// An item whose Dota2 id is -1 opens the bind screen; any other item opens its
					// play record, with the SteamUser passed as the "steamUser" extra.
					if (user.getDota2Id() == -1) {
						intent = new Intent(mActivity,
								SteamUserBindActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					} else {
						intent = new Intent(mActivity,
								PlayRecordActivity.class);
						intent.putExtra("steamUser", user);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					}
					startActivity(intent);
				} else {
					Intent intent = new Intent(mActivity, LoginActivity.class);
					startActivity(intent);
				}
			}

		});

		RelativeLayout layoutNotice = (RelativeLayout) rootView
				.findViewById(R.id.mine_notice_rl);
		RelativeLayout layoutQuiz = (RelativeLayout) rootView
				.findViewById(R.id.mine_quiz_result_rl);
		RelativeLayout layoutSubscribe = (RelativeLayout) rootView
				.findViewById(R.id.mine_subscribe_rl);
		RelativeLayout layoutDownload = (RelativeLayout) rootView
				.findViewById(R.id.mine_download_rl);
		RelativeLayout layoutFav = (RelativeLayout) rootView
				.findViewById(R.id.mine_favorites_rl);
		RelativeLayout layoutRecord = (RelativeLayout) rootView
				.findViewById(R.id.mine_record_rl);
		layoutPay = (RelativeLayout) rootView
				.findViewById(R.id.mine_pay_rl);
		RelativeLayout layoutSetting = (RelativeLayout) rootView
				.findViewById(R.id.mine_setting_rl);
		
		View userGoldContainer = rootView.findViewById(R.id.user_gold_container);
		View userJggoldContainer = rootView.findViewById(R.id.user_jggold_container);
		View userLevelContainer = rootView.findViewById(R.id.user_level_container);

		// These views all share one listener that dispatches on the view id, so a new row needs
		// its id added to the switch below.
		userImg.setOnClickListener(onClickListener);
		mUsernameTextView.setOnClickListener(onClickListener);
		layoutNotice.setOnClickListener(onClickListener);
		layoutQuiz.setOnClickListener(onClickListener);
		layoutSubscribe.setOnClickListener(onClickListener);
		layoutDownload.setOnClickListener(onClickListener);
		layoutFav.setOnClickListener(onClickListener);
		layoutRecord.setOnClickListener(onClickListener);
		layoutPay.setOnClickListener(onClickListener);
		layoutSetting.setOnClickListener(onClickListener);
		mUserScoreViewBar.setOnClickListener(onClickListener);
		userGoldContainer.setOnClickListener(onClickListener);
		userJggoldContainer.setOnClickListener(onClickListener);
		userLevelContainer.setOnClickListener(onClickListener);
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Grouped cases share a target: avatar and name open user settings for logged-in users
			// only, while the level area and score bar both open the VIP intro with the LEVEL
			// type.
			switch (v.getId()) {
			case R.id.mine_user_img:
			case R.id.mine_user_name: {
				if (appContext.isLogin()) {
					Intent intent = new Intent(mActivity, Setting_User.class);
					startActivity(intent);
				}
				break;
			}
			case R.id.mine_user_score_seekbar:
			case R.id.user_level_container: {
				Intent intent = new Intent(mActivity, VipIntroduceActivity.class);
				intent.putExtra("type", VipIntroduceActivity.LEVEL);
				startActivity(intent);
				break;
			}
			case R.id.user_gold_container:
			case R.id.mine_user_gold: {
				Intent intent = new Intent(mActivity, VipIntroduceActivity.class);
				intent.putExtra("type", VipIntroduceActivity.GOLD);
				startActivity(intent);
				break;
			}
			case R.id.user_jggold_container: {
				// The rules page is a local HTML file under the app's assets path, shown in a web
				// view activity.
				String url = AppContext.getAssetsPath() + "rule.html";
				Intent intent = new Intent(mActivity, WebViewFragmentActivity.class);
				intent.putExtra("url", url);
				startActivity(intent);
				break;
			}
			// From here on, rows that need an account redirect guests to LoginActivity, while the
			// record, download and settings rows open for anyone.
			case R.id.mine_pay_rl: { // 充值
				if (appContext.isLogin()) {
					Intent intent = new Intent(mActivity, RechargeActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(mActivity, LoginActivity.class);
					startActivity(intent);
				}
				break;
			}
			case R.id.mine_notice_rl: { // 评论回复
				if (appContext.isLogin()) {
					Intent intent = new Intent(mActivity,
							GeneralFragmentActivity.class);
					intent.putExtra("type", GeneralFragmentActivity.BLOGMESSEAGE);
					startActivity(intent);
				} else {
					Intent intent = new Intent(mActivity, LoginActivity.class);
					startActivity(intent);
				}
				break;
			}
			case R.id.mine_quiz_result_rl: { // 竞猜结果
				if (appContext.isLogin()) {
					String url = AppContext.getAssetsPath() + "result.html";
					Intent intent = new Intent(mActivity,
							WebViewFragmentActivity.class);
					intent.putExtra("url", url);
					startActivity(intent);
				} else {
					Intent intent = new Intent(mActivity, LoginActivity.class);
					startActivity(intent);
				}
				break;
			}
			case R.id.mine_record_rl: { // 播放记录
				Intent intent = new Intent(mActivity, RecordActivity.class);
				intent.putExtra("type", RecordActivity.TYPE_RECORD);
				startActivity(intent);
				break;
			}
			case R.id.mine_download_rl: { // 下载列表
				Intent intent = new Intent(mActivity, DownloadActivity.class);
				startActivity(intent);
				break;
			}
			case R.id.mine_favorites_rl: { // 我的收藏
				if (appContext.isLogin()) {
					Intent intent = new Intent(mActivity, RecordActivity.class);
					intent.putExtra("type", RecordActivity.TYPE_COLLECTION);
					startActivity(intent);
				} else {
					Intent intent = new Intent(mActivity, LoginActivity.class);
					startActivity(intent);
				}
				break;
			}
			case R.id.mine_subscribe_rl: { // 订阅管理
				if (appContext.isLogin()) {
					Intent intent = new Intent(mActivity, RecordActivity.class);
					intent.putExtra("type", RecordActivity.TYPE_SUBSCRIBE);
					startActivity(intent);
				} else {
					Intent intent = new Intent(mActivity, LoginActivity.class);
					startActivity(intent);
				}
				break;
			}
			case R.id.mine_setting_rl: { // 设置
				Intent intent = new Intent(mActivity, Setting_Main.class);
				startActivity(intent);
				break;
			}
			}

		}
	};

	/**
	 * Reloads the user info after a short delay.
	 */
	@Override
	public void refresh() {
		// Waits 1000 ms before reloading and passes false, so no loading indicator is shown for
		// this path.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				refreshUser(false);
			}
		}, 1000);
	}

	/**
	 * Besides reloading the profile, an event kicks off a reply-count query, which may then keep
	 * polling through MSG_HIDE_RED_BEAN.
	 */
	public void onEvent(RefreshUserEvent event) {
		refreshUser(false);
		mHandler.sendEmptyMessage(MSG_LOAD_REPLY_COUNT);
	}

	/**
	 * For a logged-in user, this fires two independent requests with the same id/token params:
	 * userinfo drives the UI through MSG_SET_USER, and bloglogin only stores blog info that
	 * getReplyCount later reads its uid from. For a guest, it posts MSG_SET_USER directly so the
	 * anonymous panel is shown.
	 */
	public void refreshUser(boolean showLoading) {
		if (appContext.isLogin()) {
			// A true flag shows the loading view; it is hidden again either when the user data
			// fails to parse or at the end of MSG_SET_USER handling.
			if (showLoading)
				mHandler.sendEmptyMessage(JGConstant.LoadingShow);

			Map<String, Object> params = new HashMap<String, Object>();
			params.put("user_id", appContext.getLoginId());
			params.put("user_token", appContext.getLoginToken());
			AppClient.get("https://api.videoapp.example/api/action=userinfo", params,
					new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							MobclickAgent.onEvent(appContext,
									"NetWorkRequest_Action:userinfo");
							try {
								// If parsing throws, nothing is saved, the loading view is hidden
								// and MSG_SET_USER is not sent, so the views keep showing the
								// previous user.
								user = User.parseJson(new String(responseBody));
								appContext.saveLoginInfo(user);
							} catch (AppException e) {
								e.printStackTrace();
								mHandler.sendEmptyMessage(JGConstant.LoadingHide);
								return;
							}
							// View updates go through the handler rather than running here, so
							// they execute on the handler's thread.
							mHandler.sendEmptyMessage(MSG_SET_USER);
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
						}
					});
			
			AppClient.get("https://api.videoapp.example/api/action=bloglogin", params, new AsyncHttpResponseHandler() {
				
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					// A null parse result stores nothing and records no analytics event.
					BlogUser user = BlogUser.parse(new String(responseBody));
					if(user != null){
						appContext.saveBlogInfo(user);
						MobclickAgent.onEvent(appContext,
								"NetWorkRequest_Action:bloglogin");
					}
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
						Throwable error) {
				}
			});
			
		} else {
			mHandler.sendEmptyMessage(MSG_SET_USER);
		}
	}

	/**
	 * The fragment is held only through a weak reference, and messages are ignored once it has
	 * been collected.
	 */
	private class JgHandler extends Handler {
		private WeakReference<UserFragment> mOuter;

		public JgHandler(UserFragment fragment) {
			mOuter = new WeakReference<UserFragment>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			UserFragment outer = mOuter.get();
			if (outer != null) {
				switch (msg.what) {
				case MSG_SET_USER:
					// Both a login and a parsed user are needed for the profile branch; a
					// logged-in session whose userinfo has not parsed yet falls through to the
					// anonymous layout.
					if (appContext.isLogin() && user != null) {
						steamUsers = user.getDota2Bind();
						mLoginContainer.setVisibility(View.VISIBLE);
						mAnonymousContainer.setVisibility(View.GONE);
						// Avatar URL and name come from appContext properties, not from the parsed
						// user object.
						String userImageUrl = appContext
								.getProperty("user.portrait");
						String userName = appContext
								.getProperty("user.username");

						if (userImg != null && mUsernameTextView != null) {
							appContext.setImageView(R.drawable.mine_photo,
									userImageUrl, userImg);
							mUsernameTextView.setText(userName);

							if (user != null) {
								mUserLevelNameView.setText(user.getLevelname());
								ImageUtils.setLevelSkin(mActivity,
										mUserLevelNameView, user.getLevel());

								try {
									// The level icon is looked up by resource name, so level 3
									// resolves the drawable named "level3" in this package; any
									// exception is only logged.
									mUserLevelView
											.setImageResource(appContext
													.getResources()
													.getIdentifier(
															"level"
																	+ user.getLevel(),
															"drawable",
															mActivity.getPackageName()));
								} catch (Exception e) {
									e.printStackTrace();
								}

								// score has the form "current/total"
								String score = user.getScore();
								// Worked example: a score of "45/200" gives 45 * 100 / 200 = 22
								// with integer division. If either side is 0 the bar stays at 0,
								// which avoids dividing by zero, and non-numeric parts throw an
								// exception that is caught, also leaving 0.
								int pro = 0;
								try {
									if (score != null && !("".equals(score))) {
										if (score.indexOf("/") != -1) {
											int currentScore = Integer
													.valueOf(score
															.substring(
																	0,
																	score.indexOf("/")));
											int totalScore = Integer
													.valueOf(score
															.substring(score
																	.indexOf("/") + 1));
											if (currentScore != 0
													&& totalScore != 0)
												pro = (currentScore * 100 / totalScore);
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
								mUserScoreViewBar.setProgress(pro);
								mUserScoreView.setText(user.getScore());
							}

							// A missing or unparseable gold value becomes -1, and any value of 0
							// or below is displayed as "0".
							int goldNum = StringUtils.toInt(
									appContext
											.getProperty("user.gold"),
									-1);
							tvUserGold.setText("金币 "
									+ (goldNum > 0 ? goldNum + "" : "0"));
							// The second balance is shown exactly as stored, without any numeric
							// parsing.
							String jggoldNum = appContext
									.getProperty("user.jggold");
							tvUserJggold.setText("玖果币 " + jggoldNum);

							// VIP users get a red name and a visible badge; everyone else gets a
							// white name and no badge.
							if (appContext.isVip()) {
								mUsernameTextView.setTextColor(appContext
										.getResources()
										.getColor(R.color.color_red));
								mVipImageView.setVisibility(View.VISIBLE);
							} else {
								mUsernameTextView.setTextColor(appContext
										.getResources().getColor(
												R.color.color_white));
								mVipImageView.setVisibility(View.GONE);
							}
							// This level comes from appContext's logged-in user, not from the user
							// field parsed above.
							int level = appContext.getLoggedInUser().getLevel();
							tvUserLevel.setText("等级 " + level);
						}

					} else {
						// The guest state resets all three counters to 0 and restores the default
						// avatar drawable.
						steamUsers = null;
						mLoginContainer.setVisibility(View.GONE);
						mAnonymousContainer.setVisibility(View.VISIBLE);
						tvUserGold.setText("金币 0");
						tvUserJggold.setText("玖果币 0");
						tvUserLevel.setText("等级 0");
						userImg.setImageDrawable(appContext.getResources()
								.getDrawable(R.drawable.mine_photo));
					}
					// trailing placeholder item for binding a new account
					if (steamUsers == null)
						steamUsers = new ArrayList<SteamUser>();
					// In the logged-in case, this appends to the list object returned by
					// getDota2Bind; otherwise it appends to a fresh empty list.
					steamUsers.add(new SteamUser());
					adapter.setUsers(steamUsers);
					adapter.notifyDataSetChanged();

					mHandler.sendEmptyMessage(JGConstant.LoadingHide);
					if (mLoadingView != null) {
						mLoadingView.setVisibility(View.VISIBLE);
					}
					break;
				case MSG_LOAD_REPLY_COUNT:
					// Dropping any queued duplicates means a burst of requests leads to only one
					// network query.
					mHandler.removeMessages(MSG_LOAD_REPLY_COUNT);
					getReplyCount();
					break;
				case MSG_SHOW_RED_BEAN:
					// Clearing queued show messages before revealing the dot leaves just the one
					// being handled.
					mHandler.removeMessages(MSG_SHOW_RED_BEAN);
					redBean.setVisibility(View.VISIBLE);
					break;
				case MSG_HIDE_RED_BEAN:
					redBean.setVisibility(View.GONE);
					// Hiding the dot schedules another query in 30000 ms, so polling continues
					// only while the count is zero; a nonzero count stops the loop until the next
					// RefreshUserEvent.
					mHandler.sendEmptyMessageDelayed(MSG_LOAD_REPLY_COUNT,
							1000 * 30);
					break;
				case JGConstant.LoadingShow:
					if (mLoadingView != null) {
						mLoadingView.setVisibility(View.VISIBLE);
					}
					break;
				case JGConstant.LoadingHide:
					if (mLoadingView != null) {
						mLoadingView.setVisibility(View.GONE);
					}
					break;
				default:
					break;
				}
			}
		}
	};

	private void getReplyCount() {

		// With no saved blog user, the uid sent is -1.
		BlogUser user = appContext.getmBlogUser();
		int uid = -1;
		if (user != null) {
			uid = user.getUid();
		}
		Map<String, Object> params = new HashMap<String, Object>();

		params.put("uid", uid);
		AppClient.get("http://api.videoapp.example/api/action=bloggetreplycount", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						MobclickAgent.onEvent(appContext,
								"NetWorkRequest_Action:bloggetreplycount");
						JSONObject jsonObject = JSON.parseObject(new String(
								responseBody));
						// Only a Code of 0 is acted on; then a nonzero count shows the dot, and
						// zero hides it and restarts the 30-second wait.
						int code = jsonObject.getInteger("Code");
						if (code == 0) {
							int count = 0;
							count = jsonObject.getInteger("count");
							if (count != 0) {
								mHandler.sendEmptyMessage(MSG_SHOW_RED_BEAN);
							} else {
								mHandler.sendEmptyMessage(MSG_HIDE_RED_BEAN);
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {

					}
				});
	}


	/**
	 * Whether the recharge row appears depends solely on YoumiUtils.isShown, checked once when the
	 * view is first built.
	 */
	private void switchPay() {
		boolean isPayModuleShown = YoumiUtils.isShown(appContext);
		if (isPayModuleShown) {
			layoutPay.setVisibility(View.VISIBLE);
		} else {
			layoutPay.setVisibility(View.GONE);
		}
	}
}
