/*
 * Drives the settings screen inside a full HomeActivity under Robolectric, signed in and opened
 * from the menu. It first opens the terms page, checks that its WebView loaded the terms URL, and
 * checks that following the page's own close link returns to SettingsFragment. It then opens the
 * version screen twice, once before and once after GumApplication connects to the attachment set
 * up by Attachment.install(). Each click is followed by idling the main looper, so fragment
 * transactions and view updates have run before any view is read.
 */
package com.valtelin.jp.gum.common.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.valtelin.jp.gum.common.StandIns;
import com.valtelin.jp.gum.common.Utils.URLs;
import com.valtelin.jp.gum.common.application.GumApplication;
import com.valtelin.jp.mouthnews.Activity.HomeActivity;
import com.valtelin.jp.mouthnews.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import device.Attachment;

/** The settings screen's terms page and version screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    @BeforeClass
    public static void server() {
        // Runs once for the class, before any activity is built, so whatever StandIns.server
        // prepares exists before HomeActivity makes its first request.
        StandIns.server();
    }

    private static Fragment shown(HomeActivity home) {
        // Returns whatever fragment currently fills main_container; the asserts compare its type
        // to tell which screen is showing.
        return home.getFragmentManager().findFragmentById(R.id.main_container);
    }

    private static String text(HomeActivity home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    @Test
    public void theTermsCloseBackToSettingsAndTheVersionScreenShowsTheAttachmentsVersions() {
        // Done before the activity is built, so the later gum.connect() has an attachment to
        // reach; until then the version fields show the not-connected text.
        Attachment.install();
        Intent intent = StandIns.signIn("taro@example.com", "taro1234");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        StandIns.tapMenu(home, R.id.main_menu_button_settings);

        // the terms: the server's page, whose close link goes back to the settings
        home.findViewById(R.id.settings_terms).performClick();
        // Lets the click's fragment transaction commit, so the terms WebView exists before
        // findViewById looks for it.
        ShadowLooper.idleMainLooper();
        WebView page = home.findViewById(R.id.settings_terms_webview);
        assertEquals(URLs.SETTINGS_TERMS_OF_USE, shadowOf(page).getLastLoadedUrl());
        String terms = StandIns.page(home, URLs.SETTINGS_TERMS_OF_USE);
        assertTrue(terms, terms.contains("第1条（アカウント）"));
        Matcher close = Pattern.compile("href=\"(gumplay://[^\"]*/close)\"").matcher(terms);
        assertTrue("a close link", close.find());
        // Hands that URL to the screen's own WebViewClient, as a tap on the link would; true means
        // the client handled the URL itself instead of letting the WebView load it.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, close.group(1)));
        ShadowLooper.idleMainLooper();
        assertTrue(String.valueOf(shown(home)), shown(home) instanceof SettingsFragment);

        // the versions: none of the attachment before it has been connected
        home.findViewById(R.id.settings_version).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("未接続", text(home, R.id.settings_hard_version));
        assertEquals("未接続", text(home, R.id.settings_firm_version));
        assertEquals("1.4", text(home, R.id.settings_application_version));
        home.findViewById(R.id.version_back_button).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(String.valueOf(shown(home)), shown(home) instanceof SettingsFragment);

        // once connected (as the Start or the check connects), those the attachment reports
        GumApplication gum = (GumApplication) home.getApplication();
        // The connection completes asynchronously, so waitFor polls for up to 10000 ms until
        // isConnect is true and the firmware version has been read; opening the screen earlier
        // would still show the not-connected values.
        gum.connect();
        StandIns.waitFor("a connection with the versions read", 10000,
                () -> gum.isConnect() && gum.getFirmwareVersion().equals(Attachment.FIRMWARE));
        home.findViewById(R.id.settings_version).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Attachment.HARDWARE, text(home, R.id.settings_hard_version));
        assertEquals(Attachment.FIRMWARE, text(home, R.id.settings_firm_version));
    }
}
