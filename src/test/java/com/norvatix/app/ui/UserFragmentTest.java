/*
 * Robolectric test of the main screen's user tab in its logged-out and logged-in states. It shows
 * the tab by clicking the footer, checks which container is visible, and follows each entry
 * through the next intent the main activity started. The login happens partway through, and the
 * tab is then left for home and shown again so it reflects the new user.
 */
package com.norvatix.app.ui;

import android.content.Intent;
import android.view.View;

import com.norvatix.app.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

import support.Jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserFragmentTest {

    /**
     * Each test must assign this, because the teardown destroys it without a null check.
     */
    private ActivityController<MainActivity> controller;

    @After
    public void close() {
        controller.pause().stop().destroy();
        // Logging out keeps this test's login out of later tests that share the application.
        Screens.app().Logout();
    }

    /**
     * Clicks the view with the given id and returns the activity intent that click started;
     * Robolectric gives null if it started none.
     */
    private Intent open(int entry) {
        controller.get().findViewById(entry).performClick();
        return shadowOf(controller.get()).getNextStartedActivity();
    }

    private void showUserTab() {
        controller.get().findViewById(R.id.footer_user).performClick();
        Screens.later(1500);
    }

    @Test
    public void showsTheLoggedOutStateAndTheUsersDataOnceLoggedIn() {
        controller = Screens.main();
        MainActivity main = controller.get();
        showUserTab();
        View loggedIn = main.findViewById(R.id.loginContainer);
        // Logged out, the logged-in container is gone and the gold, coin and level counters all
        // read 0.
        assertEquals(View.GONE, loggedIn.getVisibility());
        assertTrue(Screens.texts(main.findViewById(R.id.user_gold_container).getRootView())
                .containsAll(Arrays.asList("金币 0", "玖果币 0", "等级 0")));
        assertEquals(LoginActivity.class.getName(), open(R.id.btnLogin).getComponent().getClassName());
        assertEquals(RegisterActivity.class.getName(), open(R.id.btnRegister).getComponent().getClassName());
        // While logged out, the favorites entry leads to login instead of the favorites list.
        assertEquals(LoginActivity.class.getName(), open(R.id.mine_favorites_rl).getComponent().getClassName());

        Screens.login("Uma");
        // Switching to home and back makes the user tab show again after the login, so its
        // logged-in state is read afresh.
        main.findViewById(R.id.footer_home).performClick();
        Screens.later(400);
        showUserTab();
        Jobs.until(() -> loggedIn.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, main.findViewById(R.id.anonymousContainer).getVisibility());
        assertTrue(Screens.texts(loggedIn).contains("Uma"));
        Intent favorites = open(R.id.mine_favorites_rl);
        assertEquals(RecordActivity.class.getName(), favorites.getComponent().getClassName());
        // Favorites opens the record list with type 3; getIntExtra's default of 0 means a missing
        // extra fails this check.
        assertEquals(3, favorites.getIntExtra("type", 0));
        assertEquals(DownloadActivity.class.getName(), open(R.id.mine_download_rl).getComponent().getClassName());
    }
}
