/*
 * Walks the follow tab from a logged-out start to a followed host's videos showing on the home
 * page. Tapping follow while logged out starts the login screen with the fragment's name and index
 * as extras. After logging in, the test posts a UILoginEvent built from those extras on the
 * default EventBus, and the pager moves to page 1, a web view on topic_like.html. It then opens
 * the hot-hosts screen and follows the first host, refreshing home until a Followed hosts section
 * appears. It unfollows the host and refreshes until that section goes. After the test the hot
 * screen is destroyed, then the main screen, then the user is logged out.
 */
package com.norvatix.app.ui;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.norvatix.app.R;
import com.norvatix.app.fragment.FollowFragment;
import com.norvatix.app.fragment.HotHostFragment;
import com.norvatix.app.fragment.WebViewFragment;
import com.norvatix.event.UILoginEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import de.greenrobot.event.EventBus;
import support.Jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FollowFragmentTest {

    private ActivityController<MainActivity> controller;
    /**
     * Set by the test through HotFragmentActivityTest.open; close() tears down both controllers.
     */
    private ActivityController<HotFragmentActivity> hot;

    @After
    public void close() {
        hot.pause().stop().destroy();
        controller.pause().stop().destroy();
        Screens.app().Logout();
    }

    @Test
    public void theFollowTabAsksForALoginAndAFollowedHostsVideosComeHomeUntilUnfollowed() {
        controller = Screens.main();
        MainActivity main = controller.get();
        main.findViewById(R.id.footer_follow).performClick();
        Screens.later(400);
        FollowFragment follow = Screens.fragment(main.getSupportFragmentManager(), FollowFragment.class);
        ViewPager pages = (ViewPager) follow.getView().findViewById(R.id.vpFollow);
        follow.getView().findViewById(R.id.tvFollow).performClick();
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("FollowFragment", login.getStringExtra("name"));
        // The pager stays on page 0 while the user is logged out.
        assertEquals(0, pages.getCurrentItem());

        Screens.login("Fay");
        // The event names the fragment from the login intent's name extra and carries its index
        // extra; posting it is what switches the pager.
        UILoginEvent loggedIn = new UILoginEvent(null, login.getStringExtra("name"), true);
        loggedIn.setIndex(login.getIntExtra("index", 0));
        EventBus.getDefault().post(loggedIn);
        assertEquals(1, pages.getCurrentItem());
        // Child fragment 1 of the follow fragment is the web page of followed topics.
        WebViewFragment followed = (WebViewFragment) follow.getChildFragmentManager().getFragments().get(1);
        assertEquals("file:///android_asset/topic_like.html", shadowOf((WebView) followed.getView()).getLastLoadedUrl());

        hot = HotFragmentActivityTest.open(main, R.id.popularContainer);
        ListView hosts = (ListView) Screens.fragment(hot.get().getSupportFragmentManager(), HotHostFragment.class)
                .getView().findViewById(R.id.hot_listview);
        // Waits for the list's two hosts; the first row's subscribe button is used for both
        // toggles.
        Jobs.until(() -> hosts.getChildCount() == 2);
        View subscribe = hosts.getChildAt(0).findViewById(R.id.host_subscribe);
        View home = HomeFragmentTest.page(main, "0");
        PullToRefreshScrollView refresh = (PullToRefreshScrollView) home.findViewById(R.id.svHome);

        // The first tap follows (关注成功), and the home refresh then shows the Followed hosts
        // section.
        subscribe.performClick();
        Jobs.until(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
        refresh.setRefreshing();
        Jobs.until(() -> Screens.texts(home).contains("Followed hosts"));

        // A second tap on the same button unfollows (取消关注成功), and the next refresh drops that
        // section.
        subscribe.performClick();
        Jobs.until(() -> "取消关注成功".equals(ShadowToast.getTextOfLatestToast()));
        refresh.setRefreshing();
        Jobs.until(() -> !Screens.texts(home).contains("Followed hosts"));
    }
}
