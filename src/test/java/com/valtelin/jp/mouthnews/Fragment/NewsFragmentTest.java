package com.valtelin.jp.mouthnews.Fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.SoundPool;
import android.widget.TextView;

import com.valtelin.jp.gum.common.StandIns;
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
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSoundPool;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.List;

import device.Attachment;

/** The spoken news while brushing. */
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
        StandIns.waitFor("brushing", 5000, () -> gum.getGPAttachment().isBrushing);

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
}
