/*
 * Pins down the stored settings JSON shared by the settings screens and ContentsManager. It also
 * supplies two helpers that other tests use to seed it: edit() reads the JSON, applies a change to
 * one user's entry and writes it all back, and nineKinds() fills a day with all nine trash kinds.
 * The test writes settings for every section, checks that parsing and serializing the JSON gives
 * the same string, then builds the briefing. It checks the weather, fortune, trash and indices
 * read from it, and the order of the sections in the speech segments.
 */
package com.valtelin.jp.mouthnews.pojo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.Intent;

import com.valtelin.jp.gum.common.StandIns;
import com.valtelin.jp.gum.common.Utils.SharedPreferenceUtil;
import com.valtelin.jp.mouthnews.Activity.HomeActivity;
import com.valtelin.jp.mouthnews.Manager.ContentsManager;
import com.valtelin.jp.mouthnews.pojo.NewsCustomizeSettings.NewsSettingsArray.NewsSettings;
import com.valtelin.jp.mouthnews.pojo.NewsCustomizeSettings.NewsSettingsArray.NewsSettings.NewsSettingsTrash.NewsSettingsWeek;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.function.Consumer;

/**
 * The settings JSON ("news_customize_settings_json") the settings screens write with
 * NewsCustomizeSettings and ContentsManager reads to build the briefing.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsCustomizeSettingsTest {

    /** The nine kinds of a day in the field order burnable .. other. */
    public static final List<String> KINDS = Arrays.asList(
            "燃えるゴミ", "燃やすゴミ", "資源ゴミ", "粗大ゴミ", "有害ゴミ", "びん", "かん", "ペットボトル", "その他");

    /**
     * Sets all nine kinds on day, every week, with trash_order 9 (burnable) down to 1 (other), as
     * the trash week screen stores them; they are to be listed as KINDS reversed.
     */
    public static void nineKinds(NewsSettingsWeek day) {
        // Only the first two kinds get a key here; the other seven keep whatever key they had.
        day.burnable.key = "burnable";
        day.burning.key = "burning";
        // The array follows KINDS, so index i gives each kind its name.
        Object[] kinds = {day.burnable, day.burning, day.resources, day.coarse, day.toxic, day.bottles, day.cans, day.pet, day.other};
        for (int i = 0; i < kinds.length; i++) {
            // The kinds come as two field types with the same fields, so each is cast and set in
            // its own branch.
            if (kinds[i] instanceof NewsSettingsWeek.NewsSettingsSystem) {
                NewsSettingsWeek.NewsSettingsSystem k = (NewsSettingsWeek.NewsSettingsSystem) kinds[i];
                k.name = KINDS.get(i);
                k.frequency = 0;
                // i 0 (burnable) gets 9 and i 8 (other) gets 1, so sorting by trash_order lists
                // them as KINDS reversed.
                k.trash_order = 9 - i;
            } else {
                NewsSettingsWeek.NewsSettingsOther k = (NewsSettingsWeek.NewsSettingsOther) kinds[i];
                k.name = KINDS.get(i);
                k.frequency = 0;
                k.trash_order = 9 - i;
            }
        }
    }

    /** Reads the stored settings, lets edit change this user's entry and writes them back, as each settings screen does. */
    public static void edit(Context context, String userId, Consumer<NewsSettings> edit) {
        SharedPreferenceUtil prefs = new SharedPreferenceUtil(context);
        NewsCustomizeSettings all = new NewsCustomizeSettings();
        String stored = prefs.get("news_customize_settings_json", "-1");
        // "-1" is the default returned when nothing has been stored yet.
        if ("-1".equals(stored)) {
            // With no stored JSON, an entry for this user is created here so the loop below finds
            // it.
            all.addNewUser(userId, "");
        } else {
            all.parseJson(stored);
        }
        for (NewsCustomizeSettings.NewsSettingsArray nsa : all.settings_array) {
            // Only entries whose id equals userId are changed; if none matches, the JSON is
            // written back unchanged.
            if (userId.equals(nsa.id)) edit.accept(nsa.settings);
        }
        // The whole JSON, every user's entry included, replaces the stored string.
        prefs.set("news_customize_settings_json", all.asJsonString());
    }

    /**
     * Runs once for the class, before any test signs in and builds the activity.
     */
    @BeforeClass
    public static void server() {
        StandIns.server();
    }

    @Test
    public void whatTheScreensWriteIsWhatTheBriefingReads() {
        // Signing in comes before the edit and the activity, as in the other tests that seed
        // settings.
        Intent home = StandIns.signIn("taro@example.com", "taro1234");
        StandIns.speechDurations();
        Context app = RuntimeEnvironment.getApplication();
        edit(app, "1", s -> {
            s.weather.is_used_gps = false;                  // weather: a prefecture, not the location
            s.weather.area_code = 27;
            s.numbers.order = 2;                            // order: indices, fortune, trash, news
            s.fortune.order = 3;
            s.trash.order = 4;
            s.news.order = 5;
            s.numbers.umbrella = false;                     // indices: laundry only
            s.numbers.parasol = false;
            s.fortune.fortune_code = 5;                     // fortune: one sign, not the ranking
            // All seven days get the nine kinds, so today and tomorrow both have them on any date
            // the test runs.
            for (NewsSettingsWeek day : new NewsSettingsWeek[]{s.trash.sunday, s.trash.monday, s.trash.tuesday,
                    s.trash.wednesday, s.trash.thursday, s.trash.friday, s.trash.saturday}) {
                nineKinds(day);
            }
        });
        String stored = new SharedPreferenceUtil(app).get("news_customize_settings_json", "-1");
        NewsCustomizeSettings again = new NewsCustomizeSettings();
        again.parseJson(stored);
        // Parsing the stored string and serializing it again must give the same string, so no
        // field is lost or reformatted on the way.
        assertEquals(stored, again.asJsonString());

        ContentsManager cm = Robolectric.buildActivity(HomeActivity.class, home).setup().get().getContentsManger();
        StandIns.waitFor("the briefing", 30000, () -> cm.getApiStatus() != cm.API_IS_GETTING);
        assertEquals(cm.API_IS_SUCCESS, cm.getApiStatus());

        assertEquals("大阪", cm.getStatesText());
        assertNotNull(cm.getFortunes());
        // With a sign set, the briefing holds that sign's fortune and no ranking.
        assertNull(cm.getFortuneRankings());
        assertEquals(5, cm.getFortunes().data.sign);
        List<String> reversed = new ArrayList<>(KINDS);
        Collections.reverse(reversed);
        assertEquals(reversed, cm.getTrashToday());
        // Both days list the kinds in trash_order, that is KINDS reversed.
        assertEquals(reversed, cm.getTrashTomorrow());

        // sections follow the order, after the weather; the indices read laundry only
        List<String> sections = new ArrayList<>();
        List<String> numbers = new ArrayList<>();
        for (HashMap<String, String> segment : cm.getTtsTextArray()) {
            // Each segment's filename is split on _: the second field names the section and, for
            // the indices, the third names the part. For example, a name whose fields are x,
            // numbers, laundry counts as section numbers, part laundry.
            String[] parts = segment.get("filename").split("_");
            String section = parts[1];
            if (section.equals("numbers")) numbers.add(parts[2]);
            // Repeated sections are collapsed, so the list records each run of segments once, in
            // the order spoken.
            if (sections.isEmpty() || !sections.get(sections.size() - 1).equals(section)) sections.add(section);
        }
        assertEquals(Arrays.asList("greeting", "date", "time", "weather", "opening",
                "numbers", "fortune", "trashes", "article", "closing"), sections);
        // The indices speak an opening and then only laundry, since the umbrella and parasol were
        // switched off.
        assertEquals(Arrays.asList("opening", "laundry", "laundry", "laundry"), numbers);
    }
}
