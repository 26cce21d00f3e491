/*
 * Robolectric tests of the keyword search screen and its older counterpart, driven through their
 * views as a user would drive them. Each test opens the screen with an intent like its opener's,
 * types or taps a query, and checks each expectation after the condition passed to Jobs.until.
 * Search history is kept in the app database, so the @Before step empties it and the history
 * assertions start from nothing. One test shrinks the static SearchActivity.PAGE_SIZE and puts it
 * back in a finally block, because a static field is shared by every screen in the process.
 */
package com.norvatix.app.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norvatix.app.R;
import com.norvatix.app.bean.SearchHistory;
import com.norvatix.app.bean.Video;
import com.norvatix.app.core.AppContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import support.Jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    private final AppContext app = (AppContext) RuntimeEnvironment.getApplication();

    /**
     * Empties the stored search history so the history test sees only its own two queries and no
     * rows left by earlier tests.
     */
    @Before
    public void noHistory() throws Exception {
        Jobs.server();
        app.getDbManager().deleteSearchHistory();
    }

    /** As MainActivity's header search button opens it: gtype only on the channel tab. */
    private SearchActivity open(Integer gtype) {
        // The intent is built against the application context, and gtype is added only when a
        // value is given, so a null argument leaves the extra out entirely.
        Intent intent = new Intent(app, SearchActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (gtype != null) {
            intent.putExtra("gtype", gtype);
        }
        return Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
    }

    /**
     * Fills the query box and presses the search button, the same path a user takes, so the
     * screen's own handling of the query runs.
     */
    private static void search(SearchActivity screen, String query) {
        ((EditText) screen.findViewById(R.id.search_query)).setText(query);
        screen.findViewById(R.id.search_ok).performClick();
    }

    /**
     * The pull-to-refresh wrapper holds the real ListView; positions used below count its refresh
     * row as 0.
     */
    private static ListView results(SearchActivity screen) {
        return ((PullToRefreshListView) screen.findViewById(R.id.search_item_listview)).getRefreshableView();
    }

    /** The titles listed under the pull-to-refresh row. */
    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<String>();
        // Starts at 1 to skip the refresh row; with two videos loaded getCount() is 3 and the loop
        // reads positions 1 and 2.
        for (int i = 1; i < list.getCount(); i++) {
            titles.add(((Video) list.getItemAtPosition(i)).getTitle());
        }
        return titles;
    }

    /** The list stops scrolling with its end in view, as after a fling. */
    private static void scrollToEnd(ListView list) {
        // Calls the list's own scroll listener directly: a visible range from 0 covering all rows
        // shows the last item, then the idle state is reported as a finished fling would report
        // it.
        AbsListView.OnScrollListener listener = shadowOf(list).getOnScrollListener();
        listener.onScroll(list, 0, list.getCount(), list.getCount());
        listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    @Test
    public void keywordSearchListsTheGamesMatchingVideosPagesInOrderAndOpensOne() {
        SearchActivity screen = open(null);
        // An empty query must not search, so the result panel stays GONE.
        search(screen, "");
        assertEquals(View.GONE, screen.findViewById(R.id.search_result).getVisibility());

        // Saved so the finally block can restore the shared static value even if an assertion
        // fails.
        int pageSize = SearchActivity.PAGE_SIZE;
        SearchActivity.PAGE_SIZE = 2; // pages of two, so the two seeded matches fill the first one
        try {
            search(screen, "THE");
            ListView list = results(screen);
            Jobs.until(() -> titles(list).size() == 2);
            assertEquals("[Triple kill at the river, When the jungle goes wrong]", titles(list).toString());

            // Asking for a second page brings nothing new: the screen shows its no-results toast
            // and keeps the two rows.
            scrollToEnd(list);
            Jobs.until(() -> "对不起，没有找到你要看的片！".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(2, titles(list).size());

            // Switching to time order reloads the list; the wait keys on the first title changing,
            // since the count stays 2 either way.
            screen.findViewById(R.id.order_by_time).performClick();
            Jobs.until(() -> titles(list).get(0).startsWith("When"));
            assertEquals("[When the jungle goes wrong, Triple kill at the river]", titles(list).toString());
        } finally {
            SearchActivity.PAGE_SIZE = pageSize;
        }

        // Position 1 is the first video row after the refresh row; under time order that is the
        // jungle video, whose id 102 the detail intent must carry.
        results(screen).performItemClick(null, 1, 0);
        // peek waits without consuming the started intent, so getNextStartedActivity can still
        // take it below.
        Jobs.until(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(102, detail.getIntExtra("videoId", 0));
    }

    @Test
    public void searchesAreKeptInHistoryReusedByATapAndDeleted() throws Exception {
        // Two searches on one screen store two history rows; finishing the screen leaves them in
        // the database for the next one.
        SearchActivity first = open(null);
        search(first, "river");
        search(first, "jungle");
        first.finish();

        SearchActivity screen = open(null);
        // Focusing the query box is what brings up the history panel.
        screen.findViewById(R.id.search_query).requestFocus();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.search_content_layout).getVisibility());
        ListView history = (ListView) screen.findViewById(R.id.search_content_listview);
        // Newest first: jungle, searched last, sits at position 0.
        assertEquals("jungle", ((SearchHistory) history.getItemAtPosition(0)).getContent());
        assertEquals("river", ((SearchHistory) history.getItemAtPosition(1)).getContent());

        // Tapping position 1 runs the river search again, which matches one video.
        history.performItemClick(null, 1, 0);
        Jobs.until(() -> titles(results(screen)).size() == 1);
        assertEquals("Triple kill at the river", titles(results(screen)).get(0));

        // A long click on position 0 deletes the jungle row from the database and leaves river.
        history.getOnItemLongClickListener().onItemLongClick(history, null, 0, 0);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        List<SearchHistory> kept = app.getDbManager().querySearchHistoryForList();
        assertEquals(1, kept.size());
        assertEquals("river", kept.get(0).getContent());

        // The clear-all button is looked up under the history list because it lives in that list's
        // footer.
        history.findViewById(R.id.search_clear_all).performClick();
        assertTrue(app.getDbManager().querySearchHistoryForList().isEmpty());
        assertEquals(1, history.getCount()); // the footer alone
    }

    @Test
    public void theAdvertisementSlotAndHotKeywordsLoadFromTheServer() {
        // gtype 1 opens the screen as from the channel tab; slot 1 turns visible once the hot
        // keywords arrive, while slot 4 is left INVISIBLE.
        SearchActivity screen = open(1);
        Button hot = (Button) screen.findViewById(R.id.search_hot_btn1);
        Jobs.until(() -> hot.getVisibility() == View.VISIBLE);
        assertEquals("Laning basics", hot.getText().toString());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.search_hot_btn4).getVisibility());

        View ad = screen.findViewById(R.id.search_ad_2);
        // The ad view carries its target URL as its tag, and a click starts an ACTION_VIEW intent
        // for that same URL.
        assertEquals("http://home-site.example/events/new-season", ad.getTag());
        ad.performClick();
        Intent web = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://home-site.example/events/new-season", web.getDataString());

        // A hot keyword button runs a search for its own text, which matches exactly one video of
        // that title.
        hot.performClick();
        Jobs.until(() -> titles(results(screen)).size() == 1);
        assertEquals("Laning basics", titles(results(screen)).get(0));
    }

    /** The older search screen, opened the same way, searches through AppClientV2 and opens VideoDetail. */
    @Test
    public void theOlderSearchScreenFindsVideosAndOpensOne() {
        // The older screen takes gtype 0 and hands the whole Video to the detail screen as a
        // serializable extra instead of an id; check id 104 is the gate match.
        Search screen = Robolectric.buildActivity(Search.class,
                new Intent(app, Search.class).putExtra("gtype", 0).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)).setup().get();
        ((EditText) screen.findViewById(R.id.search_query)).setText("gate");
        screen.findViewById(R.id.search_ok).performClick();
        ListView list = ((PullToRefreshListView) screen.findViewById(R.id.search_item_listview)).getRefreshableView();
        Jobs.until(() -> titles(list).size() == 1);
        assertEquals("Holding the north gate", titles(list).get(0));

        list.performItemClick(null, 1, 0);
        Jobs.until(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoDetail.class.getName(), detail.getComponent().getClassName());
        assertEquals(104, ((Video) detail.getSerializableExtra("video")).getCheckId());
    }
}
