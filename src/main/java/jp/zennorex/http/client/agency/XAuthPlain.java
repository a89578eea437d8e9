/*
 * Request type that takes an XAuthConfig and returns the received Response itself as its result,
 * with no further processing.
 */
package jp.zennorex.http.client.agency;

import jp.zennorex.http.client.PostParameter;
import jp.zennorex.http.client.XAuthConfig;
import jp.zennorex.http.client.core.Response;

/**
 * 署名なし版 HTTP_CLIENT のリクエストクラス。
 */
public class XAuthPlain extends AbstractXAuthRequestParam<Response> {
    public XAuthPlain(PostParameter postParameter, XAuthConfig config) {
        super(postParameter, config);
    }

    /**
     * No parsing or wrapping happens here; the same Response object given in is returned.
     */
    @Override
    public Response generateResponse(Response responseBuilder) {
        return responseBuilder;
    }
}
