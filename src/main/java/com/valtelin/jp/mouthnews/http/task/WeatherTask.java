/*
 * Fetches the weather for one area and date with a multipart POST and parses the JSON body of a
 * 200 reply into a Weather. Any other status gives null. Exceptions from the HTTP client or the
 * parser are thrown to the caller.
 */
package com.valtelin.jp.mouthnews.http.task;

import android.content.Context;

import com.valtelin.jp.gum.common.Utils.L;
import com.valtelin.jp.mouthnews.http.ApiParams;
import com.valtelin.jp.mouthnews.http.ApiUrls;
import com.valtelin.jp.mouthnews.pojo.Weather;

import jp.zennorex.http.client.BetterClientBuilder;
import jp.zennorex.http.client.agency.RequestParam;
import jp.zennorex.http.client.core.Response;

public class WeatherTask {
    private final Context mContext;
    private final int mStatesCode;
    private final int mDateNum;

    /**
     * コンストラクタ
     *
     * @param context コンテキスト
     */
    public WeatherTask(Context context, int areas_code, int date_num ) {
        mContext = context;
        mStatesCode = areas_code;
        mDateNum = date_num;
    }

    /**
     * 天気を取得
     *
     * @return weather
     * @throws Exception Exception
     */
    public Weather exec() throws Exception {
        // The request has the same parameters and form as the weather number request; only the
        // endpoint is different.
        BetterClientBuilder client = BetterClientBuilder.getInstance()
                .to(ApiUrls.MouthNews.get_weather.asUrl())
                .param(ApiParams.MouthNews.date.name(), String.valueOf(mDateNum))
                .param(ApiParams.MouthNews.area.name(), String.valueOf(mStatesCode))
                .method(RequestParam.HttpMethod.POST)
                .multipart(true);

        Response response = client.setUp().get();
        Weather weather = null;
        // A status other than 200 skips logging and parsing and leaves weather null.
        if (response.getStatusCode() == 200) {
            L.i(response.getBody());
            weather = new Weather();
            weather.parseJson(response.getBody());
        }
        return weather;
    }
}
