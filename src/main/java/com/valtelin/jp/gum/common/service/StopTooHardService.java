/*
 * Keeps a per-user usage limit (an enabled flag plus hours and minutes) as a JSON string in shared
 * preferences, and tells whether an alert should appear because less time than that limit has
 * passed since the last recorded moment. The constructor loads the current user's stored JSON,
 * savePreference overwrites the fields and writes them back, and saveLastTime records the current
 * time under a second per-user key. isShowAlert compares the minutes elapsed since that time with
 * the limit and, only when it returns true, fills the remaining hour and minute fields.
 */
package com.valtelin.jp.gum.common.service;

import android.content.Context;

import com.valtelin.jp.gum.common.Utils.SharedPreferenceUtil;
import com.valtelin.jp.gum.common.Utils.Utils;

import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.json.JSONException;
import org.json.JSONObject;

public class StopTooHardService {

    private final Context mContext;
    private SharedPreferenceUtil mSharedPreferenceUtil;

    /**
     * Defaults kept when nothing is stored or a key is absent: disabled, with a limit of 0 hours
     * 30 minutes.
     */
    private boolean mIsEnable = false;
    private int mHour = 0;
    private int mMinutes = 30;
    /**
     * Set only by isShowAlert when it returns true; otherwise they keep their earlier values.
     */
    private int mRemainingHour = 0;
    private int mRemainingMinutes = 0;
    //小文字・大文字直さないで！
    private static enum StopTooHardEnum {
        /**
         * Constant names are used as the JSON keys via name(), so renaming one makes parseJson
         * ignore settings already saved.
         */
        is_enable, hour, minutes
    }

    public StopTooHardService(Context context) {
        mContext = context;
        mSharedPreferenceUtil = new SharedPreferenceUtil(mContext);
        // An empty string means nothing has been saved for this user yet, so the defaults stay.
        String setting = mSharedPreferenceUtil.get("pref_stop_too_hard"+Utils.getCurrentUserId(mContext), "");
        if (!setting.equals("")) {
            parseJson(setting);
        }
    }

    public void savePreference(boolean isEnable, int hour, int minutes) {
        mIsEnable = isEnable;
        mHour = hour;
        mMinutes = minutes;
        mSharedPreferenceUtil.set("pref_stop_too_hard"+Utils.getCurrentUserId(mContext), asJsonString());
    }

    public void saveLastTime(){
        DateTime nowTime = new DateTime();
        mSharedPreferenceUtil.set("pref_stop_too_hard_last_time" + Utils.getCurrentUserId(mContext), nowTime.getMillis());
    }

    public int getHour() {
        return mHour;
    }

    public int getMinutes() {
        return mMinutes;
    }

    public int getRemainingHour() {
        return mRemainingHour;
    }

    public int getRemainingMinutes() {
        return mRemainingMinutes;
    }

    public boolean isEnable() {
        return mIsEnable;
    }

    public boolean isShowAlert() {
        boolean isShowAlert = false;
        // -1 means saveLastTime never ran for this user, which yields no alert.
        Long lastTime = mSharedPreferenceUtil.get("pref_stop_too_hard_last_time" + Utils.getCurrentUserId(mContext), -1l);
        if (lastTime != -1) {
            DateTime pastDateTime = new DateTime(lastTime);
            DateTime nowTime = new DateTime();
            Duration d = new Duration(pastDateTime, nowTime);
            // Elapsed time is truncated to whole minutes; with a 1 h 30 min limit and 5 min 50 s
            // elapsed, 5 < 90, so the alert shows and the remainder of 85 becomes 1 hour 25
            // minutes.
            if (d.getStandardMinutes() < asMinutes()) {
                isShowAlert = true;
                //AlertのMaxTimeとの差を時間と分に分ける
                int RemainingTime = asMinutes() - (int)d.getStandardMinutes();
                mRemainingHour = RemainingTime / 60;
                mRemainingMinutes = RemainingTime % 60;
            }
        }
        return isShowAlert;
    }

    private int asMinutes() {
        return mHour * 60 + mMinutes;
    }

    /**
     * Only keys present in the JSON overwrite fields; optBoolean and optInt give false or 0 for
     * values of the wrong type, and malformed JSON is logged with every field left as it was.
     */
    public void parseJson(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.has(StopTooHardEnum.is_enable.name())) {
                mIsEnable = jsonObject.optBoolean(StopTooHardEnum.is_enable.name());
            }
            if (jsonObject.has(StopTooHardEnum.hour.name())) {
                mHour = jsonObject.optInt(StopTooHardEnum.hour.name());
            }
            if (jsonObject.has(StopTooHardEnum.minutes.name())) {
                mMinutes = jsonObject.optInt(StopTooHardEnum.minutes.name());
            }
        } catch (JSONException ee) {
            ee.printStackTrace();
        }
    }

    public String asJsonString() {
        JSONObject obj = new JSONObject();
        try {
            obj.put(StopTooHardEnum.is_enable.name(), mIsEnable);
            obj.put(StopTooHardEnum.hour.name(), mHour);
            obj.put(StopTooHardEnum.minutes.name(), mMinutes);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return obj.toString();
    }
}
