/*
 * Turns text into speech audio in two requests and stores it on the device. The first POST sends
 * the text and cache type and gets back JSON whose status and url fields are read through TTS.
 * Only when that status is 1 does a GET to the returned url download the audio bytes, which
 * saveLocalStorage writes to an app-private file. exec returns true only after both requests
 * answer 200 and the write completes, because a write failure throws instead.
 */
package com.valtelin.jp.mouthnews.http.task;

import android.content.Context;

import com.valtelin.jp.gum.common.Utils.L;
import com.valtelin.jp.mouthnews.http.ApiParams;
import com.valtelin.jp.mouthnews.http.ApiUrls;
import com.valtelin.jp.mouthnews.pojo.TTS;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import jp.zennorex.http.client.BetterClientBuilder;
import jp.zennorex.http.client.agency.RequestParam;
import jp.zennorex.http.client.core.Response;

public class TTSTask {
    private final Context mContext;
    private final String mSendText;
    private final String mFileName;
    private final int mCacheType;

    /**
     * コンストラクタ
     *
     * @param context  コンテキスト
     * @param send_text 発声するテキスト
     * @param fileName 保存ファイル名
     * @param cache_type キャッシュの種類
     */
    public TTSTask(Context context, String send_text, String fileName, int cache_type) {
        mContext = context;
        mSendText = send_text;
        mFileName = fileName;
        mCacheType = cache_type;
    }

    /**
     * テキストをTTSで音声データに変換して取得し、取得後ストレージに保存します。
     * @return 音声データの取得の可否 (true: 音声データの保存成功, false: 音声データの保存失敗)
     * @throws Exception Exception
     */
    public boolean exec() throws Exception {
        boolean result = false;
        // Unlike the other tasks, this request does not set multipart, so the text and cache type
        // go as a plain POST.
        BetterClientBuilder client = BetterClientBuilder.getInstance()
                .to(ApiUrls.MouthNews.get_tts.asUrl())
                .param(ApiParams.MouthNews.text.name(), mSendText)
                .param(ApiParams.MouthNews.cache_type.name(), String.valueOf(mCacheType))
                .method(RequestParam.HttpMethod.POST);

        Response response = client.setUp().get();
        if (response.getStatusCode() == 200) {
            TTS tts = new TTS();
            tts.parseJson(response.getBody());
            // A 200 reply can still report failure; any status other than 1 logs the body and
            // leaves result false, with no download.
            if(tts.status != 1) {
                L.i("status != 1");
                L.i(response.getBody());
            }else {
                // 返却されたURLから音声データを取得
                response = BetterClientBuilder.getInstance()
                        .to(tts.url)
                        .method(RequestParam.HttpMethod.GET)
                        .setUp()
                        .get();
                // A non-200 reply for the audio leaves result false and writes nothing, so a file
                // from an earlier call keeps its old contents.
                if (response.getStatusCode() == 200) {
                    L.d("send success text : " + mSendText);
                    // The bytes are written before result is set, so an IOException escapes and
                    // true is never returned for a partial write.
                    saveLocalStorage(mFileName, response.getByteBody());
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * ローカルストレージに保存します
     *
     * @param file_name 保存ファイル名
     * @param response_body 保存内容
     * @throws IOException IOException
     */
    public void saveLocalStorage(String file_name, byte[] response_body) throws IOException {
        // openFileOutput opens the file in the app's internal files directory, and MODE_PRIVATE
        // replaces any earlier contents under the same name.
        OutputStream os = mContext.openFileOutput(file_name, Context.MODE_PRIVATE);
        BufferedOutputStream bos = null;
        try {
            bos = new BufferedOutputStream(os);
            bos.write(response_body);
            bos.flush();
        } finally {
            // Closing the buffered stream also closes os beneath it.
            if(bos != null) bos.close();
        }
    }
}
