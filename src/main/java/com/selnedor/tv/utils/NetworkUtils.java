package com.selnedor.tv.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

	/**
	 * The kind of connection: 1 = none, 2 = wifi, 3 = mobile (and any other connected type).
	 */
	public static int getNetWorkType(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return 1;
		}
		return info.getType() == ConnectivityManager.TYPE_WIFI ? 2 : 3;
	}
}
