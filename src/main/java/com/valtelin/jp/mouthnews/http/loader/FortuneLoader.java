/*
 * Runs FortuneTask in the background for one sign code and date number, and wraps the outcome in
 * an Intent. "intent_result" is true unless the task throws. "intent_exec_class_name" names this
 * loader, and "intent_result_object" holds the parsed fortune.
 */
package com.valtelin.jp.mouthnews.http.loader;

import android.content.Context;
import android.content.Intent;

import com.valtelin.jp.mouthnews.http.task.FortuneTask;
import com.valtelin.jp.mouthnews.pojo.Fortune;

public class FortuneLoader extends AbstractAsyncTaskLoader<Intent> {

    private Context mContext;
    private int	 mSignCode;
    private int	 mDateNum;

    /**
     * コンストラクタ
     */
    public FortuneLoader(Context context, int sign_code, int date_num) {
        super(context);
        mContext = context;
        mSignCode = sign_code;
        mDateNum = date_num;
    }

    @Override
    public Intent loadInBackground() {
        Intent intent = new Intent();
        intent.putExtra("intent_result", true);
        intent.putExtra("intent_exec_class_name", FortuneLoader.class.getName());

        FortuneTask task = new FortuneTask(getContext(), mSignCode, mDateNum );
        try {

            // The fortune is null when the server answers with a status other than 200; only a
            // thrown exception turns "intent_result" to false.
            Fortune fortune = task.exec();
            intent.putExtra("intent_result_object", fortune);

        } catch (Exception e) {
            intent.putExtra("intent_result", false);
            e.printStackTrace();
        }
        return intent;
    }
}
