/*
 * Robolectric tests of the list screen that shows play records, newest videos, collections or
 * subscriptions, chosen by its "type" extra. Play records are written straight to the local
 * database. The other lists come from the test server, with a user registered and logged in
 * through the client where needed. Deletes go through long clicks and the edit button, each
 * confirmed in a dialog, and the last test holds the server so that pulls fail. Login state lives
 * in the application, so a logout follows each test.
 */
package com.norvatix.app.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norvatix.app.R;
import com.norvatix.app.adapter.VideoHistoryAdapter;
import com.norvatix.app.bean.User;
import com.norvatix.app.bean.Video;
import com.norvatix.app.core.AppClientV2;
import com.norvatix.app.core.AppContext;
import com.norvatix.app.db.VideoDBManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

import support.Jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RecordActivityTest {

    /**
     * This is the application Robolectric runs, so its database manager and login state are shared
     * with the activities built here.
     */
    private final AppContext app = (AppContext) RuntimeEnvironment.getApplication();
    private final VideoDBManager db = app.getDbManager();

    @After
    public void logout() {
        // Clears the login saved by the collections test so that no other test starts logged in.
        app.Logout();
    }

    /** The user tab opens the records, collections and subscriptions with the list type. */
    private RecordActivity open(int type) {
        Intent intent = new Intent(app, RecordActivity.class).putExtra("type", type);
        return Robolectric.buildActivity(RecordActivity.class, intent).setup().get();
    }

    private static void confirm() {
        // The first idle lets the dialog opened by the click appear; the second idle runs whatever
        // the positive button posted.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A play record as the video screen saves it when playing starts and when it leaves. */
    private void watch(int checkId, boolean live, int seconds, long lastTime) {
        // The record is added first and then updated with its play time and last time, in the same
        // two steps the video screen uses.
        Video record = new Video();
        record.setCheckId(checkId);
        record.setTitle("video " + checkId);
        record.setIsLive(live);
        db.addRecordVideo(record);
        record.setRecordTime(seconds);
        record.setLastTime(new Date(lastTime));
        db.updateRecordVideo(record);
    }

    /** Pulls the list up past its end. */
    private static void pullUp(PullToRefreshListView pull) {
        // Down at y 300, then move and up at y 50: a 250-pixel drag upward at x 10, all with the
        // same timestamps.
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            pull.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, action == MotionEvent.ACTION_DOWN ? 300 : 50, 0));
        }
    }

    /** Whether the list shows its loading row: above its videos when pulled down, below them when pulled up. */
    private static boolean refreshing(PullToRefreshListView pull) {
        ListView list = pull.getRefreshableView();
        // Adapter view 0 is the header loading row, and the pull view's last child is the footer
        // loading row.
        return list.getAdapter().getView(0, null, list).getVisibility() == View.VISIBLE
                || pull.getChildAt(pull.getChildCount() - 1).getVisibility() == View.VISIBLE;
    }

    @Test
    public void playRecordsAreListedByDayAndDeletedOneAndAll() {
        Jobs.server();
        long now = System.currentTimeMillis();
        // 86400000 ms is one day, so this record is two days old with 125 s played; the next
        // record, with Integer.MAX_VALUE seconds, counts as fully watched.
        watch(101, false, 125, now - 2 * 86400000L);
        watch(102, false, Integer.MAX_VALUE, now - 1000);
        watch(501, true, 0, now);
        RecordActivity activity = open(RecordActivity.TYPE_RECORD);
        ListView list = (ListView) activity.findViewById(R.id.record_lv);
        VideoHistoryAdapter adapter = (VideoHistoryAdapter) list.getAdapter();

        // Newest first under their day: today (live channel, video), then two days ago.
        assertEquals(5, adapter.getCount());
        // There are five rows: day headers with checkId -1 at positions 0 and 3, live channel 501
        // and video 102 under today, and video 101 under two days ago.
        assertEquals(-1, adapter.getListVideos().get(0).getCheckId());
        assertEquals(501, adapter.getListVideos().get(1).getCheckId());
        assertEquals(-1, adapter.getListVideos().get(3).getCheckId());
        // The live channel's online state is filled in from the server later, so the test waits
        // for it before reading rows.
        Jobs.until(() -> adapter.getListVideos().get(1).getOnline() == 1);
        assertEquals("已经看完", ((TextView) adapter.getView(2, null, list).findViewById(R.id.tvLastTime)).getText());
        // 125 s shows as 2 minutes 5 seconds (2 × 60 + 5), while the Integer.MAX_VALUE record at
        // position 2 gets a fixed text instead of a time.
        assertEquals("已经看到：2分5秒", ((TextView) adapter.getView(4, null, list).findViewById(R.id.tvLastTime)).getText());

        // A confirmed long click on position 4 deletes video 101: two records remain in the
        // database and the rows drop from 5 to 4.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 4, 0);
        confirm();
        assertEquals(2, db.loadRecordVideos().size());
        assertEquals(4, adapter.getCount());

        // The edit button, once confirmed, clears every record and leaves no rows at all, day
        // headers included.
        activity.findViewById(R.id.record_edit).performClick();
        confirm();
        assertTrue(db.loadRecordVideos().isEmpty());
        assertEquals(0, adapter.getCount());
    }

    @Test
    public void aLiveChannelTheServerDoesNotKnowKeepsNoStateAndTheOthersTheirs() {
        Jobs.server();
        long now = System.currentTimeMillis();
        // 599 is newer, so it comes right after today's header and 501 follows at position 2.
        watch(501, true, 0, now - 1000);
        watch(599, true, 0, now);
        RecordActivity activity = open(RecordActivity.TYPE_RECORD);
        VideoHistoryAdapter adapter = (VideoHistoryAdapter) ((ListView) activity.findViewById(R.id.record_lv)).getAdapter();

        // Waiting for 501 to come online first shows that the server lookup has ended, so 599's 0
        // is its final state.
        Jobs.until(() -> adapter.getListVideos().get(2).getOnline() == 1);
        assertEquals(599, adapter.getListVideos().get(1).getCheckId());
        assertEquals(0, adapter.getListVideos().get(1).getOnline());
    }

    @Test
    public void theNewestVideosOfTheGameTypeAreListed() {
        Jobs.server();
        RecordActivity latest = open(RecordActivity.TYPE_NEW_VIDEO);
        ListView list = ((PullToRefreshListView) latest.findViewById(R.id.record_plv)).getRefreshableView();
        // The list is wrapped with header views, which are subtracted to count the videos: one
        // video here.
        Jobs.until(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() == 1);
        java.util.List<Video> videos = ((com.norvatix.app.adapter.VideoAdapter) ((android.widget.HeaderViewListAdapter)
                list.getAdapter()).getWrappedAdapter()).getListVideos();
        assertEquals("Holding the north gate", videos.get(0).getTitle());
    }

    @Test
    public void collectionsAndSubscriptionsOfTheUserAreListedAndCollectionsDeleted() {
        Jobs.server();
        // A nanosecond stamp makes the address unique, so registering never reuses one from an
        // earlier run against the same server.
        String mail = "i" + System.nanoTime() + "@mail.example";
        AppClientV2.register(app, 1, mail, "Ivy", "secret", null, null, null, null, null, null);
        User user = AppClientV2.login(app, 1, mail, null, null, "secret", null, null, null, null, null, null);
        // Saving the login lets the screens below take the user id and token from the application.
        app.saveLoginInfo(user);
        // Collected and subscribed from the video screen.
        assertTrue(AppClientV2.postCollect(app, user.getUserId(), user.getToken(), 101));
        assertTrue(AppClientV2.postCollect(app, user.getUserId(), user.getToken(), 102));
        assertTrue(AppClientV2.postSubscribe(app, user.getUserId(), user.getToken(), 2));

        RecordActivity collections = open(RecordActivity.TYPE_COLLECTION);
        ListAdapter adapter = ((ListView) collections.findViewById(R.id.record_lv)).getAdapter();
        // Collections load from the server after the screen opens, and 101, collected first, is
        // listed first.
        Jobs.until(() -> adapter.getCount() == 2);
        assertEquals(101, ((Video) adapter.getItem(0)).getCheckId());

        ListView rows = (ListView) collections.findViewById(R.id.record_lv);
        rows.performItemClick(null, 0, 0);
        Jobs.until(() -> shadowOf(app).peekNextStartedActivity() != null);
        // The detail is started through the application, so the app's shadow is read here.
        assertEquals(101, shadowOf(app).getNextStartedActivity().getIntExtra("videoId", 0));
        rows.getOnItemLongClickListener().onItemLongClick(rows, null, 0, 0);
        confirm();
        // After the confirmed long click the server drops 101 and the list reloads to just 102.
        Jobs.until(() -> adapter.getCount() == 1);
        assertEquals(102, ((Video) adapter.getItem(0)).getCheckId());
        collections.findViewById(R.id.record_edit).performClick();
        confirm();
        Jobs.until(() -> adapter.getCount() == 0);
        // The server is asked directly, so the empty result is not only what the adapter shows.
        assertTrue(AppClientV2.getCollectVideos(app, user.getUserId(), user.getToken()).isEmpty());

        // The subscriptions list the subscribed hosts' videos; a pull reloads them after one is dropped.
        RecordActivity subscriptions = open(RecordActivity.TYPE_SUBSCRIBE);
        PullToRefreshListView pull = (PullToRefreshListView) subscriptions.findViewById(R.id.record_plv);
        ListAdapter videos = pull.getRefreshableView().getAdapter();
        // Subscribing to host 2 gives two videos here, counted without header views.
        Jobs.until(() -> videos.getCount() - pull.getRefreshableView().getHeaderViewsCount() == 2);
        assertTrue(AppClientV2.deleteSubscribe(app, user.getUserId(), user.getToken(), 2));
        // The subscription is dropped on the server without the screen knowing; only the pull
        // makes the list catch up.
        pull.setRefreshing();
        Jobs.until(() -> videos.getCount() - pull.getRefreshableView().getHeaderViewsCount() == 0);
    }

    @Test
    public void aPullThatFailsOrFindsNoMorePagesEnds() throws Exception {
        Jobs.server();
        // Loaded through the system class loader so the lock below is taken on the server's own
        // Store class object rather than on a copy from Robolectric's loader.
        Object server = ClassLoader.getSystemClassLoader().loadClass("server.Store");
        RecordActivity subscriptions = open(RecordActivity.TYPE_SUBSCRIBE);
        PullToRefreshListView followed = (PullToRefreshListView) subscriptions.findViewById(R.id.record_plv);
        // With no login the first load ends in a toast, and its arrival shows that request is done
        // before the server is held.
        Jobs.until(() -> "你还未关注！".equals(ShadowToast.getTextOfLatestToast()));
        // Held, the server answers no request within the client's 10 s timeout.
        synchronized (server) {
            followed.setRefreshing();
            Jobs.until(() -> "关注列表获取失败！".equals(ShadowToast.getTextOfLatestToast()));
        }
        // After the failure toast, neither the header loading row nor the footer loading row is
        // visible.
        assertFalse(refreshing(followed));

        // The newest videos are one short page, so a pull up loads no more; a failed pull down ends too.
        RecordActivity latest = open(RecordActivity.TYPE_NEW_VIDEO);
        PullToRefreshListView pull = (PullToRefreshListView) latest.findViewById(R.id.record_plv);
        // A count of 2 is one header view plus one video, the whole short page.
        Jobs.until(() -> pull.getRefreshableView().getAdapter().getCount() == 2);
        pullUp(pull);
        // Pulling up past a short page starts no load, so no loading row shows.
        assertFalse(refreshing(pull));
        synchronized (server) {
            // A pull down while the server is held fails with its own toast and also ends.
            pull.setRefreshing();
            Jobs.until(() -> "更新列表获取失败！".equals(ShadowToast.getTextOfLatestToast()));
        }
        assertFalse(refreshing(pull));
    }
}
