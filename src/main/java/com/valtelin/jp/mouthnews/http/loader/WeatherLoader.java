/*
 * Runs WeatherTask on the loader's background thread for one states code and date number and
 * returns the outcome in an Intent. "intent_result" is true unless the task throws.
 * "intent_exec_class_name" names this loader, and "intent_result_object" holds the parsed weather.
 */
package com.valtelin.jp.mouthnews.http.loader;

import android.content.Context;
import android.content.Intent;

import com.valtelin.jp.mouthnews.http.task.WeatherTask;
import com.valtelin.jp.mouthnews.pojo.Weather;

public class WeatherLoader extends AbstractAsyncTaskLoader<Intent> {

    private Context mContext;
    private int	 mStatesCode;
    private int	 mDateNum;

    public WeatherLoader(Context context, int states_code, int date_num) {
        super(context);
        mContext = context;
        mStatesCode = states_code;
        mDateNum = date_num;
    }

    @Override
    public Intent loadInBackground() {
        Intent intent = new Intent();
        intent.putExtra("intent_result", true);
        intent.putExtra("intent_exec_class_name", WeatherLoader.class.getName());

        WeatherTask task = new WeatherTask(getContext(), mStatesCode, mDateNum );
        try {
            // A status other than 200 makes exec return null, which is stored as the object while
            // "intent_result" stays true.
            Weather weather = task.exec();
            intent.putExtra("intent_result_object", weather);
        } catch (Exception e) {
            intent.putExtra("intent_result", false);
            e.printStackTrace();
        }
        return intent;
    }
}
