/*
 * Static lookup tables that turn small integer codes into prefecture names, weekday names,
 * star-sign names, trash schedule labels, layout view ids and drawable resource ids, plus a helper
 * that reads the screen size. Arrays in the same group (prefectures, fortunes, trash frequency)
 * are parallel: the same index refers to the same item in each, so reordering or inserting in one
 * without the others breaks every lookup in that group. Prefecture, fortune and weather codes are
 * 1-based and are shifted by one before indexing, while trash frequency codes and digit codes
 * index directly from zero. Every table is static and final, and no method changes shared state.
 * An out-of-range code is not checked and throws ArrayIndexOutOfBoundsException.
 */
package com.valtelin.jp.mouthnews.Utils;

import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;

import com.valtelin.jp.mouthnews.R;

import java.lang.reflect.Method;
import java.util.Calendar;

public class NewsUtil {

    /**
     * Short display names for the 47 prefectures; prefecture code n is stored at index n-1, in the
     * same order as states_search, states_area_id and states_check_id.
     */
    private final static String[] states = {
            "北海道", "青森", "岩手", "宮城", "秋田", "山形", "福島", "茨城", "栃木", "群馬",
            "埼玉", "千葉", "東京", "神奈川", "新潟", "富山", "石川", "福井", "山梨",
            "長野", "岐阜", "静岡", "愛知", "三重", "滋賀", "京都", "大阪", "兵庫", "奈良",
            "和歌山", "鳥取", "島根", "岡山", "広島", "山口", "徳島", "香川", "愛媛", "高知",
            "福岡", "佐賀", "長崎", "熊本", "大分", "宮崎", "鹿児島", "沖縄"
    };

    /**
     * Full official names used only for substring matching in getStatesCode; they carry the 県/都/府
     * suffix where the display names do not, and the first entry has no suffix.
     */
    private final static String[] states_search = {
            "北海道", "青森県", "岩手県", "宮城県", "秋田県", "山形県", "福島県", "茨城県", "栃木県", "群馬県",
            "埼玉県", "千葉県", "東京都", "神奈川県", "新潟県", "富山県", "石川県", "福井県", "山梨県",
            "長野県", "岐阜県", "静岡県", "愛知県", "三重県", "滋賀県", "京都府", "大阪府", "兵庫県", "奈良県",
            "和歌山県", "鳥取県", "島根県", "岡山県", "広島県", "山口県", "徳島県", "香川県", "愛媛県", "高知県",
            "福岡県", "佐賀県", "長崎県", "熊本県", "大分県", "宮崎県", "鹿児島県", "沖縄県"
    };

    /**
     * Layout ids of each prefecture's row in the settings screen, indexed by prefecture code minus
     * one.
     */
    private final static int[] states_area_id = {
            R.id.settings_news_customize_prefectures_hokkaido_area,
            R.id.settings_news_customize_prefectures_aomoriken_area,
            R.id.settings_news_customize_prefectures_iwateken_area,
            R.id.settings_news_customize_prefectures_miyagiken_area,
            R.id.settings_news_customize_prefectures_akitaken_area,
            R.id.settings_news_customize_prefectures_yamagataken_area,
            R.id.settings_news_customize_prefectures_hukushimaken_area,
            R.id.settings_news_customize_prefectures_ibarakiken_area,
            R.id.settings_news_customize_prefectures_tochigiken_area,
            R.id.settings_news_customize_prefectures_gunmaken_area,
            R.id.settings_news_customize_prefectures_saitamaken_area,
            R.id.settings_news_customize_prefectures_chibaken_area,
            R.id.settings_news_customize_prefectures_tokyoto_area,
            R.id.settings_news_customize_prefectures_kanagawaken_area,
            R.id.settings_news_customize_prefectures_niigataken_area,
            R.id.settings_news_customize_prefectures_toyamaken_area,
            R.id.settings_news_customize_prefectures_ishikawaken_area,
            R.id.settings_news_customize_prefectures_fukuiken_area,
            R.id.settings_news_customize_prefectures_yamanashiken_area,
            R.id.settings_news_customize_prefectures_naganoken_area,
            R.id.settings_news_customize_prefectures_gifuken_area,
            R.id.settings_news_customize_prefectures_shizuokaken_area,
            R.id.settings_news_customize_prefectures_aichiken_area,
            R.id.settings_news_customize_prefectures_mieken_area,
            R.id.settings_news_customize_prefectures_shigaken_area,
            R.id.settings_news_customize_prefectures_kyotofu_area,
            R.id.settings_news_customize_prefectures_osakafu_area,
            R.id.settings_news_customize_prefectures_hyogoken_area,
            R.id.settings_news_customize_prefectures_naraken_area,
            R.id.settings_news_customize_prefectures_wakayamaken_area,
            R.id.settings_news_customize_prefectures_tottoriken_area,
            R.id.settings_news_customize_prefectures_shimaneken_area,
            R.id.settings_news_customize_prefectures_okayamaken_area,
            R.id.settings_news_customize_prefectures_hiroshimaken_area,
            R.id.settings_news_customize_prefectures_yamaguchiken_area,
            R.id.settings_news_customize_prefectures_tokushimaken_area,
            R.id.settings_news_customize_prefectures_kagawaken_area,
            R.id.settings_news_customize_prefectures_ehimeken_area,
            R.id.settings_news_customize_prefectures_kochiken_area,
            R.id.settings_news_customize_prefectures_fukuokaken_area,
            R.id.settings_news_customize_prefectures_sagaken_area,
            R.id.settings_news_customize_prefectures_nagasakiken_area,
            R.id.settings_news_customize_prefectures_kumamotoken_area,
            R.id.settings_news_customize_prefectures_ooitaken_area,
            R.id.settings_news_customize_prefectures_miyazakiken_area,
            R.id.settings_news_customize_prefectures_kagoshimaken_area,
            R.id.settings_news_customize_prefectures_okinawaken_area
    };

    /**
     * Layout ids of the check mark inside each prefecture row, in the same order as
     * states_area_id.
     */
    private final static int[] states_check_id = {
            R.id.settings_news_customize_prefectures_hokkaido_area_check,
            R.id.settings_news_customize_prefectures_aomoriken_area_check,
            R.id.settings_news_customize_prefectures_iwateken_area_check,
            R.id.settings_news_customize_prefectures_miyagiken_area_check,
            R.id.settings_news_customize_prefectures_akitaken_area_check,
            R.id.settings_news_customize_prefectures_yamagataken_area_check,
            R.id.settings_news_customize_prefectures_hukushimaken_area_check,
            R.id.settings_news_customize_prefectures_ibarakiken_area_check,
            R.id.settings_news_customize_prefectures_tochigiken_area_check,
            R.id.settings_news_customize_prefectures_gunmaken_area_check,
            R.id.settings_news_customize_prefectures_saitamaken_area_check,
            R.id.settings_news_customize_prefectures_chibaken_area_check,
            R.id.settings_news_customize_prefectures_tokyoto_area_check,
            R.id.settings_news_customize_prefectures_kanagawaken_area_check,
            R.id.settings_news_customize_prefectures_niigataken_area_check,
            R.id.settings_news_customize_prefectures_toyamaken_area_check,
            R.id.settings_news_customize_prefectures_ishikawaken_area_check,
            R.id.settings_news_customize_prefectures_fukuiken_area_check,
            R.id.settings_news_customize_prefectures_yamanashiken_area_check,
            R.id.settings_news_customize_prefectures_naganoken_area_check,
            R.id.settings_news_customize_prefectures_gifuken_area_check,
            R.id.settings_news_customize_prefectures_shizuokaken_area_check,
            R.id.settings_news_customize_prefectures_aichiken_area_check,
            R.id.settings_news_customize_prefectures_mieken_area_check,
            R.id.settings_news_customize_prefectures_shigaken_area_check,
            R.id.settings_news_customize_prefectures_kyotofu_area_check,
            R.id.settings_news_customize_prefectures_osakafu_area_check,
            R.id.settings_news_customize_prefectures_hyogoken_area_check,
            R.id.settings_news_customize_prefectures_naraken_area_check,
            R.id.settings_news_customize_prefectures_wakayamaken_area_check,
            R.id.settings_news_customize_prefectures_tottoriken_area_check,
            R.id.settings_news_customize_prefectures_shimaneken_area_check,
            R.id.settings_news_customize_prefectures_okayamaken_area_check,
            R.id.settings_news_customize_prefectures_hiroshimaken_area_check,
            R.id.settings_news_customize_prefectures_yamaguchiken_area_check,
            R.id.settings_news_customize_prefectures_tokushimaken_area_check,
            R.id.settings_news_customize_prefectures_kagawaken_area_check,
            R.id.settings_news_customize_prefectures_ehimeken_area_check,
            R.id.settings_news_customize_prefectures_kochiken_area_check,
            R.id.settings_news_customize_prefectures_fukuokaken_area_check,
            R.id.settings_news_customize_prefectures_sagaken_area_check,
            R.id.settings_news_customize_prefectures_nagasakiken_area_check,
            R.id.settings_news_customize_prefectures_kumamotoken_area_check,
            R.id.settings_news_customize_prefectures_ooitaken_area_check,
            R.id.settings_news_customize_prefectures_miyazakiken_area_check,
            R.id.settings_news_customize_prefectures_kagoshimaken_area_check,
            R.id.settings_news_customize_prefectures_okinawaken_area_check
    };

    /**
     * Weekday names starting with Sunday, so Calendar.DAY_OF_WEEK values 1 (SUNDAY) to 7
     * (SATURDAY) map to indexes 0 to 6 after subtracting one.
     */
    private final static String[] weeks = {"日曜日", "月曜日", "火曜日", "水曜日", "木曜日", "金曜日", "土曜日"};

    /**
     * The twelve star-sign names; fortune code 1 to 12 is stored at index code minus one, matching
     * fortunes_area_id and fortunes_check_id.
     */
    private final static String[] fortunes = {
            "おひつじ座", "おうし座", "ふたご座", "かに座", "しし座",
            "おとめ座", "てんびん座", "さそり座", "いて座", "やぎ座",
            "みずがめ座", "うお座"
    };

    /**
     * Row ids for the twelve star signs, parallel to fortunes.
     */
    private final static int[] fortunes_area_id = {
            R.id.settings_news_customize_fortune_aries_area,
            R.id.settings_news_customize_fortune_taurus_area,
            R.id.settings_news_customize_fortune_gemini_area,
            R.id.settings_news_customize_fortune_cancer_area,
            R.id.settings_news_customize_fortune_leo_area,
            R.id.settings_news_customize_fortune_virgo_area,
            R.id.settings_news_customize_fortune_libra_area,
            R.id.settings_news_customize_fortune_scorpio_area,
            R.id.settings_news_customize_fortune_sagittarius_area,
            R.id.settings_news_customize_fortune_capricorn_area,
            R.id.settings_news_customize_fortune_aquarius_area,
            R.id.settings_news_customize_fortune_pisces_area
    };

    /**
     * Check-mark ids for the twelve star signs, parallel to fortunes_area_id.
     */
    private final static int[] fortunes_check_id = {
            R.id.settings_news_customize_fortune_aries_area_check,
            R.id.settings_news_customize_fortune_taurus_area_check,
            R.id.settings_news_customize_fortune_gemini_area_check,
            R.id.settings_news_customize_fortune_cancer_area_check,
            R.id.settings_news_customize_fortune_leo_area_check,
            R.id.settings_news_customize_fortune_virgo_area_check,
            R.id.settings_news_customize_fortune_libra_area_check,
            R.id.settings_news_customize_fortune_scorpio_area_check,
            R.id.settings_news_customize_fortune_sagittarius_area_check,
            R.id.settings_news_customize_fortune_capricorn_area_check,
            R.id.settings_news_customize_fortune_aquarius_area_check,
            R.id.settings_news_customize_fortune_pisces_area_check
    };

    /**
     * Seven schedule labels indexed directly by a zero-based frequency code: 0 is every week, 1 to
     * 5 are the first to fifth week, 6 is once every two weeks.
     */
    private final static String[] trash_frequency = {"毎週", "第一週", "第二週", "第三週", "第四週", "第五週", "二週間に一度"};

    /**
     * Row ids for the seven frequency choices, parallel to trash_frequency.
     */
    private final static int[] trash_frequency_area_id = {
            R.id.settings_news_customize_trash_week_type_every_week,
            R.id.settings_news_customize_trash_week_type_first_week,
            R.id.settings_news_customize_trash_week_type_second_week,
            R.id.settings_news_customize_trash_week_type_third_week,
            R.id.settings_news_customize_trash_week_type_forth_week,
            R.id.settings_news_customize_trash_week_type_fifth_week,
            R.id.settings_news_customize_trash_week_type_once_two_weeks
    };

    /**
     * Check-mark ids for the seven frequency choices, parallel to trash_frequency_area_id.
     */
    private final static int[] trash_frequency_check_id = {
            R.id.settings_news_customize_trash_week_type_every_week_check,
            R.id.settings_news_customize_trash_week_type_first_week_check,
            R.id.settings_news_customize_trash_week_type_second_week_check,
            R.id.settings_news_customize_trash_week_type_third_week_check,
            R.id.settings_news_customize_trash_week_type_forth_week_check,
            R.id.settings_news_customize_trash_week_type_fifth_week_check,
            R.id.settings_news_customize_trash_week_type_once_two_weeks_check
    };

    /**
     * Twenty-eight weather icons; weather code 1 selects icon_01 at index 0 and code 28 selects
     * icon_28 at index 27.
     */
    private final static int[] weathers_drawable = {
            R.drawable.news_weather_icon_01,
            R.drawable.news_weather_icon_02,
            R.drawable.news_weather_icon_03,
            R.drawable.news_weather_icon_04,
            R.drawable.news_weather_icon_05,
            R.drawable.news_weather_icon_06,
            R.drawable.news_weather_icon_07,
            R.drawable.news_weather_icon_08,
            R.drawable.news_weather_icon_09,
            R.drawable.news_weather_icon_10,
            R.drawable.news_weather_icon_11,
            R.drawable.news_weather_icon_12,
            R.drawable.news_weather_icon_13,
            R.drawable.news_weather_icon_14,
            R.drawable.news_weather_icon_15,
            R.drawable.news_weather_icon_16,
            R.drawable.news_weather_icon_17,
            R.drawable.news_weather_icon_18,
            R.drawable.news_weather_icon_19,
            R.drawable.news_weather_icon_20,
            R.drawable.news_weather_icon_21,
            R.drawable.news_weather_icon_22,
            R.drawable.news_weather_icon_23,
            R.drawable.news_weather_icon_24,
            R.drawable.news_weather_icon_25,
            R.drawable.news_weather_icon_26,
            R.drawable.news_weather_icon_27,
            R.drawable.news_weather_icon_28
    };

    /**
     * Three trash icons; index 2 is the fallback used for any key that is not one of the two named
     * kinds.
     */
    private final static int[] trash_drawable = {
            R.drawable.news_trash_icon_combustible,
            R.drawable.news_trash_icon_incombustible,
            R.drawable.news_trash_icon_othertrash
    };

    /**
     * Date digit images indexed by the digit value itself, 0 to 9.
     */
    private final static int[] date_number_drawable = {
            R.drawable.news_date_numb_0,
            R.drawable.news_date_numb_1,
            R.drawable.news_date_numb_2,
            R.drawable.news_date_numb_3,
            R.drawable.news_date_numb_4,
            R.drawable.news_date_numb_5,
            R.drawable.news_date_numb_6,
            R.drawable.news_date_numb_7,
            R.drawable.news_date_numb_8,
            R.drawable.news_date_numb_9
    };

    /**
     * Temperature digit images indexed by the digit value, 0 to 9.
     */
    private final static int[] temperature_number_drawable = {
            R.drawable.news_temperature_numb_0,
            R.drawable.news_temperature_numb_1,
            R.drawable.news_temperature_numb_2,
            R.drawable.news_temperature_numb_3,
            R.drawable.news_temperature_numb_4,
            R.drawable.news_temperature_numb_5,
            R.drawable.news_temperature_numb_6,
            R.drawable.news_temperature_numb_7,
            R.drawable.news_temperature_numb_8,
            R.drawable.news_temperature_numb_9
    };

    /**
     * Timer digit images indexed by the digit value, 0 to 9.
     */
    private final static int[] timer_number_drawable = {
            R.drawable.news_timer_time_0,
            R.drawable.news_timer_time_1,
            R.drawable.news_timer_time_2,
            R.drawable.news_timer_time_3,
            R.drawable.news_timer_time_4,
            R.drawable.news_timer_time_5,
            R.drawable.news_timer_time_6,
            R.drawable.news_timer_time_7,
            R.drawable.news_timer_time_8,
            R.drawable.news_timer_time_9
    };

    /**
     * Takes a 1-based prefecture code in 1 to 47; for example code 13 reads states[12], the short
     * name for Tokyo.
     */
    public static String getStatesText(int states_code) {
        return states[states_code - 1];
    }

    public static int getStatesCode(String address) {
        // Starts at 13, the position of 東京都 in states_search, so an address that matches no
        // prefecture, including an empty string, resolves to Tokyo.
        int states_code = 13;
        // The loop does not stop at the first hit, so when an address contains more than one full
        // prefecture name the one listed latest in states_search wins; a null address throws
        // NullPointerException on contains.
        for (int i = 0; i < states_search.length; i++) {
            if (address.contains(states_search[i])) {
                // Converts the zero-based array index into the 1-based code the other prefecture
                // getters expect.
                states_code = i + 1;
            }
        }

        return states_code;
    }

    /**
     * Hands out the internal array itself, so a caller that writes into it changes the table for
     * every later lookup.
     */
    public static int[] getStatesCheckIds() {
        return states_check_id;
    }

    /**
     * Takes a 1-based prefecture code, matching the code produced by getStatesCode.
     */
    public static int getStatesAreaId(int states_code) {
        return states_area_id[states_code - 1];
    }

    /**
     * Takes a 1-based prefecture code; the same id also appears at that position in the array from
     * getStatesCheckIds.
     */
    public static int getStatesCheckId(int states_code) {
        return states_check_id[states_code - 1];
    }

    /**
     * Expects a Calendar.DAY_OF_WEEK style value from 1 to 7, and also accepts 8 (SATURDAY plus
     * one), which wraps to index 0 so the day after Saturday reads as Sunday; for example 7 gives
     * index 6 (土曜日) and 8 gives index 0 (日曜日). Values below 1 or above 8 throw.
     */
    public static String getWeekText(int week_code) {
        int weeks_index = week_code - 1;
        if (week_code == Calendar.SATURDAY + 1) {
            weeks_index = 0;
        }
        return weeks[weeks_index];
    }

    /**
     * Takes a 1-based fortune code from 1 to 12.
     */
    public static String getFortuneText(int fortune_code) {
        return fortunes[fortune_code - 1];
    }

    /**
     * Returns the internal array itself, not a copy.
     */
    public static int[] getFortuneCheckIds() {
        return fortunes_check_id;
    }

    /**
     * Takes a 1-based fortune code, so code 1 gives the first row id.
     */
    public static int getFortuneAreaId(int fortune_code) {
        return fortunes_area_id[fortune_code - 1];
    }

    /**
     * Takes a 1-based fortune code, parallel to getFortuneAreaId.
     */
    public static int getFortuneCheckId(int fortune_code) {
        return fortunes_check_id[fortune_code - 1];
    }

    /**
     * Takes a 1-based weather code from 1 to 28.
     */
    public static int getWeatherDrawable(int weather_code) {
        return weathers_drawable[weather_code - 1];
    }

    /**
     * Matches the key exactly and case-sensitively; a null key throws NullPointerException because
     * switch on a String dereferences it.
     */
    public static int getTrashDrawable(String trash_key) {
        // Preset to the fallback icon so any unmatched key, such as "combustible" in lower case,
        // falls through the default branch unchanged.
        int trash = trash_drawable[2];
        switch (trash_key) {
            case "Combustible":
                trash = trash_drawable[0];
                break;
            case "Incombustible":
                trash = trash_drawable[1];
                break;
            default:
                break;
        }
        return trash;
    }

    /**
     * Unlike the prefecture and fortune getters, the frequency code is zero-based and used as the
     * index without adjustment, valid from 0 to 6.
     */
    public static String getTrashFrequencyText(final int frequency_code) {
        return trash_frequency[frequency_code];
    }

    /**
     * Returns the internal array itself, not a copy.
     */
    public static int[] getTrashFrequencyCheckIds() {
        return trash_frequency_check_id;
    }

    /**
     * Zero-based frequency code, same indexing as getTrashFrequencyText.
     */
    public static int getTrashFrequencyAreaId(final int frequency_code) {
        return trash_frequency_area_id[frequency_code];
    }

    /**
     * Zero-based frequency code, same indexing as getTrashFrequencyText.
     */
    public static int getTrashFrequencyCheckId(final int frequency_code) {
        return trash_frequency_check_id[frequency_code];
    }

    /**
     * Accepts only a single digit 0 to 9; multi-digit numbers must be split into digits before
     * calling, one image per digit.
     */
    public static int getDateNumbDrawable(int date_code) {
        return date_number_drawable[date_code];
    }

    /**
     * Same single-digit rule as getDateNumbDrawable, but selects from the temperature digit set.
     */
    public static int getTemperatureNumbDrawable(int date_code) {
        return temperature_number_drawable[date_code];
    }

    /**
     * Same single-digit rule, selecting from the timer digit set.
     */
    public static int getTimerTimeDrawable(int time_code) {
        return timer_number_drawable[time_code];
    }

    /**
     * Returns the display size, calling Display.getSize via reflection and
     * falling back to getWidth/getHeight if that fails.
     */
    public static Point overrideGetSize(Context context) {
        // Reads the default display from the window manager obtained through the context.
        Display display = ((WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();
        // Created empty so the reflective call can fill its x and y in place.
        Point size = new Point();
        // Looks up Display.getSize(Point) by name at run time; if the class or method cannot be
        // found or the call fails, any Exception is caught and the fallback below is used instead.
        try {
            // try to get display size first
            Class<Display> displayClass = Display.class;
            Class pointClass = Class.forName("android.graphics.Point");
            Method newGetSize = displayClass.getMethod("getSize", pointClass);
            // getSize writes the display width into size.x and the height into size.y rather than
            // returning a value.
            newGetSize.invoke(display, size);
        } catch (Exception e) {
            // Fallback path fills the same Point from getWidth and getHeight, so the caller
            // receives a filled Point on either path.
            size.x = display.getWidth();
            size.y = display.getHeight();
        }
        // Width and height come from the display, in pixels, from whichever branch ran.
        return size;
    }
}
