package com.welvivio.app.utils;

/**
 * Reads the status out of the text Alipay's PayTask.pay returns, e.g.
 * "resultStatus={9000};memo={...};result={...}", and words it for the user.
 */
public class Result {

	private String resultStatus;

	public Result(String rawResult) {
		if (rawResult != null) {
			for (String part : rawResult.split(";")) {
				if (part.startsWith("resultStatus=")) {
					resultStatus = part.substring("resultStatus=".length()).replace("{", "").replace("}", "");
				}
			}
		}
	}

	public String getResult() {
		if ("9000".equals(resultStatus)) {
			return "支付成功";
		} else if ("8000".equals(resultStatus)) {
			return "支付结果确认中";
		} else if ("6001".equals(resultStatus)) {
			return "支付已取消";
		} else if ("6002".equals(resultStatus)) {
			return "网络连接出错";
		}
		return "支付失败";
	}
}
