/*
 * Walks the trash screens from the customize list: the week overview, one day's kinds and one
 * kind's frequency. It checks both the lists on screen and the stored settings JSON after each
 * step. Tuesday starts empty and opens in editing mode: three kinds are added, bottles removed,
 * then the cans' frequency is set to the second week. Going back checks that each screen shows
 * what was saved.
 */
package com.valtelin.jp.mouthnews.Fragment;

import static com.valtelin.jp.mouthnews.Fragment.SettingsNewsCustomizeFragmentTest.openCustomize;
import static com.valtelin.jp.mouthnews.Fragment.SettingsNewsCustomizeFragmentTest.row;
import static com.valtelin.jp.mouthnews.Fragment.SettingsNewsCustomizeFragmentTest.shown;
import static com.valtelin.jp.mouthnews.Fragment.SettingsNewsCustomizeFragmentTest.stored;
import static com.valtelin.jp.mouthnews.Fragment.SettingsNewsCustomizeFragmentTest.tap;
import static com.valtelin.jp.mouthnews.Fragment.SettingsNewsCustomizeFragmentTest.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valtelin.jp.gum.common.StandIns;
import com.valtelin.jp.mouthnews.Activity.HomeActivity;
import com.valtelin.jp.mouthnews.R;
import com.valtelin.jp.mouthnews.pojo.NewsCustomizeSettings.NewsSettingsArray.NewsSettings.NewsSettingsTrash.NewsSettingsWeek;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The trash settings: the kinds collected on a day, and how often each one is. */
@RunWith(RobolectricTestRunner.class)
public class SettingsNewsCustomizeTrashWeekFragmentTest {

    /**
     * Runs once for the class, before any test signs in and builds the activity.
     */
    @BeforeClass
    public static void server() {
        StandIns.server();
    }

    /**
     * Reads a TextView's text under a given view, so the same id can be read from different rows.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void aDaysKindsAreAddedAndRemovedAndAKindsFrequencySaved() {
        HomeActivity home = openCustomize();
        tap(row(home.<ListView>findViewById(R.id.settings_news_customize_edit_list_area), "ゴミ収集日")
                .findViewById(R.id.settings_news_customize_item_area));
        assertTrue(shown(home, SettingsNewsCustomizeTrashFragment.class));

        // Tuesday has no kinds yet: its screen opens ready to add them
        tap(home.findViewById(R.id.settings_news_customize_trash_tuesday_area));
        assertTrue(shown(home, SettingsNewsCustomizeTrashWeekFragment.class));
        View day = home.findViewById(R.id.settings_news_customize_trash_week_area);
        assertEquals("火", text(day, R.id.settings_news_customize_trash_week_title));
        assertEquals("終了", text(day, R.id.settings_news_customize_trash_week_edit));
        for (int kind : new int[]{R.id.settings_news_customize_trash_week_cans_area,
                R.id.settings_news_customize_trash_week_bottles_area, R.id.settings_news_customize_trash_week_resources_area}) {
            // The add button is tapped before each kind, so every pick is made from a freshly
            // opened panel.
            tap(home.findViewById(R.id.settings_news_customize_trash_week_add_category_button));
            tap(home.findViewById(kind));
        }
        ListView kinds = home.findViewById(R.id.settings_news_customize_trash_week_list_area);
        // The kinds are listed in the order they were added.
        assertEquals(Arrays.asList("かん", "びん", "資源ゴミ"), titles(kinds));
        View bottles = row(kinds, "びん");
        tap(bottles.findViewById(R.id.settings_news_customize_item_delete_open_button));
        tap(bottles.findViewById(R.id.settings_news_customize_item_delete_button));
        assertEquals(Arrays.asList("かん", "資源ゴミ"), titles(kinds));
        NewsSettingsWeek tuesday = stored().trash.tuesday;
        // The removed bottles are stored with an empty name, while the kinds still listed keep
        // theirs.
        assertEquals(Arrays.asList("かん", "資源ゴミ", ""), Arrays.asList(tuesday.cans.name, tuesday.resources.name, tuesday.bottles.name));
        // The remaining kinds are renumbered from 1 in list order (cans 1, resources 2), and the
        // removed one gets 0.
        assertEquals(Arrays.asList(1, 2, 0), Arrays.asList(tuesday.cans.trash_order, tuesday.resources.trash_order, tuesday.bottles.trash_order));
        // The removed kind can be added again, while a listed kind's add entry stays hidden.
        assertEquals(View.VISIBLE, home.findViewById(R.id.settings_news_customize_trash_week_bottles_area).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.settings_news_customize_trash_week_cans_area).getVisibility());

        // out of editing, the cans' row opens their frequency: every week until the second week is picked
        tap(home.findViewById(R.id.settings_news_customize_trash_week_edit));
        tap(row(kinds, "かん").findViewById(R.id.settings_news_customize_item_area));
        assertTrue(shown(home, SettingsNewsCustomizeTrashWeekTypeFragment.class));
        // A new kind starts out collected every week.
        assertEquals(View.VISIBLE, home.findViewById(R.id.settings_news_customize_trash_week_type_every_week_check).getVisibility());
        tap(home.findViewById(R.id.settings_news_customize_trash_week_type_second_week));
        assertEquals(View.VISIBLE, home.findViewById(R.id.settings_news_customize_trash_week_type_second_week_check).getVisibility());
        assertEquals(View.INVISIBLE, home.findViewById(R.id.settings_news_customize_trash_week_type_every_week_check).getVisibility());
        tuesday = stored().trash.tuesday;
        // The second week is stored as frequency 2, and the untouched resources keep 0, which is
        // shown below as 毎週.
        assertEquals(2, tuesday.cans.frequency);
        assertEquals(0, tuesday.resources.frequency);

        // back: the day lists the cans' frequency, the week overview Tuesday's kinds in order
        tap(home.findViewById(R.id.news_customize_trash_week_type_back_button));
        // The list is looked up again after going back, since the day screen's views may have been
        // rebuilt.
        kinds = home.findViewById(R.id.settings_news_customize_trash_week_list_area);
        assertEquals("第二週", text(row(kinds, "かん"), R.id.settings_news_customize_item_comment));
        assertEquals("毎週", text(row(kinds, "資源ゴミ"), R.id.settings_news_customize_item_comment));
        tap(home.findViewById(R.id.news_customize_trash_week_back_button));
        // The overview's Tuesday text joins the kinds with 、 in trash_order.
        assertEquals("かん、資源ゴミ", text(home.findViewById(R.id.main_container), R.id.settings_news_customize_trash_tuesday_text));
    }
}
