/*
 * Holds a version-check reply made of a result code, endpoint, an is_newest number, an error id
 * and a URL. It serialises itself to JSON with asJsonString and fills itself from JSON with
 * parseJson. Those two methods also form its Parcel format: writeToParcel writes exactly one
 * string, and the Parcel constructor reads exactly one string back and parses it.
 */
package com.valtelin.jp.gum.common.pojo.info;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionCheck implements Parcelable {

    /**
     * The constants' name() strings are the JSON keys used in both directions, so they must match
     * the reply's key spelling exactly.
     */
    private enum VersionEnum {result_code, endpoint, is_newest, error_id, url};

    public int resultCode;
    public String endPoint;
    /**
     * Filled with optInt, so 1 stays 1, the string "1" becomes 1, and a value that cannot be read
     * as a number becomes 0.
     */
    public int is_newest;
    public String errorId;
    public String url;
    public VersionCheck() {
    }

    protected VersionCheck(Parcel src) {
        String jsonStr = src.readString();
        parseJson(jsonStr);
    }

    /**
     * The Parcel form is a single string, which holds no file descriptors, so no content flags
     * apply.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        String jsonStr = asJsonString();
        dest.writeString(jsonStr);
    }

    public void parseJson(String jsonString) {
        try {
            JSONObject jsonObject = new JSONObject(jsonString);

            // Each field changes only when its key exists in the object, so missing keys keep 0
            // for the ints and null for the strings on a new instance.
            if (jsonObject.has(VersionEnum.result_code.name()))
                this.resultCode = jsonObject.optInt(VersionEnum.result_code.name());

            if (jsonObject.has(VersionEnum.endpoint.name()))
                this.endPoint = jsonObject.optString(VersionEnum.endpoint.name());

            if (jsonObject.has(VersionEnum.is_newest.name()))
                this.is_newest = jsonObject.optInt(VersionEnum.is_newest.name());

            if (jsonObject.has(VersionEnum.error_id.name()))
                this.errorId = jsonObject.optString(VersionEnum.error_id.name());

            if (jsonObject.has(VersionEnum.url.name()))
                this.url = jsonObject.optString(VersionEnum.url.name());

        } catch (JSONException e) {
            // Text that is not a JSON object fails here before any assignment, leaving every field
            // untouched.
            e.printStackTrace();
        }
    }

    public String asJsonString() {
        JSONObject obj = new JSONObject();
        try {
            obj.put(VersionEnum.result_code.name(), this.resultCode);
            // A null string value makes put drop the key, so null endPoint, errorId or url stay
            // null after a round trip.
            obj.put(VersionEnum.endpoint.name(), this.endPoint);
            obj.put(VersionEnum.is_newest.name(), this.is_newest);
            obj.put(VersionEnum.error_id.name(), this.errorId);
            obj.put(VersionEnum.url.name(), this.url);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return obj.toString();
    }

    /**
     * createFromParcel must read back exactly what writeToParcel wrote, a single JSON string, so
     * the two have to change together.
     */
    public static final Creator<VersionCheck> CREATOR = new Creator<VersionCheck>() {
        @Override
        public VersionCheck createFromParcel(Parcel in) {
            return new VersionCheck(in);
        }

        @Override
        public VersionCheck[] newArray(int size) {
            return new VersionCheck[size];
        }
    };
}
