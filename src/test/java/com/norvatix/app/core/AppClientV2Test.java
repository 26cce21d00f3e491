/*
 * Registers a fresh mail account through AppClientV2, logs in with the right and a wrong password,
 * and checks that the login carries the registered user id and the MD5 digest of the password.
 */
package com.norvatix.app.core;

import com.norvatix.app.bean.User;
import com.welvivio.app.utils.MD5;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import support.Jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class AppClientV2Test {

    @Test
    public void registeredUserLogsInAndAWrongPasswordIsRefused() {
        Jobs.server();
        AppContext app = (AppContext) RuntimeEnvironment.getApplication();
        // nanoTime gives each run a new mail address to register.
        String mail = "e" + System.nanoTime() + "@mail.example";

        User registered = AppClientV2.register(app, 1, mail, "Echo", "secret", null, null, null, null, null, null);
        assertEquals("Echo", registered.getUserName());

        User user = AppClientV2.login(app, 1, mail, null, null, "secret", null, null, null, null, null, null);
        assertEquals(registered.getUserId(), user.getUserId());
        // getBytes() uses the platform charset, which for the ASCII "secret" gives the same bytes
        // as UTF-8.
        assertEquals(MD5.getMessageDigest("secret".getBytes()), user.getPassword());

        // A wrong password yields null rather than an exception.
        assertNull(AppClientV2.login(app, 1, mail, null, null, "wrong", null, null, null, null, null, null));
        Jobs.noCleartextCredentials();
    }
}
