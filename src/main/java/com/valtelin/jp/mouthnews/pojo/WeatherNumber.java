/*
 * Holds a response made of a status code and a Data block with date, area, three optional
 * level-and-comment ratings under umbrella, parasol and laundry, and error fields, and carries it
 * through a Parcel as one JSON string. writeToParcel uses asJsonString, and the CREATOR's Parcel
 * constructor feeds the string to parseJson, which descends from the outer object to Data and then
 * to each rating class. Keys come from enum constant names, and each rating reads its keys through
 * its own enum, so one rating's keys can change without touching the others.
 */
package com.valtelin.jp.mouthnews.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class WeatherNumber implements Parcelable {
    private enum WeatherNumberEnum {
        status,
        data
    }
    private enum DataEnum {
        date,
        area,
        umbrella,
        parasol,
        laundry,
        error_code,
        error_message
    }
    private enum UmbrellaEnum {
        level,
        comment
    }
    private enum ParasolEnum {
        level,
        comment
    }
    private enum LaundryEnum {
        level,
        comment
    }

    /**
     * status stays 0 and data stays null until parseJson finds their keys.
     */
    public int status;
    public Data data;
    public WeatherNumber() {}

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(asJsonString());
    }

    private WeatherNumber(Parcel in){
        parseJson(in.readString());
    }

    /**
     * Only the JSONObject constructor throws JSONException here, so invalid text is logged and
     * both fields stay unchanged. A data key must hold an object, because optJSONObject returns
     * null otherwise and Data.parseJson would then call has() on null, which this catch does not
     * handle.
     */
    public void parseJson(String str) {
        JSONObject json;
        try {
            json = new JSONObject(str);
            if (json.has(WeatherNumberEnum.status.name())) {
                status = json.optInt(WeatherNumberEnum.status.name());
            }
            if (json.has(WeatherNumberEnum.data.name())) {
                Data d = new Data();
                d.parseJson(json.optJSONObject(WeatherNumberEnum.data.name()));
                data = d;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Needs data to be non-null; otherwise the call ends in a RuntimeException. A null umbrella,
     * parasol or laundry is left out.
     */
    public String asJsonString() {
        JSONObject json = new JSONObject();
        try {
            json.put(WeatherNumberEnum.status.name(), status);
            json.put(WeatherNumberEnum.data.name(), data.asJson());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return json.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<WeatherNumber> CREATOR = new Creator<WeatherNumber>() {
        public WeatherNumber createFromParcel(Parcel in) {
            return new WeatherNumber(in);
        }
        public WeatherNumber[] newArray(int size) {
            return new WeatherNumber[size];
        }
    };

    /**
     * Inner class tied to its WeatherNumber, created from outside as wn.new Data(); errorCode
     * stays -1 when error_code is absent.
     */
    public class Data {
        public int date;
        public int area;
        public Umbrella umbrella;
        public Parasol parasol;
        public Laundry laundry;
        public int errorCode = -1;
        public String errorMessage;
        /**
         * Creates a rating object only for keys that are present, so each of umbrella, parasol and
         * laundry is either null or freshly parsed. Int fields keep 0 when absent, and optInt also
         * gives 0 for values that are not numbers.
         */
        public void parseJson(JSONObject json) throws JSONException {
            if (json.has(DataEnum.date.name())) {
                date = json.optInt(DataEnum.date.name());
            }
            if (json.has(DataEnum.area.name())) {
                area = json.optInt(DataEnum.area.name());
            }
            if (json.has(DataEnum.umbrella.name())) {
                Umbrella u = new Umbrella();
                u.parseJson(json.optJSONObject(DataEnum.umbrella.name()));
                umbrella = u;
            }
            if (json.has(DataEnum.parasol.name())) {
                Parasol p = new Parasol();
                p.parseJson(json.optJSONObject(DataEnum.parasol.name()));
                parasol = p;
            }
            if (json.has(DataEnum.laundry.name())) {
                Laundry l = new Laundry();
                l.parseJson(json.optJSONObject(DataEnum.laundry.name()));
                laundry = l;
            }
            if (json.has(DataEnum.error_code.name())) {
                errorCode = json.optInt(DataEnum.error_code.name());
            }
            if (json.has(DataEnum.error_message.name())) {
                errorMessage = json.optString(DataEnum.error_message.name());
            }
        }
        /**
         * The null checks skip unset ratings, and on reading back the missing key leaves that
         * field null. For example, with only umbrella set the output has date, area, umbrella and
         * error_code, plus error_message only if it is non-null, and parsing it yields null
         * parasol and laundry.
         */
        public JSONObject asJson() throws JSONException {
            JSONObject json = new JSONObject();
            try {
                json.put(DataEnum.date.name(), date);
                json.put(DataEnum.area.name(), area);
                if (umbrella != null) json.put(DataEnum.umbrella.name(), umbrella.asJson());
                if (parasol != null) json.put(DataEnum.parasol.name(), parasol.asJson());
                if (laundry != null) json.put(DataEnum.laundry.name(), laundry.asJson());
                json.put(DataEnum.error_code.name(), errorCode);
                json.put(DataEnum.error_message.name(), errorMessage);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            return json;
        }
        /**
         * level stays 0 and comment null when their keys are missing; asJson always writes level
         * but writes comment only when it is non-null, since putting null removes the key.
         */
        public class Umbrella {
            public int level;
            public String comment;
            public void parseJson(JSONObject json) throws JSONException {
                if (json.has(UmbrellaEnum.level.name())) {
                    level = json.optInt(UmbrellaEnum.level.name());
                }
                if (json.has(UmbrellaEnum.comment.name())) {
                    comment = json.optString(UmbrellaEnum.comment.name());
                }
            }
            public JSONObject asJson() throws JSONException {
                JSONObject json = new JSONObject();
                try {
                    json.put(UmbrellaEnum.level.name(), level);
                    json.put(UmbrellaEnum.comment.name(), comment);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
                return json;
            }
        }
        /**
         * Same layout as Umbrella, but it reads and writes its keys through its own enum.
         */
        public class Parasol {
            public int level;
            public String comment;
            public void parseJson(JSONObject json) throws JSONException {
                if (json.has(ParasolEnum.level.name())) {
                    level = json.optInt(ParasolEnum.level.name());
                }
                if (json.has(ParasolEnum.comment.name())) {
                    comment = json.optString(ParasolEnum.comment.name());
                }
            }
            public JSONObject asJson() throws JSONException {
                JSONObject json = new JSONObject();
                try {
                    json.put(ParasolEnum.level.name(), level);
                    json.put(ParasolEnum.comment.name(), comment);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
                return json;
            }
        }
        /**
         * Same layout as Umbrella and Parasol, with its own enum for the keys.
         */
        public class Laundry {
            public int level;
            public String comment;
            public void parseJson(JSONObject json) throws JSONException {
                if (json.has(LaundryEnum.level.name())) {
                    level = json.optInt(LaundryEnum.level.name());
                }
                if (json.has(LaundryEnum.comment.name())) {
                    comment = json.optString(LaundryEnum.comment.name());
                }
            }
            public JSONObject asJson() throws JSONException {
                JSONObject json = new JSONObject();
                try {
                    json.put(LaundryEnum.level.name(), level);
                    json.put(LaundryEnum.comment.name(), comment);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
                return json;
            }
        }
    }
}
