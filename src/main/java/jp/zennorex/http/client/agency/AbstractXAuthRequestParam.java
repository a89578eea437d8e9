package jp.zennorex.http.client.agency;

import jp.zennorex.http.client.PostParameter;
import jp.zennorex.http.client.XAuthConfig;

/**
 * XAuth 版リクエストクラスの基底。
 *
 * @param <T> レスポンスから生成する型
 */
public abstract class AbstractXAuthRequestParam<T> extends AbstractRequestParam<T> {

    /**
     * @param postParameter 送信するパラメータ
     * @param config        接続先などの設定
     */
    public AbstractXAuthRequestParam(PostParameter postParameter, XAuthConfig config) {
        super(postParameter, config);
    }
}
