/*
 * Merges a download's incoming chunk list into the chunks stored in the database, on a background
 * thread. It adds any chunk that has no task to the download manager and then starts one chunk.
 * doInBackground fills the download and videoChunks fields, and startNext and stop read those
 * fields, so they must run only after doInBackground. A task id of -1 marks a chunk that has not
 * yet been added to the download manager.
 */
package com.selnedor.tv.utils;

import android.os.AsyncTask;

import com.selnedor.tv.db.DBManager;
import com.selnedor.tv.model.VideoChunkModel;
import com.selnedor.tv.model.VideoDownloadModel;
import com.golshadi.majid.core.DownloadManagerPro;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 下载任务异步任务,插入新任务到下载队列的异步任务
 */
public class DownloadAsyncTask extends AsyncTask<VideoDownloadModel, Integer, Boolean> {

    private VideoDownloadModel download;

    private DownloadManagerPro downloadManager;

    private DBManager dbManager;

    private List<VideoChunkModel> videoChunks;
    private List<VideoChunkModel> tempVideoChunks;

    public DownloadAsyncTask(DownloadManagerPro downloadManager, DBManager dbManager) {
        this.downloadManager = downloadManager;
        this.dbManager = dbManager;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    /**
     * 在异步线程进行SQLite的IO操作,更新所有视频分片
     */
    @Override
    protected Boolean doInBackground(VideoDownloadModel... videoDownloads) {
        // Only the first argument is used. Any other models passed to execute are ignored.
        download = videoDownloads[0];

        // videoChunks is the stored list and tempVideoChunks is the incoming list. The loop below
        // pairs the two lists by position, so chunk order is what matches an old chunk to a new
        // one.
        videoChunks = dbManager.queryVideoChunksByVideoId(download.getId());
        tempVideoChunks = download.getChunks();

        if (tempVideoChunks != null && tempVideoChunks.size() != 0) {
            //下载不为空的时候，遍历选择是否插入、替换、保持
            for (int index = 0; index < tempVideoChunks.size(); index++) {
                VideoChunkModel videoChunk2 = tempVideoChunks.get(index);
                if (videoChunks == null)
                    videoChunks = new ArrayList<>();
                // A stored chunk exists at this index, so it is either kept or has its url
                // refreshed. An index past the end of the stored list is a new chunk and is
                // appended: with 2 stored chunks and 3 incoming, index 2 is appended.
                if (index < videoChunks.size()) {
                    VideoChunkModel videoChunk = videoChunks.get(index);
                    int status = videoChunk.getState();
                    String url = videoChunk.getUrl();
                    //状态为4或5时不改变
                    if (status == 4 || status == 5) {
                        continue;
                    } else {
                        // When the url is unchanged, the stored chunk and its existing task stay
                        // as they are.
                        if (url.equals(videoChunk2.getUrl())) {
                            continue;
                        } else {
                            // Changing the url is not enough by itself. The -1 task id set below
                            // makes the queuing loop add a fresh task for this chunk.
                            videoChunk.setUrl(videoChunk2.getUrl());
                            //重置任务，等待重新加入下载队列
                            videoChunk.setTaskId(-1);
                            continue;
                        }
                    }
                } else {
                    videoChunks.add(tempVideoChunks.get(index));
                }
            }
            // Stored chunks past the length of the incoming list are left untouched. The target
            // folder is created before tasks are added, and the result of mkdirs is not checked.
            String filePath = download.getFilePath();
            File file = new File(filePath);
            if (!file.exists())
                file.mkdirs();

            if (videoChunks == null || videoChunks.size() == 0)
                return false;

            for (VideoChunkModel chunk : videoChunks) {
                long taskId = chunk.getTaskId();
                // 没添加则添加任务到下载队列,否则跳过
                if (taskId == -1) {
                    int videoId = download.getId();
                    // The chunk's position in the merged list becomes its file name: video 12 at
                    // index 3 gives 12_3.
                    int index = videoChunks.indexOf(chunk);
                    String fileName = VideoChunkHelper.getVideoChunkName(videoId, index);
                    // The returned id replaces the -1 and is saved with the chunk in the database.
                    // A later merge that reads this row back sees a real task id and does not
                    // queue the chunk again.
                    taskId = downloadManager.addTask(fileName, chunk.getUrl(), 1, filePath, true, "flv", false);
                    chunk.setVideoId(videoId);
                    chunk.setChunkIndex(videoChunks.indexOf(chunk));
                    chunk.setFilePath(filePath + File.separator + fileName);
                    chunk.setTaskId(taskId);
                    dbManager.insertVideoChunk(chunk);
                }
            }

            // Starts at most one chunk; see startNext.
            startNext();
            return true;

        } else if (videoChunks != null && videoChunks.size() != 0) {
            //下载为空但是本地列表不为空，则清空下载
            for (VideoChunkModel chunk2: videoChunks){
                // There are no incoming chunks but stored ones exist. Each stored task is deleted
                // from the download manager and the in-memory list is emptied, but the database
                // rows are not changed here, and the method returns false.
                downloadManager.delete((int)chunk2.getTaskId(), true);
            }
            videoChunks.clear();
        }
        return false;
    }


    /**
     * Starts the first chunk that has a task and whose state is not 4. If startDownload throws
     * IOException, the error is printed and the next chunk is tried. The loop ends after the first
     * start that succeeds. For chunks [no task, state 4, queued], the third one starts.
     */
    public void startNext() {
        String filePath = download.getFilePath();
        File file = new File(filePath);
        if (!file.exists()) {
            file.mkdirs();
        }

        for (VideoChunkModel chunk : videoChunks) {
            long taskId = chunk.getTaskId();
            if (taskId == -1)
                continue;
            if (chunk.getState() == 4)
                continue;
            else {
                try {
                    downloadManager.startDownload((int) taskId);
                } catch (IOException e) {
                    e.printStackTrace();
                    continue;
                }
                break;
            }
        }
    }

    /**
     * Pauses every queued chunk and saves state 3 on each chunk and then on the download row. It
     * does nothing when no chunks are held in memory.
     */
    public void stop() {
        if (videoChunks != null && videoChunks.size() != 0) {
            for (VideoChunkModel chunk : videoChunks) {
                int taskId = (int) chunk.getTaskId();
                if (taskId != -1) {
                    downloadManager.pauseDownload(taskId);
                    chunk.setState(3);//未完成
                    dbManager.updateVideoChunk(chunk);
                }
            }
            // The download row is read again from the database before its state is changed; the
            // in-memory model is not used.
            VideoDownloadModel videoDownloadModel = dbManager.queryVideoDownloadByVideoId(download.getId());
            videoDownloadModel.setState(3);
            dbManager.updateVideoDownload(videoDownloadModel);
        }
    }
}
