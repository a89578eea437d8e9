/*
 * Fetches weather numbers for one area and date with a multipart POST, then parses a 200 reply's
 * JSON into a WeatherNumber. Any other status returns null. Exceptions from the client or from
 * parseJson pass to the caller, which the loader reports as a false result.
 */
package com.valtelin.jp.mouthnews.http.task;

import android.content.Context;

import com.valtelin.jp.gum.common.Utils.L;
import com.valtelin.jp.mouthnews.http.ApiParams;
import com.valtelin.jp.mouthnews.http.ApiUrls;
import com.valtelin.jp.mouthnews.pojo.WeatherNumber;

import jp.zennorex.http.client.BetterClientBuilder;
import jp.zennorex.http.client.agency.RequestParam;
import jp.zennorex.http.client.core.Response;

public class WeatherNumberTask {
    private final Context mContext;
    /**
     * Holds the states code given to the constructor; exec sends it under the area parameter name.
     */
    private final int	mStatesCode;
    private final int	mDateNum;

    /**
     * コンストラクタ
     */
    public WeatherNumberTask(Context context, int states_code, int date_num ) {
        mContext = context;
        mStatesCode = states_code;
        mDateNum = date_num;
    }

    /**
     * 天気数値取得
     *
     * @return weatherNumber
     * @throws Exception Exception
     */
    public WeatherNumber exec() throws Exception {
        BetterClientBuilder client = BetterClientBuilder.getInstance()
                .to(ApiUrls.MouthNews.get_weather_number.asUrl())
                .param(ApiParams.MouthNews.date.name(), String.valueOf(mDateNum))
                .param(ApiParams.MouthNews.area.name(), String.valueOf(mStatesCode))
                .method(RequestParam.HttpMethod.POST)
                .multipart(true);

        Response response = client.setUp().get();
        WeatherNumber weatherNumber = null;
        // Only an exact 200 is parsed; every other status returns null without throwing.
        if (response.getStatusCode() == 200) {
            L.i(response.getBody());
            weatherNumber = new WeatherNumber();
            weatherNumber.parseJson(response.getBody());
        }
        return weatherNumber;
    }
}
