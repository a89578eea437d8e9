/*
 * Holds a response made of a status code, a url and a nested error block, and carries it through a
 * Parcel as a single JSON string. writeToParcel writes the output of asJsonString, and the
 * CREATOR's Parcel constructor hands that string to parseJson, so both directions must use the
 * same keys. The keys are the enum constant names, so renaming a constant changes the JSON format.
 */
package com.valtelin.jp.mouthnews.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class TTS implements Parcelable {
    private enum TTSEnum {
        status,
        url,
        data
    }

    private enum DataEnum {
        error_code,
        error_message
    }

    public int status;
    public String url;
    public Data data;
    public TTS() {}

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(asJsonString());
    }

    private TTS(Parcel in){
        parseJson(in.readString());
    }

    /**
     * Sets only the fields whose keys are present, so absent keys keep their current values. Only
     * the JSONObject constructor throws JSONException here, so text that is not valid JSON is
     * logged and changes nothing.
     */
    public void parseJson(String str) {
        JSONObject json;
        try {
            json = new JSONObject(str);
            if (json.has(TTSEnum.status.name())) {
                status = json.optInt(TTSEnum.status.name());
            }
            if (json.has(TTSEnum.url.name())) {
                url = json.optString(TTSEnum.url.name());
            }
            if (json.has(TTSEnum.data.name())) {
                data = new Data();
                data.parseJson(json.optJSONObject(TTSEnum.data.name()));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * data must be non-null, because data.asJson() is called without a check and the resulting
     * exception is rethrown as a RuntimeException, which makes writeToParcel fail.
     */
    public String asJsonString() {
        JSONObject json = new JSONObject();
        try {
            json.put(TTSEnum.status.name(), status);
            json.put(TTSEnum.url.name(), url);
            json.put(TTSEnum.data.name(), data.asJson());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return json.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TTS> CREATOR = new Creator<TTS>() {
        public TTS createFromParcel(Parcel in) {
            return new TTS(in);
        }

        public TTS[] newArray(int size) {
            return new TTS[size];
        }
    };

    /**
     * Non-static inner class, so code outside TTS creates it as tts.new Data(); errorCode stays -1
     * when the input has no error_code key.
     */
    public class Data {
        public int errorCode = -1;
        public String errorMessage;
        public void parseJson(JSONObject json) throws JSONException {
            if (json.has(DataEnum.error_code.name())) {
                errorCode = json.optInt(DataEnum.error_code.name());
            }
            if (json.has(DataEnum.error_message.name())) {
                errorMessage = json.optString(DataEnum.error_message.name());
            }
        }
        public JSONObject asJson() throws JSONException {
            JSONObject json = new JSONObject();
            json.put(DataEnum.error_code.name(), errorCode);
            json.put(DataEnum.error_message.name(), errorMessage);
            return json;
        }
    }
}
