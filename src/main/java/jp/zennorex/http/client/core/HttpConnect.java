/*
 * Performs one blocking HTTP or HTTPS exchange and packs the status, body, headers and URL into a
 * Response. The caller's HttpConnectCallback first sets the method, extra headers and connection
 * properties. If it reports a POST, it then writes the request body after the connection opens.
 * The reply body is read fully into memory, from the input stream for status 200 and from the
 * error stream otherwise, and the connection is disconnected once connecting has begun. The
 * authenticator, keep-alive and redirect settings made here are static, so they affect other
 * HttpURLConnection use in the JVM as well.
 */
package jp.zennorex.http.client.core;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.PasswordAuthentication;
import java.net.ProtocolException;
import java.net.URL;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

/**
 * HTTP/HTTPS 通信を行い、Response オブジェクトを生成する。
 */
class HttpConnect {

    /**
     * Supplies the request-specific parts. connect calls setRequestMethod, setProperties and
     * setHttpProperties in that order, then isDoOutput, and calls setPostParameter only when
     * isDoOutput returns true.
     */
    public interface HttpConnectCallback {

        /**
         * リクエストメソッドを設定する。
         */
        void setRequestMethod(final HttpURLConnection urlConn) throws ProtocolException;

        /**
         * OPTIONAL のメッセージヘッダー
         */
        void setProperties(final HttpURLConnection urlConn) throws InvalidKeyException, NoSuchAlgorithmException,
                UnsupportedEncodingException;

        /**
         * POST なら true。
         */
        public boolean isDoOutput();

        /**
         * Writes the POST body to the open request stream; connect flushes and closes the stream
         * itself after this returns.
         */
        void setPostParameter(final OutputStream os) throws IOException;

        /**
         * HTTPのプロパティ設定。
         */
        void setHttpProperties(HttpURLConnection conn);

    }

    /**
     * HTTP/HTTPS 通信を行う。
     *
     * @param baseURL
     *            接続先 URL
     * @param callback
     *            リクエストの設定を行うコールバック
     * @return レスポンス
     * @throws IOException
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeyException
     */
    public Response connect(final String baseURL, final HttpConnectCallback callback, final String encode)
            throws IOException, InvalidKeyException, NoSuchAlgorithmException {
		/*
		 * Authenticator 認証処理
		 */
        Authenticator.setDefault(new Authenticator() {
// 認証アカウントのIDは gum
            protected PasswordAuthentication getPasswordAuthentication() {
                // Replaces the JVM-wide default Authenticator on every call, so any connection in
                // the process that gets an authentication challenge answers with this fixed user
                // name and password.
                return new PasswordAuthentication("gum", "PASSWORD_PLACEHOLDER".toCharArray());
            }
        });

        /*
		 * keep-alive を外すためのオプション
		 */
        System.setProperty("http.keepAlive", "false");

        URL url = new URL(baseURL);
        HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
        // The method and headers are set before connect(), because HttpURLConnection rejects
        // changes to them once it is connected.
        callback.setRequestMethod(urlConn);
        callback.setProperties(urlConn);
        callback.setHttpProperties(urlConn);

        // This static setting applies to HttpURLConnection objects created after the call; this
        // connection took its redirect setting from the default when openConnection created it.
        HttpURLConnection.setFollowRedirects(true);
        if (callback.isDoOutput())
            urlConn.setDoOutput(true);
        // Connecting and each read wait at most 45 * 1000 ms, which is 45 seconds, before a
        // SocketTimeoutException.
        urlConn.setConnectTimeout(45 * 1000);
        urlConn.setReadTimeout(45 * 1000);

        try {
            urlConn.connect();

            // The body is written after connect() but before getResponseCode(), which completes
            // the request and waits for the reply.
            if (callback.isDoOutput()) {
                OutputStream out = urlConn.getOutputStream();
                try {
                    callback.setPostParameter(out);
                    out.flush();
                } finally {
                    out.close();
                }
            }
            // Only status 200 takes the normal input stream. Any other code, including other 2xx
            // values such as 201, goes to the error-stream branch.
            int resStatus = urlConn.getResponseCode();

            byte[] byteBody = null;
            String body = null;
            if (resStatus == HttpURLConnection.HTTP_OK) {
                InputStream body_is = urlConn.getInputStream();
                try {
                    byteBody = getResponseByteBody(body_is);
                } finally {
                    body_is.close();
                }
                // The body is decoded as UTF-8 whatever charset the headers name, and the raw
                // bytes are also kept in the Response for non-text bodies.
                body = new String(byteBody, "UTF-8");
            } else {
                InputStream body_is = urlConn.getErrorStream();
                // getErrorStream returns null when there is no body to read, so the body is
                // recorded as zero bytes and an empty string.
                if (body_is == null) {
                    byteBody = new byte[0];
                } else {
                    try {
                        byteBody = getResponseByteBody(body_is);
                    } finally {
                        body_is.close();
                    }
                }
                body = new String(byteBody, "UTF-8");
            }

            // Headers are read after the body. The map from getHeaderFields holds the status line
            // under a null key.
            return new Response(resStatus, body, urlConn.getHeaderFields(), baseURL, byteBody);
        } finally {
            urlConn.disconnect();
        }
    }

    /**
     * Copies the stream into a byte array in chunks of up to 1024 bytes until read returns -1; a
     * 2500-byte body may take reads of 1024, 1024 and 452 bytes. The caller closes the stream.
     */
    private byte[] getResponseByteBody(final InputStream body_is) throws IOException {
        ByteArrayOutputStream tmpbout = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        while (true) {
            int len = body_is.read(buffer);
            if (len < 0)
                break;
            tmpbout.write(buffer, 0, len);
        }
        return tmpbout.toByteArray();
    }

}
