/*
 * Runs video downloads one video at a time in the background. downloadingVideo is the active
 * video, pauseVideoList queues the rest, and downloadTaskMap holds the DownloadAsyncTask started
 * for each video id. onCreate loads unfinished videos from the database and sets up
 * DownloadManagerPro with a listener. That listener writes chunk and video progress back through
 * DBManager. Start intents that carry a video id switch to or pause the active video, and intents
 * without one resume the first queued video. When a video's chunks are all done, the service sends
 * itself an intent to move on to the next video. EventBus events add, delete or stop downloads.
 */
package com.selnedor.tv.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v7.app.NotificationCompat;
import android.util.Log;
import android.util.SparseArray;

import com.selnedor.tv.activity.DownloadActivity;
import com.selnedor.tv.core.AppConfig;
import com.selnedor.tv.core.AppContext;
import com.selnedor.tv.db.DBManager;
import com.selnedor.tv.event.AddDownloadEvent;
import com.selnedor.tv.event.DeleteDownloadEvent;
import com.selnedor.tv.event.PauseDownloadEvent;
import com.selnedor.tv.event.StopPlayAndDownloadEvent;
import com.selnedor.tv.event.VideoDownloadingEvent;
import com.selnedor.tv.model.VideoChunkModel;
import com.selnedor.tv.model.VideoDownloadModel;
import com.selnedor.tv.utils.DownloadAsyncTask;
import com.golshadi.majid.core.DownloadManagerPro;
import com.golshadi.majid.report.ReportStructure;
import com.golshadi.majid.report.listener.DownloadManagerListener;
import com.norvatix.app.R;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DownloadService extends Service{

    /**
     * Values read are 2 and 3; a missing extra defaults to 2.
     */
    public static final String EXTRA_STATE = "state";
    public static final String EXTRA_VIDEO_ID = "videoId";

    private static final String TAG = DownloadService.class.getSimpleName();
    private static final int NOTIFICATION_ID = 10001;

    private AppContext appContext;
    private DBManager dbManager;
    private DownloadManagerPro downloadManager;
    /**
     * Keyed by video id. startDownload checks it so that the same video never gets a second task
     * while an entry exists, and stopping a video removes its entry.
     */
    private SparseArray<DownloadAsyncTask> downloadTaskMap;
    /**
     * At most one video is active; null means nothing is downloading.
     */
    private VideoDownloadModel downloadingVideo;
    /**
     * Queue order matters: whenever a next video is picked, it is the first element.
     */
    private List<VideoDownloadModel> pauseVideoList;
    private int videoId;

    @Override
    public void onCreate() {
        super.onCreate();
        // Registered here and unregistered in onDestroy, so the onEvent methods receive events for
        // the whole life of the service.
        EventBus.getDefault().register(this);
        appContext = (AppContext)getApplicationContext();
        dbManager = appContext.getDbManager();
        initDownloadList();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system may restart the service with a null intent. In that case nothing is switched
        // and no download is started.
        if(null != intent){
            videoId = intent.getIntExtra(EXTRA_VIDEO_ID, -1);
            if(videoId != -1){
                // state 2: download, 3: pause
                int state = intent.getIntExtra(EXTRA_STATE, 2);
                if(state == 2){
                    if(null != pauseVideoList){
                        // Switching videos: the active one is stopped and appended to the queue,
                        // then the requested one is taken out. Example: active 7, queue [3,5],
                        // request 5 → queue [3,5,7], then 5 becomes active and the queue is [3,7].
                        // If the requested id is not queued, downloadingVideo keeps its previous
                        // value.
                        if(null != downloadingVideo && downloadingVideo.getId() != videoId){
                            DownloadAsyncTask activeTask = downloadTaskMap.get(downloadingVideo.getId());
                            if(null != activeTask){
                                activeTask.stop();
                                downloadTaskMap.remove(downloadingVideo.getId());
                            }
                            pauseVideoList.add(downloadingVideo);
                        }

                        for(VideoDownloadModel pauseVideo : pauseVideoList){
                            if(pauseVideo.getId() == videoId){
                                downloadingVideo = pauseVideo;
                                // Breaking right after the remove keeps the for-each loop from
                                // stepping on through the changed list.
                                pauseVideoList.remove(pauseVideo);
                                break;
                            }
                        }
                    }
                }else if(state == 3){
                    if(null != downloadingVideo){
                        if(null != pauseVideoList){
                            //将暂停的文件移入暂停列表中
                            DownloadAsyncTask asyncTask = downloadTaskMap.get(downloadingVideo.getId());
                            if(null != asyncTask){
                                asyncTask.stop();
                            }
                            // Removing the entry even when no task was found lets a later start of
                            // this video create a new task.
                            downloadTaskMap.remove(downloadingVideo.getId());
                            EventBus.getDefault().post(new PauseDownloadEvent());
                            pauseVideoList.add(downloadingVideo);
                            downloadingVideo = null;
                            //查看暂停列表中是否还有等待下载的视频
                            if(pauseVideoList.size() > 1){
                                downloadingVideo = pauseVideoList.remove(0);
                                startDownload();
                            }
                        }
                    }
                }
            }else{
                // An intent without a video id only resumes: if nothing is active, the first
                // queued video becomes active.
                if(null == downloadingVideo){
                    if(null != pauseVideoList && pauseVideoList.size() > 0){
                        for(VideoDownloadModel pauseVideo : pauseVideoList){
                            downloadingVideo = pauseVideo;
                            pauseVideoList.remove(pauseVideo);
                            break;
                        }
                    }
                }
            }
            // Runs for every non-null intent. When the active video already has a task it creates
            // nothing, so the extra call after the pause branch has no effect.
            startDownload();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // stopAllTask appends the active video to the queue first, before the fields are cleared
        // below.
        stopAllTask();
        pauseVideoList = null;
        downloadTaskMap = null;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onEvent(StopPlayAndDownloadEvent event){
        stopAllTask();
    }

    public void onEvent(AddDownloadEvent event){
        // Only queues the video; it starts later, when a start intent without an id or a finished
        // video picks it up.
        pauseVideoList.add(event.getDownload());
    }

    public void onEvent(DeleteDownloadEvent event){
        VideoDownloadModel download = event.getDownload();
        //取消下载指定媒体文件
        if(null != downloadTaskMap && downloadTaskMap.size() > 0){
            DownloadAsyncTask asyncTask = downloadTaskMap.get(download.getId());
            if(null != asyncTask){
                asyncTask.stop();
                downloadTaskMap.remove(download.getId());
            }
        }
        //删除指定任务的下载文件
        List<VideoChunkModel> chunks = dbManager.queryVideoChunksByVideoId(download.getId());
        if(null != chunks && chunks.size() > 0){
            for(VideoChunkModel chunk : chunks){
                int taskId = (int)chunk.getTaskId();
                downloadManager.delete(taskId, true);
            }
        }
        //从任务列表中删除该任务
        if(null != downloadingVideo && downloadingVideo.getId() == download.getId()){
            downloadingVideo = null;
            if(null != pauseVideoList && pauseVideoList.size() > 0){
                for(VideoDownloadModel pauseVideo : pauseVideoList){
                    downloadingVideo = pauseVideo;
                    pauseVideoList.remove(pauseVideo);
                    break;
                }
            }
            startDownload();
        }else{
            if(null != pauseVideoList && pauseVideoList.size() > 0){
                for(VideoDownloadModel pauseVideo : pauseVideoList){
                    if(pauseVideo.getId() == download.getId()){
                        pauseVideoList.remove(pauseVideo);
                        break;
                    }
                }
            }
        }
    }

    //初始化下载列表
    private void initDownloadList(){
        downloadTaskMap = new SparseArray<>();
        pauseVideoList = new ArrayList<>();
        // Rows come in ascending order. The first row not in state 3 becomes active, and every
        // later row is queued. Example: [A state 3, B state 2, C state 2] gives active B and queue
        // [A, C]. Nothing starts here; onStartCommand calls startDownload.
        List<VideoDownloadModel> downloadingList = dbManager.queryDownloadingVideo("asc");
        for(VideoDownloadModel downloading : downloadingList){
            List<VideoChunkModel> chunks = dbManager.queryVideoChunksByVideoId(downloading.getId());
            downloading.setChunks(chunks);
            if(downloading.getState() == 3 || null != downloadingVideo){
                pauseVideoList.add(downloading);
            }else{
                downloadingVideo = downloading;
            }
        }
        downloadManager = new DownloadManagerPro(DownloadService.this);
        downloadManager.init(AppConfig.getDownloadFolder(DownloadService.this), 3, new DownloadManagerListener() {
            @Override
            public void OnDownloadStarted(long taskId) {
                // Marks the chunk state 2 and stores the total size the download manager reports,
                // then sets the parent video to state 2 as well.
                VideoChunkModel chunk = dbManager.queryVideoChunkByTaskId(taskId);
                if(null != chunk){
                    ReportStructure report = downloadManager.singleDownloadStatus((int)taskId);
                    chunk.setState(2);
                    chunk.setFileSize(report.getTotalSize());
                    dbManager.updateVideoChunk(chunk);
                    VideoDownloadModel download = dbManager.queryVideoDownloadByVideoId(chunk.getVideoId());
                    download.setState(2);
                    dbManager.updateVideoDownload(download);
                }
                Log.i(TAG, "start downloading, taskId: " + taskId);
            }

            @Override
            public void OnDownloadPaused(long taskId) {
                Log.i(TAG, "pause downloading, taskId: " + taskId);
            }

            @Override
            public void onDownloadProcess(long taskId, double percent, long downloadedLength) {
                // Stores the chunk's byte count and recomputes the parent video's total in
                // updateVideoDownload, then posts VideoDownloadingEvent so views can refresh.
                VideoChunkModel chunk = dbManager.queryVideoChunkByTaskId(taskId);
                if(null != chunk){
                    chunk.setDownloadedSize(downloadedLength);
                    dbManager.updateVideoChunk(chunk);
                    updateVideoDownload(chunk.getVideoId());
                    EventBus.getDefault().post(new VideoDownloadingEvent());
                }
            }

            @Override
            public void OnDownloadFinished(long taskId) {
                Log.i(TAG, "finish downloading, taskId: " + taskId);
            }

            @Override
            public void OnDownloadRebuildStart(long taskId) {
                Log.i(TAG, "rebuild start downloading, taskId: " + taskId);
            }

            @Override
            public void OnDownloadRebuildFinished(long taskId) {

            }

            @Override
            public void OnDownloadCompleted(long taskId) {
                VideoChunkModel chunk = dbManager.queryVideoChunkByTaskId(taskId);
                if(null != chunk){
                    // A completed chunk is recorded as fully downloaded with state 4.
                    // updateVideoDownload may then finish the video and pick the next queued one,
                    // and finishVideoChunk starts the next chunk or moves the service on.
                    chunk.setDownloadedSize(chunk.getFileSize());
                    chunk.setState(4);
                    dbManager.updateVideoChunk(chunk);
                    updateVideoDownload(chunk.getVideoId());
                    finishVideoChunk(chunk.getVideoId());
                }
                EventBus.getDefault().post(new VideoDownloadingEvent());
                Log.i(TAG, "complete downloading, taskId: " + taskId);
            }

            @Override
            public void connectionLost(long taskId) {
                try {
                    // The same task is restarted after a lost connection. An IOException here is
                    // only printed, and the chunk stays in its current state.
                    downloadManager.startDownload((int)taskId);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //取消所有任务的下载
    private void stopAllTask(){
        if(null != downloadingVideo){
            pauseVideoList.add(downloadingVideo);
        }
        downloadingVideo = null;
        // The early return on an empty map still leaves the active video queued and cleared above.
        if(null == downloadTaskMap || downloadTaskMap.size() == 0){
            return;
        }
        for(int i=0; i<downloadTaskMap.size(); i++){
            DownloadAsyncTask asyncTask = downloadTaskMap.valueAt(i);
            // Each task is stopped before the map is cleared; after clearing, no references to the
            // tasks remain.
            asyncTask.stop();
        }
        downloadTaskMap.clear();
    }

    //开始下载
    private void startDownload(){
        if(null != downloadingVideo){
            // Video ids are the keys, so a second call for a video that already has a task is a
            // no-op.
            DownloadAsyncTask asyncTask = downloadTaskMap.get(downloadingVideo.getId());
            if(null == asyncTask){
                asyncTask = new DownloadAsyncTask(downloadManager, dbManager);
                downloadTaskMap.append(downloadingVideo.getId(), asyncTask);
                asyncTask.execute(downloadingVideo);
            }
        }
    }

    //开始下一个子任务的下载
    private void finishVideoChunk(int videoId){
        // Picks the first chunk, in database order, that is not yet in state 4, the state
        // OnDownloadCompleted writes.
        List<VideoChunkModel> chunks = dbManager.queryVideoChunksByVideoId(videoId);
        VideoChunkModel nextChunk = null;
        if(null != chunks && chunks.size() > 0){
            for(VideoChunkModel chunk : chunks){
                if(chunk.getState() != 4){
                    nextChunk = chunk;
                    break;
                }
            }
        }
        if(null != nextChunk){
            int taskId = (int)nextChunk.getTaskId();
            try {
                downloadManager.startDownload(taskId);
            } catch (IOException e) {
                e.printStackTrace();
                // The video is queued again and the next queued video is picked, so the queue
                // keeps moving.
                DownloadAsyncTask failedTask = downloadTaskMap.get(videoId);
                if(null != failedTask){
                    failedTask.stop();
                    downloadTaskMap.remove(videoId);
                }
                if(null != downloadingVideo && downloadingVideo.getId() == videoId){
                    pauseVideoList.add(downloadingVideo);
                    downloadingVideo = null;
                }
                startService(new Intent(DownloadService.this, DownloadService.class));
            }
        }else{
            // All chunks are done. An intent without extras reaches the branch of onStartCommand
            // that has no id. There startDownload launches a task for the video that
            // updateVideoDownload has already made active, or for the first queued one if nothing
            // is active.
            Intent intent = new Intent(DownloadService.this, DownloadService.class);
            startService(intent);
        }
    }

    //更新父任务
    private void updateVideoDownload(int videoId){
        // Sums the chunks' downloaded bytes and counts unfinished chunks. Example: chunks at 100
        // and 200 bytes in state 4 plus 50 in state 2 give 350 bytes and 1 unfinished, so the
        // video is not complete.
        VideoDownloadModel localDownload = dbManager.queryVideoDownloadByVideoId(videoId);
        if(null == localDownload){
            return;
        }
        List<VideoChunkModel> localChunks = dbManager.queryVideoChunksByVideoId(videoId);
        long downloadedSize = 0;
        int downloadingNum = 0;
        for(VideoChunkModel localChunk : localChunks){
            downloadedSize = downloadedSize + localChunk.getDownloadedSize();
            if(localChunk.getState() != 4){
                downloadingNum++;
            }
            // Written on every pass, so the last pass leaves the full sum. With no chunks, the
            // size is not written, and the count of 0 makes the video count as complete.
            localDownload.setDownloadedSize(downloadedSize);
        }
        // All chunks are finished: the user is notified, the video is set to state 4, and its task
        // entry is dropped. The first queued video then becomes active, and it is started by the
        // later start intent from finishVideoChunk.
        if(downloadingNum == 0){
            sendNotification(localDownload);
            localDownload.setState(4);
            downloadTaskMap.remove(localDownload.getId());
            if(null != pauseVideoList && pauseVideoList.size() > 0){
                for(VideoDownloadModel pause : pauseVideoList){
                    downloadingVideo = pause;
                    pauseVideoList.remove(pause);
                    break;
                }
            }else{
                downloadingVideo = null;
            }
        }
        dbManager.updateVideoDownload(localDownload);
    }

    private void sendNotification(VideoDownloadModel download){
        // Every completed video uses the same NOTIFICATION_ID, so each new completion replaces the
        // previous notification.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(appContext);
        builder.setSmallIcon(R.mipmap.icon_logo)
                .setTicker(download.getTitle() + "已经下载完成！")
                .setDefaults(Notification.DEFAULT_ALL)
                .setContentTitle("视频下载完成！")
                .setContentText("【" + download.getTitle() + "】已经下载完成，请点击查看！");
        builder.setWhen(System.currentTimeMillis());
        builder.setAutoCancel(true);
        Intent intent = new Intent(appContext, DownloadActivity.class);
        intent.putExtra("curType", 4);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 together with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes
        // its extras. Tapping opens DownloadActivity with curType 4.
        PendingIntent pendingIntent = PendingIntent.getActivity(appContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);
        NotificationManager notificationManager = (NotificationManager)appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }
}
