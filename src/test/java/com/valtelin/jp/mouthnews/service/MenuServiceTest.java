/*
 * Drives the home screen's side menu under Robolectric with a signed-in user and the simulated
 * attachment. The first test opens and closes the menu and checks the account details and the
 * attachment area before and after a Bluetooth connection. It then leaves Home through the menu
 * and comes back. The second test registers one companion app as installed and checks that its
 * entry starts it, while the other entry opens a store page. Every tap goes through tap(), which
 * idles the main looper so the slide has settled before positions are asserted.
 */
package com.valtelin.jp.mouthnews.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtelin.jp.gum.common.StandIns;
import com.valtelin.jp.gum.common.application.GumApplication;
import com.valtelin.jp.mouthnews.Activity.HomeActivity;
import com.valtelin.jp.mouthnews.Fragment.HomeFragment;
import com.valtelin.jp.mouthnews.Fragment.SettingsNewsCustomizeFragment;
import com.valtelin.jp.mouthnews.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.concurrent.TimeUnit;

import device.Attachment;

/** The side menu (MenuService) and the companion apps it starts. */
@RunWith(RobolectricTestRunner.class)
public class MenuServiceTest {

    /**
     * Runs once before all tests of the class, so both tests share whatever it prepares.
     */
    @BeforeClass
    public static void server() {
        StandIns.server();
    }

    /** Taps a view and lets the menu's 200 ms slide finish. */
    private static void tap(HomeActivity home, int id) {
        home.findViewById(id).performClick();
        // Idling for a full second runs every frame and delayed message posted up to then; without
        // it translationX could still be mid-slide when the next assertion reads it.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private static boolean shown(HomeActivity home, Class<? extends Fragment> screen) {
        // Screens are found by their class name used as fragment tag; a fragment that was added
        // but is hidden counts as not shown.
        Fragment f = home.getFragmentManager().findFragmentByTag(screen.getName());
        return f != null && f.isVisible();
    }

    private static boolean visible(HomeActivity home, int id) {
        // INVISIBLE and GONE both count as not visible.
        return home.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void theMenuShowsTheUserAndTheAttachmentAndTakesTheUserHome() {
        // install discards attachments left by earlier tests and powers this one on; 10 % is
        // nonzero, so battery() does not switch it off, and the bar later drawn is narrow and
        // low-coloured.
        Attachment attachment = Attachment.install();
        attachment.battery(10);
        Intent intent = StandIns.signIn("taro@example.com", "taro1234");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        View main = home.findViewById(R.id.main_content);
        // The menu needs a fixed pixel width in its layout; MATCH_PARENT (-1) or WRAP_CONTENT (-2)
        // would fail this check.
        int menuWidth = home.findViewById(R.id.main_menu).getLayoutParams().width;
        assertTrue(menuWidth > 0);

        // opened from Home: the screen slides aside by the menu's width; the user's name and icon; no attachment yet
        tap(home, R.id.home_menu_button);
        assertEquals(menuWidth, main.getTranslationX(), 0.5f);
        assertEquals("山田太郎", ((TextView) home.findViewById(R.id.main_menu_account_name)).getText().toString());
        ImageView icon = home.findViewById(R.id.main_menu_account_image);
        // The icon is set asynchronously, so the test polls for up to 10 s instead of asserting at
        // once.
        StandIns.waitFor("the user's icon", 10000, () -> icon.getDrawable() != null);
        assertTrue(visible(home, R.id.main_menu_device_dis_connect_message));
        assertTrue(!visible(home, R.id.main_menu_device_connect) && !visible(home, R.id.main_menu_battery_level));

        tap(home, R.id.main_menu_button_close);
        assertEquals(0f, main.getTranslationX(), 0.5f);

        // connected (as Start connects): the menu shows the attachment and its low battery
        GumApplication app = (GumApplication) RuntimeEnvironment.getApplication();
        // The connection is started directly, and the test waits until the application reports it
        // before reopening the menu.
        home.bluetoothConnect();
        StandIns.waitFor("a connection", 10000, app::isConnect);
        tap(home, R.id.home_menu_button);
        assertTrue(visible(home, R.id.main_menu_device_connect) && visible(home, R.id.main_menu_battery_level));
        assertTrue(!visible(home, R.id.main_menu_device_dis_connect) && !visible(home, R.id.main_menu_device_dis_connect_message));
        View level = home.findViewById(R.id.main_menu_battery_level);
        // The full bar is 24 dp in pixels; at density 1.0 that is 24 px, and 10 % gives 24 * 10 /
        // 100 = 2 px by integer division.
        int full = (int) (24 * home.getResources().getDisplayMetrics().density);
        assertEquals(full * 10 / 100, level.getLayoutParams().width);
        // The shadow records which resource the background was created from, which shows that the
        // low-level drawable was chosen.
        assertEquals(R.drawable.battery_level_low, shadowOf(level.getBackground()).getCreatedFromResId());

        // to another screen and back Home through the menu
        tap(home, R.id.main_menu_button_customize);
        assertTrue(shown(home, SettingsNewsCustomizeFragment.class));
        // Picking a menu entry also slides the content back to 0.
        assertEquals(0f, main.getTranslationX(), 0.5f);
        tap(home, R.id.home_menu_button);
        tap(home, R.id.main_menu_button_home);
        assertTrue(shown(home, HomeFragment.class));
        assertEquals(0f, main.getTranslationX(), 0.5f);
    }

    @Test
    public void aCompanionAppStartsWhenInstalledElseItsStorePageOpens() {
        Application app = RuntimeEnvironment.getApplication();
        // Monster is installed, Band is not
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        // Monster gets an activity with a MAIN/LAUNCHER filter so package-manager queries for a
        // launchable activity find it; Band gets nothing, so it appears not installed.
        ComponentName monster = new ComponentName("com.valtelin.jp.gummonster", "com.valtelin.jp.gummonster.MainActivity");
        packages.addActivityIfNotPresent(monster);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(monster, launcher);

        Intent intent = StandIns.signIn("taro@example.com", "taro1234");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        tap(home, R.id.home_menu_button);

        tap(home, R.id.main_menu_button_app_band);
        // getNextStartedActivity takes the recorded intents in order, so each is read right after
        // its own tap.
        Intent band = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, band.getAction());
        assertEquals(Uri.parse("market://details?id=com.valtelin.jp.gumband"), band.getData());

        tap(home, R.id.main_menu_button_app_monster);
        assertEquals(monster, shadowOf(home).getNextStartedActivity().getComponent());
    }
}
