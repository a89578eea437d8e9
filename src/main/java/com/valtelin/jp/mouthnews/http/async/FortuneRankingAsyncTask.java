/*
 * Retrieves the fortune ranking for a rank number and date offset in the background.
 * doInBackground wraps the FortuneRanking from FortuneRankingTask in an Intent, along with a
 * success flag and, when cancelled, a cancel flag. onPostExecute passes the Intent to each
 * observer held by the base class. Because onCancelled is not overridden, a cancelled run notifies
 * nobody here.
 */
package com.valtelin.jp.mouthnews.http.async;

import android.content.Intent;

import com.valtelin.jp.mouthnews.Activity.HomeActivity;
import com.valtelin.jp.mouthnews.http.task.FortuneRankingTask;
import com.valtelin.jp.mouthnews.pojo.FortuneRanking;

/**
 *
 * FortuneRanking Api Async-Task
 *
 */
public class FortuneRankingAsyncTask extends AbstractAsyncTask<Void, Void, Intent> {

    private final HomeActivity mMainActivity;
    private final int mRankNum;
    private final int mDateNum;

    /**
     * コンストラクタ
     *
     * @param activity HomeActivity
     * @param num セットするランク順位ID
     * @param dateNum 日付オフセット
     */
    public FortuneRankingAsyncTask(final HomeActivity activity, final int num, final int dateNum) {
        super();
        this.mMainActivity = activity;
        this.mRankNum = num;
        this.mDateNum = dateNum;
    }

    @Override
    protected Intent doInBackground(Void... params) {
        final Intent intent = new Intent();
        // Optimistic default that each failure path below replaces with false.
        intent.putExtra(INTENT_RESULT, true);
        // The class name lets a shared callback tell this result apart from the other tasks'
        // results.
        intent.putExtra(INTENT_EXEC_CLASS_NAME, FortuneRankingAsyncTask.class.getName());

        FortuneRankingTask task = new FortuneRankingTask(this.mMainActivity, mRankNum, mDateNum);
        try {
            FortuneRanking ret = task.exec();
            // Attached before any check, so observers can read the object even when the flag is
            // false.
            intent.putExtra(INTENT_RESULT_OBJECT, ret);
            // Checked only once exec has finished; a cancelled run returns early with the cancel
            // flag set.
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
            // Exceptions from the task are swallowed here and surface only as INTENT_RESULT false.
            intent.putExtra(INTENT_RESULT, false);
            e.printStackTrace();
        }

        return intent;
    }

    @Override
    protected void onPostExecute(Intent ret) {
        // The Intent is passed both as the callback data and as its intent.
        eventPropagation(ret, ret);
    }

}
