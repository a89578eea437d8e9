/*
 * Requests a fortune ranking with a multipart POST that carries a rank number and a date number,
 * then parses a 200 reply's JSON into a FortuneRanking. Any status other than 200 returns null.
 * Failures inside the client or in parseJson are thrown to the caller, which the loader turns into
 * a false "intent_result".
 */
package com.valtelin.jp.mouthnews.http.task;

import android.content.Context;

import com.valtelin.jp.gum.common.Utils.L;
import com.valtelin.jp.mouthnews.http.ApiParams;
import com.valtelin.jp.mouthnews.http.ApiUrls;
import com.valtelin.jp.mouthnews.pojo.FortuneRanking;

import jp.zennorex.http.client.BetterClientBuilder;
import jp.zennorex.http.client.agency.RequestParam;
import jp.zennorex.http.client.core.Response;

public class FortuneRankingTask {
    private final Context mContext;
    private final int	mRankNum;
    private final int	mDateNum;

    /**
     * コンストラクタ
     * @param rank_num
     * @param date_num
     */
    public FortuneRankingTask(Context context, int rank_num, int date_num) {
        mContext = context;
        mRankNum = rank_num;
        mDateNum = date_num;
    }

    /**
     * 運勢ランキングを取得
     *
     * @return fortuneRanking
     * @throws Exception
     */
    public FortuneRanking exec() throws Exception {
        // Both ints are sent as decimal strings, so rank_num 5 with date_num 0 sends num_ranking
        // "5" and date "0".
        BetterClientBuilder client = BetterClientBuilder.getInstance()
                .to(ApiUrls.MouthNews.get_fortune_ranking.asUrl())
                .param(ApiParams.MouthNews.num_ranking.name(), String.valueOf(mRankNum))
                .param(ApiParams.MouthNews.date.name(), String.valueOf(mDateNum))
                .method(RequestParam.HttpMethod.POST)
                .multipart(true);

        Response response = client.setUp().get();
        FortuneRanking fortuneRanking = null;
        // Skipping the parse on a non-200 status keeps error bodies out of parseJson, and the
        // method returns null instead.
        if (response.getStatusCode() == 200) {
            L.i(response.getBody());
            fortuneRanking = new FortuneRanking();
            fortuneRanking.parseJson(response.getBody());
        }
        return fortuneRanking;
    }
}
