/*
 * Builds full endpoint URLs for the news service. Each enum constant pairs a path segment with a
 * base URL taken from the gum.news.url system property, or the literal default when the property
 * is unset. asUrl joins the two with String.format.
 */
package com.valtelin.jp.mouthnews.http;

/**
 * API URL
 *
 */
public class ApiUrls {
    /** API_URL */
    public static final String API_URL = "https://api.news.example/api/";
    /** APP ACTIVATION */
    public static final String	APP_ACTIVATION = "http://device.example/app/activation";

    /**
     * マウスニュースAPI Path
     */
    public static enum MouthNews {
        get_article("get_article"),
        get_weather("get_weather"),
        get_weather_number("get_weather_number"),
        get_fortune("get_fortune"),
        get_fortune_ranking("get_fortune_ranking"),
        get_tts("get_tts");

        private MouthNews(String url) {
            // The trailing "%s" is the slot asUrl fills with the path. The property is read once
            // per constant, when the enum class is initialised.
            this.baseUrl = System.getProperty("gum.news.url", "https://api.news.example/api/") + "%s";
            this.path = url;
        }

        final private String baseUrl;
        final private String path;

        /**
         * PathをURLにして返却します。
         * パラメータがある場合は、引数として各Path用の Pathを引数にセットしてください。
         *
         * @param params パラメータ
         * @return URI
         */
        public String asUrl(String... params) {
            String p = this.path;
            if(params.length != 0){
                p = String.format(this.path, (Object[])params);
            }
            return String.format(baseUrl, p);
        }
    }
}
