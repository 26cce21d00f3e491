/*
 * Runs the forum screens against Jobs.server(): the forum home, a sub-section's paged topics, a
 * topic's replies, pictures, like and report. It also posts a topic, a reply and a comment, and
 * covers the messages list of replies to one's topic and the image viewer. The static helpers find
 * views by their text and tap them. They read a pull-to-refresh list's rows as texts each ending
 * in "|", so assertions match whole rows such as "Siege tips|Hold the gate [smile]|". until()
 * advances the main looper's clock on every check. Users are registered with fresh mails built
 * from System.nanoTime().
 */
package com.norvatix.app.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norvatix.app.R;
import com.norvatix.app.bean.BlogHomeSubSectionBean;
import com.norvatix.app.bean.BlogTopicBean;
import com.norvatix.app.bean.User;
import com.norvatix.app.core.AppClientV2;
import com.norvatix.app.core.AppContext;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import support.Jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ForumTest {

    private final AppContext app = (AppContext) RuntimeEnvironment.getApplication();

    /** AppConfig keeps the first test's context, so a login would outlive the test. */
    @After
    public void logout() {
        app.Logout();
    }

    /** Registers a user with this mail and logs in; logging in logs into the forum too (bloglogin). */
    User login(String mail, String name) {
        // Registration and login share one password, so a later login with only the mail and that
        // password, as in the messages test, returns this user again.
        AppClientV2.register(app, 1, mail, name, "secret", null, null, null, null, null, null);
        User user = AppClientV2.login(app, 1, mail, null, null, "secret", null, null, null, null, null, null);
        app.saveLoginInfo(user);
        return user;
    }

    /** A sub-section as the forum home opens it. */
    static GeneralFragmentActivity openSubSection(int sid, String title) {
        BlogHomeSubSectionBean section = new BlogHomeSubSectionBean();
        section.setSid(sid);
        section.setTitle(title);
        // GeneralFragmentActivity reads the BLOG type and the section bean under sbean from this
        // intent.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GeneralFragmentActivity.class)
                .putExtra(GeneralFragmentActivity.TYPE, GeneralFragmentActivity.BLOG).putExtra("sbean", section);
        return Robolectric.buildActivity(GeneralFragmentActivity.class, intent).setup().get();
    }

    /** Confirms the dialog that is showing. */
    static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The view showing exactly this text, or null. */
    static View withText(View root, String text) {
        // Depth first: the root itself is checked before its children, and the first match in
        // child order wins.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Jobs.until with the main looper's clock running, for the screens' delayed messages. */
    static void until(BooleanSupplier condition) {
        Jobs.until(() -> {
            // Each poll first moves the main looper's clock 100 ms, so delayed posts fall due
            // across polls.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    /** Waits for the text to show, then taps the view (or the row holding it) that listens for taps. */
    static void tap(View root, String text) {
        until(() -> withText(root, text) != null);
        View view = withText(root, text);
        // Climbs from the text to the nearest ancestor with a click listener, e.g. from a title
        // TextView to its row; the text must sit inside such a view.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        // Idling runs what the click posted, such as starting the next screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of a pull-to-refresh list's rows, each row as its adapter builds it. */
    static String rows(View list) {
        // Each row is built anew with getView(i, null, view), so rows beyond the visible ones are
        // read too; rows are separated by newlines.
        ListView view = ((PullToRefreshListView) list).getRefreshableView();
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            texts.append(texts(view.getAdapter().getView(i, null, view))).append('\n');
        }
        return texts.toString();
    }

    /**
     * Returns each TextView's text plus "|" in depth-first order; a view that is neither a
     * TextView nor a ViewGroup adds nothing. A row with a title and a body reads "Title|Body|".
     */
    static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "|";
        }
        StringBuilder texts = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts.toString();
    }

    /** Scrolls a pull-to-refresh list to its end, which asks for the next page. */
    static void scrollToEnd(View list) {
        PullToRefreshListView ptr = (PullToRefreshListView) list;
        int count = ptr.getRefreshableView().getCount();
        // Reports rows 0 to count-1 visible out of count, so the last row counts as shown; the
        // list acts on that at the idle scroll state that follows.
        ptr.onScroll(ptr.getRefreshableView(), 0, count, count);
        ptr.onScrollStateChanged(ptr.getRefreshableView(), AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    @Test
    public void forumHomeListsSectionsAndASubSectionPagesItsTopics() {
        Jobs.server();
        BlogFragmentActivity home = Robolectric.buildActivity(BlogFragmentActivity.class).setup().get();
        View root = home.getWindow().getDecorView();
        // The home's sections arrive asynchronously; once Games shows, Lobby and today's topic
        // line are expected too.
        until(() -> withText(root, "Games") != null);
        assertNotNull(withText(root, "Lobby"));
        assertNotNull(withText(root, "今日话题：Board rules"));

        tap(root, "Arena Legends");
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(GeneralFragmentActivity.class.getName(), opened.getComponent().getClassName());

        GeneralFragmentActivity section = Robolectric.buildActivity(GeneralFragmentActivity.class, opened).setup().get();
        View list = section.findViewById(R.id.blog_subsection_list);
        // The edit button starts the Login screen here, since the test has no user logged in.
        section.findViewById(R.id.blog_subsection_edit).performClick();
        assertEquals(Login.class.getName(), shadowOf(section).getNextStartedActivity().getComponent().getClassName());
        until(() -> rows(list).contains("Welcome to the Arena Legends board"));
        assertTrue(rows(list).contains("Looking for a duo"));
        // The guide is on the second page, which only scrollToEnd asks for.
        assertFalse(rows(list).contains("Guide: warding the river"));
        scrollToEnd(list);
        until(() -> rows(list).contains("Guide: warding the river"));

        until(() -> home.findViewById(R.id.blog_home_banner_item_img) != null);
        // The banner opens its topic in the home's own web view; no new activity is started.
        home.findViewById(R.id.blog_home_banner_item_img).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        WebView page = home.findViewById(R.id.blog_webview);
        assertEquals("http://blog.example/api/action=blogpagetid=906", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void aTopicShowsItsPicturesAndRepliesAndTakesALikeAndAReport() {
        Jobs.server();
        login("reader" + System.nanoTime() + "@mail.example", "Reader");
        // The reply to topic 906 is posted before the topic opens, so the first load already lists
        // it.
        AppClientV2.pubBlogReply(app, 906, "First reply: say hello below.", "", 0);
        GeneralFragmentActivity forum = openSubSection(3, "Arena Legends");
        tap(forum.getWindow().getDecorView(), "Welcome to the Arena Legends board");

        View topic = forum.findViewById(R.id.blog_pull_refresh_list);
        until(() -> rows(topic).contains("First reply: say hello below."));
        assertTrue(rows(topic).contains("Post builds, clips and questions here [smile]"));
        // each picture is an HTML image whose getter downloads and keeps it
        until(() -> new File(app.getSaveImagePath(), "imgblogt6bjpg.jpg").exists());
        ListView pictures = forum.findViewById(R.id.topic_item_topic_imgs);
        // Two picture rows; tapping the second starts the viewer with both URLs and the index "1",
        // passed as a string.
        until(() -> pictures.getChildCount() == 2);
        pictures.getChildAt(1).performClick();
        Intent viewer = shadowOf(forum).getNextStartedActivity();
        assertEquals(ImageViewerActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals("http://static.videoportal.example/img/blogt6b.jpg",
                ((List<?>) viewer.getSerializableExtra(ImageViewerActivity.EXTRA_IMAGE_URLS)).get(1));
        assertEquals("1", viewer.getStringExtra(ImageViewerActivity.EXTRA_INDEX));

        TextView like = forum.findViewById(R.id.blog_topic_like_bt);
        // Like toggles: the count goes to 1, and a second tap takes it back to 0.
        like.performClick();
        until(() -> "1".equals(like.getText().toString()));
        like.performClick();
        until(() -> "0".equals(like.getText().toString()));

        forum.findViewById(R.id.blog_edit).performClick();
        // Reporting asks for confirmation; the first report succeeds (举报成功) and a second is
        // refused (您已经举报过了).
        confirm();
        until(() -> "举报成功".equals(ShadowToast.getTextOfLatestToast()));
        forum.findViewById(R.id.blog_edit).performClick();
        confirm();
        until(() -> "您已经举报过了".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aTopicWithAnEmojiAndAPictureIsPostedAndListedBack() {
        Jobs.server();
        login("poster" + System.nanoTime() + "@mail.example", "Poster");
        GeneralFragmentActivity forum = openSubSection(4, "Tower Siege");
        forum.findViewById(R.id.blog_subsection_edit).performClick();
        BlogCommentActivity post = Robolectric.buildActivity(BlogCommentActivity.class,
                shadowOf(forum).getNextStartedActivity()).setup().get();

        post.findViewById(R.id.blog_comment_send).performClick();
        // Sending with no title is refused with a toast (没有填写标题呀).
        assertEquals("没有填写标题呀", ShadowToast.getTextOfLatestToast());
        ((EditText) post.findViewById(R.id.blog_comment_title_et)).setText("Siege tips");
        ((EditText) post.findViewById(R.id.blog_comment_content_et)).setText("Hold the gate ");
        post.findViewById(R.id.blog_comment_emoji_bt).performClick();
        // The emoji pager holds other views besides its grids; item 0 of the first GridView adds
        // the face that the list shows as [smile].
        ViewGroup faces = post.findViewById(R.id.vp_contains);
        until(() -> faces.getChildCount() > 1);
        for (int i = 0; i < faces.getChildCount(); i++) {
            if (faces.getChildAt(i) instanceof GridView) {
                ((GridView) faces.getChildAt(i)).performItemClick(null, 0, 0);
                break;
            }
        }
        // The camera button, then new photo, starts a capture activity. Its result is a 32x32
        // bitmap in the data extra, delivered while external storage reads as mounted.
        post.findViewById(R.id.blog_comment_camera_bt).performClick();
        post.findViewById(R.id.blog_new_photo).performClick();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(post).receiveResult(shadowOf(post).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888)));
        post.findViewById(R.id.blog_comment_send).performClick();
        until(post::isFinishing);

        PullToRefreshListView list = forum.findViewById(R.id.blog_subsection_list);
        list.setRefreshing();
        // A refresh lists the post back with the emoji as [smile]; its image URL points into the
        // server's blog image folder.
        until(() -> rows(list).contains("Siege tips|Hold the gate [smile]|"));
        BlogTopicBean posted = (BlogTopicBean) list.getRefreshableView().getAdapter().getItem(1);
        assertEquals("Siege tips", posted.getTitle());
        assertTrue(posted.getImg().startsWith("http://static.videoportal.example/img/blog"));
    }

    @Test
    public void aReplyAndACommentArePostedAndListedBack() {
        Jobs.server();
        login("replier" + System.nanoTime() + "@mail.example", "Replier");
        ActivityController<GeneralFragmentActivity> controller = Robolectric.buildActivity(GeneralFragmentActivity.class,
                openSubSection(3, "Arena Legends").getIntent()).setup();
        GeneralFragmentActivity forum = controller.get();
        tap(forum.getWindow().getDecorView(), "Welcome to the Arena Legends board");
        View topic = forum.findViewById(R.id.blog_pull_refresh_list);
        forum.findViewById(R.id.blog_topic_comment_bt).performClick();
        BlogCommentActivity reply = Robolectric.buildActivity(BlogCommentActivity.class,
                shadowOf(forum).getNextStartedActivity()).setup().get();
        reply.findViewById(R.id.blog_comment_send).performClick();
        assertEquals("没有填写内容呀", ShadowToast.getTextOfLatestToast());
        ((EditText) reply.findViewById(R.id.blog_comment_content_et)).setText(new String(new char[256]).replace('\0', 'a'));
        reply.findViewById(R.id.blog_comment_send).performClick();
        assertEquals("字数最多255个,字数已超过", ShadowToast.getTextOfLatestToast());
        ((EditText) reply.findViewById(R.id.blog_comment_content_et)).setText("Count me in");
        reply.findViewById(R.id.blog_comment_send).performClick();
        until(reply::isFinishing);
        // Pausing and resuming the activity is what brings the new reply into the topic list.
        controller.pause().resume();
        until(() -> rows(topic).contains("Count me in"));

        ListView replies = ((PullToRefreshListView) topic).getRefreshableView();
        // Selecting the last row lays out the new reply's row, so tap can find it by text.
        replies.setSelection(replies.getCount() - 1);
        tap(forum.getWindow().getDecorView(), "Count me in");
        View replyPage = forum.findViewById(R.id.blog_pull_refresh_list);
        until(() -> rows(replyPage).contains("Replier|"));
        // The reply page's comment button opens the comment editor for this reply.
        forum.findViewById(R.id.reply_item_reply_comment).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        BlogCommentActivity comment = Robolectric.buildActivity(BlogCommentActivity.class,
                shadowOf(forum).getNextStartedActivity()).setup().get();
        ((EditText) comment.findViewById(R.id.blog_comment_content_et)).setText("Nice one");
        comment.findViewById(R.id.blog_comment_send).performClick();
        until(comment::isFinishing);
        controller.pause().resume();
        // The comment lists under the reply as the commenter's name with a colon, then the text.
        until(() -> rows(replyPage).contains("Replier:|Nice one|"));
    }

    @Test
    public void aReplyToTheUsersTopicIsListedInTheMessagesAndOpensTheTopic() {
        Jobs.server();
        String mail = "author" + System.nanoTime() + "@mail.example";
        login(mail, "Author");
        // The author posts a topic in section 2 and reads its tid from the result's extras; a
        // second user replies, then the author logs in again by mail and password.
        int tid = (Integer) AppClientV2.pubBlogTopic(app, 2, "Login fails", "After the update", "", 0).getExtras().get("tid");
        login("helper" + System.nanoTime() + "@mail.example", "Helper");
        AppClientV2.pubBlogReply(app, tid, "Clear the cache", "", 0);
        app.saveLoginInfo(AppClientV2.login(app, 1, mail, null, null, "secret", null, null, null, null, null, null));

        // Type 310 opens the messages list of replies to the user's topics.
        GeneralFragmentActivity messages = Robolectric.buildActivity(GeneralFragmentActivity.class,
                new Intent(app, GeneralFragmentActivity.class).putExtra("type", 310)).setup().get();
        View list = messages.findViewById(R.id.blog_pull_refresh_list);
        until(() -> rows(list).contains("Helper|"));
        assertTrue(rows(list).contains("Clear the cache|回复我的话题：Login fails|"));
        // Tapping the reply opens the replied topic, whose body text then lists.
        tap(messages.getWindow().getDecorView(), "Clear the cache");
        until(() -> rows(messages.findViewById(R.id.blog_pull_refresh_list)).contains("After the update"));
    }

    @Test
    public void theImageViewerShowsTheTappedPicture() {
        Jobs.server();
        ArrayList<String> urls = new ArrayList<String>();
        urls.add("http://static.videoportal.example/img/blogt6a.jpg");
        urls.add("http://static.videoportal.example/img/blogt6b.jpg");
        ImageViewerActivity viewer = Robolectric.buildActivity(ImageViewerActivity.class,
                new Intent(app, ImageViewerActivity.class).putExtra(ImageViewerActivity.EXTRA_IMAGE_URLS, urls)
                        .putExtra(ImageViewerActivity.EXTRA_INDEX, "1")).setup().get();
        ViewPager pages = viewer.findViewById(R.id.vpImage);
        // Index "1" puts the pager on the second picture, and the indicator has one child per URL.
        assertEquals(1, pages.getCurrentItem());
        assertEquals(2, ((ViewGroup) viewer.findViewById(R.id.layoutIndicator)).getChildCount());
        until(() -> pages.getChildCount() == 2);
        // Tapping a picture finishes the viewer.
        pages.getChildAt(1).performClick();
        assertTrue(viewer.isFinishing());
    }
}
