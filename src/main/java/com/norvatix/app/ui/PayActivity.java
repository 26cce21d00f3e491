/*
 * Runs a purchase screen for one product passed in through the intent, letting the user pay with
 * Alipay or WeChat and remembering the chosen method between visits. Alipay takes a server order
 * request, then a blocking PayTask call on a background thread, whose result JgHandler brings back
 * to the main thread. WeChat takes a server order request, a QQPayHelper.pay call, a WXPayEvent
 * delivered over EventBus to onEvent, and finally a server query of the trade state. The
 * full-screen loading view is shown when a request starts and hidden when a flow fails, hands off
 * or gets its result.
 */
package com.norvatix.app.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.welvivio.app.utils.QQPayHelper;
import com.welvivio.app.utils.Result;
import com.norvatix.app.R;
import com.norvatix.app.bean.AlipayTrade;
import com.norvatix.app.bean.PayProduct;
import com.norvatix.app.bean.WeXinTrade;
import com.norvatix.app.core.AppClient;
import com.norvatix.app.core.AppException;
import com.norvatix.event.WXPayEvent;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import cz.msebera.android.httpclient.Header;

public class PayActivity extends BaseFragmentActivity {

    /**
     * Built in onCreate; the Alipay payment thread and the WeChat network callbacks post their
     * outcomes through it, and handleMessage switches on the codes below.
     */
    private JgHandler mHandler;
    /**
     * MSG_ALIPAY_PAY carries the raw PayTask result string as msg.obj.
     */
    private static final int MSG_ALIPAY_PAY = 1;
    private static final int MSG_ALIPAY_LOGIN = 2;

    /**
     * The order-succeeded message carries the parsed WeXinTrade as msg.obj; the other three carry
     * no payload.
     */
    private static final int MSG_WEIXIN_CREATE_ORDER_SUCCEED = 3;
    private static final int MSG_WEIXIN_CREATE_ORDER_FAILED = 4;
    private static final int MSG_WEIXIN_PAY_SUCCEED = 5;
    private static final int MSG_WEIXIN_PAY_FAILED = 6;

    private static final String TAG = "Pay_Gold";
    /**
     * The selected value lives in payType and is also saved as a string in the "payType" app
     * property, so changing these numbers would restore a saved choice as a different method.
     */
    public static final int PAYTYPE_BANK = 0;
    public static final int PAYTYPE_ALIPAY = 1;
    public static final int PAYTYPE_WECHAT = 2;

    // 类型
    private int type;

    // 商品信息
    private PayProduct product;
    // 支付类型
    private int payType;
    /**
     * Set from the Alipay order response and read later by the payment thread, so it must be
     * assigned before that thread starts.
     */
    private AlipayTrade alipayTrade;
    /**
     * Id of the WeChat order last handed to QQPayHelper.pay; onEvent compares it with the saved
     * property and clears it to an empty string once the state query starts.
     */
    private String weixinTradeId;

    private TextView tvTitle;
    private View mBackView;
    private TextView mGoldNumTextView;
    private TextView mTotalTextView;

    private View mAlipayView;
    private CheckBox mAlipayCheckBox;
    private View mWechatView;
    private CheckBox mWechatCheckBox;
    private Button payButton;

    /**
     * A missing type extra yields -1; the product extra must be a Serializable PayProduct.
     */
    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_PRODUCT = "product";

    // 加载中
    private View mLoadingView;

    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_pay);
        // Registered here so onEvent receives WXPayEvent; onDestroy unregisters.
        EventBus.getDefault().register(this);
        mHandler = new JgHandler(this);
        // handleIntent must run first because initView reads type and dereferences product without
        // a null check.
        handleIntent();
        initView();
        // Added over the whole content with MATCH_PARENT both ways, so while visible it covers the
        // page.
        mLoadingView = getLayoutInflater().inflate(R.layout.page_loading, null);
        FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        addContentView(mLoadingView, fl);
        // 阻止点击事件
        mLoadingView.setVisibility(View.GONE);
        // The empty listener makes the overlay consume taps, so the pay button and method rows
        // beneath cannot be pressed during a request.
        mLoadingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // nothing
            }
        });

        api = WXAPIFactory.createWXAPI(this, null);
        // 将该app注册到微信
        api.registerApp("YOUR_WECHAT_APP_ID");
    }

    private void handleIntent() {
        type = getIntent().getIntExtra(EXTRA_TYPE, -1);
        product = (PayProduct) getIntent().getSerializableExtra(EXTRA_PRODUCT);
    }

    @Override
    protected void initView() {
        mBackView = findViewById(R.id.gold_pay_back_img);
        mBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        tvTitle = (TextView) findViewById(R.id.gold_pay_title);
        // Any type other than the two PayProductType keys, including -1, leaves the title from the
        // layout.
        if (type == PayProduct.PayProductType.GOLD.getKey()) {
            tvTitle.setText("金币充值");
        } else if (type == PayProduct.PayProductType.JGGOLD.getKey()) {
            tvTitle.setText("玖果币充值");
        }

        mGoldNumTextView = (TextView) findViewById(R.id.gold_pay_num);
        // 获取商品名称和折扣标签
        String name = product.getName();
        String favorablelabel = product.getFavorablelabel();
        // A null or empty label leaves the plain name; otherwise name "A" with label "B" shows "A
        // + B".
        if (favorablelabel == null || "".equals(favorablelabel)) {
            // nothing
        } else {
            name = name + " + " + favorablelabel;
        }
        mGoldNumTextView.setText(name);

        mTotalTextView = (TextView) findViewById(R.id.gold_pay_total_money);
        mTotalTextView.setText(product.getPrice() + "元");

        mAlipayView = findViewById(R.id.gold_pay_alipay);
        mAlipayCheckBox = (CheckBox) findViewById(R.id.gold_pay_alipay_check);
        // Both boxes are non-clickable so only the surrounding rows change the selection, keeping
        // the boxes in step with payType.
        mAlipayCheckBox.setClickable(false);
        mAlipayView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Picking the method already chosen does nothing; otherwise payType is updated,
                // saved for the next visit and the two boxes are flipped.
                if (payType != PAYTYPE_ALIPAY) {
                    payType = PAYTYPE_ALIPAY;
                    appContext.setProperty("payType", String.valueOf(payType));
                    mAlipayCheckBox.setChecked(true);
                    mWechatCheckBox.setChecked(false);
                }
            }
        });
        mWechatView = findViewById(R.id.gold_pay_wechat);
        mWechatCheckBox = (CheckBox) findViewById(R.id.gold_pay_wechat_check);
        mWechatCheckBox.setClickable(false);
        mWechatView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (payType != PAYTYPE_WECHAT) {
                    payType = PAYTYPE_WECHAT;
                    appContext.setProperty("payType", String.valueOf(payType));
                    mAlipayCheckBox.setChecked(false);
                    mWechatCheckBox.setChecked(true);
                }
            }
        });
        // If the property is missing or not a number, parseInt throws and the caught exception
        // leaves Alipay as the default.
        int tmpPayType = PAYTYPE_ALIPAY;
        try {
            tmpPayType = Integer.parseInt(appContext.getProperty("payType"));
        } catch (Exception e) {
            // nothing
        }

        // Example: a stored "2" selects WeChat, "0" selects bank with neither box checked, and any
        // other number such as "7" falls to Alipay.
        switch (tmpPayType) {
            case PAYTYPE_BANK:
                payType = PAYTYPE_BANK;
                mAlipayCheckBox.setChecked(false);
                mWechatCheckBox.setChecked(false);
                break;
            case PAYTYPE_WECHAT:
                payType = PAYTYPE_WECHAT;
                mAlipayCheckBox.setChecked(false);
                mWechatCheckBox.setChecked(true);
                break;
            default:
                payType = PAYTYPE_ALIPAY;
                mAlipayCheckBox.setChecked(true);
                mWechatCheckBox.setChecked(false);
                break;
        }

        payButton = (Button) findViewById(R.id.gold_pay);
        payButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Dispatches on the current method; bank only shows a not-supported toast and
                // sends no request.
                switch (payType) {
                    case PAYTYPE_BANK:
                        appContext.toast("暂时不支持银行卡支付！", Toast.LENGTH_SHORT);
                        break;
                    case PAYTYPE_ALIPAY:
                        Map<String, Object> params = new HashMap<String, Object>();
                        params.put("user_id", appContext.getLoginId());
                        params.put("user_token", appContext.getLoginToken());
                        params.put("fromapp", "Android");
                        params.put("pid", product.getProductid());
                        // Showing the overlay before the request stops a second press until a
                        // callback hides it.
                        if (mLoadingView.getVisibility() == View.GONE) {
                            mLoadingView.setVisibility(View.VISIBLE);
                        }
                        AppClient.get("https://api.payapp.example/api/action=GetAliPayInfo", params, new AsyncHttpResponseHandler() {

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                MobclickAgent.onEvent(appContext, "NetWorkRequest_Action:alipay");
                                final JSONObject jsonObject = JSON.parseObject(new String(responseBody));
                                try {
                                    // AppException from parsing is treated the same as a missing
                                    // trade.
                                    alipayTrade = AlipayTrade.parse(jsonObject);
                                } catch (AppException e) {
                                    e.printStackTrace();
                                    alipayTrade = null;
                                }
                                // Without a non-empty info string there is nothing to hand to
                                // Alipay, so the flow ends here; on the other branch the overlay
                                // stays up until JgHandler gets the payment result.
                                if (alipayTrade == null || alipayTrade.getInfo() == null || "".equals(alipayTrade.getInfo())) {
                                    if (mLoadingView.getVisibility() == View.VISIBLE)
                                        mLoadingView.setVisibility(View.GONE);
                                    appContext.toast("获取订单失败，请检查网络设置！", Toast.LENGTH_SHORT);
                                } else {
                                    Runnable payRunnable = new Runnable() {

                                        @Override
                                        public void run() {
                                            // 构造PayTask 对象
                                            PayTask alipay = new PayTask(PayActivity.this);
                                            // 调用支付接口，获取支付结果
                                            String result = alipay.pay(alipayTrade.getInfo());

                                            // The result string travels as msg.obj so the toast is
                                            // shown on the main thread.
                                            Message msg = mHandler.obtainMessage(MSG_ALIPAY_PAY, result);
                                            mHandler.sendMessage(msg);
                                        }
                                    };

                                    // 必须异步调用
                                    Thread payThread = new Thread(payRunnable);
                                    payThread.start();
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                if (mLoadingView.getVisibility() == View.VISIBLE)
                                    mLoadingView.setVisibility(View.GONE);
                                appContext.toast("获取订单失败，请检查网络设置！", Toast.LENGTH_SHORT);
                            }
                        });
                        break;
                    case PAYTYPE_WECHAT:
                        // WeChat payment proceeds only when QQPayHelper.isSupport returns true.
                        if (QQPayHelper.isSupport(appContext)) {
                            // 获取微信订单
                            getWeixinTrade();
                            // Hidden again by JgHandler when an order message arrives, or by
                            // onEvent.
                            if (mLoadingView.getVisibility() == View.GONE) {
                                mLoadingView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            appContext.toast("微信版本过低或者尚未安装微信，无法进行微信支付！", Toast.LENGTH_SHORT);
                        }
                        break;
                    default:
                        break;
                }

            }
        });
    }

    /**
     * 获取微信订单
     */
    private void getWeixinTrade() {
        // Only the token goes through AppClient.formatInput; the user id and the product id, sent
        // as "fee", are appended as they are.
        String url = "https://payapp.example/openapi_v2.aspx?action=weixinpay" + "&user_id=" + appContext.getLoginId() + "&user_token=" + AppClient.formatInput(appContext.getLoginToken())
                + "&fromapp=Android&fee=" + product.getProductid();
        AppClient.get(url, null, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                MobclickAgent.onEvent(appContext, "NetWorkRequest_Action:weixinpay");
                final JSONObject jsonObject = JSON.parseObject(new String(responseBody));
                try {
                    // A parsed trade becomes the order-succeeded message; a parse error or HTTP
                    // failure both become the order-failed message, which hides the overlay and
                    // asks the user to retry.
                    WeXinTrade weixinTrade = WeXinTrade.parse(jsonObject);
                    // 获取订单成功
                    Message msg = mHandler.obtainMessage(MSG_WEIXIN_CREATE_ORDER_SUCCEED);
                    msg.obj = weixinTrade;
                    mHandler.sendMessage(msg);
                } catch (AppException e) {
                    e.printStackTrace();
                    // 获取订单失败
                    mHandler.sendEmptyMessage(MSG_WEIXIN_CREATE_ORDER_FAILED);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // 获取订单失败
                mHandler.sendEmptyMessage(MSG_WEIXIN_CREATE_ORDER_FAILED);
            }
        });
    }

    /**
     * 获取微信支付状态
     */
    private void getWeixinPayState(final String outTradeNo) {
        String url = "https://payapp.example/openapi_v2.aspx?action=weixinpaystate" + "&user_id=" + appContext.getLoginId() + "&user_token=" + AppClient.formatInput(appContext.getLoginToken()) + "&tradeId="
                + outTradeNo;
        AppClient.get(url, null, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                MobclickAgent.onEvent(appContext, "NetWorkRequest_Action:weixinpaystate");
                final JSONObject jsonObject = JSON.parseObject(new String(responseBody));
                // getIntValue gives 0 for an absent key, so only an explicit trade_state of 1
                // counts as paid; {"trade_state":0} or a body without the key leads to the failed
                // message.
                int state = jsonObject.getIntValue("trade_state");
                if (state == 1) {
                    // 支付成功
                    mHandler.sendEmptyMessage(MSG_WEIXIN_PAY_SUCCEED);
                } else {
                    // 支付失败
                    mHandler.sendEmptyMessage(MSG_WEIXIN_PAY_FAILED);
                }
            }

            // Each HTTP failure sends the same query again with the same trade number.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // 失败重试
                getWeixinPayState(outTradeNo);
            }
        });
    }

    /**
     * 监听微信支付回馈
     */
    public void onEvent(WXPayEvent event) {
        // -2 and -1 only show toasts, 0 leads to the server check, and other values just hide the
        // overlay.
        switch (event.getState()) {
            case -2:
                appContext.toast("支付失败，未知错误，请联系客服！", Toast.LENGTH_SHORT);
                break;
            case -1:
                appContext.toast("您没有完成支付哦，金币就暂时保留在我这里吧！", Toast.LENGTH_SHORT);
                break;
            case 0:
                String outTradeNo = appContext.getProperty("weixinTradeId");
                // The server is queried only when the event belongs to this activity's order,
                // meaning the field matches the saved property; clearing the field makes later
                // success events for that order fail this check.
                if (TextUtils.equals(weixinTradeId, outTradeNo)) {
                    getWeixinPayState(outTradeNo);
                    weixinTradeId = "";
                }
                break;
        }
        // Runs for every state, so the overlay is hidden once WeChat reports back.
        if (mLoadingView.getVisibility() == View.VISIBLE)
            mLoadingView.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        // Queued messages are dropped first so no pending result runs UI code on a destroyed
        // activity.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Bound to the main thread's looper because it is created in onCreate; it acts only while the
     * weak reference still yields the activity.
     */
    private class JgHandler extends Handler {

        // 使用弱引用，防止内存泄露
        private WeakReference<PayActivity> mOuter;

        public JgHandler(PayActivity activity) {
            mOuter = new WeakReference<PayActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            PayActivity outer = mOuter.get();
            if (outer != null) {
                switch (msg.what) {
                    // Both Alipay codes share one path: hide the overlay and show the text Result
                    // gives for the raw PayTask string.
                    case MSG_ALIPAY_PAY:
                    case MSG_ALIPAY_LOGIN:
                        if (mLoadingView.getVisibility() == View.VISIBLE)
                            mLoadingView.setVisibility(View.GONE);
                        // 支付宝支付
                        Result result = new Result((String) msg.obj);
                        // 弹出提示
                        appContext.toast(result.getResult(), Toast.LENGTH_SHORT);
                        break;
                    case MSG_WEIXIN_CREATE_ORDER_SUCCEED:
                        if (mLoadingView.getVisibility() == View.VISIBLE)
                            mLoadingView.setVisibility(View.GONE);
                        // The trade id is saved in the field and the "weixinTradeId" property
                        // before QQPayHelper.pay, so onEvent can match the returning event to this
                        // order.
                        WeXinTrade wtrade = (WeXinTrade) msg.obj;
                        weixinTradeId = wtrade.getTradeId();
                        appContext.setProperty("weixinTradeId", wtrade.getTradeId());
                        QQPayHelper.pay(appContext, wtrade);
                        break;
                    case MSG_WEIXIN_CREATE_ORDER_FAILED:
                        if (mLoadingView.getVisibility() == View.VISIBLE)
                            mLoadingView.setVisibility(View.GONE);
                        // 创建微信订单失败
                        appContext.toast("订单生成失败，请重试！", Toast.LENGTH_SHORT);
                        break;
                    // The screen closes only after the server confirms trade_state 1; a failed
                    // state leaves it open for another attempt.
                    case MSG_WEIXIN_PAY_SUCCEED:
                        // 支付成功
                        appContext.toast("恭喜你，支付成功！", Toast.LENGTH_SHORT);
                        // 返回之前页面
                        finish();
                        break;
                    case MSG_WEIXIN_PAY_FAILED:
                        // 支付失败
                        appContext.toast("支付失败！", Toast.LENGTH_SHORT);
                        break;
                    default:
                        break;

                }
            }
        }

    }
}
