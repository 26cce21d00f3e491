/*
 * Drives the news and quiz screens under Robolectric through the home tabs that open them, and
 * checks each screen against what the API answers for the same user. Screens go through start,
 * which records their controllers so closeScreens can pause, stop and destroy them newest first
 * and then clear the stored user. The helpers chain: homeTab walks the first-run switch screen to
 * home, news and quizzes open a tab's list and wait for its rows, and quiz and option reach into
 * the quiz detail's nested lists. Logins go through logIn, which stores the id and token, posts
 * UserLoginEvent and waits for the app to hold the user. Direct get calls with session let a test
 * set up or check server state around the UI.
 */
package com.selnedor.tv;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.norvatix.app.R;
import com.selnedor.tv.activity.LoginActivity;
import com.selnedor.tv.activity.MainActivity;
import com.selnedor.tv.activity.NewsCommentActivity;
import com.selnedor.tv.activity.NewsDetailActivity;
import com.selnedor.tv.activity.QuizDetailActivity;
import com.selnedor.tv.activity.QuizRecordActivity;
import com.selnedor.tv.activity.SwitchActivity;
import com.selnedor.tv.core.AppConfig;
import com.selnedor.tv.core.AppContext;
import com.selnedor.tv.event.UserLoginEvent;
import com.selnedor.tv.model.BetOptionGroupModel;
import com.selnedor.tv.model.CommentModel;
import com.selnedor.tv.model.QuizSummaryModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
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

import static com.selnedor.tv.TvAppTest.get;
import static com.selnedor.tv.TvAppTest.nextStarted;
import static com.selnedor.tv.TvAppTest.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The tv app's news detail and comments, quiz detail with its bets, and quiz records, opened from the home tabs. */
@RunWith(TvRunner.class)
public class TvNewsQuizTest {

    /**
     * Base of the API URLs the tests call directly; the article page checked in the first test is
     * fetched from another host.
     */
    private static final String API = "https://api.example/api";

    /**
     * Controllers of the screens this test started, in start order; closeScreens walks it
     * backwards so later screens go down before the ones that opened them.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();
    /**
     * Cast to AppContext so tests can read the logged-in user and clear it afterwards.
     */
    private AppContext app;

    @Before
    public void startServer() {
        // Jobs.server() runs before the application is read, ahead of every screen and request the
        // test makes.
        Jobs.server();
        app = (AppContext) RuntimeEnvironment.getApplication();
    }

    /** Destroyed screens leave the event bus; the user logged in here logs out. */
    @After
    public void closeScreens() {
        // Each controller goes through pause, stop and destroy in the order the platform uses when
        // an activity closes.
        for (int i = started.size() - 1; i >= 0; i--) {
            started.get(i).pause().stop().destroy();
        }
        // A stored id of -1 together with a null app user leaves the next test starting logged
        // out.
        AppConfig.setUserId(app, -1);
        app.setUser(null);
    }

    /**
     * setup runs the activity through its create, start and resume steps before it is returned;
     * recording the controller is what lets closeScreens tear it down later.
     */
    private <T extends Activity> T start(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        started.add(controller);
        return controller.get();
    }

    /**
     * Throws ClassCastException if the view with this id is not a TextView, and
     * NullPointerException if no view under root has the id.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Searches from the window's decor view, so views outside the content layout are found as
     * well.
     */
    private static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /** A seeded user (stubs/server/data.json) logged in with its mobile and password, as UserModel. */
    private static JSONObject seeded(String mobile) throws Exception {
        // Logs in over the API with the shared password and returns the parsed content object,
        // whose userId and userToken feed session and logIn.
        return JSON.parseObject(get(API + "/user/login?type=1&mobile=" + mobile + "&pwd=secret").getString("content"));
    }

    private static String session(JSONObject user) {
        // Query fragment naming the user to the API, appended after other parameters with a
        // leading &; e.g. userId 7 and token abc give uid=7&token=abc.
        return "uid=" + user.get("userId") + "&token=" + user.get("userToken");
    }

    /** Logs the user in as the login screen leaves it: stored id and token, and the app loads the user. */
    private void logIn(JSONObject user) {
        // Stored before the event is posted, so the id and token are already in place when
        // UserLoginEvent is handled.
        AppConfig.setUserId(app, user.getIntValue("userId"));
        AppConfig.setUserToken(app, user.getString("userToken"));
        EventBus.getDefault().post(new UserLoginEvent());
        // Returns only once the app reports a logged-in user, so the caller's next clicks run as
        // that user.
        Jobs.until(() -> app.getLoggedInUser() != null);
    }

    /** The first game type's home, on the first run, with the tab of this id open. */
    private Activity homeTab(int tab) {
        // This first MainActivity opens the switch screen; nextStarted then takes that intent and
        // it is started here.
        start(MainActivity.class, null);
        SwitchActivity switcher = start(SwitchActivity.class, nextStarted(SwitchActivity.class));
        // Half a second of main-looper time runs the switch screen's delayed work before its grid
        // is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        GridView types = (GridView) switcher.findViewById(R.id.gvType);
        // Three game types are expected; picking position 0 opens a second MainActivity, the home
        // the tests use.
        Jobs.until(() -> types.getAdapter().getCount() == 3);
        pick(types, 0);
        Activity home = start(MainActivity.class, nextStarted(MainActivity.class));
        // The tab is chosen by clicking its view, e.g. R.id.tvNews or R.id.tvQuiz.
        home.findViewById(tab).performClick();
        return home;
    }

    private NewsDetailActivity news(int position) {
        Activity home = homeTab(R.id.tvNews);
        // The news list only exists once the tab's content is in place, so the wait comes before
        // the lookup.
        Jobs.until(() -> home.findViewById(R.id.lvNews) != null);
        ListView news = (ListView) home.findViewById(R.id.lvNews);
        // Two rows are expected: position 0 opens article 202, checked in the first test, and
        // position 1 the article the comment test posts to.
        Jobs.until(() -> news.getAdapter().getCount() == 2);
        pick(news, position);
        return start(NewsDetailActivity.class, nextStarted(NewsDetailActivity.class));
    }

    private ListView quizzes() {
        Activity home = homeTab(R.id.tvQuiz);
        Jobs.until(() -> home.findViewById(R.id.lvQuiz) != null);
        // lvQuiz is a pull-to-refresh wrapper; its rows live in the refreshable ListView inside
        // it, hence the unchecked cast.
        ListView quizzes = ((PullToRefreshAdapterViewBase<ListView>) home.findViewById(R.id.lvQuiz)).getRefreshableView();
        // quiz opens row 1, so fewer than two rows would fail there.
        Jobs.until(() -> quizzes.getAdapter().getCount() == 2);
        return quizzes;
    }

    private QuizDetailActivity quiz(ListView quizzes) {
        // Row 1 is the quiz the bet and record tests use; its detail is started from the intent
        // the click left behind.
        pick(quizzes, 1);
        return start(QuizDetailActivity.class, nextStarted(QuizDetailActivity.class));
    }

    /** The row of a side (0: A, 1: B) in an option group of the quiz detail, as the list shows it now. */
    private static View option(QuizDetailActivity detail, int group, int side) {
        ListView groups = (ListView) detail.findViewById(R.id.lvBetOptionGroup);
        // Each group row holds its own ListView of options; rows are built with a null
        // convertView, so a second call after a bet reads the adapter's current data rather than
        // an old row.
        ListView options = (ListView) groups.getAdapter().getView(group, null, groups).findViewById(R.id.lvBetOption);
        return options.getAdapter().getView(side, null, options);
    }

    /** The intent as a device hands it over: its extras copied through a parcel, not shared with the opener. */
    private static Intent parceled(Intent intent) {
        // Writing the intent into a parcel and reading it back gives new extra objects, so changes
        // the opened screen makes to them do not reach the opener's copies.
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // Writing leaves the position at the end of the data; without this rewind createFromParcel
        // would read nothing back.
        parcel.setDataPosition(0);
        return Intent.CREATOR.createFromParcel(parcel);
    }

    private static String page(String url) throws Exception {
        try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, "UTF-8")) {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // body; an empty body makes next() throw NoSuchElementException.
            return s.useDelimiter("\\A").next();
        }
    }

    @Test
    public void newsDetailLoadsTheArticleCollectsAndUncollects() throws Exception {
        // Row 0 opens article 202; its detail loads the page URL into the pull-to-refresh WebView.
        NewsDetailActivity detail = news(0);
        WebView web = ((PullToRefreshWebView) detail.findViewById(R.id.wvNews)).getRefreshableView();
        // Robolectric's WebView renders nothing, so the test checks the URL it was handed and
        // fetches that page itself.
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals("http://static.videoportal.example/news/202.html", url);
        assertTrue(page(url).contains("<h1>Spring cup final recap</h1>"));
        // Waits for the comment count label to show the text matching the server's count for this
        // article before the collect steps.
        Jobs.until(() -> "0条评论".equals(text(detail, R.id.tvCommentCount)));

        // Collecting while logged out opens LoginActivity instead; nextStarted takes that intent
        // so it is not left for a later lookup.
        detail.findViewById(R.id.layoutCollect).performClick();
        nextStarted(LoginActivity.class);
        // The user is registered over the API and logged in directly rather than through the login
        // screen.
        JSONObject user = TvAppTest.register("Nell");
        logIn(user);
        // The same tap, now logged in, adds the favourite; each toast is then matched by the
        // server's isFav for this user.
        detail.findViewById(R.id.layoutCollect).performClick();
        Jobs.until(() -> "Collected".equals(ShadowToast.getTextOfLatestToast()));
        // The detail request carries the session so the answer's isFav concerns this user.
        String shown = API + "/news/detail?id=202&" + session(user);
        assertTrue(JSON.parseObject(get(shown).getString("content")).getBooleanValue("isFav"));
        detail.findViewById(R.id.layoutCollect).performClick();
        Jobs.until(() -> "Removed".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(JSON.parseObject(get(shown).getString("content")).getBooleanValue("isFav"));
    }

    @Test
    public void newsCommentsPageAndOnePostedComesFirstWhileEmptyTextIsRefused() throws Exception {
        // Eleven comments posted over the API before the screen opens give a count of 11, one more
        // than the ten a page holds.
        JSONObject user = TvAppTest.register("Olga");
        for (int i = 1; i <= 11; i++) {
            get(API + "/comment/pub?type=2&id=201&" + session(user) + "&content=Point+" + i);
        }
        // Logged in before opening, so posting from the comment screen needs no login detour.
        logIn(user);
        NewsDetailActivity detail = news(1);
        Jobs.until(() -> "11条评论".equals(text(detail, R.id.tvCommentCount)));
        detail.findViewById(R.id.tvCommentCount).performClick();
        // Parceling the intent means the detail's count updating later cannot come from both
        // screens sharing one extras object.
        NewsCommentActivity comments = start(NewsCommentActivity.class, parceled(nextStarted(NewsCommentActivity.class)));
        PullToRefreshListView view = (PullToRefreshListView) comments.findViewById(R.id.lvComment);
        ListView list = view.getRefreshableView();
        // 1 + 10: one leading row besides the first page of ten comments; the comments start at
        // index 1.
        Jobs.until(() -> list.getAdapter().getCount() == 1 + 10);
        assertEquals("11条评论", text(comments, R.id.tvTitle));

        comments.findViewById(R.id.layoutSendComment).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Sending with empty text shows the empty-input toast and leaves the dialog open for the
        // text set next.
        dialog.findViewById(R.id.tvSend).performClick();
        assertEquals(app.getString(R.string.input_comment_empty), ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.etComment)).setText("Good read");
        dialog.findViewById(R.id.tvSend).performClick();
        // The new comment appears at index 1, right after the leading row, ahead of the eleven
        // older ones.
        Jobs.until(() -> "Good read".equals(((CommentModel) list.getAdapter().getItem(1)).getContent()));
        // Both the comment screen's title and the still-open detail's count move from the 11 text
        // to the 12 text.
        assertEquals("12条评论", text(comments, R.id.tvTitle));
        assertEquals("12条评论", text(detail, R.id.tvCommentCount));

        // Pulling up loads the next page; with 12 comments it adds the last two, so index 12 holds
        // the first comment posted.
        TvVideoDetailTest.pullUp(view);
        Jobs.until(() -> list.getAdapter().getCount() == 1 + 12);
        assertEquals("Point 1", ((CommentModel) list.getAdapter().getItem(12)).getContent());
    }

    @Test
    public void aBetGoesThroughTheDialogAndLowersTheGoldWhileEmptyOrTooLargeAmountsAreRefused() throws Exception {
        QuizDetailActivity detail = quiz(quizzes());
        ListView groups = (ListView) detail.findViewById(R.id.lvBetOptionGroup);
        // This quiz has two option groups; the second is titled First blood.
        Jobs.until(() -> groups.getAdapter().getCount() == 2);
        assertEquals("First blood", ((BetOptionGroupModel) groups.getAdapter().getItem(1)).getTitle());
        assertEquals("Blue Owls", text(option(detail, 0, 1), R.id.tvBetOption));
        // option(detail, 0, 1) is side B of group 0; betting on it while logged out sends the user
        // to LoginActivity.
        option(detail, 0, 1).findViewById(R.id.tvBet).performClick();
        nextStarted(LoginActivity.class);

        logIn(seeded("13900000001"));
        // Gold is read after login so the refused amount and the final balance are measured
        // against this user's own balance.
        int gold = app.getLoggedInUser().getGold().intValue();
        option(detail, 0, 1).findViewById(R.id.tvBet).performClick();
        Dialog bet = ShadowDialog.getLatestDialog();
        assertTrue(bet.isShowing());
        // Betting with no amount draws the empty-amount toast.
        bet.findViewById(R.id.tvBet).performClick();
        assertEquals(app.getString(R.string.input_bet_amount_empty), ShadowToast.getTextOfLatestToast());
        EditText amount = (EditText) bet.findViewById(R.id.etBetAmount);
        // One more than the user holds is refused; e.g. with 100 gold, 101 draws the not-enough
        // toast.
        amount.setText(String.valueOf(gold + 1));
        bet.findViewById(R.id.tvBet).performClick();
        assertEquals(app.getString(R.string.input_bet_amount_not_enough), ShadowToast.getTextOfLatestToast());
        // 40 passes both checks and brings up a confirmation AlertDialog, whose positive button
        // places the bet.
        amount.setText("40");
        bet.findViewById(R.id.tvBet).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The app's user loses exactly the 40 staked, e.g. 100 becomes 60, and the bet dialog has
        // closed.
        Jobs.until(() -> app.getLoggedInUser().getGold().intValue() == gold - 40);
        assertFalse(bet.isShowing());
        // After the bet, side B's button takes a new label and its bet count reads 1, while side A
        // of the same group keeps the first label.
        Jobs.until(() -> "追加".equals(text(option(detail, 0, 1), R.id.tvBet)));
        assertEquals("1", text(option(detail, 0, 1), R.id.tvBetCount));
        assertEquals("押注", text(option(detail, 0, 0), R.id.tvBet));
    }

    @Test
    public void quizRecordsListTheUsersBetsNewestFirstWithTheirResultsAndPage() throws Exception {
        JSONObject user = seeded("13900000002");
        for (int i = 0; i < 9; i++) {
            // Nine 1-gold bets on quiz 301, option 1, team 1 fill the record list before any
            // screen opens.
            assertEquals(0, get(API + "/quiz/bet?ctid=301&optionId=1&teamId=1&amount=1&" + session(user)).getIntValue("code"));
        }
        // 92 gold is refused as more than the user holds; betting team 2 on the same option is
        // refused because team 1 is already chosen.
        assertEquals("Not enough gold", get(API + "/quiz/bet?ctid=301&optionId=1&teamId=1&amount=92&" + session(user)).getString("message"));
        assertEquals("You picked the other side", get(API + "/quiz/bet?ctid=301&optionId=1&teamId=2&amount=1&" + session(user)).getString("message"));
        logIn(user);
        ListView quizzes = quizzes();
        // Once the user is logged in, row 1's summary marks the quiz as bet on.
        assertTrue(((QuizSummaryModel) quizzes.getAdapter().getItem(1)).getIsBet());
        quiz(quizzes).findViewById(R.id.tvQuizRecord).performClick();
        QuizRecordActivity records = start(QuizRecordActivity.class, nextStarted(QuizRecordActivity.class));
        PullToRefreshListView view = (PullToRefreshListView) records.findViewById(R.id.lvQuizRecord);
        ListView list = view.getRefreshableView();
        // One leading row plus a page of ten; the newest record sits at index 1 and the page ends
        // at index 10.
        Jobs.until(() -> list.getAdapter().getCount() == 1 + 10);
        View newest = list.getAdapter().getView(1, null, list);
        // The newest record is a bet on the winner option with the fail marker shown; index 10 is
        // a first-blood bet with its result block hidden.
        assertEquals("Winner: Red Wolves", text(newest, R.id.tvBetOption));
        assertEquals(View.VISIBLE, newest.findViewById(R.id.tvFail).getVisibility());
        View lost = list.getAdapter().getView(10, null, list);
        assertEquals("First blood: Iron Wall", text(lost, R.id.tvBetOption));
        assertEquals(View.GONE, lost.findViewById(R.id.layoutResultInfo).getVisibility());

        // Pulling up adds one record, making eleven; that one shows its result block with odds 1.5
        // and bonus 75.
        TvVideoDetailTest.pullUp(view);
        Jobs.until(() -> list.getAdapter().getCount() == 1 + 11);
        View won = list.getAdapter().getView(11, null, list);
        assertEquals("Siege league week 3", text(won, R.id.tvTitle));
        assertEquals(View.VISIBLE, won.findViewById(R.id.layoutResultInfo).getVisibility());
        assertEquals("1.5", text(won, R.id.tvOdds));
        assertEquals("75", text(won, R.id.tvBonus));
    }
}
