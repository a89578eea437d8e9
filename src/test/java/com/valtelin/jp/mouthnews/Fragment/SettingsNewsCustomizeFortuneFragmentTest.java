/*
 * Opens the fortune settings from the customize list's fortune row and checks that each tap on a
 * sign moves the visible check mark and rewrites fortune_code in the stored settings JSON at once.
 * It borrows openCustomize, row, tap, shown and stored from SettingsNewsCustomizeFragmentTest, so
 * every assertion runs after the main looper has idled past the tap. Code 0 is read as the ranking
 * (no sign), and the sign screen's delete row brings it back.
 */
package com.valtelin.jp.mouthnews.Fragment;

import static com.valtelin.jp.mouthnews.Fragment.SettingsNewsCustomizeFragmentTest.openCustomize;
import static com.valtelin.jp.mouthnews.Fragment.SettingsNewsCustomizeFragmentTest.row;
import static com.valtelin.jp.mouthnews.Fragment.SettingsNewsCustomizeFragmentTest.shown;
import static com.valtelin.jp.mouthnews.Fragment.SettingsNewsCustomizeFragmentTest.stored;
import static com.valtelin.jp.mouthnews.Fragment.SettingsNewsCustomizeFragmentTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.valtelin.jp.gum.common.StandIns;
import com.valtelin.jp.mouthnews.Activity.HomeActivity;
import com.valtelin.jp.mouthnews.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The fortune settings: one sign, or none for the ranking. */
@RunWith(RobolectricTestRunner.class)
public class SettingsNewsCustomizeFortuneFragmentTest {

    /**
     * Runs once for the class, before any test signs in and builds the activity.
     */
    @BeforeClass
    public static void server() {
        StandIns.server();
    }

    /**
     * Returns the check view's visibility, not a checked flag, so callers compare it with
     * View.VISIBLE for the picked sign and View.INVISIBLE for the others.
     */
    private static int checked(HomeActivity home, int id) {
        return home.findViewById(id).getVisibility();
    }

    @Test
    public void aSignIsSavedAndNoSignMeansTheRanking() {
        HomeActivity home = openCustomize();
        // The row is found by its title among the list's laid-out children; its item area, not the
        // row itself, is what opens the sign screen.
        tap(row(home.<ListView>findViewById(R.id.settings_news_customize_edit_list_area), "占い")
                .findViewById(R.id.settings_news_customize_item_area));
        assertTrue(shown(home, SettingsNewsCustomizeFortuneFragment.class));
        assertEquals(0, stored().fortune.fortune_code);   // the ranking
        assertEquals(View.INVISIBLE, checked(home, R.id.settings_news_customize_fortune_leo_area_check));

        // No save step follows: the tap alone must have written sign 5 to the stored JSON.
        tap(home.findViewById(R.id.settings_news_customize_fortune_leo_area));   // しし座, sign 5
        assertEquals(5, stored().fortune.fortune_code);
        assertEquals(View.VISIBLE, checked(home, R.id.settings_news_customize_fortune_leo_area_check));

        tap(home.findViewById(R.id.settings_news_customize_fortune_pisces_area));   // うお座, sign 12
        assertEquals(12, stored().fortune.fortune_code);
        // Picking Pisces hides Leo's check, so only one sign is marked at a time, matching the
        // single code stored.
        assertEquals(View.INVISIBLE, checked(home, R.id.settings_news_customize_fortune_leo_area_check));
        assertEquals(View.VISIBLE, checked(home, R.id.settings_news_customize_fortune_pisces_area_check));

        // The delete row both stores 0 and hides the last sign's check.
        tap(home.findViewById(R.id.settings_news_customize_fortune_delete_area));   // 未選択: the ranking again
        assertEquals(0, stored().fortune.fortune_code);
        assertEquals(View.INVISIBLE, checked(home, R.id.settings_news_customize_fortune_pisces_area_check));
    }
}
