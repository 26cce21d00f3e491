package com.selnedor.tv;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norvatix.app.R;
import com.selnedor.tv.activity.MainActivity;
import com.selnedor.tv.activity.NewVideoDetailActivity;
import com.selnedor.tv.activity.SwitchActivity;
import com.selnedor.tv.core.AppConfig;
import com.selnedor.tv.core.AppContext;
import com.selnedor.tv.model.HomeVideoGroupModel;
import com.selnedor.tv.widget.media.VideoView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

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

    private final List<ActivityController<?>> started = new ArrayList<>();
    private AppContext app;

    @Before
    public void startServerOnWifi() {
        Jobs.server();
        app = (AppContext) RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Jobs.until(() -> !app.isNetworkLimited());
    }

    @After
    public void closeScreens() {
        for (int i = started.size() - 1; i >= 0; i--) {
            started.get(i).pause().stop().destroy();
        }
    }

    private <T extends Activity> ActivityController<T> start(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        started.add(controller);
        return controller;
    }

    private static Intent nextStarted(Class<? extends Activity> expected) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static void waitMillis(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void pick(AdapterView<?> list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Home of the game type at this position of the picker, as on the first run. */
    private Activity home(int typePosition) {
        start(MainActivity.class, null);
        SwitchActivity switcher = start(SwitchActivity.class, nextStarted(SwitchActivity.class)).get();
        waitMillis(500);
        GridView types = (GridView) switcher.findViewById(R.id.gvType);
        Jobs.until(() -> types.getAdapter().getCount() == 3);
        pick(types, typePosition);
        return start(MainActivity.class, nextStarted(MainActivity.class)).get();
    }

    /** The first video of the home's hot group opens the detail screen. */
    private NewVideoDetailActivity hotVideo(int typePosition) {
        Activity home = home(typePosition);
        ListView groups = (ListView) home.findViewById(R.id.lvVideoGroup);
        Jobs.until(() -> groups.getAdapter().getCount() > 0);
        HomeVideoGroupModel hot = (HomeVideoGroupModel) groups.getAdapter().getItem(0);
        GridView videos = (GridView) groups.getAdapter().getView(0, null, groups).findViewById(R.id.gvVideo);
        pick(videos, 0);
        return start(NewVideoDetailActivity.class, nextStarted(NewVideoDetailActivity.class)).get();
    }

    private static PopupWindow popupAfterClicking(View button) {
        button.performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup;
    }

    @Test
    public void videoDetailPlaysInEachResolutionWithRecommendationsAndDanmakuAndKeepsTheRecord() {
        ActivityController<NewVideoDetailActivity> controller = null;
        NewVideoDetailActivity detail = hotVideo(0);
        Jobs.until(() -> "Laning basics".equals(text(detail, R.id.tvVideoTitle)));
        Jobs.until(() -> "Captain Nova".equals(text(detail, R.id.tvAuthor)));
        VideoView player = (VideoView) detail.findViewById(R.id.video_view);
        Jobs.until(player::isPlaying);
        assertEquals("超清", text(detail, R.id.tvResolution));
        ListView recommended = (ListView) detail.findViewById(R.id.lvRecommend);
        Jobs.until(() -> recommended.getAdapter().getCount() == 13);

        PopupWindow resolutions = popupAfterClicking(detail.findViewById(R.id.tvResolution));
        ListView formats = (ListView) resolutions.getContentView().findViewById(R.id.lvResolution);
        assertEquals(3, formats.getAdapter().getCount());
        pick(formats, 1);
        assertEquals("高清", text(detail, R.id.tvResolution));
        Jobs.until(player::isPlaying);

        PopupWindow danmaku = popupAfterClicking(detail.findViewById(R.id.ibDanmakuConfig));
        danmaku.getContentView().findViewById(R.id.ivDanmakuPositionTop).performClick();
        assertEquals(14, AppConfig.getDanmakuPosition(app));
        assertFalse(DanmakuGlobalConfig.DEFAULT.ftVisible);
        danmaku.dismiss();
        detail.findViewById(R.id.ibFullScreen).performClick();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.viewDanmaku).getVisibility());

        waitMillis(5000);
        started.get(started.size() - 1).pause();
        assertEquals(5, app.getDbManager().queryVideoRecordByVideoId(103).getRecordTime());
    }
}
