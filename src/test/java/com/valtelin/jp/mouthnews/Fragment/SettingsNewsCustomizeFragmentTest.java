/*
 * Drives the customize screen as a user would and checks that the stored settings JSON follows
 * each change to the briefing's sections. Its public static helpers (openCustomize, tap, shown,
 * stored, row, titles) are shared by the other settings screen tests: openCustomize signs in as
 * user 1 and opens the screen, tap clicks and idles the main looper, and stored rereads user 1's
 * entry from SharedPreferences so each check sees what the last tap wrote. The one test removes
 * the indices, adds them back, then drags the news to the bottom, checking titles and the order
 * numbers after each step.
 */
package com.valtelin.jp.mouthnews.Fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valtelin.jp.gum.common.StandIns;
import com.valtelin.jp.gum.common.Utils.SharedPreferenceUtil;
import com.valtelin.jp.mouthnews.Activity.HomeActivity;
import com.valtelin.jp.mouthnews.R;
import com.valtelin.jp.mouthnews.pojo.NewsCustomizeSettings;
import com.valtelin.jp.mouthnews.pojo.NewsCustomizeSettings.NewsSettingsArray.NewsSettings;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Customizing the briefing: the sections' order, adding and removing them. */
@RunWith(RobolectricTestRunner.class)
public class SettingsNewsCustomizeFragmentTest {

    /**
     * Runs once for the class, before any test signs in and builds the activity.
     */
    @BeforeClass
    public static void server() {
        StandIns.server();
    }

    /** Signs in (taro, user 1), opens Home, and the customize screen from the menu as the user does. */
    public static HomeActivity openCustomize() {
        // The stored settings are then read for user id "1", which stored() looks up.
        Intent intent = StandIns.signIn("taro@example.com", "taro1234");
        // setup() takes the activity through its start-up calls so the home menu button exists to
        // be tapped.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        tap(home.findViewById(R.id.home_menu_button));
        tap(home.findViewById(R.id.main_menu_button_customize));
        // Fails at once if the menu did not open the customize screen, so a caller's failure
        // points at the right step.
        assertTrue(shown(home, SettingsNewsCustomizeFragment.class));
        return home;
    }

    /** Taps a view and lets the screen's animations (up to 500 ms) finish. */
    public static void tap(View view) {
        view.performClick();
        // Without this idle, fragment transactions and writes posted by the click would not yet
        // have run when the caller asserts.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    public static boolean shown(HomeActivity home, Class<? extends Fragment> screen) {
        // The fragment is looked up by a tag equal to its class's full name, so this finds only
        // screens added with that tag; isVisible() also needs it added and not hidden.
        Fragment f = home.getFragmentManager().findFragmentByTag(screen.getName());
        return f != null && f.isVisible();
    }

    /** Taro's settings as stored in the settings JSON, which ContentsManager reads. */
    public static NewsSettings stored() {
        NewsCustomizeSettings all = new NewsCustomizeSettings();
        // Parsed afresh on every call, so it reflects the latest write, never a cached copy.
        all.parseJson(new SharedPreferenceUtil(RuntimeEnvironment.getApplication()).get("news_customize_settings_json", "-1"));
        for (NewsCustomizeSettings.NewsSettingsArray nsa : all.settings_array) {
            if ("1".equals(nsa.id)) return nsa.settings;
        }
        // Throws instead of returning null, so a missing entry fails the test where stored() is
        // called.
        throw new AssertionError("no settings stored for user 1");
    }

    /** The row of a list (sections or trash kinds) whose title is title. */
    public static View row(ListView list, String title) {
        // getChildCount() counts only the rows currently laid out, so a row scrolled out of view
        // is not found, and i is counted from the first visible row.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (title.equals(((TextView) row.findViewById(R.id.settings_news_customize_item_title)).getText().toString())) return row;
        }
        // The message lists the titles shown, to make a wrong title easy to see.
        throw new AssertionError("no row " + title + " in " + titles(list));
    }

    /** The titles the list shows, top to bottom. */
    public static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.settings_news_customize_item_title)).getText().toString());
        }
        return titles;
    }

    /** Drags the row at position from by its handle (the row's right end) down over the rows to position to. */
    private static void drag(HomeActivity home, ListView list, int from, int to) {
        // The handle's x is taken 10 px inside the drag area's right edge; the y of each event
        // comes from the target row.
        View area = home.findViewById(R.id.settings_news_customize_edit_drag_area);
        int[] at = new int[2];
        area.getLocationInWindow(at);
        float x = at[0] + area.getWidth() - 10;
        // Every event of the gesture shares this down time, as MotionEvent expects within one
        // gesture.
        long down = SystemClock.uptimeMillis();
        home.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, centre(list, at, from), 0));
        // Idling 100 ms after each event lets the list react to it before the next one is sent.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // Moves one row at a time; for from 0 and to 3 it moves over rows 1, 2 and 3 and lifts
        // over row 3. If to is not greater than from, no move is sent and the finger goes down and
        // up in place.
        for (int position = from + 1; position <= to; position++) {
            home.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, centre(list, at, position), 0));
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        home.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, centre(list, at, to), 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /**
     * Adds the row's top within the list to the drag area's window y, so it assumes the list
     * starts at the area's top. For example, an area at y 200 and a row with top 120 and height 80
     * give 200 + 120 + 40 = 360.
     */
    private static float centre(ListView list, int[] areaInWindow, int position) {
        View row = list.getChildAt(position);
        return areaInWindow[1] + row.getTop() + row.getHeight() / 2f;
    }

    @Test
    public void sectionsAreRemovedAddedAndDraggedAndTheSettingsFollow() {
        HomeActivity home = openCustomize();
        ListView list = home.findViewById(R.id.settings_news_customize_edit_list_area);
        // The default order of the four listed sections; the weather is not in this list.
        assertEquals(Arrays.asList("ニュース", "指数", "占い", "ゴミ収集日"), titles(list));
        TextView edit = home.findViewById(R.id.settings_news_customize_edit);
        tap(edit);
        // The edit button's label turns to 終了 while the list is being edited.
        assertEquals("終了", edit.getText().toString());

        // remove the indices: the row's delete control opens it, its delete button removes it
        View numbers = row(list, "指数");
        // Removing takes two taps: the delete control first shows the row's delete button.
        tap(numbers.findViewById(R.id.settings_news_customize_item_delete_open_button));
        tap(numbers.findViewById(R.id.settings_news_customize_item_delete_button));
        assertEquals(Arrays.asList("ニュース", "占い", "ゴミ収集日"), titles(list));
        NewsSettings s = stored();
        assertFalse(s.numbers.is_read);
        // The removed section is stored with order 0 and is_read false, while the others keep
        // their orders 2, 3 and 4.
        assertEquals(Arrays.asList(2, 0, 3, 4), Arrays.asList(s.news.order, s.numbers.order, s.fortune.order, s.trash.order));

        // add them again from the add panel: they come last
        View addIndices = home.findViewById(R.id.settings_news_customize_add_numbers_area);
        // The add panel offers the indices only while they are out of the list.
        assertEquals(View.VISIBLE, addIndices.getVisibility());
        tap(home.findViewById(R.id.settings_news_customize_add_category_button));
        tap(addIndices);
        assertEquals(Arrays.asList("ニュース", "占い", "ゴミ収集日", "指数"), titles(list));
        s = stored();
        assertTrue(s.numbers.is_read);
        // The re-added section takes order 5, one past the highest in use (the trash's 4), which
        // puts it last.
        assertEquals(5, s.numbers.order);
        // Once the indices are back in the list, their entry in the add panel is hidden.
        assertEquals(View.GONE, addIndices.getVisibility());

        // drag the news from the top to the bottom
        drag(home, list, 0, 3);
        assertEquals(Arrays.asList("占い", "ゴミ収集日", "指数", "ニュース"), titles(list));
        s = stored();
        // After the drag the listed sections are renumbered 2 to 5 top to bottom: fortune 2, trash
        // 3, indices 4, news 5.
        assertEquals(Arrays.asList(5, 4, 2, 3), Arrays.asList(s.news.order, s.numbers.order, s.fortune.order, s.trash.order));
        assertTrue(s.numbers.is_read && s.fortune.is_read && s.trash.is_read);
        // The weather keeps order 1 throughout, ahead of every listed section.
        assertEquals(1, s.weather.order);
    }
}
