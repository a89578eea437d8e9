/*
 * Checks the weather settings end to end: the location (GPS) switch, the prefecture picked when it
 * is off, and the briefing built from it. It opens the weather screen from the customize screen
 * and turns the location off, which is what makes the prefecture row respond. Then it picks Osaka
 * and checks area_code 27 in the stored JSON, and that the weather screen and the customize
 * summary both show 大阪. Last, the back key returns to Home, and the test waits for ContentsManager
 * to rebuild the briefing with Osaka as the state.
 */
package com.valtelin.jp.mouthnews.Fragment;

import static com.valtelin.jp.mouthnews.Fragment.SettingsNewsCustomizeFragmentTest.openCustomize;
import static com.valtelin.jp.mouthnews.Fragment.SettingsNewsCustomizeFragmentTest.shown;
import static com.valtelin.jp.mouthnews.Fragment.SettingsNewsCustomizeFragmentTest.stored;
import static com.valtelin.jp.mouthnews.Fragment.SettingsNewsCustomizeFragmentTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.valtelin.jp.gum.common.StandIns;
import com.valtelin.jp.mouthnews.Activity.HomeActivity;
import com.valtelin.jp.mouthnews.Manager.ContentsManager;
import com.valtelin.jp.mouthnews.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The weather settings: the location (GPS) switch and the prefecture picked instead. */
@RunWith(RobolectricTestRunner.class)
public class SettingsNewsCustomizeWeatherFragmentTest {

    /**
     * Runs once for the class, before any test signs in and builds the activity.
     */
    @BeforeClass
    public static void server() {
        StandIns.server();
    }

    /**
     * Reads a TextView's text by id from the whole activity.
     */
    private static String text(HomeActivity home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    @Test
    public void withTheLocationOffThePickedPrefectureIsSavedAndTheBriefingUsesIt() {
        // Speech durations are set before the activity is built, since building it starts the
        // briefing.
        StandIns.speechDurations();
        HomeActivity home = openCustomize();
        // While the location is used, the customize screen's summary says 現在地の天気 rather than a
        // prefecture.
        assertEquals("現在地の天気", text(home, R.id.settings_news_customize_weather));
        tap(home.findViewById(R.id.settings_news_customize_weather_area));
        assertTrue(shown(home, SettingsNewsCustomizeWeatherFragment.class));
        Switch gps = home.findViewById(R.id.settings_news_customize_weather_get_switch);
        assertTrue(gps.isChecked());

        // while the location is used, the prefecture row opens nothing
        View prefecture = home.findViewById(R.id.settings_news_customize_weather_prefectures_area);
        tap(prefecture);
        // Still on the weather screen, so the tap did not open the prefecture list.
        assertTrue(shown(home, SettingsNewsCustomizeWeatherFragment.class));

        tap(gps);
        // Turning the switch off is stored at once.
        assertFalse(stored().weather.is_used_gps);
        tap(prefecture);
        assertTrue(shown(home, SettingsNewsCustomizePrefecturesFragment.class));
        // Tokyo is the prefecture checked before any pick.
        assertEquals(View.VISIBLE, home.findViewById(R.id.settings_news_customize_prefectures_tokyoto_area_check).getVisibility());
        tap(home.findViewById(R.id.settings_news_customize_prefectures_osakafu_area));
        assertEquals(View.VISIBLE, home.findViewById(R.id.settings_news_customize_prefectures_osakafu_area_check).getVisibility());
        assertEquals(View.INVISIBLE, home.findViewById(R.id.settings_news_customize_prefectures_tokyoto_area_check).getVisibility());
        // Osaka is stored as area code 27, and the same code comes back from the server's weather
        // in ContentsManagerTest.
        assertEquals(27, stored().weather.area_code);

        // back on the weather screen and the customize screen, Osaka is shown
        tap(home.findViewById(R.id.news_customize_prefectures_back_button));
        assertEquals("大阪", text(home, R.id.settings_news_customize_weather_prefectures));
        assertFalse(((Switch) home.findViewById(R.id.settings_news_customize_weather_get_switch)).isChecked());
        tap(home.findViewById(R.id.news_customize_weather_back_button));
        // The customize screen's summary now shows the prefecture in place of 現在地の天気.
        assertEquals("大阪", text(home, R.id.settings_news_customize_weather));

        // the back key to Home builds the briefing again, with Osaka's weather
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        ContentsManager cm = home.getContentsManger();
        // Waits up to 30 s for the status to leave API_IS_GETTING, then requires success rather
        // than failure.
        StandIns.waitFor("the briefing", 30000, () -> cm.getApiStatus() != cm.API_IS_GETTING);
        assertEquals(cm.API_IS_SUCCESS, cm.getApiStatus());
        assertEquals("大阪", cm.getStatesText());
        assertTrue(shown(home, HomeFragment.class));
    }
}
