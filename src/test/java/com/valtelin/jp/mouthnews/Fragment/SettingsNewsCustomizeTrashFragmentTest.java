/*
 * Checks the trash screen's week overview when a day has all nine kinds. It seeds user 1's stored
 * settings with nineKinds on Monday before the activity starts, then adds the trash fragment
 * straight into the main container. Monday's text must list the kinds by trash_order, which is
 * KINDS reversed and joined with 、, and Tuesday's must be empty.
 */
package com.valtelin.jp.mouthnews.Fragment;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.valtelin.jp.gum.common.StandIns;
import com.valtelin.jp.mouthnews.Activity.HomeActivity;
import com.valtelin.jp.mouthnews.R;
import com.valtelin.jp.mouthnews.pojo.NewsCustomizeSettingsTest;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The trash settings' week overview. */
@RunWith(RobolectricTestRunner.class)
public class SettingsNewsCustomizeTrashFragmentTest {

    /**
     * Runs once for the class, before any test signs in and builds the activity.
     */
    @BeforeClass
    public static void server() {
        StandIns.server();
    }

    @Test
    public void aDayWithAllNineKindsListsThemAllInTrashOrder() {
        android.content.Intent intent = StandIns.signIn("taro@example.com", "taro1234");
        // The seeding comes after sign-in and before the activity is built, so the activity reads
        // the seeded settings.
        NewsCustomizeSettingsTest.edit(RuntimeEnvironment.getApplication(), "1",
                s -> NewsCustomizeSettingsTest.nineKinds(s.trash.monday));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();

        // opened as the customize screen's trash row opens it
        home.getFragmentManager().beginTransaction()
                .replace(R.id.main_container, SettingsNewsCustomizeTrashFragment.newInstance(home),
                        SettingsNewsCustomizeTrashFragment.class.getName())
                .addToBackStack(SettingsNewsCustomizeTrashFragment.class.getName())
                .commit();
        // Lets the commit and the fragment's view creation run before its views are read.
        ShadowLooper.idleMainLooper();

        List<String> listed = new ArrayList<>(NewsCustomizeSettingsTest.KINDS);
        // Burnable has trash_order 9 and other has 1, so listing by rising order reverses KINDS.
        Collections.reverse(listed);
        assertEquals(String.join("、", listed),
                ((TextView) home.findViewById(R.id.settings_news_customize_trash_monday_text)).getText().toString());
        assertEquals("", ((TextView) home.findViewById(R.id.settings_news_customize_trash_tuesday_text)).getText().toString());
    }
}
