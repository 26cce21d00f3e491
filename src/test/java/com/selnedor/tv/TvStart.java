/*
 * Runs the app's first launch once under Robolectric and prints the text its first two screens
 * show. start walks MainActivity to the switch screen, waits for its game types, picks the first,
 * then builds the home that pick opens and waits for its video groups. print lays each screen out
 * at a fixed size and walks its views depth first, writing the text of every visible non-empty
 * TextView.
 */
package com.selnedor.tv;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.norvatix.app.R;
import com.selnedor.tv.activity.MainActivity;
import com.selnedor.tv.activity.SwitchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import support.Jobs;
import support.TvRunner;

import static org.robolectric.Shadows.shadowOf;

/**
 * The tv app's start (README): the server stand-in, then the app as on its first run under
 * Robolectric; prints each screen's visible text. Run: mvn -B test -Dtest=TvStart
 */
@RunWith(TvRunner.class)
public class TvStart {

    @Test
    public void start() {
        Jobs.server();
        // This MainActivity starts the switch screen; that intent is taken from the application's
        // started-activity queue and built next.
        Robolectric.buildActivity(MainActivity.class).setup();
        SwitchActivity switcher = Robolectric.buildActivity(SwitchActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        // Half a second of main-looper time lets the switch screen's delayed work run before its
        // grid is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        AdapterView<?> types = (AdapterView<?>) switcher.findViewById(R.id.gvType);
        Jobs.until(() -> types.getAdapter().getCount() > 0);
        print(switcher);
        // Clicking item 0 with a freshly built row opens home, the next started activity.
        types.performItemClick(types.getAdapter().getView(0, null, types), 0, 0);
        Activity home = Robolectric.buildActivity(MainActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        ListView groups = (ListView) home.findViewById(R.id.lvVideoGroup);
        Jobs.until(() -> groups.getAdapter().getCount() > 0);
        print(home);
    }

    private static void print(Activity screen) {
        // A pass of layout, so that lists make their rows.
        View root = screen.getWindow().getDecorView();
        // Exact 720 by 1280 specs give lists a size to fill, so adapter views create their visible
        // rows; without measure and layout they would have no children to print.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        System.out.println("==== " + screen.getClass().getSimpleName());
        print(root, "");
    }

    private static void print(View view, String indent) {
        // An invisible or gone view is skipped along with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are skipped so labels without content add no blank lines.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Indentation grows by two spaces only below adapter views, so list and grid rows
                // stand out from plain layout nesting.
                print(group.getChildAt(i), indent + (view instanceof AdapterView ? "  " : ""));
            }
        }
    }
}
