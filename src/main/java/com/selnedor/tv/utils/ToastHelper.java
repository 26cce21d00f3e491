/*
 * Shows a toast straight away, from either a string resource or a text, for the given Toast
 * duration.
 */
package com.selnedor.tv.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastHelper {

	public static void toast(Context context, int resId, int duration) {
		Toast.makeText(context, resId, duration).show();
	}

	public static void toast(Context context, String message, int duration) {
		Toast.makeText(context, message, duration).show();
	}
}
