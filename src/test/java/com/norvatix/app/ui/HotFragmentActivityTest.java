/*
 * Robolectric test of the ranking screen opened from the recommended home page. One helper clicks
 * a module on that page, takes the intent it starts and builds the ranking activity from it;
 * another reads every title a tab's list adapter holds. The test checks the video ranking's three
 * tabs and their orders and opens a video. It then reopens the screen for the hosts ranking.
 */
package com.norvatix.app.ui;

import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.meetme.android.horizontallistview.HorizontalListView;
import com.norvatix.app.R;
import com.norvatix.app.bean.Video;
import com.norvatix.app.fragment.HotHostFragment;
import com.norvatix.app.fragment.HotVideoFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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
        // The ranking screen is torn down before the main screen that started it.
        hot.pause().stop().destroy();
        controller.pause().stop().destroy();
    }

    /** The ranking screen as the home page's rank module opens it. */
    static ActivityController<HotFragmentActivity> open(MainActivity main, int container) {
        // The page helper waits for the recommended page to load, so the module views exist before
        // the click.
        HomeFragmentTest.page(main, "0").findViewById(container).performClick();
        Screens.later(0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(HotFragmentActivity.class, intent).setup();
    }

    /** The titles the tab's list shows. */
    private static List<String> titles(HotFragmentActivity hot, int tab) {
        ViewPager pager = (ViewPager) hot.findViewById(R.id.hot_pager);
        // The tab's fragment is taken from the pager adapter and its list is found in the
        // fragment's view, which is null until the pager has created that page.
        ListView list = (ListView) ((FragmentPagerAdapter) pager.getAdapter()).getItem(tab).getView().findViewById(R.id.hot_listview);
        List<String> titles = new ArrayList<>();
        // Titles come from the adapter, not from laid-out rows, so items scrolled out of view are
        // counted too.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(((Video) list.getAdapter().getItem(i)).getTitle());
        }
        return titles;
    }

    @Test
    public void hotVideosAndPopularHostsLoadAndAVideoOpensItsDetail() {
        controller = Screens.main();
        hot = open(controller.get(), R.id.hotContainer);
        HotFragmentActivity videos = hot.get();
        // The hot videos module passes rank type 1.
        assertEquals(1, videos.getIntent().getIntExtra(HotFragmentActivity.EXTRA_RANK_TYPE, 0));
        assertTrue(Screens.texts(videos.findViewById(R.id.hot_horizontal_list)).containsAll(
                Arrays.asList("三日最热视频", "一周最热视频", "最喜爱的视频")));
        ListView daily = (ListView) Screens.fragment(videos.getSupportFragmentManager(), HotVideoFragment.class)
                .getView().findViewById(R.id.hot_listview);
        // Row texts are read only once at least one row has been laid out.
        Jobs.until(() -> daily.getChildCount() > 0);
        assertTrue(Screens.texts(daily).containsAll(Arrays.asList("Laning basics", "Captain Nova", "发布:2016-05-04")));
        // three days of the data (to 2016-05-06) and a week, most played first; the favourites most collected first
        assertEquals(Arrays.asList("Laning basics", "Photo finish", "Holding the north gate"), titles(videos, 0));
        assertEquals(Arrays.asList("Laning basics", "Photo finish", "Triple kill at the river", "When the jungle goes wrong",
                "Holding the north gate"), titles(videos, 1));
        ((HorizontalListView) videos.findViewById(R.id.hot_horizontal_list)).performItemClick(null, 2, 2);
        // The third tab is read only after its label is clicked. A ViewPager by default builds
        // only the pages next to the current one, so the click turns to the third tab and gives
        // its fragment a view.
        assertEquals(Arrays.asList("Holding the north gate", "When the jungle goes wrong"), titles(videos, 2));
        daily.performItemClick(null, 0, 0);
        Jobs.until(() -> shadowOf(Screens.app()).peekNextStartedActivity() != null);
        Intent detail = shadowOf(Screens.app()).getNextStartedActivity();
        assertEquals(VideoDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The first row of the daily list opens video 103.
        assertEquals(103, detail.getIntExtra("videoId", 0));
        // Destroyed here so the field can hold the hosts screen; close then tears that one down.
        hot.pause().stop().destroy();

        hot = open(controller.get(), R.id.popularContainer);
        View hosts = Screens.fragment(hot.get().getSupportFragmentManager(), HotHostFragment.class).getView();
        // Host rows load after the screen opens, so the test waits for one host's name first.
        Jobs.until(() -> Screens.texts(hosts).contains("Pixel Fox"));
        assertTrue(Screens.texts(hosts).containsAll(Arrays.asList("Captain Nova", "关注:0人")));
        // The hosts ranking shows its own tab label in the same horizontal list.
        assertTrue(Screens.texts(hot.get().findViewById(R.id.hot_horizontal_list)).contains("最喜爱的解说"));
    }
}
