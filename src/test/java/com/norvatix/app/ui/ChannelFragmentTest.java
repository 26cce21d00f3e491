/*
 * Drives the main screen's channel tab end to end on Robolectric. A logged-in user opens the tab
 * and picks a game type through the picker that the header starts. The test waits for that game's
 * top channels, sub-channel wheel and video list to load. It then taps a video and checks the
 * started activity's videoId, adds the shown sub-channel to the user's own channels and checks the
 * database row. Back on the own channels, the added sub-channel is the wheel's single entry.
 * close() destroys the activity and logs out after each test.
 */
package com.norvatix.app.ui;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norvatix.app.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

import support.Jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChannelFragmentTest {

    private ActivityController<MainActivity> controller;

    @After
    public void close() {
        controller.pause().stop().destroy();
        Screens.app().Logout();
    }

    /** Picks a game type in the picker the channel header opens. */
    static StaticGameTypeActivity choose(MainActivity main, int position) {
        main.findViewById(R.id.header_dropdown).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        StaticGameTypeActivity picker = Robolectric.buildActivity(StaticGameTypeActivity.class, intent).setup().get();
        ((AdapterView<?>) picker.findViewById(R.id.gvGameType)).performItemClick(null, position, position);
        assertTrue(picker.isFinishing());
        return picker;
    }

    @Test
    public void topAndSubChannelsLoadAndAnAddedSubChannelIsKeptInMyChannel() {
        controller = Screens.main();
        Screens.login("Cleo");
        MainActivity main = controller.get();
        main.findViewById(R.id.footer_channel).performClick();
        Screens.later(400);
        TextView title = (TextView) main.findViewById(R.id.header_title);
        // Before any pick, the header shows the user's own channels (我的频道).
        assertEquals("我的频道", title.getText().toString());

        // Position 1 is the first game after the own-channels entry at position 0; here it is
        // Arena Legends.
        ViewGroup mine = (ViewGroup) ((GridView) choose(main, 1).findViewById(R.id.gvGameType)).getChildAt(0);
        assertEquals("我的频道", Screens.texts(mine).get(0));
        assertNotNull(((ImageView) mine.findViewById(R.id.ivGameType)).getDrawable());
        assertEquals("Arena Legends", title.getText().toString());
        View wheel = main.findViewById(R.id.channel_game_nav);
        PullToRefreshListView videos = (PullToRefreshListView) main.findViewById(R.id.channel_game_items);
        Jobs.until(() -> Screens.texts(videos).contains("Triple kill at the river"));
        assertTrue(Screens.texts(main.findViewById(R.id.top_channel_horizontal_list)).containsAll(Arrays.asList("Highlights", "Guides")));
        assertTrue(Screens.texts(wheel).containsAll(Arrays.asList("Best plays", "Funny moments")));

        // Clicking at position 1 of the refreshable list must start an activity whose videoId
        // extra is 101.
        videos.getRefreshableView().performItemClick(null, 1, 0);
        // peek waits without consuming the intent, so the next line's getNextStartedActivity reads
        // that same intent.
        Jobs.until(() -> shadowOf(Screens.app()).peekNextStartedActivity() != null);
        assertEquals(101, shadowOf(Screens.app()).getNextStartedActivity().getIntExtra("videoId", 0));

        Button edit = (Button) main.findViewById(R.id.btnEditChannel);
        // The button reads as an add label before the click and as an added label after it, and
        // the sub-channel with id 11 is then stored.
        assertEquals("＋添加到我的频道 ", edit.getText().toString());
        edit.performClick();
        assertEquals("√已添加", edit.getText().toString());
        assertNotNull(Screens.app().getDbManager().querySubChannelById(11));

        choose(main, 0);
        // On the own channels, the wheel holds only the sub-channel just added, and the same
        // button now offers to delete it (删除该频道).
        Jobs.until(() -> Screens.texts(wheel).equals(Arrays.asList("Best plays")));
        assertEquals("删除该频道", edit.getText().toString());
    }
}
