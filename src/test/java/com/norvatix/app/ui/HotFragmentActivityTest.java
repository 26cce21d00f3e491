package com.norvatix.app.ui;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.norvatix.app.R;
import com.norvatix.app.fragment.HotHostFragment;
import com.norvatix.app.fragment.HotVideoFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

import support.Jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HotFragmentActivityTest {

    private ActivityController<MainActivity> controller;
    private ActivityController<HotFragmentActivity> hot;

    @After
    public void close() {
        hot.pause().stop().destroy();
        controller.pause().stop().destroy();
    }

    /** The ranking screen as the home page's rank module opens it. */
    static ActivityController<HotFragmentActivity> open(MainActivity main, int container) {
        HomeFragmentTest.page(main, "0").findViewById(container).performClick();
        Screens.later(0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(HotFragmentActivity.class, intent).setup();
    }

    @Test
    public void hotVideosAndPopularHostsLoadAndAVideoOpensItsDetail() {
        controller = Screens.main();
        hot = open(controller.get(), R.id.hotContainer);
        HotFragmentActivity videos = hot.get();
        assertEquals(1, videos.getIntent().getIntExtra(HotFragmentActivity.EXTRA_RANK_TYPE, 0));
        assertTrue(Screens.texts(videos.findViewById(R.id.hot_horizontal_list)).containsAll(
                Arrays.asList("三日最热视频", "一周最热视频", "最喜爱的视频")));
        ListView daily = (ListView) Screens.fragment(videos.getSupportFragmentManager(), HotVideoFragment.class)
                .getView().findViewById(R.id.hot_listview);
        Jobs.until(() -> daily.getChildCount() > 0);
        assertTrue(Screens.texts(daily).containsAll(Arrays.asList("Photo finish", "Captain Nova", "发布:2016-05-06")));
        daily.performItemClick(null, 0, 0);
        Jobs.until(() -> shadowOf(Screens.app()).peekNextStartedActivity() != null);
        Intent detail = shadowOf(Screens.app()).getNextStartedActivity();
        assertEquals(VideoDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(105, detail.getIntExtra("videoId", 0));
        hot.pause().stop().destroy();

        hot = open(controller.get(), R.id.popularContainer);
        View hosts = Screens.fragment(hot.get().getSupportFragmentManager(), HotHostFragment.class).getView();
        Jobs.until(() -> Screens.texts(hosts).contains("Pixel Fox"));
        assertTrue(Screens.texts(hosts).containsAll(Arrays.asList("Captain Nova", "关注:0人")));
        assertTrue(Screens.texts(hot.get().findViewById(R.id.hot_horizontal_list)).contains("最喜爱的解说"));
    }
}
