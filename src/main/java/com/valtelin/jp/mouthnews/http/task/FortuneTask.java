/*
 * Fetches one fortune with a multipart POST that carries a date number and a sign code, and parses
 * a 200 reply's JSON body into a Fortune. Any other status returns null. Exceptions from the HTTP
 * client or the parser reach the caller unchanged.
 */
package com.valtelin.jp.mouthnews.http.task;

import android.content.Context;

import com.valtelin.jp.gum.common.Utils.L;
import com.valtelin.jp.mouthnews.http.ApiParams;
import com.valtelin.jp.mouthnews.http.ApiUrls;
import com.valtelin.jp.mouthnews.pojo.Fortune;

import jp.zennorex.http.client.BetterClientBuilder;
import jp.zennorex.http.client.agency.RequestParam;
import jp.zennorex.http.client.core.Response;

public class FortuneTask {
    private final Context mContext;
    private final int	mSignCode;
    private final int	mDateNum;

    /**
     * コンストラクタ
     */
    public FortuneTask(Context context, int sign_code, int date_num) {
        mContext = context;
        mSignCode = sign_code;
        mDateNum = date_num;
    }

    /**
     * 運勢を取得します。
     *
     * @return fortune
     * @throws Exception Exception
     */
    public Fortune exec() throws Exception {
        // The date parameter is added before sign_code, and each int is sent as its decimal text.
        BetterClientBuilder client = BetterClientBuilder.getInstance()
                .to(ApiUrls.MouthNews.get_fortune.asUrl())
                .param(ApiParams.MouthNews.date.name(), String.valueOf(mDateNum))
                .param(ApiParams.MouthNews.sign_code.name(), String.valueOf(mSignCode))
                .method(RequestParam.HttpMethod.POST)
                .multipart(true);

        Response response = client.setUp().get();
        Fortune fortune = null;
        // A non-200 reply leaves fortune null; only a 200 body is logged and parsed.
        if (response.getStatusCode() == 200) {
            L.i(response.getBody());
            fortune = new Fortune();
            fortune.parseJson(response.getBody());
        }
        return fortune;
    }
}
