package jp.zennorex.http.client;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * リクエストで送信するパラメータ。
 */
public class PostParameter {

    private final Map<String, String> params;
    private final boolean multipart;

    /**
     * @param params    パラメータ名と値 (追加した順に送信する)
     * @param multipart true なら multipart/form-data、false なら application/x-www-form-urlencoded で送信する
     */
    public PostParameter(final Map<String, String> params, final boolean multipart) {
        this.params = new LinkedHashMap<String, String>(params);
        this.multipart = multipart;
    }

    /**
     * パラメータ名と値のマップを返す。
     */
    public Map<String, String> getParams() {
        return params;
    }

    /**
     * multipart/form-data で送信するなら true。
     */
    public boolean isMultipart() {
        return multipart;
    }
}
