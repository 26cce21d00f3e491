/*
 * Checks that AppContext keeps the login as string properties. Saving a User marks the app logged
 * in and check-in and lottery counts update; Logout clears the properties and resets the id to -1,
 * and onCreate rebuilds the login from stored properties.
 */
package com.norvatix.app.core;

import com.norvatix.app.bean.User;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppContextTest {

    private final AppContext app = (AppContext) RuntimeEnvironment.getApplication();

    /** AppConfig keeps the first test's context, so a login stored by one test would outlive it. */
    @After
    public void logout() {
        app.Logout();
    }

    @Test
    public void loginIsSavedAsPropertiesAndLogoutForgetsIt() {
        // A null user saves nothing and leaves the app logged out.
        app.saveLoginInfo(null);
        assertFalse(app.isLogin());

        User user = new User();
        user.setUserId(7);
        user.setToken("t7");
        user.setGold(120);
        user.setPassword("digest");
        user.setLottery(2);
        app.saveLoginInfo(user);
        assertTrue(app.isLogin());
        assertEquals(7, app.getLoginId());
        assertEquals("t7", app.getLoginToken());
        // Numbers are stored as text, so the gold 120 reads back as "120".
        assertEquals("120", app.getProperty("user.gold"));
        assertEquals("digest", app.getProperty("user.password"));

        assertFalse(app.isCheckin());
        app.checkIn();
        assertTrue(app.isCheckin());
        app.addLotteryNum();
        // The lottery count was saved as 2 with the user, so one addLotteryNum makes 3.
        assertEquals(3, app.getLotteryNum());

        app.Logout();
        assertFalse(app.isLogin());
        assertEquals(-1, app.getLoginId());
        assertNull(app.getLoggedInUser());
        assertNull(app.getProperty("user.gold"));
    }

    @Test
    public void aStoredLoginIsRestoredOnStart() {
        app.setProperty("user.uid", "9");
        app.setProperty("user.token", "t9");
        app.setProperty("user.isBindMobile", "true");
        // The properties are written first because onCreate is what reads them back; the string
        // "true" becomes the user's bound-mobile flag.
        app.onCreate();
        assertTrue(app.isLogin());
        assertEquals(9, app.getLoginId());
        assertTrue(app.getLoggedInUser().isBindMobile());
    }
}
