/*
 * Holds one article response: a status code plus a Data block with an article count, an error code
 * and message, and a list of ArticleDetail entries of title, text and link. Each level has
 * parseJson to fill its fields from JSON and asJson to build JSON back, and the outer class chains
 * them down the tree. Parceling reuses that path: the whole tree goes into the parcel as one JSON
 * string and is rebuilt by parsing it. The private enums give every JSON key through name().
 */
package com.valtelin.jp.mouthnews.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 記事POJO
 */
public class Article implements Parcelable {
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
     * The whole object goes out as the single string from asJsonString; the Parcel constructor
     * reads exactly one string back, so the two must stay in step.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(asJsonString());
    }

    public Article() {
    }

    /**
     * A string that fails to parse leaves status 0 and data null, because parseJson only prints
     * the JSONException.
     */
    private Article(Parcel src) {
        parseJson(src.readString());
    }

    public static final Parcelable.Creator<Article> CREATOR = new Parcelable.Creator<Article>() {
        public Article createFromParcel(Parcel src) {
            return new Article(src);
        }

        public Article[] newArray(int size) {
            return new Article[size];
        }
    };

    /**
     * JSON文字列をもとにインスタンスの各メンバ変数を設定するメソッド。
     *
     * @param json JSON文字列
     */
    public void parseJson(String json) {
        // A key that is absent leaves its field as it was. A JSONException stops parsing there and
        // is only printed, so fields set before it stay set.
        try {
            JSONObject jsonObject = new JSONObject(json);

            if (jsonObject.has(ArticleEnum.status.name())) {
                status = jsonObject.optInt(ArticleEnum.status.name());
            }

            if (jsonObject.has(ArticleEnum.data.name())) {
                // data is assigned only after Data.parseJson returns, so a JSONException inside it
                // keeps the earlier data.
                Data d = new Data();
                d.parseJson(jsonObject.optJSONObject(ArticleEnum.data.name()));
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
        // A null data leaves the data key out, so it stays null after parsing back.
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put(ArticleEnum.status.name(), status);
            jsonObject.put(ArticleEnum.data.name(), data != null ? data.asJson() : null);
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
        public int num_article;
        /**
         * Article[]
         */
        public ArrayList<ArticleDetail> article;
        /**
         * エラーコード
         */
        public int errorCode;

        /**
         * エラーメッセージ
         */
        public String errorMessage;

        /**
         * As an inner class, Data always belongs to an Article instance. errorCode stays -1 unless
         * the JSON has an error_code key, and the list starts empty so it can be looped over
         * without a null check.
         */
        public Data() {
            article = new ArrayList<>();
            errorCode = -1;
        }

        /**
         * JSON文字列をもとにインスタンスの各メンバ変数を設定するメソッド。
         *
         * @param jsonObject JSONObject
         */
        public void parseJson(JSONObject jsonObject) throws JSONException {
            // num_article is taken as sent and is not compared with the size of the article array.
            if (jsonObject.has(DataEnum.num_article.name())) {
                num_article = jsonObject.optInt(DataEnum.num_article.name());
            }

            // Entries are appended in array order rather than replacing the list;
            // parseJson(String) always parses into a new Data, so there the list starts empty.
            if (jsonObject.has(DataEnum.article.name())) {
                JSONArray jsonArticle = jsonObject.optJSONArray(DataEnum.article.name());
                for (int i = 0; i < jsonArticle.length(); i++) {
                    ArticleDetail ad = new ArticleDetail();
                    ad.parseJson(jsonArticle.optJSONObject(i));
                    article.add(ad);
                }
            }

            // The key is error_code while the field is errorCode, because keys come from the
            // enums, not the field names.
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
            // Writes the same keys parseJson reads, so asJson followed by parseJson gives back the
            // same values; a null errorMessage removes its key, which parseJson then leaves as
            // null.
            JSONObject jsonObject = new JSONObject();

            try {
                jsonObject.put(DataEnum.num_article.name(), num_article);

                JSONArray jArticle = new JSONArray();
                for (ArticleDetail a : article) {
                    jArticle.put(a.asJson());
                }
                jsonObject.put(DataEnum.article.name(), jArticle);

                jsonObject.put(DataEnum.error_code.name(), errorCode);
                jsonObject.put(DataEnum.error_message.name(), errorMessage);

            } catch (Exception e) {
                // Any exception from put is rethrown unchecked, so the declared JSONException does
                // not reach callers from here.
                throw new RuntimeException(e);
            }

            return jsonObject;
        }

        /**
         * ArticleDetail のPOJO
         */
        public class ArticleDetail {
            /**
             * title
             */
            public String title;
            /**
             * text
             */
            public String text;
            /**
             * link
             */
            public String link;

            /**
             * JSON文字列をもとにインスタンスの各メンバ変数を設定するメソッド。
             *
             * @param jsonObject JSONObject
             */
            public void parseJson(JSONObject jsonObject) throws JSONException {
                // Each field is set only when its key exists, so a missing key keeps it null.
                if (jsonObject.has(ArticleDetailEnum.title.name())) {
                    title = jsonObject.optString(ArticleDetailEnum.title.name());
                }
                if (jsonObject.has(ArticleDetailEnum.text.name())) {
                    text = jsonObject.optString(ArticleDetailEnum.text.name());
                }
                if (jsonObject.has(ArticleDetailEnum.link.name())) {
                    link = jsonObject.optString(ArticleDetailEnum.link.name());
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
                    // A null title, text or link drops that key, and parseJson reads the missing
                    // key back as null.
                    jsonObject.put(ArticleDetailEnum.title.name(), title);
                    jsonObject.put(ArticleDetailEnum.text.name(), text);
                    jsonObject.put(ArticleDetailEnum.link.name(), link);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }

                return jsonObject;
            }

        }
    }

    /**
     * ArticleとなるJSON要素
     */
    private enum ArticleEnum {
        /**
         * Constant names are the JSON keys through name(), so renaming one changes the key both
         * written and read.
         */
        status,
        data,
    }

    /**
     * Dataとなる要素
     */
    private enum DataEnum {
        num_article,
        article,
        error_code,
        error_message,
    }

    /**
     * ArticleDetailとなるJSON要素
     */
    private enum ArticleDetailEnum {
        title,
        text,
        link,
    }

}
