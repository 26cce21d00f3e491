/*
 * Robolectric tests of the tv app through its first run, home tabs, subscriptions and user tab.
 * Screens are built through start(), which records each controller so teardown can destroy them
 * newest first. Navigation is followed by taking the application's next started intent and
 * building that screen from it. Some setup calls the HTTP API directly: get() fetches and parses a
 * JSON object, and register() chains a code request and a registration to create a user.
 * startAtHome() runs the first-run path of launcher, type picker, then home, and every test
 * reaches home through it.
 */
package com.selnedor.tv;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.norvatix.app.R;
import com.selnedor.tv.activity.LiveDetailActivity;
import com.selnedor.tv.activity.LoginActivity;
import com.selnedor.tv.activity.MainActivity;
import com.selnedor.tv.activity.NewVideoDetailActivity;
import com.selnedor.tv.activity.NewsDetailActivity;
import com.selnedor.tv.activity.QuizDetailActivity;
import com.selnedor.tv.activity.SwitchActivity;
import com.selnedor.tv.core.AppConfig;
import com.selnedor.tv.core.AppContext;
import com.selnedor.tv.event.UserLoginEvent;
import com.selnedor.tv.model.HomeVideoGroupModel;
import com.selnedor.tv.model.NewsSummaryModel;
import com.selnedor.tv.model.QuizSummaryModel;
import com.selnedor.tv.model.VideoSummaryModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import de.greenrobot.event.EventBus;
import support.Jobs;
import support.TvRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The tv app from its start (TvRunner: its manifest), against the server stand-in. */
@RunWith(TvRunner.class)
public class TvAppTest {

    /**
     * Base address of the HTTP API that get() and register() call directly, without going through
     * the app.
     */
    private static final String API = "https://api.example/api";

    /**
     * Every controller built by start(), in build order, so the teardown can walk them in reverse.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();
    private AppContext app;

    @Before
    public void startServer() {
        Jobs.server();
        app = (AppContext) RuntimeEnvironment.getApplication();
    }

    /** Destroyed screens leave the event bus, which outlives each test's app. */
    @After
    public void closeScreens() {
        // Destroying from the last started back to the first ends screens opened later before the
        // ones that opened them.
        for (int i = started.size() - 1; i >= 0; i--) {
            started.get(i).pause().stop().destroy();
        }
    }

    private <T extends Activity> ActivityController<T> start(Class<T> screen, Intent intent) {
        // setup() brings the screen up to resumed, and adding the controller here is what gets it
        // destroyed after the test.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        started.add(controller);
        return controller;
    }

    static Intent nextStarted(Class<? extends Activity> expected) {
        // Takes and consumes the next activity the application was asked to start, so each call
        // sees a different intent, and checks its target class.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static void waitMillis(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static void pick(AdapterView<?> list, int position) {
        // The row view is built from the adapter and passed in with the position as both position
        // and id, so listeners that read the clicked view or the id get real values.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @SuppressWarnings("unchecked")
    private static <T> T item(AdapterView<?> list, int position) {
        // The cast is unchecked, so a mismatch with the adapter's item type only fails where the
        // caller uses the result.
        return (T) list.getAdapter().getItem(position);
    }

    /** The game types from the server, once the switch screen has asked for them. */
    private static GridView gameTypes(SwitchActivity switcher) {
        // Half a second of looper time lets the picker ask the server before the three types are
        // awaited.
        waitMillis(500);
        GridView types = (GridView) switcher.findViewById(R.id.gvType);
        Jobs.until(() -> types.getAdapter().getCount() == 3);
        return types;
    }

    /** The first run: the launcher screen hands over to the game type picker, whose pick opens home. */
    private ActivityController<MainActivity> startAtHome(int typePosition) {
        // On the first run the launcher finishes at once and starts the type picker instead.
        assertTrue(start(MainActivity.class, null).get().isFinishing());
        SwitchActivity switcher = start(SwitchActivity.class, nextStarted(SwitchActivity.class)).get();
        // On the first run the picker shows no back control; reached from home, in the switching
        // test, it does.
        assertEquals(View.GONE, switcher.findViewById(R.id.layoutBack).getVisibility());
        pick(gameTypes(switcher), typePosition);
        assertTrue(switcher.isFinishing());
        // Picking a type finishes the picker and starts home, which is built through start() so it
        // is tracked for teardown.
        return start(MainActivity.class, nextStarted(MainActivity.class));
    }

    private static ListView videoGroups(Activity home, int count) {
        ListView groups = (ListView) home.findViewById(R.id.lvVideoGroup);
        Jobs.until(() -> groups.getAdapter().getCount() == count);
        return groups;
    }

    private static String firstVideoTitle(ListView groups) {
        return ((HomeVideoGroupModel) item(groups, 0)).getVideos().get(0).getTitle();
    }

    static JSONObject get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, "UTF-8")) {
            // With the \A delimiter, Scanner returns the whole stream as one token, so the full
            // body is parsed as a single JSON object.
            return JSON.parseObject(s.useDelimiter("\\A").next());
        }
    }

    /** A user registered with the server (mobile code, then reg), as UserModel. */
    static JSONObject register(String nick) throws Exception {
        // For example, a remainder of 12345 gives 100012345, and substring(1) keeps 00012345, so
        // the mobile is 13800012345.
        String mobile = "138" + String.valueOf(System.nanoTime() % 100000000 + 100000000).substring(1);
        // The code is taken from the send-code answer by deleting every non-digit from its
        // message, so any other digits in the message would end up in the code.
        String code = get(API + "/mobile/send/code?mobile=" + mobile).getString("message").replaceAll("\\D", "");
        // The reg answer holds the user as a JSON string in its content field, which is parsed a
        // second time.
        return JSON.parseObject(get(API + "/user/reg?mobile=" + mobile + "&nick=" + nick + "&pwd=secret&code=" + code)
                .getString("content"));
    }

    @Test
    public void firstRunPicksTheGameTypeLaterStartsAtHomeAndSwitchingReloadsIt() {
        // Picking position 1 stores game type id 2 and clears the first-run flag.
        ActivityController<MainActivity> home = startAtHome(1);
        assertFalse(AppConfig.getIsFirst(app));
        assertEquals(2, app.getCurGameType().getId());
        assertEquals("Holding the north gate", firstVideoTitle(videoGroups(home.get(), 3)));
        assertEquals(View.VISIBLE, home.get().findViewById(R.id.tvQuiz).getVisibility());

        // A second launch is no longer a first run, so it stays open and starts no other screen.
        assertFalse(start(MainActivity.class, null).get().isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());

        // Home is paused while the picker is on top and resumed afterwards, so its resume sees the
        // new type and reloads.
        home.pause();
        home.get().findViewById(R.id.layoutGameType).performClick();
        SwitchActivity switcher = start(SwitchActivity.class, nextStarted(SwitchActivity.class)).get();
        assertEquals(View.VISIBLE, switcher.findViewById(R.id.layoutBack).getVisibility());
        pick(gameTypes(switcher), 2);
        assertTrue(switcher.isFinishing());
        home.resume();
        // Position 2 gives type id 3, whose home hides both the quiz and the news tabs.
        assertEquals(3, AppConfig.getGameTypeId(app));
        ListView groups = videoGroups(home.get(), 3);
        // The group count may already be 3 before the reload lands, so the new first title is
        // awaited on its own.
        Jobs.until(() -> "Photo finish".equals(firstVideoTitle(groups)));
        assertEquals(View.GONE, home.get().findViewById(R.id.tvQuiz).getVisibility());
        assertEquals(View.GONE, home.get().findViewById(R.id.tvNews).getVisibility());
    }

    @Test
    public void homeTabsListTheGameTypeAndOpenTheirItems() {
        Activity home = startAtHome(0).get();
        ListView groups = videoGroups(home, 4);
        assertEquals(3, ((ViewPager) home.findViewById(R.id.vpBanner)).getAdapter().getCount());
        assertEquals(2, ((GridView) home.findViewById(R.id.gvTopChannel)).getAdapter().getCount());
        Object before = item(groups, 0);
        ((PullToRefreshBase<?>) home.findViewById(R.id.svVideo)).setRefreshing();
        // The identity check (!=) notices a new first group after the refresh even if its content
        // equals the old one.
        Jobs.until(() -> item(groups, 0) != before);
        // The hot group's row view is built from the adapter to reach the grid of videos inside
        // it.
        GridView hot = (GridView) groups.getAdapter().getView(0, null, groups).findViewById(R.id.gvVideo);
        pick(hot, 0);
        assertEquals(103, nextStarted(NewVideoDetailActivity.class).getIntExtra("videoId", 0));

        home.findViewById(R.id.tvLive).performClick();
        // The live grid sits inside a pull-to-refresh wrapper, and getRefreshableView gives the
        // GridView whose adapter holds the lives.
        GridView lives = ((PullToRefreshAdapterViewBase<GridView>) home.findViewById(R.id.gvLive)).getRefreshableView();
        Jobs.until(() -> lives.getAdapter().getCount() == 1);
        pick(lives, 0);
        assertEquals(501, nextStarted(LiveDetailActivity.class).getIntExtra("videoId", 0));

        home.findViewById(R.id.tvNews).performClick();
        // The news and quiz lists exist only once their tabs have been clicked, so the view lookup
        // is awaited before the list itself.
        Jobs.until(() -> home.findViewById(R.id.lvNews) != null);
        ListView news = (ListView) home.findViewById(R.id.lvNews);
        Jobs.until(() -> news.getAdapter().getCount() == 2);
        pick(news, 0);
        assertEquals(202, ((NewsSummaryModel) nextStarted(NewsDetailActivity.class).getSerializableExtra("summary")).getId());

        home.findViewById(R.id.tvQuiz).performClick();
        Jobs.until(() -> home.findViewById(R.id.lvQuiz) != null);
        ListView quizzes = ((PullToRefreshAdapterViewBase<ListView>) home.findViewById(R.id.lvQuiz)).getRefreshableView();
        Jobs.until(() -> quizzes.getAdapter().getCount() == 2);
        pick(quizzes, 1);
        assertEquals(301, ((QuizSummaryModel) nextStarted(QuizDetailActivity.class).getSerializableExtra("quiz")).getId());
    }

    @Test
    public void subscriptionsListTheLoggedInUsersLivesAndVideos() throws Exception {
        JSONObject user = register("Sam");
        // The new user's id and token make up the session query that the sub calls send.
        String session = "uid=" + user.get("userId") + "&token=" + user.getString("userToken");
        // Two subscriptions are made directly with the server, one with type 2 and one with type
        // 1, and each must answer with code 0.
        assertEquals(0, get(API + "/user/sub?" + session + "&subID=1&type=2").getIntValue("code"));
        assertEquals(0, get(API + "/user/sub?" + session + "&subID=2&type=1").getIntValue("code"));

        Activity home = startAtHome(0).get();
        // For a guest the subscribe entry opens login; a good login finishes that screen, and
        // home's live list then loads.
        home.findViewById(R.id.layoutSubscribe).performClick();
        LoginActivity login = start(LoginActivity.class, nextStarted(LoginActivity.class)).get();
        ((EditText) login.findViewById(R.id.etMobile)).setText(user.getString("mobile"));
        ((EditText) login.findViewById(R.id.etPassword)).setText("secret");
        login.findViewById(R.id.btnLogin).performClick();
        Jobs.until(login::isFinishing);
        ListView lives = ((PullToRefreshAdapterViewBase<ListView>) home.findViewById(R.id.lvLive)).getRefreshableView();
        Jobs.until(() -> lives.getAdapter().getCount() == 2);
        assertEquals("Ranked climb", ((VideoSummaryModel) item(lives, 1)).getTitle());

        // The video tab is found through the subscribe pager's parent view, which holds the tab
        // headers.
        TextView videoTab = (TextView) ((View) home.findViewById(R.id.vpSubscribe).getParent()).findViewById(R.id.tvVideo);
        videoTab.performClick();
        Jobs.until(() -> home.findViewById(R.id.lvVideo) != null);
        ListView videos = ((PullToRefreshAdapterViewBase<ListView>) home.findViewById(R.id.lvVideo)).getRefreshableView();
        // Three video rows are expected, and positions 1 and 2 are checked by title.
        Jobs.until(() -> videos.getAdapter().getCount() == 3);
        assertEquals("Holding the north gate", ((VideoSummaryModel) item(videos, 1)).getTitle());
        assertEquals("When the jungle goes wrong", ((VideoSummaryModel) item(videos, 2)).getTitle());
    }

    @Test
    public void userTabShowsLoginThenTheUserAndFollowsTheNetwork() throws Exception {
        Activity home = startAtHome(0).get();
        home.findViewById(R.id.layoutSubscribe).performClick();
        // The intent is consumed here so the next check reads only the user tab's own login
        // intent.
        nextStarted(LoginActivity.class);
        home.findViewById(R.id.layoutUser).performClick();
        waitMillis(500);
        View userPage = home.findViewById(R.id.layoutAnonymous);
        assertEquals(View.VISIBLE, userPage.getVisibility());
        home.findViewById(R.id.tvLogin).performClick();
        nextStarted(LoginActivity.class);

        JSONObject user = register("Ada");
        // Instead of going through the login screen, the id and token are written into AppConfig
        // and a UserLoginEvent is posted, and the user tab answers by showing the user.
        AppConfig.setUserId(app, user.getIntValue("userId"));
        AppConfig.setUserToken(app, user.getString("userToken"));
        EventBus.getDefault().post(new UserLoginEvent());
        TextView name = (TextView) home.findViewById(R.id.tvUsername);
        Jobs.until(() -> "Ada".equals(name.getText().toString()));
        assertEquals(View.GONE, userPage.getVisibility());
        assertEquals("ID:" + user.get("userId"), ((TextView) home.findViewById(R.id.tvUserId)).getText().toString());
        assertEquals("0", ((TextView) home.findViewById(R.id.tvGold)).getText().toString());

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // Three network states are tried in turn: Wi-Fi gives type 2 with no limit, no active
        // network gives type 1 with a limit and a disconnected toast, and mobile gives type 3 with
        // a limit.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Jobs.until(() -> app.getNetworkType() == 2);
        assertFalse(app.isNetworkLimited());
        // Null active network info means there is no connection at all.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Jobs.until(() -> app.getNetworkType() == 1);
        assertTrue(app.isNetworkLimited());
        assertEquals(app.getString(R.string.network_disconnected), ShadowToast.getTextOfLatestToast());
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Jobs.until(() -> app.getNetworkType() == 3);
        assertTrue(app.isNetworkLimited());
    }
}
