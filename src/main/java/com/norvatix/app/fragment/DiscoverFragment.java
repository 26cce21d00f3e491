/*
 * Builds the discover page, a set of entry tiles that each open another screen, most of them only
 * for logged-in users and some only once a mobile number is bound. onCreateView inflates the
 * layout once and keeps it in rootView, then initView wires every tile to one shared click
 * listener and switchOffersWall decides whether the score tile is shown. The static isYMAdShown
 * flag set in switchOffersWall is read again in onDestroy, so the offers manager gets its exit
 * call only when the wall was enabled. The qrcode, mall, score and active-picture tiles send users
 * with no bound mobile to registration or account binding first.
 */
package com.norvatix.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welvivio.app.utils.YoumiUtils;
import com.norvatix.app.R;
import com.norvatix.app.core.AppContext;
import com.norvatix.app.ui.FreeTaskActivity;
import com.norvatix.app.ui.LoginActivity;
import com.norvatix.app.ui.LotteryActivity;
import com.norvatix.app.ui.MallActivity;
import com.norvatix.app.ui.NewActiveActivity;
import com.norvatix.app.ui.QrcodeActivity;
import com.norvatix.app.ui.RegisterActivity;
import com.norvatix.app.ui.SettingBindingAccount;
import com.norvatix.app.ui.SteamSearchActivity;
import com.norvatix.app.ui.WebViewFragmentActivity;

import net.slidingmenu.tools.os.OffersManager;

public class DiscoverFragment extends BaseFragment {
	
	private View layoutLottery;
	private View layoutPlayRecord;
	private View layoutQrcode;
	private View layoutMall;
	private View layoutTask;
	private View layoutScore;
	private View layoutQuiz;
	
	private static boolean isYMAdShown = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup contaimer, Bundle savedInstanceState) {
		super.onCreateView(inflater, contaimer, savedInstanceState);
		// When rootView is already set from an earlier call, the cached view is returned and
		// neither initView nor switchOffersWall runs again, so listeners and the offers wall are
		// set up once.
		if (rootView == null) {
			rootView = mLayoutInflater.inflate(R.layout.page_discover, null);
			initView();
			// Must run after initView, because it changes the visibility of layoutScore, which
			// initView looks up.
			switchOffersWall();
		}
		return rootView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The exit call is paired with initOffersWall in switchOffersWall and is skipped when the
		// wall was hidden and so never initialized.
		if (isYMAdShown && OffersManager.getInstance(appContext) != null) {
			OffersManager.getInstance(appContext).onAppExit();
		}
	}
	
	@Override
	protected void initView() {
		layoutLottery = rootView.findViewById(R.id.layoutLottery);
		layoutPlayRecord = rootView.findViewById(R.id.layoutPlayRecord);
		layoutQrcode = rootView.findViewById(R.id.layoutQrcode);
		layoutMall = rootView.findViewById(R.id.layoutMall);
		layoutTask = rootView.findViewById(R.id.layoutTask);
		layoutScore = rootView.findViewById(R.id.layoutScore);
		layoutQuiz = rootView.findViewById(R.id.layoutQuiz);
		// All tiles share mOnClickListener, which tells them apart by view id.
		layoutLottery.setOnClickListener(mOnClickListener);
		layoutPlayRecord.setOnClickListener(mOnClickListener);
		layoutQrcode.setOnClickListener(mOnClickListener);
		layoutMall.setOnClickListener(mOnClickListener);
		layoutTask.setOnClickListener(mOnClickListener);
		layoutScore.setOnClickListener(mOnClickListener);
		layoutQuiz.setOnClickListener(mOnClickListener);
		
		// The banner picture goes through the same listener, under the discover_active_picture
		// case.
		ImageView activeImageView = (ImageView) rootView.findViewById(R.id.discover_active_picture);
		activeImageView.setOnClickListener(mOnClickListener);
	}
	
	@Override
	public void refresh() {
		
	}
	
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// An anonymous user is sent to LoginActivity by every case except layoutPlayRecord,
			// which opens its screen with no login check.
			switch (v.getId()) {
			case R.id.layoutLottery:
				if (appContext.isLogin()) {
					Intent intent = new Intent(mActivity, LotteryActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(mActivity, LoginActivity.class);
					startActivity(intent);
				}
				break;
			case R.id.layoutPlayRecord:
				// This intent is declared at switch scope, so the later cases reuse it by
				// assignment; the lottery case declares its own inside its branches.
				Intent intent = new Intent(mActivity, SteamSearchActivity.class);
				startActivity(intent);
				break;
			case R.id.layoutQrcode:
				if (appContext.isLogin()) {
					// A null or empty email both count as having no email. Such users get
					// RegisterActivity with "a" = 11, and users with an email get
					// SettingBindingAccount with "type" = TYPE_MOBILE.
					if (!appContext.getLoggedInUser().isBindMobile()) {
						if (appContext.getLoggedInUser().getEmail() == null || "".equals(appContext.getLoggedInUser().getEmail())) {
							intent = new Intent(mActivity, RegisterActivity.class);	
							intent.putExtra("a", 11);
						} else {
							intent = new Intent(mActivity, SettingBindingAccount.class);	
							intent.putExtra("type", SettingBindingAccount.TYPE_MOBILE);
						}
						startActivity(intent);
					} else {
						intent = new Intent(mActivity, QrcodeActivity.class);
						startActivity(intent);
					}
				} else {
					intent = new Intent(mActivity, LoginActivity.class);
					startActivity(intent);
				}
				break;
			case R.id.layoutMall:
				if (appContext.isLogin()) {
					// Same gate as the qrcode case: a user with no bound mobile is sent to
					// RegisterActivity or SettingBindingAccount instead of the mall.
					if (!appContext.getLoggedInUser().isBindMobile()) {
						if (appContext.getLoggedInUser().getEmail() == null || "".equals(appContext.getLoggedInUser().getEmail())) {
							intent = new Intent(mActivity, RegisterActivity.class);		
							intent.putExtra("a", 11);
						} else {
							intent = new Intent(mActivity, SettingBindingAccount.class);	
							intent.putExtra("type", SettingBindingAccount.TYPE_MOBILE);
						}
						startActivity(intent);
					} else {
						intent = new Intent(mActivity, MallActivity.class);
						startActivity(intent);
					}
				} else {
					intent = new Intent(mActivity, LoginActivity.class);
					startActivity(intent);
				}
				break;
			case R.id.layoutTask:
				if (appContext.isLogin()) {
					intent = new Intent(mActivity, FreeTaskActivity.class);
					startActivity(intent);
				} else {
					intent = new Intent(mActivity, LoginActivity.class);
					startActivity(intent);
				}
				break;
			case R.id.layoutQuiz:
				if (appContext.isLogin()) {
					// The quiz page is a local index.html under the assets path, passed to
					// WebViewFragmentActivity as the "url" extra.
					String url = AppContext.getAssetsPath() + "index.html";
					intent = new Intent(mActivity, WebViewFragmentActivity.class);
					intent.putExtra("url", url);
					startActivity(intent);
				} else {
					intent = new Intent(mActivity, LoginActivity.class);
					startActivity(intent);
				}
				break;
			case R.id.layoutScore:
				// Login is checked before getLoggedInUser is used, so the user object is only read once
				// someone is logged in.
				if (!appContext.isLogin()) {  
					intent = new Intent(mActivity, LoginActivity.class);
					startActivity(intent);
				} else if (!appContext.getLoggedInUser().isBindMobile()) {
					if (appContext.getLoggedInUser().getEmail() == null || "".equals(appContext.getLoggedInUser().getEmail())) {
						intent = new Intent(mActivity, RegisterActivity.class);		
						intent.putExtra("a", 11);
					} else {
						intent = new Intent(mActivity, SettingBindingAccount.class);	
						intent.putExtra("type", SettingBindingAccount.TYPE_MOBILE);
					}
					startActivity(intent);
				} else {
					// The login id is turned into a string by appending "" and set as the custom
					// user id before the wall is shown, so each showing is tagged with the current
					// user.
					OffersManager.getInstance(appContext).setCustomUserId(appContext.getLoginId()+"");
					OffersManager.getInstance(appContext).showOffersWall();
				}
				break;
			case R.id.discover_active_picture:
				if (!appContext.isLogin()) {
					intent = new Intent(mActivity, LoginActivity.class);
					startActivity(intent);
				} else if (!appContext.getLoggedInUser().isBindMobile()) {
					if (appContext.getLoggedInUser().getEmail() == null || "".equals(appContext.getLoggedInUser().getEmail())) {
						intent = new Intent(mActivity, RegisterActivity.class);		
						intent.putExtra("a", 11);
					} else {
						intent = new Intent(mActivity, SettingBindingAccount.class);	
						intent.putExtra("type", SettingBindingAccount.TYPE_MOBILE);
					}
					startActivity(intent);
				} else {
					intent = new Intent(mActivity, NewActiveActivity.class);
					startActivity(intent);
				}
				break;

			default:
				break;
			}
		}
	};
	
	/**
	 * Sets the static flag from YoumiUtils.isShown. When it is true, the score tile is shown and
	 * the wall is initialized so that a later score click can call showOffersWall; when it is
	 * false, the tile is removed from the layout with GONE.
	 */
	private void switchOffersWall() {
		isYMAdShown = YoumiUtils.isShown(appContext);
		if (isYMAdShown) {
			layoutScore.setVisibility(View.VISIBLE);
			YoumiUtils.initOffersWall(appContext);
		} else {
			layoutScore.setVisibility(View.GONE);
		}
	}
}
