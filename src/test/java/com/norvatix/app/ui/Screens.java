package com.norvatix.app.ui;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvatix.app.bean.User;
import com.norvatix.app.core.AppClientV2;
import com.norvatix.app.core.AppContext;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import support.Jobs;

import static org.robolectric.Shadows.shadowOf;

/** Test helper for the main screen: opens it as App_Start does, and reads what its views show. */
final class Screens {

    private Screens() {
    }

    static AppContext app() {
        return (AppContext) RuntimeEnvironment.getApplication();
    }

    /**
     * MainActivity once the game types came from the server stand-in (App_Start's wait gives them that time);
     * the application starts again, as the server was not up when the test's application started.
     */
    static ActivityController<MainActivity> main() {
        Jobs.server();
        app().onCreate();
        Jobs.until(() -> !app().getLocalGameTypes().isEmpty());
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        later(400);
        return main;
    }

    /** Registers a new user on the server stand-in and logs in as the login screen does; tests log out in @After. */
    static User login(String name) {
        String mail = name + System.nanoTime() + "@mail.example";
        AppClientV2.register(app(), 1, mail, name, "secret", null, null, null, null, null, null);
        User user = AppClientV2.login(app(), 1, mail, null, null, "secret", null, null, null, null, null, null);
        app().saveLoginInfo(user);
        return user;
    }

    /** Runs what the main looper has due within the next ms milliseconds. */
    static void later(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The fragment of that class among the fragments the manager holds, or null. */
    static <T extends Fragment> T fragment(FragmentManager manager, Class<T> type) {
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    /** The texts of the shown text views under root, in layout order. */
    static List<String> texts(View root) {
        List<String> texts = new ArrayList<String>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
