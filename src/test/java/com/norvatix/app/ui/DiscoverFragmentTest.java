/*
 * Checks where each entry of the discover tab leads, before and after login and before and after
 * the user has a bound mobile number. Logged out, the lottery and mall entries open the login
 * screen, while play records open the Steam search. Logged in, the mall first sends the user to
 * account binding and opens the mall once the user has a bound mobile. open() clicks an entry in
 * the discover fragment's view and returns the activity intent the main screen started; opens()
 * compares that intent's target class.
 */
package com.norvatix.app.ui;

import android.content.Intent;
import android.view.View;

import com.norvatix.app.R;
import com.norvatix.app.fragment.DiscoverFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DiscoverFragmentTest {

    private ActivityController<MainActivity> controller;

    @After
    public void close() {
        controller.pause().stop().destroy();
        Screens.app().Logout();
    }

    private View discover;

    private Intent open(int entry) {
        discover.findViewById(entry).performClick();
        return shadowOf(controller.get()).getNextStartedActivity();
    }

    private void opens(int entry, Class<?> screen) {
        assertEquals(screen.getName(), open(entry).getComponent().getClassName());
    }

    @Test
    public void entriesOpenTheirScreensAfterTheLoginAndMobileChecks() {
        controller = Screens.main();
        controller.get().findViewById(R.id.footer_discovery).performClick();
        Screens.later(400);
        discover = Screens.fragment(controller.get().getSupportFragmentManager(), DiscoverFragment.class).getView();
        // The score layout is hidden on this logged-out start.
        assertEquals(View.GONE, discover.findViewById(R.id.layoutScore).getVisibility());
        opens(R.id.layoutLottery, LoginActivity.class);
        opens(R.id.layoutMall, LoginActivity.class);
        opens(R.id.layoutPlayRecord, SteamSearchActivity.class);

        Screens.login("Dee");
        opens(R.id.layoutLottery, LotteryActivity.class);
        opens(R.id.layoutTask, FreeTaskActivity.class);
        // The quiz entry opens a web screen on the bundled index.html, checked through its url
        // extra.
        assertEquals("file:///android_asset/index.html", open(R.id.layoutQuiz).getStringExtra("url"));
        Intent bind = open(R.id.layoutMall);
        assertEquals(SettingBindingAccount.class.getName(), bind.getComponent().getClassName());
        // Type 1 is the extra the mall entry passes to the binding screen while no mobile is
        // bound.
        assertEquals(1, bind.getIntExtra("type", 0));

        // Binding is set on the logged-in user object directly; the next mall tap then reaches the
        // mall.
        Screens.app().getLoggedInUser().setBindMobile(true);
        opens(R.id.layoutMall, MallActivity.class);
        opens(R.id.layoutQrcode, QrcodeActivity.class);
        opens(R.id.discover_active_picture, NewActiveActivity.class);
    }
}
