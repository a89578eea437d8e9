/*
 * Runs a text-to-speech request in the background for the given text, file name and cache type.
 * Unlike the other tasks, TTSTask.exec returns a boolean, which becomes INTENT_RESULT directly,
 * and no result object is attached. onPostExecute delivers the Intent to the registered observers.
 */
package com.valtelin.jp.mouthnews.http.async;

import android.content.Intent;

import com.valtelin.jp.mouthnews.Activity.HomeActivity;
import com.valtelin.jp.mouthnews.http.task.TTSTask;

/**
 *
 * TTSAsyncTask
 *
 */
public class TTSAsyncTask extends AbstractAsyncTask<Void, Void, Intent> {

    private final HomeActivity mMainActivity;
    private final String mSendText;
    private final String mFileName;
    private final int mCacheType;

    /**
     * コンストラクタ
     *
     * @param activity HomeActivity
     * @param sendText 読み上げ内容
     * @param fileName 返却ファイル名
     * @param cacheType キャッシュタイプ
     */
    public TTSAsyncTask(final HomeActivity activity, final String sendText, final String fileName, final int cacheType) {
        super();
        this.mMainActivity = activity;
        this.mSendText = sendText;
        this.mFileName = fileName;
        this.mCacheType = cacheType;
    }

    @Override
    protected Intent doInBackground(Void... params) {
        final Intent intent = new Intent();
        // This initial true is always replaced, either by exec's result or by false on cancel or
        // error.
        intent.putExtra(INTENT_RESULT, true);
        intent.putExtra(INTENT_EXEC_CLASS_NAME, TTSAsyncTask.class.getName());

        TTSTask task = new TTSTask(this.mMainActivity, mSendText, mFileName, mCacheType);
        try {
            boolean ret = task.exec();
            // The boolean from exec becomes the outcome.
            intent.putExtra(INTENT_RESULT, ret);
            // There is no early return here: a cancelled run still falls through to the final
            // return with the result forced to false.
            if (isCancelled()) {
                intent.putExtra(INTENT_RESULT, false);
                intent.putExtra(INTENT_RESULT_CANCEL, true);
            }
        } catch (Exception e) {
            // An exception leaves INTENT_RESULT false with no result object, so observers only see
            // a failure flag.
            intent.putExtra(INTENT_RESULT, false);
            e.printStackTrace();
        }
        return intent;
    }

    @Override
    protected void onPostExecute(Intent ret) {
        // The same Intent serves as both callback arguments. Nothing is delivered after cancel(),
        // since onCancelled is not overridden.
        eventPropagation(ret, ret);
    }

}
