/*
 * Robolectric test of the main screen's shell: its footer tabs and header buttons, the settings
 * row in the user tab, and exiting with back.
 */
package com.norvatix.app.ui;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.norvatix.app.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private ActivityController<MainActivity> controller;

    @After
    public void close() {
        controller.pause().stop().destroy();
    }

    /**
     * Returns the class name of the next started activity and removes it from the queue, so each
     * call checks a different start.
     */
    private static String started(MainActivity main) {
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void footerTabsSwitchPagesHeaderOpensSearchAndRecordsAndBackTwiceExits() {
        controller = Screens.main();
        MainActivity main = controller.get();
        ViewPager pager = (ViewPager) main.findViewById(R.id.main_tab_pager);
        TextView title = (TextView) main.findViewById(R.id.header_title);
        int[] footers = {R.id.footer_home, R.id.footer_channel, R.id.footer_follow, R.id.footer_discovery, R.id.footer_user};
        String[] titles = {"Home", "我的频道", "Follow", "Discover", "Me"};
        // Tabs are clicked from last to first, so every click moves the pager away from the page
        // it was on, starting from home at item 0.
        for (int i = footers.length - 1; i >= 0; i--) {
            main.findViewById(footers[i]).performClick();
            // 400 ms are let pass after each click before the pager and the title are read.
            Screens.later(400);
            assertEquals(i, pager.getCurrentItem());
            assertEquals(titles[i], title.getText().toString());
        }

        main.findViewById(R.id.header_search).performClick();
        assertEquals(SearchActivity.class.getName(), started(main));
        main.findViewById(R.id.header_record).performClick();
        Intent record = shadowOf(main).getNextStartedActivity();
        assertEquals(RecordActivity.class.getName(), record.getComponent().getClassName());
        // The header record button opens the records screen with list type 2.
        assertEquals(2, record.getIntExtra("type", 0));
        // The settings row lives in the user tab's view, so that tab is selected first.
        main.findViewById(R.id.footer_user).performClick();
        Screens.later(400);
        main.findViewById(R.id.mine_setting_rl).performClick();
        assertEquals(Setting_Main.class.getName(), started(main));

        main.onBackPressed();
        // Three seconds outlast the back-press window, so the next press only arms it again, and
        // the press right after that finishes the screen.
        Screens.later(3000);
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
