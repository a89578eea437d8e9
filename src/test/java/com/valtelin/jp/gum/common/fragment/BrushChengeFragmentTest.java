package com.valtelin.jp.gum.common.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.valtelin.jp.gum.common.StandIns;
import com.valtelin.jp.gum.common.Utils.SharedPreferenceUtil;
import com.valtelin.jp.gum.common.pojo.info.BrushChenge;
import com.valtelin.jp.gum.common.pojo.user.info.User;
import com.valtelin.jp.mouthnews.Activity.HomeActivity;
import com.valtelin.jp.mouthnews.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The toothbrush change page (a web page of the server) and the menu's reminder it refreshes. */
@RunWith(RobolectricTestRunner.class)
public class BrushChengeFragmentTest {

    @BeforeClass
    public static void server() {
        StandIns.server();
    }

    private static BrushChenge cached(SharedPreferenceUtil prefs) {
        BrushChenge b = new BrushChenge();
        b.parseJson(prefs.get("api_brush_chenge", "-1"));
        return b;
    }

    /** Posts the page's form as its button does, with the app's cookies; returns where it redirects. */
    private static String submit(SharedPreferenceUtil prefs, String action) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(action).openConnection();
        c.setInstanceFollowRedirects(false);
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Cookie", "parent_id=" + prefs.get("parent_id", "-1") + "; parent_gpToken=" + prefs.get("parent_gpToken", "-1"));
        try (OutputStream os = c.getOutputStream()) {
            os.write(new byte[0]);
        }
        assertEquals(302, c.getResponseCode());
        return new URL(new URL(action), c.getHeaderField("Location")).toString();
    }

    @Test
    public void anExchangeMarkedOnThePageClearsTheMenusReminder() throws Exception {
        Intent intent = StandIns.signIn("taro@example.com", "taro1234");
        // the family member 山田次郎 is the current user, as the account list stores him when switched to
        // (his brush is not changed by other tests)
        SharedPreferenceUtil prefs = new SharedPreferenceUtil(RuntimeEnvironment.getApplication());
        User taro = new User();
        taro.parseJson(prefs.get("api_current_user", ""));
        User jiro = taro.families.stream().filter(u -> u.name.equals("山田次郎")).findFirst().get();
        prefs.set("api_current_user", jiro.asJsonString());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();

        StandIns.tapMenu(home, R.id.main_menu_button_change);
        View reminder = home.findViewById(R.id.main_menu_button_change_info);
        assertEquals("over 30 days since the last change", View.VISIBLE, reminder.getVisibility());
        assertEquals(home.getString(R.string.menu_change_toothbrush), ((TextView) home.findViewById(R.id.terms_back_button)).getText().toString());
        WebView page = home.findViewById(R.id.mouth_log_webview);
        String url = shadowOf(page).getLastLoadedUrl();
        assertEquals(cached(prefs).url + "?id=" + jiro.getUserId(), url);

        // the page offers the change; its form marks it done and shows the page again
        String html = StandIns.page(home, url);
        assertTrue(html, html.contains("交換の時期です"));
        Matcher form = Pattern.compile("<form method=\"post\" action=\"([^\"]+)\"").matcher(html);
        assertTrue("a form", form.find());
        String shown = submit(prefs, new URL(new URL(url), form.group(1)).toString());
        shadowOf(page).getWebViewClient().onPageFinished(page, shown);

        // each page shown refreshes the brush info, so the menu's reminder goes
        StandIns.waitFor("the brush info", 10000, () -> cached(prefs).cnt == 0);
        StandIns.tapMenu(home, R.id.main_menu_button_close);
        assertEquals(View.GONE, reminder.getVisibility());
    }
}
