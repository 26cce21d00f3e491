/*
 * Drives each screen with Robolectric by typing into its text fields and clicking its views. It
 * then checks the toasts, the started intents, the AppContext login and properties, and the
 * accounts reached through AppClientV2. loggedIn makes accounts directly with AppClientV2.register
 * and saveLoginInfo, and mail addresses and mobile numbers come from System.nanoTime so each run
 * gets new ones. @Before and @After wrap every test in the server setup and a logout. Conditions
 * that follow server work go to Jobs.until; results a click produces at once are asserted
 * directly.
 */
package com.norvatix.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.norvatix.app.R;
import com.norvatix.app.bean.User;
import com.norvatix.app.core.AppClientV2;
import com.norvatix.app.core.AppContext;
import com.umeng.fb.FeedbackAgent;
import com.welvivio.app.utils.MD5;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import support.Jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Login, register, settings, profile, portrait and feedback screens, each started with the intent its opener
 * (the user tab, the main screen's settings button, Setting_Main and Setting_User) builds.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

    private final AppContext app = (AppContext) RuntimeEnvironment.getApplication();

    @Before
    public void server() {
        Jobs.server();
    }

    /** AppConfig keeps the first test's context, so a login stored by one test would outlive it. */
    @After
    public void logout() {
        app.Logout();
    }

    private static String mobile() {
        // Takes nanoTime modulo 100000000, adds 100000000 and drops the leading 1 to keep eight
        // digits with leading zeros: remainder 4567 gives 100004567, then "00004567", and the
        // number 13800004567.
        return "138" + String.valueOf(System.nanoTime() % 100000000 + 100000000).substring(1);
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void toastSays(String text) {
        Jobs.until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Asks for the SMS code on a mobile form and types the code the server's SMS carried (shown as a toast). */
    private static void verifyMobile(Activity screen, String mobile) {
        type(screen, R.id.register_mobile_number, mobile);
        click(screen, R.id.register_mobile_get_code);
        Jobs.until(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("SMS code"));
        // The code is every digit in that toast: "SMS code 4821" gives "4821".
        type(screen, R.id.register_mobile_code, ShadowToast.getTextOfLatestToast().replaceAll("\\D", ""));
        click(screen, R.id.register_mobile_next);
    }

    /** A mail account on the server, logged in as the login screens do; returns the mail. */
    private String loggedIn(String name) {
        String mail = "h" + System.nanoTime() + "@mail.example";
        // The empty strings fill the optional fields; the test fails at once if register returns
        // null.
        assertNotNull(AppClientV2.register(app, 1, mail, name, "secret1", "", "", "", "", "", ""));
        // Stores the login as the login screens would, so screens started later see the user
        // logged in.
        app.saveLoginInfo(AppClientV2.login(app, 1, mail, "", "", "secret1", "", "", "", "", "", ""));
        return mail;
    }

    private Activity start(Class<? extends Activity> screen) {
        return Robolectric.buildActivity(screen, new Intent(app, screen)).setup().get();
    }

    @Test
    public void registerByMobileWithTheSmsCodeAndTheFormRules() {
        Activity register = start(RegisterActivity.class);
        String mobile = mobile();
        type(register, R.id.register_mobile_zone, "");
        verifyMobile(register, mobile);
        Jobs.until(() -> register.findViewById(R.id.register_nickname_area).getVisibility() == View.VISIBLE);
        // The second step of the form appears once the code is accepted.
        assertEquals("注册2/2", text(register, R.id.register_title));

        // The clicks below follow the form's checks in order, each time fixing only the field the
        // last toast named: first empty fields, then the three-letter nickname Bob against the
        // 4-30 rule, then the five-character password 12345 against the 6-16 rule, then two
        // different passwords.
        click(register, R.id.register_start);
        toastSays("注册信息填写不完整");
        type(register, R.id.register_nickname_txt, "Bob");
        type(register, R.id.register_password_txt, "secret1");
        type(register, R.id.register_repassword_txt, "secret1");
        click(register, R.id.register_start);
        toastSays("昵称需在4-30个字符之间");
        type(register, R.id.register_nickname_txt, "Bobby");
        type(register, R.id.register_password_txt, "12345");
        type(register, R.id.register_repassword_txt, "12345");
        click(register, R.id.register_start);
        toastSays("密码需要在6-16个字符之间");
        type(register, R.id.register_password_txt, "secret1");
        type(register, R.id.register_repassword_txt, "secret2");
        click(register, R.id.register_start);
        toastSays("两次密码输入不一致");

        type(register, R.id.register_repassword_txt, "secret1");
        click(register, R.id.register_start);
        Jobs.until(register::isFinishing);
        assertTrue(app.isLogin());
        assertEquals("Bobby", app.getLoggedInUser().getUserName());
        assertEquals(mobile, app.getLoggedInUser().getMobile());
        // The stored password is the MD5 digest of secret1, not the text itself.
        assertEquals(MD5.getMessageDigest("secret1".getBytes()), app.getProperty("user.password"));

        Activity again = start(RegisterActivity.class);
        type(again, R.id.register_mobile_number, mobile);
        click(again, R.id.register_mobile_get_code);
        // A second registration with the same mobile is stopped at the get-code step.
        toastSays("该手机号已被注册，请直接用该手机号登录！");
    }

    @Test
    public void logInOnBothLoginScreensShowTheUserAndLogOut() {
        String mail = loggedIn("Carol");
        // Logs out so the login screen starts with no one logged in.
        app.Logout();

        Activity login = start(LoginActivity.class);
        type(login, R.id.login_account_txt, mail);
        type(login, R.id.login_password_txt, "wrong1");
        click(login, R.id.login_start);
        toastSays("登录失败,用户名或密码错误，请重试！");
        click(login, R.id.login_third_login_wechat);
        // Under test the WeChat button ends in the not-installed toast.
        toastSays("WeChat is not installed");
        type(login, R.id.login_password_txt, "secret1");
        click(login, R.id.login_start);
        Jobs.until(login::isFinishing);
        assertTrue(app.isLogin());

        Activity user = start(Setting_User.class);
        assertEquals("Carol", text(user, R.id.setting_user_nickname));
        assertEquals(mail, text(user, R.id.setting_user_email));
        click(user, R.id.setting_loginout);
        assertFalse(app.isLogin());
        // Logging out from the profile screen removes the stored username property.
        assertNull(app.getProperty("user.username"));

        // Login is a second login screen that uses the same view ids as LoginActivity.
        Activity older = start(Login.class);
        type(older, R.id.login_account_txt, mail);
        type(older, R.id.login_password_txt, "secret1");
        click(older, R.id.login_start);
        Jobs.until(older::isFinishing);
        assertEquals("Carol", app.getLoggedInUser().getUserName());

        Activity another = start(Login.class);
        click(another, R.id.login_toregister);
        assertEquals(RegisterActivity.class.getName(),
                shadowOf(another).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void forgottenPasswordIsResetWithTheSmsCode() {
        String mobile = mobile();
        // The account is created with the mobile as its account, so the mobile login at the end
        // can check the new password.
        assertNotNull(AppClientV2.register(app, 5, mobile, "Kim", "secret1", "", "", "", "", "", ""));
        Activity login = start(LoginActivity.class);
        click(login, R.id.login_lost_psw);
        // The reset screen is a RegisterActivity built from the intent the lost-password click
        // started, so it runs with whatever extras that intent carries.
        Activity reset = Robolectric.buildActivity(RegisterActivity.class, shadowOf(login).getNextStartedActivity())
                .setup().get();
        verifyMobile(reset, mobile);
        Jobs.until(() -> reset.findViewById(R.id.register_nickname_area).getVisibility() == View.VISIBLE);
        // Only the two password fields are filled; no nickname is typed in this flow.
        type(reset, R.id.register_password_txt, "newpass1");
        type(reset, R.id.register_repassword_txt, "newpass1");
        click(reset, R.id.register_start);
        Jobs.until(reset::isFinishing);
        assertEquals("重置密码成功", ShadowToast.getTextOfLatestToast());
        // Logging in by mobile with newpass1 shows that the server took the new password.
        assertNotNull(AppClientV2.login(app, 5, "", mobile, "", "newpass1", "", "", "", "", "", ""));
    }

    @Test
    public void settingsClearCacheSwitchPushCheckUpdatesAndOpenAboutGuideAndProtocol() throws Exception {
        loggedIn("Dave");
        // A 4096-byte file in the cache dir makes the shown cache size start above 0KB.
        FileOutputStream cached = new FileOutputStream(new File(app.getCacheDir(), "cached"));
        cached.write(new byte[4096]);
        cached.close();
        Activity settings = start(Setting_Main.class);
        assertNotEquals("当前缓存：0KB", text(settings, R.id.current_cache));
        click(settings, R.id.setting_cache);
        // Clearing is checked right after the click, with no wait.
        assertEquals("当前缓存：0KB", text(settings, R.id.current_cache));

        assertTrue(((CheckBox) settings.findViewById(R.id.setting_push_check)).isChecked());
        click(settings, R.id.setting_push);
        // The push switch is stored as the property ispush, "0" once it is off.
        Jobs.until(() -> "0".equals(app.getProperty("ispush")));
        assertFalse(app.isIspush());
        assertFalse(((CheckBox) settings.findViewById(R.id.setting_push_check)).isChecked());

        click(settings, R.id.setting_refresh);
        // The update check is expected to report at once that the app is up to date.
        assertEquals("您的版本已经是最新版啦", ShadowToast.getTextOfLatestToast());

        click(settings, R.id.setting_aboutus);
        Intent about = shadowOf(settings).getNextStartedActivity();
        assertEquals(Setting_About.class.getName(), about.getComponent().getClassName());
        Activity aboutScreen = Robolectric.buildActivity(Setting_About.class, about).setup().get();
        click(aboutScreen, R.id.about_new_version);
        Intent guide = shadowOf(aboutScreen).getNextStartedActivity();
        Activity guideScreen = Robolectric.buildActivity(GuidePageActivity.class, guide).setup().get();
        // The guide opened from the about screen shows a five-page show_viewpager, as the intro on
        // first start does.
        assertEquals(5, ((ViewPager) guideScreen.findViewById(R.id.show_viewpager)).getAdapter().getCount());
        click(guideScreen, R.id.show_close);
        assertTrue(guideScreen.isFinishing());
        click(aboutScreen, R.id.about_protocal);
        Intent protocol = shadowOf(aboutScreen).getNextStartedActivity();
        assertEquals(ProtocalActivity.class.getName(), protocol.getComponent().getClassName());
        // Only checks that the protocol screen builds from its intent without throwing.
        Robolectric.buildActivity(ProtocalActivity.class, protocol).setup();
    }

    @Test
    public void changePasswordNeedsTheOldOne() {
        String mail = loggedIn("Erin");
        Activity user = start(Setting_User.class);
        click(user, R.id.user_setting_password);
        Intent opened = shadowOf(user).getNextStartedActivity();
        Activity change = Robolectric.buildActivity(Setting_ChangePwd.class, opened).setup().get();

        type(change, R.id.changePwd_oldPwd, "wrong1");
        type(change, R.id.changePwd_newPwd, "newpass1");
        type(change, R.id.changePwd_reNewPwd, "newpass1");
        click(change, R.id.changepwd_setting_submit);
        // A wrong old password is refused with a toast read at once, without waiting.
        assertEquals("旧密码错误，请重新输入！", ShadowToast.getTextOfLatestToast());

        // Only the old password is corrected; the new ones typed above stay in their fields.
        type(change, R.id.changePwd_oldPwd, "secret1");
        click(change, R.id.changepwd_setting_submit);
        Jobs.until(change::isFinishing);
        assertEquals("密码修改成功！", ShadowToast.getTextOfLatestToast());
        // After the change the old password no longer logs in and the new one does.
        assertNull(AppClientV2.login(app, 1, mail, "", "", "secret1", "", "", "", "", "", ""));
        assertNotNull(AppClientV2.login(app, 1, mail, "", "", "newpass1", "", "", "", "", "", ""));
    }

    @Test
    public void bindAMobileThatNoOtherAccountHolds() {
        // The mobile is made before either account, so it is bound to Frank first and then offered
        // again for Grace.
        String taken = mobile();
        loggedIn("Frank");
        Activity user = start(Setting_User.class);
        click(user, R.id.user_setting_mobile);
        Intent opened = shadowOf(user).getNextStartedActivity();
        // The profile's mobile row opens the binding screen with type 1.
        assertEquals(1, opened.getIntExtra("type", 0));
        Activity bind = Robolectric.buildActivity(SettingBindingAccount.class, opened).setup().get();
        verifyMobile(bind, taken);
        Jobs.until(bind::isFinishing);
        assertTrue(app.getLoggedInUser().isBindMobile());
        Jobs.until(() -> user.findViewById(R.id.user_setting_mobile_binding).getVisibility() == View.VISIBLE);
        User byMobile = AppClientV2.login(app, 5, "", taken, "", "secret1", "", "", "", "", "", "");
        // The bound mobile now logs in with Frank's password and returns Frank's user id.
        assertEquals(app.getLoginId(), byMobile.getUserId());

        loggedIn("Grace");
        // Grace's login replaces Frank's, and the binding screen is rebuilt from the same intent.
        Activity other = Robolectric.buildActivity(SettingBindingAccount.class, opened).setup().get();
        type(other, R.id.register_mobile_number, taken);
        click(other, R.id.register_mobile_get_code);
        toastSays("该手机号已被注册，请直接用该手机号登录！");
        click(start(Setting_User.class), R.id.user_setting_qq);
        // Binding QQ here ends in the internal-error login toast.
        toastSays("登录失败，内部错误！");
    }

    @Test
    public void pickAPortraitOfTheServer() {
        loggedIn("Heidi");
        Activity user = start(Setting_User.class);
        click(user, R.id.user_setting_portrait);
        Intent opened = shadowOf(user).getNextStartedActivity();
        Activity portraits = Robolectric.buildActivity(ChangePortraitActivity.class, opened).setup().get();
        GridView grid = (GridView) portraits.findViewById(R.id.change_portrait_gridview);
        // The grid is filled later from the server, so the test waits for five items.
        Jobs.until(() -> grid.getAdapter().getCount() == 5);
        // Position 2 is the third portrait, hence portrait3.png below.
        grid.performItemClick(null, 2, 2);
        click(portraits, R.id.change_portrait_ok);
        Jobs.until(portraits::isFinishing);

        String chosen = "http://static.videoportal.example/img/portrait3.png";
        assertEquals(chosen, app.getProperty("user.portrait"));
        // The choice is both stored as a local property and read back from the server for the
        // logged-in user.
        assertEquals(chosen, AppClientV2.getUser(app, app.getLoginId(), app.getLoginToken()).getPortrait());
    }

    @Test
    public void feedbackGoesToTheFeedbackServiceWithTheUser() {
        loggedIn("Ivan");
        Activity settings = start(Setting_Main.class);
        click(settings, R.id.about_feedback);
        assertEquals(String.valueOf(app.getLoginId()),
                new FeedbackAgent(app).getUserInfo().getContact().get("loginId"));

        Activity opinion = start(Setting_Opinion.class);
        click(opinion, R.id.opinion_setting_submit);
        // An empty feedback is refused at once with a toast.
        assertEquals("你还没有输入反馈，么么哒！", ShadowToast.getTextOfLatestToast());
        type(opinion, R.id.opinion_quesion_feedback, "Subtitles please");
        click(opinion, R.id.opinion_setting_submit);
        Jobs.until(opinion::isFinishing);
        assertEquals("您的反馈我们会尽快处理，感谢您的支持！", ShadowToast.getTextOfLatestToast());
    }
}
