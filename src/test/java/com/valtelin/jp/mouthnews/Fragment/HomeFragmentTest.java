/*
 * A Robolectric test that signs a user in, launches HomeActivity with the resulting intent, and
 * walks the home screen in order. It checks the important-notice dialog and its cleared stored
 * link, then the intro clip on the surface view, then the fade-in of the user's name, and finally
 * that Start opens the tutorial once the briefing has loaded. The media provider and the settings
 * edit are installed before the activity is built, because the activity uses them from its first
 * frame.
 */
package com.valtelin.jp.mouthnews.Fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Fragment;
import android.content.Intent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.valtelin.jp.gum.common.StandIns;
import com.valtelin.jp.gum.common.Utils.SharedPreferenceUtil;
import com.valtelin.jp.gum.common.fragment.DialogInfo;
import com.valtelin.jp.gum.common.pojo.user.info.Info;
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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/** The home screen (HomeFragment) as HomeActivity opens it after sign-in. */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    @BeforeClass
    public static void server() {
        // The same helper is also used below as the server's base URL when building expected
        // links.
        StandIns.server();
    }

    @Test
    public void homePlaysTheIntroShowsTheUserAndTheImportantNoticeAndStarts() {
        // 鈴木一郎: no other test reads his notices, so the server's important one is unread
        Intent intent = StandIns.signIn("ichiro@example.com", "ichiro1234");
        Application app = RuntimeEnvironment.getApplication();
        // Stubs how long the spoken parts take, before anything starts speaking.
        StandIns.speechDurations();
        List<DataSource> played = new CopyOnWriteArrayList<>();
        // Each data source the shadow player opens is recorded in order and reported as a 2000 ms
        // clip that is ready at once. A copy-on-write list keeps the recording intact if playback
        // is prepared off the test thread.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(2000, 0);
        });
        NewsCustomizeSettingsTest.edit(app, "4", s -> s.weather.is_used_gps = false);
        // setup() drives the activity through create, start, resume and visible, so the notice and
        // intro logic have already run.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();

        // the important notice opens over home, once: its stored link is cleared; its button closes it
        DialogInfo notice = (DialogInfo) home.getFragmentManager().findFragmentByTag(DialogInfo.class.getName());
        WebView page = notice.getDialog().findViewById(com.valtelin.jp.gum.common.R.id.dialog_info_web_view);
        assertEquals(StandIns.server() + "/system/webview/menu/account/info_detail.php?id=3", shadowOf(page).getLastLoadedUrl());
        Info info = new Info();
        // Reparses the stored user info to see what the app wrote back after showing the notice.
        info.parseJson(new SharedPreferenceUtil(app).get(SharedPreferenceUtil.API_USER_INFO, "-1"));
        assertEquals("", info.result.infoImportantUrl);
        notice.getDialog().findViewById(com.valtelin.jp.gum.common.R.id.btn_close).performClick();
        // Lets the dismissal posted by the close click run before checking.
        ShadowLooper.idleMainLooper();
        // Passes whether the dialog was released (null) or only hidden.
        assertFalse(notice.getDialog() != null && notice.getDialog().isShowing());

        // the intro clip plays on the surface once it exists, then the user's name and Start fade in
        SurfaceView surface = home.findViewById(R.id.home_surface);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        // The fake holder never creates a surface by itself, so each registered callback is told
        // it was created; that is what starts the intro.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceCreated(holder);
        // 600 ms of app time lets the zero-delay prepare and start complete.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertEquals(DataSource.toDataSource(app, android.net.Uri.parse("android.resource://" + app.getPackageName() + "/" + R.raw.mouth_news_intro)), played.get(0));
        assertEquals(View.GONE, home.findViewById(R.id.home_surface_placeholder).getVisibility());
        // Three more seconds covers the 2000 ms clip and the fade that follows it.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // A delta of 0 requires full opacity, not merely a partial fade.
        assertEquals(1f, home.findViewById(R.id.home_alpha).getAlpha(), 0f);
        assertEquals("ログイン:鈴木一郎", ((TextView) home.findViewById(R.id.home_text_login)).getText().toString());

        // Start, once the briefing is built: the first time, the tutorial
        ContentsManager cm = home.getContentsManger();
        // Polls up to 30 s until the contents manager reports a successful API load; Start before
        // that would have no briefing.
        StandIns.waitFor("the briefing", 30000, () -> cm.getApiStatus() == cm.API_IS_SUCCESS);
        home.findViewById(R.id.home_start_button).performClick();
        StandIns.waitFor("the tutorial", 10000, () -> {
            Fragment f = home.getFragmentManager().findFragmentByTag(NewsTutorialFragment.class.getName());
            // Requires a resumed fragment, not one that is only added.
            return f != null && f.isResumed();
        });
    }
}
