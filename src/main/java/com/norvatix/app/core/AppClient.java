package com.norvatix.app.core;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.welvivio.app.utils.Sign;

import java.net.URLEncoder;
import java.util.Map;

/**
 * Asynchronous API calls. Like AppClientV2's URLs, the parameters follow the action name
 * directly ("action=logintype=1&..."), then the request signature.
 */
public class AppClient {

	private static final AsyncHttpClient client = new AsyncHttpClient();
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
