/*
 * Holds one fortune response: a status code plus a Data block with a sign number and name, a rank,
 * a text, a color, and an error code and message. parseJson(String) fills status and hands the
 * data object to Data.parseJson, and asJsonString builds the same shape back through Data.asJson.
 * Parceling writes that JSON string and the Parcel constructor parses it, so the parcel holds
 * exactly what asJsonString emits. Every JSON key is the name() of a private enum constant.
 */
package com.valtelin.jp.mouthnews.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 占いPOJO
 */
public class Fortune implements Parcelable {
    /**
     * Data
     */
    public Data data;
    /**
     * Status
     */
    public int status;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes one string only, which the Parcel constructor reads back as its single value.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(asJsonString());
    }

    public Fortune() {
    }

    /**
     * If parsing fails the JSONException is only printed, leaving status 0 and data null.
     */
    private Fortune(Parcel src) {
        parseJson(src.readString());
    }

    public static final Parcelable.Creator<Fortune> CREATOR = new Parcelable.Creator<Fortune>() {
        public Fortune createFromParcel(Parcel src) {
            return new Fortune(src);
        }

        public Fortune[] newArray(int size) {
            return new Fortune[size];
        }
    };

    /**
     * JSON文字列をもとにインスタンスの各メンバ変数を設定するメソッド。
     *
     * @param json JSON文字列
     */
    public void parseJson(String json) {
        // Only keys that are present overwrite fields; a JSONException stops parsing there,
        // keeping what was already set.
        try {
            JSONObject jsonObject = new JSONObject(json);

            if (jsonObject.has(FortuneEnum.status.name())) {
                status = jsonObject.optInt(FortuneEnum.status.name());
            }

            if (jsonObject.has(FortuneEnum.data.name())) {
                // data changes only after Data.parseJson returns, so a failure inside keeps the
                // earlier value.
                Data d = new Data();
                d.parseJson(jsonObject.optJSONObject(FortuneEnum.data.name()));
                data = d;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Json形式に変換した文字列を返却するメソッド。
     *
     * @return インスタンスのメンバ変数をJson文字列化したもの。
     */
    public String asJsonString() {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put(FortuneEnum.status.name(), status);
            jsonObject.put(FortuneEnum.data.name(), data.asJson());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        return jsonObject.toString();
    }

    /**
     * Data のPOJO
     */
    public class Data {
        /**
         * Sign
         */
        public int sign;
        /**
         * Sign Name
         */
        public String sign_name;
        /**
         * Rank
         */
        public int rank;
        /**
         * Text
         */
        public String text;
        /**
         * Color
         */
        public String color;

        /**
         * エラーコード
         */
        public int errorCode;

        /**
         * エラーメッセージ
         */
        public String errorMessage;

        /**
         * errorCode stays -1 unless error_code arrives; the other ints start at 0 and the strings
         * at null. As an inner class, Data always belongs to a Fortune instance.
         */
        public Data() {
            errorCode = -1;
        }

        /**
         * JSON文字列をもとにインスタンスの各メンバ変数を設定するメソッド。
         *
         * @param jsonObject JSONObject
         */
        public void parseJson(JSONObject jsonObject) throws JSONException {
            if (jsonObject.has(DataEnum.sign.name())) {
                sign = jsonObject.optInt(DataEnum.sign.name());
            }
            if (jsonObject.has(DataEnum.sign_name.name())) {
                sign_name = jsonObject.optString(DataEnum.sign_name.name());
            }
            if (jsonObject.has(DataEnum.rank.name())) {
                rank = jsonObject.optInt(DataEnum.rank.name());
            }
            if (jsonObject.has(DataEnum.text.name())) {
                text = jsonObject.optString(DataEnum.text.name());
            }
            if (jsonObject.has(DataEnum.color.name())) {
                color = jsonObject.optString(DataEnum.color.name());
            }
            // The key error_code fills errorCode; keys follow the enum names, not the field names.
            if (jsonObject.has(DataEnum.error_code.name())) {
                errorCode = jsonObject.optInt(DataEnum.error_code.name());
            }

            if (jsonObject.has(DataEnum.error_message.name())) {
                errorMessage = jsonObject.optString(DataEnum.error_message.name());
            }

        }

        /**
         * JSON文字列化メソッド
         *
         * @return インスタンスのメンバ変数をJson文字列化したもの
         */
        public JSONObject asJson() throws JSONException {
            // Writes every key parseJson reads; a null string drops its key, which parseJson then
            // leaves null, so a round trip keeps the values.
            JSONObject jsonObject = new JSONObject();

            try {
                jsonObject.put(DataEnum.sign.name(), sign);
                jsonObject.put(DataEnum.sign_name.name(), sign_name);
                jsonObject.put(DataEnum.rank.name(), rank);
                jsonObject.put(DataEnum.text.name(), text);
                jsonObject.put(DataEnum.color.name(), color);
                jsonObject.put(DataEnum.error_code.name(), errorCode);
                jsonObject.put(DataEnum.error_message.name(), errorMessage);
            } catch (Exception e) {
                // Exceptions are rethrown unchecked, so the declared JSONException does not reach
                // callers from here.
                throw new RuntimeException(e);
            }

            return jsonObject;
        }
    }

    /**
     * FortuneとなるJSON要素
     */
    private enum FortuneEnum {
        status,
        data,
    }

    /**
     * Dataとなる要素
     */
    private enum DataEnum {
        /**
         * Constant names are the JSON keys, so renaming one changes the key both parsed and
         * written.
         */
        sign,
        sign_name,
        rank,
        text,
        color,
        error_code,
        error_message,
    }
}
