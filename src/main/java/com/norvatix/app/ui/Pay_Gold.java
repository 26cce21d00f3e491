/*
 * Lets a user buy the product passed in the launching intent, paying by Alipay or WeChat, and
 * remembers the chosen channel in an app property. onCreate reads the intent, builds the views and
 * registers for EventBus events; the pay button then starts a worker thread that fetches a trade
 * from the server. Alipay results return through mAliPayHandler. The WeChat flow goes from
 * mWeixinPayHandler to the WeChat client, then to onEvent, then to a server state check whose
 * answer reaches mWeixinPayStateHandler. A full-screen loading overlay stays visible while a
 * request is pending.
 */
package com.norvatix.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.welvivio.app.utils.ImageUtils;
import com.welvivio.app.utils.MD5;
import com.welvivio.app.utils.QQPayHelper;
import com.welvivio.app.utils.Result;
import com.norvatix.app.R;
import com.norvatix.app.bean.AlipayTrade;
import com.norvatix.app.bean.PayProduct;
import com.norvatix.app.bean.WeXinTrade;
import com.norvatix.app.core.AppClientV2;
import com.norvatix.app.core.AppContext;
import com.norvatix.app.core.AppException;
import com.norvatix.event.WXPayEvent;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

import java.util.Random;

public class Pay_Gold extends BaseFragmentActivity {
	private static final String TAG="Pay_Gold";

	// 跳转KEY
	public static final String EXTRA_TYPE = "type";
	public static final String EXTRA_PRODUCT = "product";

	/**
	 * RQF_PAY is the message code the Alipay thread posts; mAliPayHandler treats codes 1 and 2
	 * alike.
	 */
	private static final int RQF_PAY = 1;
	private static final int RQF_LOGIN = 2;

	// 支付渠道
	public static final int PAYTYPE_BANK = 0; // 银行卡
	/**
	 * These values are saved as text in the "payType" property and parsed back in initView, so
	 * changing them changes how saved choices are read.
	 */
	public static final int PAYTYPE_ALIPAY = 1; // 支付宝
	public static final int PAYTYPE_WECHAT = 2; // 微信

	private int type;
	private PayProduct product;
	/**
	 * Starts at 0 (PAYTYPE_BANK) until initView restores the saved choice; the row handlers
	 * compare against it.
	 */
	private int payType;

	private AlipayTrade alipayTrade;
	private TextView tvTitle;
	private View mBackView;

	private TextView mGoldNumTextView;
	private TextView mTotalTextView;

	private View mAlipayView;
	private CheckBox mAlipayCheckBox;
	private View mWechatView;
	private CheckBox mWechatCheckBox;
	private Button payButton;
	private AppContext appContext;
	private View mLoadingView;
	private IWXAPI api;
	/**
	 * Id of the WeChat trade started from this screen; onEvent compares it with the stored
	 * property and clears it after the first matching success event.
	 */
	private String weixinTradeId;
	
	/**
	 * Created while the activity is built on the main thread, so messages posted from the Alipay
	 * worker thread are handled on the main thread.
	 */
	private Handler mAliPayHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(mLoadingView.getVisibility()==View.VISIBLE){
				mLoadingView.setVisibility(View.GONE);
			}
			// msg.obj is the raw string returned by PayTask.pay; Result wraps it and its getResult
			// text is shown to the user.
			Result result=new Result((String)msg.obj);
			switch (msg.what) {
			case 1:
			case 2:
				appContext.toast(result.getResult(), Toast.LENGTH_SHORT);
				break;
			}
		}
	};

	private Handler mWeixinPayHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Code 1 carries the WeXinTrade; getWeixinTrade sends -1 with no object when the trade
			// is null or the request throws.
			if(msg.what==1){
				WeXinTrade trade=(WeXinTrade)msg.obj;
				weixinTradeId=trade.getTradeId();
				// The id is kept in both the field and the app property so onEvent can check that
				// a WeChat result belongs to this trade; the overlay stays visible until onEvent
				// hides it.
				appContext.setProperty("weixinTradeId", trade.getTradeId());
				QQPayHelper.pay(appContext,trade);
			}else{
				mLoadingView.setVisibility(View.GONE);
				appContext.toast("订单生成失败，请重试！", Toast.LENGTH_SHORT);
			}
		}
	};
	
	private Handler mWeixinPayStateHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Code 1 means the server confirmed the payment, so the screen closes; any other code
			// only toasts and leaves the page open.
			if(msg.what==1){
				appContext.toast("恭喜你，支付成功！", Toast.LENGTH_SHORT);
				finish();
			}else{
				appContext.toast("支付失败！", Toast.LENGTH_SHORT);
			}
		}
	};
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_pay_gold);
		appContext=(AppContext)getApplicationContext();

		// handleIntent must run before initView, which reads type and product to fill the title,
		// name and price.
		handleIntent();
		initView();
		// Registration lets onEvent receive WXPayEvent results; onDestroy unregisters it.
		EventBus.getDefault().register(this);
		
		mLoadingView = getLayoutInflater().inflate(R.layout.page_loading, null);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,  
		        FrameLayout.LayoutParams.MATCH_PARENT);  
		// The overlay is added above the content view and kept hidden until a payment request
		// starts.
		addContentView(mLoadingView, params);
		mLoadingView.setVisibility(View.GONE);

		// 加载中遮罩拦截点击
		mLoadingView.setOnClickListener(new View.OnClickListener() {
			// The empty handler consumes taps so views under the visible overlay cannot be pressed
			// while a request is pending.
			@Override
			public void onClick(View v) {
			}
		});

		changeSkin();
		changeColor();

		api= WXAPIFactory.createWXAPI(this, null);
		api.registerApp("WECHAT_APP_ID");
	}

	@Override
	protected void changeSkin() {
    	// Skin lookups can throw; failures are only logged so the page still opens with the
    	// layout's default look.
    	try {
        	//背景
    		View view=findViewById(R.id.pay_gold_header_skin_bg);
            ImageUtils.setCustomBackground(view, "bg_header", appContext);;
            
            ImageView imageView=(ImageView)findViewById(R.id.gold_pay_back_img);
            ImageUtils.setCustomImageView(imageView, "icon_menu_back", appContext);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	@Override
	protected void changeColor() {
    	try {
        	TextView textView=(TextView)findViewById(R.id.gold_setting_title);
            ImageUtils.setSkinColor(textView, "color_head_title");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * 意图处理
	 */
	private void handleIntent() {
		Intent it = getIntent();
		// Falls back to -1 when the extra is absent.
		type = it.getIntExtra(EXTRA_TYPE, -1);
		product = (PayProduct) it.getSerializableExtra(EXTRA_PRODUCT);
	}

	/**
	 * 初始化视图
	 */
	@Override
	protected void initView() {
		// 顶部标题和返回
		mBackView = findViewById(R.id.gold_pay_back_img);
		mBackView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tvTitle = (TextView) findViewById(R.id.gold_pay_title);

		// Only the GOLD and JGGOLD keys set a title; any other type keeps the title from the
		// layout.
		if(type == PayProduct.PayProductType.GOLD.getKey()) {
			tvTitle.setText("金币充值");
		} else if(type == PayProduct.PayProductType.JGGOLD.getKey()) {
			tvTitle.setText("玖果币充值");
		}

		// 商品名称
		mGoldNumTextView = (TextView) findViewById(R.id.gold_pay_num);
		String s=product.getName();
		String favorable=product.getFavorablelabel();

		// A non-empty label is appended, e.g. name "100" with label "送10" shows "100 + 送10"; a
		// null or empty label shows the name alone.
		if(favorable!=null && !"".equals(favorable)){
			s+=" + "+favorable;
		}

		mGoldNumTextView.setText(s);

		// 商品总金额
		mTotalTextView = (TextView) findViewById(R.id.gold_pay_total_money);
		mTotalTextView.setText(product.getPrice() + "元");

		// 支付宝
		mAlipayView = findViewById(R.id.gold_pay_alipay);
		mAlipayCheckBox = (CheckBox) findViewById(R.id.gold_pay_alipay_check);
		// The boxes ignore direct taps; choices go through the row views, whose handlers check one
		// box and uncheck the other.
		mAlipayCheckBox.setClickable(false); // 不可点击
		mAlipayView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap on the already selected row does nothing; otherwise the choice is saved as
				// "1" so the next visit starts on Alipay.
				if (payType != PAYTYPE_ALIPAY) {
					payType = PAYTYPE_ALIPAY;
					appContext.setProperty("payType", "1"); // 保存用户选择的支付方式
					mAlipayCheckBox.setChecked(true);
					mWechatCheckBox.setChecked(false);
				}
			}
		});

		// 微信支付
		mWechatView = findViewById(R.id.gold_pay_wechat);
		mWechatCheckBox = (CheckBox) findViewById(R.id.gold_pay_wechat_check);
		mWechatCheckBox.setClickable(false);
		mWechatView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (payType != PAYTYPE_WECHAT) {
					payType = PAYTYPE_WECHAT;
					appContext.setProperty("payType", "2"); // 保存用户选择的支付方式
					mAlipayCheckBox.setChecked(false);
					mWechatCheckBox.setChecked(true);
				}
			}
		});

		// Stays Alipay when the stored property is missing or not a number, since parseInt then
		// throws and the empty catch keeps this value; e.g. "2" selects WeChat, "0" selects bank
		// with both boxes unchecked, and "7" hits default and selects Alipay.
		int savedPayType=PAYTYPE_ALIPAY;
		try {
			savedPayType=Integer.parseInt(appContext.getProperty("payType"));
		} catch (Exception e) {
		}
		//默认支付宝支付
		switch (savedPayType) {
		case PAYTYPE_BANK:
			payType=PAYTYPE_BANK;
			mAlipayCheckBox.setChecked(false);
			mWechatCheckBox.setChecked(false);
			break;
		case PAYTYPE_WECHAT:
			payType=PAYTYPE_WECHAT;
			mAlipayCheckBox.setChecked(false);
			mWechatCheckBox.setChecked(true);
			break;
		case PAYTYPE_ALIPAY:
		default:
			payType=PAYTYPE_ALIPAY;
			mAlipayCheckBox.setChecked(true);
			mWechatCheckBox.setChecked(false);
			break;
		}

		payButton = (Button)findViewById(R.id.gold_pay);
		payButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (payType) {
				case PAYTYPE_BANK:
					// Bank only shows a toast; no request is made and the overlay is not shown.
					appContext.toast("暂时不支持银行卡支付！", Toast.LENGTH_SHORT);
					break;
				case PAYTYPE_ALIPAY:
					try{
						mLoadingView.setVisibility(View.VISIBLE);
						// Shared failure path for a null trade or an AppException: it hides the
						// overlay and toasts, posted with runOnUiThread because the worker thread
						// must not touch views.
						final Runnable orderFailed = new Runnable() {
							@Override
							public void run() {
								mLoadingView.setVisibility(View.GONE);
								appContext.toast("获取订单失败，请检查网络设置！", Toast.LENGTH_SHORT);
							}
						};
						// PayTask.pay blocks until the Alipay flow returns, so fetching the trade
						// and paying run off the main thread and the result comes back through
						// mAliPayHandler.
						new Thread(){
							@Override
							public void run() {
								try {
									alipayTrade = AppClientV2.getAlipayTrade(appContext,appContext.getLoginId(),appContext.getLoginToken(),product.getProductid());
									if(alipayTrade!=null){
										Log.v("Pay_Gold", alipayTrade.getInfo());
										PayTask alipay = new PayTask(Pay_Gold.this);
										String result = alipay.pay(alipayTrade.getInfo());
										Log.i("Pay_Gold", "result = " + result);
										// The handler hides the overlay before showing the result
										// text.
										Message msg = mAliPayHandler.obtainMessage(RQF_PAY, result);
										mAliPayHandler.sendMessage(msg);
									}else{
										runOnUiThread(orderFailed);
									}
								} catch (AppException e) {
									e.printStackTrace();
									runOnUiThread(orderFailed);
								}
							}
						}.start();
					}catch(Exception e){
						// Covers only exceptions while starting the thread; errors inside run are
						// handled by its own catch.
						e.printStackTrace();
						appContext.toast("支付调用失败", Toast.LENGTH_SHORT);
					}

					break;
				case PAYTYPE_WECHAT:
					// A trade is requested only when the installed WeChat client supports payment;
					// showing the overlay after starting the thread still works because the
					// handler's reply cannot run before this click handler returns on the main
					// thread.
					if(QQPayHelper.isSupport(appContext)){
						getWeixinTrade();
						if(mLoadingView.getVisibility()==View.GONE){
							mLoadingView.setVisibility(View.VISIBLE);
						}
					}else{
						appContext.toast("微信版本过低或者尚未安装微信，无法进行微信支付！", Toast.LENGTH_SHORT);
					}
					break;
				}
			}
		});

	}
	
	
	/**
	 * Fetches a WeChat trade for the current login and product on a worker thread and reports to
	 * mWeixinPayHandler: code 1 with the trade, or -1 for a null trade or any exception.
	 */
	private void getWeixinTrade() {
		new Thread(){
			public void run() {
				try {
					WeXinTrade trade = AppClientV2.getWeXinTrade(appContext,appContext.getLoginId(),appContext.getLoginToken(),product.getProductid());
					if(trade!=null){
						Message msg=mWeixinPayHandler.obtainMessage(1);
						msg.obj=trade;
						mWeixinPayHandler.sendMessage(msg);
					}else{
						mWeixinPayHandler.sendEmptyMessage(-1);
					}
				} catch (Exception e) {
					e.printStackTrace();
					mWeixinPayHandler.sendEmptyMessage(-1);
				}
				
			}
		}.start();
	}
	
	/**
	 * Asks the server whether tradeId was paid and posts 1 or -1 to mWeixinPayStateHandler; an
	 * exception counts as failure.
	 */
	private void getWeixinPayState(final String tradeId) {
		new Thread(){
			public void run() {
				try {
					boolean isSuccess = AppClientV2.getWeixinPayState(appContext,appContext.getLoginId(),appContext.getLoginToken(),tradeId);
					if(isSuccess){
						mWeixinPayStateHandler.sendEmptyMessage(1);
					}else{
						mWeixinPayStateHandler.sendEmptyMessage(-1);
					}
				} catch (Exception e) {
					e.printStackTrace();
					mWeixinPayStateHandler.sendEmptyMessage(-1);
				}
				
			}
		}.start();
	}

	private String genOutTradNo() {
		Random r = new Random();
		return MD5.getMessageDigest(String.valueOf(r.nextInt(10000)).getBytes());
	}
	
	/**
	 * Handles the WeChat client's result: state 0 leads to a server check, -1 and -2 only show a
	 * message, and other states do nothing but hide the overlay.
	 */
	public void onEvent(WXPayEvent e){
		switch(e.getState()){
		case 0:
			String tradeId=appContext.getProperty("weixinTradeId");
			// The check runs only when the event matches the trade this screen started; clearing
			// the field afterwards makes a second state-0 event skip the query.
			if(TextUtils.equals(weixinTradeId, tradeId)){
				getWeixinPayState(tradeId);
				weixinTradeId="";
			}
			break;
		case -1:
			appContext.toast("您没有完成支付哦，金币就暂时保留在我这里吧！", Toast.LENGTH_SHORT);
			break;
		case -2:
			appContext.toast("支付失败，未知错误，请联系客服！", Toast.LENGTH_SHORT);
			break;
		}
		// The overlay is hidden for every state, including ones the switch ignores.
		if(mLoadingView.getVisibility()==View.VISIBLE){
			mLoadingView.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the register in onCreate so events stop reaching a destroyed activity.
		EventBus.getDefault().unregister(this);
	}

}
