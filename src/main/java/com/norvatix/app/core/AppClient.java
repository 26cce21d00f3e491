package com.norvatix.app.core;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.ResponseHandlerInterface;
import com.welvivio.app.utils.Sign;

import java.net.URLEncoder;
import java.util.Map;

import cz.msebera.android.httpclient.client.methods.HttpUriRequest;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.protocol.BasicHttpContext;
import cz.msebera.android.httpclient.protocol.HttpContext;

/**
 * Asynchronous API calls. Like AppClientV2's URLs, the parameters follow the action name
 * directly ("action=logintype=1&..."), then the request signature.
 */
public class AppClient {

	private static final AsyncHttpClient client = new AsyncHttpClient() {
		// Each request gets its own context over the shared one: concurrent requests would otherwise
		// read each other's (already released) connection from it and fail.
		@Override
		protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient client, HttpContext httpContext, HttpUriRequest uriRequest, String contentType, ResponseHandlerInterface responseHandler, Context context) {
			return super.newAsyncHttpRequest(client, new BasicHttpContext(httpContext), uriRequest, contentType, responseHandler, context);
		}
	};
	static {
		client.setTimeout(10000);
	}

	/**
	 * params may be null; the handler is called back on the calling thread's looper. The handle
	 * cancels the request.
	 */
	public static RequestHandle get(String url, Map<String, Object> params, AsyncHttpResponseHandler handler) {
		if (params != null && params.size() > 0) {
			StringBuilder sb = new StringBuilder(url);
			boolean first = true;
			for (Map.Entry<String, Object> entry : params.entrySet()) {
				if (!first) {
					sb.append('&');
				}
				first = false;
				sb.append(entry.getKey()).append('=').append(formatInput(entry.getValue()));
			}
			sb.append("&sign=").append(Sign.sign(params));
			url = sb.toString();
		}
		return client.get(url, handler);
	}

	/**
	 * The value URL-encoded as UTF-8; null gives "".
	 */
	public static String formatInput(Object value) {
		if (value == null) {
			return "";
		}
		try {
			return URLEncoder.encode(String.valueOf(value), "utf-8");
		} catch (Exception e) {
			return "";
		}
	}
}
