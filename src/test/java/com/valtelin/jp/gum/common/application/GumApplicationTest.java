package com.valtelin.jp.gum.common.application;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.Intent;

import com.valtelin.jp.gum.common.StandIns;
import com.valtelin.jp.gum.common.Utils.SharedPreferenceUtil;
import com.valtelin.jp.mouthnews.Activity.HomeActivity;
import com.valtelin.jp.mouthnews.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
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

        app.connect();
        StandIns.waitFor("a connection", 8000, app::isConnect);
        assertEquals(Attachment.NAME, prefs.get("device_name", ""));
    }
}
