package com.selnedor.tv.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.selnedor.tv.event.NetworkChangeEvent;

import de.greenrobot.event.EventBus;

/**
 * Hands connectivity changes to AppContext, which reads the new network type itself.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		EventBus.getDefault().post(new NetworkChangeEvent());
	}
}
