package jp.zennorex.http.client;

import jp.zennorex.http.client.agency.RequestParam;

/**
 * XAuth 版リクエストの設定。
 */
public class XAuthConfig extends Config {

    /**
     * @param url    接続先 URL
     * @param method リクエストメソッド
     * @param encode パラメータの文字コード
     */
    public XAuthConfig(final String url, final RequestParam.HttpMethod method, final String encode) {
        super(url, method, encode);
    }
}
