/*
 * Robolectric tests of the gold screens: skin store, gold and free-task pages, missions, mall,
 * invitations, quiz rank, lottery, payment and a few linked pages. Most tests create a fresh
 * account through AppClientV2 with player, optionally earning 100 gold, and save it as the
 * logged-in user; @After logs out so no login carries into the next test. Each test drives the UI,
 * then reads the balance back from the server with serverGold, so a screen that only changed its
 * label would not pass. Asynchronous loads are awaited with Jobs.until before the assertions that
 * depend on them.
 */
package com.norvatix.app.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norvatix.app.R;
import com.norvatix.app.bean.ExchangeResult;
import com.norvatix.app.bean.Mission;
import com.norvatix.app.bean.PayProduct;
import com.norvatix.app.bean.Theme;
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
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import support.Jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The shop jobs of the main app, each started with the intent its opener builds. */
@RunWith(RobolectricTestRunner.class)
public class ShopJobsTest {

    private final AppContext app = (AppContext) RuntimeEnvironment.getApplication();

    @After
    public void logout() {
        app.Logout();
    }

    /** A new account, logged in; with earn it takes the check-in and the log-in and check-in missions (100 gold). */
    private User player(String name, boolean earn) {
        Jobs.server();
        // nanoTime keeps each address distinct, so registrations in different tests do not reuse
        // an account.
        String mail = name + System.nanoTime() + "@mail.example";
        AppClientV2.register(app, 1, mail, name, "secret", null, null, null, null, null, null);
        User user = AppClientV2.login(app, 1, mail, null, null, "secret", null, null, null, null, null, null);
        if (earn) {
            // Check-in pays 50 and mission 1 pays 20 (see the missions test), so mission 2
            // supplies the remaining 30 of the 100.
            AppClientV2.postCheck(app, user.getUserId(), user.getToken());
            AppClientV2.getMissionBouns(app, user.getUserId(), user.getToken(), 1);
            AppClientV2.getMissionBouns(app, user.getUserId(), user.getToken(), 2);
        }
        // Fetched again so the saved user holds the balance after any bonuses, not the balance at
        // login.
        user = AppClientV2.getUser(app, user.getUserId(), user.getToken());
        app.saveLoginInfo(user);
        return user;
    }

    private int serverGold(User user) {
        return AppClientV2.getUser(app, user.getUserId(), user.getToken()).getGold();
    }

    /** The image buttons shown under view: a page's header shows its Back alone. */
    private static int shownImageButtons(View view) {
        // Counts this view if it is a shown ImageButton, then recurses; the instanceof test in the
        // loop condition ends the loop at once for leaf views.
        int shown = view instanceof ImageButton && view.isShown() ? 1 : 0;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            shown += shownImageButtons(((ViewGroup) view).getChildAt(i));
        }
        return shown;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Skins download on Wi-Fi only (AppContext.isCanLoad). */
    private void onWifi() {
        // Reports an active, connected Wi-Fi network and broadcasts the connectivity change, then
        // waits for isCanLoad to turn true.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Jobs.until(app::isCanLoad);
    }

    @Test
    public void aSkinIsBoughtWithGoldDownloadedAndApplied() {
        Jobs.server();
        // First as a guest: with no one logged in, pressing buy leads to the login screen.
        ActivityController<StoreActivity> guest = Robolectric.buildActivity(StoreActivity.class, new Intent()).setup();
        final GridView shown = guest.get().findViewById(R.id.store_gridview);
        Jobs.until(() -> shown.getChildCount() == 4);
        shown.getChildAt(1).findViewById(R.id.store_grid_buy).performClick();
        // Runs what the click posted to the main looper before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LoginActivity.class.getName(), shadowOf(guest.get()).getNextStartedActivity().getComponent().getClassName());
        // Tears the guest screen down before a user logs in and a new store is built.
        guest.pause().stop().destroy();

        User user = player("Sam", true);
        onWifi();
        StoreActivity store = Robolectric.buildActivity(StoreActivity.class, new Intent()).setup().get();
        final GridView grid = store.findViewById(R.id.store_gridview);
        // Waits for both four themes in the adapter and four laid-out cells, since the buttons
        // below are reached through child views.
        Jobs.until(() -> grid.getAdapter().getCount() == 4 && grid.getChildCount() == 4);
        assertEquals("0.0 MB", text(grid.getChildAt(1), R.id.store_grid_size_txt)); // a zip of under a KB

        // Theme 3 costs more than the 100 gold held: the screen opens BuySkin in its no-gold mode,
        // and a direct buyTheme call shows the server refuses too.
        grid.getChildAt(3).findViewById(R.id.store_grid_buy).performClick();
        Intent refused = shadowOf(store).getNextStartedActivity();
        assertEquals(BuySkin.MODE_NOGOLD, refused.getIntExtra("mode", -1));
        assertFalse(AppClientV2.buyTheme(app, user.getUserId(), user.getToken(), 3));

        // Theme 1 opens BuySkin in buy mode; confirming there spends gold and leaves 40 of the
        // 100, so this skin costs 60.
        grid.getChildAt(1).findViewById(R.id.store_grid_buy).performClick();
        Intent buy = shadowOf(store).getNextStartedActivity();
        assertEquals(BuySkin.MODE_BUY, buy.getIntExtra("mode", -1));
        Robolectric.buildActivity(BuySkin.class, buy).setup().get().findViewById(R.id.buyskin_btn).performClick();
        final Theme night = (Theme) grid.getAdapter().getItem(1);
        Jobs.until(night::isBuy);
        assertEquals(40, serverGold(user));

        // The same download button acts twice: first it fetches the bought skin (isLoad), then,
        // once loaded, it applies it, which sets skinType to 1.
        grid.getChildAt(1).findViewById(R.id.store_grid_download).performClick();
        Jobs.until(night::isLoad);
        grid.getChildAt(1).findViewById(R.id.store_grid_download).performClick();
        Jobs.until(() -> "1".equals(app.getProperty("skinType")));
        // The applied skin recolours the store title; cell 0 is the default skin, and tapping it
        // restores skinType 0 and a white title.
        assertEquals(Color.parseColor("#FFEB3B"), ((TextView) store.findViewById(R.id.store_title)).getCurrentTextColor());
        grid.getChildAt(0).performClick();
        Jobs.until(() -> "0".equals(app.getProperty("skinType")));
        assertEquals(Color.WHITE, ((TextView) store.findViewById(R.id.store_title)).getCurrentTextColor());
    }

    @Test
    public void theGoldPageShowsTheBalanceAndACheckInIsPaidOnceADay() {
        // A player without earnings starts at 0, and the gold page is opened for the GOLD product
        // type.
        User user = player("Gil", false);
        Intent intent = new Intent(app, Setting_Gold.class).putExtra(Setting_Gold.EXTRA_TYPE,
                com.norvatix.app.bean.PayProduct.PayProductType.GOLD.getKey());
        Setting_Gold gold = Robolectric.buildActivity(Setting_Gold.class, intent).setup().get();
        Jobs.until(() -> "0".equals(text(gold.getWindow().getDecorView(), R.id.setting_gold_cur)));
        // The free-gold button's started intent is used as it is to build the task screen.
        gold.findViewById(R.id.gold_setting_free).performClick();
        FreeTaskActivity tasks = Robolectric.buildActivity(FreeTaskActivity.class,
                shadowOf(gold).getNextStartedActivity()).setup().get();
        // One check-in pays 50; a second postCheck on the same day answers 0_0_0 and the balance
        // stays at 50.
        tasks.findViewById(R.id.freegold_checkin_btn).performClick();
        Jobs.until(() -> "50".equals(text(tasks.getWindow().getDecorView(), R.id.setting_freegold_cur)));
        assertEquals(50, serverGold(user));
        assertEquals("0_0_0", AppClientV2.postCheck(app, user.getUserId(), user.getToken()));
        assertEquals(50, serverGold(user));

        // Checked in on another device since the screen loaded: the server's refusal is no payment.
        User other = player("Hal", false);
        // Checking in directly through AppClientV2 uses up today's check-in before the screen
        // loads.
        AppClientV2.postCheck(app, other.getUserId(), other.getToken());
        FreeTaskActivity later = Robolectric.buildActivity(FreeTaskActivity.class, new Intent()).setup().get();
        // The screen still offers the check-in; pressing it must bring the refusal toast, leave
        // the button's label as it was and pay nothing.
        later.findViewById(R.id.freegold_checkin_btn).performClick();
        Jobs.until(() -> "签到失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("签到", text(later.getWindow().getDecorView(), R.id.freegold_checkin_btn));
    }

    @Test
    public void missionsLoadAndADoneMissionGivesItsGoldOnce() {
        User user = player("Mia", false);
        FreeTaskActivity screen = Robolectric.buildActivity(FreeTaskActivity.class, new Intent()).setup().get();
        final ListView list = screen.findViewById(R.id.freegold_task_listview);
        // Four missions load; mission 0 starts in state 1 and moves to 2 once its bonus is
        // claimed.
        Jobs.until(() -> list.getAdapter().getCount() == 4 && list.getChildCount() > 0);
        assertEquals(1, ((Mission) list.getAdapter().getItem(0)).getState());

        list.getChildAt(0).findViewById(R.id.freegold_list_btn).performClick();
        Jobs.until(() -> ((Mission) list.getAdapter().getItem(0)).getState() == 2);
        // Claiming pays 20, on screen and on the server; claiming mission 1 again through the API
        // returns -1 and pays nothing.
        assertEquals("20", text(screen.getWindow().getDecorView(), R.id.setting_freegold_cur));
        assertEquals(20, serverGold(user));
        assertEquals(-1, AppClientV2.getMissionBouns(app, user.getUserId(), user.getToken(), 1));
        assertEquals(20, serverGold(user));
    }

    @Test
    public void mallExchangeSpendsGoldAndIsListedInTheRecords() {
        User user = player("Max", true);
        MallActivity mall = Robolectric.buildActivity(MallActivity.class, new Intent()).setup().get();
        final PullToRefreshListView items = mall.findViewById(R.id.plvItems);
        final TextView gold = mall.findViewById(R.id.tvJggold);
        // 100 gold from player's earning path, and 3 rows: the refresh row plus two items.
        Jobs.until(() -> "100".equals(gold.getText().toString()) && items.getRefreshableView().getCount() == 3);

        // Position 1 is the first item; the confirm dialog's positive button exchanges it, taking
        // the balance from 100 to 0.
        items.getRefreshableView().performItemClick(null, 1, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Jobs.until(() -> "0".equals(gold.getText().toString()));
        assertEquals(0, serverGold(user));

        ExchangeResultActivity records = Robolectric.buildActivity(ExchangeResultActivity.class, new Intent()).setup().get();
        final ListView list = ((PullToRefreshListView) records.findViewById(R.id.plvExchangeResult)).getRefreshableView();
        // Two rows are the refresh row and the one new exchange record, whose prize names the item
        // taken.
        Jobs.until(() -> list.getCount() == 2);
        assertEquals("Night skin", ((ExchangeResult) list.getItemAtPosition(1)).getPrize());
    }

    @Test
    public void anInvitationCodeIsCheckedAndTheInviterListsTheFriend() {
        // Ida registers first and her id becomes the invitation code; Ben is then saved as the
        // logged-in user the page reads.
        User inviter = player("Ida", false);
        app.Logout();
        player("Ben", false);
        NewActiveActivity page = Robolectric.buildActivity(NewActiveActivity.class, new Intent()).setup().get();
        final View codeArea = page.findViewById(R.id.layoutInviteCode);
        // A new user starts with no invitees.
        Jobs.until(() -> "0".equals(text(page.getWindow().getDecorView(), R.id.tvUserNum)));

        ((TextView) page.findViewById(R.id.etInviteCode)).setText("12a");
        // The toast is checked without waiting, so a code with a letter is turned down on the
        // click itself.
        page.findViewById(R.id.btnSubmit).performClick();
        assertEquals("邀请码输入错误", ShadowToast.getTextOfLatestToast());
        ((TextView) page.findViewById(R.id.etInviteCode)).setText("" + inviter.getUserId());
        // The inviter's numeric id is accepted: the code area hides and a confirmation toast
        // follows.
        page.findViewById(R.id.btnSubmit).performClick();
        Jobs.until(() -> codeArea.getVisibility() == View.GONE);
        assertEquals("Invitation code accepted", ShadowToast.getTextOfLatestToast());

        // With Ida saved as the login again, her page counts one invitee and lists one row; the
        // header shows only Back, which finishes the page.
        app.saveLoginInfo(inviter);
        NewActiveActivity inviterPage = Robolectric.buildActivity(NewActiveActivity.class, new Intent()).setup().get();
        Jobs.until(() -> "1".equals(text(inviterPage.getWindow().getDecorView(), R.id.tvUserNum)));
        assertEquals(1, ((ListView) inviterPage.findViewById(R.id.lvInvitedUser)).getAdapter().getCount());
        assertEquals(1, shownImageButtons(inviterPage.getWindow().getDecorView()));
        inviterPage.findViewById(R.id.blog_back).performClick();
        assertTrue(inviterPage.isFinishing());
    }

    @Test
    public void theOlderReferralPageListsPrizesAndTrades() {
        User user = player("Ola", true);
        AppClientV2.getReferencePrize(app, 401);
        // Turning the device builds the page again from its saved state.
        NewActive page = Robolectric.buildActivity(NewActive.class, new Intent()).setup().recreate().get();
        final View root = page.getWindow().getDecorView();
        // The invitation shown is the user's own id.
        Jobs.until(() -> text(root, R.id.new_active_show_invitation).equals("" + user.getUserId()));

        // The header's right button switches to the prize view; views are looked up again from the
        // decor root, and getCount() minus the refresh row leaves two prizes.
        page.findViewById(R.id.new_active_header_rt).performClick();
        Jobs.until(() -> root.findViewById(R.id.new_active_prize_coin) != null && "0".equals(text(root, R.id.new_active_prize_coin)));
        assertEquals(2, ((PullToRefreshListView) root.findViewById(R.id.new_active_prize_listview)).getRefreshableView().getCount() - 1);

        // Prize record switches to the trade list, where 2 rows are the refresh row and one trade;
        // the title changes and the header still shows only Back.
        root.findViewById(R.id.new_active_prize_record).performClick();
        Jobs.until(() -> root.findViewById(R.id.new_active_trade) != null
                && ((PullToRefreshListView) root.findViewById(R.id.new_active_trade)).getRefreshableView().getCount() == 2);
        assertEquals("兑换记录", text(root, R.id.new_active_header_title));
        assertEquals(1, shownImageButtons(root));
    }

    @Test
    public void quizRankListsUsersAndTheUsersOwnRank() {
        // the seeded user with a won bet (50 at odds 1.5): its prize is its quiz income and its coins
        Jobs.server();
        // Login type 5 with a phone number signs in the seeded user instead of creating an
        // account.
        app.saveLoginInfo(AppClientV2.login(app, 5, null, "13900000002", null, "secret", null, null, null, null, null, null));
        QuizRankActivity rank = Robolectric.buildActivity(QuizRankActivity.class, new Intent()).setup().get();
        final ListView list = ((PullToRefreshListView) rank.findViewById(R.id.plvQuizRank)).getRefreshableView();
        final TextView own = rank.findViewById(R.id.tvQuizRank);
        // Waits for a list row beyond the refresh row and for the own-rank label to hold digits
        // only.
        Jobs.until(() -> list.getChildCount() > 1 && own.getText().toString().matches("\\d+"));
        assertEquals("1", own.getText().toString());
        // 50 × 1.5 = 75, shown with two decimals as quiz income and as the coins in row 1, the
        // first row below the refresh row.
        assertEquals("75.00", text(rank.getWindow().getDecorView(), R.id.tvQuizIncome));
        assertEquals("Veteran", text(list.getChildAt(1), R.id.tvUserName));
        assertEquals("75.00玖果币", text(list.getChildAt(1), R.id.tvJggold));

        // The same 75 is the JGGOLD balance on the gold page, shown there without decimals.
        Intent intent = new Intent(app, Setting_Gold.class).putExtra(Setting_Gold.EXTRA_TYPE,
                com.norvatix.app.bean.PayProduct.PayProductType.JGGOLD.getKey());
        Setting_Gold coins = Robolectric.buildActivity(Setting_Gold.class, intent).setup().get();
        Jobs.until(() -> "75".equals(text(coins.getWindow().getDecorView(), R.id.setting_gold_cur)));
    }

    @Test
    public void aDrawSpendsGoldAndShowsTheServersPrize() {
        User user = player("Lou", true);
        LotteryActivity lottery = Robolectric.buildActivity(LotteryActivity.class, new Intent()).setup().get();
        // Before any draw the next-draw text names a cost of 30.
        final TextView next = lottery.findViewById(R.id.lottery_nextgold_txt);
        assertEquals("下次抽奖需要30金币", next.getText().toString());

        final TextView drawn = lottery.findViewById(R.id.lottery_num_txt);
        // A click draws once; the count label reaching one marks that the draw went through.
        lottery.findViewById(R.id.lottery_start).performClick();
        Jobs.until(() -> drawn.getText().toString().equals("今天您已经抽奖1次"));
        // Six seconds of main-looper time let the delayed work, the result toast among it, run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // The toast's index among the six result texts picks the prize; gold is 100 earned minus
        // the 30 spent plus that prize, e.g. index 2 gives 70 + 100 = 170.
        int prize = Arrays.asList("厉害啊，这么容易就被你抽到了七天vip", "神来之笔啊，你居然获得小红包！", "我去，人品大爆发啊！你获得大红包！",
                "你获得了1星河币啊有木有！", "神来之笔啊，你居然获得2星河币！", "哎呀，差一点就中了，再来一发！").indexOf(ShadowToast.getTextOfLatestToast());
        assertTrue(prize >= 0);
        assertEquals(70 + new int[]{0, 50, 100, 1, 2, 0}[prize], serverGold(user));
        // After any result except index 0 the next draw costs 60; index 0 keeps it at 30.
        assertEquals(prize == 0 ? "下次抽奖需要30金币" : "下次抽奖需要60金币", next.getText().toString());
    }

    @Test
    public void aDrawWithoutGoldIsRefused() {
        User user = player("Ned", false);
        LotteryActivity lottery = Robolectric.buildActivity(LotteryActivity.class, new Intent()).setup().get();
        // Ned holds 0 gold: the click is turned down at once with the lack-of-money toast, and the
        // server's getBonus gives null for this user too.
        lottery.findViewById(R.id.lottery_start).performClick();
        assertEquals(app.getString(R.string.lottery_lack_of_moeny), ShadowToast.getTextOfLatestToast());
        assertNull(AppClientV2.getBonus(app, user.getUserId(), user.getToken()));
    }

    @Test
    public void payingReachesTheBillingStandInWhichAnswersUnpaid() {
        User user = player("Pia", false);
        // The GOLD type lists two products; the first is passed to PayActivity as an extra and its
        // price appears as the total.
        List<PayProduct> products = AppClientV2.getPayProducts(app, PayProduct.PayProductType.GOLD.getKey());
        assertEquals(2, products.size());
        Intent intent = new Intent(app, PayActivity.class);
        intent.putExtra("type", PayProduct.PayProductType.GOLD.getKey());
        intent.putExtra("product", products.get(0));
        PayActivity pay = Robolectric.buildActivity(PayActivity.class, intent).setup().get();
        assertEquals("6元", text(pay.getWindow().getDecorView(), R.id.gold_pay_total_money));

        // The default payment ends with the unpaid toast; after choosing WeChat the screen refuses
        // on the spot because WeChat is not installed, and neither attempt credits gold.
        pay.findViewById(R.id.gold_pay).performClick();
        Jobs.until(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        pay.findViewById(R.id.gold_pay_wechat).performClick();
        pay.findViewById(R.id.gold_pay).performClick();
        assertEquals("微信版本过低或者尚未安装微信，无法进行微信支付！", ShadowToast.getTextOfLatestToast());
        assertEquals(0, serverGold(user));
    }

    @Test
    public void rechargeOpensTheVipProductsAndVipIntroduceShowsTheRules() {
        player("Rex", false);
        RechargeActivity recharge = Robolectric.buildActivity(RechargeActivity.class, new Intent()).setup().get();
        // The VIP entry opens Setting_Gold with product type 3.
        recharge.findViewById(R.id.vipContainer).performClick();
        Intent next = shadowOf(recharge).getNextStartedActivity();
        assertEquals(Setting_Gold.class.getName(), next.getComponent().getClassName());
        assertEquals(3, next.getIntExtra("type", -1));

        // With type 3, VipIntroduceActivity shows the level rules under its title.
        Intent intent = new Intent(app, VipIntroduceActivity.class);
        intent.putExtra("type", 3);
        VipIntroduceActivity intro = Robolectric.buildActivity(VipIntroduceActivity.class, intent).setup().get();
        assertEquals("等级介绍", ((TextView) intro.findViewById(R.id.vip_introduce_title)).getText().toString());
        assertEquals(View.VISIBLE, intro.findViewById(R.id.level_rule_sv).getVisibility());
    }

    @Test
    public void gameCenterAndQrCodePagesShowTheirContent() {
        User user = player("Gus", false);
        GameCenterActivity games = Robolectric.buildActivity(GameCenterActivity.class, new Intent()).setup().get();
        // The download button in the header opens an ACTION_VIEW intent.
        assertEquals("游戏中心", text(games.getWindow().getDecorView(), R.id.blog_title));
        games.findViewById(R.id.game_head_title_download).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(games).getNextStartedActivity().getAction());

        QrcodeActivity code = Robolectric.buildActivity(QrcodeActivity.class, new Intent()).setup().get();
        // The QR code page shows the user's id as the invite code, and its edit button is visible.
        assertEquals("" + user.getUserId(), text(code.getWindow().getDecorView(), R.id.tvInviteCode));
        assertTrue(code.findViewById(R.id.blog_edit).getVisibility() == View.VISIBLE);
    }

    @Test
    public void theOlderLotteryLeadsToTheOlderMainScreenAndARacePageLoadsItsUrl() {
        player("Ray", false);
        // A fresh user has drawn 0 times today.
        Lottery lottery = Robolectric.buildActivity(Lottery.class, new Intent()).setup().get();
        assertEquals("今天您已经抽奖0次", ((TextView) lottery.findViewById(R.id.lottery_num_txt)).getText().toString());
        // Back from the older lottery starts the older main screen; built from that intent it
        // opens on the home tab, and the footer's user button switches the header to the user tab.
        lottery.findViewById(R.id.lottery_back).performClick();
        Intent back = shadowOf(lottery).getNextStartedActivity();
        PageMainFragmentActivity main = Robolectric.buildActivity(PageMainFragmentActivity.class, back).setup().get();
        assertEquals(main.getString(R.string.header_home), ((TextView) main.findViewById(R.id.header_title)).getText().toString());
        main.findViewById(R.id.footer_user).performClick();
        assertEquals(main.getString(R.string.header_user), ((TextView) main.findViewById(R.id.header_title)).getText().toString());

        Intent intent = new Intent(app, RaceActivity.class);
        // The url extra is the address the page's web view loads.
        intent.putExtra("url", "http://blog.appserver.example/race/index.html");
        RaceActivity race = Robolectric.buildActivity(RaceActivity.class, intent).setup().get();
        WebView web = race.findViewById(R.id.race_container).findViewById(R.id.webview);
        assertEquals("http://blog.appserver.example/race/index.html", shadowOf(web).getLastLoadedUrl());

        // Turned, the page is shown once and loaded again.
        RaceActivity turned = Robolectric.buildActivity(RaceActivity.class, intent).setup().recreate().get();
        // After recreate the container holds one child, so the web view is not added twice, and it
        // loads the url again.
        assertEquals(1, ((ViewGroup) turned.findViewById(R.id.race_container)).getChildCount());
        WebView turnedWeb = turned.findViewById(R.id.race_container).findViewById(R.id.webview);
        assertEquals("http://blog.appserver.example/race/index.html", shadowOf(turnedWeb).getLastLoadedUrl());
    }
}
