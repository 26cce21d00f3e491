/*
 * Drives the JgApp JavaScript bridge of a WebViewFragmentActivity page the way the bundled
 * information.html calls it. It checks that each bridge method opens the screen it names, that
 * sharing ends in the WeChat-unavailable toast, that encrypt signs a query as Sign does, that
 * getUserInfo answers into the page and that openWin opens a second page. next() runs the main
 * looper's queued tasks before reading the started intent, so screens started from posted work are
 * seen too.
 */
package com.norvatix.app.common;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.norvatix.app.R;
import com.norvatix.app.core.AppClientV2;
import com.norvatix.app.core.AppContext;
import com.norvatix.app.ui.ImageViewerActivity;
import com.norvatix.app.ui.LoginActivity;
import com.norvatix.app.ui.VideoDetailActivity;
import com.norvatix.app.ui.WebViewFragmentActivity;
import com.welvivio.app.utils.Sign;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import support.Jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class JsInterfaceTest {

    private final AppContext app = (AppContext) RuntimeEnvironment.getApplication();

    /** The WebViews under a view, in order. */
    static List<WebView> webViews(View view, List<WebView> found) {
        // Walks depth-first with each view before its children, filling and returning the same
        // list, so index 0 is the first WebView met in that walk.
        if (view instanceof WebView) {
            found.add((WebView) view);
        }
        // The instanceof test sits in the loop condition, so a view that is not a ViewGroup runs
        // no iterations.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            webViews(((ViewGroup) view).getChildAt(i), found);
        }
        return found;
    }

    /** The next screen the app started, after the bridge's messages ran. */
    Intent next() {
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric removes the intent it returns here, so each call sees only the next screen
        // started since the previous one.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void thePagesCallsReachTheScreensTheyName() throws Exception {
        Jobs.server();
        String url = AppContext.getAssetsPath() + "information.html#InfoID=201";
        WebViewFragmentActivity screen = Robolectric.buildActivity(WebViewFragmentActivity.class,
                new Intent(app, WebViewFragmentActivity.class).putExtra("url", url)).setup().get();
        WebView page = webViews(screen.getWindow().getDecorView(), new ArrayList<WebView>()).get(0);
        assertEquals(url, shadowOf(page).getLastLoadedUrl());
        try (InputStream in = app.getAssets().open("information.html")) {
            // Proves the bundled page really calls JgApp.UIPicture, so the bridge calls below
            // match what the page sends; the \A delimiter reads the whole asset as one token.
            assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("JgApp.UIPicture("));
        }
        // Fetched under JgApp, the name the page uses, and cast to JsInterface so its methods can
        // be called directly as the page would.
        JsInterface bridge = (JsInterface) shadowOf(page).getJavascriptInterface("JgApp");

        bridge.UIPicture("{\"imgUrls\":[\"http://static.videoportal.example/img/n201.jpg\"],\"index\":\"0\"}");
        Intent viewer = next();
        assertEquals(ImageViewerActivity.class.getName(), viewer.getComponent().getClassName());
        // The index arrives as the string "0" and is passed on as a string extra.
        assertEquals("0", viewer.getStringExtra(ImageViewerActivity.EXTRA_INDEX));

        bridge.UIPlayer("{\"videoType\":\"2\",\"video\":{\"checked_id\":101,\"title\":\"Triple kill\"}}");
        Intent video = next();
        assertEquals(VideoDetailActivity.class.getName(), video.getComponent().getClassName());
        // The video's checked_id 101 becomes the int extra videoId.
        assertEquals(101, video.getIntExtra("videoId", 0));

        bridge.UILogin("u1");
        Intent login = next();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("root", login.getStringExtra("name"));

        bridge.UIShare("{\"title\":\"News\",\"url\":\"" + url + "\",\"text\":\"News 201\"}");
        // The share stops at the WeChat check; the expected toast is the WeChat-unavailable
        // string.
        Jobs.until(() -> app.getString(R.string.wechat_client_inavailable).equals(ShadowToast.getTextOfLatestToast()));

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("ctid", "301");
        params.put("user_id", "7");
        // With the pairs ctid=301 and user_id=7, Sign digests "ctid=301&user_id=7" (names sorted),
        // so encrypt must return the same query with that digest after &sign=.
        assertEquals("ctid=301&user_id=7&sign=" + Sign.sign(params), bridge.encrypt("ctid=301&user_id=7"));

        String mail = "j" + System.nanoTime() + "@mail.example";
        AppClientV2.register(app, 1, mail, "Jodie", "secret", null, null, null, null, null, null);
        app.saveLoginInfo(AppClientV2.login(app, 1, mail, null, null, "secret", null, null, null, null, null, null));
        bridge.getUserInfo("u2", true);
        // The answer is looked for in the page's last loaded URL, where the logged-in nickname
        // Jodie should appear.
        Jobs.until(() -> String.valueOf(shadowOf(page).getLastLoadedUrl()).contains("Jodie"));
        // Logs out so the saved login does not carry into other tests.
        app.Logout();

        bridge.openWin("{\"name\":\"rule\",\"url\":\"rule.html\"}");
        shadowOf(Looper.getMainLooper()).idle();
        // Index 1 is the second WebView in the walk, the one openWin loaded; its URL is the assets
        // path plus rule.html.
        assertEquals(AppContext.getAssetsPath() + "rule.html",
                shadowOf(webViews(screen.getWindow().getDecorView(), new ArrayList<WebView>()).get(1)).getLastLoadedUrl());
    }
}
