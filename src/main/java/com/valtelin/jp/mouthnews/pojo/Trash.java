/*
 * Models a weekly schedule: each of the seven day fields holds a Week, and a Week has two lists,
 * system entries with a key and a name, and other entries with only a name. The whole tree goes
 * into a Parcel as one JSON string from asJsonString and is rebuilt by the private Parcel
 * constructor through parseJson, so both directions depend on the same enum-derived keys. Parsing
 * descends from Trash to Week to the detail classes, each reading its own JSONObject, and
 * serialising walks the same path and nests the results.
 */
package com.valtelin.jp.mouthnews.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Trash implements Parcelable {
    private enum TrashEnum {
        sunday, monday, tuesday,
        wednesday, thursday, friday, saturday
    }

    private enum WeekEnum {
        system, other
    }

    private enum SystemDetailEnum {
        key, name
    }

    private enum OtherDetailEnum {
        name
    }

    /**
     * Each day stays null until parseJson finds its key or a caller assigns it, and asJsonString
     * needs all seven to be set.
     */
    public Week sunday;
    public Week monday;
    public Week tuesday;
    public Week wednesday;
    public Week thursday;
    public Week friday;
    public Week saturday;
    public Trash() {}

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(asJsonString());
    }

    private Trash(Parcel in){
        parseJson(in.readString());
    }

    /**
     * Builds a fresh Week for each day key that is present, so a day missing from the input keeps
     * its earlier value, which is null on a new object. Only the JSONObject constructor throws
     * JSONException here, so invalid text is logged and no day changes.
     */
    public void parseJson(String str) {
        JSONObject json;
        try {
            json = new JSONObject(str);
            if (json.has(TrashEnum.sunday.name())) {
                Trash.Week w = new Trash.Week();
                w.parseJson(json.optJSONObject(TrashEnum.sunday.name()));
                sunday = w;
            }
            if (json.has(TrashEnum.monday.name())) {
                Trash.Week w = new Trash.Week();
                w.parseJson(json.optJSONObject(TrashEnum.monday.name()));
                monday = w;
            }
            if (json.has(TrashEnum.tuesday.name())) {
                Trash.Week w = new Trash.Week();
                w.parseJson(json.optJSONObject(TrashEnum.tuesday.name()));
                tuesday = w;
            }
            if (json.has(TrashEnum.wednesday.name())) {
                Trash.Week w = new Trash.Week();
                w.parseJson(json.optJSONObject(TrashEnum.wednesday.name()));
                wednesday = w;
            }
            if (json.has(TrashEnum.thursday.name())) {
                Trash.Week w = new Trash.Week();
                w.parseJson(json.optJSONObject(TrashEnum.thursday.name()));
                thursday = w;
            }
            if (json.has(TrashEnum.friday.name())) {
                Trash.Week w = new Trash.Week();
                w.parseJson(json.optJSONObject(TrashEnum.friday.name()));
                friday = w;
            }
            if (json.has(TrashEnum.saturday.name())) {
                Trash.Week w = new Trash.Week();
                w.parseJson(json.optJSONObject(TrashEnum.saturday.name()));
                saturday = w;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Every day must be non-null, because a null day makes asJson throw inside the try and the
     * exception is rethrown as a RuntimeException, so writeToParcel fails.
     */
    public String asJsonString() {
        JSONObject json = new JSONObject();
        try {
            json.put(TrashEnum.sunday.name(), sunday.asJson());
            json.put(TrashEnum.monday.name(), monday.asJson());
            json.put(TrashEnum.tuesday.name(), tuesday.asJson());
            json.put(TrashEnum.wednesday.name(), wednesday.asJson());
            json.put(TrashEnum.thursday.name(), thursday.asJson());
            json.put(TrashEnum.friday.name(), friday.asJson());
            json.put(TrashEnum.saturday.name(), saturday.asJson());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return json.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Trash> CREATOR = new Creator<Trash>() {
        public Trash createFromParcel(Parcel in) {
            return new Trash(in);
        }
        public Trash[] newArray(int size) {
            return new Trash[size];
        }
    };

    /**
     * Non-static inner class, so each Week belongs to a Trash instance and outside code must
     * create it as trash.new Week(); its two lists start empty and are never null.
     */
    public class Week {
        public ArrayList<SystemDetail> systems = new ArrayList<SystemDetail>();
        public ArrayList<OtherDetail> others = new ArrayList<OtherDetail>();
        /**
         * Appends to the existing lists instead of replacing them, so parsing twice into one Week
         * duplicates entries; Trash.parseJson avoids this by always using a new Week. Each key is
         * expected to hold an array of objects, because optJSONArray and optJSONObject return null
         * otherwise.
         */
        public void parseJson(JSONObject json) throws JSONException {
            if (json.has(WeekEnum.system.name())) {
                JSONArray sArray = json.optJSONArray(WeekEnum.system.name());
                for (int i = 0; i < sArray.length(); i++) {
                    SystemDetail sdetail = new SystemDetail();
                    sdetail.parseJson(sArray.optJSONObject(i));
                    systems.add(sdetail);
                }
            }
            if (json.has(WeekEnum.other.name())) {
                JSONArray sArray = json.optJSONArray(WeekEnum.other.name());
                for (int i = 0; i < sArray.length(); i++) {
                    OtherDetail odetail = new OtherDetail();
                    odetail.parseJson(sArray.optJSONObject(i));
                    others.add(odetail);
                }
            }
        }
        /**
         * Always writes both arrays, empty ones too, so a round trip keeps list lengths and order;
         * for example, two system entries and no others give a system array of two objects and
         * other as an empty array.
         */
        public JSONObject asJson() throws JSONException {
            JSONObject json = new JSONObject();
            try {
                JSONArray sArray = new JSONArray();
                for (SystemDetail weekDetail: systems) {
                    sArray.put(weekDetail.asJson());
                }
                json.put(WeekEnum.system.name(), sArray);
                JSONArray oArray = new JSONArray();
                for (OtherDetail oDetail: others) {
                    oArray.put(oDetail.asJson());
                }
                json.put(WeekEnum.other.name(), oArray);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            return json;
        }
        /**
         * A key or name missing from the input stays null, and a null value put into JSONObject
         * removes that key, so a round trip keeps it null.
         */
        public class SystemDetail {
            public String key;
            public String name;
            public void parseJson(JSONObject json) throws JSONException {
                if (json.has(SystemDetailEnum.key.name())) {
                    key = json.optString(SystemDetailEnum.key.name());
                }
                if (json.has(SystemDetailEnum.name.name())) {
                    name = json.optString(SystemDetailEnum.name.name());
                }
            }
            public JSONObject asJson() throws JSONException {
                JSONObject json = new JSONObject();
                try {
                    json.put(SystemDetailEnum.key.name(), key);
                    json.put(SystemDetailEnum.name.name(), name);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
                return json;
            }
        }
        /**
         * Same pattern as SystemDetail but with only a name.
         */
        public class OtherDetail {
            public String name;
            public void parseJson(JSONObject json) throws JSONException {
                if (json.has(OtherDetailEnum.name.name())) {
                    name = json.optString(OtherDetailEnum.name.name());
                }
            }
            public JSONObject asJson() throws JSONException {
                JSONObject json = new JSONObject();
                try {
                    json.put(OtherDetailEnum.name.name(), name);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
                return json;
            }
        }
    }
}
