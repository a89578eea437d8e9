/*
 * Fetches articles off the UI thread. doInBackground runs ArticleTask and packs the outcome into
 * an Intent: INTENT_RESULT holds the success flag, INTENT_RESULT_OBJECT holds the article, and
 * INTENT_RESULT_CANCEL marks cancellation. AsyncTask then calls either onPostExecute or
 * onCancelled, and both hand that Intent to every observer registered on the base class.
 */
package com.valtelin.jp.mouthnews.http.async;

import android.content.Intent;

import com.valtelin.jp.mouthnews.Activity.HomeActivity;
import com.valtelin.jp.mouthnews.http.task.ArticleTask;
import com.valtelin.jp.mouthnews.pojo.Article;

/**
 * Article Api Async-Task
 *
 */
public class ArticleAsyncTask extends AbstractAsyncTask<Void, Void, Intent> {

    private final HomeActivity mMainActivity;
    private final int mArticleNum;

    /**
     * コンストラクタ
     * @param activity HomeActivity
     * @param article_num 取得数
     */
    public ArticleAsyncTask(final HomeActivity activity, final int article_num) {
        super();
        this.mMainActivity = activity;
        this.mArticleNum = article_num;
    }

    @Override
    protected Intent doInBackground(Void... params) {
        final Intent intent = new Intent();
        // Success is assumed first, and every failure branch below overwrites it with false.
        intent.putExtra(INTENT_RESULT, true);
        intent.putExtra(INTENT_EXEC_CLASS_NAME, ArticleAsyncTask.class.getName());

        ArticleTask articleTask = new ArticleTask(this.mMainActivity, mArticleNum);

        try {
            Article ret = articleTask.exec();

            // The article is stored before the cancel and null checks, so a cancelled run still
            // carries whatever exec returned.
            intent.putExtra(INTENT_RESULT_OBJECT, ret);
            // Cancellation is only noticed after exec has returned.
            if (isCancelled()) {
                intent.putExtra(INTENT_RESULT, false);
                intent.putExtra(INTENT_RESULT_CANCEL, true);
                return intent;
            }

            if(null == ret) {
                intent.putExtra(INTENT_RESULT, false);
                return intent;
            }
        } catch (Exception e) {
            // An exception becomes a false result rather than escaping the worker thread.
            intent.putExtra(INTENT_RESULT, false);
            e.printStackTrace();
        }

        return intent;
    }

    @Override
    protected void onPostExecute(Intent ret) {
        // The same Intent is passed both as the data and as the intent argument.
        eventPropagation(ret, ret);
    }

    @Override
    protected void onCancelled(Intent ret) {
        // AsyncTask calls this instead of onPostExecute once cancel was requested; observers are
        // skipped when the result is null.
        if (null != ret) {
            eventPropagation(ret, ret);
        }
    }

}
