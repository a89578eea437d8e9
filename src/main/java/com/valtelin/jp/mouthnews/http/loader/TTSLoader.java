/*
 * Runs TTSTask in the background to fetch speech audio for a text and store it in an app-private
 * file. The Intent reports success in "intent_result" and names this loader in
 * "intent_exec_class_name". No result object is attached, so a receiver reads the audio from the
 * file named by fileName.
 */
package com.valtelin.jp.mouthnews.http.loader;

import android.content.Context;
import android.content.Intent;

import com.valtelin.jp.mouthnews.http.task.TTSTask;

public class TTSLoader extends AbstractAsyncTaskLoader<Intent> {
    private Context mContext;
    private String mSendText;
    private String mFileName;
    private int mCacheType;

    public TTSLoader(Context context, String sendText, String fileName,  int cacheType) {
        super(context);
        mContext = context;
        mSendText = sendText;
        mFileName = fileName;
        mCacheType  = cacheType;
    }

    @Override
    public Intent loadInBackground() {
        Intent intent = new Intent();
        intent.putExtra("intent_result", true);
        intent.putExtra("intent_exec_class_name", TTSLoader.class.getName());

        TTSTask task = new TTSTask(getContext(), mSendText, mFileName, mCacheType);
        try {
            boolean ret = task.exec();
            // The task's boolean overwrites the initial true, so a non-200 reply or a TTS status
            // other than 1 gives false without any exception.
            intent.putExtra("intent_result", ret);
        } catch (Exception e) {
            intent.putExtra("intent_result", false);
            e.printStackTrace();
        }

        return intent;
    }
}
