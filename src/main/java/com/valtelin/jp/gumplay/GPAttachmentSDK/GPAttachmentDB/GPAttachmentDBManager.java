/*
 * Sends requests from the SDK to the server's sdk endpoints through one shared Volley request
 * queue and returns the raw response text to a caller-supplied ApiCallback. Each public method
 * turns its arguments into either a query string for GET or a list of name/value pairs for POST,
 * appends an endpoint path to baseURL and passes everything to connectServer. connectServer lets
 * only one request run at a time through the isConnectingServer flag, adds a Basic Authorization
 * header and an ExRetryPolicy, and reports success or failure through the callback. baseURL is
 * filled from mode in the constructor, so a later mode change reaches the request methods only
 * after getBaseURL is called again.
 */
package com.valtelin.jp.gumplay.GPAttachmentSDK.GPAttachmentDB;

import android.content.Context;
import android.util.Base64;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.valtelin.jp.gumplay.GPAttachmentSDK.GPAttachment.GPATTACHMENT_BRUSH_RESULT_POSITION;
import com.valtelin.jp.gumplay.GPAttachmentSDK.GPAttachment.GPAttachmentLogger;
import com.valtelin.jp.gumplay.GPAttachmentSDK.GPAttachment.GPAttachmentOfflineLog;
import com.valtelin.jp.gumplay.GPAttachmentSDK.GPAttachment.GPAttachmentUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/*!
 * @class GPAttachmentDBManager
 * @abstract サーバーのDBと通信するクラス
 */
public class GPAttachmentDBManager
{
    /**
     * Created on the first getInstance call; the context passed then builds the request queue, and
     * contexts passed on later calls are ignored.
     */
    private static GPAttachmentDBManager instance = null;
    private RequestQueue requestQueue;
    /**
     * Set before a request is queued and cleared in both Volley listeners; while it is true,
     * connectServer rejects new calls at once instead of queueing them.
     */
    private boolean isConnectingServer = false;                         //!< DBに通信を取っているかどうかを判別する真偽値
    /**
     * Read only by getBaseURL, so assigning a new mode leaves baseURL unchanged until getBaseURL
     * runs again.
     */
    public GPATTACHMENT_DBMANAGER_MODE mode;                            //!< DBのアクセスモード
    /**
     * Prefix for every endpoint path; the constructor fills it, and each getBaseURL call
     * overwrites it.
     */
    public String baseURL;                                              //!< DBにアクセスするURL

    /*!
     * @method getInstance
     * @param context アプリケーションのコンテキスト
     * @return GPAttachmentDBManagerのインスタンス
     */
    public static synchronized GPAttachmentDBManager getInstance(Context context)
    {
        // The method is synchronized on the class, so two first calls from different threads still
        // create only one manager.
        if( instance == null )
            instance = new GPAttachmentDBManager( context );
        return instance;
    }

    /*!
     * @method GPAttachmentDBManager
     * @abstract インスタンスを生成
     */
    public GPAttachmentDBManager(Context context)
    {
        new Volley();
        // newRequestQueue also starts the queue, so requests added later are sent on Volley's own
        // worker threads.
        this.requestQueue = Volley.newRequestQueue( context );
        this.mode = GPATTACHMENT_DBMANAGER_MODE.RTM;
        // mode must be assigned before this call because getBaseURL switches on it, and a switch
        // on a null enum throws NullPointerException.
        this.baseURL = getBaseURL();
    }

    /*!
     * @method getBaseURL
     * @return ベースとなるURL
     */
    public String getBaseURL()
    {
        String _url = "";

        // Besides returning the address, each branch writes baseURL, which is how a mode change
        // reaches the request methods.
        switch ( this.mode )
        {
            case RTM:
                // In RTM mode a JVM system property named gum.server.url replaces the built-in
                // default, so setting it redirects every later request.
                baseURL = System.getProperty("gum.server.url", "https://www.app-service.example");
                _url = baseURL;
                break;
            case DEBUG1:
                baseURL = "http://debug1.example";
                _url =  "http://debug1.example";
                break;
            case DEBUG2:
                baseURL = "http://debug2.example";
                _url = "http://debug2.example";
                break;
            // None of the three current modes reaches this branch; if one did, the method would
            // return an empty string and leave baseURL unchanged.
            default:
                break;
        }

        return _url;
    }

    /*!
     * @method postDevicelog
     * @abstract 計測したログをサーバーに送信する
     *
     */
    public void postDevicelog( GPAttachmentLogger log, String id__user, String id_userFamily,  String gp_token, int id_application, boolean uploadRawData, final ApiCallback callback )
    {
        // These pairs become the POST form body through the getParams override in connectServer.
        List<NameValuePair> requestParams = new ArrayList<NameValuePair>();

        requestParams.add(new BasicNameValuePair("id__user", id__user));
        // The family id is sent only when one is given; otherwise the key is absent rather than
        // empty.
        if ( id_userFamily != null )
            requestParams.add(new BasicNameValuePair("id__userFamily", id_userFamily));
        requestParams.add(new BasicNameValuePair("id__application", id_application + ""));
        requestParams.add(new BasicNameValuePair("gp_token", gp_token));
        // The raw measurement text is included only when uploadRawData is true.
        if ( uploadRawData )
            requestParams.add( new BasicNameValuePair("log", log.log ));

        // Each position index adds four keys with the index as a suffix, for example
        // brushing_time_value_area_0 through highlight_log_area_0 for position 0. An empty list or
        // a null entry sends an empty string, so every key is always present. A non-empty list is
        // indexed up to the position count, so it must hold at least that many entries.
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
        // post_at is the moment of sending, while start_at and end_at come from the measurement
        // itself.
        requestParams.add( new BasicNameValuePair("post_at", GPAttachmentUtility.getDateStringNow()));

        String url = baseURL + "/system/api/sdk/devicelog/post";

        // If another request is still pending, callback.failed runs before this method returns and
        // nothing is sent.
        connectServer( Request.Method.POST, url, callback, requestParams);

    }

    /*!
     * @method postOfflinelog
     * @abstract オフライン時に計測したログをサーバーに送信する
     *
     */
    public void postOfflinelog( ArrayList<GPAttachmentOfflineLog> offlineLogArray, String id__user, String gp_token, int id_application, final ApiCallback callback )
    {
        List<NameValuePair> requestParams = new ArrayList<NameValuePair>();
        String url = baseURL + "/system/api/sdk/devicelog/post/offline";
        requestParams.add( new BasicNameValuePair("id__user", id__user));
        requestParams.add( new BasicNameValuePair("id__application", id_application + ""));
        requestParams.add( new BasicNameValuePair("gp_token", gp_token));
        requestParams.add( new BasicNameValuePair("post_at", GPAttachmentUtility.getDateStringNow()));

        // Entry i adds start_at_i and end_at_i; with three entries the keys run from start_at_0 to
        // end_at_2. An empty array sends only the four shared fields.
        for ( int i = 0; i < offlineLogArray.size(); i++ )
        {
            GPAttachmentOfflineLog tempLog = offlineLogArray.get(i);

            String startat = "start_at_" + i;
            String endat = "end_at_" + i;
            requestParams.add( new BasicNameValuePair(startat, GPAttachmentUtility.getDateString( tempLog.startBrushingTime )));
            requestParams.add( new BasicNameValuePair(endat, GPAttachmentUtility.getDateString( tempLog.finishBrushingTime )));
        }

        connectServer( Request.Method.POST, url, callback, requestParams);
    }


    /*!
     * @method getUserInfo
     * @abstract DBからGPアカウントと紐づいているユーザー情報を貰う
     *
     */
    public void getUserInfo( String id__user, String gp_token, final ApiCallback callback )
    {
        // Values are joined into the query string as given; connectServer later turns only spaces
        // into %20.
        String post_at = GPAttachmentUtility.getDateStringNow();
        String url = baseURL + "/system/api/sdk/user/more/get";
        url = url + "?";
        url = url + "id__user=" + id__user + "&";
        url = url + "gp_token=" + gp_token + "&";
        url = url + "post_at=" + post_at;

        // GET requests pass null params because no form body is built for them.
        connectServer( Request.Method.GET, url, callback, null );
    }

    /*!
     * @method getNewsInfo
     * @abstract DBからお知らせの情報を貰う
     *
     */
    public void getNewsInfo( String id__user, String gp_token, int id_application, final ApiCallback callback )
    {
        String post_at = GPAttachmentUtility.getDateStringNow();
        String url = baseURL + "/system/api/sdk/info/get";
        url = url + "?";
        url = url + "id__user=" + id__user + "&";
        url = url + "id__application=" + id_application + "&";
        url = url + "gp_token=" + gp_token + "&";
        url = url + "post_at=" + post_at;

        connectServer( Request.Method.GET, url, callback, null );
    }

    /*!
     * @method getUnreadNewsCount
     * @abstract 未読のお知らせの数を貰う
     *
     */
    public void getUnreadNewsCount( String id__user, String gp_token, int id_application, final ApiCallback callback )
    {
        String post_at = GPAttachmentUtility.getDateStringNow();
        String url = baseURL + "/system/api/sdk/info/get/unread";
        url = url + "?";
        url = url + "id__user=" + id__user + "&";
        url = url + "id__application=" + id_application + "&";
        url = url + "gp_token=" + gp_token + "&";
        url = url + "post_at=" + post_at;

        connectServer( Request.Method.GET, url, callback, null );
    }
    /*!
     * @method getBrushReplaceInfo
     * @abstract アプリケーションの歯ブラシのお知らせを貰う
     *
     */
    public void getBrushReplaceInfo( String id__user, String id_userFamily, String gp_token, final ApiCallback callback )
    {
        String post_at = GPAttachmentUtility.getDateStringNow();
        String url = baseURL + "/system/api/sdk/toothbrush/get";
        url = url + "?";
        url = url + "id__user="+ id__user + "&";
        // The optional family id goes before gp_token, so the & separators stay in place whether
        // or not it is present.
        if ( id_userFamily != null )
            url = url + "id__userFamily=" + id_userFamily + "&";
        url = url + "gp_token="+ gp_token + "&";
        url = url + "post_at="+ post_at;

        connectServer( Request.Method.GET, url, callback, null );
    }

    /*!
     * @method getLoginToken
     * @abstract ログイン用トークンを取得
     *
     */
    public void getLoginToken( String id__user, String gp_token, final ApiCallback callback )
    {
        // Unlike the other user queries, this one sends no post_at timestamp.
        String url = baseURL + "/system/api/sdk/signin/token/get";
        url = url + "?";
        url = url + "id__user=" + id__user + "&";
        url = url + "gp_token="+ gp_token;

        connectServer( Request.Method.GET, url, callback, null );
    }

    /*!
     * @method signOut
     * @abstract サインアウト
     *
     */
    public void signOut( String id__user, String gp_token, final ApiCallback callback )
    {
        List<NameValuePair> requestParams = new ArrayList<NameValuePair>();
        String url = baseURL + "/system/api/sdk/signout";

        requestParams.add( new BasicNameValuePair( "id__user", id__user ));
        // Concatenating with an empty string sends a null token as the text "null".
        requestParams.add( new BasicNameValuePair( "gp_token", gp_token + "" ));

        connectServer( Request.Method.POST, url, callback, requestParams );
    }

    /*!
     * @method getFirmware
     * @abstract ファームウェアの情報を取得
     *
     */
    public void getFirmware( String ver_hard, String ver_firm, final ApiCallback callback )
    {
        // Firmware lookup needs only the two version strings, with no user id or token.
        String url = baseURL + "/system/api/sdk/firmware/get";
        url = url + "?";
        url = url + "ver_hard="+ ver_hard + "&";
        url = url + "ver_firm="+ ver_firm;

        connectServer( Request.Method.GET, url, callback, null );
    }

    /*!
     * @method getApplicationVersion
     * @abstract アプリケーションのバージョン情報を取得
     *
     */
    public void getApplicationVersion( String ver, int id_application, String os_name, final ApiCallback callback )
    {
        String url = baseURL + "/system/api/sdk/application/ver/get";
        url = url + "?";
        url = url + "ver="+ ver + "&";
        url = url + "id__application="+ id_application + "&";
        url = url + "os="+ os_name;

        connectServer( Request.Method.GET, url, callback, null );
    }

    /*!
     * @method connectServer
     * @abstract 各APIに合ったURLアクセスし、結果を取得
     */
    private void connectServer(int connectType, final String apiURL, final ApiCallback callback, final List<NameValuePair> params )
    {
        // Only one request runs at a time. A call made while one is pending gets failed on the
        // calling thread, and no request is queued.
        if ( !isConnectingServer )
        {
            isConnectingServer = true;

            // Spaces are the only characters escaped here; all other characters in the URL stay as
            // the caller built them.
            String s = apiURL.replace(" ", "%20");
            // クエリ（トークンを含む）はログに出さない
            GPAttachmentUtility.log("DBManager", s.split("\\?")[0]);
            StringRequest sr = new StringRequest(connectType, s,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // The flag is cleared before the callback runs, so the callback itself
                            // can start the next request.
                            isConnectingServer = false;
                            callback.success(response);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            isConnectingServer = false;
                            // The message can be null, for example for a timeout, which Volley
                            // reports without text.
                            callback.failed(error.getMessage());
                        }
                    }
            ) {

                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> postParams = new HashMap<String, String>();
                    for ( NameValuePair param : params )
                        postParams.put(param.getName(), param.getValue());

                    return postParams;
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // The base class returns an empty map that cannot be modified, so its entries
                    // are copied into a new map before the header is added.
                    Map<String, String> headers = super.getHeaders();
                    Map<String, String> newHeaders = new HashMap<String,String>();
                    newHeaders.putAll( headers );

                    String credentials = "YOUR_USER:YOUR_PASSWORD";
                    // NO_WRAP keeps the encoded value on one line; the default flag appends a
                    // newline, which a header value cannot contain.
                    String auth = "Basic " + Base64.encodeToString( credentials.getBytes(), Base64.NO_WRAP );
                    newHeaders.put("Authorization", auth);

                    return newHeaders;
                }
            };

            // Replaces Volley's default policy with a 10 second timeout and no retries for every
            // request.
            sr.setRetryPolicy(new ExRetryPolicy());

            requestQueue.add( sr );
        }
        else
        {
            callback.failed("Another request is in progress");
        }
    }

    /*!
     * @interface ApiCallback
     * @abstract リクエスト時に結果を返すインターフェース
     */
    public interface ApiCallback
    {
        /**
         * Receives the response body as unparsed text.
         */
        void success(String s);
        /**
         * Receives either the fixed busy message from connectServer or the VolleyError message,
         * which can be null.
         */
        void failed(String s);
    }

    /**
     * Retry policy attached to every request; it waits mInterval before letting the base class
     * decide, and it fails server errors at once.
     */
    class ExRetryPolicy extends DefaultRetryPolicy {

        /**
         * With zero retries, DefaultRetryPolicy.retry throws on its first call, so each request is
         * attempted only once.
         */
        private static final int CONNECTION_RETRY_COUNT = 0;

        private static final int CONNECTION_TIMEOUT = 10000;

        /**
         * Milliseconds to sleep before failing; the two constructors that do not take an interval
         * leave it at 3000.
         */
        protected long mInterval = 3000L;


        public ExRetryPolicy() {
            super(CONNECTION_TIMEOUT, CONNECTION_RETRY_COUNT, 1.0f);
        }

        public ExRetryPolicy(int initialTimeoutMs, int maxNumRetries, float backoffMultiplier) {
            super(initialTimeoutMs, maxNumRetries, backoffMultiplier);
        }

        public ExRetryPolicy(long interval) {
            super(CONNECTION_TIMEOUT, CONNECTION_RETRY_COUNT, 1.0f);
            mInterval = interval;
        }

        @Override
        public void retry(VolleyError error) throws VolleyError {
            NetworkResponse response = error.networkResponse;
            // A 5xx status is rethrown immediately, with no sleep.
            if ( response != null && ( response.statusCode >= 500 && response.statusCode < 600 ) ) {
                throw error;
            }
            // Example with the default constructor: a timeout first waits 10000 ms, then sleeps
            // 3000 ms on Volley's network thread, then super.retry throws, so failed arrives about
            // 13 seconds after sending.
            if (mInterval > 0) {
                try {
                    Thread.sleep(mInterval);
                } catch (InterruptedException e) {
                }
            }

            // The count is logged before super.retry increments it, so with the default policy it
            // shows 0.
            GPAttachmentUtility.log("DBManager", "Network Retry count : " + getCurrentRetryCount());

            super.retry(error);
        }
    }
}
