package com.norvatix.app.bean;

import com.alibaba.fastjson.JSONObject;
import com.norvatix.app.core.AppException;

/**
 * An Alipay order: info is the signed order text handed to PayTask.pay.
 */
public class AlipayTrade extends BaseBean {

	private static final long serialVersionUID = 1L;

	private String info;

	public String getInfo() {
		return info;
	}

	/**
	 * Reads "info".
	 */
	public static AlipayTrade parse(JSONObject obj) throws AppException {
		try {
			AlipayTrade trade = new AlipayTrade();
			trade.info = obj.getString("info");
			return trade;
		} catch (Exception e) {
			throw AppException.json(e);
		}
	}
}
