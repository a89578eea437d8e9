/*
 * Fetches weather numbers through WeatherNumberTask on the loader's background thread and wraps
 * them in an Intent. "intent_result" is true unless the task throws. "intent_exec_class_name" lets
 * a shared receiver see which loader finished, and "intent_result_object" carries the parsed data.
 */
package com.valtelin.jp.mouthnews.http.loader;

import android.content.Context;
import android.content.Intent;

import com.valtelin.jp.mouthnews.http.task.WeatherNumberTask;
import com.valtelin.jp.mouthnews.pojo.WeatherNumber;

public class WeatherNumberLoader extends AbstractAsyncTaskLoader<Intent> {
    private Context mContext;
    private int	 mStatesCode;
    private int	 mDateNum;

    public WeatherNumberLoader(Context context, int states_code, int date_num) {
        super(context);
        mContext = context;
        mStatesCode = states_code;
        mDateNum = date_num;
    }
    @Override
    public Intent loadInBackground() {
        Intent intent = new Intent();
        intent.putExtra("intent_result", true);
        intent.putExtra("intent_exec_class_name", WeatherNumberLoader.class.getName());

        WeatherNumberTask task = new WeatherNumberTask(getContext(), mStatesCode, mDateNum );
        try {
            // Null comes back here when the server answers with anything but 200; only an
            // exception sets "intent_result" to false.
            WeatherNumber weatherNumber = task.exec();
            intent.putExtra("intent_result_object", weatherNumber);
        } catch (Exception e) {
            intent.putExtra("intent_result", false);
            e.printStackTrace();
        }
        return intent;
    }
}
