/*
 * Drives account, settings, collection, download and search screens under Robolectric as a user
 * reaches them from home and its user tab. Every test starts with a Wi-Fi connection; screens go
 * through start, which records their controllers for closeScreens, and opened takes the intent the
 * last click started, checks its class and starts it. Actions answered by a toast go through
 * toastAfterClicking, which clears old toasts first. The download test also hands started service
 * intents to one DownloadService controller, and holds download threads with Gate, an event bus
 * subscriber blocking on a latch, so it can inspect and change state between chunks.
 */
package com.selnedor.tv;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norvatix.app.R;
import com.selnedor.tv.activity.CollectionActivity;
import com.selnedor.tv.activity.DownloadActivity;
import com.selnedor.tv.activity.ForgetPasswordActivity;
import com.selnedor.tv.activity.LoginActivity;
import com.selnedor.tv.activity.MainActivity;
import com.selnedor.tv.activity.NewVideoDetailActivity;
import com.selnedor.tv.activity.RegisterActivity;
import com.selnedor.tv.activity.SearchActivity;
import com.selnedor.tv.activity.SettingActivity;
import com.selnedor.tv.activity.SwitchActivity;
import com.selnedor.tv.core.AppConfig;
import com.selnedor.tv.core.AppContext;
import com.selnedor.tv.event.VideoDownloadingEvent;
import com.selnedor.tv.model.NewsSummaryModel;
import com.selnedor.tv.model.VideoDownloadModel;
import com.selnedor.tv.model.VideoSummaryModel;
import com.selnedor.tv.service.DownloadService;
import com.selnedor.tv.widget.media.VideoView;
import com.kyleduo.switchbutton.SwitchButton;
import com.umeng.fb.FeedbackAgent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import de.greenrobot.event.EventBus;

import support.Jobs;
import support.TvRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The tv app's account, settings, collections, downloads and search, opened as its home and user tab open them. */
@RunWith(TvRunner.class)
public class TvUserTest {

    /**
     * Base of the API URLs the tests call directly.
     */
    private static final String API = "https://api.example/api";

    private final List<ActivityController<?>> started = new ArrayList<>();
    private AppContext app;

    @Before
    public void startServerOnWifi() {
        // Jobs.server() runs before the application is read and before the network is set.
        Jobs.server();
        app = (AppContext) RuntimeEnvironment.getApplication();
        // The app sees a connected Wi-Fi network before any screen starts.
        network(ConnectivityManager.TYPE_WIFI);
    }

    /** Destroyed screens leave the event bus; a user logged in here logs out. */
    @After
    public void closeScreens() {
        // Each controller goes through pause, stop and destroy, newest first.
        for (int i = started.size() - 1; i >= 0; i--) {
            started.get(i).pause().stop().destroy();
        }
        AppConfig.setUserId(app, -1);
        // downloads is only set once a test handed a service intent over, so tests without
        // downloads skip this.
        if (downloads != null) {
            downloads.destroy();
        }
    }

    /** Connects to a network of this type (-1: none) and waits until the app has followed. */
    private void network(int type) {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // type -1 removes the active network; any other type becomes a connected NetworkInfo of
        // that type.
        shadowOf(connectivity).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
        // The connectivity broadcast prompts the app to re-read the network; the wait then checks
        // its resulting type code.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Expected codes are 1 with no network, 2 for Wi-Fi and 3 for any other type; e.g.
        // network(ConnectivityManager.TYPE_MOBILE) waits for 3.
        Jobs.until(() -> app.getNetworkType() == (type < 0 ? 1 : type == ConnectivityManager.TYPE_WIFI ? 2 : 3));
    }

    private <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setup runs create, start and resume; recording the controller lets closeScreens destroy
        // the screen.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        started.add(controller);
        return controller.get();
    }

    /** The screen the last click opened, started with the intent its opener built. */
    private <T extends Activity> T opened(Class<T> screen) {
        // Takes the oldest started intent not yet taken; a different class name fails the test
        // here rather than on a later lookup.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return start(screen, intent);
    }

    private static void waitMillis(long millis) {
        // Advances the main looper's clock, running posted work that falls due within the time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void pick(AdapterView<?> list, int position) {
        // Builds a fresh row and passes the position as both position and id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Clicks the view and waits for the toast the answer brings. */
    private static String toastAfterClicking(Activity screen, int id) {
        // Clearing first means the wait below ends only on a toast shown after this click.
        ShadowToast.reset();
        screen.findViewById(id).performClick();
        Jobs.until(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Home on the first run, with the first game type picked. */
    private MainActivity home() {
        // This first MainActivity opens the switch screen, which opened then checks and starts.
        start(MainActivity.class, null);
        SwitchActivity switcher = opened(SwitchActivity.class);
        waitMillis(500);
        GridView types = (GridView) switcher.findViewById(R.id.gvType);
        // Three game types are expected; picking the first opens a second home, the one returned.
        Jobs.until(() -> types.getAdapter().getCount() == 3);
        pick(types, 0);
        return opened(MainActivity.class);
    }

    /** The detail of the first video of the home's hot group. */
    private NewVideoDetailActivity hotVideo(MainActivity home) {
        ListView groups = (ListView) home.findViewById(R.id.lvVideoGroup);
        Jobs.until(() -> groups.getAdapter().getCount() > 0);
        // The first group row's own grid of videos is built fresh, and its first video is tapped.
        pick((GridView) groups.getAdapter().getView(0, null, groups).findViewById(R.id.gvVideo), 0);
        return opened(NewVideoDetailActivity.class);
    }

    /** The user tab of home, once it has loaded. */
    private MainActivity userTab() {
        MainActivity home = home();
        home.findViewById(R.id.layoutUser).performClick();
        // Half a second of main-looper time lets the user tab load before callers look inside it.
        waitMillis(500);
        return home;
    }

    /** The login screen from the user tab. */
    private LoginActivity login(MainActivity home) {
        home.findViewById(R.id.tvLogin).performClick();
        return opened(LoginActivity.class);
    }

    /** Asks for an SMS code on a register or password screen and returns the code the toast tells. */
    private static String smsCode(Activity screen, String mobile) {
        type(screen, R.id.etMobile, mobile);
        // Every non-digit is stripped from the toast, so a toast such as Code 123456 yields
        // 123456; a toast without digits gives an empty string.
        return toastAfterClicking(screen, R.id.btnVerificationCode).replaceAll("\\D", "");
    }

    private static String newMobile() {
        // nanoTime mod 10^8 plus 10^8 is a nine-digit number starting with 1; dropping that digit
        // keeps eight digits with leading zeros, e.g. 1234 gives 100001234, then 00001234, then
        // 13900001234.
        return "139" + String.valueOf(System.nanoTime() % 100000000 + 100000000).substring(1);
    }

    @Test
    public void registerWithTheSmsCodeLogOutAndLogInAgainThirdPartyAnswersNotInstalled() {
        MainActivity home = userTab();
        // Before login the anonymous layout is visible on the user tab.
        assertEquals(View.VISIBLE, home.findViewById(R.id.layoutAnonymous).getVisibility());
        LoginActivity login = login(home);
        login.findViewById(R.id.tvRegister).performClick();
        RegisterActivity register = opened(RegisterActivity.class);
        String mobile = newMobile();
        String code = smsCode(register, mobile);
        type(register, R.id.etUsername, "Kim");
        type(register, R.id.etPassword, "first1");
        type(register, R.id.etPasswordAgain, "first1");
        // A code certain to differ from the real one: 000001 when the real code is 000000,
        // otherwise 000000.
        type(register, R.id.etVerificationCode, code.equals("000000") ? "000001" : "000000");
        assertEquals("Wrong verification code", toastAfterClicking(register, R.id.btnRegister));
        // The refused code leaves no one logged in.
        assertFalse(AppConfig.isLogin(app));
        type(register, R.id.etVerificationCode, code);
        assertEquals("Registered", toastAfterClicking(register, R.id.btnRegister));
        // Registering finishes both the register and login screens, and home then shows the new
        // name.
        assertTrue(register.isFinishing() && login.isFinishing());
        TextView name = (TextView) home.findViewById(R.id.tvUsername);
        Jobs.until(() -> "Kim".equals(name.getText().toString()));

        home.findViewById(R.id.layoutSetting).performClick();
        SettingActivity settings = opened(SettingActivity.class);
        // Logging out finishes settings, clears the login and brings back the anonymous layout.
        settings.findViewById(R.id.btnLogout).performClick();
        assertTrue(settings.isFinishing());
        assertFalse(AppConfig.isLogin(app));
        Jobs.until(() -> home.findViewById(R.id.layoutAnonymous).getVisibility() == View.VISIBLE);

        login = login(home);
        type(login, R.id.etMobile, mobile);
        type(login, R.id.etPassword, "wrong1");
        assertEquals("Wrong mobile number or password", toastAfterClicking(login, R.id.btnLogin));
        assertFalse(AppConfig.isLogin(app));
        // The QQ quick-login button answers with the third-party cancel toast and logs no one in.
        assertEquals(app.getString(R.string.third_part_login_cancel), toastAfterClicking(login, R.id.layoutFastLoginQQ));
        type(login, R.id.etPassword, "first1");
        assertEquals("Logged in", toastAfterClicking(login, R.id.btnLogin));
        assertTrue(login.isFinishing());
        // A successful login finishes the login screen and hides the anonymous layout again.
        Jobs.until(() -> home.findViewById(R.id.layoutAnonymous).getVisibility() == View.GONE);
        assertEquals("Kim", name.getText().toString());
    }

    @Test
    public void forgottenPasswordIsResetWithTheSmsCodeAndLogsIn() throws Exception {
        JSONObject user = TvAppTest.register("Lee");
        LoginActivity login = login(userTab());
        login.findViewById(R.id.tvForgetPassword).performClick();
        ForgetPasswordActivity reset = opened(ForgetPasswordActivity.class);
        String code = smsCode(reset, user.getString("mobile"));
        type(reset, R.id.etVerificationCode, code);
        type(reset, R.id.etPassword, "second2");
        type(reset, R.id.etPasswordAgain, "second2");
        assertEquals("Password changed", toastAfterClicking(reset, R.id.btnSubmit));
        assertTrue(reset.isFinishing());

        type(login, R.id.etMobile, user.getString("mobile"));
        // The user was registered with the password secret, which the reset has replaced.
        type(login, R.id.etPassword, "secret");
        assertEquals("Wrong mobile number or password", toastAfterClicking(login, R.id.btnLogin));
        type(login, R.id.etPassword, "second2");
        assertEquals("Logged in", toastAfterClicking(login, R.id.btnLogin));
        // The stored id is the registered user's, showing the login came from the reset account.
        assertEquals(user.getIntValue("userId"), AppConfig.getUserId(app));
    }

    @Test
    public void settingsKeepTheSwitchesThatPlayAndMobileDataObeyClearTheCacheAndSendFeedback() throws Exception {
        MainActivity home = userTab();
        File cached = new File(app.getCacheDir(), "picture.png");
        // A 3072-byte file in the cache dir shows as 3.0K, i.e. 3072 / 1024; clearing deletes it
        // and the label drops to 0K.
        Files.write(cached.toPath(), new byte[3072]);
        home.findViewById(R.id.layoutSetting).performClick();
        SettingActivity settings = opened(SettingActivity.class);
        // The logout button is hidden while no one is logged in.
        assertEquals(View.GONE, settings.findViewById(R.id.btnLogout).getVisibility());
        assertEquals("3.0K", text(settings, R.id.tvCache));
        settings.findViewById(R.id.layoutCache).performClick();
        assertFalse(cached.exists());
        assertEquals("0K", text(settings, R.id.tvCache));

        // One tap each turns push off, mobile data on and autoplay off, as the asserts below
        // confirm.
        settings.findViewById(R.id.btnPush).performClick();
        settings.findViewById(R.id.btnMobileData).performClick();
        settings.findViewById(R.id.btnAutoPlay).performClick();
        assertFalse(AppConfig.getPushEnabled(app));
        assertTrue(AppConfig.getMobileDataEnabled(app));
        assertFalse(AppConfig.getAutoPlayEnabled(app));
        network(ConnectivityManager.TYPE_MOBILE);
        // With mobile data allowed, a mobile network does not mark the app as network-limited.
        assertFalse(app.isNetworkLimited());
        settings.findViewById(R.id.layoutFeedback).performClick();
        // Opening feedback leaves a loginId in the FeedbackAgent's contact info.
        assertTrue(new FeedbackAgent(app).getUserInfo().getContact().containsKey("loginId"));
        settings.findViewById(R.id.layoutBack).performClick();
        assertTrue(settings.isFinishing());

        // A new settings screen shows the three switch values read back from AppConfig.
        settings = start(SettingActivity.class, new Intent(home, SettingActivity.class));
        assertFalse(((SwitchButton) settings.findViewById(R.id.btnPush)).isChecked());
        assertTrue(((SwitchButton) settings.findViewById(R.id.btnMobileData)).isChecked());
        assertFalse(((SwitchButton) settings.findViewById(R.id.btnAutoPlay)).isChecked());
        // With autoplay off, the hot video's player gets a duration but is still not playing half
        // a second later.
        VideoView player = (VideoView) hotVideo(home).findViewById(R.id.video_view);
        Jobs.until(() -> player.getDuration() > 0);
        waitMillis(500);
        assertFalse(player.isPlaying());
    }

    /** Logs in as a user registered with the server, as the login screen leaves it. */
    private JSONObject logIn(String nick) throws Exception {
        // Only AppConfig is set and no login event is posted, so only screens opened afterwards
        // see the user.
        JSONObject user = TvAppTest.register(nick);
        AppConfig.setUserId(app, user.getIntValue("userId"));
        AppConfig.setUserToken(app, user.getString("userToken"));
        return user;
    }

    /** Confirms the delete dialog that the row's more icon opens. */
    private static void deleteRow(ListView list, int position) {
        // The row is built fresh; its more icon opens a menu dialog, delete there opens a
        // confirmation AlertDialog, and its positive button confirms.
        View row = list.getAdapter().getView(position, null, list);
        row.findViewById(R.id.ivMore).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvDelete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void collectionsListVideosAndNewsAndDeleteThemOneByOne() throws Exception {
        JSONObject user = logIn("Max");
        String session = API + "/user/fav?uid=" + user.get("userId") + "&token=" + user.getString("userToken");
        // Favourites added over the API: videos 101 and 103 as type 1 and news 201 as type 2; a
        // code of 0 marks each as accepted.
        for (String favourite : new String[]{"favID=101&type=1", "favID=103&type=1", "favID=201&type=2"}) {
            assertEquals(0, TvAppTest.get(session + "&" + favourite).getIntValue("code"));
        }
        userTab().findViewById(R.id.layoutCollection).performClick();
        CollectionActivity collections = opened(CollectionActivity.class);
        ListView videos = ((PullToRefreshListView) collections.findViewById(R.id.lvVideo)).getRefreshableView();
        // Three rows for two videos: one leading row, then the favourites, with video 103 at index
        // 1.
        Jobs.until(() -> videos.getAdapter().getCount() == 3);
        assertEquals("Laning basics", ((VideoSummaryModel) videos.getAdapter().getItem(1)).getTitle());
        deleteRow(videos, 1);
        Jobs.until(() -> videos.getAdapter().getCount() == 2);
        assertEquals("Triple kill at the river", ((VideoSummaryModel) videos.getAdapter().getItem(1)).getTitle());
        deleteRow(videos, 1);
        Jobs.until(() -> videos.getAdapter().getCount() == 1);

        collections.findViewById(R.id.tvNews).performClick();
        ListView news = ((PullToRefreshListView) collections.findViewById(R.id.lvNews)).getRefreshableView();
        Jobs.until(() -> news.getAdapter().getCount() == 2);
        pick(news, 1);
        // Tapping the news row passes its summary as a Serializable extra; id 201 shows the tapped
        // row matches the favourite.
        assertEquals(201, ((NewsSummaryModel) shadowOf(app).getNextStartedActivity().getSerializableExtra("summary")).getId());
        deleteRow(news, 1);
        Jobs.until(() -> news.getAdapter().getCount() == 1);
        // Removing the favourite again over the API is refused, showing the screen's delete
        // reached the server.
        assertEquals("Not collected", TvAppTest.get(API + "/user/delfav?uid=" + user.get("userId") + "&token="
                + user.getString("userToken") + "&favId=201&type=2").getString("message"));
    }

    /** The download service, created when the app first starts it. */
    private ServiceController<DownloadService> downloads;

    /** Hands the service intents that the app started to the download service, as the system does. */
    private void runStartedServices() {
        // Drains every queued service intent; only the first creates the service, so later intents
        // reach the same instance.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (downloads == null) {
                downloads = Robolectric.buildService(DownloadService.class, intent).create();
            }
            // Start id 0 with no flags delivers the intent to the service's start command.
            downloads.withIntent(intent).startCommand(0, 0);
        }
    }

    /** Holds the download threads at their progress reports while closed. */
    public static class Gate {
        /**
         * volatile because the test swaps in a new latch from its own thread while download
         * threads read this field.
         */
        volatile CountDownLatch open = new CountDownLatch(1);
        /**
         * Number of onEvent calls blocked on the latch right now; the test waits on it to know a
         * report is held.
         */
        final AtomicInteger held = new AtomicInteger();

        /**
         * Registered without a thread mode, EventBus calls this on the posting thread, so the
         * download thread itself blocks until the latch opens.
         */
        public void onEvent(VideoDownloadingEvent event) throws InterruptedException {
            held.incrementAndGet();
            open.await();
            held.decrementAndGet();
        }
    }

    /** Taps the first row of a download list. */
    private static View tapRow(ListView list, int id) {
        // Built fresh so it shows current data; returned so the caller can read views in it.
        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(id).performClick();
        return row;
    }

    @Test
    public void videoDownloadsInChunksPausesStopsOffNetworkResumesAndIsDeleted() throws Exception {
        MainActivity home = home();
        // Service intents that home started are handed over before any download begins.
        runStartedServices();
        NewVideoDetailActivity detail = hotVideo(home);
        Jobs.until(() -> "Laning basics".equals(text(detail, R.id.tvTitle)));
        // The download folder gets StatFs figures of 1000 blocks, giving the app a free-space
        // answer there.
        ShadowStatFs.registerStats(AppConfig.getDownloadFolder(app), 1000, 1000, 1000);
        Gate gate = new Gate();
        // Registered before the download tap, so the very first progress report is caught.
        EventBus.getDefault().register(gate);
        try {
            detail.findViewById(R.id.layoutDownload).performClick();
            Jobs.until(() -> ShadowDialog.getLatestDialog() != null);
            pick((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.resolution_lv), 0);
            // The database record for video 103 shows the download was queued; the service intent
            // is then handed over.
            Jobs.until(() -> app.getDbManager().queryVideoDownloadByVideoId(103) != null);
            runStartedServices();
            // One download thread is now blocked at its first progress report.
            Jobs.until(() -> gate.held.get() == 1);

            home.findViewById(R.id.layoutUser).performClick();
            waitMillis(500);
            home.findViewById(R.id.layoutDownload).performClick();
            DownloadActivity screen = opened(DownloadActivity.class);
            screen.findViewById(R.id.tvDownloading).performClick();
            ListView downloading = (ListView) screen.findViewById(R.id.lvDownloading);
            assertEquals(1, downloading.getAdapter().getCount());
            // While held, the row reads state 2 and its progress bar 100 after the tap.
            assertEquals(2, ((VideoDownloadModel) downloading.getAdapter().getItem(0)).getState());
            assertEquals(100, ((ProgressBar) tapRow(downloading, R.id.layoutVideo).findViewById(R.id.pbPercent)).getProgress());
            runStartedServices();
            // Once the gate opens after the row tap, the record reaches state 3 with no first
            // chunk file on disk.
            gate.open.countDown();
            Jobs.until(() -> ((VideoDownloadModel) downloading.getAdapter().getItem(0)).getState() == 3);
            assertFalse(new File(folder(), "103_0.flv").exists());

            // A fresh latch for the next hold, since the old one is already open.
            gate.open = new CountDownLatch(1);
            tapRow(downloading, R.id.layoutVideo);
            runStartedServices();
            // Two onEvent calls are blocked on the new latch together, with one 16 KiB chunk on
            // disk.
            Jobs.until(() -> gate.held.get() == 2);
            assertEquals(16 * 1024, new File(folder(), "103_0.flv").length());
            // Losing the network while they are held leaves the record at state 3.
            network(-1);
            assertEquals(3, app.getDbManager().queryVideoDownloadByVideoId(103).getState());
            gate.open.countDown();
            network(ConnectivityManager.TYPE_WIFI);
            // Back on Wi-Fi, another row tap and the handed-over intent take the record to state
            // 4.
            tapRow(downloading, R.id.layoutVideo);
            runStartedServices();
            Jobs.until(() -> app.getDbManager().queryVideoDownloadByVideoId(103).getState() == 4);
        } finally {
            // Opening the latch before unregistering lets any still-blocked thread finish even
            // when an assertion failed.
            gate.open.countDown();
            EventBus.getDefault().unregister(gate);
        }
        for (int i = 0; i < 10; i++) {
            // Ten chunk files of 16 KiB each, 103_0.flv through 103_9.flv, make up the finished
            // video.
            assertEquals(16 * 1024, new File(folder(), "103_" + i + ".flv").length());
        }
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The first notification's content intent is a PendingIntent; its saved intent opens the
        // download screen as tapping the notification would.
        Intent opener = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();
        DownloadActivity screen = start(DownloadActivity.class, opener);
        ListView downloaded = (ListView) screen.findViewById(R.id.lvDownloaded);
        assertEquals(1, downloaded.getAdapter().getCount());
        deleteRow(downloaded, 0);
        Jobs.until(() -> downloaded.getAdapter().getCount() == 0);
        // Deleting the downloaded row removes the video's folder and its database record.
        assertFalse(folder().exists());
        assertNull(app.getDbManager().queryVideoDownloadByVideoId(103));
    }

    private File folder() {
        return new File(AppConfig.getDownloadFolder(app), "103");
    }

    private static void search(Activity screen, String keyword) {
        type(screen, R.id.etKeyword, keyword);
        ((EditText) screen.findViewById(R.id.etKeyword)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void searchFindsVideosAndNewsByKeywordPagesAndKeepsReusesAndClearsTheHistory() {
        home().findViewById(R.id.layoutSearch).performClick();
        Intent opener = shadowOf(app).getNextStartedActivity();
        SearchActivity screen = start(SearchActivity.class, opener);
        // A first search screen starts with no history.
        assertEquals(0, ((ListView) screen.findViewById(R.id.lvSearchHistory)).getAdapter().getCount());
        search(screen, "A");
        PullToRefreshGridView grid = (PullToRefreshGridView) screen.findViewById(R.id.gvVideo);
        GridView videos = grid.getRefreshableView();
        // The first page shows 10 videos and pulling up brings the total to 13, so the second page
        // adds 3.
        Jobs.until(() -> videos.getAdapter().getCount() == 10);
        TvVideoDetailTest.pullUp(grid);
        Jobs.until(() -> videos.getAdapter().getCount() == 13);
        pick(videos, 12);
        // The detail receives the tapped video's id as its videoId extra.
        assertEquals(((VideoSummaryModel) videos.getAdapter().getItem(12)).getId(), opened(NewVideoDetailActivity.class).getIntent().getIntExtra("videoId", 0));

        screen.findViewById(R.id.tvNews).performClick();
        // The news tab hides the video grid and lists 4 results for the same keyword.
        assertEquals(View.GONE, grid.getVisibility());
        ListView news = ((PullToRefreshListView) screen.findViewById(R.id.lvNews)).getRefreshableView();
        Jobs.until(() -> news.getAdapter().getCount() == 4);
        pick(news, 3);
        assertEquals(((NewsSummaryModel) news.getAdapter().getItem(3)).getId(),
                ((NewsSummaryModel) shadowOf(app).getNextStartedActivity().getSerializableExtra("summary")).getId());
        screen.findViewById(R.id.tvBack).performClick();
        assertTrue(screen.isFinishing());

        screen = start(SearchActivity.class, opener);
        ListView history = (ListView) screen.findViewById(R.id.lvSearchHistory);
        // A new screen from the same opener lists two history entries.
        assertEquals(2, history.getAdapter().getCount());
        // Picking entry 0 puts A back in the keyword box and searches again, filling the grid with
        // 10 videos.
        pick(history, 0);
        assertEquals("A", text(screen, R.id.etKeyword));
        GridView again = ((PullToRefreshGridView) screen.findViewById(R.id.gvVideo)).getRefreshableView();
        Jobs.until(() -> again.getAdapter().getCount() == 10);

        screen = start(SearchActivity.class, opener);
        history = (ListView) screen.findViewById(R.id.lvSearchHistory);
        // Picking entry 1 on a fresh screen empties the list after 100 ms and leaves no history in
        // the database.
        pick(history, 1);
        waitMillis(100);
        assertEquals(0, history.getAdapter().getCount());
        assertTrue(app.getDbManager().queryAllSearchHistory().isEmpty());
    }
}
