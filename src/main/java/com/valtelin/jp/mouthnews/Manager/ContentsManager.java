/*
 * Assembles a spoken briefing of about three minutes for the current user from per-user settings,
 * the clock, weather and index data for an area code, trash days, a fortune, news articles and a
 * closing. Each step keeps a status field and, on finishing, calls checkApiStatus, which starts
 * the next step only when all statuses match one of its fixed patterns. Every sentence is sent to
 * TTSAsyncTask under a file name, and those files are then measured so the article count can be
 * tuned to fill 180 seconds. getApiStatus and the getters expose the finished playlist, section
 * percentages and display texts.
 */
package com.valtelin.jp.mouthnews.Manager;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;

import com.valtelin.jp.gum.common.Utils.L;
import com.valtelin.jp.gum.common.Utils.SharedPreferenceUtil;
import com.valtelin.jp.gum.common.Utils.Utils;
import com.valtelin.jp.gum.common.pojo.user.info.User;
import com.valtelin.jp.mouthnews.Activity.HomeActivity;
import com.valtelin.jp.mouthnews.Utils.NewsUtil;
import com.valtelin.jp.mouthnews.http.async.ArticleAsyncTask;
import com.valtelin.jp.mouthnews.http.async.FortuneAsyncTask;
import com.valtelin.jp.mouthnews.http.async.FortuneRankingAsyncTask;
import com.valtelin.jp.mouthnews.http.async.TTSAsyncTask;
import com.valtelin.jp.mouthnews.http.async.TaskCallBackIf;
import com.valtelin.jp.mouthnews.http.async.WeatherAsyncTask;
import com.valtelin.jp.mouthnews.http.async.WeatherNumberAsyncTask;
import com.valtelin.jp.mouthnews.pojo.Article;
import com.valtelin.jp.mouthnews.pojo.Fortune;
import com.valtelin.jp.mouthnews.pojo.FortuneRanking;
import com.valtelin.jp.mouthnews.pojo.NewsCustomizeSettings;
import com.valtelin.jp.mouthnews.pojo.TTS;
import com.valtelin.jp.mouthnews.pojo.Weather;
import com.valtelin.jp.mouthnews.pojo.WeatherNumber;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * One instance drives one briefing run at a time. All fields are shared between the steps and
 * their asynchronous callbacks. resetVariables clears the data, and startGettingApis resets the
 * status fields and restarts the chain. Status changes are the only coordination between steps, so
 * a new step needs three things: its own status field, a guard that accepts NOT_GETTING or FAILED,
 * and a matching pattern in checkApiStatus.
 */
public class ContentsManager {

    /**
     * Created in setConfigs and reused by the GPS dialog's cancel button to write settings back;
     * it is null until setConfigs has run once.
     */
    SharedPreferenceUtil mSharedPreferenceUtil;

    /**
     * Seventeen names in the exact order getWeatherTTSFromApi builds its entries: greeting, name,
     * year, month, day, weekday, hour, minute, eight weather parts, then the opening line.
     * getNewGreeting rewrites playlist positions 0 and 2 to 7 by index, and
     * getWeatherMediaDuration matches these same strings, so reordering or renaming here must be
     * mirrored in both.
     */
    private final String[] tts_opening_file_name = {
            "tts_greeting_1",
            "tts_greeting_2",
            "tts_date_1",
            "tts_date_2",
            "tts_date_3",
            "tts_date_4",
            "tts_time_1",
            "tts_time_2",
            "tts_weather_1",
            "tts_weather_2",
            "tts_weather_3",
            "tts_weather_4",
            "tts_weather_5",
            "tts_weather_6",
            "tts_weather_7",
            "tts_weather_8",
            "tts_opening" };

    /**
     * Index 1 is a prefix, not a full name: getArticleTTSFromApi appends the article number
     * starting at 1, giving tts_article_single_1, tts_article_single_2 and so on.
     * getArticleMediaDuration recognizes body clips by this 19-character prefix.
     */
    private final String[] tts_article_file_name = {
            "tts_article_opening",
            "tts_article_single_",
            "tts_article_next" };

    /**
     * Index 0 is the section head. Three names per index follow in the order umbrella, laundry,
     * parasol, each trio being opening phrase, level and comment. getWeatherNumberTTSFromApi picks
     * trios by these fixed positions (1 to 3, 4 to 6, 7 to 9).
     */
    private final String[] tts_numbers_file_name = {
            "tts_numbers_opening",
            "tts_numbers_umbrella_1",
            "tts_numbers_umbrella_2",
            "tts_numbers_umbrella_3",
            "tts_numbers_laundry_1",
            "tts_numbers_laundry_2",
            "tts_numbers_laundry_3",
            "tts_numbers_parasol_1",
            "tts_numbers_parasol_2",
            "tts_numbers_parasol_3" };

    /**
     * Index 0 is the head line, and indexes 1 to 11 pair with ttsFortuneText1 to ttsFortuneText11.
     * In single-sign mode indexes 5 to 10 are not used.
     */
    private final String[] tts_fortune_file_name = {
            "tts_fortune_opening",
            "tts_fortune_1",
            "tts_fortune_2",
            "tts_fortune_3",
            "tts_fortune_4",
            "tts_fortune_5",
            "tts_fortune_6",
            "tts_fortune_7",
            "tts_fortune_8",
            "tts_fortune_9",
            "tts_fortune_10",
            "tts_fortune_11" };

    /**
     * Layout by index: 0 head, 1 today opening, 2 to 10 up to nine item clips for today, 11 today
     * closing, 12 tomorrow opening, 13 to 21 tomorrow items, 22 tomorrow closing.
     * getTrashTTSFromApi addresses items as itd + 2 and itm + 13. That stays in range because each
     * day yields at most nine items, one per trash category.
     */
    private final String[] tts_trashes_file_name = {
            "tts_trashes_opening",
            "tts_trashes_today_opening",
            "tts_trashes_today_1",
            "tts_trashes_today_2",
            "tts_trashes_today_3",
            "tts_trashes_today_4",
            "tts_trashes_today_5",
            "tts_trashes_today_6",
            "tts_trashes_today_7",
            "tts_trashes_today_8",
            "tts_trashes_today_9",
            "tts_trashes_today_closing",
            "tts_trashes_tomorrow_opening",
            "tts_trashes_tomorrow_1",
            "tts_trashes_tomorrow_2",
            "tts_trashes_tomorrow_3",
            "tts_trashes_tomorrow_4",
            "tts_trashes_tomorrow_5",
            "tts_trashes_tomorrow_6",
            "tts_trashes_tomorrow_7",
            "tts_trashes_tomorrow_8",
            "tts_trashes_tomorrow_9",
            "tts_trashes_tomorrow_closing" };

    /**
     * Index 0 carries the user name and index 1 the fixed farewell.
     */
    private final String[] tts_ending_file_name = {
            "tts_closing_1",
            "tts_closing_2" };

    /**
     * Whitelist for checkLocalSave. Each name here is built from a constant string in this class
     * (for example tts_weather_3 always speaks the high-temperature lead-in), so an existing file
     * can be reused. Any name left out is regenerated on every run even if its file exists. Adding
     * a name whose text depends on data would replay stale audio.
     */
    private final String[] tts_local_static_file_name = {
            "tts_weather_1",
            "tts_weather_3",
            "tts_weather_5",
            "tts_weather_7",
            "tts_opening",
            "tts_article_opening",
            "tts_article_next",
            "tts_numbers_opening",
            "tts_numbers_umbrella_1",
            "tts_numbers_laundry_1",
            "tts_numbers_parasol_1",
            "tts_trashes_opening",
            "tts_trashes_today_opening",
            "tts_trashes_tomorrow_opening",
            "tts_closing_2" };

    /**
     * Milliseconds added after every measured clip when summing section lengths, so a section of
     * four clips at 1000 ms each counts as 4 × 1300 = 5200 ms.
     */
    private final int int_buffer_time = 300;

    /**
     * Status values shared by every step.
     */
    public static final int API_IS_NOT_GETTING = 0;
    /**
     * Each step moves NOT_GETTING → GETTING → SUCCESS or FAILED, and a cancelled request returns
     * it to NOT_GETTING. The step guards treat NOT_GETTING and FAILED as "may start", and treat
     * SUCCESS as "already done, just re-check the chain".
     */
    public static final int API_IS_GETTING = 1;
    public static final int API_IS_SUCCESS = 2;
    public static final int API_IS_FAILED = 3;

    /**
     * One status per step of the main chain. checkApiStatus compares them together, so a step
     * stuck in FAILED or NOT_GETTING stops everything after it. recallTtsStatus is separate and is
     * not part of those patterns.
     */
    private int configStatus = API_IS_NOT_GETTING;
    private int calenderStatus = API_IS_NOT_GETTING;
    private int gpsStatus = API_IS_NOT_GETTING;
    private int weatherStatus = API_IS_NOT_GETTING;
    private int weatherNumberStatus = API_IS_NOT_GETTING;
    private int fortuneStatus = API_IS_NOT_GETTING;
    private int trashStatus = API_IS_NOT_GETTING;
    private int articleStatus = API_IS_NOT_GETTING;
    private int finishStatus = API_IS_NOT_GETTING;
    private int mediaDurationStatus = API_IS_NOT_GETTING;
    /**
     * Set to GETTING on entry to ttsTextArrayBuild and to SUCCESS at the end of setPercentages.
     * Once it leaves NOT_GETTING, no checkApiStatus pattern matches any more.
     */
    private int lastStatus = API_IS_NOT_GETTING;
    private int recallTtsStatus = API_IS_NOT_GETTING;

    /**
     * These three are either all set, while a location request is pending, or all null. The
     * listener, the timeout runnable and stopGps each act only if all three are non-null, and each
     * then clears them. Whichever runs first wins and the others do nothing.
     */
    private LocationManager mLocationManager = null;
    private Handler gpsHandler = null;
    private LocationListener locationListener = null;

    /**
     * Kept only so chancelApis can cancel a running request; each callback sets its own field back
     * to null when it returns.
     */
    private WeatherAsyncTask weatherAsyncTask = null;
    private WeatherNumberAsyncTask weatherNumberAsyncTask = null;
    private FortuneRankingAsyncTask fortuneRankingAsyncTask = null;
    private FortuneAsyncTask fortuneAsyncTask = null;
    private ArticleAsyncTask articleAsyncTask = null;

    /**
     * Per-section lists of the TTS requests actually sent over the network; local hits are not
     * added. chancelApis uses them, and each list is cleared when its section completes.
     */
    private ArrayList<TTSAsyncTask> weatherTtsAsyncTaskArray = null;
    private ArrayList<TTSAsyncTask> weatherNumberTtsAsyncTaskArray = null;
    private ArrayList<TTSAsyncTask> trashTtsAsyncTaskArray = null;
    private ArrayList<TTSAsyncTask> fortuneTtsAsyncTaskArray = null;
    private ArrayList<TTSAsyncTask> articleTtsAsyncTaskArray = null;
    private ArrayList<TTSAsyncTask> finishTtsAsyncTaskArray = null;
    private ArrayList<TTSAsyncTask> recallTtsAsyncTaskArray = null;

    /**
     * Parsed settings JSON for every stored user. settings points into it at the entry whose id
     * equals UserId, so edits through either reference reach the same object.
     */
    private NewsCustomizeSettings settings_array = null;
    private NewsCustomizeSettings.NewsSettingsArray.NewsSettings settings = null;

    /**
     * Passed unchanged as the date argument of the weather, index and fortune requests; nothing in
     * this class changes it from 1.
     */
    private int DateCode = 1;

    private String UserId = "";

    /**
     * Defaults used until setConfigs copies the user's stored values; resetVariables restores the
     * same literals. StatesCodeConfig is later replaced by the settings area code, a geocoded
     * code, or 13 as a fallback.
     */
    private int WeatherOrderConfig = 1;
    private boolean IsUsedGpsConfig = false;
    private int StatesCodeConfig = 13;

    /**
     * ArticleNumber starts at 5, but getArticleNumb overwrites it before any article request, and
     * checkRecallArticle may raise it afterwards.
     */
    private int ArticleOrderConfig = 2;
    private int ArticleNumber = 5;

    /**
     * Order values place a section in the playlist: ttsTextArrayBuild appends a section when its
     * order equals the current slot, 2 to 5. Weather is placed first regardless of its order
     * value.
     */
    private boolean NumbersIsReadConfig = true;
    private int NumbersOrderConfig = 3;
    private boolean NumbersUmbrellaConfig = true;
    private boolean NumbersLaundryConfig = true;
    private boolean NumbersParasolConfig = true;

    private boolean FortuneIsReadConfig = true;
    private int FortuneOrderConfig = 4;
    private int FortuneCodeConfig = 0;
    /**
     * DAY_OF_WEEK_IN_MONTH values for today and tomorrow (1 for days 1 to 7, 2 for days 8 to 14,
     * and so on). They are compared with trash frequencies in checkTodayFrequency and
     * checkTomorrowFrequency.
     */
    private int WeekNumberOfMonthToday = 0;
    private int WeekNumberOfMonthTomorrow = 0;

    private boolean TrashIsReadConfig = true;
    private int TrashOrderConfig = 5;
    /**
     * TrashConfig references the user's trash settings. getTrash sets it back to null when trash
     * is not read, and trashToday and trashTomorrow stay null in that case. getTrashMediaDuration
     * and ttsTextArrayBuild test these fields to skip the section.
     */
    private NewsCustomizeSettings.NewsSettingsArray.NewsSettings.NewsSettingsTrash TrashConfig = null;
    private NewsCustomizeSettings.NewsSettingsArray.NewsSettings.NewsSettingsTrash.NewsSettingsWeek trashToday = null;
    private NewsCustomizeSettings.NewsSettingsArray.NewsSettings.NewsSettingsTrash.NewsSettingsWeek trashTomorrow = null;

    private Article article = null;
    private Weather weather = null;
    private WeatherNumber weatherNumber = null;
    private Fortune fortune = null;
    private FortuneRanking fortuneRanking = null;

    /**
     * Placeholder name shown and spoken until setConfigs reads the stored user.
     */
    private String usernameText = "アカウント名";

    /**
     * Hour of day, 0 to 23, from the last clock read; it chooses the greeting.
     */
    private int currentHour = 0;
    private String ttsDateYearText = "";
    private String ttsDateMonthText = "";
    private String ttsDateDayText = "";
    private String ttsDateWeekText = "";

    private String ttsTimeHourText = "";
    private String ttsTimeMinutesText = "";

    /**
     * Display-only date pieces, with month and day zero-padded to two digits. The weekday texts
     * are wrapped in parentheses by their getters.
     */
    private String yearText = "";
    private String monthText = "";
    private String dayText = "";
    private String weekOfTodayText = "";
    private String weekOfTomorrowText = "";

    private String articleHeadText = "";
    private String articleNextText = "";
    /**
     * One spoken string per article, title then body, each followed by "。"; built in the article
     * callback.
     */
    private ArrayList<String> articleMainText = null;

    /**
     * Eight weather phrases in speaking order; they pair with tts_opening_file_name indexes 8 to
     * 15.
     */
    private String ttsWeatherText1 = "";
    private String ttsWeatherText2 = "";
    private String ttsWeatherText3 = "";
    private String ttsWeatherText4 = "";
    private String ttsWeatherText5 = "";
    private String ttsWeatherText6 = "";
    private String ttsWeatherText7 = "";
    private String ttsWeatherText8 = "";

    /**
     * Any disabled index keeps empty strings here. Only enabled indices get entries in
     * getWeatherNumberTTSFromApi, so the empty ones are never sent.
     */
    private String weatherNumberHeadText = "";
    private String weatherNumberUmbrellaOpeningText = "";
    private String weatherNumberUmbrellaNumberText = "";
    private String weatherNumberUmbrellaCommentText = "";
    private String weatherNumberLaundryOpeningText = "";
    private String weatherNumberLaundryNumberText = "";
    private String weatherNumberLaundryCommentText = "";
    private String weatherNumberParasolOpeningText = "";
    private String weatherNumberParasolNumberText = "";
    private String weatherNumberParasolCommentText = "";

    /**
     * Display texts for the fortune card; the title and main text stay empty in ranking mode.
     */
    private String fortuneTitleText = "";
    private String fortuneHeadText = "";
    private String fortuneMainText = "";

    /**
     * Eleven spoken fortune parts. Ranking mode fills all of them; single-sign mode fills only 1
     * to 4 and 11.
     */
    private String ttsFortuneText1 = "";
    private String ttsFortuneText2 = "";
    private String ttsFortuneText3 = "";
    private String ttsFortuneText4 = "";
    private String ttsFortuneText5 = "";
    private String ttsFortuneText6 = "";
    private String ttsFortuneText7 = "";
    private String ttsFortuneText8 = "";
    private String ttsFortuneText9 = "";
    private String ttsFortuneText10 = "";
    private String ttsFortuneText11 = "";

    /**
     * The tts arrays hold item names with a "、" separator on all but the last. trashTodayText and
     * trashTomorrowText hold the plain names for display.
     */
    private String trashHeadText = "";
    private String ttsTrashTodayOpeningText = "";
    private ArrayList<String> ttsTrashTodayTextArray = null;
    private String ttsTrashTodayClosingText = "";
    private String ttsTrashTomorrowOpeningText = "";
    private ArrayList<String> ttsTrashTomorrowTextArray = null;
    private String ttsTrashTomorrowClosingText = "";
    private ArrayList<String> trashTodayText = null;
    private ArrayList<String> trashTomorrowText = null;

    /**
     * ttsTextArray is the final ordered playlist of filename and tts_text maps. The per-section
     * arrays hold the entries each section contributes, and the same map objects are shared into
     * the playlist.
     */
    private ArrayList<HashMap<String, String>> ttsTextArray = null;
    private ArrayList<HashMap<String, String>> ttsWeatherTextArray = null;
    private ArrayList<HashMap<String, String>> ttsWeatherNumberTextArray = null;
    private ArrayList<HashMap<String, String>> ttsTrashTextArray = null;
    private ArrayList<HashMap<String, String>> ttsFortuneTextArray = null;
    private ArrayList<HashMap<String, String>> ttsArticleTextArray = null;
    private ArrayList<HashMap<String, String>> ttsFinishTextArray = null;

    /**
     * Count and limit pairs. The limit is the number of entries in the section, and the count
     * grows by one per local hit or successful TTS callback. The section succeeds when the two
     * become equal, and both return to 0 on failure or completion.
     */
    private int weatherTtsCallbackCount = 0;
    private int weatherTtsCallbackLimit = 0;
    private int weatherNumberTtsCallbackCount = 0;
    private int weatherNumberTtsCallbackLimit = 0;
    private int trashTtsCallbackCount = 0;
    private int trashTtsCallbackLimit = 0;
    private int fortuneTtsCallbackCount = 0;
    private int fortuneTtsCallbackLimit = 0;
    private int articleTtsCallbackCount = 0;
    private int articleTtsCallbackLimit = 0;
    private int finishTtsCallbackCount = 0;
    private int finishTtsCallbackLimit = 0;
    private int recallTtsCallbackCount = 0;

    /**
     * Five millisecond totals by section: 0 opening and weather, 1 articles, 2 weather indices, 3
     * fortune, 4 trash.
     */
    private ArrayList<Integer> mediaTimeArray = null;
    /**
     * Cursors into the section arrays for the recursive duration walk; each resets to 0 when its
     * section is fully measured.
     */
    private int mediaWeatherFileCount = 0;
    private int mediaWeatherNumberFileCount = 0;
    private int mediaTrashFileCount = 0;
    private int mediaFortuneFileCount = 0;
    private int mediaArticleFileCount = 0;

    /**
     * Rounded-up shares of mediaTotalTime in percent, plus the total itself in whole seconds, all
     * set by setPercentages.
     */
    private int WeatherPercentage = 0;
    private int ArticlePercentage = 0;
    private int NumbersPercentage = 0;
    private int FortunePercentage = 0;
    private int TrashPercentage = 0;
    private int mediaTotalTime = 0;

    /**
     * Context for preferences, location services, private files, dialogs and every async task. It
     * is set once in the constructor and not cleared by resetVariables.
     */
    HomeActivity mParentActivity;

    //**
    // コンストラクタ
    //**
    public ContentsManager(HomeActivity activity) {
        mParentActivity = activity;

        // The activity must be set before this line, since the chain started next reads
        // preferences and opens location services through it.
        resetVariables();

        // Runs synchronously up to the first asynchronous step. Settings, then the clock, then the
        // location or area-code lookup, trash, fortune and closing requests are all started before
        // the constructor returns.
        startGettingApis();
    }

    //**
    // アップデート
    //**
    public void updateContentsManager() {
        L.d("update contentsManager");

        // Clears the activity's changed-settings flag first; the restart below then rereads the
        // stored settings in setConfigs.
        mParentActivity.changeIsChangedSettings(false);

        // Cancelling has to come before resetVariables, because chancelApis reaches running tasks
        // through the references that resetVariables nulls.
        chancelApis();

        // resetVariables leaves the status fields alone. startGettingApis sets them all back to
        // NOT_GETTING, which is the only pattern from which checkApiStatus starts setConfigs.
        resetVariables();

        startGettingApis();
    }

    //**
    // 変数リセット
    //**
    private void resetVariables() {
        // Drops references without cancelling anything, so a task still running will call back
        // into the fresh state. chancelApis should run first when requests may be in flight.
        // Status fields and mediaTimeArray are not touched here.
        mLocationManager = null;
        gpsHandler = null;
        locationListener = null;

        weatherAsyncTask = null;
        weatherNumberAsyncTask = null;
        fortuneRankingAsyncTask = null;
        fortuneAsyncTask = null;
        articleAsyncTask = null;

        weatherTtsAsyncTaskArray = null;
        weatherNumberTtsAsyncTaskArray = null;
        trashTtsAsyncTaskArray = null;
        fortuneTtsAsyncTaskArray = null;
        articleTtsAsyncTaskArray = null;
        finishTtsAsyncTaskArray = null;
        recallTtsAsyncTaskArray = null;

        settings_array = null;
        settings = null;
        // Same defaults as the field initializers; keep both in step when changing one.
        DateCode = 1;
        UserId = "";
        WeatherOrderConfig = 1;
        IsUsedGpsConfig = false;
        StatesCodeConfig = 13;
        ArticleOrderConfig = 2;
        ArticleNumber = 5;
        NumbersIsReadConfig = true;
        NumbersOrderConfig = 3;
        NumbersUmbrellaConfig = true;
        NumbersLaundryConfig = true;
        NumbersParasolConfig = true;
        FortuneIsReadConfig = true;
        FortuneOrderConfig = 4;
        FortuneCodeConfig = 0;
        WeekNumberOfMonthToday = 0;
        WeekNumberOfMonthTomorrow = 0;
        TrashIsReadConfig = true;
        TrashOrderConfig = 5;
        TrashConfig = null;
        trashToday = null;
        trashTomorrow = null;
        article = null;
        weather = null;
        weatherNumber = null;
        fortune = null;
        fortuneRanking = null;

        // Text fields go back to empty strings and lists to null, so the getters return these
        // until the next run fills them.
        usernameText = "アカウント名";
        currentHour = 0;
        ttsDateYearText = "";
        ttsDateMonthText = "";
        ttsDateDayText = "";
        ttsDateWeekText = "";
        ttsTimeHourText = "";
        ttsTimeMinutesText = "";
        yearText = "";
        monthText = "";
        dayText = "";
        weekOfTodayText = "";
        weekOfTomorrowText = "";
        articleHeadText = "";
        articleNextText = "";
        articleMainText = null;
        ttsWeatherText1 = "";
        ttsWeatherText2 = "";
        ttsWeatherText3 = "";
        ttsWeatherText4 = "";
        ttsWeatherText5 = "";
        ttsWeatherText6 = "";
        ttsWeatherText7 = "";
        ttsWeatherText8 = "";
        weatherNumberHeadText = "";
        weatherNumberUmbrellaOpeningText = "";
        weatherNumberUmbrellaNumberText = "";
        weatherNumberUmbrellaCommentText = "";
        weatherNumberLaundryOpeningText = "";
        weatherNumberLaundryNumberText = "";
        weatherNumberLaundryCommentText = "";
        weatherNumberParasolOpeningText = "";
        weatherNumberParasolNumberText = "";
        weatherNumberParasolCommentText = "";
        fortuneTitleText = "";
        fortuneHeadText = "";
        fortuneMainText = "";
        ttsFortuneText1 = "";
        ttsFortuneText2 = "";
        ttsFortuneText3 = "";
        ttsFortuneText4 = "";
        ttsFortuneText5 = "";
        ttsFortuneText6 = "";
        ttsFortuneText7 = "";
        ttsFortuneText8 = "";
        ttsFortuneText9 = "";
        ttsFortuneText10 = "";
        ttsFortuneText11 = "";
        trashHeadText = "";
        ttsTrashTodayOpeningText = "";
        ttsTrashTodayTextArray = null;
        ttsTrashTodayClosingText = "";
        ttsTrashTomorrowOpeningText = "";
        ttsTrashTomorrowTextArray = null;
        ttsTrashTomorrowClosingText = "";
        trashTodayText = null;
        trashTomorrowText = null;

        ttsTextArray = null;
        ttsWeatherTextArray = null;
        ttsWeatherNumberTextArray = null;
        ttsTrashTextArray = null;
        ttsFortuneTextArray = null;
        ttsArticleTextArray = null;
        ttsFinishTextArray = null;

        // Counters restart at 0 so a new run's first callback is compared against a fresh limit.
        weatherTtsCallbackCount = 0;
        weatherTtsCallbackLimit = 0;
        weatherNumberTtsCallbackCount = 0;
        weatherNumberTtsCallbackLimit = 0;
        trashTtsCallbackCount = 0;
        trashTtsCallbackLimit = 0;
        fortuneTtsCallbackCount = 0;
        fortuneTtsCallbackLimit = 0;
        articleTtsCallbackCount = 0;
        articleTtsCallbackLimit = 0;
        finishTtsCallbackCount = 0;
        finishTtsCallbackLimit = 0;
        recallTtsCallbackCount = 0;

        mediaWeatherFileCount = 0;
        mediaWeatherNumberFileCount = 0;
        mediaTrashFileCount = 0;
        mediaFortuneFileCount = 0;
        mediaArticleFileCount = 0;

        WeatherPercentage = 0;
        ArticlePercentage = 0;
        NumbersPercentage = 0;
        FortunePercentage = 0;
        TrashPercentage = 0;
        mediaTotalTime = 0;
    }

    //**
    // 全てのAPIを中止
    //**
    public void chancelApis() {
        // Removes any pending location request and timeout before the network tasks are cancelled.
        stopGps();

        // Weather
        if (weatherStatus == API_IS_GETTING && weatherAsyncTask != null)
            weatherAsyncTask.cancel(true);

        // Only a section whose status is GETTING is cancelled; a section that already succeeded
        // has nulled its lists itself. The callbacks map a cancel result back to NOT_GETTING, so
        // the guards later allow a fresh start.
        if (weatherStatus == API_IS_GETTING && weatherTtsAsyncTaskArray != null) {
            for (int i = 0; i < weatherTtsAsyncTaskArray.size(); i++)
                weatherTtsAsyncTaskArray.get(i).cancel(true);
            weatherTtsAsyncTaskArray = null;
        }

        // Numbers
        if (weatherNumberStatus == API_IS_GETTING && weatherNumberAsyncTask != null)
            weatherNumberAsyncTask.cancel(true);

        if (weatherNumberStatus == API_IS_GETTING && weatherNumberTtsAsyncTaskArray != null) {
            for (int i = 0; i < weatherNumberTtsAsyncTaskArray.size(); i++)
                weatherNumberTtsAsyncTaskArray.get(i).cancel(true);
            weatherNumberTtsAsyncTaskArray = null;
        }

        // Trash
        if (trashStatus == API_IS_GETTING && trashTtsAsyncTaskArray != null) {
            // Trash has no fetch task of its own, since its data comes from local settings; only
            // its TTS requests are cancelled.
            for (int i = 0; i < trashTtsAsyncTaskArray.size(); i++)
                trashTtsAsyncTaskArray.get(i).cancel(true);
            trashTtsAsyncTaskArray = null;
        }

        // Fortune
        if (fortuneStatus == API_IS_GETTING && fortuneRankingAsyncTask != null)
            fortuneRankingAsyncTask.cancel(true);

        // Only one of the ranking and single-sign tasks exists in a run, depending on
        // FortuneCodeConfig, so both are checked.
        if (fortuneStatus == API_IS_GETTING && fortuneAsyncTask != null)
            fortuneAsyncTask.cancel(true);

        if (fortuneStatus == API_IS_GETTING && fortuneTtsAsyncTaskArray != null) {
            for (int i = 0; i < fortuneTtsAsyncTaskArray.size(); i++)
                fortuneTtsAsyncTaskArray.get(i).cancel(true);
            fortuneTtsAsyncTaskArray = null;
        }

        // Articles
        if (articleStatus == API_IS_GETTING && articleAsyncTask != null)
            articleAsyncTask.cancel(true);

        if (articleStatus == API_IS_GETTING && articleTtsAsyncTaskArray != null) {
            for (int i = 0; i < articleTtsAsyncTaskArray.size(); i++)
                articleTtsAsyncTaskArray.get(i).cancel(true);
            articleTtsAsyncTaskArray = null;
        }

        // Finish
        if (finishStatus == API_IS_GETTING && finishTtsAsyncTaskArray != null) {
            for (int i = 0; i < finishTtsAsyncTaskArray.size(); i++)
                finishTtsAsyncTaskArray.get(i).cancel(true);
            finishTtsAsyncTaskArray = null;
        }

        // RecallApi
        if (recallTtsStatus == API_IS_GETTING && recallTtsAsyncTaskArray != null) {
            // The greeting refresh requests are cancelled under recallTtsStatus, separately from
            // the main chain. Config, calendar and media duration are synchronous, so they have
            // nothing to cancel.
            for (int i = 0; i < recallTtsAsyncTaskArray.size(); i++)
                recallTtsAsyncTaskArray.get(i).cancel(true);
            recallTtsAsyncTaskArray = null;
        }
    }

    //**
    // 全てのAPIの取得開始
    //**
    public void startGettingApis() {
        // Every status, including lastStatus and recallTtsStatus, goes back to NOT_GETTING. That
        // all-NOT_GETTING state is the first pattern in checkApiStatus and leads to setConfigs.
        configStatus = API_IS_NOT_GETTING;
        calenderStatus = API_IS_NOT_GETTING;
        gpsStatus = API_IS_NOT_GETTING;
        weatherStatus = API_IS_NOT_GETTING;
        weatherNumberStatus = API_IS_NOT_GETTING;
        fortuneStatus = API_IS_NOT_GETTING;
        trashStatus = API_IS_NOT_GETTING;
        articleStatus = API_IS_NOT_GETTING;
        finishStatus = API_IS_NOT_GETTING;
        mediaDurationStatus = API_IS_NOT_GETTING;
        lastStatus = API_IS_NOT_GETTING;
        recallTtsStatus = API_IS_NOT_GETTING;

        checkApiStatus();
    }

    //**
    // Set configs
    //**
    public void setConfigs() {
        // Runs when not yet started or after a failure. When settings are already loaded, it only
        // re-checks the chain.
        if (configStatus == API_IS_NOT_GETTING || configStatus == API_IS_FAILED) {
            configStatus = API_IS_GETTING;

            // A new helper is created on each load and kept for the GPS dialog, which writes
            // through it later.
            mSharedPreferenceUtil = new SharedPreferenceUtil(mParentActivity);

            User user = new User();
            // The stored current-user JSON, or "-1" when none is stored, is parsed into a User
            // whose name and id feed the rest of the run.
            user.parseJson(mSharedPreferenceUtil.get("api_current_user", "-1"));
            usernameText = user.name;
            UserId = String.valueOf(user.idUser);
            // An id of 0 makes UserId fall back to the stored parent_id preference, so that user's
            // settings entry is used instead.
            if ("0".equals(UserId)) {
                UserId = mSharedPreferenceUtil.get("parent_id", "-1");
            }

            // On the first run on a device, a settings document holding one entry for this user is
            // created and saved before being read back.
            if ("-1".equals(mSharedPreferenceUtil.get("news_customize_settings_json", "-1"))) {
                settings_array = new NewsCustomizeSettings();
                settings_array.addNewUser(UserId, usernameText);
                mSharedPreferenceUtil.set("news_customize_settings_json", settings_array.asJsonString());
            }

            String s_settings = mSharedPreferenceUtil.get("news_customize_settings_json", "-1");
            L.i(s_settings);

            // Parsed from the stored string even right after seeding, so settings_array always
            // mirrors what is saved.
            settings_array = new NewsCustomizeSettings();
            settings_array.parseJson(s_settings);

            // The first entry whose id equals UserId wins. settings was cleared by resetVariables,
            // so a previous user's entry cannot carry over.
            for (NewsCustomizeSettings.NewsSettingsArray nsa : settings_array.settings_array) {
                if(UserId.equals(nsa.id)) {
                    settings = nsa.settings;
                    break;
                }
            }

            // A settings document exists but has no entry for this user, for example after
            // switching accounts. One is appended with defaults, saved, reparsed and searched
            // again.
            if (settings == null) {
                settings_array.addNewUser(UserId, usernameText);
                mSharedPreferenceUtil.set("news_customize_settings_json", settings_array.asJsonString());

                String s_settings_s = mSharedPreferenceUtil.get("news_customize_settings_json", "-1");
                L.i(s_settings_s);

                settings_array = new NewsCustomizeSettings();
                settings_array.parseJson(s_settings_s);

                for (NewsCustomizeSettings.NewsSettingsArray nsa : settings_array.settings_array) {
                    if(UserId.equals(nsa.id)) {
                        settings = nsa.settings;
                        break;
                    }
                }
            }

            //---------- Weather
            // Weather orderConfig
            // Weather isUsedGPSConfig
            //---------- News
            // News orderConfig
            //---------- Numbers
            // Numbers isReadConfig
            // Numbers orderConfig
            // Numbers umbrellaConfig
            // Numbers laundryConfig
            // Numbers parasolConfig
            //---------- Fortune
            // Fortune isReadConfig
            // Fortune orderConfig
            // Fortune codeConfig
            //---------- Trash
            // Trash isReadConfig
            // Trash orderConfig
            // Trash Objects
            if (settings != null) {
                // Weather
                WeatherOrderConfig = settings.weather.order;
                // Decides in getGps between a live location lookup and the stored area code.
                IsUsedGpsConfig = settings.weather.is_used_gps;

                // News
                ArticleOrderConfig = settings.news.order;

                // Numbers
                NumbersIsReadConfig = settings.numbers.is_read;
                NumbersOrderConfig = settings.numbers.order;
                NumbersUmbrellaConfig = settings.numbers.umbrella;
                NumbersLaundryConfig = settings.numbers.laundry;
                NumbersParasolConfig = settings.numbers.parasol;

                // Fortune
                FortuneIsReadConfig = settings.fortune.is_read;
                FortuneOrderConfig = settings.fortune.order;
                // FortuneCodeConfig 0 selects the five-place ranking; any other value is sent as
                // the sign code of a single fortune.
                FortuneCodeConfig = settings.fortune.fortune_code;

                // Trash
                TrashIsReadConfig = settings.trash.is_read;
                TrashOrderConfig = settings.trash.order;
                // The trash settings object is kept by reference. getTrash may later drop this
                // field but does not modify the settings themselves.
                TrashConfig = settings.trash;

                // Only this path continues the chain. If no entry was found even after adding one,
                // configStatus becomes FAILED and checkApiStatus is not called. The run then stops
                // here, and getApiStatus reports failure.
                configStatus = API_IS_SUCCESS;

                L.d("get all local settings");
                checkApiStatus();
            } else
                configStatus = API_IS_FAILED;
        } else if (configStatus == API_IS_SUCCESS) {
            configStatus = API_IS_SUCCESS;
            checkApiStatus();
        }
    }

    //**
    // 現在日時の取得
    //**
    private void getCalendar() {
        if (calenderStatus == API_IS_NOT_GETTING || calenderStatus == API_IS_FAILED) {
            // The whole read is synchronous, so GETTING lasts only for this call.
            calenderStatus = API_IS_GETTING;

            // 現在日時の取得
            Calendar cal = Calendar.getInstance();
            // Each numeric part is kept twice: a padded display text in a field and a spoken text
            // with a unit suffix.
            yearText = String.valueOf(cal.get(Calendar.YEAR));
            String yearTtsText = String.valueOf(cal.get(Calendar.YEAR)) + "年";

            // Calendar.MONTH counts from 0, hence the + 1: March gives 2 → "3" → "03" for display
            // and "03月" for speech.
            String monthTtsText = String.valueOf(cal.get(Calendar.MONTH) + 1);
            if (monthTtsText.length() == 1)
                monthTtsText = "0" + monthTtsText;

            monthText = monthTtsText;
            monthTtsText += "月";

            String dayTtsText = String.valueOf(cal.get(Calendar.DAY_OF_MONTH));
            if (dayTtsText.length() == 1)
                dayTtsText = "0" + dayTtsText;

            dayText = dayTtsText;
            dayTtsText += "日";

            // HOUR_OF_DAY is 0 to 23; 9 becomes "09時", and minute 5 becomes "05分".
            currentHour = cal.get(Calendar.HOUR_OF_DAY);
            String hourText = String.valueOf(currentHour);
            if (hourText.length() == 1)
                hourText = "0" + hourText;
            hourText += "時";

            String minuteText = String.valueOf(cal.get(Calendar.MINUTE));
            if (minuteText.length() == 1)
                minuteText = "0" + minuteText;
            minuteText += "分";

            // NewsUtil returns the weekday text that getTrash later matches against its seven
            // Japanese day names.
            weekOfTodayText = NewsUtil.getWeekText(cal.get(Calendar.DAY_OF_WEEK));
            // For the 15th of a month DAY_OF_WEEK_IN_MONTH is 3, since days 15 to 21 are the third
            // occurrence of their weekday.
            WeekNumberOfMonthToday = cal.get(Calendar.DAY_OF_WEEK_IN_MONTH);

            // Adding one day rolls over month and year ends, so on a month's last day tomorrow's
            // week number becomes 1.
            cal.add(Calendar.DAY_OF_MONTH, 1);
            weekOfTomorrowText = NewsUtil.getWeekText(cal.get(Calendar.DAY_OF_WEEK));
            WeekNumberOfMonthTomorrow = cal.get(Calendar.DAY_OF_WEEK_IN_MONTH);

            // SetTTSTexts
            ttsDateYearText = yearTtsText + "、";
            ttsDateMonthText = monthTtsText;
            ttsDateDayText = dayTtsText + "、";
            ttsDateWeekText = weekOfTodayText + "、";
            ttsTimeHourText = hourText;
            ttsTimeMinutesText = minuteText + "です。。";

            // Success moves checkApiStatus to the branch that starts location, trash, fortune and
            // closing together.
            calenderStatus = API_IS_SUCCESS;

            L.d("get calender");
            checkApiStatus();
        } else if (calenderStatus == API_IS_SUCCESS) {
            checkApiStatus();
        }
    }

    //**
    // GPSから現在地を計測・結果からAPI取得
    //**
    private void getGps() {
        // Guard shared by the first call and the re-check. getGps itself never sets FAILED, so a
        // retry only happens from NOT_GETTING.
        if (gpsStatus == API_IS_NOT_GETTING || gpsStatus == API_IS_FAILED) {
            // The GPS path ends asynchronously, in setLocation or the timeout; the area-code path
            // below finishes at once.
            if (IsUsedGpsConfig) {
                gpsStatus = API_IS_GETTING;

                // 位置情報管理オブジェクト
                mLocationManager = (LocationManager) mParentActivity.getSystemService(Context.LOCATION_SERVICE);

                // 位置情報プロバイダの有効チェック
                final boolean gpsFlg = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                final boolean ntwFlg = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

                L.d("gps : GPS Enabled is " + gpsFlg + " / NTW Enabled is " + ntwFlg);

                // 位置情報プロバイダが有効でない場合
                if (!(gpsFlg || ntwFlg)) {
                    // Left at NOT_GETTING rather than FAILED while the dialog is shown; only the
                    // dialog's cancel button continues the chain from here.
                    gpsStatus = API_IS_NOT_GETTING;

                    disabledGps();
                } else {
                    // 利用するプロバイダを選択
                    String provider = !ntwFlg ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;

                    // Bound to the calling thread's looper. It carries the 5-second timeout and
                    // lets the listener cancel it.
                    gpsHandler = new Handler();

                    locationListener = new LocationListener() {
                        @Override
                        public void onLocationChanged(Location location) {
                            // The field checks make the first fix the only one handled. After this
                            // block clears the fields, later fixes and the timeout runnable find
                            // null and return.
                            if (gpsHandler != null && mLocationManager != null && locationListener != null) {
                                L.d("gps : Lat=" + location.getLatitude() + " / Lng=" + location.getLongitude());

                                // Removes the pending timeout so it cannot also resolve the
                                // location.
                                gpsHandler.removeCallbacksAndMessages(null);
                                mLocationManager.removeUpdates(this);
                                setLocation(location);
                                gpsHandler = null;
                                mLocationManager = null;
                                locationListener = null;
                            }
                        }

                        @Override
                        public void onProviderDisabled(String s) {
                            L.d("gps provider disabled");
                        }

                        @Override
                        public void onProviderEnabled(String s) {
                            L.d("gps provider enabled");
                        }

                        @Override
                        public void onStatusChanged(String s, int status, Bundle bundle) {
                            L.d("gps status changed : " + status);
                        }
                    };

                    // タイムアウト設定 + GPS位置取得開始
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            L.d("gps : timeout 5000ms");
                            // Runs only if no fix arrived within 5000 ms and stopGps has not run.
                            if (gpsHandler != null && mLocationManager != null && locationListener != null) {
                                gpsHandler.removeCallbacksAndMessages(null);
                                mLocationManager.removeUpdates(locationListener);

                                // Same provider rule as the request: network when enabled,
                                // otherwise GPS.
                                String h_provider = !ntwFlg ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
                                Location lastLocation = mLocationManager.getLastKnownLocation(h_provider);

                                // With a cached location the normal geocoding path runs. Without
                                // one, the default area code 13 is used and both weather requests
                                // start directly.
                                if (lastLocation != null) {
                                    L.d("gps : get last location : " + lastLocation);
                                    setLocation(lastLocation);
                                } else {
                                    L.d("gps : can't get last location.");
                                    StatesCodeConfig = 13;
                                    gpsStatus = API_IS_SUCCESS;
                                    getWeatherFromApi();
                                    getWeatherNumberFromApi();
                                }

                                gpsHandler = null;
                                mLocationManager = null;
                                locationListener = null;
                            }
                        }

                    };
                    // The timeout is posted before updates are requested, so a fix delivered
                    // immediately still finds a timeout to remove.
                    gpsHandler.postDelayed(runnable, 5000L);

                    L.d("gps : provider is " + provider);

                    // 現在地の取得を開始
                    mLocationManager.requestLocationUpdates(provider, 0L, 0.0F, locationListener);
                }
            } else {
                // Location lookup is off, so the user's stored area code is used and both weather
                // requests start immediately.
                StatesCodeConfig = settings.weather.area_code;

                gpsStatus = API_IS_SUCCESS;
                getWeatherFromApi();
                getWeatherNumberFromApi();
            }
        } else if (gpsStatus == API_IS_SUCCESS) {
            // The location is already resolved. The two request methods either start again after a
            // failure or just re-check the chain.
            getWeatherFromApi();
            getWeatherNumberFromApi();
        }
    }

    //**
    // GPSが無効であった時の対応
    //**
    private void disabledGps() {
        // Shows a two-button alert. The first button opens the system location settings; the
        // second turns GPS use off for this user and continues with the saved area code.
        Utils.makeAlert(mParentActivity,
                "現在位置の取得",
                "　\"MouthNews\"で位置情報を利用できるようにするには、位置情報をONの上、高精度モードを選択してください。",
                "設定",
                "キャンセル",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only opens the settings screen. gpsStatus stays NOT_GETTING, so weather
                        // and indices are not requested from this path, and a restart of the chain
                        // is needed to try again.
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        mParentActivity.startActivity(intent);
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Writes is_used_gps = false into every entry with this user's id and
                        // saves the whole document, so the next setConfigs reads GPS as off.
                        // IsUsedGpsConfig for this run is not changed.
                        for (NewsCustomizeSettings.NewsSettingsArray nsa : settings_array.settings_array) {
                            if (UserId.equals(nsa.id))
                                nsa.settings.weather.is_used_gps = false;
                        }

                        String s_settings = settings_array.asJsonString();
                        L.i(s_settings);

                        mSharedPreferenceUtil.set("news_customize_settings_json", s_settings);

                        // settings is the same object as the saved entry, so this reads this
                        // user's stored area code.
                        StatesCodeConfig = settings.weather.area_code;

                        gpsStatus = API_IS_SUCCESS;
                        getWeatherFromApi();
                        getWeatherNumberFromApi();
                    }
                });
    }

    // GPS位置取得停止
    private void stopGps() {
        // All three fields are cleared together, so the listener and the timeout find null if they
        // fire later, and do nothing.
        if (gpsHandler != null && mLocationManager != null && locationListener != null) {
            gpsHandler.removeCallbacksAndMessages(null);
            mLocationManager.removeUpdates(locationListener);
            gpsHandler = null;
            mLocationManager = null;
            locationListener = null;
        }
    }

    //**
    // 現在地が取得できたらAPI取得
    //**
    private void setLocation(Location location) {
        // Values are copied into finals so the worker thread below can read them.
        final double latitude = location.getLatitude();
        final double longitude = location.getLongitude();
        final StringBuffer strAddr = new StringBuffer();
        final Geocoder gcoder = new Geocoder(mParentActivity, Locale.getDefault());
        // Created on the calling thread, so results are posted back to that thread's looper rather
        // than handled on the worker.
        final Handler mainHandler = new Handler();

        // Geocoder.getFromLocation blocks on I/O, so it runs on its own thread. StatesCodeConfig
        // is written there and read after the post below.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    //ジオコーディング結果のリストを取得
                    List<Address> lstAddrs = gcoder.getFromLocation(latitude, longitude, 1);

                    for (Address addr : lstAddrs) {
                        //住所情報を取得（※文字列の連結にはStringBuffer）
                        //getMaxAddressLineIndex:利用可能な最大のアドレス行インデックスを取得します。
                        int idx = addr.getMaxAddressLineIndex();
                        // getMaxAddressLineIndex returns -1 when an address has no lines, so the
                        // loop then appends nothing. The lines are concatenated with no separator.
                        for (int i = 0; i <= idx; i++) {
                            strAddr.append(addr.getAddressLine(i));
                            L.d("addr " + addr.getAddressLine(i));
                        }
                    }
                    L.d("Address " + strAddr.toString());

                    // setCodeNumber
                    StatesCodeConfig = NewsUtil.getStatesCode(strAddr.toString());
                } catch (IOException e) {
                    e.printStackTrace();
                    // Geocoding I/O errors fall back to code 13, the same default used elsewhere;
                    // other exception types are not caught here.
                    StatesCodeConfig = 13;
                }

                L.d("states code " + StatesCodeConfig);

                // The status change and the request start happen back on the handler's thread,
                // after the area code is known.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        gpsStatus = API_IS_SUCCESS;
                        getWeatherFromApi();
                        getWeatherNumberFromApi();
                    }
                });
            }
        });
        thread.start();
    }

    private void getWeatherFromApi() {
        // The area code and date are captured when the request is built, so later changes to the
        // fields do not affect this request.
        final int states_code = StatesCodeConfig;
        final int date_num = DateCode;

        // Also re-entered after GPS resolves when weather has already succeeded; it then only
        // re-checks the chain.
        if (weatherStatus == API_IS_NOT_GETTING || weatherStatus == API_IS_FAILED) {
            weatherAsyncTask = new WeatherAsyncTask(mParentActivity, states_code, date_num);
            // コールバックの設定
            weatherAsyncTask.setOnCallbackListener(new TaskCallBackIf() {
                @Override
                public void callBack(Object arg, Intent intent) {
                    // Task result convention used by every callback here. intent_result false with
                    // intent_result_cancel true means cancelled (status back to NOT_GETTING),
                    // false alone means failed, and true means a parsed object is in
                    // intent_result_object.
                    if (!intent.getBooleanExtra("intent_result", false)) {
                        if (intent.getBooleanExtra("intent_result_cancel", false)) {
                            L.d("getting weather api is canceled");
                            weatherStatus = API_IS_NOT_GETTING;
                        } else {
                            L.d("can't get weather");
                            weatherStatus = API_IS_FAILED;
                        }
                    } else {
                        // An errorCode of -1 with no errorMessage is the success marker; anything
                        // else is logged and treated as failure.
                        weather = intent.getParcelableExtra("intent_result_object");
                        if (weather.data.errorCode == -1 && weather.data.errorMessage == null) {
                            ttsWeatherText1 = "";
                            ttsWeatherText2 = "";
                            ttsWeatherText3 = "";
                            ttsWeatherText4 = "";
                            ttsWeatherText5 = "";
                            ttsWeatherText6 = "";
                            ttsWeatherText7 = "";
                            ttsWeatherText8 = "";

                            // setWeatherTTSText
                            String weather_head_text = "今日の天気は、";
                            String high_head_text = "最高気温は";
                            String low_head_text = "最低気温は";
                            String rain_head_text = "降水確率は";

                            // Data parts get spoken suffixes: a high of 25 becomes "25度、", a low
                            // of 18 "18度です。。", and a rain probability of 30 "30パーセントです。。".
                            ttsWeatherText1 = weather_head_text;
                            ttsWeatherText2 = weather.data.weather_name + "、";
                            ttsWeatherText3 = high_head_text;
                            ttsWeatherText4 = weather.data.temperature.high + "度、";
                            ttsWeatherText5 = low_head_text;
                            ttsWeatherText6 = weather.data.temperature.low + "度です。。";
                            ttsWeatherText7 = rain_head_text;
                            ttsWeatherText8 = weather.data.rain_probability + "パーセントです。。";

                            // weatherStatus stays GETTING here; it becomes SUCCESS only when every
                            // weather clip exists.
                            getWeatherTTSFromApi();
                        } else {
                            L.d("can't get weather : " + weather.data.errorCode + "," + weather.data.errorMessage);
                            // FAILED does not call checkApiStatus, so the chain waits; no retry is
                            // started from here.
                            weatherStatus = API_IS_FAILED;
                        }
                    }

                    // Cleared after every outcome so chancelApis will not cancel a finished task.
                    weatherAsyncTask = null;
                }
            });

            // The status reads GETTING for as long as the request runs, so getApiStatus reports
            // the run as in progress meanwhile.
            weatherStatus = API_IS_GETTING;

            // THREAD_POOL_EXECUTOR lets this request run in parallel with the other sections'
            // tasks instead of queueing on the serial default executor.
            weatherAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else if (weatherStatus == API_IS_SUCCESS) {
            checkApiStatus();
        }
    }

    private void getWeatherTTSFromApi() {
        ttsWeatherTextArray = new ArrayList<>();

        // Greeting by hour: 5 to 11 is morning, 12 to 16 afternoon, and everything else evening,
        // so hour 4 gets "こんばんは。。".
        String greeting_text = "こんばんは。。";
        if (5 <= currentHour && currentHour < 12)
            greeting_text = "おはようございます。。";
        else if (12 <= currentHour && currentHour < 17)
            greeting_text = "こんにちは。。";

        String name_text = usernameText + "さん。。";
        // Fixed text; its file tts_opening is whitelisted, so an existing clip is reused.
        String opening_text = "それでは、3分間、しっかり歯磨きをしていきましょう。。";

        // The seventeen entries are appended in file-name index order. getNewGreeting later
        // replaces positions 0 and 2 to 7 of the playlist, which works because these entries are
        // placed first.
        HashMap<String, String> tts_map = new HashMap<>();
        tts_map.put("filename", tts_opening_file_name[0]);
        tts_map.put("tts_text", greeting_text);
        ttsWeatherTextArray.add(tts_map);

        HashMap<String, String> tts_map1 = new HashMap<>();
        tts_map1.put("filename", tts_opening_file_name[1]);
        tts_map1.put("tts_text", name_text);
        ttsWeatherTextArray.add(tts_map1);

        HashMap<String, String> tts_map2 = new HashMap<>();
        tts_map2.put("filename", tts_opening_file_name[2]);
        tts_map2.put("tts_text", ttsDateYearText);
        ttsWeatherTextArray.add(tts_map2);

        HashMap<String, String> tts_map3 = new HashMap<>();
        tts_map3.put("filename", tts_opening_file_name[3]);
        tts_map3.put("tts_text", ttsDateMonthText);
        ttsWeatherTextArray.add(tts_map3);

        HashMap<String, String> tts_map4 = new HashMap<>();
        tts_map4.put("filename", tts_opening_file_name[4]);
        tts_map4.put("tts_text", ttsDateDayText);
        ttsWeatherTextArray.add(tts_map4);

        HashMap<String, String> tts_map5 = new HashMap<>();
        tts_map5.put("filename", tts_opening_file_name[5]);
        tts_map5.put("tts_text", ttsDateWeekText);
        ttsWeatherTextArray.add(tts_map5);

        HashMap<String, String> tts_map6 = new HashMap<>();
        tts_map6.put("filename", tts_opening_file_name[6]);
        tts_map6.put("tts_text", ttsTimeHourText);
        ttsWeatherTextArray.add(tts_map6);

        HashMap<String, String> tts_map7 = new HashMap<>();
        tts_map7.put("filename", tts_opening_file_name[7]);
        tts_map7.put("tts_text", ttsTimeMinutesText);
        ttsWeatherTextArray.add(tts_map7);

        HashMap<String, String> tts_map8 = new HashMap<>();
        tts_map8.put("filename", tts_opening_file_name[8]);
        tts_map8.put("tts_text", ttsWeatherText1);
        ttsWeatherTextArray.add(tts_map8);

        HashMap<String, String> tts_map9 = new HashMap<>();
        tts_map9.put("filename", tts_opening_file_name[9]);
        tts_map9.put("tts_text", ttsWeatherText2);
        ttsWeatherTextArray.add(tts_map9);

        HashMap<String, String> tts_map10 = new HashMap<>();
        tts_map10.put("filename", tts_opening_file_name[10]);
        tts_map10.put("tts_text", ttsWeatherText3);
        ttsWeatherTextArray.add(tts_map10);

        HashMap<String, String> tts_map11 = new HashMap<>();
        tts_map11.put("filename", tts_opening_file_name[11]);
        tts_map11.put("tts_text", ttsWeatherText4);
        ttsWeatherTextArray.add(tts_map11);

        HashMap<String, String> tts_map12 = new HashMap<>();
        tts_map12.put("filename", tts_opening_file_name[12]);
        tts_map12.put("tts_text", ttsWeatherText5);
        ttsWeatherTextArray.add(tts_map12);

        HashMap<String, String> tts_map13 = new HashMap<>();
        tts_map13.put("filename", tts_opening_file_name[13]);
        tts_map13.put("tts_text", ttsWeatherText6);
        ttsWeatherTextArray.add(tts_map13);

        HashMap<String, String> tts_map14 = new HashMap<>();
        tts_map14.put("filename", tts_opening_file_name[14]);
        tts_map14.put("tts_text", ttsWeatherText7);
        ttsWeatherTextArray.add(tts_map14);

        HashMap<String, String> tts_map15 = new HashMap<>();
        tts_map15.put("filename", tts_opening_file_name[15]);
        tts_map15.put("tts_text", ttsWeatherText8);
        ttsWeatherTextArray.add(tts_map15);

        HashMap<String, String> tts_map16 = new HashMap<>();
        tts_map16.put("filename", tts_opening_file_name[16]);
        tts_map16.put("tts_text", opening_text);
        ttsWeatherTextArray.add(tts_map16);

        weatherTtsCallbackCount = 0;
        // Weather always has 17 entries, and only five of them (tts_weather_1, 3, 5, 7 and
        // tts_opening) can be local hits. At least twelve requests are therefore sent, and
        // completion comes from a callback.
        weatherTtsCallbackLimit = ttsWeatherTextArray.size();
        weatherTtsAsyncTaskArray = new ArrayList<>();

        for (int i = 0; i < ttsWeatherTextArray.size(); i++) {
            HashMap<String, String> tts_text_map = ttsWeatherTextArray.get(i);
            final String send_text = tts_text_map.get("tts_text");
            final String file_name = tts_text_map.get("filename");

            // A local hit counts as finished at once. The equality check is repeated here so that
            // a section whose entries are all local would complete inside this loop.
            if (checkLocalSave(file_name)) {
                weatherTtsCallbackCount++;
                if (weatherTtsCallbackCount == weatherTtsCallbackLimit) {
                    weatherStatus = API_IS_SUCCESS;
                    checkApiStatus();
                    weatherTtsAsyncTaskArray = null;
                    weatherTtsCallbackCount = 0;
                    weatherTtsCallbackLimit = 0;
                }
            } else {
                // The final argument is 2 for every clip except article bodies, which use 1.
                TTSAsyncTask weatherSingleTtsAsyncTask = new TTSAsyncTask(mParentActivity, send_text, file_name, 2);

                weatherSingleTtsAsyncTask.setOnCallbackListener(new TaskCallBackIf() {
                    @Override
                    public void callBack(Object arg, Intent intent) {
                        if (!intent.getBooleanExtra("intent_result", false)) {
                            if (intent.getBooleanExtra("intent_result_cancel", false)) {
                                L.d("get weather tts api is canceled");
                                weatherStatus = API_IS_NOT_GETTING;
                            } else {
                                L.d("can't get weather tts");
                                weatherStatus = API_IS_FAILED;
                                // Failure zeroes both count and limit. Any later success callback
                                // of this round then counts 1, 2, … against a limit of 0 and
                                // cannot mark the section done, so only a later call of the
                                // section's fetch method can succeed.
                                weatherTtsCallbackCount = 0;
                                weatherTtsCallbackLimit = 0;
                            }
                        } else {
                            // A null TTS object means the clip was produced; a non-null one
                            // carries an error code and message.
                            TTS tts = intent.getParcelableExtra("intent_result_object");
                            if (tts == null) {
                                weatherTtsCallbackCount++;
                                if (weatherTtsCallbackCount == weatherTtsCallbackLimit) {
                                    L.d("get all weather tts");
                                    weatherStatus = API_IS_SUCCESS;
                                    checkApiStatus();
                                    // Cleared after checkApiStatus returns; by then the chain may
                                    // already have moved on to measuring durations.
                                    weatherTtsAsyncTaskArray = null;
                                    weatherTtsCallbackCount = 0;
                                    weatherTtsCallbackLimit = 0;
                                }
                            } else {
                                L.d("can't get weather tts : " + tts.data.errorCode + "," + tts.data.errorMessage);
                                weatherStatus = API_IS_FAILED;
                                weatherTtsCallbackCount = 0;
                                weatherTtsCallbackLimit = 0;
                            }
                        }
                    }
                });
                // Only network requests are tracked for cancellation.
                weatherTtsAsyncTaskArray.add(weatherSingleTtsAsyncTask);

                weatherSingleTtsAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    private void getWeatherNumberFromApi() {
        final int states_code = StatesCodeConfig;
        final int date_num = DateCode;

        if (weatherNumberStatus == API_IS_NOT_GETTING || weatherNumberStatus == API_IS_FAILED) {
            // Indices are requested only when the section is read and at least one index is
            // enabled. Otherwise the section succeeds at once and weatherNumber stays null.
            if (NumbersIsReadConfig && (NumbersUmbrellaConfig || NumbersLaundryConfig || NumbersParasolConfig)) {
                weatherNumberAsyncTask = new WeatherNumberAsyncTask(mParentActivity, states_code, date_num);

                weatherNumberAsyncTask.setOnCallbackListener(new TaskCallBackIf() {
                    @Override
                    public void callBack(Object arg, Intent intent) {
                        if (!intent.getBooleanExtra("intent_result", false)) {
                            if (intent.getBooleanExtra("intent_result_cancel", false)) {
                                L.d("getting weather number api is canceled");
                                weatherNumberStatus = API_IS_NOT_GETTING;
                            } else {
                                L.d("can't get weather number");
                                weatherNumberStatus = API_IS_FAILED;
                            }
                        } else {
                            weatherNumber = intent.getParcelableExtra("intent_result_object");
                            // Same success marker as the weather callback.
                            if (weatherNumber.data.errorCode == -1 && weatherNumber.data.errorMessage == null) {
                                // setWeatherNumberText
                                weatherNumberHeadText = "今日の指数情報です。。";
                                weatherNumberUmbrellaOpeningText = "";
                                weatherNumberUmbrellaNumberText = "";
                                weatherNumberUmbrellaCommentText = "";
                                weatherNumberLaundryOpeningText = "";
                                weatherNumberLaundryNumberText = "";
                                weatherNumberLaundryCommentText = "";
                                weatherNumberParasolOpeningText = "";
                                weatherNumberParasolNumberText = "";
                                weatherNumberParasolCommentText = "";

                                // Each enabled index gets three texts, for example level 3 → "3、"
                                // and its comment followed by "。。". Disabled indices keep empty
                                // strings.
                                if (NumbersUmbrellaConfig) {
                                    weatherNumberUmbrellaOpeningText = "雨傘指数は";
                                    weatherNumberUmbrellaNumberText = weatherNumber.data.umbrella.level + "、";
                                    weatherNumberUmbrellaCommentText = weatherNumber.data.umbrella.comment + "。。";
                                }

                                if (NumbersLaundryConfig) {
                                    weatherNumberLaundryOpeningText = "洗濯指数は";
                                    weatherNumberLaundryNumberText = weatherNumber.data.laundry.level + "、";
                                    weatherNumberLaundryCommentText = weatherNumber.data.laundry.comment + "。。";
                                }

                                if (NumbersParasolConfig) {
                                    weatherNumberParasolOpeningText = "日傘指数は";
                                    weatherNumberParasolNumberText = weatherNumber.data.parasol.level + "、";
                                    weatherNumberParasolCommentText = weatherNumber.data.parasol.comment + "。。";
                                }

                                // The status stays GETTING until all index clips exist.
                                getWeatherNumberTTSFromApi();
                            } else {
                                L.d("can't get weather number : " + weatherNumber.data.errorCode + "," + weatherNumber.data.errorMessage);
                                weatherNumberStatus = API_IS_FAILED;
                            }
                        }

                        weatherNumberAsyncTask = null;
                    }
                });

                weatherNumberStatus = API_IS_GETTING;

                weatherNumberAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                // The skipped section is marked SUCCESS so the chain is not blocked. Media
                // measuring and playlist building test weatherNumber and skip it.
                weatherNumberStatus = API_IS_SUCCESS;
                checkApiStatus();
            }
        } else if (weatherNumberStatus == API_IS_SUCCESS) {
            checkApiStatus();
        }
    }

    private void getWeatherNumberTTSFromApi() {
        ttsWeatherNumberTextArray = new ArrayList<>();

        // The entries are the head plus three per enabled index, so umbrella and parasol on with
        // laundry off gives 1 + 3 + 3 = 7 entries.
        HashMap<String, String> tts_map = new HashMap<>();
        tts_map.put("filename", tts_numbers_file_name[0]);
        tts_map.put("tts_text", weatherNumberHeadText);
        ttsWeatherNumberTextArray.add(tts_map);

        if (NumbersUmbrellaConfig) {
            HashMap<String, String> tts_map_umbrella1 = new HashMap<>();
            tts_map_umbrella1.put("filename", tts_numbers_file_name[1]);
            tts_map_umbrella1.put("tts_text", weatherNumberUmbrellaOpeningText);
            ttsWeatherNumberTextArray.add(tts_map_umbrella1);

            HashMap<String, String> tts_map_umbrella2 = new HashMap<>();
            tts_map_umbrella2.put("filename", tts_numbers_file_name[2]);
            tts_map_umbrella2.put("tts_text", weatherNumberUmbrellaNumberText);
            ttsWeatherNumberTextArray.add(tts_map_umbrella2);

            HashMap<String, String> tts_map_umbrella3 = new HashMap<>();
            tts_map_umbrella3.put("filename", tts_numbers_file_name[3]);
            tts_map_umbrella3.put("tts_text", weatherNumberUmbrellaCommentText);
            ttsWeatherNumberTextArray.add(tts_map_umbrella3);
        }

        if (NumbersLaundryConfig) {
            HashMap<String, String> tts_map_laundry1 = new HashMap<>();
            tts_map_laundry1.put("filename", tts_numbers_file_name[4]);
            tts_map_laundry1.put("tts_text", weatherNumberLaundryOpeningText);
            ttsWeatherNumberTextArray.add(tts_map_laundry1);

            HashMap<String, String> tts_map_laundry2 = new HashMap<>();
            tts_map_laundry2.put("filename", tts_numbers_file_name[5]);
            tts_map_laundry2.put("tts_text", weatherNumberLaundryNumberText);
            ttsWeatherNumberTextArray.add(tts_map_laundry2);

            HashMap<String, String> tts_map_laundry3 = new HashMap<>();
            tts_map_laundry3.put("filename", tts_numbers_file_name[6]);
            tts_map_laundry3.put("tts_text", weatherNumberLaundryCommentText);
            ttsWeatherNumberTextArray.add(tts_map_laundry3);
        }

        if (NumbersParasolConfig) {
            HashMap<String, String> tts_map_parasol1 = new HashMap<>();
            tts_map_parasol1.put("filename", tts_numbers_file_name[7]);
            tts_map_parasol1.put("tts_text", weatherNumberParasolOpeningText);
            ttsWeatherNumberTextArray.add(tts_map_parasol1);

            HashMap<String, String> tts_map_parasol2 = new HashMap<>();
            tts_map_parasol2.put("filename", tts_numbers_file_name[8]);
            tts_map_parasol2.put("tts_text", weatherNumberParasolNumberText);
            ttsWeatherNumberTextArray.add(tts_map_parasol2);

            HashMap<String, String> tts_map_parasol3 = new HashMap<>();
            tts_map_parasol3.put("filename", tts_numbers_file_name[9]);
            tts_map_parasol3.put("tts_text", weatherNumberParasolCommentText);
            ttsWeatherNumberTextArray.add(tts_map_parasol3);
        }

        weatherNumberTtsCallbackCount = 0;
        // Of these entries only the head and the first clip of each index trio are whitelisted, so
        // level and comment clips are always requested.
        weatherNumberTtsCallbackLimit = ttsWeatherNumberTextArray.size();
        weatherNumberTtsAsyncTaskArray = new ArrayList<>();

        for (int i = 0; i < ttsWeatherNumberTextArray.size(); i++) {
            HashMap<String, String> tts_text_map = ttsWeatherNumberTextArray.get(i);
            final String send_text = tts_text_map.get("tts_text");
            final String file_name = tts_text_map.get("filename");

            if (checkLocalSave(file_name)) {
                weatherNumberTtsCallbackCount++;

                if (weatherNumberTtsCallbackCount == weatherNumberTtsCallbackLimit) {
                    weatherNumberStatus = API_IS_SUCCESS;
                    checkApiStatus();
                    weatherNumberTtsAsyncTaskArray = null;
                    weatherNumberTtsCallbackCount = 0;
                    weatherNumberTtsCallbackLimit = 0;
                }
            } else {
                TTSAsyncTask weatherNumberSingleTtsAsyncTask = new TTSAsyncTask(mParentActivity, send_text, file_name, 2);

                weatherNumberSingleTtsAsyncTask.setOnCallbackListener(new TaskCallBackIf() {
                    @Override
                    public void callBack(Object arg, Intent intent) {
                        if (!intent.getBooleanExtra("intent_result", false)) {
                            if (intent.getBooleanExtra("intent_result_cancel", false)) {
                                L.d("get weather number tts api is canceled");
                                weatherNumberStatus = API_IS_NOT_GETTING;
                            } else {
                                L.d("can't get weather number tts");
                                weatherNumberStatus = API_IS_FAILED;
                                weatherNumberTtsCallbackCount = 0;
                                weatherNumberTtsCallbackLimit = 0;
                            }
                        } else {
                            TTS tts = intent.getParcelableExtra("intent_result_object");
                            if (tts == null) {
                                weatherNumberTtsCallbackCount++;
                                if (weatherNumberTtsCallbackCount == weatherNumberTtsCallbackLimit) {
                                    L.d("get all weather number tts");
                                    weatherNumberStatus = API_IS_SUCCESS;
                                    checkApiStatus();
                                    weatherNumberTtsAsyncTaskArray = null;
                                    weatherNumberTtsCallbackCount = 0;
                                    weatherNumberTtsCallbackLimit = 0;
                                }
                            } else {
                                L.d("can't get weather number tts : " + tts.data.errorCode + "," + tts.data.errorMessage);
                                weatherNumberStatus = API_IS_FAILED;
                                weatherNumberTtsCallbackCount = 0;
                                weatherNumberTtsCallbackLimit = 0;
                            }
                        }
                    }
                });
                weatherNumberTtsAsyncTaskArray.add(weatherNumberSingleTtsAsyncTask);

                weatherNumberSingleTtsAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    private void getTrash() {
        // Trash data comes from local settings, not a network request; only the clips are fetched.
        if (trashStatus == API_IS_NOT_GETTING || trashStatus == API_IS_FAILED) {
            trashStatus = API_IS_GETTING;

            // Without trash settings the section is FAILED and checkApiStatus is not called, which
            // stops the chain before media measuring.
            if (TrashConfig != null) {
                // Reading is skipped when it is turned off or when no day has any named category.
                if (TrashIsReadConfig && checkTrashAllSettings()) {
                    // Matches the weekday text from getCalendar; Saturday pairs with Sunday for
                    // tomorrow.
                    switch (weekOfTodayText) {
                        case "日曜日":
                            trashToday = TrashConfig.sunday;
                            trashTomorrow = TrashConfig.monday;
                            break;

                        case "月曜日":
                            trashToday = TrashConfig.monday;
                            trashTomorrow = TrashConfig.tuesday;
                            break;

                        case "火曜日":
                            trashToday = TrashConfig.tuesday;
                            trashTomorrow = TrashConfig.wednesday;
                            break;

                        case "水曜日":
                            trashToday = TrashConfig.wednesday;
                            trashTomorrow = TrashConfig.thursday;
                            break;

                        case "木曜日":
                            trashToday = TrashConfig.thursday;
                            trashTomorrow = TrashConfig.friday;
                            break;

                        case "金曜日":
                            trashToday = TrashConfig.friday;
                            trashTomorrow = TrashConfig.saturday;
                            break;

                        case "土曜日":
                            trashToday = TrashConfig.saturday;
                            trashTomorrow = TrashConfig.sunday;
                            break;
                    }

                    ArrayList<String> read_today_strings = new ArrayList<String>();
                    ArrayList<String> read_tomorrow_strings = new ArrayList<String>();

                    // Order slots 1 to 9 decide the spoken order, so a category whose trash_order
                    // is 2 is read after one with 1. Equal orders keep the fixed category order:
                    // burnable, burning, resources, coarse, toxic, bottles, cans, pet, other.
                    // Orders outside 1 to 9 are never read. A category also needs its frequency to
                    // match today's week number.
                    for (int itd = 1; itd <= 9; itd++) {
                        if (trashToday.burnable.trash_order == itd && checkTodayFrequency(trashToday.burnable.frequency))
                            read_today_strings.add(trashToday.burnable.name);
                        if (trashToday.burning.trash_order == itd && checkTodayFrequency(trashToday.burning.frequency))
                            read_today_strings.add(trashToday.burning.name);
                        if (trashToday.resources.trash_order == itd && checkTodayFrequency(trashToday.resources.frequency))
                            read_today_strings.add(trashToday.resources.name);
                        if (trashToday.coarse.trash_order == itd && checkTodayFrequency(trashToday.coarse.frequency))
                            read_today_strings.add(trashToday.coarse.name);
                        if (trashToday.toxic.trash_order == itd && checkTodayFrequency(trashToday.toxic.frequency))
                            read_today_strings.add(trashToday.toxic.name);
                        if (trashToday.bottles.trash_order == itd && checkTodayFrequency(trashToday.bottles.frequency))
                            read_today_strings.add(trashToday.bottles.name);
                        if (trashToday.cans.trash_order == itd && checkTodayFrequency(trashToday.cans.frequency))
                            read_today_strings.add(trashToday.cans.name);
                        if (trashToday.pet.trash_order == itd && checkTodayFrequency(trashToday.pet.frequency))
                            read_today_strings.add(trashToday.pet.name);
                        if (trashToday.other.trash_order == itd && checkTodayFrequency(trashToday.other.frequency))
                            read_today_strings.add(trashToday.other.name);
                    }

                    // Same selection for tomorrow, using tomorrow's week number of the month.
                    for (int itm = 1; itm <= 9; itm++) {
                        if (trashTomorrow.burnable.trash_order == itm && checkTomorrowFrequency(trashTomorrow.burnable.frequency))
                            read_tomorrow_strings.add(trashTomorrow.burnable.name);
                        if (trashTomorrow.burning.trash_order == itm && checkTomorrowFrequency(trashTomorrow.burning.frequency))
                            read_tomorrow_strings.add(trashTomorrow.burning.name);
                        if (trashTomorrow.resources.trash_order == itm && checkTomorrowFrequency(trashTomorrow.resources.frequency))
                            read_tomorrow_strings.add(trashTomorrow.resources.name);
                        if (trashTomorrow.coarse.trash_order == itm && checkTomorrowFrequency(trashTomorrow.coarse.frequency))
                            read_tomorrow_strings.add(trashTomorrow.coarse.name);
                        if (trashTomorrow.toxic.trash_order == itm && checkTomorrowFrequency(trashTomorrow.toxic.frequency))
                            read_tomorrow_strings.add(trashTomorrow.toxic.name);
                        if (trashTomorrow.bottles.trash_order == itm && checkTomorrowFrequency(trashTomorrow.bottles.frequency))
                            read_tomorrow_strings.add(trashTomorrow.bottles.name);
                        if (trashTomorrow.cans.trash_order == itm && checkTomorrowFrequency(trashTomorrow.cans.frequency))
                            read_tomorrow_strings.add(trashTomorrow.cans.name);
                        if (trashTomorrow.pet.trash_order == itm && checkTomorrowFrequency(trashTomorrow.pet.frequency))
                            read_tomorrow_strings.add(trashTomorrow.pet.name);
                        if (trashTomorrow.other.trash_order == itm && checkTomorrowFrequency(trashTomorrow.other.frequency))
                            read_tomorrow_strings.add(trashTomorrow.other.name);
                    }

                    // setTrashText
                    trashHeadText = "ゴミ収集情報です。。";

                    ttsTrashTodayOpeningText = "";
                    ttsTrashTodayTextArray = new ArrayList<>();
                    ttsTrashTodayClosingText = "";
                    ttsTrashTomorrowOpeningText = "";
                    ttsTrashTomorrowTextArray = new ArrayList<>();
                    ttsTrashTomorrowClosingText = "";
                    trashTodayText = new ArrayList<>();
                    trashTomorrowText = new ArrayList<>();

                    // "、" joins items and "の日です。。" ends a non-empty list; the none text replaces
                    // the closing when a day has no items.
                    String trash_and_text = "、";
                    String trash_end_text = "の日です。。";
                    String trash_none_text = "ゴミの収集はありません。。";

                    // setTTSTrashText
                    ttsTrashTodayOpeningText = "今日は";
                    // With items A and B today the clips are "今日は", "A、", "B" and "の日です。。"; with
                    // none they are "今日は" and "ゴミの収集はありません。。".
                    if (read_today_strings.size() != 0) {
                        for (int itd = 0; itd < read_today_strings.size(); itd++) {
                            trashTodayText.add(read_today_strings.get(itd));
                            if (itd == read_today_strings.size() - 1)
                                ttsTrashTodayTextArray.add(read_today_strings.get(itd));
                            else
                                ttsTrashTodayTextArray.add(read_today_strings.get(itd) + trash_and_text);
                        }

                        ttsTrashTodayClosingText = trash_end_text;
                    } else {
                        ttsTrashTodayClosingText = trash_none_text;
                    }

                    ttsTrashTomorrowOpeningText = "明日は";
                    if (read_tomorrow_strings.size() != 0) {
                        for (int itm = 0; itm < read_tomorrow_strings.size(); itm++) {
                            trashTomorrowText.add(read_tomorrow_strings.get(itm));
                            if (itm == read_tomorrow_strings.size() - 1)
                                ttsTrashTomorrowTextArray.add(read_tomorrow_strings.get(itm));
                            else
                                ttsTrashTomorrowTextArray.add(read_tomorrow_strings.get(itm) + trash_and_text);
                        }

                        ttsTrashTomorrowClosingText = trash_end_text;
                    } else {
                        ttsTrashTomorrowClosingText = trash_none_text;
                    }

                    L.d("get all trash local settings");

                    getTrashTTSFromApi();
                } else {
                    // When trash is not read, TrashConfig and both days are nulled so the later
                    // checks skip the section, and it counts as done.
                    TrashConfig = null;

                    trashToday = null;
                    trashTomorrow = null;

                    trashStatus = API_IS_SUCCESS;
                    checkApiStatus();
                }
            } else {
                trashStatus = API_IS_FAILED;
            }
        } else if (trashStatus == API_IS_SUCCESS) {
            checkApiStatus();
        }
    }

    private boolean checkTrashAllSettings() {
        // Checks days 1 to 7 (Sunday to Saturday) and returns true at the first day with any
        // non-empty category name. If every name on every day is empty, the result is false.
        for (int itd = 1; itd <= 7; itd++) {
            NewsCustomizeSettings.NewsSettingsArray.NewsSettings.NewsSettingsTrash.NewsSettingsWeek check_config_week = null;
            if (itd == 1)
                check_config_week = TrashConfig.sunday;
            else if (itd == 2)
                check_config_week = TrashConfig.monday;
            else if (itd == 3)
                check_config_week = TrashConfig.tuesday;
            else if (itd == 4)
                check_config_week = TrashConfig.wednesday;
            else if (itd == 5)
                check_config_week = TrashConfig.thursday;
            else if (itd == 6)
                check_config_week = TrashConfig.friday;
            else if (itd == 7)
                check_config_week = TrashConfig.saturday;

            // A missing day object is skipped rather than counted.
            if (check_config_week != null) {
                if (!check_config_week.burnable.name.equals("") || !check_config_week.burning.name.equals("") || !check_config_week.resources.name.equals("")
                        || !check_config_week.coarse.name.equals("") || !check_config_week.toxic.name.equals("") || !check_config_week.bottles.name.equals("")
                        || !check_config_week.cans.name.equals("") || !check_config_week.pet.name.equals("") || !check_config_week.other.name.equals(""))
                    return true;
            }
        }

        return false;
    }

    private boolean checkTodayFrequency(int frequency) {
        // Frequency rules: 0 means every week, and 6 means the 1st, 3rd and 5th occurrence of the
        // weekday in the month. Any other value must equal the occurrence number, so 2 matches
        // only days 8 to 14.
        boolean is_trash_kw_today = true;
        if (frequency == 0) {

        } else if (frequency == 6) {
            if (WeekNumberOfMonthToday == 1 || WeekNumberOfMonthToday == 3 || WeekNumberOfMonthToday == 5) {
            } else {
                is_trash_kw_today = false;
            }
        } else {
            if (WeekNumberOfMonthToday == frequency) {
            } else {
                is_trash_kw_today = false;
            }
        }

        return is_trash_kw_today;
    }

    private boolean checkTomorrowFrequency(int frequency) {
        // Same rules as checkTodayFrequency, applied to tomorrow's week number. When today is the
        // 28th and tomorrow is the 1st of the next month, tomorrow's week number is 1.
        boolean is_trash_kw_tomorrow = true;
        if (frequency == 0) {
        } else if (frequency == 6) {
            if (WeekNumberOfMonthTomorrow == 1 || WeekNumberOfMonthTomorrow == 3 || WeekNumberOfMonthTomorrow == 5) {
            } else {
                is_trash_kw_tomorrow = false;
            }
        } else {
            if (WeekNumberOfMonthTomorrow == frequency) {
            } else {
                is_trash_kw_tomorrow = false;
            }
        }

        return is_trash_kw_tomorrow;
    }

    private void getTrashTTSFromApi() {
        ttsTrashTextArray = new ArrayList<>();

        // Clip list order: head, today opening, today items, today closing, tomorrow opening,
        // tomorrow items, tomorrow closing. The file names follow the fixed layout of
        // tts_trashes_file_name.
        HashMap<String, String> tts_map = new HashMap<>();
        tts_map.put("filename", tts_trashes_file_name[0]);
        tts_map.put("tts_text", trashHeadText);
        ttsTrashTextArray.add(tts_map);

        HashMap<String, String> tts_map_opening = new HashMap<>();
        tts_map_opening.put("filename", tts_trashes_file_name[1]);
        tts_map_opening.put("tts_text", ttsTrashTodayOpeningText);
        ttsTrashTextArray.add(tts_map_opening);

        for (int itd = 0; itd < ttsTrashTodayTextArray.size(); itd++) {
            HashMap<String, String> tts_map_today = new HashMap<>();
            // Item i of today uses index i + 2, so the first item goes to tts_trashes_today_1; at
            // most nine items keep this within 2 to 10.
            tts_map_today.put("filename", tts_trashes_file_name[itd + 2]);
            tts_map_today.put("tts_text", ttsTrashTodayTextArray.get(itd));
            ttsTrashTextArray.add(tts_map_today);
        }

        HashMap<String, String> tts_map_opening1 = new HashMap<>();
        tts_map_opening1.put("filename", tts_trashes_file_name[11]);
        tts_map_opening1.put("tts_text", ttsTrashTodayClosingText);
        ttsTrashTextArray.add(tts_map_opening1);

        HashMap<String, String> tts_map_tomorrow = new HashMap<>();
        tts_map_tomorrow.put("filename", tts_trashes_file_name[12]);
        tts_map_tomorrow.put("tts_text", ttsTrashTomorrowOpeningText);
        ttsTrashTextArray.add(tts_map_tomorrow);

        for (int itm = 0; itm < ttsTrashTomorrowTextArray.size(); itm++) {
            HashMap<String, String> tts_map_tomorrow1 = new HashMap<>();
            tts_map_tomorrow1.put("filename", tts_trashes_file_name[itm + 13]);
            tts_map_tomorrow1.put("tts_text", ttsTrashTomorrowTextArray.get(itm));
            ttsTrashTextArray.add(tts_map_tomorrow1);
        }

        HashMap<String, String> tts_map_tomorrow2 = new HashMap<>();
        tts_map_tomorrow2.put("filename", tts_trashes_file_name[22]);
        tts_map_tomorrow2.put("tts_text", ttsTrashTomorrowClosingText);
        ttsTrashTextArray.add(tts_map_tomorrow2);

        trashTtsCallbackCount = 0;
        // With two items today and none tomorrow, the list has 1 + 1 + 2 + 1 + 1 + 0 + 1 = 7
        // entries.
        trashTtsCallbackLimit = ttsTrashTextArray.size();
        trashTtsAsyncTaskArray = new ArrayList<>();

        for (int i = 0; i < ttsTrashTextArray.size(); i++) {
            HashMap<String, String> tts_text_map = ttsTrashTextArray.get(i);
            final String send_text = tts_text_map.get("tts_text");
            final String file_name = tts_text_map.get("filename");

            // Only the head and the two day openings are whitelisted; item names and closings are
            // requested every time.
            if (checkLocalSave(file_name)) {
                trashTtsCallbackCount++;
                if (trashTtsCallbackCount == trashTtsCallbackLimit) {
                    trashStatus = API_IS_SUCCESS;
                    checkApiStatus();
                    trashTtsAsyncTaskArray = null;
                    trashTtsCallbackCount = 0;
                    trashTtsCallbackLimit = 0;
                }
            } else {
                TTSAsyncTask trashSingleTtsAsyncTask = new TTSAsyncTask(mParentActivity, send_text, file_name, 2);

                trashSingleTtsAsyncTask.setOnCallbackListener(new TaskCallBackIf() {
                    @Override
                    public void callBack(Object arg, Intent intent) {
                        if (!intent.getBooleanExtra("intent_result", false)) {
                            if (intent.getBooleanExtra("intent_result_cancel", false)) {
                                L.d("get tts api is canceled");
                                trashStatus = API_IS_NOT_GETTING;
                            } else {
                                L.d("can't get tts");
                                trashStatus = API_IS_FAILED;
                                trashTtsCallbackCount = 0;
                                trashTtsCallbackLimit = 0;
                            }
                        } else {
                            TTS tts = intent.getParcelableExtra("intent_result_object");
                            if (tts == null) {
                                trashTtsCallbackCount++;
                                if (trashTtsCallbackCount == trashTtsCallbackLimit) {
                                    L.d("get all trash tts");
                                    trashStatus = API_IS_SUCCESS;
                                    checkApiStatus();
                                    trashTtsAsyncTaskArray = null;
                                    trashTtsCallbackCount = 0;
                                    trashTtsCallbackLimit = 0;
                                }
                            } else {
                                L.d("can't get tts : " + tts.data.errorCode + "," + tts.data.errorMessage);
                                trashStatus = API_IS_FAILED;
                                trashTtsCallbackCount = 0;
                                trashTtsCallbackLimit = 0;
                            }
                        }
                    }
                });
                trashTtsAsyncTaskArray.add(trashSingleTtsAsyncTask);

                trashSingleTtsAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    private void getFortuneFromApi() {
        // The sign code and date are captured at request time.
        final int sign_code = FortuneCodeConfig;
        final int date_num = DateCode;

        if (fortuneStatus == API_IS_NOT_GETTING || fortuneStatus == API_IS_FAILED) {
            if (FortuneIsReadConfig) {
                // Code 0 requests the ranking with 5 as its size argument; any other code fetches
                // that sign's single fortune.
                if (sign_code == 0) {
                    fortuneRankingAsyncTask = new FortuneRankingAsyncTask(mParentActivity, 5, date_num);

                    fortuneRankingAsyncTask.setOnCallbackListener(new TaskCallBackIf() {
                        @Override
                        public void callBack(Object arg, Intent intent) {
                            if (!intent.getBooleanExtra("intent_result", false)) {
                                if (intent.getBooleanExtra("intent_result_cancel", false)) {
                                    L.d("getting fortune ranking api is canceled");
                                    fortuneStatus = API_IS_NOT_GETTING;
                                } else {
                                    L.d("can't get fortune ranking");
                                    fortuneStatus = API_IS_FAILED;
                                }
                            } else {
                                fortuneRanking = intent.getParcelableExtra("intent_result_object");
                                // The texts read ranking entries 0 to 4, so a successful ranking
                                // must hold at least five signs.
                                if (fortuneRanking.data.errorCode == -1 && fortuneRanking.data.errorMessage == null) {
                                    ttsFortuneText1 = "";
                                    ttsFortuneText2 = "";
                                    ttsFortuneText3 = "";
                                    ttsFortuneText4 = "";
                                    ttsFortuneText5 = "";
                                    ttsFortuneText6 = "";
                                    ttsFortuneText7 = "";
                                    ttsFortuneText8 = "";
                                    ttsFortuneText9 = "";
                                    ttsFortuneText10 = "";
                                    ttsFortuneText11 = "";

                                    // setFortuneText
                                    fortuneHeadText = "今日の占いランキングです。。";
                                    fortuneTitleText = "";
                                    fortuneMainText = "";

                                    // Rank labels and sign names alternate, e.g. "1位は、" then the
                                    // sign name plus "。。", ending with a fixed question in part
                                    // 11.
                                    ttsFortuneText1 = "1位は、";
                                    ttsFortuneText2 = fortuneRanking.data.ranking.get(0).sign_name + "。。";
                                    ttsFortuneText3 = "2位は、";
                                    ttsFortuneText4 = fortuneRanking.data.ranking.get(1).sign_name + "。。";
                                    ttsFortuneText5 = "3位は、";
                                    ttsFortuneText6 = fortuneRanking.data.ranking.get(2).sign_name + "。。";
                                    ttsFortuneText7 = "4位は、";
                                    ttsFortuneText8 = fortuneRanking.data.ranking.get(3).sign_name + "。。";
                                    ttsFortuneText9 = "5位は、";
                                    ttsFortuneText10 = fortuneRanking.data.ranking.get(4).sign_name + "。。";
                                    ttsFortuneText11 = "あなたの星座は何位でしたか？？";

                                    getFortuneTTSFromApi();
                                } else {
                                    L.d("can't get fortune ranking : " + fortuneRanking.data.errorCode + "," + fortuneRanking.data.errorMessage);
                                    fortuneStatus = API_IS_FAILED;
                                }
                            }

                            fortuneRankingAsyncTask = null;
                        }
                    });

                    fortuneStatus = API_IS_GETTING;

                    fortuneRankingAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    // Single-sign request; only one of fortune and fortuneRanking is filled in a
                    // run.
                    fortuneAsyncTask = new FortuneAsyncTask(mParentActivity, sign_code, date_num);

                    fortuneAsyncTask.setOnCallbackListener(new TaskCallBackIf() {
                        @Override
                        public void callBack(Object arg, Intent intent) {
                            if (!intent.getBooleanExtra("intent_result", false)) {
                                if (intent.getBooleanExtra("intent_result_cancel", false)) {
                                    L.d("getting fortune api is canceled");
                                    fortuneStatus = API_IS_NOT_GETTING;
                                } else {
                                    L.d("can't get fortune");
                                    fortuneStatus = API_IS_FAILED;
                                }
                            } else {
                                fortune = intent.getParcelableExtra("intent_result_object");

                                if (fortune.data.errorCode == -1 && fortune.data.errorMessage == null) {
                                    ttsFortuneText1 = "";
                                    ttsFortuneText2 = "";
                                    ttsFortuneText3 = "";
                                    ttsFortuneText4 = "";
                                    ttsFortuneText5 = "";
                                    ttsFortuneText6 = "";
                                    ttsFortuneText7 = "";
                                    ttsFortuneText8 = "";
                                    ttsFortuneText9 = "";
                                    ttsFortuneText10 = "";
                                    ttsFortuneText11 = "";

                                    // setFortuneText
                                    fortuneHeadText = "今日の占いです。。";
                                    // Display texts; for example, rank 3 gives a main text
                                    // starting "3位。", followed by the body and the lucky colour.
                                    fortuneTitleText = "今日の" + fortune.data.sign_name + "運勢";
                                    fortuneMainText = fortune.data.rank + "位。" + fortune.data.text + "ラッキーカラーは" + fortune.data.color + "。";

                                    // Spoken parts 1 to 4 and 11 carry the content. Parts 5 to 10
                                    // stay empty and are left out of the clip list for this mode.
                                    ttsFortuneText1 = "今日の" + fortune.data.sign_name + "の運勢は";
                                    ttsFortuneText2 = fortune.data.rank + "位です。。";
                                    ttsFortuneText3 = fortune.data.text;
                                    ttsFortuneText4 = "ラッキーカラーは";
                                    ttsFortuneText5 = "";
                                    ttsFortuneText6 = "";
                                    ttsFortuneText7 = "";
                                    ttsFortuneText8 = "";
                                    ttsFortuneText9 = "";
                                    ttsFortuneText10 = "";
                                    ttsFortuneText11 = fortune.data.color + "です。。";

                                    getFortuneTTSFromApi();
                                } else {
                                    L.d("can't get fortune : " + fortune.data.errorCode + "," + fortune.data.errorMessage);
                                    fortuneStatus = API_IS_FAILED;
                                }
                            }

                            fortuneAsyncTask = null;
                        }
                    });

                    fortuneStatus = API_IS_GETTING;

                    fortuneAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            } else {
                // With fortune off, the section counts as done with both fortune objects null,
                // which makes media measuring and playlist building skip it.
                fortuneStatus = API_IS_SUCCESS;
                checkApiStatus();
            }
        } else if (fortuneStatus == API_IS_SUCCESS) {
            checkApiStatus();
        }
    }

    private void getFortuneTTSFromApi() {
        // Ranking mode yields 12 entries (head plus eleven parts); single-sign mode yields 6
        // (head, parts 1 to 4, part 11).
        ttsFortuneTextArray = new ArrayList<>();

        HashMap<String, String> tts_map = new HashMap<>();
        tts_map.put("filename", tts_fortune_file_name[0]);
        tts_map.put("tts_text", fortuneHeadText);
        ttsFortuneTextArray.add(tts_map);

        HashMap<String, String> tts_map_003 = new HashMap<>();
        tts_map_003.put("filename", tts_fortune_file_name[1]);
        tts_map_003.put("tts_text", ttsFortuneText1);
        ttsFortuneTextArray.add(tts_map_003);

        HashMap<String, String> tts_map_004 = new HashMap<>();
        tts_map_004.put("filename", tts_fortune_file_name[2]);
        tts_map_004.put("tts_text", ttsFortuneText2);
        ttsFortuneTextArray.add(tts_map_004);

        HashMap<String, String> tts_map_005 = new HashMap<>();
        tts_map_005.put("filename", tts_fortune_file_name[3]);
        tts_map_005.put("tts_text", ttsFortuneText3);
        ttsFortuneTextArray.add(tts_map_005);

        HashMap<String, String> tts_map_006 = new HashMap<>();
        tts_map_006.put("filename", tts_fortune_file_name[4]);
        tts_map_006.put("tts_text", ttsFortuneText4);
        ttsFortuneTextArray.add(tts_map_006);

        // Branches on the configured code rather than on which object arrived; both come from the
        // same FortuneCodeConfig within one run.
        if (FortuneCodeConfig == 0) {
            HashMap<String, String> tts_map_007 = new HashMap<>();
            tts_map_007.put("filename", tts_fortune_file_name[5]);
            tts_map_007.put("tts_text", ttsFortuneText5);
            ttsFortuneTextArray.add(tts_map_007);

            HashMap<String, String> tts_map_008 = new HashMap<>();
            tts_map_008.put("filename", tts_fortune_file_name[6]);
            tts_map_008.put("tts_text", ttsFortuneText6);
            ttsFortuneTextArray.add(tts_map_008);

            HashMap<String, String> tts_map_009 = new HashMap<>();
            tts_map_009.put("filename", tts_fortune_file_name[7]);
            tts_map_009.put("tts_text", ttsFortuneText7);
            ttsFortuneTextArray.add(tts_map_009);

            HashMap<String, String> tts_map_010 = new HashMap<>();
            tts_map_010.put("filename", tts_fortune_file_name[8]);
            tts_map_010.put("tts_text", ttsFortuneText8);
            ttsFortuneTextArray.add(tts_map_010);

            HashMap<String, String> tts_map_011 = new HashMap<>();
            tts_map_011.put("filename", tts_fortune_file_name[9]);
            tts_map_011.put("tts_text", ttsFortuneText9);
            ttsFortuneTextArray.add(tts_map_011);

            HashMap<String, String> tts_map_012 = new HashMap<>();
            tts_map_012.put("filename", tts_fortune_file_name[10]);
            tts_map_012.put("tts_text", ttsFortuneText10);
            ttsFortuneTextArray.add(tts_map_012);
        }

        HashMap<String, String> tts_map_013 = new HashMap<>();
        tts_map_013.put("filename", tts_fortune_file_name[11]);
        tts_map_013.put("tts_text", ttsFortuneText11);
        ttsFortuneTextArray.add(tts_map_013);

        fortuneTtsCallbackCount = 0;
        fortuneTtsCallbackLimit = ttsFortuneTextArray.size();
        fortuneTtsAsyncTaskArray = new ArrayList<>();

        for (int i = 0; i < ttsFortuneTextArray.size(); i++) {
            HashMap<String, String> tts_text_map = ttsFortuneTextArray.get(i);
            final String send_text = tts_text_map.get("tts_text");
            final String file_name = tts_text_map.get("filename");

            // Only tts_fortune_opening is whitelisted; all other fortune clips are requested each
            // run.
            if (checkLocalSave(file_name)) {
                fortuneTtsCallbackCount++;
                if (fortuneTtsCallbackCount == fortuneTtsCallbackLimit) {
                    fortuneStatus = API_IS_SUCCESS;
                    checkApiStatus();
                    fortuneTtsAsyncTaskArray = null;
                    fortuneTtsCallbackCount = 0;
                    fortuneTtsCallbackLimit = 0;
                }
            } else {
                TTSAsyncTask fortuneSingleTtsAsyncTask = new TTSAsyncTask(mParentActivity, send_text, file_name, 2);

                fortuneSingleTtsAsyncTask.setOnCallbackListener(new TaskCallBackIf() {
                    @Override
                    public void callBack(Object arg, Intent intent) {
                        if (!intent.getBooleanExtra("intent_result", false)) {
                            if (intent.getBooleanExtra("intent_result_cancel", false)) {
                                L.d("get fortune tts api is canceled");
                                fortuneStatus = API_IS_NOT_GETTING;
                            } else {
                                L.d("can't get fortune tts");
                                fortuneStatus = API_IS_FAILED;
                                fortuneTtsCallbackCount = 0;
                                fortuneTtsCallbackLimit = 0;
                            }
                        } else {
                            TTS tts = intent.getParcelableExtra("intent_result_object");
                            if (tts == null) {
                                fortuneTtsCallbackCount++;
                                if (fortuneTtsCallbackCount == fortuneTtsCallbackLimit) {
                                    L.d("get all fortune tts");
                                    fortuneStatus = API_IS_SUCCESS;
                                    checkApiStatus();
                                    fortuneTtsAsyncTaskArray = null;
                                    fortuneTtsCallbackCount = 0;
                                    fortuneTtsCallbackLimit = 0;
                                }
                            } else {
                                L.d("can't get fortune tts : " + tts.data.errorCode + "," + tts.data.errorMessage);
                                fortuneStatus = API_IS_FAILED;
                                fortuneTtsCallbackCount = 0;
                                fortuneTtsCallbackLimit = 0;
                            }
                        }
                    }
                });
                fortuneTtsAsyncTaskArray.add(fortuneSingleTtsAsyncTask);

                fortuneSingleTtsAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    private void getFinishTTSFromApi() {
        // Closing clips do not depend on fetched data, so they start together with the other
        // parallel steps.
        if (finishStatus == API_IS_NOT_GETTING || finishStatus == API_IS_FAILED) {
            finishStatus = API_IS_GETTING;

            ttsFinishTextArray = new ArrayList<>();

            HashMap<String, String> tts_map = new HashMap<>();
            // Part 1 includes the user name and is regenerated; part 2 is fixed and whitelisted.
            String name_text = usernameText + "さん。。";
            String closing_text = "おつかれさまでした。それでは、良い一日を。";

            tts_map.put("filename", tts_ending_file_name[0]);
            tts_map.put("tts_text", name_text);
            ttsFinishTextArray.add(tts_map);

            HashMap<String, String> tts_map2 = new HashMap<>();
            tts_map2.put("filename", tts_ending_file_name[1]);
            tts_map2.put("tts_text", closing_text);
            ttsFinishTextArray.add(tts_map2);

            finishTtsCallbackCount = 0;
            finishTtsCallbackLimit = ttsFinishTextArray.size();
            finishTtsAsyncTaskArray = new ArrayList<>();

            for (int i = 0; i < ttsFinishTextArray.size(); i++) {
                HashMap<String, String> tts_text_map = ttsFinishTextArray.get(i);
                final String send_text = tts_text_map.get("tts_text");
                final String file_name = tts_text_map.get("filename");

                if (checkLocalSave(file_name)) {
                    finishTtsCallbackCount++;
                    // On a local-hit completion the bookkeeping is cleared before SUCCESS is set;
                    // other sections clear it afterwards, with the same result.
                    if (finishTtsCallbackCount == finishTtsCallbackLimit) {
                        finishTtsAsyncTaskArray = null;
                        finishTtsCallbackCount = 0;
                        finishTtsCallbackLimit = 0;

                        finishStatus = API_IS_SUCCESS;
                        checkApiStatus();
                    }
                } else {
                    TTSAsyncTask finishSingleTtsAsyncTask = new TTSAsyncTask(mParentActivity, send_text, file_name, 2);

                    finishSingleTtsAsyncTask.setOnCallbackListener(new TaskCallBackIf() {
                        @Override
                        public void callBack(Object arg, Intent intent) {
                            if (!intent.getBooleanExtra("intent_result", false)) {
                                if (intent.getBooleanExtra("intent_result_cancel", false)) {
                                    L.d("get finish tts api is canceled");
                                    finishStatus = API_IS_NOT_GETTING;
                                } else {
                                    L.d("can't get finish tts");
                                    finishStatus = API_IS_FAILED;
                                    finishTtsCallbackCount = 0;
                                    finishTtsCallbackLimit = 0;
                                }
                            } else {
                                TTS tts = intent.getParcelableExtra("intent_result_object");
                                if (tts == null) {
                                    finishTtsCallbackCount++;
                                    if (finishTtsCallbackCount == finishTtsCallbackLimit) {
                                        L.d("get all finish tts");
                                        finishStatus = API_IS_SUCCESS;
                                        checkApiStatus();
                                        finishTtsAsyncTaskArray = null;
                                        finishTtsCallbackCount = 0;
                                        finishTtsCallbackLimit = 0;
                                    }
                                } else {
                                    L.d("can't get finish tts : " + tts.data.errorCode + "," + tts.data.errorMessage);
                                    finishStatus = API_IS_FAILED;
                                    finishTtsCallbackCount = 0;
                                    finishTtsCallbackLimit = 0;
                                }
                            }
                        }
                    });
                    finishTtsAsyncTaskArray.add(finishSingleTtsAsyncTask);

                    finishSingleTtsAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        } else if (finishStatus == API_IS_SUCCESS) {
            checkApiStatus();
        }
    }

    private boolean checkLocalSave(String filename) {
        // Only whitelisted names are looked up. For them, the result is whether the file exists in
        // the app's private files directory, the same place openFileInput reads from.
        // tts_greeting_1, for example, is not listed, so it returns false even when the file is
        // present.
        for (int i = 0; i < tts_local_static_file_name.length; i++) {
            if (tts_local_static_file_name[i].equals(filename)) {
                File file = mParentActivity.getFileStreamPath(filename);
                L.d(filename + " is checked local saved : " + file.exists());
                return file.exists();
            }
        }

        L.d(filename + " is not checked local saved");
        return false;
    }

    private void getMediaDuration() {
        // Measuring runs synchronously on the calling thread, walking weather, indices, trash and
        // fortune clips in that order.
        if (mediaDurationStatus == API_IS_NOT_GETTING || mediaDurationStatus == API_IS_FAILED) {
            mediaDurationStatus = API_IS_GETTING;

            mediaTimeArray = new ArrayList<>();

            // Five zero slots, indexed as described on mediaTimeArray; article time stays 0 until
            // the article step measures it.
            for (int i = 0; i < 5; i++)
                mediaTimeArray.add(0);

            getWeatherMediaDuration();
        } else if (mediaDurationStatus == API_IS_SUCCESS) {
            checkApiStatus();
        }
    }

    private void getWeatherMediaDuration() {
        // Precondition: the weather clip list was built and every file exists. The cursor picks
        // the next file to measure.
        final String file_name = ttsWeatherTextArray.get(mediaWeatherFileCount).get("filename");

        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        FileInputStream stream = null;
        try {
            stream = mParentActivity.openFileInput(file_name);
            mmr.setDataSource(stream.getFD());

            // Duration metadata is a decimal string of milliseconds, or null when absent.
            String duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (duration != null) {
                int int_duration = Integer.parseInt(duration);
                int fileNumber = -1;

                // Every opening and weather name adds to slot 0; for example, a 1200 ms clip adds
                // 1500. A name not in this switch adds nothing.
                switch (file_name) {
                    case "tts_greeting_1":
                        fileNumber = 0;
                        break;

                    case "tts_greeting_2":
                        fileNumber = 1;
                        break;

                    case "tts_date_1":
                        fileNumber = 2;
                        break;

                    case "tts_date_2":
                        fileNumber = 3;
                        break;

                    case "tts_date_3":
                        fileNumber = 4;
                        break;

                    case "tts_date_4":
                        fileNumber = 5;
                        break;

                    case "tts_time_1":
                        fileNumber = 6;
                        break;

                    case "tts_time_2":
                        fileNumber = 7;
                        break;

                    case "tts_weather_1":
                        fileNumber = 8;
                        break;

                    case "tts_weather_2":
                        fileNumber = 9;
                        break;

                    case "tts_weather_3":
                        fileNumber = 10;
                        break;

                    case "tts_weather_4":
                        fileNumber = 11;
                        break;

                    case "tts_weather_5":
                        fileNumber = 12;
                        break;

                    case "tts_weather_6":
                        fileNumber = 13;
                        break;

                    case "tts_weather_7":
                        fileNumber = 14;
                        break;

                    case "tts_weather_8":
                        fileNumber = 15;
                        break;

                    case "tts_opening":
                        fileNumber = 16;
                        break;
                }

                switch (fileNumber) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                    case 15:
                    case 16:
                        mediaTimeArray.set(0, mediaTimeArray.get(0) + int_duration + int_buffer_time);
                        break;
                }

                // Closed before recursing so open descriptors do not pile up across the chain.
                // finally closes again, which has no further effect on a closed stream.
                stream.close();
                mmr.release();

                mediaWeatherFileCount++;

                // One recursive call per file. After the last weather clip the cursor resets and
                // measuring moves to the index section.
                if (mediaWeatherFileCount != ttsWeatherTextArray.size())
                    getWeatherMediaDuration();
                else{
                    L.d("get all weather media duration");
                    mediaWeatherFileCount = 0;
                    getWeatherNumberMediaDuration();
                }
            } else {
                // A missing duration marks the step FAILED without calling checkApiStatus, which
                // ends the walk and stops the chain.
                L.d("can't get media duration : " + file_name);
                mediaDurationStatus = API_IS_FAILED;
            }
        } catch (IllegalArgumentException e) {
            // Integer.parseInt throws NumberFormatException, a subclass of
            // IllegalArgumentException, so a malformed duration also lands here. A missing file
            // arrives as an IOException.
            e.printStackTrace();
            L.d("can't get media duration : " + file_name);
            mediaDurationStatus = API_IS_FAILED;
        } catch (IllegalStateException e) {
            e.printStackTrace();
            L.d("can't get media duration : " + file_name);
            mediaDurationStatus = API_IS_FAILED;
        } catch (IOException e) {
            e.printStackTrace();
            L.d("can't get media duration : " + file_name);
            mediaDurationStatus = API_IS_FAILED;
        } finally {
            // Runs for every outcome; a close failure here marks the step FAILED.
            if (stream != null) {
                try {
                    stream.close();
                } catch (Exception e) {
                    mediaDurationStatus = API_IS_FAILED;
                }
            }
            try {
                mmr.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void getWeatherNumberMediaDuration() {
        // Same condition ttsTextArrayBuild uses to include the section, so only sections that will
        // be played are counted.
        if (weatherNumber != null && (NumbersUmbrellaConfig || NumbersLaundryConfig || NumbersParasolConfig)) {
            final String file_name = ttsWeatherNumberTextArray.get(mediaWeatherNumberFileCount).get("filename");

            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            FileInputStream stream = null;
            try {
                stream = mParentActivity.openFileInput(file_name);
                mmr.setDataSource(stream.getFD());

                String duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                if (duration != null) {
                    int int_duration = Integer.parseInt(duration);
                    int fileNumber = -1;

                    switch (file_name) {
                        case "tts_numbers_opening":
                            fileNumber = 0;
                            break;

                        case "tts_numbers_umbrella_1":
                            fileNumber = 1;
                            break;

                        case "tts_numbers_umbrella_2":
                            fileNumber = 2;
                            break;

                        case "tts_numbers_umbrella_3":
                            fileNumber = 3;
                            break;

                        case "tts_numbers_laundry_1":
                            fileNumber = 4;
                            break;

                        case "tts_numbers_laundry_2":
                            fileNumber = 5;
                            break;

                        case "tts_numbers_laundry_3":
                            fileNumber = 6;
                            break;

                        case "tts_numbers_parasol_1":
                            fileNumber = 7;
                            break;

                        case "tts_numbers_parasol_2":
                            fileNumber = 8;
                            break;

                        case "tts_numbers_parasol_3":
                            fileNumber = 9;
                            break;
                    }

                    switch (fileNumber) {
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                        case 7:
                        case 8:
                        case 9:
                            // Index clips go to slot 2.
                            mediaTimeArray.set(2, mediaTimeArray.get(2) + int_duration + int_buffer_time);
                            break;
                    }

                    stream.close();
                    mmr.release();

                    mediaWeatherNumberFileCount++;

                    if (mediaWeatherNumberFileCount != ttsWeatherNumberTextArray.size())
                        getWeatherNumberMediaDuration();
                    else {
                        L.d("get all weather number media duration");
                        mediaWeatherNumberFileCount = 0;
                        getTrashMediaDuration();
                    }
                } else {
                    L.d("can't get media duration : " + file_name);
                    mediaDurationStatus = API_IS_FAILED;
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                L.d("can't get media duration : " + file_name);
                mediaDurationStatus = API_IS_FAILED;
            } catch (IllegalStateException e) {
                e.printStackTrace();
                L.d("can't get media duration : " + file_name);
                mediaDurationStatus = API_IS_FAILED;
            } catch (IOException e) {
                e.printStackTrace();
                L.d("can't get media duration : " + file_name);
                mediaDurationStatus = API_IS_FAILED;
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (Exception e) {
                        mediaDurationStatus = API_IS_FAILED;
                    }
                }
                try {
                    mmr.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else
            getTrashMediaDuration();
    }

    private void getTrashMediaDuration() {
        // Trash is measured only when its days were resolved, matching the inclusion test in
        // ttsTextArrayBuild.
        if (TrashConfig != null && trashToday != null && trashTomorrow != null) {
            final String file_name = ttsTrashTextArray.get(mediaTrashFileCount).get("filename");

            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            FileInputStream stream = null;
            try {
                stream = mParentActivity.openFileInput(file_name);
                mmr.setDataSource(stream.getFD());

                String duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                if (duration != null) {
                    int int_duration = Integer.parseInt(duration);
                    int fileNumber = -1;

                    switch (file_name) {
                        case "tts_trashes_opening":
                            fileNumber = 0;
                            break;

                        case "tts_trashes_today_opening":
                            fileNumber = 1;
                            break;

                        case "tts_trashes_today_1":
                            fileNumber = 2;
                            break;

                        case "tts_trashes_today_2":
                            fileNumber = 3;
                            break;

                        case "tts_trashes_today_3":
                            fileNumber = 4;
                            break;

                        case "tts_trashes_today_4":
                            fileNumber = 5;
                            break;

                        case "tts_trashes_today_5":
                            fileNumber = 6;
                            break;

                        case "tts_trashes_today_6":
                            fileNumber = 7;
                            break;

                        case "tts_trashes_today_7":
                            fileNumber = 8;
                            break;

                        case "tts_trashes_today_8":
                            fileNumber = 9;
                            break;

                        case "tts_trashes_today_9":
                            fileNumber = 10;
                            break;

                        case "tts_trashes_today_closing":
                            fileNumber = 11;
                            break;

                        case "tts_trashes_tomorrow_opening":
                            fileNumber = 12;
                            break;

                        case "tts_trashes_tomorrow_1":
                            fileNumber = 13;
                            break;

                        case "tts_trashes_tomorrow_2":
                            fileNumber = 14;
                            break;

                        case "tts_trashes_tomorrow_3":
                            fileNumber = 15;
                            break;

                        case "tts_trashes_tomorrow_4":
                            fileNumber = 16;
                            break;

                        case "tts_trashes_tomorrow_5":
                            fileNumber = 17;
                            break;

                        case "tts_trashes_tomorrow_6":
                            fileNumber = 18;
                            break;

                        case "tts_trashes_tomorrow_7":
                            fileNumber = 19;
                            break;

                        case "tts_trashes_tomorrow_8":
                            fileNumber = 20;
                            break;

                        case "tts_trashes_tomorrow_9":
                            fileNumber = 21;
                            break;

                        case "tts_trashes_tomorrow_closing":
                            fileNumber = 22;
                            break;
                    }

                    switch (fileNumber) {
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                        case 7:
                        case 8:
                        case 9:
                        case 10:
                        case 11:
                        case 12:
                        case 13:
                        case 14:
                        case 15:
                        case 16:
                        case 17:
                        case 18:
                        case 19:
                        case 20:
                        case 21:
                        case 22:
                            // Trash clips go to slot 4.
                            mediaTimeArray.set(4, mediaTimeArray.get(4) + int_duration + int_buffer_time);
                            break;
                    }

                    stream.close();
                    mmr.release();

                    mediaTrashFileCount++;

                    if (mediaTrashFileCount != ttsTrashTextArray.size())
                        getTrashMediaDuration();
                    else {
                        L.d("get all trash media duration");
                        mediaTrashFileCount = 0;
                        getFortuneMediaDuration();
                    }
                } else {
                    L.d("can't get media duration : " + file_name);
                    mediaDurationStatus = API_IS_FAILED;
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                L.d("can't get media duration : " + file_name);
                mediaDurationStatus = API_IS_FAILED;
            } catch (IllegalStateException e) {
                e.printStackTrace();
                L.d("can't get media duration : " + file_name);
                mediaDurationStatus = API_IS_FAILED;
            } catch (IOException e) {
                e.printStackTrace();
                L.d("can't get media duration : " + file_name);
                mediaDurationStatus = API_IS_FAILED;
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (Exception e) {
                        mediaDurationStatus = API_IS_FAILED;
                    }
                }
                try {
                    mmr.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else
            getFortuneMediaDuration();
    }

    private void getFortuneMediaDuration() {
        // When fortune is read and succeeded, one of the two is set; both null means the section
        // was off.
        if (fortune != null || fortuneRanking != null) {
            final String file_name = ttsFortuneTextArray.get(mediaFortuneFileCount).get("filename");

            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            FileInputStream stream = null;
            try {
                stream = mParentActivity.openFileInput(file_name);
                mmr.setDataSource(stream.getFD());

                String duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                if (duration != null) {
                    int int_duration = Integer.parseInt(duration);
                    int fileNumber = -1;

                    switch (file_name) {
                        case "tts_fortune_opening":
                            fileNumber = 0;
                            break;

                        case "tts_fortune_1":
                            fileNumber = 1;
                            break;

                        case "tts_fortune_2":
                            fileNumber = 2;
                            break;

                        case "tts_fortune_3":
                            fileNumber = 3;
                            break;

                        case "tts_fortune_4":
                            fileNumber = 4;
                            break;

                        case "tts_fortune_5":
                            fileNumber = 5;
                            break;

                        case "tts_fortune_6":
                            fileNumber = 6;
                            break;

                        case "tts_fortune_7":
                            fileNumber = 7;
                            break;

                        case "tts_fortune_8":
                            fileNumber = 8;
                            break;

                        case "tts_fortune_9":
                            fileNumber = 9;
                            break;

                        case "tts_fortune_10":
                            fileNumber = 10;
                            break;

                        case "tts_fortune_11":
                            fileNumber = 11;
                            break;
                    }

                    switch (fileNumber) {
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                        case 7:
                        case 8:
                        case 9:
                        case 10:
                        case 11:
                            // Fortune clips go to slot 3.
                            mediaTimeArray.set(3, mediaTimeArray.get(3) + int_duration + int_buffer_time);
                            break;
                    }

                    stream.close();
                    mmr.release();

                    mediaFortuneFileCount++;

                    if (mediaFortuneFileCount != ttsFortuneTextArray.size())
                        getFortuneMediaDuration();
                    else {
                        L.d("get all fortune media duration");
                        mediaFortuneFileCount = 0;

                        // This is the last measured section: SUCCESS leads checkApiStatus to
                        // getArticleNumb.
                        mediaDurationStatus = API_IS_SUCCESS;
                        checkApiStatus();
                    }
                } else {
                    L.d("can't get media duration : " + file_name);
                    mediaDurationStatus = API_IS_FAILED;
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                L.d("can't get media duration : " + file_name);
                mediaDurationStatus = API_IS_FAILED;
            } catch (IllegalStateException e) {
                e.printStackTrace();
                L.d("can't get media duration : " + file_name);
                mediaDurationStatus = API_IS_FAILED;
            } catch (IOException e) {
                e.printStackTrace();
                L.d("can't get media duration : " + file_name);
                mediaDurationStatus = API_IS_FAILED;
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (Exception e) {
                        mediaDurationStatus = API_IS_FAILED;
                    }
                }
                try {
                    mmr.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            // There is no fortune to measure, so measuring ends here successfully.
            mediaDurationStatus = API_IS_SUCCESS;
            checkApiStatus();
        }
    }

    private void getArticleNumb() {
        // Whole seconds per section, truncated, so 40 900 ms counts as 40 s.
        int total_head_time = mediaTimeArray.get(0) / 1000;
        int total_trash_time = mediaTimeArray.get(4) / 1000;
        int total_fortune_time = mediaTimeArray.get(3) / 1000;
        int total_number_time = mediaTimeArray.get(2) / 1000;
        // The news gets what remains of 180 s; for example, 40 + 15 + 20 + 25 = 100 s leaves 80 s.
        int total_news_time = 180 - (total_head_time + total_trash_time + total_fortune_time + total_number_time);

        // About 30 s per article, rounded up: 80 / 30 = 2.67 → 3. ROUND_CEILING rounds toward
        // positive infinity, so a shortfall of −10 s gives −0.33 → 0 articles.
        ArticleNumber = new BigDecimal(total_news_time / 30.0).setScale(0, BigDecimal.ROUND_CEILING).intValue();

        L.d("ArticleNumber is " + ArticleNumber);

        getArticleFromApi();
    }

    private void getArticleFromApi() {
        // Also entered from checkRecallArticle, with the status reset to NOT_GETTING and a larger
        // ArticleNumber.
        if (articleStatus == API_IS_NOT_GETTING || articleStatus == API_IS_FAILED) {
            // Captured so the callback loops over the count that was requested.
            final int article_num = ArticleNumber;

            articleAsyncTask = new ArticleAsyncTask(mParentActivity, article_num);

            articleAsyncTask.setOnCallbackListener(new TaskCallBackIf() {
                @Override
                public void callBack(Object arg, Intent intent) {
                    if (!intent.getBooleanExtra("intent_result", false)) {
                        if (intent.getBooleanExtra("intent_result_cancel", false)) {
                            L.d("getting article api is canceled");
                            articleStatus = API_IS_NOT_GETTING;
                        } else {
                            L.d("can't get article");
                            articleStatus = API_IS_FAILED;
                        }
                    } else {
                        article = intent.getParcelableExtra("intent_result_object");
                        if (article.data.errorCode == -1 && article.data.errorMessage == null) {
                            articleHeadText = "今日のニュースです。。";
                            articleNextText = "次のニュースです。。";
                            articleMainText = new ArrayList<>();

                            // Reads exactly article_num entries, so the response must contain at
                            // least that many.
                            for (int i = 0; i < article_num; i++) {
                                String article_text_title = article.data.article.get(i).title;
                                // Whitespace characters in a non-empty title become "、", e.g. "A
                                // B" → "A、B"; the body follows after "。".
                                if (!article_text_title.equals("")) {
                                    article_text_title = article_text_title.replaceAll("\\s", "、");
                                }
                                String article_text_all = article_text_title + "。" + article.data.article.get(i).text + "。";
                                articleMainText.add(article_text_all);
                            }

                            // articleStatus stays GETTING through the clip requests and the
                            // measuring that follow.
                            getArticleTTSFromApi();
                        } else {
                            L.d("can't get article : " + article.data.errorCode + "," + article.data.errorMessage);
                            articleStatus = API_IS_FAILED;
                        }
                    }

                    articleAsyncTask = null;
                }
            });

            articleStatus = API_IS_GETTING;

            articleAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else if (articleStatus == API_IS_SUCCESS) {
            checkApiStatus();
        }
    }

    private void getArticleTTSFromApi() {
        ttsArticleTextArray = new ArrayList<>();

        HashMap<String, String> tts_map = new HashMap<>();
        String article_opening_text = articleHeadText;
        tts_map.put("filename", tts_article_file_name[0]);
        tts_map.put("tts_text", article_opening_text);
        ttsArticleTextArray.add(tts_map);

        for (int ia = 0; ia < articleMainText.size(); ia++) {
            HashMap<String, String> tts_map1 = new HashMap<>();
            // Three articles give opening, single_1, next, single_2, next, single_3: six entries,
            // with no separator after the last article.
            tts_map1.put("filename", tts_article_file_name[1] + (ia + 1));
            tts_map1.put("tts_text", articleMainText.get(ia));
            ttsArticleTextArray.add(tts_map1);

            if (ia != articleMainText.size() - 1) {
                String article_next_text = articleNextText;
                HashMap<String, String> tts_map2 = new HashMap<>();
                tts_map2.put("filename", tts_article_file_name[2]);
                tts_map2.put("tts_text", article_next_text);
                ttsArticleTextArray.add(tts_map2);
            }
        }

        articleTtsCallbackCount = 0;
        articleTtsCallbackLimit = ttsArticleTextArray.size();
        articleTtsAsyncTaskArray = new ArrayList<>();

        for (int i = 0; i < ttsArticleTextArray.size(); i++) {
            HashMap<String, String> tts_text_map = ttsArticleTextArray.get(i);
            final String send_text = tts_text_map.get("tts_text");
            final String file_name = tts_text_map.get("filename");

            // Opening and separator are whitelisted, but body names are not, so every body is
            // requested. Several separator entries share one file name, and each entry is counted
            // separately.
            if (checkLocalSave(file_name)) {
                articleTtsCallbackCount++;

                if (articleTtsCallbackCount == articleTtsCallbackLimit) {
                    // Finishing the clips leads to measuring, not to SUCCESS; the bookkeeping is
                    // cleared after the measuring call returns.
                    getArticleMediaDuration();
                    articleTtsAsyncTaskArray = null;
                    articleTtsCallbackCount = 0;
                    articleTtsCallbackLimit = 0;
                }
            } else {
                TTSAsyncTask articleSingleTtsAsyncTask;

                // Fixed phrases use 2 as the last argument and article bodies use 1, as in the
                // other sections' calls.
                if (file_name.equals("tts_article_opening") || file_name.equals("tts_article_next"))
                    articleSingleTtsAsyncTask = new TTSAsyncTask(mParentActivity, send_text, file_name, 2);
                else
                    articleSingleTtsAsyncTask = new TTSAsyncTask(mParentActivity, send_text, file_name, 1);

                articleSingleTtsAsyncTask.setOnCallbackListener(new TaskCallBackIf() {
                    @Override
                    public void callBack(Object arg, Intent intent) {
                        if (!intent.getBooleanExtra("intent_result", false)) {
                            if (intent.getBooleanExtra("intent_result_cancel", false)) {
                                L.d("get article tts api is canceled");
                                articleStatus = API_IS_NOT_GETTING;
                            } else {
                                L.d("can't get article tts");
                                articleStatus = API_IS_FAILED;
                                articleTtsCallbackCount = 0;
                                articleTtsCallbackLimit = 0;
                            }
                        } else {
                            TTS tts = intent.getParcelableExtra("intent_result_object");
                            if (tts == null) {
                                articleTtsCallbackCount++;

                                if (articleTtsCallbackCount == articleTtsCallbackLimit) {
                                    L.d("get all article tts");
                                    getArticleMediaDuration();
                                    articleTtsAsyncTaskArray = null;
                                    articleTtsCallbackCount = 0;
                                    articleTtsCallbackLimit = 0;
                                }
                            } else {
                                L.d("can't get article tts : " + tts.data.errorCode + "," + tts.data.errorMessage);
                                articleStatus = API_IS_FAILED;
                                articleTtsCallbackCount = 0;
                                articleTtsCallbackLimit = 0;
                            }
                        }
                    }
                });

                articleTtsAsyncTaskArray.add(articleSingleTtsAsyncTask);

                articleSingleTtsAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    private void getArticleMediaDuration() {
        // Errors here set articleStatus FAILED rather than mediaDurationStatus, since the earlier
        // sections were already measured successfully.
        final String file_name = ttsArticleTextArray.get(mediaArticleFileCount).get("filename");

        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        FileInputStream stream = null;
        try {
            stream = mParentActivity.openFileInput(file_name);
            mmr.setDataSource(stream.getFD());

            String duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (duration != null) {
                int int_duration = Integer.parseInt(duration);
                int fileNumber = -1;

                switch (file_name) {
                    case "tts_article_opening":
                        fileNumber = 0;
                        break;

                    case "tts_article_next":
                        fileNumber = 1;
                        break;
                }

                switch (fileNumber) {
                    case 0:
                    case 1:
                        // Opening and separator clips add to slot 1.
                        mediaTimeArray.set(1, mediaTimeArray.get(1) + int_duration + int_buffer_time);
                        break;
                }

                // "tts_article_single_" is 19 characters, so tts_article_single_1 (20 characters)
                // qualifies; each body clip also adds to slot 1.
                if (file_name.length() > 19 && file_name.substring(0, 19).equals("tts_article_single_")) {
                    mediaTimeArray.set(1, mediaTimeArray.get(1) + int_duration + int_buffer_time);
                }

                mmr.release();

                mediaArticleFileCount++;

                if (mediaArticleFileCount != ttsArticleTextArray.size())
                    getArticleMediaDuration();
                else {
                    L.d("get all article media duration");
                    mediaArticleFileCount = 0;
                    // After all article clips are measured, the total is compared with the 180 s
                    // target.
                    checkRecallArticle();
                }
            } else {
                L.d("can't get media duration : " + file_name);
                articleStatus = API_IS_FAILED;
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            L.d("can't get media duration : " + file_name);
            articleStatus = API_IS_FAILED;
        } catch (IllegalStateException e) {
            e.printStackTrace();
            L.d("can't get media duration : " + file_name);
            articleStatus = API_IS_FAILED;
        } catch (IOException e) {
            e.printStackTrace();
            L.d("can't get media duration : " + file_name);
            articleStatus = API_IS_FAILED;
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (Exception e) {
                    articleStatus = API_IS_FAILED;
                }
            }
            try {
                mmr.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void checkRecallArticle() {
        // Same whole-second sums as getArticleNumb, now including the measured articles.
        int total_head_time = mediaTimeArray.get(0) / 1000;
        int total_trash_time = mediaTimeArray.get(4) / 1000;
        int total_fortune_time = mediaTimeArray.get(3) / 1000;
        int total_number_time = mediaTimeArray.get(2) / 1000;
        int total_news_time = mediaTimeArray.get(1) / 1000;
        int total_time = total_head_time + total_trash_time + total_fortune_time + total_number_time + total_news_time;

        // Reaching 180 s ends the article step; checkApiStatus then builds the playlist.
        if (total_time >= 180) {
            articleStatus = API_IS_SUCCESS;
            checkApiStatus();
        } else {
            // A short run adds articles at 30 s each, rounded up: a total of 151 s misses by 29 s
            // → 0.97 → 1 more article.
            int over = new BigDecimal((180 - total_time) / 30.0).setScale(0, BigDecimal.ROUND_CEILING).intValue();

            // The new count replaces the whole article set: all articles are fetched, voiced and
            // measured again.
            ArticleNumber += over;

            L.d("ArticleNumber is changed " + ArticleNumber);

            // Slot 1 is cleared because the next measurement re-adds every article clip.
            mediaTimeArray.set(1, 0);

            // NOT_GETTING lets the guard in getArticleFromApi start a new request.
            articleStatus = API_IS_NOT_GETTING;
            getArticleFromApi();
        }
    }

    private void ttsTextArrayBuild() {
        // No branch of checkApiStatus matches while lastStatus is away from NOT_GETTING, so this is
        // the end of the chain.
        lastStatus = API_IS_GETTING;

        // Playlist order: all weather entries, then the sections by order value 2 to 5, then the
        // two closing entries.
        ttsTextArray = new ArrayList<>();

        // Weather is placed first without consulting WeatherOrderConfig; getNewGreeting depends on
        // this position.
        for (int iw = 0; iw < ttsWeatherTextArray.size(); iw++) {
            HashMap<String, String> tts_map = ttsWeatherTextArray.get(iw);
            ttsTextArray.add(tts_map);
        }

        // For each slot, every section whose order equals it is appended, in the fixed order
        // articles, indices, fortune, trash. With the defaults 2, 3, 4 and 5, each slot gets one
        // section. A section whose order is outside 2 to 5 is not played.
        for (int i = 2; i <= 5; i++) {
            if (ArticleOrderConfig == i) {
                for (int ia = 0; ia < ttsArticleTextArray.size(); ia++) {
                    HashMap<String, String> tts_map = ttsArticleTextArray.get(ia);
                    ttsTextArray.add(tts_map);
                }
            }

            // The inclusion tests match the media-measuring conditions, so the percentages
            // describe what is played.
            if (NumbersOrderConfig == i && weatherNumber != null && (NumbersUmbrellaConfig || NumbersLaundryConfig || NumbersParasolConfig)) {
                for (int iwn = 0; iwn < ttsWeatherNumberTextArray.size(); iwn++) {
                    HashMap<String, String> tts_map = ttsWeatherNumberTextArray.get(iwn);
                    ttsTextArray.add(tts_map);
                }
            }

            if (FortuneOrderConfig == i && (fortune != null || fortuneRanking != null)) {
                for (int ifn = 0; ifn < ttsFortuneTextArray.size(); ifn++) {
                    HashMap<String, String> tts_map = ttsFortuneTextArray.get(ifn);
                    ttsTextArray.add(tts_map);
                }
            }

            if (TrashOrderConfig == i && TrashConfig != null && trashToday != null && trashTomorrow != null) {
                for (int it = 0; it < ttsTrashTextArray.size(); it++) {
                    HashMap<String, String> tts_map = ttsTrashTextArray.get(it);
                    ttsTextArray.add(tts_map);
                }
            }
        }

        for (int ic = 0; ic < ttsFinishTextArray.size(); ic++) {
            HashMap<String, String> tts_map = ttsFinishTextArray.get(ic);
            ttsTextArray.add(tts_map);
        }

        // lastStatus becomes SUCCESS inside setPercentages.
        setPercentages();
    }

    private void setPercentages() {
        // Sections are counted in whole seconds, with the same truncation as getArticleNumb.
        int total_head_time = mediaTimeArray.get(0) / 1000;
        int total_news_time = mediaTimeArray.get(1) / 1000;
        int total_number_time = mediaTimeArray.get(2) / 1000;
        int total_fortune_time = mediaTimeArray.get(3) / 1000;
        int total_trash_time = mediaTimeArray.get(4) / 1000;

        mediaTotalTime = total_head_time + total_news_time + total_number_time + total_fortune_time + total_trash_time;

        // Each share is rounded up. For example, 40, 90, 25, 20 and 15 s out of 190 give 22, 48,
        // 14, 11 and 8 percent, which sum to 103.
        WeatherPercentage = new BigDecimal(total_head_time * 100.0 / mediaTotalTime).setScale(0, BigDecimal.ROUND_CEILING).intValue();
        ArticlePercentage = new BigDecimal(total_news_time * 100.0 / mediaTotalTime).setScale(0, BigDecimal.ROUND_CEILING).intValue();
        NumbersPercentage = new BigDecimal(total_number_time * 100.0 / mediaTotalTime).setScale(0, BigDecimal.ROUND_CEILING).intValue();
        FortunePercentage = new BigDecimal(total_fortune_time * 100.0 / mediaTotalTime).setScale(0, BigDecimal.ROUND_CEILING).intValue();
        TrashPercentage = new BigDecimal(total_trash_time * 100.0 / mediaTotalTime).setScale(0, BigDecimal.ROUND_CEILING).intValue();

        L.d("weather: " + WeatherPercentage + "%; article: " + ArticlePercentage + "%; numbers: " + NumbersPercentage + "%; fotune: " + FortunePercentage + "%; trash: " + TrashPercentage + "%;");

        // This lets getApiStatus report the whole run as successful.
        lastStatus = API_IS_SUCCESS;
    }

    private void checkApiStatus() {
        // Each pattern fixes every main status, and the patterns run in sequence: all idle →
        // setConfigs; config done → getCalendar; config and calendar done → the four parallel
        // starters; those six sections done → getMediaDuration; measuring done → getArticleNumb;
        // articles done → ttsTextArrayBuild.
        if (configStatus == API_IS_NOT_GETTING && calenderStatus == API_IS_NOT_GETTING && gpsStatus == API_IS_NOT_GETTING && weatherStatus == API_IS_NOT_GETTING &&
                weatherNumberStatus == API_IS_NOT_GETTING && fortuneStatus == API_IS_NOT_GETTING && trashStatus == API_IS_NOT_GETTING && finishStatus == API_IS_NOT_GETTING &&
                mediaDurationStatus == API_IS_NOT_GETTING && articleStatus == API_IS_NOT_GETTING && lastStatus == API_IS_NOT_GETTING)
            setConfigs();
        else if (configStatus == API_IS_SUCCESS && calenderStatus == API_IS_NOT_GETTING && gpsStatus == API_IS_NOT_GETTING && weatherStatus == API_IS_NOT_GETTING &&
                weatherNumberStatus == API_IS_NOT_GETTING && fortuneStatus == API_IS_NOT_GETTING && trashStatus == API_IS_NOT_GETTING && finishStatus == API_IS_NOT_GETTING &&
                mediaDurationStatus == API_IS_NOT_GETTING && articleStatus == API_IS_NOT_GETTING && lastStatus == API_IS_NOT_GETTING)
            getCalendar();
        else if (configStatus == API_IS_SUCCESS && calenderStatus == API_IS_SUCCESS && gpsStatus == API_IS_NOT_GETTING && weatherStatus == API_IS_NOT_GETTING &&
                weatherNumberStatus == API_IS_NOT_GETTING && fortuneStatus == API_IS_NOT_GETTING && trashStatus == API_IS_NOT_GETTING && finishStatus == API_IS_NOT_GETTING &&
                mediaDurationStatus == API_IS_NOT_GETTING && articleStatus == API_IS_NOT_GETTING && lastStatus == API_IS_NOT_GETTING) {
            // Started one after another in the same call; each checks only its own status, and
            // getGps leads to both the weather and the index requests. The last of the six
            // sections to succeed triggers the next pattern.
            getGps();
            getTrash();
            getFortuneFromApi();
            getFinishTTSFromApi();
        } else if (configStatus == API_IS_SUCCESS && calenderStatus == API_IS_SUCCESS && gpsStatus == API_IS_SUCCESS && weatherStatus == API_IS_SUCCESS &&
                weatherNumberStatus == API_IS_SUCCESS && fortuneStatus == API_IS_SUCCESS && trashStatus == API_IS_SUCCESS && finishStatus == API_IS_SUCCESS &&
                mediaDurationStatus == API_IS_NOT_GETTING && articleStatus == API_IS_NOT_GETTING && lastStatus == API_IS_NOT_GETTING)
            getMediaDuration();
        else if (configStatus == API_IS_SUCCESS && calenderStatus == API_IS_SUCCESS && gpsStatus == API_IS_SUCCESS && weatherStatus == API_IS_SUCCESS &&
                weatherNumberStatus == API_IS_SUCCESS && fortuneStatus == API_IS_SUCCESS && trashStatus == API_IS_SUCCESS && finishStatus == API_IS_SUCCESS &&
                mediaDurationStatus == API_IS_SUCCESS && articleStatus == API_IS_NOT_GETTING && lastStatus == API_IS_NOT_GETTING)
            getArticleNumb();
        else if (configStatus == API_IS_SUCCESS && calenderStatus == API_IS_SUCCESS && gpsStatus == API_IS_SUCCESS && weatherStatus == API_IS_SUCCESS &&
                weatherNumberStatus == API_IS_SUCCESS && fortuneStatus == API_IS_SUCCESS && trashStatus == API_IS_SUCCESS && finishStatus == API_IS_SUCCESS &&
                mediaDurationStatus == API_IS_SUCCESS && articleStatus == API_IS_SUCCESS && lastStatus == API_IS_NOT_GETTING)
            ttsTextArrayBuild();
    }

    public int getApiStatus() {
        // Precedence: any step in progress gives GETTING. Otherwise any step not at SUCCESS gives
        // FAILED, including one left at NOT_GETTING, such as GPS waiting on its dialog. Only a
        // fully built playlist gives SUCCESS, and recallTtsStatus is not considered.
        int result = API_IS_SUCCESS;

        L.d("config status: " + configStatus + "; calender status: " + calenderStatus + "; gps status: " + gpsStatus
                + "; trashes api status: " + trashStatus + "; weather numbers api status: " + weatherNumberStatus
                + "; fortune api status: " + fortuneStatus + "; weather api status: " + weatherStatus + "; articles api status: " + articleStatus
                + "; finish tts api status: " + finishStatus + "; last status: " + lastStatus);

        if (configStatus == API_IS_GETTING || calenderStatus == API_IS_GETTING || gpsStatus == API_IS_GETTING || weatherStatus == API_IS_GETTING ||
                weatherNumberStatus == API_IS_GETTING || fortuneStatus == API_IS_GETTING || trashStatus == API_IS_GETTING ||
                articleStatus == API_IS_GETTING || finishStatus == API_IS_GETTING || mediaDurationStatus == API_IS_GETTING || lastStatus == API_IS_GETTING)
            result = API_IS_GETTING;
        else if (configStatus != API_IS_SUCCESS || calenderStatus != API_IS_SUCCESS || gpsStatus != API_IS_SUCCESS || weatherStatus != API_IS_SUCCESS ||
                weatherNumberStatus != API_IS_SUCCESS || fortuneStatus != API_IS_SUCCESS || trashStatus != API_IS_SUCCESS || articleStatus != API_IS_SUCCESS ||
                finishStatus != API_IS_SUCCESS || mediaDurationStatus != API_IS_SUCCESS || lastStatus != API_IS_SUCCESS)
            result = API_IS_FAILED;

        return result;
    }

    public void getNewGreeting() {
        // Runs only from NOT_GETTING, so after success or failure resetRecallApi must be called
        // before it runs again. Precondition: the playlist has been built.
        if (recallTtsStatus == API_IS_NOT_GETTING) {
            recallTtsStatus = API_IS_GETTING;

            // Same clock read and formatting as getCalendar, so the display fields and trash week
            // numbers are refreshed too.
            Calendar cal = Calendar.getInstance();
            yearText = String.valueOf(cal.get(Calendar.YEAR));
            String yearTtsText = String.valueOf(cal.get(Calendar.YEAR)) + "年";

            String monthTtsText = String.valueOf(cal.get(Calendar.MONTH) + 1);
            if (monthTtsText.length() == 1)
                monthTtsText = "0" + monthTtsText;

            monthText = monthTtsText;
            monthTtsText += "月";

            String dayTtsText = String.valueOf(cal.get(Calendar.DAY_OF_MONTH));
            if (dayTtsText.length() == 1)
                dayTtsText = "0" + dayTtsText;

            dayText = dayTtsText;
            dayTtsText += "日";

            currentHour = cal.get(Calendar.HOUR_OF_DAY);
            String hourText = String.valueOf(currentHour);
            if (hourText.length() == 1)
                hourText = "0" + hourText;
            hourText += "時";

            String minuteText = String.valueOf(cal.get(Calendar.MINUTE));
            if (minuteText.length() == 1)
                minuteText = "0" + minuteText;
            minuteText += "分";

            weekOfTodayText = NewsUtil.getWeekText(cal.get(Calendar.DAY_OF_WEEK));
            WeekNumberOfMonthToday = cal.get(Calendar.DAY_OF_WEEK_IN_MONTH);

            cal.add(Calendar.DAY_OF_MONTH, 1);
            weekOfTomorrowText = NewsUtil.getWeekText(cal.get(Calendar.DAY_OF_WEEK));
            WeekNumberOfMonthTomorrow = cal.get(Calendar.DAY_OF_WEEK_IN_MONTH);

            String greeting_text = "こんばんは。。";
            if (5 <= currentHour && currentHour < 12)
                greeting_text = "おはようございます。。";
            else if (12 <= currentHour && currentHour < 17)
                greeting_text = "こんにちは。。";

            ttsDateYearText = yearTtsText + "、";
            ttsDateMonthText = monthTtsText;
            ttsDateDayText = dayTtsText + "、";
            ttsDateWeekText = weekOfTodayText + "、";
            ttsTimeHourText = hourText;
            ttsTimeMinutesText = minuteText + "です。。";

            HashMap<String, String> tts_map = new HashMap<>();
            tts_map.put("filename", tts_opening_file_name[0]);
            tts_map.put("tts_text", greeting_text);
            // Replaces playlist positions 0 and 2 to 7 in place (greeting, date and time);
            // position 1, the name, keeps its map.
            ttsTextArray.set(0, tts_map);

            HashMap<String, String> tts_map2 = new HashMap<>();
            tts_map2.put("filename", tts_opening_file_name[2]);
            tts_map2.put("tts_text", ttsDateYearText);
            ttsTextArray.set(2, tts_map2);

            HashMap<String, String> tts_map3 = new HashMap<>();
            tts_map3.put("filename", tts_opening_file_name[3]);
            tts_map3.put("tts_text", ttsDateMonthText);
            ttsTextArray.set(3, tts_map3);

            HashMap<String, String> tts_map4 = new HashMap<>();
            tts_map4.put("filename", tts_opening_file_name[4]);
            tts_map4.put("tts_text", ttsDateDayText);
            ttsTextArray.set(4, tts_map4);

            HashMap<String, String> tts_map5 = new HashMap<>();
            tts_map5.put("filename", tts_opening_file_name[5]);
            tts_map5.put("tts_text", ttsDateWeekText);
            ttsTextArray.set(5, tts_map5);

            HashMap<String, String> tts_map6 = new HashMap<>();
            tts_map6.put("filename", tts_opening_file_name[6]);
            tts_map6.put("tts_text", ttsTimeHourText);
            ttsTextArray.set(6, tts_map6);

            HashMap<String, String> tts_map7 = new HashMap<>();
            tts_map7.put("filename", tts_opening_file_name[7]);
            tts_map7.put("tts_text", ttsTimeMinutesText);
            ttsTextArray.set(7, tts_map7);

            recallTtsCallbackCount = 0;
            // The request list is created here, before recallTTSFromApi adds to it.
            recallTtsAsyncTaskArray = new ArrayList<>();

            recallTTSFromApi();
        }
    }

    public void recallTTSFromApi() {
        // Covers the first eight playlist entries, including the unchanged name at position 1.
        // None of these names is whitelisted, so all eight are requested and the fixed target is
        // 8.
        for (int i = 0; i < 8; i++) {
            HashMap<String, String> tts_text_map = ttsTextArray.get(i);
            final String send_text = tts_text_map.get("tts_text");
            final String file_name = tts_text_map.get("filename");

            if (checkLocalSave(file_name)) {
                recallTtsCallbackCount++;
                // With lastStatus at SUCCESS no checkApiStatus pattern matches, so this call has
                // no effect on the main chain.
                if (recallTtsCallbackCount == 8) {
                    recallTtsAsyncTaskArray = null;
                    recallTtsCallbackCount = 0;

                    recallTtsStatus = API_IS_SUCCESS;
                    checkApiStatus();
                }
            } else {
                TTSAsyncTask recallSingleTtsAsyncTask = new TTSAsyncTask(mParentActivity, send_text, file_name, 2);

                recallSingleTtsAsyncTask.setOnCallbackListener(new TaskCallBackIf() {
                    @Override
                    public void callBack(Object arg, Intent intent) {
                        if (!intent.getBooleanExtra("intent_result", false)) {
                            if (intent.getBooleanExtra("intent_result_cancel", false)) {
                                L.d("get finish tts api is canceled");
                                recallTtsStatus = API_IS_NOT_GETTING;
                            } else {
                                L.d("can't get finish tts");
                                recallTtsStatus = API_IS_FAILED;
                                recallTtsCallbackCount = 0;
                            }
                        } else {
                            TTS tts = intent.getParcelableExtra("intent_result_object");
                            if (tts == null) {
                                // The network path only sets recallTtsStatus; progress is read
                                // through getRecallApiStatus.
                                recallTtsCallbackCount++;
                                if (recallTtsCallbackCount == 8) {
                                    L.d("get all finish tts");
                                    recallTtsStatus = API_IS_SUCCESS;
                                    recallTtsAsyncTaskArray = null;
                                    recallTtsCallbackCount = 0;
                                }
                            } else {
                                L.d("can't get finish tts : " + tts.data.errorCode + "," + tts.data.errorMessage);
                                recallTtsStatus = API_IS_FAILED;
                                recallTtsCallbackCount = 0;
                            }
                        }
                    }
                });
                recallTtsAsyncTaskArray.add(recallSingleTtsAsyncTask);

                recallSingleTtsAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    public int getRecallApiStatus() {
        return recallTtsStatus;
    }

    public void resetRecallApi() {
        // Returns the refresh to NOT_GETTING so getNewGreeting can run again; the request list is
        // left as it is.
        recallTtsStatus = API_IS_NOT_GETTING;
        recallTtsCallbackCount = 0;
    }

    public String getUsername() {
        return usernameText;
    }

    public String getYearText() {
        return yearText;
    }

    public String getMonthText() {
        return monthText;
    }

    public String getDayText() {
        return dayText;
    }

    public String getWeekOfTodayText() {
        // Weekday text in parentheses, e.g. "(月曜日)"; "()" before the clock has been read.
        return "(" + weekOfTodayText + ")";
    }

    public String getWeekOfTomorrowText() {
        return "(" + weekOfTomorrowText + ")";
    }

    public String getStatesText() {
        // Name for the area code in use, which may be the stored code, a geocoded one or 13.
        return NewsUtil.getStatesText(StatesCodeConfig);
    }

    public int getWeatherOrder() {
        // Returned for callers; ttsTextArrayBuild places weather first without reading it.
        return WeatherOrderConfig;
    }

    public Weather getWeathers() {
        return weather;
    }

    public int getArticleOrder() {
        return ArticleOrderConfig;
    }

    public Article getArticles() {
        return article;
    }

    public int getArticleNumber() {
        // The final count after checkRecallArticle, which may exceed getArticleNumb's first
        // estimate.
        return ArticleNumber;
    }

    public int getWeatherNumbersOrder() {
        return NumbersOrderConfig;
    }

    public boolean getWeatherNumbersIsRead() {
        return NumbersIsReadConfig;
    }

    public boolean getWeatherNumbersUmbrellaIsRead() {
        return NumbersUmbrellaConfig;
    }

    public boolean getWeatherNumbersLaundryIsRead() {
        return NumbersLaundryConfig;
    }

    public boolean getWeatherNumbersParasolIsRead() {
        return NumbersParasolConfig;
    }

    public WeatherNumber getWeatherNumbers() {
        return weatherNumber;
    }

    public int getFortuneOrder() {
        return FortuneOrderConfig;
    }

    public boolean getFortuneIsRead() {
        return FortuneIsReadConfig;
    }

    public Fortune getFortunes() {
        // Set in single-sign mode once a response arrives; null in ranking mode or when fortune is
        // off.
        return fortune;
    }

    public String getFortuneTitleText() {
        // Empty in ranking mode.
        return fortuneTitleText;
    }

    public String getFortuneMainText() {
        return fortuneMainText;
    }

    public FortuneRanking getFortuneRankings() {
        // Set when FortuneCodeConfig is 0 and a ranking response arrived; null otherwise.
        return fortuneRanking;
    }

    public int getTrashOrder() {
        return TrashOrderConfig;
    }

    public boolean getTrashIsRead() {
        return TrashIsReadConfig;
    }

    public NewsCustomizeSettings.NewsSettingsArray.NewsSettings.NewsSettingsTrash getTrashes() {
        // Null when trash is not read or when no day has a named category.
        return TrashConfig;
    }

    public ArrayList<String> getTrashToday() {
        // Plain names in spoken order, without separators; null until getTrash builds them.
        return trashTodayText;
    }

    public ArrayList<String> getTrashTomorrow() {
        return trashTomorrowText;
    }

    public int getWeatherPercentage() {
        // Rounded up, so the five percentages may add up to more than 100.
        return WeatherPercentage;
    }

    public int getArticlePercentage() {
        return ArticlePercentage;
    }

    public int getNumbersPercentage() {
        return NumbersPercentage;
    }

    public int getFortunePercentage() {
        return FortunePercentage;
    }

    public int getTrashPercentage() {
        return TrashPercentage;
    }

    public int getMediaTotalTime() {
        // Sum of the five section times, in whole seconds.
        return mediaTotalTime;
    }

    public ArrayList<HashMap<String, String>> getTtsTextArray() {
        // Null until ttsTextArrayBuild runs; getNewGreeting later replaces maps in this same list.
        return ttsTextArray;
    }
}
