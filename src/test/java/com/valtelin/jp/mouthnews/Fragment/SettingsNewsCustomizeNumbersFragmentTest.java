/*
 * Opens the indices settings from the customize list's indices row and checks that each of the
 * three switches writes only its own flag to the stored settings JSON at once. indices() reads the
 * flags back in the fixed order umbrella, laundry, parasol, so each expected list is in that
 * order. The test ends by leaving the screen and opening it again, to check that the switches are
 * restored from what was saved.
 */
package com.valtelin.jp.mouthnews.Fragment;

import static com.valtelin.jp.mouthnews.Fragment.SettingsNewsCustomizeFragmentTest.openCustomize;
import static com.valtelin.jp.mouthnews.Fragment.SettingsNewsCustomizeFragmentTest.row;
import static com.valtelin.jp.mouthnews.Fragment.SettingsNewsCustomizeFragmentTest.shown;
import static com.valtelin.jp.mouthnews.Fragment.SettingsNewsCustomizeFragmentTest.stored;
import static com.valtelin.jp.mouthnews.Fragment.SettingsNewsCustomizeFragmentTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.Switch;

import com.valtelin.jp.gum.common.StandIns;
import com.valtelin.jp.mouthnews.Activity.HomeActivity;
import com.valtelin.jp.mouthnews.R;
import com.valtelin.jp.mouthnews.pojo.NewsCustomizeSettings.NewsSettingsArray.NewsSettings;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/** The indices settings: umbrella, laundry and parasol. */
@RunWith(RobolectricTestRunner.class)
public class SettingsNewsCustomizeNumbersFragmentTest {

    /**
     * Runs once for the class, before any test signs in and builds the activity.
     */
    @BeforeClass
    public static void server() {
        StandIns.server();
    }

    /**
     * Reads the stored JSON again on each call, so the flags are those written by the latest tap.
     */
    private static List<Boolean> indices() {
        NewsSettings s = stored();
        return Arrays.asList(s.numbers.umbrella, s.numbers.laundry, s.numbers.parasol);
    }

    @Test
    public void eachSwitchSavesItsOwnIndex() {
        HomeActivity home = openCustomize();
        tap(row(home.<ListView>findViewById(R.id.settings_news_customize_edit_list_area), "指数")
                .findViewById(R.id.settings_news_customize_item_area));
        assertTrue(shown(home, SettingsNewsCustomizeNumbersFragment.class));
        Switch umbrella = home.findViewById(R.id.settings_news_customize_numbers_umbrella_switch);
        Switch laundry = home.findViewById(R.id.settings_news_customize_numbers_laundry_switch);
        Switch parasol = home.findViewById(R.id.settings_news_customize_numbers_parasol_switch);
        // All three indices start switched on.
        assertTrue(umbrella.isChecked() && laundry.isChecked() && parasol.isChecked());

        tap(umbrella);
        // Turning the umbrella off changes only the first flag.
        assertEquals(Arrays.asList(false, true, true), indices());
        tap(parasol);
        assertEquals(Arrays.asList(false, true, false), indices());
        // Laundry goes off and the umbrella back on before one check, giving true, false, false.
        tap(laundry);
        tap(umbrella);
        assertEquals(Arrays.asList(true, false, false), indices());

        // the screen opened again shows what was saved
        tap(home.findViewById(R.id.news_customize_numbers_back_button));
        // The reopened screen has new views, so the switches below are looked up again rather than
        // reused.
        tap(row(home.<ListView>findViewById(R.id.settings_news_customize_edit_list_area), "指数")
                .findViewById(R.id.settings_news_customize_item_area));
        assertEquals(Arrays.asList(true, false, false), Arrays.asList(
                ((Switch) home.findViewById(R.id.settings_news_customize_numbers_umbrella_switch)).isChecked(),
                ((Switch) home.findViewById(R.id.settings_news_customize_numbers_laundry_switch)).isChecked(),
                ((Switch) home.findViewById(R.id.settings_news_customize_numbers_parasol_switch)).isChecked()));
    }
}
