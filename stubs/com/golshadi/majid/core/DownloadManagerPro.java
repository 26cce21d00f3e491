// Stand-in for the DownloadManagerPro library (no registry serves it): downloads a URL over HTTP into a folder, in as many Range-requested parts as asked (one when the server takes no ranges), resumes paused tasks from their parts, keeps its tasks in shared preferences and reports to its listener.
package com.golshadi.majid.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.golshadi.majid.report.ReportStructure;
import com.golshadi.majid.report.listener.DownloadManagerListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DownloadManagerPro {

	private static final String TAG = "DownloadManagerPro";

	private static class Task {
		int id;
		String name;
		String url;
		int chunks;
		String folder;
		String extension;
		long size = -1;
		long done;
		int reported = -1;
		volatile boolean running;
	}

	private final SharedPreferences store;
	private final Map<Integer, Task> running = new ConcurrentHashMap<Integer, Task>();
	private String tempFolder;
	private int maxChunks;
	private DownloadManagerListener listener;

	public DownloadManagerPro(Context context) {
		store = context.getSharedPreferences("download_manager_pro", Context.MODE_PRIVATE);
	}

	/** Parts are kept in tempFolder; a task gets at most maxChunks parts. */
	public void init(String tempFolder, int maxChunks, DownloadManagerListener listener) {
		this.tempFolder = tempFolder;
		this.maxChunks = maxChunks;
		this.listener = listener;
	}

	/**
	 * Adds a task saving url as folder/saveName.extension and returns its id. The file replaces
	 * one of the same name (overwrite) and tasks run in the order they are started (priority).
	 */
	public synchronized int addTask(String saveName, String url, int chunk, String folder, boolean overwrite,
			String extension, boolean priority) {
		Task task = new Task();
		task.id = store.getInt("next_id", 1);
		task.name = saveName;
		task.url = url;
		task.chunks = Math.max(1, Math.min(chunk, maxChunks));
		task.folder = folder;
		task.extension = extension;
		save(task);
		store.edit().putInt("next_id", task.id + 1).commit();
		return task.id;
	}

	public void startDownload(int taskId) throws IOException {
		final Task task = find(taskId);
		if (task == null) {
			throw new IOException("no download task " + taskId);
		}
		synchronized (running) {
			// A task still running, or still stopping after a pause, carries on.
			task.running = true;
			if (running.put(taskId, task) != null) {
				return;
			}
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				download(task);
			}
		}, TAG + "-" + taskId).start();
	}

	public void pauseDownload(int taskId) {
		Task task = running.get(taskId);
		if (task != null) {
			task.running = false;
		}
	}

	/** Stops and forgets the task, deleting its parts and, when asked, its file. */
	public boolean delete(int taskId, boolean deleteTaskFile) {
		pauseDownload(taskId);
		Task task = find(taskId);
		if (task == null) {
			return false;
		}
		for (int i = 0; i < task.chunks; i++) {
			part(task, i).delete();
		}
		if (deleteTaskFile) {
			new File(task.folder, task.name + "." + task.extension).delete();
		}
		store.edit().remove("task." + taskId).commit();
		return true;
	}

	public ReportStructure singleDownloadStatus(int taskId) {
		Task task = find(taskId);
		return task == null ? null : new ReportStructure(task.size);
	}

	private Task find(int taskId) {
		Task task = running.get(taskId);
		if (task != null) {
			return task;
		}
		String saved = store.getString("task." + taskId, null);
		if (saved == null) {
			return null;
		}
		String[] fields = saved.split("\n", -1);
		task = new Task();
		task.id = taskId;
		task.name = fields[0];
		task.url = fields[1];
		task.chunks = Integer.parseInt(fields[2]);
		task.folder = fields[3];
		task.extension = fields[4];
		task.size = Long.parseLong(fields[5]);
		return task;
	}

	private void save(Task task) {
		store.edit().putString("task." + task.id, task.name + "\n" + task.url + "\n" + task.chunks + "\n"
				+ task.folder + "\n" + task.extension + "\n" + task.size).commit();
	}

	private File part(Task task, int index) {
		return new File(tempFolder, task.id + "." + index + ".part");
	}

	private void download(Task task) {
		try {
			if (task.size < 0) {
				measure(task);
			}
			listener.OnDownloadStarted(task.id);
			task.done = 0;
			for (int i = 0; i < task.chunks; i++) {
				task.done += part(task, i).length();
			}
			boolean complete;
			do {
				complete = true;
				for (int i = 0; i < task.chunks && complete; i++) {
					complete = task.running && fetch(task, i);
				}
			} while (!complete && !stopped(task));
			if (!complete) {
				listener.OnDownloadPaused(task.id);
				return;
			}
			listener.OnDownloadFinished(task.id);
			listener.OnDownloadRebuildStart(task.id);
			rebuild(task);
			running.remove(task.id);
			listener.OnDownloadRebuildFinished(task.id);
			listener.OnDownloadCompleted(task.id);
		} catch (HttpStatusException e) {
			// The server refused the file: the task stops as if paused.
			Log.w(TAG, e.getMessage());
			running.remove(task.id);
			listener.OnDownloadPaused(task.id);
		} catch (IOException e) {
			Log.w(TAG, "connection lost: " + task.url, e);
			running.remove(task.id);
			listener.connectionLost(task.id);
		}
	}

	/** Ends a paused task, unless it was started again meanwhile. */
	private boolean stopped(Task task) {
		synchronized (running) {
			if (!task.running) {
				running.remove(task.id);
			}
			return !task.running;
		}
	}

	private static class HttpStatusException extends IOException {
		private static final long serialVersionUID = 1L;

		HttpStatusException(String url, int code) {
			super("HTTP " + code + " for " + url);
		}
	}

	/** Learns the size and whether the server answers ranges; without ranges there is one part. */
	private void measure(Task task) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(task.url).openConnection();
		connection.setRequestProperty("Range", "bytes=0-");
		try {
			int code = connection.getResponseCode();
			if (code == HttpURLConnection.HTTP_PARTIAL) {
				String range = connection.getHeaderField("Content-Range");
				task.size = Long.parseLong(range.substring(range.lastIndexOf('/') + 1).trim());
			} else if (code == HttpURLConnection.HTTP_OK) {
				task.size = connection.getContentLengthLong();
				task.chunks = 1;
			} else {
				throw new HttpStatusException(task.url, code);
			}
		} finally {
			connection.disconnect();
		}
		if (task.size <= 0) {
			task.chunks = 1;
		}
		save(task);
	}

	/** Fetches what part index still lacks; false when a pause stopped it first. */
	private boolean fetch(Task task, int index) throws IOException {
		long start = task.size > 0 ? task.size * index / task.chunks : 0;
		long end = task.size > 0 ? task.size * (index + 1) / task.chunks : -1;
		File part = part(task, index);
		long have = part.length();
		if (end >= 0 && start + have >= end) {
			return true;
		}
		part.getParentFile().mkdirs();
		boolean ranged = have > 0 || task.chunks > 1;
		HttpURLConnection connection = (HttpURLConnection) new URL(task.url).openConnection();
		if (ranged) {
			connection.setRequestProperty("Range", "bytes=" + (start + have) + "-" + (end >= 0 ? end - 1 : ""));
		}
		try {
			int code = connection.getResponseCode();
			if (code == HttpURLConnection.HTTP_OK && ranged) {
				// The whole file came instead of the range: a lone part starts over.
				if (task.chunks > 1) {
					throw new HttpStatusException(task.url, code);
				}
				task.done -= have;
				have = 0;
			} else if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
				throw new HttpStatusException(task.url, code);
			}
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(part, have > 0);
			try {
				byte[] buffer = new byte[16384];
				while (task.running) {
					int n = in.read(buffer);
					if (n == -1) {
						return true;
					}
					out.write(buffer, 0, n);
					task.done += n;
					report(task);
				}
				return false;
			} finally {
				out.close();
				in.close();
			}
		} finally {
			connection.disconnect();
		}
	}

	/** Reports progress at each whole percent (each 256 KiB while the size is not known). */
	private void report(Task task) {
		double percent = task.size > 0 ? task.done * 100.0 / task.size : 0;
		int step = task.size > 0 ? (int) percent : (int) (task.done >> 18);
		if (step != task.reported) {
			task.reported = step;
			listener.onDownloadProcess(task.id, percent, task.done);
		}
	}

	/** Joins the parts into folder/name.extension and deletes them. */
	private void rebuild(Task task) throws IOException {
		File file = new File(task.folder, task.name + "." + task.extension);
		file.getParentFile().mkdirs();
		OutputStream out = new FileOutputStream(file);
		try {
			byte[] buffer = new byte[16384];
			for (int i = 0; i < task.chunks; i++) {
				InputStream in = new FileInputStream(part(task, i));
				try {
					for (int n; (n = in.read(buffer)) != -1;) {
						out.write(buffer, 0, n);
					}
				} finally {
					in.close();
				}
			}
		} finally {
			out.close();
		}
		for (int i = 0; i < task.chunks; i++) {
			part(task, i).delete();
		}
	}
}
