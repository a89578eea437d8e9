/*
 * Holder of one HTTP reply: status code, body as text and as raw bytes, header map and the
 * requested URL. All fields are final and set once. Only classes in the same package can create
 * it, because the constructor is package-private.
 */
package jp.zennorex.http.client.core;

import java.util.List;
import java.util.Map;

/**
 * HTTP のレスポンス全体を表現するオブジェクト。
 */
public class Response {

    private final byte[] byteBody;
    private final int statusCode;
    private final String body;
    private final Map<String, List<String>> header;
    private final String url;

    /**
     * body and byteBody carry the same data; HttpConnect passes an empty string and a zero-length
     * array, not null, when there is no body.
     */
    Response(final int statusCode, final String body, final Map<String, List<String>> header, final String url, final byte[] byteBody) {
        this.statusCode = statusCode;
        this.body = body;
        this.header = header;
        this.url = url;
        this.byteBody = byteBody;
    }

    /**
     * Returns the array itself, not a copy, so a caller's changes are seen by every holder of this
     * Response.
     */
    public byte[] getByteBody() {
        return byteBody;
    }

    public String getUrl() {
        return url;
    }

    /**
     * リクエストに対するレスポンスの statusCode を返す。
     */
    public int getStatusCode() {
        return statusCode;
    }

    /**
     * リクエストに対するレスポンスの生テキストデータを返す。
     */
    public String getBody() {
        return body;
    }

    /**
     * リクエストに対するレスポンスのヘッダーデータを返す。
     *
     * @return レスポンスヘッダーマップ
     */
    public Map<String, List<String>> getHeader() {
        return header;
    }

}
