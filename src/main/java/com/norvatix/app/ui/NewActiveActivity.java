/*
 * Shows an invite campaign page: the user's own invite code with a share action, a box for
 * entering someone else's invite code, the prize list and the users invited so far. One
 * campaign-info request fills the page through JgHandler. The handler also hides or shows the code
 * entry, depending on whether the server marks the user as existing. Submitting a code sends a
 * check request whose result returns to the same handler, and a success reloads the campaign info
 * so the page reflects the accepted code. The parsed response is kept in newActiveInfo between the
 * callback that parses it and the handler message that displays it.
 */
package com.norvatix.app.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.welvivio.app.utils.ShareUtils;
import com.norvatix.app.R;
import com.norvatix.app.adapter.NewActiveInvitedUserAdapter;
import com.norvatix.app.adapter.NewActivePrizeAdapter;
import com.norvatix.app.bean.CommonResponse;
import com.norvatix.app.bean.NewActiveInfo;
import com.norvatix.app.core.AppClient;
import com.norvatix.widget.ListViewForScrollView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import cz.msebera.android.httpclient.Header;

public class NewActiveActivity extends BaseFragmentActivity {

	private ImageButton ibBack;
	private TextView tvTitle, tvRank;
	
	private View loadingView;
	
	/**
	 * Load success and failure carry no payload, since the parsed info is kept in newActiveInfo.
	 */
	private static final int MSG_LOAD_NEW_ACTIVE_INFO_SUCCEED = 1;
	private static final int MSG_LOAD_NEW_ACTIVE_INFO_FAILED = 2;
	/**
	 * Carries a CommonResponse, or nothing when the check request failed.
	 */
	private static final int MSG_CHECK_INVITE_CODE = 3;
	
	private ScrollView svNewActive;
	private ImageView ivTop;
	private TextView tvMyInviteCode;
	private Button btnShare;
	private View layoutInviteCode;
	private EditText etInviteCode;
	private Button btnSubmit;
	private TextView tvDesc;
	private ListViewForScrollView lvPrize;
	private TextView tvUserNum;
	private ListViewForScrollView lvInvitedUser;
	
	/**
	 * Last parsed campaign info; the load callback writes it before signalling success, and the
	 * handler reads it.
	 */
	private NewActiveInfo newActiveInfo;
	private NewActivePrizeAdapter prizeAdapter;
	private NewActiveInvitedUserAdapter invitedUserAdapter;
	
	private JgHandler mHandler;

	@Override
	protected void onStop() {
		super.onStop();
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
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_new_active);
		
		// Created before any request starts, because every request callback posts to it.
		mHandler = new JgHandler(this);
		
		initView();

		// The loading overlay is inflated once and added centred above the page; it starts visible
		// because the info load begins right after.
		if (loadingView == null) {
			loadingView = LayoutInflater.from(appContext).inflate(
					R.layout.page_loading, null);

			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.CENTER;
			loadingView.setVisibility(View.VISIBLE);
			addContentView(loadingView, params);
		}
		
		// First load; it runs again after an invite code is accepted.
		getNewActiveInfo();
	}

	@Override
	protected void initView() {
		// Read once here; the displayed invite code, the share link and the share text are all
		// built from this value.
		final int userId = appContext.getLoginId();
		ibBack = (ImageButton) findViewById(R.id.blog_back);
		ibBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NewActiveActivity.this.finish();
			}
		});

		tvTitle = (TextView) findViewById(R.id.blog_title);
		tvTitle.setText("活动");
		
		tvRank = (TextView) findViewById(R.id.blog_edit);
		tvRank.setText("竞猜土豪榜");
		tvRank.setVisibility(View.VISIBLE);
		tvRank.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(NewActiveActivity.this, QuizRankActivity.class);
				startActivity(intent);
			}
		});
		
		svNewActive = (ScrollView) findViewById(R.id.svNewActive);
		ivTop = (ImageView) findViewById(R.id.ivTop);
		tvMyInviteCode = (TextView) findViewById(R.id.tvMyInviteCode);
		// the user's own id serves as the invite code
		tvMyInviteCode.setText("" + userId);
		
		btnShare = (Button) findViewById(R.id.btnShare);
		btnShare.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Shares with the app's share image path, a title, a campaign link carrying the
				// user id, and text that embeds the same id as the invite code.
				ShareUtils.showShare(appContext, true, appContext.getSharePath(), "云朵送豪礼啦!!!!!!", 
						"http://blog.appserver.example/referee/index.html?user_id=" + userId, "邀请好友就送至宝/皮肤活动开展中！我的邀请码是：" + userId + "，邀请5人即送DOTA宝箱或LOL皮肤，邀请更多，礼品更丰厚，点击即可参与！");
			}
		});
		
		layoutInviteCode = findViewById(R.id.layoutInviteCode);
		etInviteCode = (EditText) findViewById(R.id.etInviteCode);
		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String inviteCodeStr = etInviteCode.getText().toString();
				// Empty input only shows a toast, and no request is sent.
				if (inviteCodeStr == null || "".equals(inviteCodeStr)) {
					appContext.toast("请输入邀请码！", Toast.LENGTH_SHORT);
				} else {
					loadingView.setVisibility(View.VISIBLE);
					// The keyboard is hidden before the code is parsed and sent.
					InputMethodManager imm = (InputMethodManager)appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
			        imm.hideSoftInputFromWindow(etInviteCode.getWindowToken(), 0);
					// Input that is not a number or falls outside the int range, e.g. "12a" or
					// "99999999999", makes Integer.valueOf throw; the overlay is then hidden again
					// and no request is sent.
					try {
						checkInviteCode(Integer.valueOf(inviteCodeStr));
					} catch (NumberFormatException e) {
						loadingView.setVisibility(View.GONE);
						appContext.toast("邀请码输入错误", Toast.LENGTH_SHORT);
					}
				}
			}
		});
		
		tvDesc = (TextView) findViewById(R.id.tvDesc);
		
		lvPrize = (ListViewForScrollView) findViewById(R.id.lvPrize);
		// A transparent selector removes the pressed highlight on prize rows.
		lvPrize.setSelector(new ColorDrawable(appContext.getResources().getColor(R.color.full_transparent)));
		prizeAdapter = new NewActivePrizeAdapter(appContext);
		lvPrize.setAdapter(prizeAdapter);
		// Tapping any prize row opens the prize mall, whatever the position.
		lvPrize.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(NewActiveActivity.this, MallActivity.class);
				startActivity(intent);
			}
		});
		
		tvUserNum = (TextView) findViewById(R.id.tvUserNum);
		
		lvInvitedUser = (ListViewForScrollView) findViewById(R.id.lvInvitedUser);
		// Invited-user rows get the same transparent selector; they have no click action.
		lvInvitedUser.setSelector(new ColorDrawable(appContext.getResources().getColor(R.color.full_transparent)));
		invitedUserAdapter = new NewActiveInvitedUserAdapter(appContext);
		lvInvitedUser.setAdapter(invitedUserAdapter);
	}
	
	@Override
	protected void onDestroy() {
		// Drops queued results so late replies do not update the views of a destroyed screen.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
	/**
	 * Loads campaign info by user id alone, without a token. It signals success only when parsing
	 * yields a non-null object, and it stores that object in the field instead of sending it in
	 * the message.
	 */
	private void getNewActiveInfo() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("user_id", appContext.getLoginId());

		AppClient.get("http://api.appserver.example/api/action=referenceindex", params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] headers, byte[] responseBody) {
				MobclickAgent.onEvent(appContext, "NetWorkRequest_Action:referenceindex");
				newActiveInfo = JSONObject.parseObject(new String(responseBody), NewActiveInfo.class);
				if (newActiveInfo != null) {
					mHandler.sendEmptyMessage(MSG_LOAD_NEW_ACTIVE_INFO_SUCCEED);
				} else {
					mHandler.sendEmptyMessage(MSG_LOAD_NEW_ACTIVE_INFO_FAILED);
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				mHandler.sendEmptyMessage(MSG_LOAD_NEW_ACTIVE_INFO_FAILED);
			}
		});
	}
	

	/**
	 * Sends the entered code as the referrer id, with the user's id and token; the server's Code
	 * and Message come back in MSG_CHECK_INVITE_CODE.
	 */
	private void checkInviteCode(int inviteCode) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("user_id", appContext.getLoginId());
		params.put("user_token", appContext.getLoginToken());
		params.put("refereeid_id", inviteCode);
		AppClient.get("https://api.appserver.example/api/action=checkreference", params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] headers, byte[] responseBody) {
				MobclickAgent.onEvent(appContext, "NetWorkRequest_Action:checkreference");
				JSONObject jsonObject = JSONObject.parseObject(new String(responseBody));
				CommonResponse result = new CommonResponse();
				result.setCode(jsonObject.getIntValue("Code"));
				result.setMessage(jsonObject.getString("Message"));
				Message msg = mHandler.obtainMessage(MSG_CHECK_INVITE_CODE, result);
				mHandler.sendMessage(msg);
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				// An empty message leaves msg.obj null, which the handler reports as a network
				// failure.
				mHandler.sendEmptyMessage(MSG_CHECK_INVITE_CODE);
			}
		});
	}
	
	
	/**
	 * Applies load and invite-check results to the views; the weak reference lets it ignore
	 * messages once the activity has been collected.
	 */
	private class JgHandler extends Handler {
		private WeakReference<NewActiveActivity> mOuter;

		public JgHandler(NewActiveActivity activity) {
			mOuter = new WeakReference<NewActiveActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			final NewActiveActivity outer = mOuter.get();
			if (outer != null) {
				switch (msg.what) {
				case MSG_LOAD_NEW_ACTIVE_INFO_SUCCEED:
					// existing users cannot enter an invite code
					if (newActiveInfo.getIsOld() == 1) {
						// The field is made unfocusable as well as hidden, and the else branch
						// restores both, because a reload can change the flag.
						etInviteCode.setFocusable(false);
						layoutInviteCode.setVisibility(View.GONE);
					} else {
						etInviteCode.setFocusable(true);
						layoutInviteCode.setVisibility(View.VISIBLE);
					}
					tvDesc.setText(newActiveInfo.getDesc());
					prizeAdapter.setPrizeList(newActiveInfo.getPrizeImage());
					prizeAdapter.notifyDataSetChanged();
					// The invite count comes from the server's own count field, not from the size
					// of the invited-user list.
					tvUserNum.setText(String.valueOf(newActiveInfo.getInviteCount()));
					invitedUserAdapter.setRefereeUsers(newActiveInfo.getInviteUser());
					invitedUserAdapter.notifyDataSetChanged();
					appContext.setImageView(R.drawable.default_carousel, newActiveInfo.getTopImage(), ivTop);
					// Posted rather than called directly, so the jump to the top runs after this
					// message has finished updating the lists and the image.
					svNewActive.post(new Runnable() { 
				        public void run() { 
				            svNewActive.scrollTo(0, 0); 
				        } 
				    });
					loadingView.setVisibility(View.GONE);
					break;
				case MSG_LOAD_NEW_ACTIVE_INFO_FAILED:
					appContext.toast("网络不给力啊，请稍后重试！", Toast.LENGTH_SHORT);
					loadingView.setVisibility(View.GONE);
					break;
				case MSG_CHECK_INVITE_CODE:
					// The overlay is hidden first, whatever the outcome of the check.
					loadingView.setVisibility(View.GONE);
					CommonResponse response = (CommonResponse) msg.obj;
					if (response != null) {
						// The server's message is shown for both acceptance and rejection; only
						// Code 0 reloads the page, which re-applies the isOld flag and refreshes
						// the invited-user list.
						appContext.toast(response.getMessage(), Toast.LENGTH_SHORT);
						if (response.getCode() == 0) {
							getNewActiveInfo();
						}
					} else {
						appContext.toast("网络不给力啊，请稍后重试！", Toast.LENGTH_SHORT);
					}
					break;
				default:
					break;
				}
			}
		}
	}
}
