package com.norvatix.app.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.norvatix.app.bean.M3U8;
import com.norvatix.app.bean.MultiPartVideo;
import com.norvatix.app.bean.NewVideoUrl;
import com.norvatix.app.bean.UrlBean;
import com.norvatix.app.bean.VideoLoad;
import com.norvatix.app.bean.VideoLoadPart;
import com.norvatix.app.core.AppClientV2;
import com.norvatix.app.core.AppContext;
import com.norvatix.app.receiver.VideoDownloadReceiver;
import com.welvivio.app.utils.M3U8DownLoad;
import com.welvivio.app.utils.MultiVideoHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Downloads the video of the VideoLoad in the "video" extra into its folder (fileUrl), one worker
 * thread per video: the parts of a multi-part video, the segments of an m3u8 playlist, or its one
 * file, each saved as part index + the suffix of its type, then the part list that local playback
 * opens. A paused download goes on from its first missing part. Each change is saved in
 * VideoDBManager and broadcast as "com.norvatix.broadcast.load" with loadstate, progress (percent),
 * videoId and title.
 */
public class VideoDownloadService extends Service {

	/** Stream types (VideoLoad.type), their suffixes and the resolution asked for them. */
	private static final String[] TYPES = { "mp4", "hd2", "hd3", "flv" };
	private static final String[] SUFFIXES = { ".mp4", ".hd2", ".hd3", ".flv" };
	private static final String[] FORMATS = { "high", "super", "blue", "normal" };

	/** Running downloads by VideoLoad id; touched on the main thread only. */
	private static final Map<Long, Task> tasks = new HashMap<Long, Task>();

	private AppContext appContext;
	private Handler handler;

	public static boolean findTaskById(long id) {
		return tasks.containsKey(id);
	}

	/** Stops the download; it reports STOP once its worker has let go. */
	public static void stopTask(long id) {
		Task task = tasks.remove(id);
		if (task != null) {
			task.stopped = true;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		appContext = (AppContext) getApplicationContext();
		handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				report((Task) msg.obj, msg.what, msg.arg1, msg.arg2);
			}
		};
	}

	/** The extra holding the VideoLoad to download. */
	protected String extraName() {
		return "video";
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		VideoLoad load = intent == null ? null : (VideoLoad) intent.getSerializableExtra(extraName());
		if (load != null && !tasks.containsKey(load.getId())) {
			Task task = new Task(load);
			tasks.put(load.getId(), task);
			task.start();
		}
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/** Saves and broadcasts a worker's news, on the main thread. */
	private void report(Task task, int what, int done, int parts) {
		VideoLoad load = task.load;
		Task current = tasks.get(load.getId());
		if (current != null && current != task) {
			return;
		}
		int state;
		switch (what) {
		case M3U8DownLoad.MESSAGE_START:
			state = VideoDownloadReceiver.START;
			break;
		case M3U8DownLoad.MESSAGE_LOAD:
			state = VideoDownloadReceiver.PART_COMPLETE;
			break;
		case M3U8DownLoad.MESSAGE_OK:
			state = VideoDownloadReceiver.COMPLETE;
			load.setFinish(true);
			break;
		case M3U8DownLoad.MESSAGE_STOP:
			state = VideoDownloadReceiver.STOP;
			break;
		default:
			state = VideoDownloadReceiver.ERROR;
			break;
		}
		load.setDownLoadSize(done);
		load.setDownLoadPart(parts);
		if (state != VideoDownloadReceiver.START && state != VideoDownloadReceiver.PART_COMPLETE) {
			load.setStart(false);
			if (tasks.get(load.getId()) == task) {
				tasks.remove(load.getId());
			}
		}
		try {
			appContext.getDbManager().updateVideo(load);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Intent intent = new Intent(VideoDownloadReceiver.LOAD_STATE_BROADCAST);
		intent.setPackage(getPackageName());
		intent.putExtra("loadstate", state);
		intent.putExtra("progress", parts == 0 ? 0 : 100 * done / parts);
		intent.putExtra("videoId", load.getVideoId());
		intent.putExtra("title", load.getTitle());
		sendBroadcast(intent);
		if (tasks.isEmpty()) {
			stopSelf();
		}
	}

	/** The urls of the video's parts, in order. */
	private List<MultiPartVideo> parts(VideoLoad load) throws Exception {
		String url = load.getUrl();
		if (load.isNew()) {
			NewVideoUrl newVideoUrl = AppClientV2.getNewYoukuUrl(appContext, load.getCheckId(),
					FORMATS[load.getType()]);
			if (newVideoUrl.getMultiPartVideos() != null && newVideoUrl.getMultiPartVideos().size() > 0) {
				return newVideoUrl.getMultiPartVideos();
			}
			UrlBean urlBean = newVideoUrl.getUrlBean(TYPES[load.getType()]);
			url = urlBean != null ? urlBean.getUrl() : newVideoUrl.getBaseURL();
		}
		List<MultiPartVideo> parts = new ArrayList<MultiPartVideo>();
		if (url.contains(".m3u8")) {
			for (M3U8 m3u8 : new M3U8DownLoad(handler, url, load.getVideoId(), load.getFileUrl(), appContext)
					.parse(url)) {
				parts.add(part(m3u8.getUrl(), String.valueOf(m3u8.getDuration())));
			}
		} else {
			parts.add(part(url, null));
		}
		return parts;
	}

	private static MultiPartVideo part(String url, String duration) {
		MultiPartVideo part = new MultiPartVideo();
		part.setUrl(url);
		part.setDuration(duration);
		return part;
	}

	private class Task extends Thread {
		final VideoLoad load;
		volatile boolean stopped;

		Task(VideoLoad load) {
			this.load = load;
		}

		private void send(int what, int done, int parts) {
			handler.obtainMessage(what, done, parts, this).sendToTarget();
		}

		@Override
		public void run() {
			int done = load.getDownLoadSize();
			int count = load.getDownLoadPart();
			try {
				send(M3U8DownLoad.MESSAGE_START, done, count);
				File folder = new File(load.getFileUrl());
				folder.mkdirs();
				List<MultiPartVideo> parts = parts(load);
				count = parts.size();
				String suffix = SUFFIXES[load.getType()];
				List<VideoLoadPart> loadParts = new ArrayList<VideoLoadPart>();
				for (int i = 0; i < count; i++) {
					VideoLoadPart loadPart = new VideoLoadPart();
					loadPart.setSuffix(suffix);
					loadParts.add(loadPart);
					if (i >= done) {
						if (stopped || !fetch(parts.get(i).getUrl(), new File(folder, i + suffix))) {
							send(M3U8DownLoad.MESSAGE_STOP, done, count);
							return;
						}
						send(M3U8DownLoad.MESSAGE_LOAD, ++done, count);
					}
				}
				MultiVideoHelper.generateConcatFile(appContext, load.getFileUrl(), loadParts, parts);
				send(M3U8DownLoad.MESSAGE_OK, done, count);
			} catch (Exception e) {
				e.printStackTrace();
				send(stopped ? M3U8DownLoad.MESSAGE_STOP : M3U8DownLoad.MESSAGE_ERROR, done, count);
			}
		}

		/** Saves the url into the file; false when stopped first. */
		private boolean fetch(String url, File file) throws Exception {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			InputStream in = null;
			OutputStream out = null;
			try {
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					throw new IllegalStateException("HTTP " + conn.getResponseCode() + " for " + url);
				}
				in = conn.getInputStream();
				out = new FileOutputStream(file);
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) > 0;) {
					if (stopped) {
						return false;
					}
					out.write(buffer, 0, n);
				}
				return true;
			} finally {
				if (out != null) {
					out.close();
				}
				if (in != null) {
					in.close();
				}
				conn.disconnect();
			}
		}
	}
}
