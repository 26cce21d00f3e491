/*
 * Holds a WeChat pay order prepared by the server. parse copies eight string keys from a JSON
 * object into the private fields, and the getters pass them on unchanged for the pay request; with
 * no setters, parse is the only way to fill an instance.
 */
package com.norvatix.app.bean;

import com.alibaba.fastjson.JSONObject;
import com.norvatix.app.core.AppException;

/**
 * A WeChat order as the server prepares it for the WeChat pay request, with its trade id.
 */
public class WeXinTrade extends BaseBean {

	private static final long serialVersionUID = 1L;

	private String tradeId;
	private String appId;
	private String partnerId;
	private String prepayId;
	private String nonceStr;
	private String timeStamp;
	/**
	 * Read from the "package" key.
	 */
	private String packageValue;
	private String sign;

	public String getTradeId() {
		return tradeId;
	}

	public String getAppId() {
		return appId;
	}

	public String getPartnerId() {
		return partnerId;
	}

	public String getPrepayId() {
		return prepayId;
	}

	public String getNonceStr() {
		return nonceStr;
	}

	public String getTimeStamp() {
		return timeStamp;
	}

	public String getPackageValue() {
		return packageValue;
	}

	public String getSign() {
		return sign;
	}

	/**
	 * Reads "tradeid", "appid", "partnerid", "prepayid", "noncestr", "timestamp", "package" and
	 * "sign".
	 */
	public static WeXinTrade parse(JSONObject obj) throws AppException {
		try {
			WeXinTrade trade = new WeXinTrade();
			trade.tradeId = obj.getString("tradeid");
			trade.appId = obj.getString("appid");
			trade.partnerId = obj.getString("partnerid");
			trade.prepayId = obj.getString("prepayid");
			trade.nonceStr = obj.getString("noncestr");
			trade.timeStamp = obj.getString("timestamp");
			trade.packageValue = obj.getString("package");
			trade.sign = obj.getString("sign");
			// Absent keys leave their field null rather than failing.
			return trade;
		} catch (Exception e) {
			// A null obj or any read failure ends as a JSON AppException.
			throw AppException.json(e);
		}
	}
}
