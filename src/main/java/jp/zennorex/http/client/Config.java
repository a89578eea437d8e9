package jp.zennorex.http.client;

import jp.zennorex.http.client.agency.RequestParam;

/**
 * リクエストの接続先・メソッド・文字コードの設定。
 */
public class Config {

    private final String url;
    private final RequestParam.HttpMethod method;
    private final String encode;

    /**
     * @param url    接続先 URL
     * @param method リクエストメソッド
     * @param encode パラメータの文字コード
     */
    public Config(final String url, final RequestParam.HttpMethod method, final String encode) {
        this.url = url;
        this.method = method;
        this.encode = encode;
    }

    /**
     * 接続先 URL を返す。
     */
    public String getUrl() {
        return url;
    }

    /**
     * リクエストメソッドを返す。
     */
    public RequestParam.HttpMethod getMethod() {
        return method;
    }

    /**
     * パラメータの文字コードを返す。
     */
    public String getEncode() {
        return encode;
    }
}
