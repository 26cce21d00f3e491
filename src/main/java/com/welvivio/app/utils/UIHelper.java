/*
 * Logs a crash report at verbose level and sends it as an error through the analytics library's
 * MobclickAgent.
 */
package com.welvivio.app.utils;

import android.content.Context;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;

public class UIHelper {

	private final static String TAG = "UIHelper";

	/**
	 * 发送App异常崩溃报告
	 * @param cont
	 * @param crashReport
	 */
	public static void sendAppCrashReport(final Context cont,
			final String crashReport) {
		Log.v(TAG,crashReport);
		MobclickAgent.reportError(cont, crashReport);
	}



}
