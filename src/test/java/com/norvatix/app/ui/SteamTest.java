/*
 * Robolectric tests for the player search screen and for binding a player from the user tab,
 * driven through real views and intents. Each test builds activities with Robolectric, acts on
 * them by setting text or performing clicks, and follows navigation by reading the next started
 * intent from the shadow. The search test depends on order: the history shown by a second search
 * screen comes from the searches made on the first one. The shared main controller is torn down
 * after every test, and the app is logged out so the next test starts logged out.
 */
package com.norvatix.app.ui;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norvatix.app.R;
import com.norvatix.app.bean.SteamUser;
import com.norvatix.app.bean.User;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;

import support.Jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SteamTest {

    /**
     * Only the binding test sets this, so it stays null in the search test and the teardown has to
     * check it before destroying.
     */
    private ActivityController<MainActivity> main;

    @After
    public void close() {
        if (main != null) {
            // Drives the activity through pause, stop and destroy in that order, as the lifecycle
            // requires.
            main.pause().stop().destroy();
        }
        // Logging out here keeps one test's login from showing up in a later test's user tab.
        Screens.app().Logout();
    }

    /** As the discover tab's play record entry opens it. */
    private static SteamSearchActivity openSearch() {
        // setup() runs create, start and resume, so the returned screen is already showing and its
        // views are in place.
        return Robolectric.buildActivity(SteamSearchActivity.class,
                new Intent(Screens.app(), SteamSearchActivity.class)).setup().get();
    }

    private static void search(SteamSearchActivity screen, String dota2Id) {
        EditText id = (EditText) screen.findViewById(R.id.etUserId);
        id.setText(dota2Id);
        // The lookup is triggered by the search IME action, as the keyboard's search key would
        // send it, not by a button.
        id.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private static String resultLine(SteamSearchActivity screen) {
        return ((TextView) screen.findViewById(R.id.tvResultNum)).getText().toString();
    }

    @Test
    public void searchesDota2PlayersKeepsThemAsHistoryAndOpensTheirRecords() {
        Jobs.server();
        SteamSearchActivity screen = openSearch();
        // A fresh screen keeps the result layout hidden until a query answers.
        assertEquals(View.GONE, screen.findViewById(R.id.layoutResult).getVisibility());
        search(screen, "105248644");
        // The lookup finishes asynchronously, so the count of 1 in the result line is awaited
        // through Jobs.until rather than asserted once.
        Jobs.until(() -> "结果（1）".equals(resultLine(screen)));
        assertEquals("Riverstone", ((SteamUser) ((ListView) screen.findViewById(R.id.lvUser)).getItemAtPosition(0)).getNick());
        // An id that matches nobody gives a count of 0, and the reopened screen below shows it was
        // not kept as history.
        search(screen, "1");
        Jobs.until(() -> "结果（0）".equals(resultLine(screen)));

        // A newly built screen opens in history mode with one entry, the player found above; the
        // empty search added nothing.
        SteamSearchActivity again = openSearch();
        assertEquals("历史记录（1）", resultLine(again));
        ListView history = (ListView) again.findViewById(R.id.lvUser);
        // Clicking history row 0 must start the record screen, carrying the player bean under the
        // steamUser extra.
        history.performItemClick(null, 0, 0);
        Intent record = shadowOf(again).getNextStartedActivity();
        assertEquals(PlayRecordActivity.class.getName(), record.getComponent().getClassName());
        assertEquals(105248644, ((SteamUser) record.getSerializableExtra("steamUser")).getDota2Id());

        // the player's pages: summary first, the record tab loads its own page
        PlayRecordActivity pages = Robolectric.buildActivity(PlayRecordActivity.class, record).setup().get();
        assertEquals("Riverstone", ((TextView) pages.findViewById(R.id.tvUserName)).getText().toString());
        // Each page is a web view loading a bundled asset page, with the player id passed in the
        // URL fragment.
        Jobs.until(() -> loaded(pages).contains("file:///android_asset/dota2_index.html#dota2id=105248644"));
        // The record tab's page appears among the loaded URLs only after this click, so the second
        // wait cannot pass early.
        pages.findViewById(R.id.layoutRecord).performClick();
        Jobs.until(() -> loaded(pages).contains("file:///android_asset/dota2_record.html#dota2id=105248644"));
    }

    /** The pages the player's web views have loaded. */
    private static java.util.List<String> loaded(PlayRecordActivity pages) {
        java.util.List<String> urls = new java.util.ArrayList<>();
        // Fragments that are null or have no view yet are skipped, so only pages that have been
        // laid out add a URL.
        for (android.support.v4.app.Fragment f : pages.getSupportFragmentManager().getFragments()) {
            if (f != null && f.getView() != null) {
                // getLastLoadedUrl gives only each web view's most recent load, so a page that
                // navigated on would no longer match.
                urls.add(shadowOf((WebView) f.getView().findViewById(R.id.webview)).getLastLoadedUrl());
            }
        }
        return urls;
    }

    /** The user tab's add entry opens the Steam sign-in; signing in there binds the player, and the tab lists it. */
    @Test
    public void aSteamPlayerBoundThroughTheSignInShowsInTheUserTab() throws Exception {
        main = Screens.main();
        User user = Screens.login("Sam");
        main.get().findViewById(R.id.footer_user).performClick();
        Screens.later(1500);
        AdapterView<?> bound = (AdapterView<?>) main.get().findViewById(R.id.hlvSteamUser);
        // Before binding, the list's single item is the add entry, so clicking position 0 opens
        // the sign-in screen rather than a record.
        Jobs.until(() -> bound.getAdapter().getCount() == 1);
        bound.performItemClick(null, 0, 0);
        Intent opener = shadowOf(main.get()).getNextStartedActivity();
        SteamUserBindActivity screen = Robolectric.buildActivity(SteamUserBindActivity.class, opener).setup().get();
        WebView web = (WebView) screen.findViewById(R.id.webViewSteam);
        String login = shadowOf(web).getLastLoadedUrl();
        // The sign-in URL carries the logged-in user's id, and that is how the binding is tied to
        // this account.
        assertEquals("https://oauth.gameportal.example/steam/login?userid=" + user.getUserId(), login);

        // the sign-in page's form, as the web view would send it
        HttpURLConnection form = (HttpURLConnection) new URL(login + "&dota2id=105248644").openConnection();
        // Redirects are turned off so the Location header, the URL the sign-in would send the web
        // view to, can be read and handed to the web view client by hand.
        form.setInstanceFollowRedirects(false);
        String close = form.getHeaderField("Location");
        // The client must intercept that URL by returning true, and handling it finishes the bind
        // screen with a confirming toast.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, close));
        assertTrue(screen.isFinishing());
        assertEquals("Steam account bound", ShadowToast.getTextOfLatestToast());

        // After binding, the list holds two items with the bound player at position 0, so the same
        // click now opens the record screen.
        Jobs.until(() -> bound.getAdapter().getCount() == 2);
        assertEquals("Riverstone", ((SteamUser) bound.getAdapter().getItem(0)).getNick());
        bound.performItemClick(null, 0, 0);
        Intent record = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(PlayRecordActivity.class.getName(), record.getComponent().getClassName());
    }
}
