package com.welvivio.app.utils;

import java.util.Map;
import java.util.TreeMap;

/**
 * The request signature appended as "&sign=" to API calls: the parameters sorted by name,
 * joined as "name=value" with "&" (a null value counts as empty, values are not URL-encoded),
 * digested with MD5. The server recomputes it from the parameters it receives.
 */
public class Sign {

	public static String sign(Map<String, Object> params) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, Object> entry : new TreeMap<String, Object>(params).entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(entry.getKey()).append('=');
			if (entry.getValue() != null) {
				sb.append(entry.getValue());
			}
		}
		return MD5.getMessageDigest(sb.toString());
	}
}
