/*
 * Holds one fortune ranking response: a status code plus a Data block with a count, an error code
 * and message, and an ordered list of Ranking entries, each a sign number and name. Parsing runs
 * down from parseJson(String) into Data and each Ranking, and asJsonString builds the same tree
 * back up. Parcels carry that JSON string and the private constructor parses it again, so a parcel
 * holds exactly what asJsonString emits. The private enums give every JSON key through name().
 */
package com.valtelin.jp.mouthnews.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 占いランキングPOJO
 */
public class FortuneRanking implements Parcelable {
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
     * Sends the object as the one string that the Parcel constructor reads back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(asJsonString());
    }

    public FortuneRanking() {
    }

    /**
     * A string that fails to parse leaves status 0 and data null, because the JSONException is
     * only printed.
     */
    private FortuneRanking(Parcel src) {
        parseJson(src.readString());
    }

    public static final Parcelable.Creator<FortuneRanking> CREATOR = new Parcelable.Creator<FortuneRanking>() {
        public FortuneRanking createFromParcel(Parcel src) {
            return new FortuneRanking(src);
        }

        public FortuneRanking[] newArray(int size) {
            return new FortuneRanking[size];
        }
    };

    /**
     * JSON文字列をもとにインスタンスの各メンバ変数を設定するメソッド。
     *
     * @param json JSON文字列
     */
    public void parseJson(String json) {
        // Absent keys leave fields unchanged; a JSONException stops parsing at that point and is
        // only printed.
        try {
            JSONObject jsonObject = new JSONObject(json);

            if (jsonObject.has(FortuneRankingEnum.status.name())) {
                status = jsonObject.optInt(FortuneRankingEnum.status.name());
            }

            if (jsonObject.has(FortuneRankingEnum.data.name())) {
                // data is replaced only once Data.parseJson returns, so a JSONException inside
                // keeps the earlier data.
                Data d = new Data();
                d.parseJson(jsonObject.optJSONObject(FortuneRankingEnum.data.name()));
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
            jsonObject.put(FortuneRankingEnum.status.name(), status);
            jsonObject.put(FortuneRankingEnum.data.name(), data.asJson());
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
         * 件数
         */
        public int num_ranking;
        /**
         * Ranking[]
         */
        public ArrayList<Ranking> ranking;
        /**
         * エラーコード
         */
        public int errorCode;

        /**
         * エラーメッセージ
         */
        public String errorMessage;

        /**
         * ranking starts empty so it can be looped over without a null check, and errorCode stays
         * -1 unless the JSON has error_code. Data is an inner class tied to a FortuneRanking
         * instance.
         */
        public Data() {
            ranking = new ArrayList<>();
            errorCode = -1;
        }

        /**
         * JSON文字列をもとにインスタンスの各メンバ変数を設定するメソッド。
         *
         * @param jsonObject JSONObject
         */
        public void parseJson(JSONObject jsonObject) throws JSONException {
            // num_ranking is kept as sent and is not compared with the length of the ranking
            // array.
            if (jsonObject.has(DataEnum.num_ranking.name())) {
                num_ranking = jsonObject.optInt(DataEnum.num_ranking.name());
            }

            if (jsonObject.has(DataEnum.ranking.name())) {
                // Entries are appended in array order, so an array of three objects becomes
                // ranking indexes 0, 1 and 2 in that order; the list is added to, not replaced.
                JSONArray jsonArticle = jsonObject.optJSONArray(DataEnum.ranking.name());
                for (int i = 0; i < jsonArticle.length(); i++) {
                    Ranking r = new Ranking();
                    r.parseJson(jsonArticle.optJSONObject(i));
                    ranking.add(r);
                }
            }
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
            JSONObject jsonObject = new JSONObject();

            try {
                jsonObject.put(DataEnum.num_ranking.name(), num_ranking);

                // The list is written in its current order, so parsing this output rebuilds the
                // same ranking order.
                JSONArray jRanking = new JSONArray();
                for (Ranking r : ranking) {
                    jRanking.put(r.asJson());
                }
                jsonObject.put(DataEnum.ranking.name(), jRanking);

                jsonObject.put(DataEnum.error_code.name(), errorCode);
                jsonObject.put(DataEnum.error_message.name(), errorMessage);
            } catch (Exception e) {
                // Exceptions are rethrown unchecked, so the declared JSONException does not reach
                // callers from here.
                throw new RuntimeException(e);
            }

            return jsonObject;
        }

        /**
         * Ranking のPOJO
         */
        public class Ranking {
            /**
             * Sign
             */
            public int sign;
            /**
             * Sign Name
             */
            public String sign_name;

            /**
             * JSON文字列をもとにインスタンスの各メンバ変数を設定するメソッド。
             *
             * @param jsonObject JSONObject
             */
            public void parseJson(JSONObject jsonObject) throws JSONException {
                // Each field is set only when its key exists, so a missing sign stays 0 and a
                // missing sign_name stays null.
                if (jsonObject.has(RankingEnum.sign.name())) {
                    sign = jsonObject.optInt(RankingEnum.sign.name());
                }
                if (jsonObject.has(RankingEnum.sign_name.name())) {
                    sign_name = jsonObject.optString(RankingEnum.sign_name.name());
                }
            }

            /**
             * JSON文字列化メソッド
             *
             * @return インスタンスのメンバ変数をJson文字列化したもの
             */
            public JSONObject asJson() throws JSONException {
                JSONObject jsonObject = new JSONObject();

                try {
                    // A null sign_name drops its key, and parseJson then leaves it null.
                    jsonObject.put(RankingEnum.sign.name(), sign);
                    jsonObject.put(RankingEnum.sign_name.name(), sign_name);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }

                return jsonObject;
            }
        }
    }

    /**
     * FortuneRankingとなるJSON要素
     */
    private enum FortuneRankingEnum {
        status,
        data,
    }

    /**
     * Dataとなる要素
     */
    private enum DataEnum {
        /**
         * Constant names are the JSON keys through name(), so renaming one changes the key both
         * parsed and written.
         */
        num_ranking,
        ranking,
        error_code,
        error_message,
    }

    /**
     * Rankingとなる要素
     */
    private enum RankingEnum {
        sign,
        sign_name,

    }
}
