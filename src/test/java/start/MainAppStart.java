package start;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvatix.app.R;
import com.norvatix.app.core.AppContext;
import com.norvatix.app.core.App_Start;
import com.norvatix.app.ui.MainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import support.Jobs;

import static org.robolectric.Shadows.shadowOf;

/**
 * The main app's start command (README): starts the server stand-in, launches App_Start as the launcher does,
 * follows it to the main screen, prints the text of the visible views and saves a screenshot of the main screen
 * to target/main-app-start.png. Run with: mvn -B test -Dtest=MainAppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class MainAppStart {

    /** Before the Application is made, so that it reaches the server as it starts. */
    @BeforeClass
    public static void server() {
        Jobs.server();
    }

    @Test
    public void start() throws Exception {
        AppContext app = (AppContext) RuntimeEnvironment.getApplication();
        App_Start start = Robolectric.buildActivity(App_Start.class).setup().get();
        print("App_Start", start);
        Jobs.until(() -> !app.getLocalGameTypes().isEmpty());
        if (start.findViewById(R.id.start_loading).getVisibility() == View.VISIBLE) {
            shadowOf(start.getMainLooper()).idleFor(Duration.ofSeconds(3));
        } else {
            start.findViewById(R.id.show_start).performClick();
        }
        Intent intent = shadowOf(start).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(main.getMainLooper()).idleFor(Duration.ofMillis(400));
        Jobs.until(() -> text(main.getWindow().getDecorView(), new StringBuilder()).indexOf("Search videos") >= 0);
        shadowOf(main.getMainLooper()).idleFor(Duration.ofMillis(400));
        print("MainActivity", main);

        View screen = main.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/main-app-start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/main-app-start.png");
    }

    private static void print(String name, Activity activity) {
        System.out.println("=== " + name + " ===");
        System.out.print(text(activity.getWindow().getDecorView(), new StringBuilder()));
    }

    /** The texts of the views that show on the screen, one a line. */
    private static StringBuilder text(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) {
            return out;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }
}
