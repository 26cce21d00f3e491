package com.norvatix.app.ui;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.meetme.android.horizontallistview.HorizontalListView;
import com.norvatix.app.R;
import com.norvatix.app.bean.User;
import com.norvatix.app.bean.Video;
import com.norvatix.app.core.AppClientV2;
import com.norvatix.app.core.AppContext;
import com.norvatix.widget.JgVideoView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;

import support.Jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoDetailActivityTest {

    private final AppContext app = (AppContext) RuntimeEnvironment.getApplication();

    @Before
    public void onWifi() {
        Jobs.server();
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

    /** Opens a video as the home, channel and hot lists do. */
    private VideoDetailActivity open(int checkId) {
        Intent intent = new Intent(app, VideoDetailActivity.class);
        intent.putExtra("videoId", checkId);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return Robolectric.buildActivity(VideoDetailActivity.class, intent).setup().get();
    }

    private static String text(VideoDetailActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void aVideoOpensPlaysInTheChosenResolutionAndIsRecorded() throws Exception {
        final VideoDetailActivity activity = open(101);
        Jobs.until(() -> "Triple kill at the river".equals(text(activity, R.id.tvTitle)));
        assertEquals("Captain Nova", text(activity, R.id.tvAuthor));
        final HorizontalListView recommend = (HorizontalListView) activity.findViewById(R.id.hlvRecommend);
        Jobs.until(() -> recommend.getAdapter().getCount() == 2);
        assertEquals("When the jungle goes wrong", ((Video) recommend.getAdapter().getItem(0)).getTitle());

        final JgVideoView player = (JgVideoView) activity.findViewById(R.id.video_view);
        Jobs.until(player::isPlaying);
        assertEquals("超清", text(activity, R.id.tvResolution));
        assertNotNull(app.getDbManager().getRecordVideo(101, false));

        activity.findViewById(R.id.tvResolution).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        ListView resolutions = (ListView) popup.getContentView().findViewById(R.id.lvResolution);
        shadowOf(resolutions).performItemClick(1);
        assertEquals("高清", text(activity, R.id.tvResolution));
        Jobs.until(player::isPlaying);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(Integer.MAX_VALUE, app.getDbManager().getRecordVideo(101, false).getRecordTime());
    }
}
