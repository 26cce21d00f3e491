package com.welvivio.app.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.norvatix.app.core.AppException;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking HTTP calls for worker threads. Any status other than 200 counts as a failure; a
 * network error is thrown as AppException.
 */
public class HttpHelper {

	private static final int TIMEOUT = 10000;

	/**
	 * The body decoded with the given charset, or null on failure.
	 */
	public static String get(String url, String charset) throws AppException {
		byte[] body = read(url);
		try {
			return body == null ? null : new String(body, charset);
		} catch (Exception e) {
			throw AppException.run(e);
		}
	}

	/**
	 * The body decoded as an image, or null on failure.
	 */
	public static Bitmap getImage(String url, String charset) throws AppException {
		byte[] body = read(url);
		return body == null ? null : BitmapFactory.decodeByteArray(body, 0, body.length);
	}

	/**
	 * The Content-Length that a HEAD request reports, -1 when unknown or on failure.
	 */
	public static long head(String url, String charset) {
		HttpURLConnection conn = null;
		try {
			conn = open(url);
			conn.setRequestMethod("HEAD");
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return -1;
			}
			String length = conn.getHeaderField("Content-Length");
			return length == null ? -1 : Long.parseLong(length.trim());
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static byte[] read(String url) throws AppException {
		HttpURLConnection conn = null;
		try {
			conn = open(url);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			in.close();
			return out.toByteArray();
		} catch (Exception e) {
			throw AppException.run(e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static HttpURLConnection open(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		return conn;
	}
}
