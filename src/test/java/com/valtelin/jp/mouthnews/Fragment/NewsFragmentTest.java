package com.valtelin.jp.mouthnews.Fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.SoundPool;
import android.view.View;
import android.widget.TextView;

import com.valtelin.jp.gum.common.StandIns;
import com.valtelin.jp.gum.common.Utils.SharedPreferenceUtil;
import com.valtelin.jp.gum.common.Utils.Utils;
import com.valtelin.jp.gum.common.application.GumApplication;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSoundPool;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.List;

import device.Attachment;

/**
 * The spoken news while brushing: narration to its end, then the brushing log posted and the
 * archive; the brushing area signal; too hard, not brushing (alert "301") and stop (alert "302").
 */
@RunWith(RobolectricTestRunner.class)
public class NewsFragmentTest {

    @BeforeClass
    public static void server() {
        StandIns.server();
    }

    private static NewsFragment shownNews(HomeActivity home) {
        NewsFragment nf = (NewsFragment) home.getFragmentManager().findFragmentByTag(NewsFragment.class.getName());
        return nf != null && nf.isResumed() ? nf : null;
    }

    @Test
    public void theSignalSoundsEachTimeTheTimerMovesToTheNextArea() throws Exception {
        // the news animates all the time: its frames must not move the clock on (Robolectric's default)
        ShadowChoreographer.setPaused(true);
        Attachment attachment = Attachment.install();
        Intent intent = StandIns.signIn("taro@example.com", "taro1234");
        Application app = RuntimeEnvironment.getApplication();
        StandIns.speechDurations();
        NewsCustomizeSettingsTest.edit(app, "1", s -> s.weather.is_used_gps = false);
        Utils.isTutorialHome(app);   // the first-run tutorial has been seen
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        ContentsManager cm = home.getContentsManger();
        StandIns.waitFor("the briefing", 30000, () -> cm.getApiStatus() == cm.API_IS_SUCCESS);

        attachment.brush("FRONT_UP_FACIAL");
        home.findViewById(R.id.home_start_button).performClick();
        StandIns.waitFor("the news", 20000, () -> shownNews(home) != null);
        GumApplication gum = (GumApplication) app;
        StandIns.waitFor("brushing", 10000, () -> gum.getGPAttachment().isBrushing);

        NewsFragment news = shownNews(home);
        Field field = NewsFragment.class.getDeclaredField("changePositionSoundPool");
        field.setAccessible(true);
        ShadowSoundPool signal = shadowOf((SoundPool) field.get(news));
        TextView area = home.findViewById(R.id.news_content_timer_position);

        // a minute of ticks: the signal sounds exactly when the area shown changes (at 36 s and 54 s)
        List<String> areas = new ArrayList<>();
        int signals = 0;
        String shown = area.getText().toString();
        for (int second = 0; second < 60; second++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            int now = signal.getResourcePlaybacks(R.raw.mouth_news_divide).size();
            String text = area.getText().toString();
            assertEquals("at " + second + " s: " + shown + " -> " + text, text.equals(shown) ? signals : signals + 1, now);
            if (!text.equals(shown)) areas.add(text);
            signals = now;
            shown = text;
        }
        assertEquals(List.of("上の前歯", "左上の歯"), areas);
    }

    /** Rows of the brushing log as the server's mouth log page shows them to the signed-in user. */
    private static int logRows(Context context) throws IOException {
        SharedPreferenceUtil prefs = new SharedPreferenceUtil(context);
        HttpURLConnection c = (HttpURLConnection) new URL(StandIns.server() + "/system/webview/mouthlog/").openConnection();
        c.setRequestProperty("Cookie", "parent_id=" + prefs.get(SharedPreferenceUtil.spKeyCookieParentId, "")
                + "; parent_gpToken=" + prefs.get(SharedPreferenceUtil.spKeyCookieParentGpToken, ""));
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8).split("detail\\.php\\?id=", -1).length - 1;
        }
    }

    /** Start on the home screen while brushing; returns once the news shows and the brushing is seen. */
    private static NewsFragment startBrushing(HomeActivity home, Attachment attachment) {
        attachment.brush("RIGHT_UP_FACIAL");
        home.findViewById(R.id.home_start_button).performClick();
        StandIns.waitFor("the news", 20000, () -> shownNews(home) != null);
        GumApplication gum = (GumApplication) home.getApplication();
        StandIns.waitFor("brushing", 10000, () -> gum.getGPAttachment().isBrushing);
        return shownNews(home);
    }

    @Test
    public void theNewsPlaysToItsEndThenPostsTheBrushingLogAndOpensTheArchive() throws Exception {
        ShadowChoreographer.setPaused(true);
        Attachment attachment = Attachment.install();
        HomeActivity home = StandIns.home(true);
        int rows = logRows(home);
        startBrushing(home, attachment);
        TextView end = home.findViewById(R.id.news_content_end_name);
        assertEquals("山田太郎さん、", end.getText().toString());

        // the narration and its cards run on the app's clock (three minutes and the 15 s closing),
        // far faster than real time; the attachment's brushing goes on in real time meanwhile
        long deadline = System.nanoTime() + 30_000_000_000L;
        while (StandIns.shown(home, NewsArchieveFragment.class) == null) {
            assertTrue("the news did not end", System.nanoTime() < deadline);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
        StandIns.waitFor("the brushing log on the server", 10000, () -> {
            try {
                return logRows(home) == rows + 1;
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        });
        // the archive after the news has its OK button, back to the home screen
        home.findViewById(R.id.news_archive_ok_button).performClick();
        StandIns.waitFor("the home screen", 10000, () -> StandIns.shown(home, HomeFragment.class) != null);
    }

    @Test
    public void tooHardShowsTheOverlayNotBrushingPausesWith301AndTheStopButtonEndsWith302() throws Exception {
        ShadowChoreographer.setPaused(true);
        Attachment attachment = Attachment.install();
        HomeActivity home = StandIns.home(true);
        int rows = logRows(home);
        startBrushing(home, attachment);
        GumApplication gum = (GumApplication) home.getApplication();
        View overlay = home.findViewById(R.id.news_brushing_overlay);
        assertEquals(0f, overlay.getAlpha(), 0f);

        attachment.brushHard("RIGHT_UP_FACIAL");
        StandIns.waitFor("the too-hard overlay", 10000, () -> overlay.getAlpha() == 1f);

        // not brushing (after the news's first 5 s): the overlay goes; 3 s on, alert 301 and the news waits
        attachment.still();
        StandIns.waitFor("alert 301", 10000, 10, () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(0f, overlay.getAlpha(), 0f);
        AlertDialog paused = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.alert_dialog_301_message), shadowOf(paused).getMessage().toString());
        TextView area = home.findViewById(R.id.news_content_timer_position);
        String shown = area.getText().toString();
        ShadowLooper.idleMainLooper(40, TimeUnit.SECONDS);   // past the first change of area, had the timer run
        assertEquals(shown, area.getText().toString());
        // brushing again closes it and the news goes on
        attachment.brush("RIGHT_UP_FACIAL");
        StandIns.waitFor("the pause over", 10000, () -> !paused.isShowing());
        StandIns.waitFor("the timer going on", 10000, 20, () -> !shown.equals(area.getText().toString()));

        // a tap shows the stop button; the stop button asks (302) and ends the news: log posted, home
        home.findViewById(R.id.news_content_timer_area).performClick();
        home.findViewById(R.id.news_content_stop_button).performClick();
        AlertDialog stop = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.alert_dialog_302_message), shadowOf(stop).getMessage().toString());
        stop.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StandIns.waitFor("the home screen", 10000, () -> StandIns.shown(home, HomeFragment.class) != null);
        assertFalse(gum.isConnect());
        StandIns.waitFor("the brushing log on the server", 10000, () -> {
            try {
                return logRows(home) == rows + 1;
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        });
    }
}
