/*
 * Sends the same sdk endpoint requests as GPAttachmentDBManager but runs Apache HttpClient inside
 * an AsyncTask instead of Volley. Each public method builds a query string or a name/value list
 * against baseURL and calls connectServer, which starts a DBMangerPostTask. The task performs the
 * request on a background thread, reads the body as UTF-8 and passes it to callbackToView when it
 * finishes. Results of every request go to the one ApiCallback set through setCallback, and
 * nothing limits how many requests are pending. A request whose execution throws delivers null
 * instead of a message.
 */
package com.valtelin.jp.gumplay.GPAttachmentSDK.GPAttachmentDB;

import android.os.AsyncTask;
import android.util.Log;

import com.valtelin.jp.gumplay.GPAttachmentSDK.GPAttachment.GPATTACHMENT_BRUSH_RESULT_POSITION;
import com.valtelin.jp.gumplay.GPAttachmentSDK.GPAttachment.GPAttachmentLogger;
import com.valtelin.jp.gumplay.GPAttachmentSDK.GPAttachment.GPAttachmentOfflineLog;
import com.valtelin.jp.gumplay.GPAttachmentSDK.GPAttachment.GPAttachmentUtility;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.Credentials;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/*!
 * @class GPAttachmentDBManagerOld
 * @abstract DBと通信する旧クラス
 */
public class GPAttachmentDBManagerOld
{
    /**
     * Fixed prefix for every endpoint; no mode sets it, so changing servers means assigning this
     * public field before making calls.
     */
    public String baseURL = "http://debug1.example";
    /**
     * The single receiver of all results; while it is null, results are dropped.
     */
    private ApiCallback apiCallback;

    /*!
     * @method setCallback
     * @abstract リクエストの結果を返すコールバックを設定
     */

    public void setCallback(ApiCallback callback)
    {
        apiCallback = callback;
    }

    /*!
     * @method postDevicelog
     * @abstract 計測したログをサーバーに送信する
     *
     */
    public void postDevicelog( GPAttachmentLogger log, String id__user, String gp_token, int id_application, boolean uploadRawData )
    {
        // Sends the same field layout as the Volley manager, but with no family id and no per-call
        // callback.
        List<NameValuePair> requestParams = new ArrayList<NameValuePair>();

        // Any exception raised while building the fields or starting the task is reported through
        // the callback as "DevicelogError : " followed by the exception text, instead of being
        // thrown. This is the only method that catches.
        try
        {
            requestParams.add(new BasicNameValuePair("id__user", id__user));
            requestParams.add(new BasicNameValuePair("id__application", id_application + ""));
            requestParams.add(new BasicNameValuePair("gp_token", gp_token));
            if ( uploadRawData )
                requestParams.add( new BasicNameValuePair("log", log.log ));

            // Each position i gets four index-suffixed keys; an empty list or a null entry sends
            // an empty string, and a non-empty list must hold at least the position count of
            // entries.
            for ( int i = 0; i < GPATTACHMENT_BRUSH_RESULT_POSITION.GPATTACHMENT_BRUSH_RESULT_POSITION_COUNT.getValue(); i++ )
            {
                if(!log.brushing_time_value_area.isEmpty() && log.brushing_time_value_area.get(i) != null)
                    requestParams.add( new BasicNameValuePair("brushing_time_value_area_"+i, String.valueOf( log.brushing_time_value_area.get(i) )));
                else
                    requestParams.add( new BasicNameValuePair("brushing_time_value_area_"+i, "" ));

                if(!log.brushing_time_second_area.isEmpty() && log.brushing_time_second_area.get(i) != null)
                    requestParams.add( new BasicNameValuePair("brushing_time_second_area_"+i, String.valueOf( log.brushing_time_second_area.get(i) )));
                else
                    requestParams.add( new BasicNameValuePair("brushing_time_second_area_"+i, "" ));

                if(!log.brushing_quality_value_area.isEmpty() && log.brushing_quality_value_area.get(i) != null)
                    requestParams.add( new BasicNameValuePair("brushing_quality_value_area_"+i, String.valueOf( log.brushing_quality_value_area.get(i) )));
                else
                    requestParams.add( new BasicNameValuePair("brushing_quality_value_area_"+i, "" ));

                if(!log.highlight_log_area.isEmpty() && log.highlight_log_area.get(i) != null)
                    requestParams.add( new BasicNameValuePair("highlight_log_area_"+i, String.valueOf( log.highlight_log_area.get(i) )));
                else
                    requestParams.add( new BasicNameValuePair("highlight_log_area_"+i, "" ));
            }

            requestParams.add( new BasicNameValuePair("brushing_time_value", String.valueOf( log.brushing_time_value )));
            requestParams.add( new BasicNameValuePair("brushing_quality_value", String.valueOf( log.brushing_quality_value )));
            requestParams.add( new BasicNameValuePair("highlight_log", log.highlight_log));
            requestParams.add( new BasicNameValuePair("brushing_value_total", String.valueOf( log.brushing_total_value )));
            requestParams.add( new BasicNameValuePair("start_at", log.start_at ));
            requestParams.add( new BasicNameValuePair("end_at", log.end_at ));
            requestParams.add( new BasicNameValuePair("post_at", GPAttachmentUtility.getDateStringNow()));

            String url = baseURL + "/system/api/sdk/devicelog/post";

            connectServer( "post", url, requestParams);
        }

        catch( Exception e )
        {
            Log.d("DEBUG_ERROR", "DevicelogError");
            callbackToView("DevicelogError : " + e.toString());
        }
    }

    /*!
     * @method postOfflinelog
     * @abstract オフライン時に計測したログをサーバーに送信する
     *
     */
    public void postOfflinelog( ArrayList<GPAttachmentOfflineLog> offlineLogArray, String id__user, String gp_token, int id_application )
    {
        List<NameValuePair> requestParams = new ArrayList<NameValuePair>();
        String url = baseURL + "/system/api/sdk/devicelog/post/offline";
        requestParams.add( new BasicNameValuePair("id__user", id__user));
        requestParams.add( new BasicNameValuePair("id__application", id_application + ""));
        requestParams.add( new BasicNameValuePair("gp_token", gp_token));
        requestParams.add( new BasicNameValuePair("post_at", GPAttachmentUtility.getDateStringNow()));

        // Entry i adds start_at_i and end_at_i; an empty array sends only the four shared fields.
        for ( int i = 0; i < offlineLogArray.size(); i++ )
        {
            GPAttachmentOfflineLog tempLog = offlineLogArray.get(i);

            String startat = "start_at_" + i;
            String endat = "end_at_" + i;
            requestParams.add( new BasicNameValuePair(startat, GPAttachmentUtility.getDateString( tempLog.startBrushingTime )));
            requestParams.add( new BasicNameValuePair(endat, GPAttachmentUtility.getDateString( tempLog.finishBrushingTime )));
        }

        connectServer( "post", url, requestParams);
    }


    /*!
     * @method getUserInfo
     * @abstract DBからGPアカウントと紐づいているユーザー情報を貰う
     *
     */
    public void getUserInfo( String id__user, String gp_token )
    {
        // The query values are joined as given; only spaces are escaped later in connectServer.
        String post_at = GPAttachmentUtility.getDateStringNow();
        String url = baseURL + "/system/api/sdk/user/more/get";
        url = url + "?";
        url = url + "id__user=" + id__user + "&";
        url = url + "gp_token=" + gp_token + "&";
        url = url + "post_at=" + post_at;

        connectServer( "get", url, null);
    }

    /*!
     * @method getNewsInfo
     * @abstract DBからお知らせの情報を貰う
     *
     */
    public void getNewsInfo( String id__user, String gp_token, int id_application )
    {
        String post_at = GPAttachmentUtility.getDateStringNow();
        String url = baseURL + "/system/api/sdk/info/get";
        url = url + "?";
        url = url + "id__user=" + id__user + "&";
        url = url + "id__application=" + id_application + "&";
        url = url + "gp_token=" + gp_token + "&";
        url = url + "post_at=" + post_at;

        connectServer( "get", url, null);
    }

    /*!
     * @method getBrushReplaceInfo
     * @abstract アプリケーションの歯ブラシのお知らせを貰う
     *
     */
    public void getBrushReplaceInfo( String id__user, String gp_token )
    {
        // Unlike the Volley manager, no family id can be added to this query.
        String post_at = GPAttachmentUtility.getDateStringNow();
        String url = baseURL + "/system/api/sdk/toothbrush/get";
        url = url + "?";
        url = url + "id__user="+ id__user + "&";
        url = url + "gp_token="+ gp_token + "&";
        url = url + "post_at="+ post_at;

        connectServer( "get", url, null);
    }

    /*!
     * @method getLoginToken
     * @abstract ログイン用トークンを取得
     *
     */
    public void getLoginToken( String id__user, String gp_token )
    {
        // No post_at is sent with this request.
        String url = baseURL + "/system/api/sdk/signin/token/get";
        url = url + "?";
        url = url + "id__user=" + id__user + "&";
        url = url + "gp_token="+ gp_token;

        connectServer( "get", url, null);
    }

    /*!
     * @method connectServer
     * @abstract 各APIに合ったURLアクセスし、結果を取得
     */
    private void connectServer( String connectType, String api, List<NameValuePair> params )
    {
        // Spaces are the only characters escaped before the request is made.
        api = api.replace( " ", "%20" );
        // Every call creates a new task, and there is no pending-request check as in the Volley
        // manager.
        DBMangerPostTask postTask = new DBMangerPostTask( api, connectType,params, new DBMangerPostTask.AsyncCallback() {
            @Override
            public void onPostExecute(String s) {
                callbackToView(s);
            }
        });
        // AsyncTask.execute is meant to be called from the main thread, which is also where
        // onPostExecute, and so apiCallback, runs.
        postTask.execute();
    }

    private void callbackToView(String s)
    {
        if( apiCallback != null )
            apiCallback.didGetResult(s);
    }

    public interface ApiCallback
    {
        /**
         * Receives the response body, null when the request threw, or the DevicelogError text.
         */
        public void didGetResult(String s);
    }

    /*!
     * @class DBMangerPostTask
     * @abstract スレッドをクラス化
     */
    private static class DBMangerPostTask extends AsyncTask<Void, Integer, String> {
        /**
         * Per-request state of a task; an AsyncTask instance can be executed only once, so
         * connectServer builds a new one each time.
         */
        private DefaultHttpClient httpClient;
        private HttpResponse response;
        private String apiURL, connectType;
        private AsyncCallback postedCallback;
        private List<NameValuePair> requestParams;

        public DBMangerPostTask(String api, String connectType, List<NameValuePair> params, AsyncCallback callback) {
            super();
            // クエリ（トークンを含む）はログに出さない
            Log.d("DEBUG", api.split("\\?")[0]);
            this.apiURL = api;
            this.connectType = connectType;
            requestParams = params;
            this.postedCallback = callback;
        }

        @Override
        protected String doInBackground(Void... param) {
            // A new client is created for every request, so nothing is shared between tasks.
            httpClient = new DefaultHttpClient();

            // ユーザ名とパスワードを指定してクレデンシャル作成
            Credentials credentials = new UsernamePasswordCredentials("YOUR_USER", "YOUR_PASSWORD");
            // AuthScope limits these credentials to the host and port given here; requests to any
            // other host or port get no credentials from this provider.
            AuthScope  scope = new AuthScope("debug1.example", 80);
            httpClient.getCredentialsProvider().setCredentials(scope, credentials);

            response = null;

            // Only the exact string "get" selects GET; any other value, including "post", sends a
            // POST.
            if ( this.connectType.equals( "get" ) )
                getData();
            else
                postData();

            String returnStr = null;
            try
            {
                // If the request threw, response is still null, so getEntity raises
                // NullPointerException; it is caught below, and the callback receives null.
                returnStr = EntityUtils.toString(response.getEntity(), "UTF-8");
            }
            catch( Exception e )
            {
                Log.d("DEBUG_ERROR", e.toString());
            }

            return returnStr;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Runs on the main thread and forwards the body, or null, to connectServer's callback.
            postedCallback.onPostExecute( result );
        }

        private void postData()
        {
            HttpPost postRequest = new HttpPost(apiURL);

            try
            {
                // With null params, the POST is sent with no body.
                if( requestParams != null )
                    postRequest.setEntity(new UrlEncodedFormEntity(requestParams, "utf-8"));

                // On IOException the trace is printed and response stays null, which
                // doInBackground then turns into a null result.
                response = httpClient.execute(postRequest);

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        private void getData()
        {
            HttpGet getRequest = new HttpGet(apiURL);

            try
            {
                response = httpClient.execute( getRequest );
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        public interface AsyncCallback {
            void onPostExecute(String result);
        }
    }
}
