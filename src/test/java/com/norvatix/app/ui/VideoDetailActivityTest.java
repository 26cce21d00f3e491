/*
 * Robolectric tests for the video detail screen and the screens it opens: playback and resolution,
 * comments and replies, barrages, collecting and following, sharing, and live chat. Before every
 * test a connected Wi-Fi network is set and broadcast to the app, and teardown logs out. Each test
 * opens the screen from an intent carrying a video id and keeps the controller in the detail
 * field. Tests that need an account register a fresh one through the app's client and save it as
 * the login. Drawn text is read by drawing a view onto a canvas that records drawText calls, and
 * delayed work is run by advancing the main looper.
 */
package com.norvatix.app.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.meetme.android.horizontallistview.HorizontalListView;
import com.norvatix.app.R;
import com.norvatix.app.bean.NewVideoUrl;
import com.norvatix.app.bean.User;
import com.norvatix.app.bean.Video;
import com.norvatix.app.core.AppClientV2;
import com.norvatix.app.core.AppContext;
import com.norvatix.app.service.BarrageService;
import com.norvatix.widget.JgVideoView;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import support.Jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoDetailActivityTest {

    /**
     * The application is cast to the app's own context type so its login, database and logout
     * helpers can be called directly.
     */
    private final AppContext app = (AppContext) RuntimeEnvironment.getApplication();

    @Before
    public void onWifi() {
        Jobs.server();
        // The network info is set before the connectivity broadcast so the app's receivers see
        // Wi-Fi, and idling the main looper delivers that broadcast before the test body runs.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void logout() {
        app.Logout();
    }

    /**
     * Holds the latest detail controller so a test can destroy that screen before opening the same
     * video again.
     */
    private ActivityController<VideoDetailActivity> detail;

    /** Opens a video as the home, channel and hot lists do. */
    private VideoDetailActivity open(int checkId) {
        Intent intent = new Intent(app, VideoDetailActivity.class);
        intent.putExtra("videoId", checkId);
        // The new-task flag is set because the intent is built on the application context rather
        // than an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        detail = Robolectric.buildActivity(VideoDetailActivity.class, intent).setup();
        return detail.get();
    }

    /** The texts the view draws now. */
    private static List<String> drawn(View view) {
        final List<String> texts = new ArrayList<>();
        // The 10x10 bitmap only gives the canvas a target; drawText is overridden to collect each
        // string instead of painting it, so the list holds every text drawn, in draw order and
        // wherever it is placed.
        view.draw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
            }
        });
        return texts;
    }

    private static void later(int millis) {
        // Advances the main looper's clock by the given time and runs the tasks that fall due, so
        // delayed posts such as barrage timers fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Registers a new user and logs in with it, as the login screen does. */
    private void login() {
        // The nanoTime-based address makes each call register a new account, so repeated logins
        // across tests do not reuse an address.
        User user = AppClientV2.register(app, 1, "g" + System.nanoTime() + "@mail.example", "Viewer", "secret",
                null, null, null, null, null, null);
        app.saveLoginInfo(user);
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int image(android.app.Activity activity, int id) {
        // Returns the resource id the image's current drawable was created from, so icons can be
        // compared by their R.drawable ids.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }


    @Test
    public void aVideoOpensPlaysInTheChosenResolutionAndIsRecorded() throws Exception {
        final VideoDetailActivity activity = open(101);
        // The details load after the screen opens, so the title for id 101 is awaited before the
        // author is checked.
        Jobs.until(() -> "Triple kill at the river".equals(text(activity, R.id.tvTitle)));
        assertEquals("Captain Nova", text(activity, R.id.tvAuthor));
        final HorizontalListView recommend = (HorizontalListView) activity.findViewById(R.id.hlvRecommend);
        // Video 101 has two recommendations, and position 0 is checked by its title.
        Jobs.until(() -> recommend.getAdapter().getCount() == 2);
        assertEquals("When the jungle goes wrong", ((Video) recommend.getAdapter().getItem(0)).getTitle());

        final JgVideoView player = (JgVideoView) activity.findViewById(R.id.video_view);
        Jobs.until(player::isPlaying);
        // Playing starts at the top resolution label, and the play is recorded in the database as
        // soon as playback starts.
        assertEquals("超清", text(activity, R.id.tvResolution));
        assertNotNull(app.getDbManager().getRecordVideo(101, false));

        activity.findViewById(R.id.tvResolution).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        ListView resolutions = (ListView) popup.getContentView().findViewById(R.id.lvResolution);
        // Picking popup row 1 switches to the next resolution label, and playback must start again
        // before the test goes on.
        shadowOf(resolutions).performItemClick(1);
        assertEquals("高清", text(activity, R.id.tvResolution));
        Jobs.until(player::isPlaying);

        // Sixty-one seconds of looper time pass before the record is read again; the stored time
        // is then expected to be Integer.MAX_VALUE, not the elapsed position.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(Integer.MAX_VALUE, app.getDbManager().getRecordVideo(101, false).getRecordTime());
    }

    @Test
    public void commentsArePostedLikedRepliedToAndTheirRepliesShown() {
        login();
        final VideoDetailActivity activity = open(102);
        Jobs.until(() -> "When the jungle goes wrong".equals(text(activity, R.id.tvTitle)));
        activity.findViewById(R.id.layoutComment).performClick();
        // Posting with an empty field is refused with a warning toast and adds no comment.
        assertEquals("还没上膛，弹幕没法发射~射啊！！", ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.etComment)).setText("Great jungle");
        activity.findViewById(R.id.layoutComment).performClick();
        final ListView comments = (ListView) activity.findViewById(R.id.lvComment);
        // The posted comment becomes the only row, and a successful post also clears the input
        // field.
        Jobs.until(() -> comments.getChildCount() == 1);
        assertEquals("Comment posted", ShadowToast.getTextOfLatestToast());
        assertEquals("Great jungle", text(comments.getChildAt(0), R.id.comment_group_content));
        assertEquals("", ((EditText) activity.findViewById(R.id.etComment)).getText().toString());

        // Liked with its button, then taken back from its menu.
        final View posted = comments.getChildAt(0);
        posted.findViewById(R.id.comment_group_praise).performClick();
        Jobs.until(() -> "1".equals(text(posted, R.id.comment_group_praise_num)));
        // The praise button stays clickable after a like; the like is taken back through the row's
        // more menu, which brings the count back to 0.
        assertTrue(posted.findViewById(R.id.comment_group_praise).isClickable());
        posted.findViewById(R.id.comment_group_other_more).performClick();
        posted.findViewById(R.id.dialog_comment_praise).performClick();
        Jobs.until(() -> "0".equals(text(posted, R.id.comment_group_praise_num)));

        // There are four reply attempts: the empty one is refused with the same warning, and the
        // other three are posted, so the comment ends with three replies.
        for (String reply : new String[]{"", "Thanks", "Agreed", "Same here"}) {
            comments.getChildAt(0).findViewById(R.id.comment_group_content).performClick();
            // Idling lets the click's request to start the reply screen go through before the next
            // started intent is read.
            shadowOf(Looper.getMainLooper()).idle();
            CommentActivity replying = Robolectric.buildActivity(CommentActivity.class,
                    shadowOf(activity).getNextStartedActivity()).setup().get();
            ((EditText) replying.findViewById(R.id.comment_text)).setText(reply);
            replying.findViewById(R.id.comment_post_rl).performClick();
            if (reply.isEmpty()) {
                assertEquals("还没上膛，弹幕没法发射~射啊！！", ShadowToast.getTextOfLatestToast());
            } else {
                Jobs.until(() -> "Reply posted".equals(ShadowToast.getTextOfLatestToast()));
                // Resetting the toasts keeps the next round's wait from matching this reply's
                // toast.
                ShadowToast.reset();
            }
        }

        final VideoDetailActivity again = open(102);
        final ListView reloaded = (ListView) again.findViewById(R.id.lvComment);
        Jobs.until(() -> reloaded.getChildCount() == 1);
        View row = reloaded.getChildAt(0);
        // The reloaded row shows two of the three replies inline and a more link for the remaining
        // 3 - 2 = 1.
        assertEquals(2, ((ListView) row.findViewById(R.id.comment_group_reply)).getAdapter().getCount());
        assertEquals("更多1条回复...", text(row, R.id.comment_group_reply_more));
        row.findViewById(R.id.comment_group_reply_more).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        CommentMoreReply more = Robolectric.buildActivity(CommentMoreReply.class,
                shadowOf(again).getNextStartedActivity()).setup().get();
        assertEquals("第1楼", text(more, R.id.blog_title));
        ListView replies = ((PullToRefreshListView) more.findViewById(R.id.comment_more_reply_reply)).getRefreshableView();
        // The full reply screen, titled for floor 1, lists all three replies; header rows are
        // subtracted from the adapter count.
        assertEquals(3, replies.getAdapter().getCount() - replies.getHeaderViewsCount());
    }

    @Test
    public void aVideoWithoutAnAddressClosesThePlayer() {
        // A URL bean with only its type set gives the player no address, so VideoPlay must finish
        // at once and show a toast.
        NewVideoUrl none = new NewVideoUrl();
        none.setType(1);
        Bundle data = new Bundle();
        data.putSerializable("url", none);
        VideoPlay play = Robolectric.buildActivity(VideoPlay.class, new Intent().putExtra("data", data)).setup().get();
        assertTrue(play.isFinishing());
        assertEquals("无视频信息", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void barragesArePostedLoadedShownAndFilteredByThePopups() {
        login();
        VideoDetailActivity first = open(103);
        final JgVideoView firstPlayer = (JgVideoView) first.findViewById(R.id.video_view);
        Jobs.until(firstPlayer::isPlaying);
        // The new-barrage button opens the barrage writer, and that post must succeed before the
        // text is looked for on the first screen.
        first.findViewById(R.id.ibNewBarrage).performClick();
        BarrageCommentActivity writing = Robolectric.buildActivity(BarrageCommentActivity.class,
                shadowOf(first).getNextStartedActivity()).setup().get();
        ((EditText) writing.findViewById(R.id.comment_text)).setText("Nice shot");
        writing.findViewById(R.id.comment_post).performClick();
        Jobs.until(() -> "弹幕发布成功".equals(ShadowToast.getTextOfLatestToast()));
        later(1500);
        assertTrue(drawn(first.findViewById(R.id.viewDanmaku)).contains("Nice shot"));
        // The first screen is destroyed so that the second opening loads its barrages from
        // scratch.
        detail.pause().stop().destroy();

        final VideoDetailActivity second = open(103);
        final JgVideoView player = (JgVideoView) second.findViewById(R.id.video_view);
        Jobs.until(player::isPlaying);
        Intent started = null;
        // Drains every started service and keeps the last one, which must be the barrage service
        // started for this opening.
        for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
            started = next;
        }
        assertEquals(BarrageService.class.getName(), started.getComponent().getClassName());
        // The service is created and given a start command by hand, with start id 1, because
        // Robolectric does not run started services on its own.
        Robolectric.buildService(BarrageService.class, started).create().startCommand(0, 1);
        second.findViewById(R.id.ibFullScreen).performClick();
        final View danmaku = second.findViewById(R.id.viewDanmaku);
        assertEquals(View.VISIBLE, danmaku.getVisibility());
        later(1500);
        // The service shows its barrages when playing starts again after it has loaded them.
        final View playPause = second.findViewById(R.id.mediacontroller_play_pause);
        // Each attempt pauses and resumes once, and the attempts repeat until one restart comes
        // after the service has loaded and the text is drawn.
        Jobs.until(() -> {
            playPause.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            playPause.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            return drawn(danmaku).contains("Nice shot");
        });

        second.findViewById(R.id.tvHotWord).performClick();
        ListView hot = (ListView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.lvHotBarrage);
        // Picking hot-word row 2 shows that word as a barrage, which is drawn once 1500 ms have
        // passed.
        shadowOf(hot).performItemClick(2);
        later(1500);
        assertTrue(drawn(danmaku).contains("23333333333333"));

        second.findViewById(R.id.ibDanmakuConfig).performClick();
        View colorful = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.ivDanmakuPositionColorful);
        // The first click on the colorful position toggle hides every barrage, so nothing is
        // drawn; the second click shows them again.
        colorful.performClick();
        assertTrue(drawn(danmaku).isEmpty());
        colorful.performClick();
        assertTrue(drawn(danmaku).contains("23333333333333"));
    }

    @Test
    public void collectingAndFollowingAreKeptOnTheServerAndListed() {
        VideoDetailActivity guest = open(104);
        Jobs.until(() -> "Holding the north gate".equals(text(guest, R.id.tvTitle)));
        // A guest's collect click is refused with a login prompt and opens the login screen.
        guest.findViewById(R.id.ibCollect).performClick();
        assertEquals("请先登录！", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());

        login();
        // After the login the video is opened again so the new screen reads the logged-in state.
        final VideoDetailActivity activity = open(104);
        Jobs.until(() -> "Holding the north gate".equals(text(activity, R.id.tvTitle)));
        activity.findViewById(R.id.ibCollect).performClick();
        Jobs.until(() -> "收藏成功！".equals(ShadowToast.getTextOfLatestToast()));
        activity.findViewById(R.id.ivFollow).performClick();
        Jobs.until(() -> "关注成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, AppClientV2.getCollectVideos(app, app.getLoginId(), app.getLoginToken()).size());
        // Both counts come straight from the client, not the screen: one collected video, and two
        // videos in the subscribed list after the follow.
        assertEquals(2, AppClientV2.getSubscribeVideos(app, app.getLoginId(), app.getLoginToken(), 0).size());

        final VideoDetailActivity again = open(104);
        // A third opening must restore both states from the server, checked through the drawable
        // each icon was created from.
        Jobs.until(() -> image(again, R.id.ivFollow) == R.drawable.icon_detail_followed);
        assertEquals(R.drawable.icon_detail_collected, image(again, R.id.ibCollect));
        again.findViewById(R.id.ibCollect).performClick();
        Jobs.until(() -> "取消收藏成功！".equals(ShadowToast.getTextOfLatestToast()));
        again.findViewById(R.id.ivFollow).performClick();
        Jobs.until(() -> "取消关注成功！".equals(ShadowToast.getTextOfLatestToast()));
        // Clicking each control again undoes it, which leaves both server lists empty.
        assertEquals(0, AppClientV2.getCollectVideos(app, app.getLoginId(), app.getLoginToken()).size());
        assertEquals(0, AppClientV2.getSubscribeVideos(app, app.getLoginId(), app.getLoginToken(), 0).size());
    }

    @Test
    public void sharingReachesTheShareServiceAndItsAnswerIsShown() {
        final VideoDetailActivity activity = open(105);
        Jobs.until(() -> "Photo finish".equals(text(activity, R.id.tvTitle)));
        activity.findViewById(R.id.ivShare).performClick();
        // The share answer is shown as a toast, and the test waits for that toast.
        Jobs.until(() -> "WeChat is not installed".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aLiveVideosChatJoinsItsRoomAndItsMessagesAreShown() throws Exception {
        login();
        // The home page's live module opens the live through the server's stream.
        ActivityController<MainActivity> main = Screens.main();
        // HomeFragmentTest.page is given the main activity and "0", and returns the home page view
        // that holds the live list.
        View home = HomeFragmentTest.page(main.get(), "0");
        ((AdapterView<?>) home.findViewById(R.id.hlvLive)).performItemClick(null, 0, 0);
        // The live item's click starts the player later, so the next intent is only peeked at
        // until one appears, then taken.
        Jobs.until(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoPlay.class.getName(), intent.getComponent().getClassName());
        assertEquals("http://static.videoportal.example/live/501.m3u8",
                ((NewVideoUrl) intent.getBundleExtra("data").getSerializable("url")).getBaseURL());
        // A viewer waits in the live video's room.
        ConnectionConfiguration config = new ConnectionConfiguration("barrage.danmaku.example", 5222);
        config.setSASLAuthenticationEnabled(false);
        XMPPConnection viewer = new XMPPConnection(config);
        viewer.connect();
        viewer.loginAnonymously();
        final MultiUserChat room = new MultiUserChat(viewer, "501@conference.barrage.danmaku.example");
        room.join("viewer");
        final List<String> heard = Collections.synchronizedList(new ArrayList<String>());
        // The list is synchronized because Smack calls the listener on its own thread while
        // Jobs.until reads the list from the test thread.
        room.addMessageListener(packet -> heard.add(((Message) packet).getBody()));

        ActivityController<VideoPlay> player = Robolectric.buildActivity(VideoPlay.class, intent).setup();
        // joined is taken just before the player is set up, and the sleep below counts from it.
        long joined = System.currentTimeMillis();
        VideoPlay play = player.get();
        // Two occupants means the player has joined the room alongside the viewer.
        Jobs.until(() -> room.getOccupantsCount() == 2);

        play.findViewById(R.id.mediacontroller_comment).performClick();
        BarrageComment writing = Robolectric.buildActivity(BarrageComment.class,
                shadowOf(play).getNextStartedActivity()).setup().get();
        ((EditText) writing.findViewById(R.id.comment_text)).setText("hello live");
        writing.findViewById(R.id.comment_post).performClick();
        final View danmaku = play.findViewById(R.id.sv_danmaku);
        Jobs.until(() -> drawn(danmaku).contains("hello live"));
        // The room receives the barrage as a JSON body holding its text and a colour field.
        Jobs.until(() -> heard.contains("{\"msg\":\"hello live\",\"color\":\"255255255\"}"));

        // The screen drops what the room sends in its first two seconds.
        Thread.sleep(Math.max(0, joined + 2100 - System.currentTimeMillis()));
        room.sendMessage("{\"msg\":\"from a viewer\",\"color\":\"255064129\"}");
        Jobs.until(() -> drawn(danmaku).contains("from a viewer"));
        // The viewer is disconnected and the player destroyed so no connection or screen is left
        // for later tests.
        viewer.disconnect();
        player.pause().stop().destroy();
    }
}
