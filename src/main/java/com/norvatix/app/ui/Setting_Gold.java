/*
 * Shows a recharge screen whose content depends on an int extra matched against the GOLD, JGGOLD
 * and VIP keys of PayProduct.PayProductType. onCreate reads the extra, sets up the header and the
 * earn entry, then requests the product list, and every onResume requests fresh user info. Both
 * network callbacks set a completion flag and post to mHandler, which updates the balance text or
 * builds one row per product and hides the loading overlay only after both flags are true. Tapping
 * a row opens PayActivity with the mode and the chosen product.
 */
package com.norvatix.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.welvivio.app.utils.DensityUtil;
import com.welvivio.app.utils.IdGenerator;
import com.welvivio.app.utils.YoumiUtils;
import com.norvatix.app.R;
import com.norvatix.app.bean.PayProduct;
import com.norvatix.app.bean.User;
import com.norvatix.app.core.AppClient;
import com.norvatix.app.core.AppException;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.slidingmenu.tools.os.OffersManager;

import cz.msebera.android.httpclient.Header;

public class Setting_Gold extends BaseFragmentActivity
{
	private static final String TAG = "Setting_Gold";

	/**
	 * Key of the int extra that selects the screen mode; handleIntent reads it, and addProduct
	 * forwards the mode to PayActivity under the literal "type".
	 */
	public static final String EXTRA_TYPE = "type";

	
	/**
	 * Falls back to -1 when the extra is missing; initView, getPayProduct, the handler and
	 * addProduct all branch on it.
	 */
	private int type;
	private View mBackView;
	private View mFreeView;
	private View mLoadingView;
	private TextView tvGoldLabel;
	private ImageView ivGold;
	private TextView tvEarn;
	private TextView mCurGoldTextView;
	private TextView tvInfoText;
	private TextView tvTitle;
	private RelativeLayout curGoldContainer;
	private RelativeLayout earnGoldContainer;
	private LinearLayout goldContainer;

	/**
	 * Pixel sizes converted once in initView from the dp value in each name, then reused for every
	 * row addProduct builds, e.g. dp48 as the row height.
	 */
	private int dp48, dp24, dp10, dp5, dp2, dp1;
	
	/**
	 * Set by switchOffersWall, which runs only in JGGOLD mode; onDestroy calls onAppExit only when
	 * it is true.
	 */
	private boolean isYMAdShown = false;
	/**
	 * This flag and isProductLoaded become true on success and on failure alike and are never
	 * reset, so after the first product load any later refresh hides the overlay as soon as its
	 * user-info callback posts.
	 */
	private boolean isUserRefreshed = false;
	private boolean isProductLoaded = false;
	
	/**
	 * Network callbacks post here so that balance and row views are changed only from this
	 * handler.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// Shows the balance saved under "user.gold" or "user.jggold" for the mode; in VIP mode
			// gold stays "", but that section is hidden, and a null property shows a placeholder
			// text.
			case MSG_REFRESH_GOLD:
				if(appContext.isLogin()){
					String gold = "";
					if (type == PayProduct.PayProductType.GOLD.getKey()) {
						gold = appContext.getProperty("user.gold");
					} else if (type == PayProduct.PayProductType.JGGOLD.getKey()) {
						gold = appContext.getProperty("user.jggold");
					}
					if(gold != null)
					    mCurGoldTextView.setText(gold);
					else
						mCurGoldTextView.setText("未知");
				}
				// Whichever of the two loads finishes second hides the overlay; the first one
				// leaves it showing.
				if (isProductLoaded && isUserRefreshed) {
					mLoadingView.setVisibility(View.GONE);							
				}
				break;

			case MSG_INIT_PRODUCT_LIST:
				// obj is null after a failed request because that path sends an empty message, so
				// no rows are built.
				if(msg.obj != null){
					initProductList((List<PayProduct>) msg.obj);
				}
				if (isProductLoaded && isUserRefreshed) {
					mLoadingView.setVisibility(View.GONE);							
				}
				break;
			}
		};
	};
	private static final int MSG_REFRESH_GOLD = 0;
	private static final int MSG_INIT_PRODUCT_LIST = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_gold);
		
		// The overlay is added over the whole content as a full-size layer and starts hidden;
		// refresh and getPayProduct make it visible while they wait.
		mLoadingView = getLayoutInflater().inflate(R.layout.page_loading, null);
		FrameLayout.LayoutParams containerLP01 = new FrameLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		addContentView(mLoadingView, containerLP01);
		mLoadingView.setVisibility(View.GONE);
		
        // handleIntent must run first, because initView and getPayProduct both read type.
        this.handleIntent();
		this.initView();
		getPayProduct();
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		if (isYMAdShown) {
			// Only when switchOffersWall found the wall enabled and initialised it.
			if (OffersManager.getInstance(appContext) != null) {
				OffersManager.getInstance(appContext).onAppExit();
			}
		}
	}

	/**
	 * 获取上一个页面的参数
	 */
	private void handleIntent(){
		type = this.getIntent().getIntExtra(EXTRA_TYPE, -1);
	}

	/**
	 * 初始化界面控件
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void initView(){

		dp48 = DensityUtil.dip2px(appContext, 48);
		dp24 = DensityUtil.dip2px(appContext, 24);

		dp10 = DensityUtil.dip2px(appContext, 10);
		dp5 = DensityUtil.dip2px(appContext, 5);
		dp2 = DensityUtil.dip2px(appContext, 2);
		dp1 = DensityUtil.dip2px(appContext, 1);
		
		mBackView = this.findViewById(R.id.gold_setting_back_img);
		mBackView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Setting_Gold.this.finish();
			}
		});
		tvTitle = (TextView) this.findViewById(R.id.gold_setting_title);
		tvGoldLabel = (TextView) this.findViewById(R.id.setting_gold_tv);
		ivGold = (ImageView) this.findViewById(R.id.setting_gold_img);
		mCurGoldTextView = (TextView) this.findViewById(R.id.setting_gold_cur);
		tvEarn = (TextView) this.findViewById(R.id.setting_gold_txt);
		tvInfoText = (TextView) this.findViewById(R.id.gold_buy_txt);
		mFreeView = this.findViewById(R.id.gold_setting_free);
		curGoldContainer = (RelativeLayout) this.findViewById(R.id.gold_setting_cur);
		// Uses the same id as mFreeView, so this container and the earn entry are one view.
		earnGoldContainer = (RelativeLayout) this.findViewById(R.id.gold_setting_free);
		goldContainer = (LinearLayout) this.findViewById(R.id.goldContainer);


		if (type == PayProduct.PayProductType.GOLD.getKey()) {
			tvTitle.setText("金币充值");
			tvGoldLabel.setText("我的金币");
			ivGold.setImageResource(R.drawable.theme_price);
			tvEarn.setText("我要赚金币");
			//我要赚金币的点击事件
			mFreeView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Setting_Gold.this,FreeTaskActivity.class);
					startActivity(intent);
				}
			});
		}
		else if (type == PayProduct.PayProductType.JGGOLD.getKey()) {
			// Decides whether the earn entry is shown and initialises the offers wall before its
			// click handler is attached.
			switchOffersWall();
			tvTitle.setText("酒果币充值");
			tvGoldLabel.setText("我的酒果币");
			ivGold.setImageResource(R.drawable.discover_jiuguobi);
			tvEarn.setText("我要赚酒果币");
			
			mFreeView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Not logged in opens login; logged in without a bound mobile opens mobile
					// binding when an email exists, else RegisterActivity with extra "a" set to
					// 11; otherwise the wall is tagged with the login id as a string and shown.
					if (!appContext.isLogin()) {
				        //登录
						Intent intent = new Intent(appContext, LoginActivity.class);
						startActivity(intent);
					} else if (!appContext.getLoggedInUser().isBindMobile()) {
						//绑定
						Intent intent;
						if ((appContext.getLoggedInUser().getEmail() != null) && (!"".equals(appContext.getLoggedInUser().getEmail()))) {
							// 绑定手机号
							intent = new Intent(appContext, SettingBindingAccount.class);
							intent.putExtra("type", SettingBindingAccount.TYPE_MOBILE);
						} else {
							// 填写邮箱
							intent = new Intent(appContext, RegisterActivity.class);
						    intent.putExtra("a", 11);
						}
						startActivity(intent);
					} else {
						//显示积分墙界面
						OffersManager.getInstance(appContext).setCustomUserId(""+ appContext.getLoginId());
						OffersManager.getInstance(appContext).showOffersWall();
					}
				}
			});
		}
		else if (type == PayProduct.PayProductType.VIP.getKey()) {
			// VIP mode adds a 15dp top margin to the info text and hides both the balance and the
			// earn sections, leaving only the product rows.
			LinearLayout.LayoutParams lpTvInfoText = (LinearLayout.LayoutParams) tvInfoText.getLayoutParams();
			lpTvInfoText.topMargin = DensityUtil.dip2px(appContext, 15);
			tvTitle.setText("VIP充值");
			curGoldContainer.setVisibility(View.GONE);
			earnGoldContainer.setVisibility(View.GONE);
		}

	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so coming back from payment or task screens reloads the balance.
		refresh();
	}
	
	public void refresh() {
		// Sends the login id and token to the userinfo action; the displayed balance is read later
		// from the saved properties, not from this response directly.
		if (mLoadingView.getVisibility() == View.GONE) {
			mLoadingView.setVisibility(View.VISIBLE);
		}
		Map<String, Object> params = new HashMap<>();
		params.put("user_id", appContext.getLoginId());
	    params.put("user_token", appContext.getLoginToken());

		AppClient.get("https://api.example/api/action=userinfo", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int i, Header[] headers, byte[] bytes) {
				MobclickAgent.onEvent(appContext, "NetWorkRequest_Action:userinfo");
				User user = null;
				try {
					user = User.parseJson(new String(bytes));
					// A null parse result or an AppException leaves the saved login info
					// unchanged, but the flag is still set and the refresh message still sent.
					if (user != null) {
						appContext.saveLoginInfo(user);
					}
				} catch (AppException e) {
					e.printStackTrace();
				}
				// Set before posting so the handler sees this load as finished.
				isUserRefreshed = true;
				mHandler.sendEmptyMessage(MSG_REFRESH_GOLD);
			}

			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
				isUserRefreshed = true;
				mHandler.sendEmptyMessage(MSG_REFRESH_GOLD);
			}
		});

	}

	private void switchOffersWall() {
		// The result drives both the visibility of the earn entry and whether onDestroy notifies
		// the offers wall.
		isYMAdShown = YoumiUtils.isShown(appContext);
		if (isYMAdShown) {
			mFreeView.setVisibility(View.VISIBLE);
			YoumiUtils.initOffersWall(appContext);
		} else {
			mFreeView.setVisibility(View.GONE);
		}
	}

	
	/**
	 * 获取充值列表
	 */
	public void getPayProduct(){
		// Requests the product list for the current mode, sent as the "type" parameter; it is
		// called only from onCreate, so rows are built once.
		if (mLoadingView.getVisibility() == View.GONE) {
			mLoadingView.setVisibility(View.VISIBLE);
		}
		Map<String, Object> params = new HashMap<>();
	    params.put("type", type);
		
		AppClient.get("http://api.example/api/action=AppleOrder", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int i, Header[] headers, byte[] bytes) {
				MobclickAgent.onEvent(appContext, "NetWorkRequest_Action:AppleOrder");
				// The body is parsed as a JSON array of PayProduct and the list travels to the
				// handler in msg.obj.
				List<PayProduct> list = JSONArray.parseArray(new String(bytes), PayProduct.class);
				isProductLoaded = true;
				Message msg = mHandler.obtainMessage(MSG_INIT_PRODUCT_LIST, list);
				mHandler.sendMessage(msg);
			}

			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
				isProductLoaded = true;
				mHandler.sendEmptyMessage(MSG_INIT_PRODUCT_LIST);
			}
		});
	}


	/**
	 * 初始化充值列表
	 */
	private void initProductList(List<PayProduct> list){
		
		// A null or empty list adds nothing; otherwise rows are appended to goldContainer in list
		// order.
		if(list != null && list.size() > 0){
			for(final PayProduct product : list){
				addProduct(product);
			}
		}
	}
	
	/**
	 * 添加充值列表项
	 */
	@SuppressWarnings("deprecation")
	private void addProduct(final PayProduct product){
		// Each row is a 48dp-high white container with a 1dp top margin, holding a left icon, the
		// product name, a right arrow and a price label left of the arrow.
		RelativeLayout container = new RelativeLayout(appContext);
        LinearLayout.LayoutParams lpContainer = new LinearLayout.LayoutParams(
        		android.view.ViewGroup.LayoutParams.MATCH_PARENT, 
        		dp48);
        lpContainer.topMargin = dp1;
        container.setLayoutParams(lpContainer);
        container.setBackgroundResource(R.color.white);
        container.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Setting_Gold.this,PayActivity.class);
				intent.putExtra("type", type);
				intent.putExtra("product", product);
				startActivity(intent);
			}
		});
        goldContainer.addView(container);
        
        ImageView ivGold = new ImageView(appContext);
        // A generated id is needed so the name text can be placed with RIGHT_OF this icon;
        // ivDetail gets one for the price's LEFT_OF rule.
        ivGold.setId(IdGenerator.generateViewId());
        RelativeLayout.LayoutParams lpIvGold = new RelativeLayout.LayoutParams(
        		android.view.ViewGroup.LayoutParams.WRAP_CONTENT, 
        		android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        lpIvGold.leftMargin = dp10;
        lpIvGold.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lpIvGold.addRule(RelativeLayout.CENTER_VERTICAL);
        ivGold.setLayoutParams(lpIvGold);        
        if (type == PayProduct.PayProductType.GOLD.getKey()) {
        	ivGold.setImageResource(R.drawable.theme_price);
        	ivGold.setBackgroundResource(R.color.full_transparent);
    	} else if (type == PayProduct.PayProductType.JGGOLD.getKey()) {
    		ivGold.setImageResource(R.drawable.discover_jiuguobi);
    		ivGold.setBackgroundResource(R.color.full_transparent);
    	} else {
    		ivGold.setBackgroundResource(R.color.full_transparent);
    		ivGold.setVisibility(View.GONE);
    	}
        container.addView(ivGold);
        
        TextView tvGold = new TextView(appContext);
        RelativeLayout.LayoutParams lpTvGold = new RelativeLayout.LayoutParams(
        		android.view.ViewGroup.LayoutParams.WRAP_CONTENT, 
        		android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        lpTvGold.leftMargin = dp10;
        lpTvGold.addRule(RelativeLayout.RIGHT_OF, ivGold.getId());
        lpTvGold.addRule(RelativeLayout.CENTER_VERTICAL);
        tvGold.setLayoutParams(lpTvGold);
        // Text sizes use COMPLEX_UNIT_DIP, so they follow screen density rather than the user's
        // font-scale setting.
        tvGold.setTextColor(getResources().getColor(
  				R.color.color17));
        tvGold.setTextSize(android.util.TypedValue.COMPLEX_UNIT_DIP, 18);
        tvGold.setText(product.getName());        
        container.addView(tvGold);
        
        ImageView ivDetail = new ImageView(appContext);
        ivDetail.setId(IdGenerator.generateViewId());
        RelativeLayout.LayoutParams lpIvDetail = new RelativeLayout.LayoutParams(
        		android.view.ViewGroup.LayoutParams.WRAP_CONTENT, 
        		android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        lpIvDetail.rightMargin = dp5;
        lpIvDetail.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lpIvDetail.addRule(RelativeLayout.CENTER_VERTICAL);
        ivDetail.setLayoutParams(lpIvDetail);
        ivDetail.setImageResource(R.drawable.icon_more);              
        container.addView(ivDetail);
        
        Button btnPrice = new Button(appContext);
        RelativeLayout.LayoutParams lpBtnPrice = new RelativeLayout.LayoutParams(
        		android.view.ViewGroup.LayoutParams.WRAP_CONTENT, 
        		dp24);
        lpBtnPrice.rightMargin = dp5;
        lpBtnPrice.addRule(RelativeLayout.LEFT_OF, ivDetail.getId());
        lpBtnPrice.addRule(RelativeLayout.CENTER_VERTICAL);
        btnPrice.setLayoutParams(lpBtnPrice);
        btnPrice.setPadding(dp2, dp2, dp2, dp2);
        btnPrice.setBackgroundResource(R.drawable.theme_start_vip);
        btnPrice.setTextColor(getResources().getColor(
        		R.color.color1));
        btnPrice.setTextSize(android.util.TypedValue.COMPLEX_UNIT_DIP, 15);
        // The label is the product price followed by the currency character, e.g. a price of 6
        // shows as "6元".
        btnPrice.setText(product.getPrice() + "元");
        // A non-clickable button does not consume the tap, so touches on the price reach the
        // container's click listener and open PayActivity.
        btnPrice.setClickable(false);
        container.addView(btnPrice);
	}
}
