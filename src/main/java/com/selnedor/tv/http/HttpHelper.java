/*
 * Sends signed GET requests. getAsync and getSync build a query string from a parameter map,
 * URL-encoding each value and adding a sign field. Each call records an analytics event named
 * after the action, then passes the URL to one of two shared static clients. Both clients get
 * 10-second limits once, in static initializers. cancelAsync stops requests on the asynchronous
 * client only.
 */
package com.selnedor.tv.http;

import android.content.Context;

import com.welvivio.app.utils.Sign;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.ResponseHandlerInterface;
import com.loopj.android.http.SyncHttpClient;
import com.umeng.analytics.MobclickAgent;

import java.net.URLEncoder;
import java.util.Map;

import cz.msebera.android.httpclient.client.methods.HttpUriRequest;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.protocol.BasicHttpContext;
import cz.msebera.android.httpclient.protocol.HttpContext;

public class HttpHelper {

	public static final String PLATFORM = "Android";

	/**
	 * Charset that formatInput uses to encode each value.
	 */
	private static final String ENCODE = "utf-8";

	// http client
	private static AsyncHttpClient asyncClient = new AsyncHttpClient() {
		// Each request gets its own context over the shared one: concurrent requests would otherwise
		// read each other's (already released) connection from it and fail.
		@Override
		protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient client, HttpContext httpContext, HttpUriRequest uriRequest, String contentType, ResponseHandlerInterface responseHandler, Context context) {
			return super.newAsyncHttpRequest(client, new BasicHttpContext(httpContext), uriRequest, contentType, responseHandler, context);
		}
	};
	static {
		// Values are milliseconds, so each limit is 10 seconds.
		asyncClient.setTimeout(10000);
		asyncClient.setConnectTimeout(10000);
		asyncClient.setResponseTimeout(10000);
	}
	private static SyncHttpClient syncClient = new SyncHttpClient();
	static {
		syncClient.setTimeout(10000);
		syncClient.setConnectTimeout(10000);
		syncClient.setResponseTimeout(10000);
	}

	/**
	 * GET async
	 */
	public static RequestHandle getAsync(Context context, String action, String url, Map<String, Object> parameters, AsyncHttpResponseHandler responseHandle) {
		// A null or empty map leaves the URL unchanged and adds no sign field.
		if(parameters != null && parameters.size() > 0) {
			StringBuilder sb = new StringBuilder();
			for (Map.Entry<String, Object> entry : parameters.entrySet()) {
				// Keys are appended as given; only values go through formatInput.
				sb.append("&").append(entry.getKey()).append("=").append(formatInput(entry.getValue()));
			}
			// The signature is computed from the raw parameter map, not from the encoded strings
			// appended above.
			sb.append("&sign=").append(Sign.sign(parameters));
			// Replaces the leading & with ?, so for {id=5} the tail becomes
			// ?id=5&sign=<signature>. Parameters appear in the map's iteration order.
			sb.replace(0, 1, "?");
			url = url + sb.toString();
		}
		// The event is logged before the request starts, whatever its outcome.
		MobclickAgent.onEvent(context, "HttpRequest_Action: " + action);
		// Returns immediately; the handler receives the result later.
		return asyncClient.get(context, url, responseHandle);
	}

	/**
	 * GET sync
	 */
	public static RequestHandle getSync(Context context, String action, String url, Map<String, Object> parameters, AsyncHttpResponseHandler responseHandle) {
		if(parameters != null && parameters.size() > 0) {
			StringBuilder sb = new StringBuilder();
			for (Map.Entry<String, Object> entry : parameters.entrySet()) {
				sb.append("&").append(entry.getKey()).append("=").append(formatInput(entry.getValue()));
			}
			sb.append("&sign=").append(Sign.sign(parameters));
			sb.replace(0, 1, "?");
			url = url + sb.toString();
		}
		MobclickAgent.onEvent(context, "HttpRequest_Action: " + action);
		// The synchronous client runs the request on the calling thread and returns only after the
		// handler has run.
		return syncClient.get(context, url, responseHandle);
	}

	public static void cancelAsync(Context context) {
		// true allows running requests to be interrupted; requests sent through getSync are not
		// affected.
		asyncClient.cancelRequests(context, true);
	}

	/**
	 * null becomes an empty string; any other value is URL-encoded from its string form, e.g. "a
	 * b&c" becomes "a+b%26c". If encoding throws, the unencoded string is returned.
	 */
	public static String formatInput(Object object) {
		String s = "";
		if (null != object) {
			s = "" + object;
			try {
				s = URLEncoder.encode(s, ENCODE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return s;
	}
}
