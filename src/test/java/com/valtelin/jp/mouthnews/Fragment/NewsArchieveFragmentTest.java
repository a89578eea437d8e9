package com.valtelin.jp.mouthnews.Fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.valtelin.jp.gum.common.StandIns;
import com.valtelin.jp.gum.common.Utils.SharedPreferenceUtil;
import com.valtelin.jp.gum.common.fragment.DialogInfo;
import com.valtelin.jp.gum.common.pojo.info.News;
import com.valtelin.jp.mouthnews.Activity.HomeActivity;
import com.valtelin.jp.mouthnews.Manager.ContentsManager;
import com.valtelin.jp.mouthnews.R;
import com.valtelin.jp.mouthnews.pojo.NewsCustomizeSettingsTest;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The news archive, from the end of the news and from the menu. */
@RunWith(RobolectricTestRunner.class)
public class NewsArchieveFragmentTest {

    @BeforeClass
    public static void server() {
        StandIns.server();
    }

    /**
     * Returns the first DialogInfo whose dialog is showing, or null when none is.
     */
    private static DialogInfo shownInfo(HomeActivity home) {
        for (Fragment f : home.getFragmentManager().getFragments()) {
            if (f instanceof DialogInfo && ((DialogFragment) f).getDialog().isShowing()) return (DialogInfo) f;
        }
        return null;
    }

    @Test
    public void showsTheNoticeDialogAndClearsItsStoredLink() {
        // A different user from the home test, so each test's notices are its own.
        Intent intent = StandIns.signIn("taro@example.com", "taro1234");
        StandIns.speechDurations();
        NewsCustomizeSettingsTest.edit(RuntimeEnvironment.getApplication(), "1", s -> s.weather.is_used_gps = false);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        ContentsManager cm = home.getContentsManger();
        StandIns.waitFor("the briefing", 30000, () -> cm.getApiStatus() == cm.API_IS_SUCCESS);
        // the home screen's important notice (type 0) is closed first
        DialogInfo important = shownInfo(home);
        // Dismisses the important notice only if it is present; left showing, it would be the
        // first match at the next search instead of the archive's notice.
        if (important != null) important.dismiss();
        // Processes the dismissal so that dialog no longer counts as showing.
        ShadowLooper.idleMainLooper();

        home.startNewsArchiveFragment();   // as the news does at its end
        StandIns.waitFor("the notice dialog", 10000, () -> shownInfo(home) != null);
        DialogInfo notice = shownInfo(home);
        // Type 1 tells this notice apart from the home screen's type 0.
        assertEquals(1, notice.getArguments().getInt(DialogInfo.ARGS_NEWS_TYPE));
        assertTrue(notice.getArguments().getString(DialogInfo.ARGS_NEWS_URL).contains("info_detail.php?id="));

        News stored = new News();
        stored.parseJson(new SharedPreferenceUtil(RuntimeEnvironment.getApplication()).get(SharedPreferenceUtil.API_NEWS_INFO, "-1"));
        // Once shown, the stored news link is emptied.
        assertEquals("", stored.url);
    }

    /** The accordion moves on its own thread in real time (0.4 s); the looper runs meanwhile. */
    private static void pause(long millis) {
        // Converts the delay to a nanoTime deadline; 600 ms becomes 600,000,000 ns.
        long until = System.nanoTime() + millis * 1_000_000L;
        // The timeout leaves a second of margin, e.g. 1600 ms for a 600 ms pause, while the main
        // looper keeps running.
        StandIns.waitFor("time to pass", millis + 1000, () -> System.nanoTime() > until);
    }

    @Test
    public void fromTheMenuItsSectionsOpenAndCloseAndAnArticlesLinkOpensTheBrowser() {
        HomeActivity home = StandIns.home(true);
        DialogInfo important = shownInfo(home);
        if (important != null) important.dismiss();
        home.findViewById(R.id.home_menu_button).performClick();
        // Gives the menu a second to open before its news item is tapped.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        home.findViewById(R.id.main_menu_button_news).performClick();
        StandIns.waitFor("the archive", 10000, () -> StandIns.shown(home, NewsArchieveFragment.class) != null);
        // The OK button appears only when the archive follows the news, not when it is opened from
        // the menu.
        assertEquals(View.GONE, home.findViewById(R.id.news_archive_ok_button).getVisibility());

        // the news section starts closed; a tap on its title opens it (0.4 s), another closes it
        View title = home.findViewById(R.id.news_archive_content_news_title);
        View section = home.findViewById(R.id.news_archive_content_news_accordion_area);
        // A height of 0 means layout has collapsed the section, so the first tap starts from
        // closed.
        StandIns.waitFor("the sections laid out", 10000, () -> section.getLayoutParams().height == 0);
        title.performClick();
        // 600 ms covers the 0.4 s animation with margin.
        pause(600);
        int open = section.getLayoutParams().height;
        assertTrue("opened to " + open, open > 100);
        title.performClick();
        pause(600);
        // Closed means below a twentieth of the open height; for example, 400 px open must end
        // under 20.
        assertTrue("closed to " + section.getLayoutParams().height, section.getLayoutParams().height < open / 20);

        // an article's "more" opens its link in the browser
        home.findViewById(R.id.news_content_archive_news_article_more).performClick();
        // The shadow records activities started by the click; this takes the first one.
        Intent browser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The expected URI is the first article's link from the loaded articles.
        assertEquals(Uri.parse(home.getContentsManger().getArticles().data.article.get(0).link), browser.getData());
    }
}
