/*
 * Wraps a ready request (method name, headers and body bytes) in the callback that
 * HttpConnect.connect takes, so code outside the package can send a request. The anonymous
 * callback answers each question from the arguments it captures.
 */
package jp.zennorex.http.client.core;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

/**
 * パッケージ外から HttpConnect を使うための入口。
 */
public final class HttpExecutor {

    private HttpExecutor() {
        // Throwing here blocks instantiation even by reflection, since the class has only static
        // members.
        throw new UnsupportedOperationException();
    }

    /**
     * HTTP/HTTPS 通信を行う。
     *
     * @param url     接続先 URL
     * @param method  リクエストメソッド ("GET", "POST")
     * @param headers リクエストヘッダー
     * @param body    リクエストボディ (null なら送信しない)
     * @param encode  文字コード
     * @return レスポンス
     * @throws IOException
     * @throws InvalidKeyException
     * @throws NoSuchAlgorithmException
     */
    public static Response execute(final String url, final String method, final Map<String, String> headers,
            final byte[] body, final String encode) throws IOException, InvalidKeyException, NoSuchAlgorithmException {
        return new HttpConnect().connect(url, new HttpConnect.HttpConnectCallback() {

            @Override
            public void setRequestMethod(final HttpURLConnection urlConn) throws ProtocolException {
                urlConn.setRequestMethod(method);
            }

            @Override
            public void setProperties(final HttpURLConnection urlConn) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    urlConn.setRequestProperty(header.getKey(), header.getValue());
                }
            }

            @Override
            public boolean isDoOutput() {
                // Output is enabled only when there is a body, which is how GET requests from
                // AbstractRequestParam are sent without one.
                return body != null;
            }

            @Override
            public void setPostParameter(final OutputStream os) throws IOException {
                // The caller has already fully encoded the body, so it is written as it is.
                os.write(body);
            }

            @Override
            public void setHttpProperties(final HttpURLConnection conn) {
                // nop
            }
        }, encode);
    }
}
