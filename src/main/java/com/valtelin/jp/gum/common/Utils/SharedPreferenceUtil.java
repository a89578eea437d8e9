/*
 * Typed wrapper around one private SharedPreferences file named after this class's package,
 * together with the keys the app stores there. set and get pick the matching typed accessor from
 * the runtime type of the value or default, which covers String, Integer, Float, Boolean and Long.
 * A key has to be read with the same type it was written with, because SharedPreferences throws
 * ClassCastException when the types differ. Sign-in state relies on the "-1" and "" markers
 * written under the cookie and current-user keys.
 */
package com.valtelin.jp.gum.common.Utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferenceUtil {
	private SharedPreferences mPref;
    /**
     * Resolves to "com.valtelin.jp.gum.common.Utils", so every instance opens the same file.
     */
    private static final String PREF_KEY = SharedPreferenceUtil.class.getPackage().getName();
    
    public static final String PREF_APPLICATION_ID           = "pref_application_id";
    public static final String PREF_IS_FIRST                 = "pref_is_first";
    
    
    /**
     * These hold the stored sign-in credentials; "-1" in any of them means signed out.
     */
    public static final String spKeyCookieParentId        = "parent_id";
	public static final String spKeyCookieParentGpToken   = "parent_gpToken";
	public static final String spKeyCookieParentUserAccessToken  = "parent_userAccessToken";
	public static final String spKeyDeviseAddress         = "address";
	public static final String spKeyDeviseName            = "device_name";
    
	
	public static final String PREF_STOP_TOO_HARD            = "pref_stop_too_hard";
	public static final String PREF_STOP_TOO_HARD_LAST_TIME  = "pref_stop_too_hard_last_time";
	
	
    public static final String newsMyGetWeatherStatesCode  = "news_weather_get_states";
    public static final String newsMyWeatherNumberLaundryConfig = "news_weather_number_laundry";
    public static final String newsMyWeatherNumberParasolConfig = "news_weather_number_parasol";
    public static final String newsMyWeatherNumberUmbrellaConfig= "news_weather_number_umbrella";
    public static final String newsMyWeatherStatesCode     = "news_weather_states_code";
    public static final String newsMyFortuneSignCode      = "news_fortune_sign_code";    
    public static final String newsMyTrashJson = "news_trash_json";
    
    
    /**
     * Each of these holds the JSON of the matching API result saved during sign-in.
     */
    public static final String API_USER_TOKEN = "api_user_token";
    public static final String API_USER_INFO  = "api_user_info";
    public static final String API_NEWS_INFO  = "api_news_info";
    public static final String API_NEWS_UNREAD_COUNT = "api_news_unread_count";
    public static final String API_BRUSH_CHENGE      = "api_brush_chenge";
    public static final String API_CURRENT_USER      = "api_current_user";
    
    public static final String TUTORIAL_PLAY_FREE      = "tutorial_play_free_";
    public static final String TUTORIAL_PLAY_MUSIC_LIB = "tutorial_play_musiclib_";
    public static final String TUTORIAL_PLAY_HOME      = "tutorial_play_home_";
    public static final String TUTORIAL_PLAY_MOUTHCHECK= "tutorial_play_mouthcheck_";
     
    
	public static final String NEWS_CUSTOMIZE_SETTINGS_JSON = "news_customize_settings_json"; 

	public SharedPreferenceUtil(Context context) {
		mPref = context.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);
	}

	// Saves a value to SharedPreferences
	public <T> void set(String key, T val) {
		final SharedPreferences.Editor editor = mPref.edit();

		if (val instanceof String) {
			editor.putString(key, (String) val);
		} else if (val instanceof Integer) {
			editor.putInt(key, (Integer) val);
		} else if (val instanceof Float) {
			editor.putFloat(key, (Float) val);
		} else if (val instanceof Boolean) {
			editor.putBoolean(key, (Boolean) val);
		} else if (val instanceof Long) {
			editor.putLong(key, (Long) val);
		}

		// commit writes synchronously on the calling thread and returns once the change is stored.
		editor.commit();
	}

	// Reads a value from SharedPreferences
	public <T> T get(String key, T defVal) {
		T result = null;

		if (defVal instanceof String) {
			result = (T) (mPref.getString(key, (String) defVal));
		} else if (defVal instanceof Integer) {
			result = (T) (Integer) (mPref.getInt(key, (Integer) defVal));
		} else if (defVal instanceof Float) {
			result = (T) (Float) (mPref.getFloat(key, (Float) defVal));
		} else if (defVal instanceof Boolean) {
			result = (T) (Boolean) (mPref.getBoolean(key, (Boolean) defVal));
		} else if (defVal instanceof Long) {
			result = (T) (Long) (mPref.getLong(key, (Long) defVal));
		}

		return result;
	}
}
