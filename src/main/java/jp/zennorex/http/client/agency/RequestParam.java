package jp.zennorex.http.client.agency;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

/**
 * HTTP_CLIENT のリクエストを表すインターフェース。
 *
 * @param <T> レスポンスから生成する型
 */
public interface RequestParam<T> {

    /**
     * リクエストメソッド。
     */
    enum HttpMethod {
        GET,
        POST
    }

    /**
     * リクエストを送信し、レスポンスから生成したオブジェクトを返す。
     *
     * @return レスポンスから生成したオブジェクト
     * @throws IOException
     * @throws InvalidKeyException
     * @throws NoSuchAlgorithmException
     */
    T get() throws IOException, InvalidKeyException, NoSuchAlgorithmException;
}
