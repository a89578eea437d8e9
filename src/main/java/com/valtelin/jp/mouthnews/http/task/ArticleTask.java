/*
 * Sends one multipart POST to the article endpoint and turns a 200 reply into an Article by
 * parsing its JSON body. The article number is the only request parameter. Any other status code
 * produces null rather than an exception, and exceptions from the client or the parser pass
 * straight up to the caller.
 */
package com.valtelin.jp.mouthnews.http.task;

import android.content.Context;

import com.valtelin.jp.gum.common.Utils.L;
import com.valtelin.jp.mouthnews.http.ApiParams;
import com.valtelin.jp.mouthnews.http.ApiUrls;
import com.valtelin.jp.mouthnews.pojo.Article;

import jp.zennorex.http.client.BetterClientBuilder;
import jp.zennorex.http.client.agency.RequestParam;
import jp.zennorex.http.client.core.Response;

public class ArticleTask {
    private final Context mContext;
    private final int mArticleNum;

    /**
     * コンストラクタ
     *
     * @param context コンテキスト
     */
    public ArticleTask(Context context, int article_num) {
        mContext = context;
        mArticleNum = article_num;
    }

    /**
     * 記事を取得します。
     *
     * @return 記事
     * @throws Exception Exception
     */
    public Article exec() throws Exception {
        // num_article is sent as the decimal text of mArticleNum, so 3 becomes "3".
        BetterClientBuilder client = BetterClientBuilder.getInstance()
                .to(ApiUrls.MouthNews.get_article.asUrl())
                .param(ApiParams.MouthNews.num_article.name(), String.valueOf(mArticleNum))
                .method(RequestParam.HttpMethod.POST)
                .multipart(true);

        Response response = client.setUp().get();
        Article article = null;
        // Only an exact 200 is accepted; any other status, even another 2xx, leaves article null.
        if (response.getStatusCode() == 200) {
            // Logs the raw body before parsing, so the logs show what the parser received even if
            // parseJson throws.
            L.i(response.getBody());
            article = new Article();
            article.parseJson(response.getBody());
        }
        return article;
    }
}
