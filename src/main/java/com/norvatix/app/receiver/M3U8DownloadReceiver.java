/*
 * Listens for download-state broadcasts: a COMPLETE state raises a notification that opens the
 * record screen, at most once per video id, and an ERROR state shows a toast when free space in
 * the configured "videos" location is low.
 */
package com.norvatix.app.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import com.selnedor.tv.utils.StorageUtils;
import com.norvatix.app.R;
import com.norvatix.app.core.AppConfig;
import com.norvatix.app.core.AppContext;
import com.norvatix.app.ui.RecordActivity;

import java.util.ArrayList;
import java.util.List;

public class M3U8DownloadReceiver extends BroadcastReceiver {
	public static final int START_NOTICE_LOAD = 1;
	public static final int START_DEFAULT = 0;
	public static final String START_TYPE = "startType";
	private static final String TAG = "M3U8DownloadReceiver";
	
	public static final int ERROR = -1;
	public static final int START = 0;
	public static final int STOP = 1;
	public static final int LOAD = 2;
	public static final int PART_COMPLETE = 3;//当有一个文件下载完成
	public static final int COMPLETE = 4;

	public static final String LOAD_STATE_BROADCAST = "com.norvatix.broadcast.load";
	public static final int NOTICEID_LOAD = 10;
	/**
	 * Static, so duplicates are suppressed only for the life of the process; a restart can notify
	 * for the same video again.
	 */
	public static List<Long> videoIds = new ArrayList<Long>();

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		
		
		if (action.equals(LOAD_STATE_BROADCAST)) {
			int state = intent.getIntExtra("loadstate", -1);

			if (state == COMPLETE) {
				SharedPreferences sp = context.getSharedPreferences(
						"setting.cfg", Context.MODE_PRIVATE);
				// Notifications are on unless the "notice" setting in setting.cfg is explicitly
				// false.
				boolean notice = sp.getBoolean("notice", true);
				if (notice) {
					String title = intent.getStringExtra("title");
					// A missing extra reads as 0, so every broadcast without a video id shares id
					// 0 and only the first of them notifies.
					long videoId = intent.getLongExtra("videoId", 0);

					// 每个视频只通知一次
					if(videoIds.contains(videoId)){
						Log.i(TAG, "videoIds contain videoId");
					}else{
						videoIds.add(videoId);
						
						NotificationCompat.Builder builder = new NotificationCompat.Builder(
								context);

						builder.setSmallIcon(R.drawable.ic_launcher)
								.setTicker(title + "已经完成下载！")
								.setDefaults(Notification.DEFAULT_ALL)
								.setContentTitle("视频下载完成！")
								.setContentText(
										"【" + title + "】 已经下载完成，请点击观看！");

						builder.setWhen(System.currentTimeMillis());
						// 设置notification自动消失
						builder.setAutoCancel(true);

						// 设置通知的Intent
						Intent intent2 = new Intent(context,
								RecordActivity.class);
						intent2.putExtra("type", RecordActivity.TYPE_RECORD);
						intent2.putExtra("state", 153);
						intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_CLEAR_TOP);

						PendingIntent contentIntent = PendingIntent.getActivity(
								context, 0, intent2,
								PendingIntent.FLAG_UPDATE_CURRENT);

						builder.setContentIntent(contentIntent);

						// 通过builder.build()方法生成Notification对象,并以NOTICEID_LOAD发送通知
						NotificationManager notificationManager = (NotificationManager) context
								.getSystemService(Context.NOTIFICATION_SERVICE);

						// The fixed id means each new completion replaces the notification
						// currently shown instead of adding another.
						notificationManager.notify(NOTICEID_LOAD,
								builder.build());
						


					}

				}
				
			} else if (state == ERROR) {
				try {
					AppConfig appConfig = AppConfig.getAppConfig(context);
					long freeSize = StorageUtils
							.getAvailableExternalMemorySize(appConfig
									.get("videos"));
					int progress = intent.getIntExtra("progress", -1);

					// Integer division by 1024 twice; for example 8,000,000 gives 7, which is
					// below 10 and shows the toast.
					if (freeSize / 1024 / 1024 < 10) {
						AppContext appContext = (AppContext) context
								.getApplicationContext();
						appContext.toast("缓存错误，可能空间不足,进度为 :" + progress, Toast.LENGTH_SHORT);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
	};
}
