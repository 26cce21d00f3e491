package com.selnedor.tv;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.norvatix.app.R;
import com.selnedor.tv.activity.ForgetPasswordActivity;
import com.selnedor.tv.activity.LoginActivity;
import com.selnedor.tv.activity.MainActivity;
import com.selnedor.tv.activity.RegisterActivity;
import com.selnedor.tv.activity.SettingActivity;
import com.selnedor.tv.activity.SwitchActivity;
import com.selnedor.tv.core.AppConfig;
import com.selnedor.tv.core.AppContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import support.Jobs;
import support.TvRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The tv app's account, settings, collections, downloads and search, opened as its home and user tab open them. */
@RunWith(TvRunner.class)
public class TvUserTest {

    private static final String API = "http://api.example/api";

    private final List<ActivityController<?>> started = new ArrayList<>();
    private AppContext app;

    @Before
    public void startServerOnWifi() {
        Jobs.server();
        app = (AppContext) RuntimeEnvironment.getApplication();
        network(ConnectivityManager.TYPE_WIFI);
    }

    /** Destroyed screens leave the event bus; a user logged in here logs out. */
    @After
    public void closeScreens() {
        for (int i = started.size() - 1; i >= 0; i--) {
            started.get(i).pause().stop().destroy();
        }
        AppConfig.setUserId(app, -1);
    }

    /** Connects to a network of this type (-1: none) and waits until the app has followed. */
    private void network(int type) {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Jobs.until(() -> app.getNetworkType() == (type < 0 ? 1 : type == ConnectivityManager.TYPE_WIFI ? 2 : 3));
    }

    private <T extends Activity> T start(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        started.add(controller);
        return controller.get();
    }

    /** The screen the last click opened, started with the intent its opener built. */
    private <T extends Activity> T opened(Class<T> screen) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return start(screen, intent);
    }

    private static void waitMillis(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void pick(AdapterView<?> list, int position) {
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
        ShadowToast.reset();
        screen.findViewById(id).performClick();
        Jobs.until(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Home on the first run, with the first game type picked. */
    private MainActivity home() {
        start(MainActivity.class, null);
        SwitchActivity switcher = opened(SwitchActivity.class);
        waitMillis(500);
        GridView types = (GridView) switcher.findViewById(R.id.gvType);
        Jobs.until(() -> types.getAdapter().getCount() == 3);
        pick(types, 0);
        return opened(MainActivity.class);
    }

    /** The user tab of home, once it has loaded. */
    private MainActivity userTab() {
        MainActivity home = home();
        home.findViewById(R.id.layoutUser).performClick();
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
        return toastAfterClicking(screen, R.id.btnVerificationCode).replaceAll("\\D", "");
    }

    private static String newMobile() {
        return "139" + String.valueOf(System.nanoTime() % 100000000 + 100000000).substring(1);
    }

    @Test
    public void registerWithTheSmsCodeLogOutAndLogInAgainThirdPartyAnswersNotInstalled() {
        MainActivity home = userTab();
        assertEquals(View.VISIBLE, home.findViewById(R.id.layoutAnonymous).getVisibility());
        LoginActivity login = login(home);
        login.findViewById(R.id.tvRegister).performClick();
        RegisterActivity register = opened(RegisterActivity.class);
        String mobile = newMobile();
        String code = smsCode(register, mobile);
        type(register, R.id.etUsername, "Kim");
        type(register, R.id.etPassword, "first1");
        type(register, R.id.etPasswordAgain, "first1");
        type(register, R.id.etVerificationCode, code.equals("000000") ? "000001" : "000000");
        assertEquals("Wrong verification code", toastAfterClicking(register, R.id.btnRegister));
        assertFalse(AppConfig.isLogin(app));
        type(register, R.id.etVerificationCode, code);
        assertEquals("Registered", toastAfterClicking(register, R.id.btnRegister));
        assertTrue(register.isFinishing() && login.isFinishing());
        TextView name = (TextView) home.findViewById(R.id.tvUsername);
        Jobs.until(() -> "Kim".equals(name.getText().toString()));

        home.findViewById(R.id.layoutSetting).performClick();
        SettingActivity settings = opened(SettingActivity.class);
        settings.findViewById(R.id.btnLogout).performClick();
        assertTrue(settings.isFinishing());
        assertFalse(AppConfig.isLogin(app));
        Jobs.until(() -> home.findViewById(R.id.layoutAnonymous).getVisibility() == View.VISIBLE);

        login = login(home);
        type(login, R.id.etMobile, mobile);
        type(login, R.id.etPassword, "wrong1");
        assertEquals("Wrong mobile number or password", toastAfterClicking(login, R.id.btnLogin));
        assertFalse(AppConfig.isLogin(app));
        assertEquals(app.getString(R.string.third_part_login_cancel), toastAfterClicking(login, R.id.layoutFastLoginQQ));
        type(login, R.id.etPassword, "first1");
        assertEquals("Logged in", toastAfterClicking(login, R.id.btnLogin));
        assertTrue(login.isFinishing());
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
        type(login, R.id.etPassword, "secret");
        assertEquals("Wrong mobile number or password", toastAfterClicking(login, R.id.btnLogin));
        type(login, R.id.etPassword, "second2");
        assertEquals("Logged in", toastAfterClicking(login, R.id.btnLogin));
        assertEquals(user.getIntValue("userId"), AppConfig.getUserId(app));
    }
}
