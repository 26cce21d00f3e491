/*
 * Bundles a named method request with its parameter map, a WebView and a target string. The method
 * name is compared against the METHOD_ constants. All four fields are set once in the constructor
 * and are read through getters, with no setters.
 */
package com.norvatix.event;

import android.webkit.WebView;

import java.util.Map;

public class CallJavascriptEvent {
	public static final String METHOD_ALERT = "alert";//弹出提示框
	public static final String METHOD_GETUSERINFO = "getuserinfo";//获取用户登录信息
	public static final String METHOD_LOGIN = "login";//要求登录
	public static final String METHOD_ISLOGIN = "islogin";//查询是否登录
	public static final String METHOD_OPENWIN = "openwin";//打开新页面
	public static final String METHOD_ENCRYPT = "encrypt";//加密
	public static final String METHOD_CLOSEWIN = "closewin";//关闭当前页面
	
	private String method;
	private Map<String,Object> params;
	/**
	 * The WebView is held by reference, so a receiver works on that same view instance.
	 */
	private WebView webView;
	private String target;
	
	public CallJavascriptEvent(String method, Map<String,Object> params, WebView webView, String target){
		this.method=method;
		this.params=params;
		this.webView=webView;
		this.target=target;
	}

	public Map<String, Object> getParams() {
		return params;
	}

	public String getMethod() {
		return method;
	}

	public WebView getWebView() {
		return webView;
	}

	public String getTarget() {
		return target;
	}
	
	
}
