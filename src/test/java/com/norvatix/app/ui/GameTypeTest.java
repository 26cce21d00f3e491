/*
 * Robolectric tests of choosing game types. The first test opens the type editor from the home
 * tab, drags one grid cell over another and cancels. It checks that the home strip and the stored
 * index follow the new order, then reopens the editor and picks a cell to turn the home pager. The
 * second test drives the older main screen's switch list and checks that the chosen game is kept
 * both in the app and in preferences.
 */
package com.norvatix.app.ui;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

import com.norvatix.app.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import support.Jobs;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GameTypeTest {

    private ActivityController<MainActivity> controller;

    @After
    public void close() {
        // Only the first test assigns the controller, so after the second test it is still null
        // here.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /** The game type editor as the home tab's edit button opens it. */
    private static DynamicGameTypeActivity edit(MainActivity main) {
        main.findViewById(R.id.ibMore).performClick();
        // The click only asks for the editor to start; its intent is taken from the shadow and
        // used to build the real activity, so the editor gets whatever extras the home tab put in.
        Intent intent = shadowOf(main).getNextStartedActivity();
        DynamicGameTypeActivity editor = Robolectric.buildActivity(DynamicGameTypeActivity.class, intent).setup().get();
        Screens.later(100);
        return editor;
    }

    /**
     * The event lands in the middle of the target cell in the grid's own frame, since getLeft and
     * getTop are relative to the parent; a cell at left 0 with width 200 gives x 100. The event
     * time and down time are both 0.
     */
    private static void touch(View view, int action, View at) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at.getLeft() + at.getWidth() / 2f,
                at.getTop() + at.getHeight() / 2f, 0));
    }

    @Test
    public void reorderingAndChoosingGameTypesChangeWhatHomeShows() {
        controller = Screens.main();
        MainActivity main = controller.get();
        View strip = main.findViewById(R.id.hlv_game_type);
        assertEquals(Arrays.asList("推荐", "Arena Legends", "Tower Siege", "Star Racers"), Screens.texts(strip));

        DynamicGameTypeActivity editor = edit(main);
        AdapterView<?> grid = (AdapterView<?>) editor.findViewById(R.id.gvGameType);
        // This is a drag from the third cell onto the first: down on the third cell, then move and
        // release over the first. The asserted strip shows the third type moving to the front and
        // the other two shifting back one place, behind the fixed first entry.
        touch(grid, MotionEvent.ACTION_DOWN, grid.getChildAt(2));
        touch(grid, MotionEvent.ACTION_MOVE, grid.getChildAt(0));
        touch(grid, MotionEvent.ACTION_UP, grid.getChildAt(0));
        // Cancelling still keeps the new order, since both the strip and the database are checked
        // after it.
        editor.findViewById(R.id.ibCancel).performClick();
        assertTrue(editor.isFinishing());
        assertEquals(Arrays.asList("推荐", "Star Racers", "Arena Legends", "Tower Siege"), Screens.texts(strip));
        assertEquals(0, Screens.app().getDbManager().queryGameTypeByGtype("3").getIndex());

        editor = edit(main);
        grid = (AdapterView<?>) editor.findViewById(R.id.gvGameType);
        // Clicking grid position 2 is expected to land on pager item 3, and that page must not
        // show the clip seen on the recommended page.
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        assertTrue(editor.isFinishing());
        assertEquals(3, ((ViewPager) main.findViewById(R.id.vpHome)).getCurrentItem());
        assertFalse(Screens.texts(HomeFragmentTest.page(main, "2")).contains("Triple kill at the river"));
    }

    @Test
    public void theOlderMainScreensGameSwitchKeepsTheChosenGame() {
        Jobs.server();
        PageMainFragmentActivity older = Robolectric.buildActivity(PageMainFragmentActivity.class).setup().get();
        older.findViewById(R.id.header_switch).performClick();
        Intent intent = shadowOf(older).getNextStartedActivity();
        GeneralFragmentActivity general = Robolectric.buildActivity(GeneralFragmentActivity.class, intent).setup().get();
        AdapterView<?> games = (AdapterView<?>) general.findViewById(R.id.switch_listview);
        Screens.later(100);
        assertEquals(Arrays.asList("游戏类型", "Choose the games you follow", "DOTA", "DOTA2", "LOL", "炉石", "风暴英雄"),
                Screens.texts(general.findViewById(R.id.blog_containner)));
        // Position 2 of the list is stored as game type 3, both in the app and under the gameType
        // key of setting.cfg, and the screen closes.
        games.performItemClick(null, 2, 2);
        assertEquals(3, Screens.app().getDotaType());
        assertEquals(3, general.getSharedPreferences("setting.cfg", 0).getInt("gameType", 0));
        assertTrue(general.isFinishing());
    }
}
