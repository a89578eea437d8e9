package com.valtelin.jp.gum.common.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import com.valtelin.jp.gum.common.StandIns;
import com.valtelin.jp.gum.common.Utils.SharedPreferenceUtil;
import com.valtelin.jp.gum.common.fragment.DialogNotConnect;
import com.valtelin.jp.mouthnews.Fragment.NewsFragment;
import com.valtelin.jp.mouthnews.Activity.HomeActivity;
import com.valtelin.jp.mouthnews.R;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import device.Attachment;

/** Connecting the attachment (GumApplication.connect). */
@RunWith(RobolectricTestRunner.class)
public class GumApplicationTest {

    @BeforeClass
    public static void server() {
        StandIns.server();
    }

    /** The news's callbacks come from the SDK's threads: end the link so none reaches the next test. */
    @After
    public void disconnect() {
        StandIns.disconnect(Attachment.current());
    }

    @Test
    public void afterLogOutTheFirstAttachmentFoundIsTaken() {
        Attachment.install();
        Intent intent = StandIns.signIn("taro@example.com", "taro1234");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        GumApplication app = (GumApplication) RuntimeEnvironment.getApplication();
        SharedPreferenceUtil prefs = new SharedPreferenceUtil(app);

        // log out from the menu: the sign-out leaves no device name ("-1") and no current user
        home.findViewById(R.id.home_menu_button).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        home.findViewById(R.id.main_menu_button_logout).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StandIns.waitFor("log-out", 10000, () -> "-1".equals(prefs.get("device_name", "")));
        assertEquals("", prefs.get("api_current_user", "?"));

        // didFinishPreparingToUse (on the attachment's thread) sets isConnect, then saves the name
        app.connect();
        StandIns.waitFor("a connection that saved the name", 10000,
                () -> app.isConnect() && Attachment.NAME.equals(prefs.get("device_name", "")));
    }

    /**
     * A phone stops drawing a dismissed dialog, so its view animations never end and the dialog's
     * arrow-and-LED chain (each onAnimationEnd starts the next) stops with it; Robolectric runs a
     * view's animation on even when no window holds the view. Stop them as the phone does.
     */
    private static void closed(Dialog dialog) {
        dialog.findViewById(R.id.dialog_device_not_connect_arrow).clearAnimation();
        dialog.findViewById(R.id.dialog_device_not_connect_led).clearAnimation();
    }

    @Test
    public void startWithTheAttachmentAwayOffersReconnectThenConnectsTheUsersAttachmentAndStartsTheNews() {
        ShadowChoreographer.setPaused(true);   // the news animates: its frames must not move the clock
        Attachment attachment = Attachment.install();
        attachment.gone();
        HomeActivity home = StandIns.home(true);
        GumApplication app = (GumApplication) RuntimeEnvironment.getApplication();
        SharedPreferenceUtil prefs = new SharedPreferenceUtil(app);
        assertEquals("", prefs.get("device_name", ""));   // no saved name: the user's devices are tried

        home.findViewById(R.id.home_start_button).performClick();
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        StandIns.waitFor("the scan", 10000, () -> !shadowOf(adapter.getBluetoothLeScanner()).getActiveScans().isEmpty());
        // nothing answers: after 10 s of the app's clock the not-connected dialog offers a reconnect
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        DialogNotConnect notConnected = StandIns.shown(home, DialogNotConnect.class);
        assertNotNull("no not-connected dialog", notConnected);
        assertTrue(home.findViewById(R.id.home_start_button).isEnabled());

        // the attachment is back in range; the user taps reconnect
        attachment.powerOn();
        Dialog dialog = ((DialogFragment) notConnected).getDialog();
        dialog.findViewById(R.id.dialog_device_not_connect_re_connect_btn).performClick();
        closed(dialog);
        StandIns.waitFor("the news", 15000, () -> StandIns.shown(home, NewsFragment.class) != null);
        StandIns.waitFor("the news's brushing data", 10000, app::isStreaming);
        assertTrue(app.isConnect());
        assertEquals(Attachment.NAME, prefs.get("device_name", ""));
    }

    @Test
    public void startWithBluetoothOffAsksToTurnItOnInTheSettingsThenStartsOnceItIsOn() {
        Attachment.install();
        HomeActivity home = StandIns.home(true);
        BluetoothAdapter[] adapters = {BluetoothAdapter.getDefaultAdapter(),
                ((BluetoothManager) home.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()};
        for (BluetoothAdapter adapter : adapters) {
            shadowOf(adapter).setEnabled(false);
        }
        View start = home.findViewById(R.id.home_start_button);
        start.performClick();
        StandIns.waitFor("alert 3", 10000, () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.alert_dialog_3_message), shadowOf(alert).getMessage().toString());

        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(home).getNextStartedActivity().getAction());

        // back from the settings with Bluetooth on: Start works again and starts the news
        assertTrue(start.isEnabled());
        ShadowChoreographer.setPaused(true);   // the news animates: its frames must not move the clock
        for (BluetoothAdapter adapter : adapters) {
            shadowOf(adapter).setEnabled(true);
        }
        start.performClick();
        StandIns.waitFor("the news", 15000, () -> StandIns.shown(home, NewsFragment.class) != null);
        StandIns.waitFor("the news's brushing data", 10000, ((GumApplication) home.getApplication())::isStreaming);
    }
}
