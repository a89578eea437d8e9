/*
 * Follows a first-time log-in through the server's web pages. With no stored credentials, the
 * launcher opens WebViewActivity, whose WebView loads the intro page. Robolectric's WebView
 * fetches nothing, so the test sends the page's form itself over HttpURLConnection, copies the
 * answer's cookies into CookieManager and hands the redirect location to the activity's
 * WebViewClient. The close command in that location must then store the credentials and hand
 * control back through the launcher to home.
 */
package com.valtelin.jp.gum.common.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valtelin.jp.gum.common.R;
import com.valtelin.jp.gum.common.StandIns;
import com.valtelin.jp.gum.common.Utils.SharedPreferenceUtil;
import com.valtelin.jp.gum.common.Utils.URLs;
import com.valtelin.jp.mouthnews.Activity.HomeActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

/** Log-in through the server's web pages (WebViewActivity and its MyWebViewClient). */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    @BeforeClass
    public static void server() {
        StandIns.server();
    }

    @Test
    public void logInOnTheIntroPageKeepsTheCookiesAndGoesHome() throws IOException {
        // no stored credentials: after the version check and the splash, the launcher opens the web screen
        Robolectric.buildActivity(TopActivity.class).setup();
        // The web screen opens only after the launcher's version check and splash, so the test
        // waits for up to 10000 ms.
        Intent web = StandIns.nextStartedActivity("the web screen", 10000);
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());

        // it loads the server's log-in page, with the news app's user agent
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, web).setup().get();
        WebView view = activity.findViewById(R.id.webview);
        // The intro page address is built from StandIns.server() and matches URLs.IN_URL, which is
        // used below.
        assertEquals(StandIns.server() + "/system/webview/intro/", shadowOf(view).getLastLoadedUrl());
        // The WebView identifies itself with the news app's suffix on its user agent.
        assertTrue(view.getSettings().getUserAgentString().endsWith(" /gumplay/news/v1.1.0"));
        // Fetches the page directly to confirm it holds the form whose action is posted below.
        HttpURLConnection get = (HttpURLConnection) new URL(URLs.IN_URL).openConnection();
        String page;
        try (InputStream in = get.getInputStream()) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        assertTrue(page, page.contains("<form method=\"post\" action=\"/system/webview/intro/\">"));
        WebViewClient client = shadowOf(view).getWebViewClient();
        // Called by hand because the shadow WebView loads nothing, so the client's page-finished
        // handling would otherwise never run.
        client.onPageFinished(view, URLs.IN_URL);

        // the page's form is sent; the WebView keeps the answer's cookies and follows its redirect
        HttpURLConnection post = (HttpURLConnection) new URL(URLs.IN_URL).openConnection();
        // Redirects are not followed, so the 302 and its Location header can be read.
        post.setInstanceFollowRedirects(false);
        post.setDoOutput(true);
        try (OutputStream out = post.getOutputStream()) {
            // The form's mail and password fields, URL-encoded.
            out.write("mail=taro%40example.com&password=taro1234".getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(302, post.getResponseCode());
        for (Map.Entry<String, List<String>> header : post.getHeaderFields().entrySet()) {
            if (!"Set-Cookie".equalsIgnoreCase(header.getKey())) continue;
            // Each Set-Cookie value is given to CookieManager for the page address, the same way
            // the WebView would keep it, so the close command below can find the credentials.
            for (String cookie : header.getValue()) CookieManager.getInstance().setCookie(URLs.IN_URL, cookie);
        }
        String location = post.getHeaderField("Location");
        assertEquals("gumplay://x/close?screenName=home", location);
        // True means the client handles the custom-scheme address itself instead of letting the
        // WebView load it.
        assertTrue(client.shouldOverrideUrlLoading(view, location));

        // the close command stores the cookies as credentials and opens home through the launcher
        SharedPreferenceUtil prefs = new SharedPreferenceUtil(activity);
        // The parent id 1 and two 32-character tokens are stored from the cookies.
        assertEquals("1", prefs.get("parent_id", "-1"));
        assertEquals(32, prefs.get("parent_gpToken", "-1").length());
        assertEquals(32, prefs.get("parent_userAccessToken", "-1").length());
        // The close command starts the launcher again rather than home; home follows from the
        // launcher's own sign-in.
        Intent top = StandIns.nextStartedActivity("the launcher", 1000);
        assertEquals(TopActivity.class.getName(), top.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        Robolectric.buildActivity(TopActivity.class, top).setup();
        Intent home = StandIns.nextStartedActivity("home", 10000);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
    }
}
