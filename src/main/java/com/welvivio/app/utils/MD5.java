package com.welvivio.app.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;

/**
 * MD5 digests as 32 lower-case hex digits: stored passwords, request signatures and random
 * trade numbers.
 */
public class MD5 {

	private static final char[] HEX = "0123456789abcdef".toCharArray();

	public static String getMessageDigest(byte[] buffer) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(buffer);
			char[] chars = new char[digest.length * 2];
			for (int i = 0; i < digest.length; i++) {
				chars[i * 2] = HEX[(digest[i] >> 4) & 0xf];
				chars[i * 2 + 1] = HEX[digest[i] & 0xf];
			}
			return new String(chars);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * The text is digested as UTF-8.
	 */
	public static String getMessageDigest(String text) {
		try {
			return getMessageDigest(text.getBytes("utf-8"));
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}
}
