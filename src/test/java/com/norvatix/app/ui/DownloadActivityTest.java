/*
 * Exercises video downloads from the detail screen through the download services to the download
 * list, and the choice of storage path. downloadFromDetail() plays a video's detail, picks a
 * resolution in its download dialog and returns the VideoDownloadService intent it started. Each
 * test then runs that service itself with Robolectric.buildService, since Robolectric only records
 * started services. DownloadActivity shows the same downloads; row() and state() read its first
 * list row while Jobs.until waits for progress to show. detailDownload() builds the database row
 * and intent by hand for M3U8DownLoadService. The download tests call Jobs.server() first.
 */
package com.norvatix.app.ui;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norvatix.app.R;
import com.norvatix.app.bean.Storage;
import com.norvatix.app.bean.Video;
import com.norvatix.app.bean.VideoLoad;
import com.norvatix.app.core.AppContext;
import com.norvatix.app.db.VideoDBManager;
import com.norvatix.app.service.M3U8DownLoadService;
import com.norvatix.app.service.VideoDownloadService;
import com.norvatix.widget.JgVideoView;
import com.selnedor.tv.utils.StorageUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.Collections;
import java.util.List;

import support.Jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadActivityTest {

    private final AppContext app = (AppContext) RuntimeEnvironment.getApplication();
    /**
     * db comes from the app, so assertions read the same manager the app hands out through
     * getDbManager().
     */
    private final VideoDBManager db = app.getDbManager();

    /** AppConfig keeps the first test's context, so a chosen path would outlive its test. */
    @After
    public void defaultPath() {
        app.setSaveVideoPath("");
    }

    /** The download the video detail's resolution dialog saves and hands to its service. */
    private Intent detailDownload(String json, Class<?> service, String extra, String dirEnd, int type, String url) {
        // Builds the VideoLoad from the video JSON, stores it with addVideos and returns an intent
        // for service carrying the load under extra. The file location is the save path plus the
        // video id plus dirEnd, e.g. path + "102" + separator. Only apisource 1 marks the load
        // new. Any other source keeps the given url, so the M3U8 test's apisource 2 downloads from
        // the .m3u8 link. The part index starts at 0 and the total size is set to 1.
        Video video = Video.parse(json);
        VideoLoad load = new VideoLoad(video);
        load.setFileUrl(app.getSaveVideoPath() + video.getId() + dirEnd);
        load.setNew(video.getApisource() == 1);
        load.setDownLoadPart(0);
        load.setFinish(false);
        load.setStart(true);
        Intent intent = new Intent(app, service);
        intent.putExtra(extra, load);
        load.setType(type);
        if (!load.isNew()) {
            load.setUrl(url);
        }
        load.setTotalSize(1);
        db.addVideos(Collections.singletonList(load));
        return intent;
    }

    /** Opens the video's detail as the lists do and picks the download dialog's resolution at position. */
    private Intent downloadFromDetail(int checkId, int position) {
        File folder = new File(app.getSaveVideoPath());
        folder.mkdirs();
        // Creates the save folder and registers 100000 total, free and available blocks for it, so
        // any free-space read on that path sees room for the download.
        ShadowStatFs.registerStats(folder, 100000, 100000, 100000);
        Intent open = new Intent(app, VideoDetailActivity.class).putExtra("videoId", checkId);
        ActivityController<VideoDetailActivity> controller = Robolectric.buildActivity(VideoDetailActivity.class, open).setup();
        VideoDetailActivity detail = controller.get();
        // The download button is pressed only once the player reports playing, after the detail
        // has loaded the video.
        Jobs.until(((JgVideoView) detail.findViewById(R.id.video_view))::isPlaying);
        detail.findViewById(R.id.ivDownload).performClick();
        // Idling lets the dialog show before its resolution list is clicked; the second idle runs
        // the work the click posted.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.resolution_lv)).performItemClick(position);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started; // the detail starts its barrage service and the download receiver too
        // getNextStartedService consumes each intent it returns, so the loop skips the other
        // services until it reaches the download one.
        do {
            started = shadowOf(app).getNextStartedService();
        } while (!VideoDownloadService.class.getName().equals(started.getComponent().getClassName()));
        // Clears what is left, so that in the pause test the later getNextStartedService sees only
        // the intent the resume tap starts.
        shadowOf(app).clearStartedServices();
        // The detail is torn down before the caller builds the download list screen.
        controller.pause().stop().destroy();
        return started;
    }

    /** Marks the first row of the downloaded list in edit mode and deletes it. */
    private static void deleteFirst(DownloadActivity activity) {
        // Switches to the downloaded tab and waits for the finished row (缓存完成) before entering
        // edit mode.
        activity.findViewById(R.id.record_downloaded_part).performClick();
        Jobs.until(() -> state(activity).startsWith("缓存完成"));
        activity.findViewById(R.id.record_edit).performClick();
        // Row views exist only after row() lays the list out; the wait lasts until edit mode shows
        // the first row's checkbox area.
        Jobs.until(() -> row(activity, R.id.layoutCheckBoxArea) != null && row(activity, R.id.layoutCheckBoxArea).getVisibility() == View.VISIBLE);
        row(activity, R.id.layoutCheckBoxArea).performClick();
        activity.findViewById(R.id.tvDelete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button of the delete confirmation performs the deletion.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Measuring and laying the list out at 480x800 makes Robolectric create its visible row views.
     * Returns the view with id in the first row, or null while the list has no rows.
     */
    private static View row(DownloadActivity activity, int id) {
        ListView list = (ListView) activity.findViewById(R.id.record_lv);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        return list.getChildCount() == 0 ? null : list.getChildAt(0).findViewById(id);
    }

    /**
     * Returns the first row's size text, or an empty string while there is no row, so the
     * startsWith checks simply keep waiting.
     */
    private static String state(DownloadActivity activity) {
        View size = row(activity, R.id.mine_load_list_size);
        return size == null ? "" : ((TextView) size).getText().toString();
    }

    @Test
    public void downloadShowsProgressPausesResumesCompletesAndIsDeleted() throws Exception {
        Jobs.server();
        app.setCanLoad(true);
        // Picks resolution position 1 for video 101.
        Intent intent = downloadFromDetail(101, 1);
        DownloadActivity activity = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        File folder = new File(app.getSaveVideoPath() + 101);

        // The server is held, so the download waits for its stream list; a tap on the row pauses it.
        synchronized (ClassLoader.getSystemClassLoader().loadClass("server.Store")) {
            // Both the start and the pause tap sit inside the lock. The row must show 正在缓存 and be
            // tapped before the lock is released; otherwise the download could finish and the
            // pause would have nothing to stop.
            Robolectric.buildService(VideoDownloadService.class, intent).create().startCommand(0, 1);
            Jobs.until(() -> state(activity).startsWith("正在缓存"));
            row(activity, R.id.layoutVideo).performClick();
        }
        // The database shows the pause as isStart false, with nothing downloaded yet.
        Jobs.until(() -> !db.queryVideoLoadByCheckId(101).isStart());
        assertEquals(0, db.queryVideoLoadByCheckId(101).getDownLoadSize());
        Jobs.until(() -> state(activity).startsWith("缓存已暂停"));

        // A second tap resumes it through the service.
        row(activity, R.id.layoutVideo).performClick();
        // A tap on a paused row starts the service again; the test runs that intent itself with
        // startId 2.
        Intent resume = shadowOf(app).getNextStartedService();
        assertEquals(VideoDownloadService.class.getName(), resume.getComponent().getClassName());
        Robolectric.buildService(VideoDownloadService.class, resume).create().startCommand(0, 2);
        Jobs.until(() -> db.queryVideoLoadByCheckId(101).isFinish());
        assertEquals(1, db.queryVideoLoadByCheckId(101).getDownLoadSize());
        // One part of 16384 bytes is saved as 0.mp4, next to the multi-part description file.
        assertEquals(16384, new File(folder, "0.mp4").length());
        assertTrue(new File(folder, app.getMultiPartDescFileName()).exists());
        // Earlier broadcasts carry other states, so the loop accepts any broadcast reporting load
        // state 3 with progress 100.
        boolean done = false;
        for (Intent broadcast : shadowOf(app).getBroadcastIntents()) {
            done |= broadcast.getIntExtra("loadstate", -1) == 3 && broadcast.getIntExtra("progress", -1) == 100;
        }
        assertTrue(done);
        assertEquals(1, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().size());

        // Finished, it is listed as downloaded; deleting it removes its row and its files.
        deleteFirst(activity);
        assertNull(db.queryVideoLoadByCheckId(101));
        assertFalse(folder.exists());
    }

    @Test
    public void aVideoServedAsAPlaylistIsDownloadedFromTheDetailSegmentBySegment() {
        Jobs.server();
        app.setCanLoad(true);
        // Position 0 picks the resolution that video 102 serves as a playlist, saved as .hd2
        // parts.
        Intent intent = downloadFromDetail(102, 0);
        DownloadActivity activity = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        Robolectric.buildService(VideoDownloadService.class, intent).create().startCommand(0, 1);
        Jobs.until(() -> db.queryVideoLoadByCheckId(102).isFinish());
        File folder = new File(app.getSaveVideoPath() + 102);
        assertEquals(16384, new File(folder, "0.hd2").length());
        assertEquals(16384, new File(folder, "1.hd2").length());
        // With two segments, finishing the first gives 1 of 2 = 50 in some progress broadcast.
        boolean half = false;
        for (Intent broadcast : shadowOf(app).getBroadcastIntents()) {
            half |= broadcast.getIntExtra("progress", -1) == 50;
        }
        assertTrue(half);
        deleteFirst(activity);
        assertNull(db.queryVideoLoadByCheckId(102));
        assertFalse(folder.exists());
    }

    @Test
    public void anM3u8PlaylistIsDownloadedSegmentBySegment() {
        Jobs.server();
        // Video 102 with apisource 2 is not new, so detailDownload keeps the .m3u8 url and type 3
        // for M3U8DownLoadService under the videoload extra.
        Intent playlist = detailDownload("{\"id\":102,\"checkid\":102,\"apisource\":2}", M3U8DownLoadService.class,
                "videoload", File.separator, 3, "http://static.videoportal.example/video/102.m3u8");
        Robolectric.buildService(M3U8DownLoadService.class, playlist).create().startCommand(0, 1);
        Jobs.until(() -> db.queryVideoLoadByCheckId(102).isFinish());
        // Both segments count as downloaded, each saved as a 16384-byte .flv under 102/.
        assertEquals(2, db.queryVideoLoadByCheckId(102).getDownLoadSize());
        assertEquals(16384, new File(app.getSaveVideoPath() + "102/0.flv").length());
        assertEquals(16384, new File(app.getSaveVideoPath() + "102/1.flv").length());
    }

    @Test
    public void theChosenStoragePathIsListedWithItsSpaceAndShownOnTheDownloadScreen() {
        // The settings screen lists the valid storages in its path dialog and saves the picked one.
        List<Storage> storages = new StorageUtils(app).getValidStorage();
        Setting_Main settings = Robolectric.buildActivity(Setting_Main.class).setup().get();
        settings.findViewById(R.id.setting_storage_path_tv).performClick();
        ListView paths = ShadowAlertDialog.getLatestAlertDialog().getListView();
        View row = paths.getAdapter().getView(0, null, paths);
        assertEquals("路径1:" + storages.get(0).getPath(), ((TextView) row.findViewById(R.id.storagepath_title)).getText());
        shadowOf(paths).performItemClick(0);
        // Picking storage 0 makes the save path that storage's norvatix/videos folder with a
        // trailing separator, and the settings label then shows that path.
        String folder = storages.get(0).getPath() + File.separator + "norvatix" + File.separator + "videos";
        assertEquals(folder + File.separator, app.getSaveVideoPath());
        assertEquals(app.getSaveVideoPath(), ((TextView) settings.findViewById(R.id.setting_storage_path_tv)).getText());
        // 1000 blocks total and 250 free and available. At ShadowStatFs's 4096-byte blocks that is
        // 4,096,000 bytes total and 1,024,000 free, shown as 4M and 1M. 750 of 1000 blocks used
        // matches progress 75.
        ShadowStatFs.registerStats(folder, 1000, 250, 250);

        DownloadActivity activity = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        assertEquals("剩余1M / 总共4M", ((TextView) activity.findViewById(R.id.record_storage_tv)).getText());
        assertEquals(75, ((ProgressBar) activity.findViewById(R.id.record_load_progress)).getProgress());
    }
}
