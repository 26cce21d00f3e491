/*
 * Writes ffconcat playlists that join a video's chunks for playback: one version points at the
 * chunks' remote urls and the other at their downloaded files. It also gives each chunk its local
 * name. Both writers overwrite the same fixed file name in the given folder, and they print errors
 * instead of throwing them. DownloadAsyncTask names its chunk downloads with getVideoChunkName, so
 * the offline list uses those same names.
 */
package com.selnedor.tv.utils;

import com.selnedor.tv.model.VideoChunkModel;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

/**
 * 文件生成的辅助类
 */
public class VideoChunkHelper {

    /**
     * These are the directive keywords and the header of the ffconcat format, and every line ends
     * in CRLF.
     */
    private static final String FILE = "file";
    private static final String DURATION = "duration";
    private static final String VERSION = "ffconcat version 1.0";
    private static final String WRAP = "\r\n";

    /**
     * 根据列表生成ffconcat列表
     */
    public static void generateOnlineConcatFile(String fileDic, List<VideoChunkModel> videoChunks) {
        FileWriter out = null;
        // Both methods write ghost.ffconcat in the target folder, so the last call for a folder
        // replaces any earlier list there.
        String fileName = "ghost" + "." + "ffconcat";
        StringBuilder concatContentBuilder = new StringBuilder();
        try {
            File f = new File(fileDic);
            if (!f.exists()) {
                f.mkdirs();
            }
            String path = fileDic + File.separator + fileName;
            File file = new File(path);
            if (!file.exists()) {
                file.createNewFile();
            }
            // Passing false for append truncates the file before writing.
            out = new FileWriter(file, false);
            // With a null or empty list, the file is still truncated and left empty, without even
            // the version header.
            if (videoChunks != null && videoChunks.size() > 0) {
                // 根据视频分片列表生成可以用于直接播放的ffconcat文件
                concatContentBuilder.append(VERSION).append(WRAP);
                for (VideoChunkModel videoChunk : videoChunks) {
                    // Each chunk adds two lines: file followed by the quoted url, then duration
                    // followed by the chunk's duration, such as duration 30.
                    concatContentBuilder.append(FILE).append(" '").append(videoChunk.getUrl()).append("'").append(WRAP)
                            .append(DURATION).append(" ")
                            .append(videoChunk.getDuration()).append(WRAP);
                }
            }
            // Failures from mkdirs, createNewFile or write are caught below and only printed, so
            // the caller gets no sign of failure.
            out.write(concatContentBuilder.toString());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the writer even when writing fails part way.
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 根据列表生成ffconcat列表
     */
    public static void generateOfflineConcatFile(String fileDic, int videoId, List<VideoChunkModel> videoChunks) {
        FileWriter out = null;
        String fileName = "ghost" + "." + "ffconcat";
        StringBuilder concatContentBuilder = new StringBuilder();
        try {
            File f = new File(fileDic);
            if (!f.exists()) {
                f.mkdirs();
            }
            String path = fileDic + File.separator + fileName;
            File file = new File(path);
            if (!file.exists()) {
                file.createNewFile();
            }
            out = new FileWriter(file, false);
            // 根据视频分片列表生成可以用于离线播放的ffconcat文件
            concatContentBuilder.append(VERSION).append(WRAP);
            for (VideoChunkModel videoChunk : videoChunks) {
                // Each entry points to folder/videoId_index.flv: folder /d, video 7 and index 2
                // give '/d/7_2.flv', followed by that chunk's duration. Unlike the online list,
                // the version header is written even when the list is empty.
                String videoChunkName = getVideoChunkName(videoId, videoChunks.indexOf(videoChunk));
                concatContentBuilder.append(FILE).append(" '").append(fileDic).append(File.separator).append(videoChunkName)
                        .append(".").append("flv").append("'").append(WRAP)
                        .append(DURATION).append(" ")
                        .append(videoChunk.getDuration()).append(WRAP);
            }
            out.write(concatContentBuilder.toString());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 依据视频的索引，视频分片的索引生成本地文件名
     */
    public static String getVideoChunkName(int videoId, int index) {
        // Joins the two numbers with an underscore and adds no extension: video 7, chunk 0 gives
        // 7_0.
        StringBuilder builder = new StringBuilder();
        builder.append(videoId).append("_").append(index);
        return builder.toString();
    }
}
