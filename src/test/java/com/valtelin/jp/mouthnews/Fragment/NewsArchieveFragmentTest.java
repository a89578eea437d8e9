package com.valtelin.jp.mouthnews.Fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;

import com.valtelin.jp.gum.common.StandIns;
import com.valtelin.jp.gum.common.Utils.SharedPreferenceUtil;
import com.valtelin.jp.gum.common.fragment.DialogInfo;
import com.valtelin.jp.gum.common.pojo.info.News;
import com.valtelin.jp.mouthnews.Activity.HomeActivity;
import com.valtelin.jp.mouthnews.Manager.ContentsManager;
import com.valtelin.jp.mouthnews.pojo.NewsCustomizeSettingsTest;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The news archive shown at the end of the news. */
@RunWith(RobolectricTestRunner.class)
public class NewsArchieveFragmentTest {

    @BeforeClass
    public static void server() {
        StandIns.server();
    }

    private static DialogInfo shownInfo(HomeActivity home) {
        for (Fragment f : home.getFragmentManager().getFragments()) {
            if (f instanceof DialogInfo && ((DialogFragment) f).getDialog().isShowing()) return (DialogInfo) f;
        }
        return null;
    }

    @Test
    public void showsTheNoticeDialogAndClearsItsStoredLink() {
        Intent intent = StandIns.signIn("taro@example.com", "taro1234");
        StandIns.speechDurations();
        NewsCustomizeSettingsTest.edit(RuntimeEnvironment.getApplication(), "1", s -> s.weather.is_used_gps = false);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        ContentsManager cm = home.getContentsManger();
        StandIns.waitFor("the briefing", 30000, () -> cm.getApiStatus() == cm.API_IS_SUCCESS);
        // the home screen's important notice (type 0) is closed first
        DialogInfo important = shownInfo(home);
        if (important != null) important.dismiss();
        ShadowLooper.idleMainLooper();

        home.startNewsArchiveFragment();   // as the news does at its end
        StandIns.waitFor("the notice dialog", 10000, () -> shownInfo(home) != null);
        DialogInfo notice = shownInfo(home);
        assertEquals(1, notice.getArguments().getInt(DialogInfo.ARGS_NEWS_TYPE));
        assertTrue(notice.getArguments().getString(DialogInfo.ARGS_NEWS_URL).contains("info_detail.php?id="));

        News stored = new News();
        stored.parseJson(new SharedPreferenceUtil(RuntimeEnvironment.getApplication()).get(SharedPreferenceUtil.API_NEWS_INFO, "-1"));
        assertEquals("", stored.url);
    }
}
