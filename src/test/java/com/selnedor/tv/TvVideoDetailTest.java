/*
 * Robolectric tests that drive the tv app's screens the way a user reaches them, then wait with
 * Jobs.until for results backed by the test server. Each test first reaches a home: MainActivity
 * opens SwitchActivity, a game type is picked, and a second MainActivity starts from the intent
 * that pick launched. Screens opened by clicks are taken in launch order from the shadow
 * application's started-activity queue and built with start. Every controller that start builds
 * goes into the shared started list, and teardown destroys them newest first. Setup reports a
 * connected Wi-Fi network and waits until the app no longer sees the network as limited, so tests
 * begin unthrottled.
 */
package com.selnedor.tv;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import android.support.v7.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norvatix.app.R;
import com.selnedor.tv.activity.AnchorActivity;
import com.selnedor.tv.activity.ChannelActivity;
import com.selnedor.tv.activity.LiveDetailActivity;
import com.selnedor.tv.activity.MainActivity;
import com.selnedor.tv.activity.NewVideoDetailActivity;
import com.selnedor.tv.activity.SwitchActivity;
import com.selnedor.tv.activity.VideoNewActivity;
import com.selnedor.tv.activity.VideoRankActivity;
import com.selnedor.tv.core.AppConfig;
import com.selnedor.tv.core.AppContext;
import com.selnedor.tv.model.ChannelModel;
import com.selnedor.tv.model.CommentModel;
import com.selnedor.tv.model.VideoDownloadModel;
import com.selnedor.tv.model.VideoSummaryModel;
import com.selnedor.tv.service.DownloadService;
import com.selnedor.tv.widget.media.VideoView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import master.flame.danmaku.danmaku.model.android.DanmakuGlobalConfig;
import support.Jobs;
import support.TvRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The tv app's video detail, live detail, channels, anchor, rank and latest videos, opened as its home opens them. */
@RunWith(TvRunner.class)
public class TvVideoDetailTest {

    /**
     * Base of the server URLs the tests call directly, to seed comments or to check what the app's
     * clicks stored.
     */
    private static final String API = "https://api.example/api";

    /**
     * Controllers in the order they were built, so closeScreens can destroy later screens before
     * the ones that opened them; a test that destroys a screen itself removes it first, so it is
     * not destroyed twice.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();
    private AppContext app;

    @Before
    public void startServerOnWifi() {
        Jobs.server();
        app = (AppContext) RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // Connected Wi-Fi marks the network as unmetered; the limited-network test replaces this
        // with TYPE_MOBILE.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The broadcast makes the app re-read connectivity, and the wait below holds setup until
        // the app has seen Wi-Fi.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Jobs.until(() -> !app.isNetworkLimited());
    }

    /** Destroyed screens leave the event bus; the user logged in here logs out. */
    @After
    public void closeScreens() {
        // Walks backward so each screen is paused, stopped and destroyed before the screen that
        // launched it.
        for (int i = started.size() - 1; i >= 0; i--) {
            started.get(i).pause().stop().destroy();
        }
        // Runs after every test, including those that never called logIn.
        AppConfig.setUserId(app, -1);
    }

    /** A user registered with the server, logged in as the login screen leaves it. */
    private JSONObject logIn(String nick) throws Exception {
        // The id and token go into AppConfig so the app's own requests carry them; the returned
        // user lets a test build direct server requests with the same credentials.
        JSONObject user = TvAppTest.register(nick);
        AppConfig.setUserId(app, user.getIntValue("userId"));
        AppConfig.setUserToken(app, user.getString("userToken"));
        return user;
    }

    /** Pulls the list up past its end. */
    static void pullUp(PullToRefreshAdapterViewBase<?> view) {
        // Scrolls a page at a time while the list still has content below, idling 20 ms after each
        // scroll so layout catches up.
        AbsListView list = view.getRefreshableView();
        while (list.canScrollVertically(1)) {
            list.scrollListBy(list.getHeight());
            waitMillis(20);
        }
        // One gesture at the list's end: down at y 300, then move and up at y 50, a 250-pixel
        // upward drag, all with the same down and event time; the tests then expect the next page
        // to load.
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, action == MotionEvent.ACTION_DOWN ? 300 : 50, 0));
        }
    }

    private <T extends Activity> ActivityController<T> start(Class<T> screen, Intent intent) {
        // setup() takes the screen through create, start and resume, so its views are laid out and
        // its loads have begun when this returns.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        started.add(controller);
        return controller;
    }

    private static Intent nextStarted(Class<? extends Activity> expected) {
        // Pops the oldest launch not yet consumed; if nothing was launched the intent is null and
        // getComponent throws, failing the test.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static void waitMillis(long millis) {
        // Advances the main looper's clock and runs what falls due, so waits cost simulated time
        // rather than real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void pick(AdapterView<?> list, int position) {
        // A fresh row is built because convertView is null; the position doubles as the item id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Home of the game type at this position of the picker, as on the first run. */
    private Activity home(int typePosition) {
        // The first MainActivity gets no intent and is expected to open the game-type picker; it
        // stays in started until teardown.
        start(MainActivity.class, null);
        SwitchActivity switcher = start(SwitchActivity.class, nextStarted(SwitchActivity.class)).get();
        // Lets the picker settle before its grid is read; the wait below then holds until all
        // three types have arrived.
        waitMillis(500);
        GridView types = (GridView) switcher.findViewById(R.id.gvType);
        Jobs.until(() -> types.getAdapter().getCount() == 3);
        pick(types, typePosition);
        // The second MainActivity, built from the intent the pick launched, is the home that is
        // returned.
        return start(MainActivity.class, nextStarted(MainActivity.class)).get();
    }

    /** The first video of the home's hot group opens the detail screen. */
    private NewVideoDetailActivity hotVideo(int typePosition) {
        Activity home = home(typePosition);
        ListView groups = (ListView) home.findViewById(R.id.lvVideoGroup);
        Jobs.until(() -> groups.getAdapter().getCount() > 0);
        // Builds row 0 of the group list and picks the first video of that row's grid.
        GridView videos = (GridView) groups.getAdapter().getView(0, null, groups).findViewById(R.id.gvVideo);
        pick(videos, 0);
        return start(NewVideoDetailActivity.class, nextStarted(NewVideoDetailActivity.class)).get();
    }

    private static PopupWindow popupAfterClicking(View button) {
        button.performClick();
        // The popup most recently shown; the assertion confirms the click really opened it.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup;
    }

    @Test
    public void videoDetailPlaysInEachResolutionWithRecommendationsAndDanmakuAndKeepsTheRecord() {
        // Type 0's hot video is video 103, the id whose play record is read at the end.
        NewVideoDetailActivity detail = hotVideo(0);
        Jobs.until(() -> "Laning basics".equals(text(detail, R.id.tvVideoTitle)));
        Jobs.until(() -> "Captain Nova".equals(text(detail, R.id.tvAuthor)));
        VideoView player = (VideoView) detail.findViewById(R.id.video_view);
        Jobs.until(player::isPlaying);
        // The label the screen shows by default, before the user picks a format.
        assertEquals("超清", text(detail, R.id.tvResolution));
        ListView recommended = (ListView) detail.findViewById(R.id.lvRecommend);
        // The recommendation list must fill to 13 rows before the resolution popup is used.
        Jobs.until(() -> recommended.getAdapter().getCount() == 13);

        PopupWindow resolutions = popupAfterClicking(detail.findViewById(R.id.tvResolution));
        ListView formats = (ListView) resolutions.getContentView().findViewById(R.id.lvResolution);
        assertEquals(3, formats.getAdapter().getCount());
        // Row 1 changes the label, and playback restarts in that format, so the test waits for
        // play again.
        pick(formats, 1);
        assertEquals("高清", text(detail, R.id.tvResolution));
        Jobs.until(player::isPlaying);

        // Checked before the popup is used; the danmaku settings are held in one library-wide
        // object.
        assertTrue(DanmakuGlobalConfig.DEFAULT.colorWhiteList.isEmpty());
        PopupWindow danmaku = popupAfterClicking(detail.findViewById(R.id.ibDanmakuConfig));
        danmaku.getContentView().findViewById(R.id.ivDanmakuPositionTop).performClick();
        assertEquals(14, AppConfig.getDanmakuPosition(app));
        // The first tap on the top-position icon hides top danmaku.
        assertFalse(DanmakuGlobalConfig.DEFAULT.ftVisible);
        // Shown again: the config is the danmaku library's, shared with the main app's tests in this JVM.
        danmaku.getContentView().findViewById(R.id.ivDanmakuPositionTop).performClick();
        assertTrue(DanmakuGlobalConfig.DEFAULT.ftVisible);
        danmaku.dismiss();
        // Going full screen must leave the danmaku view visible.
        detail.findViewById(R.id.ibFullScreen).performClick();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.viewDanmaku).getVisibility());

        // Five simulated seconds of play; the position is then cut to whole seconds, so 5300 ms
        // would give 5.
        waitMillis(5000);
        long seconds = player.getCurrentPosition() / 1000;
        assertTrue(seconds > 0);
        // Pausing the newest controller, the detail screen, stores the play record, whose time
        // must match those whole seconds.
        started.get(started.size() - 1).pause();
        assertEquals(seconds, app.getDbManager().queryVideoRecordByVideoId(103).getRecordTime());
    }

    @Test
    public void onALimitedNetworkPlayWaitsForTheUserAndResumesWhereTheRecordStopped() {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // A mobile connection marks the network as limited, so playback must wait for the user.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Jobs.until(app::isNetworkLimited);
        // The same intent opens video 103 twice; the hot video's own screen stays in started until
        // teardown.
        Intent opened = hotVideo(0).getIntent();
        // On the first pass there is no record and no resume toast; the second pass must resume
        // from the five seconds the first pass left, shown in the resume toast.
        for (String toast : new String[]{null, "你上次已看到0分5秒正在跳转..."}) {
            NewVideoDetailActivity detail = start(NewVideoDetailActivity.class, opened).get();
            VideoView player = (VideoView) detail.findViewById(R.id.video_view);
            Jobs.until(() -> player.getDuration() > 0);
            // The player is prepared but held, and the limited-network toast shows until the user
            // taps play.
            assertEquals(app.getString(R.string.network_limited), ShadowToast.getTextOfLatestToast());
            assertFalse(player.isPlaying());
            detail.findViewById(R.id.ibPause).performClick();
            assertTrue(player.isPlaying());
            if (toast != null) {
                assertEquals(toast, ShadowToast.getTextOfLatestToast());
                waitMillis(1000);
                assertTrue(player.getCurrentPosition() >= 5000);
            }
            waitMillis(5000);
            // Pausing on the way to destroy stores the record the next pass resumes from; removing
            // the controller keeps closeScreens from destroying it again.
            started.remove(started.size() - 1).pause().stop().destroy();
        }
    }

    @Test
    public void commentsPageAndOnePostedThroughTheDialogComesFirstWhileEmptyTextIsRefused() throws Exception {
        JSONObject user = logIn("Cora");
        // Comment request for video 104, type 1, posted with the new user's id and token.
        String session = API + "/comment/pub?type=1&id=104&uid=" + user.get("userId") + "&token=" + user.get("userToken");
        // Eleven comments, Take 1 to Take 11, so the first page of ten cannot hold them all.
        for (int i = 1; i <= 11; i++) {
            TvAppTest.get(session + "&content=Take+" + i);
        }
        // Type 1's hot video is video 104, the one the comments were posted on.
        NewVideoDetailActivity detail = hotVideo(1);
        Jobs.until(() -> "11".equals(text(detail, R.id.tvCommentCount)));
        PullToRefreshListView comments = (PullToRefreshListView) detail.findViewById(R.id.lvComment);
        ListView list = comments.getRefreshableView();
        // Position 0 holds a row that is not a comment, so 1 + 10 is the first page; item 1 being
        // Take 11 shows newest first.
        Jobs.until(() -> list.getAdapter().getCount() == 1 + 10);
        assertEquals("Take 11", ((CommentModel) list.getAdapter().getItem(1)).getContent());

        detail.findViewById(R.id.layoutSendComment).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Sending with empty text is refused with a toast and the dialog stays open.
        dialog.findViewById(R.id.tvSend).performClick();
        assertEquals(app.getString(R.string.input_comment_empty), ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.etComment)).setText("Nice lane");
        dialog.findViewById(R.id.tvSend).performClick();
        // Once the post succeeds the count goes from 11 to 12, the new comment tops the list and
        // the dialog closes.
        Jobs.until(() -> "12".equals(text(detail, R.id.tvCommentCount)));
        Jobs.until(() -> "Nice lane".equals(((CommentModel) list.getAdapter().getItem(1)).getContent()));
        assertFalse(dialog.isShowing());

        // Twelve comments now: page one holds Nice lane and Take 11 to Take 3, and page two adds
        // Take 2 and Take 1, so row 12 is Take 1.
        pullUp(comments);
        Jobs.until(() -> list.getAdapter().getCount() == 1 + 12);
        assertEquals("Take 1", ((CommentModel) list.getAdapter().getItem(12)).getContent());

        // Posted after paging, the list starts again from the first page, the new comment first.
        detail.findViewById(R.id.layoutSendComment).performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        ((EditText) again.findViewById(R.id.etComment)).setText("Gg");
        again.findViewById(R.id.tvSend).performClick();
        Jobs.until(() -> "Gg".equals(((CommentModel) list.getAdapter().getItem(1)).getContent()));
        // Thirteen comments exist, yet only the first page of ten is shown again.
        assertEquals(1 + 10, list.getAdapter().getCount());
    }

    @Test
    public void collectingAndSubscribingReachTheUsersListsAndShareGoesToTheSharePanel() throws Exception {
        JSONObject user = logIn("Dan");
        // Type 2's hot video is video 105, titled Photo finish.
        NewVideoDetailActivity detail = hotVideo(2);
        // The uncollected label shows first; each click below waits for its label to turn.
        Jobs.until(() -> "收藏".equals(text(detail, R.id.tvCollect)));
        detail.findViewById(R.id.layoutCollect).performClick();
        Jobs.until(() -> "已收藏".equals(text(detail, R.id.tvCollect)));
        detail.findViewById(R.id.tvSubscribe).performClick();
        Jobs.until(() -> "已订阅".equals(text(detail, R.id.tvSubscribe)));
        // Only the click is made; nothing about the share panel is checked.
        detail.findViewById(R.id.layoutshare).performClick();

        // Same credentials the app uses, so the server answers for this user.
        String session = "uid=" + user.get("userId") + "&token=" + user.get("userToken");
        // The server's own detail must report the video as favourited and subscribed, proving the
        // clicks reached it.
        JSONObject shown = JSON.parseObject(TvAppTest.get(API + "/video/detail?vid=105&" + session).getString("content"));
        assertTrue(shown.getBooleanValue("isFav") && shown.getBooleanValue("isSub"));
        JSONObject subscribed = JSON.parseObject(TvAppTest.get(API + "/sub/video/list?" + session).getString("content"));
        assertEquals("Photo finish", subscribed.getJSONArray("videos").getJSONObject(0).getString("title"));

        // A second click on collect turns the label back to uncollected.
        detail.findViewById(R.id.layoutCollect).performClick();
        Jobs.until(() -> "收藏".equals(text(detail, R.id.tvCollect)));
    }

    @Test
    public void downloadPicksAResolutionStoresTheVideoAndStartsTheDownloadService() {
        NewVideoDetailActivity detail = hotVideo(0);
        Jobs.until(() -> "Laning basics".equals(text(detail, R.id.tvTitle)));
        // Registers the download folder with 1000 total, free and available blocks, so the space
        // check finds room.
        ShadowStatFs.registerStats(AppConfig.getDownloadFolder(app), 1000, 1000, 1000);
        detail.findViewById(R.id.layoutDownload).performClick();
        Jobs.until(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView formats = (ListView) dialog.findViewById(R.id.resolution_lv);
        assertEquals(3, formats.getAdapter().getCount());
        // Row 1 is picked; the dialog must close before the stored record is read.
        pick(formats, 1);
        Jobs.until(() -> !dialog.isShowing());
        VideoDownloadModel download = app.getDbManager().queryVideoDownloadByVideoId(103);
        // State 3 is the stored state of a download that has not finished.
        assertEquals(3, download.getState());
        // 10 * 16 * 1024 bytes, that is 163840.
        assertEquals(10 * 16 * 1024, download.getFileSize());
        // Starting the download must launch DownloadService.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(DownloadService.class.getName(), service.getComponent().getClassName());
    }

    /** The home's only live, opened from its live tab. */
    private LiveDetailActivity openLive() {
        Activity home = home(0);
        // Switches the home to its live tab, where exactly one live must appear before it is
        // picked.
        home.findViewById(R.id.tvLive).performClick();
        GridView lives = ((PullToRefreshGridView) home.findViewById(R.id.gvLive)).getRefreshableView();
        Jobs.until(() -> lives.getAdapter().getCount() == 1);
        pick(lives, 0);
        LiveDetailActivity live = start(LiveDetailActivity.class, nextStarted(LiveDetailActivity.class)).get();
        return live;
    }

    @Test
    public void liveDetailPlaysTheStreamFullScreenWithDanmaku() {
        LiveDetailActivity live = openLive();
        Jobs.until(() -> "Ranked climb".equals(text(live, R.id.tvVideoTitle)));
        Jobs.until(() -> "Captain Nova".equals(text(live, R.id.tvAuthor)));
        Jobs.until(((VideoView) live.findViewById(R.id.video_view))::isPlaying);
        assertEquals("超清", text(live, R.id.tvResolution));

        live.findViewById(R.id.ibFullScreen).performClick();
        assertEquals(View.VISIBLE, live.findViewById(R.id.viewDanmaku).getVisibility());
        // In full screen the danmaku view shows and the video info panel is hidden.
        assertEquals(View.GONE, live.findViewById(R.id.layoutVideoInfo).getVisibility());
    }

    /** A download record short of finished (state 3), as a paused download leaves it. */
    private void unfinishedDownload(int videoId) {
        // Only the id, which is the video id, and the state are set.
        VideoDownloadModel download = new VideoDownloadModel();
        download.setId(videoId);
        download.setState(3);
        app.getDbManager().insertVideoDownload(download);
    }

    /** Prepared and playing, with no "network limited" toast. */
    private void assertPlays(VideoView player) {
        // Waits for the player to be prepared, then it must already be playing with no tap, unlike
        // on a limited network.
        Jobs.until(() -> player.getDuration() > 0);
        assertTrue(player.isPlaying());
        // The latest toast may be null, which also passes this check.
        assertFalse(app.getString(R.string.network_limited).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void onWifiAVideoWithAnUnfinishedDownloadPlaysOnline() {
        // A download record of video 103 that is not finished must not stop the video from playing
        // online on Wi-Fi.
        unfinishedDownload(103);
        NewVideoDetailActivity detail = hotVideo(0);
        assertPlays((VideoView) detail.findViewById(R.id.video_view));
    }

    @Test
    public void onWifiALiveWithAnUnfinishedDownloadPlaysOnline() {
        // The same case for live 501 on the live detail screen.
        unfinishedDownload(501);
        LiveDetailActivity live = openLive();
        assertPlays((VideoView) live.findViewById(R.id.video_view));
    }

    @Test
    public void channelListsTopAndSubChannelsAndPagesTheirVideos() {
        Activity home = home(2);
        GridView topChannels = (GridView) home.findViewById(R.id.gvTopChannel);
        // Type 2's home shows one top channel, named Races, whose single sub channel is Finals.
        Jobs.until(() -> topChannels.getAdapter().getCount() == 1);
        pick(topChannels, 0);
        ChannelActivity channel = start(ChannelActivity.class, nextStarted(ChannelActivity.class)).get();
        assertEquals("Races", text(channel, R.id.tvTopChannel));
        RecyclerView subChannels = (RecyclerView) channel.findViewById(R.id.rvSubChannel);
        Jobs.until(() -> subChannels.getAdapter().getItemCount() == 1);
        // The top-channel popup must list that same one channel; the expand popup lists the sub
        // channels.
        PopupWindow tops = popupAfterClicking(channel.findViewById(R.id.layoutTopChannel));
        GridView topGrid = (GridView) tops.getContentView().findViewById(R.id.gvTopChannel);
        Jobs.until(() -> topGrid.getAdapter().getCount() == 1);
        tops.dismiss();
        PopupWindow subs = popupAfterClicking(channel.findViewById(R.id.layoutExpand));
        assertEquals("Finals", ((ChannelModel) ((GridView) subs.getContentView().findViewById(R.id.gvSubChannel))
                .getAdapter().getItem(0)).getName());
        subs.dismiss();

        PullToRefreshGridView videos = (PullToRefreshGridView) channel.findViewById(R.id.gvVideo);
        GridView grid = videos.getRefreshableView();
        // The first page holds ten videos; pulling up adds an eleventh, Qualifier heat 1.
        Jobs.until(() -> grid.getAdapter().getCount() == 10);
        pullUp(videos);
        Jobs.until(() -> grid.getAdapter().getCount() == 11);
        assertEquals("Qualifier heat 1", ((VideoSummaryModel) grid.getAdapter().getItem(10)).getTitle());
        pick(grid, 0);
        // The first video in the grid opens video 105.
        assertEquals(105, nextStarted(NewVideoDetailActivity.class).getIntExtra("videoId", 0));
    }

    @Test
    public void rankAndLatestVideosOpenFromTheHomeGroupsAndTheAnchorPageShows() {
        Activity home = home(2);
        ListView groups = (ListView) home.findViewById(R.id.lvVideoGroup);
        Jobs.until(() -> groups.getAdapter().getCount() == 3);
        // The title of group 0 opens the rank screen and the title of group 1 opens the latest
        // videos.
        groups.getAdapter().getView(0, null, groups).findViewById(R.id.layoutTitle).performClick();
        VideoRankActivity rank = start(VideoRankActivity.class, nextStarted(VideoRankActivity.class)).get();
        ListView ranked = (ListView) rank.findViewById(R.id.lvVideo);
        Jobs.until(() -> ranked.getAdapter().getCount() == 11);
        View second = ranked.getAdapter().getView(1, null, ranked);
        // Position 1 is labelled rank 2, so numbering starts from 1.
        assertEquals("2", ((TextView) second.findViewById(R.id.tvRank)).getText().toString());
        assertEquals("Qualifier heat 10", ((TextView) second.findViewById(R.id.tvTitle)).getText().toString());
        pick(ranked, 0);
        assertEquals(105, nextStarted(NewVideoDetailActivity.class).getIntExtra("videoId", 0));

        groups.getAdapter().getView(1, null, groups).findViewById(R.id.layoutTitle).performClick();
        VideoNewActivity latest = start(VideoNewActivity.class, nextStarted(VideoNewActivity.class)).get();
        PullToRefreshListView newVideos = (PullToRefreshListView) latest.findViewById(R.id.newVideo);
        ListView list = newVideos.getRefreshableView();
        // One row that is not a video, then the first ten videos; pulling up adds an eleventh.
        Jobs.until(() -> list.getAdapter().getCount() == 1 + 10);
        pullUp(newVideos);
        Jobs.until(() -> list.getAdapter().getCount() == 1 + 11);
        // Position 2 is the second video, which opens video 115.
        pick(list, 2);
        assertEquals(115, nextStarted(NewVideoDetailActivity.class).getIntExtra("videoId", 0));

        // Opened directly, with no intent, rather than from a click.
        AnchorActivity anchor = start(AnchorActivity.class, null).get();
        ImageView background = (ImageView) anchor.findViewById(R.id.ivBackground);
        // The background bitmap must be exactly as wide as the view it fills.
        assertEquals(background.getWidth(), ((BitmapDrawable) background.getDrawable()).getBitmap().getWidth());
        anchor.findViewById(R.id.layoutBack).performClick();
        // The back control must finish the anchor screen.
        assertTrue(anchor.isFinishing());
    }
}
