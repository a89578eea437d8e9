/*
 * Turns a PostParameter and a Config into a URL, headers and body, sends them through
 * HttpExecutor, and lets the subclass convert the Response in generateResponse. For POST the
 * parameters become the body, either multipart or form-urlencoded, with a matching Content-Type
 * header. For GET they are appended to the URL as a query string and no body is sent. The encoding
 * from Config is used for every conversion.
 */
package jp.zennorex.http.client.agency;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import jp.zennorex.http.client.Config;
import jp.zennorex.http.client.PostParameter;
import jp.zennorex.http.client.core.HttpExecutor;
import jp.zennorex.http.client.core.Response;

/**
 * リクエストクラスの基底。
 * パラメータからリクエストを組み立てて送信し、レスポンスを generateResponse に渡す。
 *
 * @param <T> レスポンスから生成する型
 */
public abstract class AbstractRequestParam<T> implements RequestParam<T> {

    /**
     * The multipart format separates its delimiter lines, headers and values with CRLF.
     */
    private static final String CRLF = "\r\n";

    private final PostParameter postParameter;
    private final Config config;

    /**
     * @param postParameter 送信するパラメータ
     * @param config        接続先などの設定
     */
    public AbstractRequestParam(PostParameter postParameter, Config config) {
        this.postParameter = postParameter;
        this.config = config;
    }

    /**
     * レスポンスから返却するオブジェクトを生成する。
     *
     * @param responseBuilder レスポンス
     * @return 生成したオブジェクト
     */
    public abstract T generateResponse(Response responseBuilder);

    @Override
    public T get() throws IOException, InvalidKeyException, NoSuchAlgorithmException {
        final String encode = config.getEncode();
        final Map<String, String> headers = new HashMap<String, String>();
        String url = config.getUrl();
        // The body stays null for GET, and HttpExecutor reads null as no output.
        byte[] body = null;

        // Only POST gets a body. GET with parameters adds '&' to a URL that already contains '?',
        // and '?' otherwise; GET with no parameters leaves the URL unchanged.
        if (config.getMethod() == HttpMethod.POST) {
            if (postParameter.isMultipart()) {
                // multipart/form-data
                final String boundary = "----BetterClientBoundary" + UUID.randomUUID().toString().replace("-", "");
                // The boundary is a random UUID with its hyphens removed, so it is unlikely to
                // appear inside a value; the same string goes in the header and between the parts.
                headers.put("Content-Type", "multipart/form-data; boundary=" + boundary);
                body = buildMultipartBody(boundary, encode);
            } else {
                // application/x-www-form-urlencoded
                headers.put("Content-Type", "application/x-www-form-urlencoded; charset=" + encode);
                body = buildQuery(encode).getBytes(encode);
            }
        } else if (!postParameter.getParams().isEmpty()) {
            // GET はパラメータをクエリ文字列にする
            url = url + (url.contains("?") ? "&" : "?") + buildQuery(encode);
        }

        final Response response = HttpExecutor.execute(url, config.getMethod().name(), headers, body, encode);
        return generateResponse(response);
    }

    /**
     * name=value&amp;... 形式の文字列を生成する。
     */
    private String buildQuery(final String encode) throws IOException {
        final StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> param : postParameter.getParams().entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            // Names and values are both form-encoded; for example, name 'a b' and value 'x&y'
            // become 'a+b=x%26y'.
            sb.append(URLEncoder.encode(param.getKey(), encode));
            sb.append('=');
            sb.append(URLEncoder.encode(param.getValue(), encode));
        }
        return sb.toString();
    }

    /**
     * multipart/form-data のボディを生成する。
     */
    private byte[] buildMultipartBody(final String boundary, final String encode) throws IOException {
        final ByteArrayOutputStream bout = new ByteArrayOutputStream();
        for (Map.Entry<String, String> param : postParameter.getParams().entrySet()) {
            bout.write(("--" + boundary + CRLF).getBytes(encode));
            bout.write(("Content-Disposition: form-data; name=\"" + param.getKey() + "\"" + CRLF).getBytes(encode));
            bout.write(CRLF.getBytes(encode));
            // After the blank line, the value is written as plain text bytes in the configured
            // encoding.
            bout.write(param.getValue().getBytes(encode));
            bout.write(CRLF.getBytes(encode));
        }
        // The closing delimiter ends in '--'. With no parameters, the body is this line alone.
        bout.write(("--" + boundary + "--" + CRLF).getBytes(encode));
        return bout.toByteArray();
    }
}
