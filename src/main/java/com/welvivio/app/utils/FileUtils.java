package com.welvivio.app.utils;

import com.selnedor.tv.utils.StorageUtils;

import java.io.File;

public class FileUtils {

	/**
	 * Deletes the folder with everything in it. A missing folder is ignored.
	 */
	public static void delFolder(String folderPath) {
		delete(new File(folderPath));
	}

	/**
	 * Bytes taken by a file, or by a folder and everything below it; 0 when missing.
	 */
	public static long getDirSize(File file) {
		if (file == null || !file.exists()) {
			return 0;
		}
		if (!file.isDirectory()) {
			return file.length();
		}
		long size = 0;
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				size += getDirSize(child);
			}
		}
		return size;
	}

	public static String formatSize(long size) {
		return StorageUtils.formatSize(size);
	}

	private static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}
}
