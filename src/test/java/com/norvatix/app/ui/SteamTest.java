package com.norvatix.app.ui;

import android.content.Intent;
import android.webkit.WebView;

import com.norvatix.app.R;
import com.norvatix.app.bean.SteamUser;
import com.norvatix.app.bean.User;
import com.norvatix.app.core.AppClientV2;
import com.norvatix.app.core.AppContext;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import support.Jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SteamTest {

    private final AppContext app = (AppContext) RuntimeEnvironment.getApplication();

    @After
    public void logout() {
        app.Logout();
    }

    /** The user tab's add entry opens the Steam sign-in; signing in there binds the player to the account. */
    @Test
    public void signingInToSteamBindsThePlayerToTheLoggedInUser() throws Exception {
        Jobs.server();
        User user = AppClientV2.register(app, 1, "s" + System.nanoTime() + "@mail.example", "Sam", "pw",
                null, null, null, null, null, null);
        app.saveLoginInfo(user);
        SteamUserBindActivity screen = Robolectric.buildActivity(SteamUserBindActivity.class,
                new Intent(app, SteamUserBindActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)).setup().get();
        WebView web = (WebView) screen.findViewById(R.id.webViewSteam);
        String login = shadowOf(web).getLastLoadedUrl();
        assertEquals("http://oauth.gameportal.example/steam/login?userid=" + user.getUserId(), login);

        // the sign-in page's form, as the web view would send it
        HttpURLConnection form = (HttpURLConnection) new URL(login + "&dota2id=105248644").openConnection();
        form.setInstanceFollowRedirects(false);
        String close = form.getHeaderField("Location");
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, close));

        assertTrue(screen.isFinishing());
        assertEquals("Steam account bound", ShadowToast.getTextOfLatestToast());
        List<SteamUser> bound = AppClientV2.getUser(app, user.getUserId(), user.getToken()).getDota2Bind();
        assertEquals("Riverstone", bound.get(0).getNick());
        assertEquals(105248644, bound.get(0).getDota2Id());
    }
}
