/*
 * Runs ArticleTask on the loader's background thread and packs the outcome into an Intent for the
 * caller. The extra "intent_result" starts true and is switched to false only when the task
 * throws. "intent_exec_class_name" carries this loader's class name so one receiver can tell
 * results apart, and "intent_result_object" carries the fetched article.
 */
package com.valtelin.jp.mouthnews.http.loader;

import android.content.Context;
import android.content.Intent;

import com.valtelin.jp.mouthnews.http.task.ArticleTask;
import com.valtelin.jp.mouthnews.pojo.Article;

public class ArticleLoader extends AbstractAsyncTaskLoader<Intent> {
    private Context mContext;
    private int		 mArticleNum;

    /**
     * コンストラクタ
     *
     * @param context
     * @param article_num
     */

    public ArticleLoader(Context context, int article_num) {
        super(context);
        mContext = context;
        mArticleNum = article_num;
    }

    @Override
    public Intent loadInBackground() {
        Intent intent = new Intent();
        intent.putExtra("intent_result", true);
        intent.putExtra("intent_exec_class_name", ArticleLoader.class.getName());
        ArticleTask task = new ArticleTask(getContext(), mArticleNum);

        try {
            Article article = task.exec();
            // A non-200 reply makes exec return null without throwing, so a true "intent_result"
            // can come with a null object.
            intent.putExtra("intent_result_object", article);
        } catch (Exception e) {
            intent.putExtra("intent_result", false);
            e.printStackTrace();
        }

        return intent;
    }
}
