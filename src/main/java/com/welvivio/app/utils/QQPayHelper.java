package com.welvivio.app.utils;

import com.norvatix.app.bean.WeXinTrade;
import com.norvatix.app.common.Constants;
import com.norvatix.app.core.AppContext;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * Pays a WeChat order through the WeChat app; the result comes back to WXPayEntryActivity.
 */
public class QQPayHelper {

	/**
	 * Whether WeChat is installed to pay with.
	 */
	public static boolean isSupport(AppContext appContext) {
		return WXAPIFactory.createWXAPI(appContext, Constants.APP_ID).isWXAppInstalled();
	}

	public static void pay(AppContext appContext, WeXinTrade trade) {
		IWXAPI api = WXAPIFactory.createWXAPI(appContext, trade.getAppId());
		api.registerApp(trade.getAppId());
		PayReq req = new PayReq();
		req.appId = trade.getAppId();
		req.partnerId = trade.getPartnerId();
		req.prepayId = trade.getPrepayId();
		req.nonceStr = trade.getNonceStr();
		req.timeStamp = trade.getTimeStamp();
		req.packageValue = trade.getPackageValue();
		req.sign = trade.getSign();
		api.sendReq(req);
	}
}
