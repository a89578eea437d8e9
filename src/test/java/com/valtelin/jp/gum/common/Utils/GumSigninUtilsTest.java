package com.valtelin.jp.gum.common.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;

import com.valtelin.jp.gum.common.StandIns;
import com.valtelin.jp.gum.common.activity.TopActivity;
import com.valtelin.jp.gum.common.activity.WebViewActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

/** Sign-in with stored credentials (TopActivity, GumSigninUtils) when the server refuses them. */
@RunWith(RobolectricTestRunner.class)
public class GumSigninUtilsTest {

    @BeforeClass
    public static void server() {
        StandIns.server();
    }

    @Test
    public void refusedTokenShowsTheServersErrorIdAndStopsTheChain() {
        Application app = RuntimeEnvironment.getApplication();
        StandIns.logIn(app, "taro@example.com", "taro1234");
        SharedPreferenceUtil prefs = new SharedPreferenceUtil(app);
        prefs.set(SharedPreferenceUtil.spKeyCookieParentGpToken, "0123456789abcdef0123456789abcdef");

        Robolectric.buildActivity(TopActivity.class).setup();
        StandIns.waitFor("an alert", 10000, () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("101", shadowOf(alert).getMessage().toString());

        // nothing after the token (a further request would answer within this time): no user,
        // notices or brush info, and no home screen
        long settle = System.currentTimeMillis() + 300;
        while (System.currentTimeMillis() < settle) ShadowLooper.idleMainLooper();
        assertEquals(1, ShadowAlertDialog.getShownDialogs().size());
        assertEquals("-1", prefs.get(SharedPreferenceUtil.API_USER_TOKEN, "-1"));
        assertEquals("-1", prefs.get(SharedPreferenceUtil.API_USER_INFO, "-1"));
        assertEquals("", prefs.get(SharedPreferenceUtil.API_CURRENT_USER, ""));
        ShadowApplication shadowApp = shadowOf(app);
        assertNull(shadowApp.peekNextStartedActivity());

        // its button leads to the sign-in web page
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent next = shadowApp.getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(alert.isShowing());
    }
}
