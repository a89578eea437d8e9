/*
 * Exercises TopActivity, the package's launch activity, under Robolectric. On start it checks the
 * network and location services, then the version the server publishes, and then signs in with the
 * stored credentials. Each test sets one condition through Robolectric shadows, builds the
 * activity, and follows the alert or started intent that the condition leads to. A failed check
 * holds the start at its alert until the alert's button is pressed or the activity is resumed
 * again.
 */
package com.valtelin.jp.gum.common.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.ViewGroup;

import com.valtelin.jp.gum.common.StandIns;
import com.valtelin.jp.gum.common.application.GumApplication;
import com.valtelin.jp.mouthnews.Activity.HomeActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

/** The launcher: it opens, checks the network, location services and the app's version, then signs in. */
@RunWith(RobolectricTestRunner.class)
public class TopActivityTest {

    @BeforeClass
    public static void server() {
        StandIns.server();
    }

    /**
     * The most recent dialog, or null. Tests reset ShadowAlertDialog before building a second
     * launcher so that an old alert is not taken for the new one.
     */
    private static AlertDialog latestAlert() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void launcherStartsWithItsApplicationAndLayout() {
        // The cast fails unless the manifest's application class is GumApplication.
        GumApplication application = (GumApplication) RuntimeEnvironment.getApplication();
        // The package's launch intent must point at TopActivity.
        Intent launch = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        assertNotNull(launch);
        assertEquals(TopActivity.class.getName(), launch.getComponent().getClassName());

        // Only create() runs, so the layout is checked before start and resume trigger any checks.
        Activity activity = Robolectric.buildActivity(TopActivity.class, launch).create().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Any child under the content root means a layout was set in onCreate.
        assertTrue(content.getChildCount() > 0);
    }

    @Test
    public void anOlderAppIsOfferedTheStoreOrGoesOnToSignIn() {
        Application app = RuntimeEnvironment.getApplication();
        StandIns.logIn(app, "taro@example.com", "taro1234");
        // the installed app is older than the one the server publishes (1.4)
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.3";
        ShadowApplication shadowApp = shadowOf(app);

        // the store button opens the app's store page and leaves
        TopActivity top = Robolectric.buildActivity(TopActivity.class).setup().get();
        // The update alert follows the server's version answer, so the test polls for up to 10000
        // ms.
        StandIns.waitFor("the update alert", 10000, () -> latestAlert() != null);
        AlertDialog update = latestAlert();
        assertEquals("アプリの新しいバージョンが公開されています。ストアからアップデートしてください。", shadowOf(update).getMessage().toString());
        update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent store = shadowApp.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store link is built from the app's package name.
        assertEquals("market://details?id=com.valtelin.jp.mouthnews", store.getDataString());
        // The launcher finishes itself, so leaving for the store ends this start.
        assertTrue(top.isFinishing());

        // the other button goes on: sign-in with the stored credentials, then home
        ShadowAlertDialog.reset();
        // Same old version, so the alert appears again; after the reset, latestAlert can only
        // return this new one.
        Robolectric.buildActivity(TopActivity.class).setup();
        StandIns.waitFor("the update alert", 10000, () -> latestAlert() != null);
        // The negative button skips the update and continues the start.
        latestAlert().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Home is reached only after the sign-in chain's requests, hence the 10000 ms wait.
        Intent next = StandIns.nextStartedActivity("home", 10000);
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void withoutNetworkOrLocationServicesTheStartStopsAtItsAlert() {
        Application app = RuntimeEnvironment.getApplication();
        StandIns.logIn(app, "taro@example.com", "taro1234");
        ShadowApplication shadowApp = shadowOf(app);

        // no network: alert "0", whose button runs the launcher again
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be restored for the second half of the test.
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network the alert shows during setup itself, so there is no need to poll.
        shadowOf(cm).setActiveNetworkInfo(null);
        TopActivity offline = Robolectric.buildActivity(TopActivity.class).setup().get();
        AlertDialog alert = latestAlert();
        assertEquals("通信に失敗しました。ネットワークの接続状況をご確認のうえ、再度お試しください。", shadowOf(alert).getMessage().toString());
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The button starts a new TopActivity and finishes this one, so every check runs again.
        assertEquals(TopActivity.class.getName(), shadowApp.getNextStartedActivity().getComponent().getClassName());
        assertTrue(offline.isFinishing());

        // network back, location services off: the alert leads to the location settings, and the
        // version check and sign-in wait for the next resume
        shadowOf(cm).setActiveNetworkInfo(network);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Both providers are switched off; turning only GPS back on below is enough for the start
        // to go on.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        ShadowAlertDialog.reset();
        ActivityController<TopActivity> top = Robolectric.buildActivity(TopActivity.class).setup();
        alert = latestAlert();
        assertEquals("Bluetoothで歯ブラシを探すには、位置情報をオンにしてください。", shadowOf(alert).getMessage().toString());
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Opens the system's location settings screen.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowApp.getNextStartedActivity().getAction());
        // nothing else (a version check would answer and sign in within this time)
        long settle = System.currentTimeMillis() + 300;
        while (System.currentTimeMillis() < settle) ShadowLooper.idleMainLooper();
        // Nothing started after 300 ms of idling, so the version check did not run while location
        // was off.
        assertNull(shadowApp.peekNextStartedActivity());

        // back from the settings with location on: the start goes on to home
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Pausing and resuming replays the return from the settings, and the checks run again on
        // resume.
        top.pause().resume();
        Intent next = StandIns.nextStartedActivity("home", 10000);
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
    }
}
