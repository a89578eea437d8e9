/*
 * Tests that the info page opened from the menu loads NEWS_INFO_URL, lists the server's notices
 * and clears the menu's unread mark, which is read from the stored unread count.
 */
package com.valtelin.jp.gum.common.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.valtelin.jp.gum.common.StandIns;
import com.valtelin.jp.gum.common.Utils.SharedPreferenceUtil;
import com.valtelin.jp.gum.common.Utils.URLs;
import com.valtelin.jp.mouthnews.Activity.HomeActivity;
import com.valtelin.jp.mouthnews.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The info page (the server's list of notices) from the menu, and the menu's unread mark. */
@RunWith(RobolectricTestRunner.class)
public class NewsInfoFragmentTest {

    @BeforeClass
    public static void server() {
        StandIns.server();
    }

    @Test
    public void openingTheInfoClearsTheUnreadMark() {
        Intent intent = StandIns.signIn("taro@example.com", "taro1234");
        // the sign-in stores the server's count of unread notices; other tests may have read them all
        SharedPreferenceUtil prefs = new SharedPreferenceUtil(RuntimeEnvironment.getApplication());
        // Forcing the count to "2" before the activity is built makes the mark show, whatever
        // earlier tests read.
        prefs.set(SharedPreferenceUtil.API_NEWS_UNREAD_COUNT, "2");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();

        StandIns.tapMenu(home, R.id.main_menu_button_info);
        View unread = home.findViewById(R.id.main_menu_button_new_info);
        // The mark is still shown when the menu is opened, before the page has been read.
        assertEquals(View.VISIBLE, unread.getVisibility());
        WebView page = home.findViewById(R.id.mouth_log_webview);
        assertEquals(URLs.NEWS_INFO_URL, shadowOf(page).getLastLoadedUrl());
        // Fetches the same URL that the webview loaded, to check the list's content.
        String list = StandIns.page(home, URLs.NEWS_INFO_URL);
        assertTrue(list, list.contains("ファームウェア更新のお願い"));

        // By now the stored count is "0"; the default "-1" would show up if the key had been
        // removed instead.
        assertEquals("0", prefs.get(SharedPreferenceUtil.API_NEWS_UNREAD_COUNT, "-1"));
        StandIns.tapMenu(home, R.id.main_menu_button_close);
        // Closing the menu refreshes the mark from the stored count, so it is hidden now.
        assertEquals(View.GONE, unread.getVisibility());
    }
}
