/*
 * Request parameter type for unsigned HTTP requests whose result is the received Response itself,
 * returned without change.
 */
package jp.zennorex.http.client.agency;

import jp.zennorex.http.client.Config;
import jp.zennorex.http.client.PostParameter;
import jp.zennorex.http.client.core.Response;

/**
 * 署名なし版 HTTP_CLIENT のリクエストクラス。
 */
public class Plain extends AbstractRequestParam<Response> {
    public Plain(PostParameter postParameter, Config config) {
        super(postParameter, config);
    }

    /**
     * Passes the Response through as is, so callers get the status, body and headers untouched.
     */
    @Override
    public Response generateResponse(Response responseBuilder) {
        return responseBuilder;
    }

}
