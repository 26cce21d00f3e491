/*
 * Shows an invitation-code activity page and lets the user enter a friend's code. onCreateView
 * finds the widgets, then starts a background fetch of the page data for the logged-in user. The
 * result reaches mHandler, which fills the widgets on the main thread. A typed code is parsed as
 * an int and checked on another worker thread, and the reply map is also handled in mHandler. The
 * fetch thread stores newActiveBean before it sends REFERENCE_INDEX_OK, so the handler reads the
 * new bean. The static invitationCode is set from that bean and is used later in the share text.
 */
package com.norvatix.app.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.welvivio.app.utils.ShareUtils;
import com.norvatix.app.R;
import com.norvatix.app.adapter.NewActiveShowFriendAdapter;
import com.norvatix.app.adapter.NewActiveShowPrizeAdapter;
import com.norvatix.app.bean.NewActiveBean;
import com.norvatix.app.core.AppClientV2;
import com.norvatix.app.core.AppContext;
import com.norvatix.app.core.AppException;
import com.norvatix.app.ui.NewActive;
import com.norvatix.widget.ListViewForScrollView;

import java.util.Map;

public class NewActiveFragment extends Fragment {
	
	/**
	 * Message codes that worker threads send to mHandler; every case in handleMessage matches one
	 * of them.
	 */
	private static final int CHECK_REFERENCE_OK = 0;
	private static final int CHECK_REFERENCE_WRONG = 1;
	private static final int REFERENCE_INDEX_OK = 2;
	private static final int REFERENCE_INDEX_ERROR = 3;
	private static final int CHECK_REFERENCE = 4;
	
	
	private View view = null;
	private ScrollView bodyScrollView = null;		//界面ScrollVier
	private ImageView titleImageView = null;		//标题
	private TextView invitationTextView = null;		//邀请码显示
	private Button shareButton = null;				//分享按钮
	private Button sureButton = null;				//输入邀请码确认按钮
	private View invitationInputArea = null;		//邀请码输入区域
	private EditText invitationInputEditText = null;//邀请码输入EditText
	private TextView descTextView = null;			//活动说明
	private TextView friendNumTextView = null;		//显示已经成功邀请的好友数量
	private ListViewForScrollView prizeListView = null;		//奖品ListView
	private ListViewForScrollView friendListView = null;	//成功邀请好友ListView
	private NewActiveBean newActiveBean = null;		//创建好的数据 需要显示的内容在这个bean中取
	private NewActive mActivity = null;		//Fragment所在的Activity
	private AppContext appContext = null;	//应用上下文，主要用于AppClient接口访问
	
	/**
	 * Static, so every instance shares one value and it persists when the view is rebuilt; it
	 * stays 0 until a fetch succeeds.
	 */
	public static int invitationCode;		//邀请码
	/**
	 * Passed to setDotImageView in initView; onPause clears it, so a view rebuilt after a pause
	 * passes false.
	 */
	private boolean isFirst = true;
	/**
	 * Copied from the bean in the handler; initView also checks it so that a rebuilt view hides
	 * the input area before a new fetch returns.
	 */
	private boolean isOld = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		view = inflater.inflate(R.layout.page_new_active_show_fg, container, false);
		// mActivity must be set before initView, which calls setDotImageView on it; the cast
		// requires the host activity to be a NewActive.
		mActivity = (NewActive)getActivity();
		appContext = (AppContext)mActivity.getApplicationContext();
		initView();
		return view;
	}

	protected void initView()
	{
		//获取控件
		bodyScrollView = (ScrollView)view.findViewById(R.id.new_active_show_body);
		titleImageView = (ImageView)view.findViewById(R.id.new_active_show_title);
		invitationTextView = (TextView)view.findViewById(R.id.new_active_show_invitation);
		shareButton = (Button)view.findViewById(R.id.new_active_show_share);
		sureButton = (Button)view.findViewById(R.id.new_active_show_sure);
		invitationInputArea = view.findViewById(R.id.new_active_show_invitation_input_area);
		invitationInputEditText = (EditText)view.findViewById(R.id.new_active_show_invitation_input);
		descTextView = (TextView)view.findViewById(R.id.new_active_show_desc);
		prizeListView = (ListViewForScrollView)view.findViewById(R.id.new_active_show_prize);
		friendNumTextView = (TextView)view.findViewById(R.id.new_active_show_friend_num);
		friendListView = (ListViewForScrollView)view.findViewById(R.id.new_active_friend);
		//显示／隐藏小红点
		mActivity.setDotImageView(isFirst);
		//已经输入过邀请码时隐藏邀请码输入区域
		if(newActiveBean != null && isOld)
		{
			// Both conditions hold only when this instance has already fetched data, so on first
			// creation this is skipped and the handler does the hiding.
			invitationInputEditText.setFocusable(false);
			invitationInputArea.setVisibility(View.GONE);
		}
		//填充内容
		initColum();
		//设置焦点，取消EditText在程序启动时自动显示键盘
		titleImageView.requestFocus();
		//分享按钮监听
		shareButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The share link needs the user id, so a tap with nobody logged in does nothing.
				if(appContext.getLoggedInUser() == null)
				{
					return;
				}
				// Shares whatever invitationCode the last successful fetch stored, or 0 if no
				// fetch has succeeded yet.
				ShareUtils.showShare(appContext,true,appContext.getSharePath(), "示例送豪礼啦!!!!!!", "http://blog.example/referee/index.html?user_id="+appContext.getLoggedInUser().getUserId(), "邀请好友就送至宝/皮肤活动开展中！我的邀请码是：" + invitationCode + "，邀请5人即送DOTA宝箱或LOL皮肤，邀请更多，礼品更丰厚，点击即可参与！");
			}
		});
		//确认按钮监听
		sureButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Disabled so repeat taps cannot start parallel checks; parse failure, empty input
				// and both handler replies re-enable it.
				sureButton.setClickable(false);
				String invitationString = invitationInputEditText.getText().toString();
				if(invitationString != null && !"".equals(invitationString))
				{
					try {
						// Integer.valueOf rejects non-digits or values outside int range, e.g.
						// "12a" or "99999999999", with NumberFormatException, caught below.
						checkReference(Integer.valueOf(invitationString));
					} catch (NumberFormatException e) {
						sureButton.setClickable(true);
						appContext.toast("邀请码输入错误", Toast.LENGTH_SHORT);
					}
				}
				else
				{
					sureButton.setClickable(true);
					appContext.toast("邀请码输入错误", Toast.LENGTH_SHORT);
				}
			}
		});
	}
	
	/**
	 * Fetches the page data on a new thread. With no logged-in user nothing is sent, so no message
	 * and no toast follow. A null bean and an AppException both end in REFERENCE_INDEX_ERROR. Also
	 * rerun after an accepted code, to reload the page.
	 */
	private void initColum()
	{
		new Thread()
		{
			public void run() {
				try {
					if(appContext.getLoggedInUser() != null)
					{
						newActiveBean = AppClientV2.referenceIndex(appContext, appContext.getLoggedInUser().getUserId());
						if(newActiveBean != null)
						{
							mHandler.sendEmptyMessage(REFERENCE_INDEX_OK);
						}
						else
						{
							mHandler.sendEmptyMessage(REFERENCE_INDEX_ERROR);
						}
					}
				} catch (AppException e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(REFERENCE_INDEX_ERROR);
				}
			};
		}.start();
	}
	
	/**
	 * Sends the code with the login id and token; the returned map travels to the handler in
	 * msg.obj, and an AppException becomes CHECK_REFERENCE_WRONG so the button is re-enabled.
	 */
	private void checkReference(final int referenceCode)
	{
		new Thread()
		{
			@Override
			public void run() {
				try {
					Map<String, Object> result = AppClientV2.checkReference(appContext, appContext.getLoginId(), appContext.getLoginToken(), referenceCode);
					Message msg = Message.obtain();
					msg.what = CHECK_REFERENCE;
					msg.obj = result;
					mHandler.sendMessage(msg);
				} catch (AppException e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(CHECK_REFERENCE_WRONG);
				}
			}
		}.start();
	}
	
	protected void changeSkin() {
		
	}

	protected void changeColor() {
		
	}

	@SuppressWarnings("unchecked")
	private Handler mHandler = new Handler()
	{
		public void handleMessage(Message msg) {
			switch(msg.what)
			{
				case REFERENCE_INDEX_OK:
					invitationCode = newActiveBean.getReferenceCode();
					isOld = newActiveBean.isOld();
					// Once the server reports the code step as done, the input cannot gain focus
					// and its area is removed from layout.
					if(isOld)
					{
						invitationInputEditText.setFocusable(false);
						invitationInputArea.setVisibility(View.GONE);
					}
					descTextView.setText(newActiveBean.getDesc());
					prizeListView.setAdapter(new NewActiveShowPrizeAdapter(appContext,mActivity, newActiveBean.getPrizeImage()));
					friendNumTextView.setText(String.valueOf(newActiveBean.getInviteCount()));
					friendListView.setAdapter(new NewActiveShowFriendAdapter(appContext, newActiveBean.getRefereeUser()));
					appContext.setImageView(-1, newActiveBean.getTopImage(), titleImageView);
					invitationTextView.setText(String.valueOf(newActiveBean.getReferenceCode()));
					// Posted rather than called now, so the scroll runs after this message, once
					// the new content has been added, and the page opens at the top.
					bodyScrollView.post(new Runnable() {

						@Override
						public void run() {
							bodyScrollView.scrollTo(0, 0);
						}
					});
					break;
				case REFERENCE_INDEX_ERROR:
					appContext.toast("网络不给力，未能成功加载活动页面", Toast.LENGTH_SHORT);
					break;
				case CHECK_REFERENCE_WRONG:
					sureButton.setClickable(true);
					appContext.toast("网络不给力", Toast.LENGTH_SHORT);
					break;
				case CHECK_REFERENCE:
					sureButton.setClickable(true);
					Map<String, Object> result = (Map<String, Object>)msg.obj;
					// The map must hold a Boolean under "Code" and a String under "Message"; the
					// message is toasted whether or not the code was accepted.
					boolean code = (boolean)result.get("Code");
					String message = (String) result.get("Message");
					appContext.toast(message, Toast.LENGTH_SHORT);
					if(code)
					{
						// On success the page is fetched again, so the new isOld value can hide
						// the input area, and the keyboard is closed.
						initColum();
						hideIme();
					}
					break;
			}
		};
	};
	
	public void refresh()
	{
	}
	

	//隱藏鍵盤
	private void hideIme()  
    {  
        // Hiding needs the window token of the EditText that opened the keyboard.
        InputMethodManager imm = (InputMethodManager)mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);  
        imm.hideSoftInputFromWindow(invitationInputEditText.getWindowToken(),0);
	}
	
	@Override
	public void onPause() {
		// After the first pause, later view rebuilds pass false to setDotImageView.
		isFirst = false;
		super.onPause();
	}
}
