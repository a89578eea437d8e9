/*
 * Collects the URL, method, multipart flag and parameters through chained setters, and setUp
 * packages them into a Plain request that sends on get(). Each getInstance call makes a fresh
 * builder, so concurrent tasks share no state. Parameters keep their insertion order in the
 * LinkedHashMap, and a repeated name replaces the earlier value while keeping its first position.
 */
package jp.zennorex.http.client;

import java.util.LinkedHashMap;
import java.util.Map;

import jp.zennorex.http.client.agency.Plain;
import jp.zennorex.http.client.agency.RequestParam;
import jp.zennorex.http.client.core.Response;

/**
 * HTTP_CLIENT のリクエストを組み立てるビルダー。
 * <pre>
 * Response response = BetterClientBuilder.getInstance()
 *         .to(url)
 *         .param(name, value)
 *         .method(RequestParam.HttpMethod.POST)
 *         .multipart(true)
 *         .setUp()
 *         .get();
 * </pre>
 */
public class BetterClientBuilder {

    /**
     * This fixed charset goes into Config, where it drives URL-encoding, the body bytes and the
     * urlencoded charset header.
     */
    private static final String ENCODE = "UTF-8";

    private String url;
    private RequestParam.HttpMethod method = RequestParam.HttpMethod.GET;
    private boolean multipart = false;
    private final Map<String, String> params = new LinkedHashMap<String, String>();

    private BetterClientBuilder() {
    }

    /**
     * 新しいビルダーを返す。タスクは並列に動くため、呼ぶたびに別のインスタンスを生成する。
     */
    public static BetterClientBuilder getInstance() {
        return new BetterClientBuilder();
    }

    /**
     * 接続先 URL を設定する。
     */
    public BetterClientBuilder to(final String url) {
        this.url = url;
        return this;
    }

    /**
     * パラメータを追加する。
     */
    public BetterClientBuilder param(final String name, final String value) {
        params.put(name, value);
        return this;
    }

    /**
     * リクエストメソッドを設定する (既定は GET)。
     */
    public BetterClientBuilder method(final RequestParam.HttpMethod method) {
        this.method = method;
        return this;
    }

    /**
     * true なら POST を multipart/form-data で送信する (既定は application/x-www-form-urlencoded)。
     */
    public BetterClientBuilder multipart(final boolean multipart) {
        this.multipart = multipart;
        return this;
    }

    /**
     * 設定内容からリクエストを生成する。get() で送信し Response を得る。
     */
    public RequestParam<Response> setUp() {
        // PostParameter copies the map, so parameters added after setUp don't change a request
        // that is already built.
        return new Plain(new PostParameter(params, multipart), new Config(url, method, ENCODE));
    }
}
