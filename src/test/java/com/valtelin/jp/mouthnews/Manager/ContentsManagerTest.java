package com.valtelin.jp.mouthnews.Manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.widget.Button;

import com.valtelin.jp.gum.common.StandIns;
import com.valtelin.jp.mouthnews.Activity.HomeActivity;
import com.valtelin.jp.mouthnews.R;
import com.valtelin.jp.mouthnews.pojo.NewsCustomizeSettingsTest;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashMap;

import phone.PhoneGeocoder;

/**
 * The briefing HomeActivity builds (ContentsManager against the server stand-in): the news fills the
 * rest of 180 seconds, a briefing that cannot be built gives alert "300" on Start, and with the
 * location setting on, the weather is that of the prefecture the phone is in.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentsManagerTest {

    private Intent home;

    @BeforeClass
    public static void server() {
        StandIns.server();
    }

    @Before
    public void signIn() {
        home = StandIns.signIn("taro@example.com", "taro1234");
        // the weather settings screen's choice of a prefecture instead of the location
        NewsCustomizeSettingsTest.edit(RuntimeEnvironment.getApplication(), "1", s -> s.weather.is_used_gps = false);
    }

    @Test
    public void addsArticlesUntilTheBriefingFillsThreeMinutes() {
        // every speech file lasts 2.7 s (3 s with the gap the manager adds), so the first guess of
        // 30 s per article falls far short and the manager must fetch more, round after round
        StandIns.speechDurations(ms -> 2700);
        ContentsManager cm = Robolectric.buildActivity(HomeActivity.class, home).setup().get().getContentsManger();
        StandIns.waitFor("the briefing", 30000, () -> cm.getApiStatus() != cm.API_IS_GETTING);

        assertEquals(cm.API_IS_SUCCESS, cm.getApiStatus());
        int bodies = 0;
        for (HashMap<String, String> segment : cm.getTtsTextArray()) {
            if (segment.get("filename").startsWith("tts_article_single_")) bodies++;
        }
        assertEquals(cm.getArticleNumber(), bodies);
        // an article and the "next" before it take 6 s: the briefing reaches 180 s, one article less would not
        assertTrue("total " + cm.getMediaTotalTime(), cm.getMediaTotalTime() >= 180);
        assertTrue("total " + cm.getMediaTotalTime(), cm.getMediaTotalTime() - 6 < 180);
    }

    @Test
    public void unreadableSpeechGivesAlert300OnStartAndItsButtonBuildsAgain() {
        StandIns.speechDurations(ms -> -1);
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        ContentsManager cm = activity.getContentsManger();
        StandIns.waitFor("the briefing to fail", 30000, () -> cm.getApiStatus() != cm.API_IS_GETTING);
        assertEquals(cm.API_IS_FAILED, cm.getApiStatus());

        StandIns.speechDurations();
        Button start = activity.findViewById(R.id.home_start_button);
        start.performClick();
        StandIns.waitFor("alert 300", 10000, () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.alert_dialog_300_message), shadowOf(alert).getMessage().toString());
        assertTrue(start.isEnabled());

        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StandIns.waitFor("the briefing built again", 30000, () -> cm.getApiStatus() == cm.API_IS_SUCCESS);
    }

    @Test
    @Config(shadows = PhoneGeocoder.class)   // the phone's geocoder: the nearest prefecture seat
    public void withLocationOnTheWeatherIsThatOfThePrefectureThePhoneIsIn() {
        Application app = RuntimeEnvironment.getApplication();
        NewsCustomizeSettingsTest.edit(app, "1", s -> s.weather.is_used_gps = true);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setLocationEnabled(true);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        StandIns.speechDurations();
        ContentsManager cm = Robolectric.buildActivity(HomeActivity.class, home).setup().get().getContentsManger();
        StandIns.waitFor("the location request", 10000, () -> !shadowOf(locations).getLocationUpdateListeners().isEmpty());

        Location umeda = new Location(LocationManager.NETWORK_PROVIDER);
        umeda.setLatitude(34.7025);
        umeda.setLongitude(135.4959);
        umeda.setAccuracy(20);
        umeda.setTime(System.currentTimeMillis());
        umeda.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locations).simulateLocation(umeda);
        StandIns.waitFor("the briefing", 30000, () -> cm.getApiStatus() != cm.API_IS_GETTING);

        assertEquals(cm.API_IS_SUCCESS, cm.getApiStatus());
        assertEquals("大阪", cm.getStatesText());
        assertEquals(27, cm.getWeathers().data.area);   // the weather the server gave is Osaka's
    }
}
