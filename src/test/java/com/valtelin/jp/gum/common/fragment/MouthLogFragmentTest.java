package com.valtelin.jp.gum.common.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.valtelin.jp.gum.common.StandIns;
import com.valtelin.jp.gum.common.Utils.LogPostUtil;
import com.valtelin.jp.gum.common.Utils.URLs;
import com.valtelin.jp.gumplay.GPAttachmentSDK.GPAttachment.GPAttachment;
import com.valtelin.jp.gumplay.GPAttachmentSDK.GPAttachment.GPAttachmentLogger;
import com.valtelin.jp.mouthnews.Activity.HomeActivity;
import com.valtelin.jp.mouthnews.Fragment.HomeFragment;
import com.valtelin.jp.mouthnews.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The mouth log: the server's page of the posted brushing logs, its detail and the way back. */
@RunWith(RobolectricTestRunner.class)
public class MouthLogFragmentTest {

    /**
     * Runs once before the test, before any sign-in.
     */
    @BeforeClass
    public static void server() {
        StandIns.server();
    }

    /** Posts a short brushing log as the news does at its end (LogPostUtil). */
    private static void postLog(HomeActivity home) {
        // The attachment is built on a fixed remote device address and initialised before the
        // logger is attached to it.
        GPAttachment attachment = new GPAttachment(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("E0:7D:EA:00:00:01"));
        attachment.init();
        GPAttachmentLogger logger = new GPAttachmentLogger(attachment);
        logger.startLogging();
        // Each of the 120 samples sets the same area, side and quality of 70 before appendLogging
        // is called.
        for (int i = 0; i < 120; i++) {
            attachment.horizonalAreaName = "LeftBack";
            attachment.verticalAreaName = "Up";
            attachment.sideName = "Facial Side";
            attachment.brushingQuality = 70;
            logger.appendLogging();
        }
        logger.finishLogging();
        // A one-element array lets the anonymous callback set a flag that the lambda given to
        // waitFor can read.
        boolean[] posted = new boolean[1];
        LogPostUtil post = new LogPostUtil(home);
        post.setCallbacks(new LogPostUtil.OnLogPostFinish() {
            @Override
            public void success(String result) {
                posted[0] = true;
            }

            @Override
            public void failed(String result) {
                // A failed post ends the test with the server's answer in the message, instead of
                // waiting out the time limit.
                throw new AssertionError("log post failed: " + result);
            }
        });
        post.logPost(logger, 2);
        // The post completes asynchronously; only a success callback sets the flag.
        StandIns.waitFor("the log post", 10000, () -> posted[0]);
    }

    @Test
    public void aLogsDetailShowsTheBackButtonThatReturnsToTheGraph() {
        Intent intent = StandIns.signIn("taro@example.com", "taro1234");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        postLog(home);

        StandIns.tapMenu(home, R.id.main_menu_button_log);
        WebView page = home.findViewById(R.id.mouth_log_webview);
        // Opening the log from the menu loads exactly MOUTH_LOG_URL into the shared webview.
        assertEquals(URLs.MOUTH_LOG_URL, shadowOf(page).getLastLoadedUrl());

        // the page lists the log with a link to its detail, which moves on to gumplay://x/detail/show
        Matcher link = Pattern.compile("href=\"(detail\\.php\\?id=\\d+)\"").matcher(StandIns.page(home, URLs.MOUTH_LOG_URL));
        // The captured link is relative (for example detail.php?id=7) and is appended directly to
        // MOUTH_LOG_URL to fetch the detail.
        assertTrue("a detail link", link.find());
        Matcher next = Pattern.compile("url=(gumplay://[^\"]+)\"").matcher(StandIns.page(home, URLs.MOUTH_LOG_URL + link.group(1)));
        assertTrue("the detail's move", next.find());
        // A true result means the client handles the gumplay address itself instead of letting the
        // webview load it.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, next.group(1)));
        View back = home.findViewById(R.id.info_top_back_button);
        View menu = home.findViewById(R.id.home_menu_button);
        assertEquals(View.VISIBLE, back.getVisibility());
        assertEquals(View.GONE, menu.getVisibility());

        // the back button asks the page for its graph and gives the menu button back
        back.performClick();
        // The back button does not navigate; it loads a javascript: URL so that the page switches
        // back to its graph.
        assertEquals("javascript:MouthLog.backToGraphView()", shadowOf(page).getLastLoadedUrl());
        assertEquals(View.GONE, back.getVisibility());
        assertEquals(View.VISIBLE, menu.getVisibility());

        // the back key leaves the log for home
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Runs the back navigation queued by the key event before the fragment manager is queried.
        ShadowLooper.idleMainLooper();
        Fragment shown = home.getFragmentManager().findFragmentById(R.id.main_container);
        // String.valueOf puts the fragment actually shown (or null) into the failure message.
        assertTrue(String.valueOf(shown), shown instanceof HomeFragment);
    }
}
