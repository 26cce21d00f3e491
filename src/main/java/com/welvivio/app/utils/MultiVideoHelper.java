/*
 * Writes an ffconcat playlist that lists the parts of a multi-part video with their durations, for
 * the FFmpeg concat demuxer to play as one stream. Both overloads create the folder and the list
 * file if needed, overwrite the file, and catch and print every error.
 */
package com.welvivio.app.utils;

import com.norvatix.app.bean.MultiPartVideo;
import com.norvatix.app.bean.VideoLoadPart;
import com.norvatix.app.core.AppContext;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

public class MultiVideoHelper {

	public static void generateConcatFile(AppContext appContext, String videoFolder, List<MultiPartVideo> multiPartVideos) {
		
		FileWriter fileWriter = null;
		
		StringBuffer stringBuffer = new StringBuffer();
		try {
			// 1 获取路径
			File directory = new File(videoFolder);
			// 2 不存在则创建文件
			if (!directory.exists()) {
				directory.mkdirs();
			}
			
			// No separator is added, so videoFolder must already end with one, or the file lands
			// beside the folder.
			String guideFile = videoFolder + appContext.getMultiPartDescFileName();
			File file = new File(guideFile);
			if (!file.exists()) {
				file.createNewFile();
			}
			// Opening with append false clears the file at once, so it stays empty if a later step
			// fails.
			fileWriter = new FileWriter(file, false);
			
			// For a null or empty list, an empty string is written and the file is left empty.
			if (multiPartVideos != null && multiPartVideos.size() > 0) {
				stringBuffer.append("ffconcat version 1.0\r\n");
				for (MultiPartVideo multiPartVideo : multiPartVideos) {
					// Entries here point at each part's URL, not at a local file.
					stringBuffer.append("file '").append(multiPartVideo.getUrl()).append("'\r\n").
					append("duration ").append(multiPartVideo.getDuration()).append("\r\n");
				}
			} 

			fileWriter.write(stringBuffer.toString());

		} catch (Exception e1) {
			e1.printStackTrace();
		} finally {
			try {
				if (fileWriter != null) {
					fileWriter.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	public static void generateConcatFile(AppContext appContext, String videoFolder, List<VideoLoadPart> loadParts, List<MultiPartVideo> multiPartVideos) {
		
		FileWriter fileWriter = null;
		StringBuffer stringBuffer = new StringBuffer();
		try {
			// 1 获取文件夹
			File directory = new File(videoFolder);
			// 2 文件夹不存在则创建
			if (!directory.exists()) {
				directory.mkdirs();
			}
			
			// Unlike the other overload, this one adds the separator itself.
			String guideFile = videoFolder + File.separator + appContext.getMultiPartDescFileName();
			File file = new File(guideFile);
			if (!file.exists()) {
				file.createNewFile();
			}
			fileWriter = new FileWriter(file, false);
			
			// Only multiPartVideos is checked here; loadParts must be non-null, or a
			// NullPointerException is caught and nothing is written.
			if (multiPartVideos != null && multiPartVideos.size() > 0) {
				stringBuffer.append("ffconcat version 1.0\r\n");
				String currentRelativePath = null;
				String currentAbsolutePath = null;
				String duration = null;
				for (int i = 0; i < loadParts.size(); i++) {
					// Local part files are named by their index plus their suffix, e.g. part 0
					// with ".mp4" becomes "0.mp4" in videoFolder.
					currentRelativePath = i + loadParts.get(i).getSuffix();
					currentAbsolutePath = videoFolder + File.separator + currentRelativePath;
					// Durations are matched by index, so multiPartVideos needs at least as many
					// entries as loadParts. Otherwise the out-of-bounds exception is caught and
					// nothing is written.
					duration = multiPartVideos.get(i).getDuration();
					stringBuffer.append("file ").append("'").append(currentAbsolutePath).append("'\r\n").
					append("duration ").append(duration).append("\r\n");
				}
			} 
			
			// The whole list is written in one call after the loop, so the file never holds a
			// partial list.
			fileWriter.write(stringBuffer.toString());
			
		} catch (Exception e1) {
			e1.printStackTrace();
		} finally {
			try {
				if (fileWriter != null) {
					fileWriter.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
