/*
 * Starts App_Start twice. With initApp set to "no" it shows the five-page intro, and its start
 * button opens MainActivity and finishes the screen. After the application has saved the server's
 * launch image, a later start shows that image and opens MainActivity by itself after a delay.
 */
package com.norvatix.app.core;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.norvatix.app.R;
import com.norvatix.app.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;

import support.Jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void firstRunShowsTheIntroAndALaterRunRedirectsByItself() {
        ((AppContext) RuntimeEnvironment.getApplication()).setProperty("initApp", "no");

        App_Start first = Robolectric.buildActivity(App_Start.class).setup().get();
        assertEquals(5, ((ViewPager) first.findViewById(R.id.show_viewpager)).getAdapter().getCount());
        // On the intro path the launch image view stays hidden.
        assertEquals(View.GONE, first.findViewById(R.id.start_loading).getVisibility());
        first.findViewById(R.id.show_start).performClick();
        Intent main = shadowOf(first).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(first.isFinishing());

        // the application saves the server's launch image for the next start
        Jobs.server();
        RuntimeEnvironment.getApplication().onCreate();
        // The second start needs the saved file, so the test waits until it is non-empty.
        Jobs.until(() -> new File(AppConfig.LAUNCH_IMAGE_SAVE_PATH).length() > 0);
        ActivityController<App_Start> later = Robolectric.buildActivity(App_Start.class).setup();
        ImageView launch = (ImageView) later.get().findViewById(R.id.start_loading);
        assertEquals(View.VISIBLE, launch.getVisibility());
        // Robolectric reports -1 for a drawable not made from a resource, so the image shown is
        // not a bundled picture.
        assertEquals(-1, shadowOf(launch.getDrawable()).getCreatedFromResId());
        shadowOf(later.get().getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(shadowOf(later.get()).getNextStartedActivity());
        shadowOf(later.get().getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Nothing has started after 2 seconds and MainActivity has started by 3, so the redirect
        // delay lies between those.
        assertEquals(MainActivity.class.getName(), shadowOf(later.get()).getNextStartedActivity().getComponent().getClassName());
    }
}
