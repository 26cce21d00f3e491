/*
 * Receives the result of a WeChat payment and passes it to the rest of the app on EventBus as a
 * WXPayEvent. onCreate shows a page with a return button, creates the WeChat API object and hands
 * it the launching intent. onNewIntent does the same for intents delivered to an already running
 * instance, so it relies on api having been set in onCreate. The SDK then calls back onReq or
 * onResp on this activity, and onResp turns the payment error code into 0, -1 or -2 before closing
 * the page.
 */
package com.norvatix.app.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.norvatix.app.R;
import com.norvatix.app.ui.BaseFragmentActivity;
import com.norvatix.event.WXPayEvent;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

public class WXPayEntryActivity extends BaseFragmentActivity implements IWXAPIEventHandler {

    private static final String TAG = "WXPayEntryActivity";

    private IWXAPI api;
    private Button mReturnButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_weixin_pay);
        initView();
        //init wechat api
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        // Passing this as the handler makes the SDK call onReq or onResp with the data the intent
        // carries.
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void initView() {
        mReturnButton = (Button) findViewById(R.id.payback_return);

        mReturnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps later getIntent calls in step with the newest intent rather than the one
        // that first started the activity.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        Log.d(TAG, "onPayFinish, openId = " + req.openId);
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.d(TAG, "onPayFinish, openId = " + resp.openId);
        // 5: pay-by-WeChat response type
        if (resp.getType() == 5) {
            int errCode = resp.errCode;
            Log.d(TAG, "onPayFinish, error code = " + errCode);
            // Subscribers get 0 for success and -1 for a user cancel; every other code, failures
            // included, becomes -2.
            switch (errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    EventBus.getDefault().post(new WXPayEvent(0));
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    EventBus.getDefault().post(new WXPayEvent(-1));
                    break;
                default:
                    EventBus.getDefault().post(new WXPayEvent(-2));
            }
            // Closing after posting means the result has already been sent when the page goes
            // away.
            finish();
        }
    }
}
