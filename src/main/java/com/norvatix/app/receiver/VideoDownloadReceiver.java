/*
 * Turns download-state broadcasts into user feedback. On a COMPLETE state it shows a notification
 * for each new video id and posts a CompleteDownloadEvent on the EventBus, unless the "notice"
 * setting is off. On an ERROR state it shows a toast when less than 10 MB is free on the video
 * save path. The static videoIds list is shared by every receiver instance for the life of the
 * process, so a video that was already announced is skipped. START, STOP, LOAD and PART_COMPLETE
 * broadcasts are ignored.
 */
package com.norvatix.app.receiver;

import android.app.Activity;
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
import com.norvatix.app.ui.DownloadActivity;
import com.norvatix.event.CompleteDownloadEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 缓存M3U8文件广播，通知栏显示
 */
public class VideoDownloadReceiver extends BroadcastReceiver {
	public static final String LOAD_STATE_BROADCAST = "com.norvatix.broadcast.load";
	public static final int ERROR = -1;
	public static final int START = 0;
	public static final int STOP = 1;
	public static final int LOAD = 2;
	public static final int PART_COMPLETE = 3;
	public static final int COMPLETE = 4;
	/**
	 * Ids are only added here; an id already present suppresses a repeat notification.
	 */
	public static List<Long> videoIds = new ArrayList<Long>();// 存放完成的M3U8视频videoId
	private static final String TAG = "M3U8DownloadReceiver";
	public static final int NOTICEID_LOAD = 10;//通知栏ID

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals(LOAD_STATE_BROADCAST)) {
			// A missing extra defaults to -1, which equals ERROR and takes the storage-check
			// branch.
			int loadState = intent.getIntExtra("loadstate", -1);
			if (loadState == COMPLETE) {
				SharedPreferences shared = context.getSharedPreferences("setting.cfg", Activity.MODE_PRIVATE);
				boolean notice = shared.getBoolean("notice", true);// 消息推送默认开启
				if (notice) {
					String title = intent.getStringExtra("title");
					// A missing extra gives id 0, so all such broadcasts share one id and only the
					// first one notifies.
					long videoId = intent.getLongExtra("videoId", 0);
					if (videoIds.contains(videoId)) {
						Log.i(TAG, "videoIds contain videoId");
					} else {
						videoIds.add(videoId);
						// 弹出通知消息
						NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
						builder.setSmallIcon(R.drawable.ic_launcher).setTicker(title + "已经完成下载！")
								.setDefaults(Notification.DEFAULT_ALL).setContentTitle("视频下载完成！")
								.setContentText("【" + title + "】 已经下载完成，请点击观看！");
						builder.setWhen(System.currentTimeMillis());
						builder.setAutoCancel(true);
						Intent intentNego = new Intent(context, DownloadActivity.class);
						intentNego.putExtra("state", 1);
						intentNego.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
						PendingIntent downloadIntent = PendingIntent.getActivity(context, 0, intentNego,
								PendingIntent.FLAG_UPDATE_CURRENT);
						builder.setContentIntent(downloadIntent);
						NotificationManager nm = (NotificationManager) context
								.getSystemService(Context.NOTIFICATION_SERVICE);
						// The fixed id 10 makes each new completion replace the previous
						// notification instead of adding another.
						nm.notify(NOTICEID_LOAD, builder.build());
						// 通知该视频缓存完成
						EventBus.getDefault().post(new CompleteDownloadEvent(videoId));
					}

				}
			} else if (loadState == ERROR) {
				try {
					// Free bytes divided by 1024 twice gives whole MB: 8,388,608 bytes becomes 8,
					// which is below 10, so the toast is shown.
					long imageAvailable = StorageUtils
							.getAvailableExternalMemorySize(AppConfig.DEFAULT_VIDEO_SAVE_PATH);
					int progress = intent.getIntExtra("progress", -1);
					// 小于10M
					if (imageAvailable / 1024 / 1024 < 10)
						((AppContext) context.getApplicationContext())
								.toast("缓存错误，可能空间不足,进度为 :" + progress, Toast.LENGTH_SHORT);
				} catch (Exception e) {
					// Any failure of the storage check is only printed, so the broadcast ends
					// quietly.
					e.printStackTrace();
				}
			}
		}
	}
}
