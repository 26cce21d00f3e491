package com.norvatix.app.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Downloads a video's streams (started with the VideoLoad in the "video" extra). Placeholder so
 * that the screens that start it compile: issue I writes the download jobs.
 */
public class VideoDownloadService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public static void stopTask(long videoLoadId) {
	}

	public static boolean findTaskById(long videoLoadId) {
		return false;
	}
}
