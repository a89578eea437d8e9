/*
 * Fetches a fortune ranking through FortuneRankingTask on the loader's background thread and
 * returns it inside an Intent. "intent_result" is true unless the task throws.
 * "intent_exec_class_name" identifies this loader, and "intent_result_object" carries the ranking.
 */
package com.valtelin.jp.mouthnews.http.loader;

import android.content.Context;
import android.content.Intent;

import com.valtelin.jp.mouthnews.http.task.FortuneRankingTask;
import com.valtelin.jp.mouthnews.pojo.FortuneRanking;

public class FortuneRankingLoader extends AbstractAsyncTaskLoader<Intent> {
    private Context mContext;
    private int	 mRankNum;
    private int	 mDateNum;

    public FortuneRankingLoader(Context context, int rank_num, int date_num) {
        super(context);
        mContext = context;
        mRankNum = rank_num;
        mDateNum = date_num;
    }

    @Override
    public Intent loadInBackground() {
        Intent intent = new Intent();
        intent.putExtra("intent_result", true);
        intent.putExtra("intent_exec_class_name", FortuneRankingLoader.class.getName());
        FortuneRankingTask task = new FortuneRankingTask(getContext(), mRankNum, mDateNum);
        try {
            // A non-200 reply yields a null ranking with "intent_result" still true, so the
            // receiver must check the object as well.
            FortuneRanking fortuneRanking = task.exec();
            intent.putExtra("intent_result_object", fortuneRanking);
        } catch (Exception e) {
            intent.putExtra("intent_result", false);
            e.printStackTrace();
        }
        return intent;
    }
}
