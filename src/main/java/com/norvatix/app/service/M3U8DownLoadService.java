package com.norvatix.app.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Downloads a multi-part video (started with the VideoLoad in the "videoload" extra). Placeholder
 * so that the screens that start it compile: issue I writes the download jobs.
 */
public class M3U8DownLoadService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
