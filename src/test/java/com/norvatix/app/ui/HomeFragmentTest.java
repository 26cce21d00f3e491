/*
 * Robolectric test of the home tab's per-game pages. A shared helper finds the child page for a
 * gtype string among the home fragment's children and waits until it shows the "News" label, taken
 * as the sign that its modules have loaded; other test classes call this helper too. The test
 * checks the recommended page's modules and opens a video's detail from it. It then moves to the
 * next game type through the strip and checks that page's own modules.
 */
package com.norvatix.app.ui;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;

import com.norvatix.app.R;
import com.norvatix.app.fragment.HomeFragment;
import com.norvatix.app.fragment.HomeItemFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import support.Jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    private ActivityController<MainActivity> controller;

    @After
    public void close() {
        // Every test here sets the controller, so no null check is made.
        controller.pause().stop().destroy();
    }

    /** The home page of that game type, once its modules have loaded. */
    static View page(MainActivity main, String gtype) {
        HomeFragment home = Screens.fragment(main.getSupportFragmentManager(), HomeFragment.class);
        for (Fragment fragment : home.getChildFragmentManager().getFragments()) {
            // Pages are matched by their game type's gtype string, not by pager position.
            if (fragment instanceof HomeItemFragment && ((HomeItemFragment) fragment).getGameType().getGtype().equals(gtype)) {
                View view = fragment.getView();
                Jobs.until(() -> Screens.texts(view).contains("News"));
                return view;
            }
        }
        throw new AssertionError("no home page of game type " + gtype);
    }

    @Test
    public void theModulesOfTheGameTypeLoadAndAVideoOpensItsDetail() {
        controller = Screens.main();
        MainActivity main = controller.get();
        View recommend = page(main, "0");
        List<String> texts = Screens.texts(recommend);
        // The list is passed as the message so that a failure prints every text the page showed.
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("Search videos", "Arena Legends",
                "Triple kill at the river", "Tower Siege", "Live", "Ranked climb", "Hot videos", "News",
                "Patch notes explained", "Quizzes", "Red Wolves")));
        // "Albums" is a module of gtype "1", as asserted below, and must not appear on the
        // recommended page.
        assertFalse(texts.contains("Albums"));

        AdapterView<?> videos = (AdapterView<?>) recommend.findViewById(R.id.gvVideo);
        videos.performItemClick(null, 0, 0);
        // The detail is started asynchronously, so the test waits using peek, which leaves the
        // intent queued, and then takes it with get.
        Jobs.until(() -> shadowOf(Screens.app()).peekNextStartedActivity() != null);
        Intent detail = shadowOf(Screens.app()).getNextStartedActivity();
        assertEquals(VideoDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(101, detail.getIntExtra("videoId", 0));

        AdapterView<?> gameTypes = (AdapterView<?>) main.findViewById(R.id.hlv_game_type);
        // Strip position 1 maps to pager item 1 and to the page whose gtype is "1".
        gameTypes.performItemClick(null, 1, 1);
        assertEquals(1, ((ViewPager) main.findViewById(R.id.vpHome)).getCurrentItem());
        texts = Screens.texts(page(main, "1"));
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("Highlights", "Guides", "Albums",
                "Beginner guides", "Spring cup final")));
        // A title listed elsewhere must not show up on this page.
        assertFalse(texts.contains("Holding the north gate"));
    }
}
