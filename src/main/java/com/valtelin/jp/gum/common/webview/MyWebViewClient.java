/*
 * Drives a WebView's page loads and bridges page script to native code. Each load start shows a
 * shared progress dialog, copies stored parent_* values into cookies and arms a 30-second timeout
 * thread; each finish disarms it, copies those cookies back into shared preferences and
 * force-closes the dialog. shouldOverrideUrlLoading routes gumplay URLs by path to native actions
 * (alerts, Bluetooth device choice, closing, progress, first-run check, icon choice), answering
 * many by loading "javascript:callback(json)" with a {"result":{"errorCode","errorMessage",...}}
 * object. The host activity registers listeners through setters and receives results in
 * onActivityResult with request codes 1, 1998 and 1999.
 */
package com.valtelin.jp.gum.common.webview;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valtelin.jp.gum.common.Handler.MyLifecycleHandler;
import com.valtelin.jp.gum.common.R;
import com.valtelin.jp.gum.common.Utils.L;
import com.valtelin.jp.gum.common.Utils.SharedPreferenceUtil;
import com.valtelin.jp.gum.common.Utils.URLs;
import com.valtelin.jp.gum.common.Utils.Utils;
import com.valtelin.jp.gum.common.activity.DeviceListViewActivity;
import com.valtelin.jp.gum.common.activity.TopActivity;
import com.valtelin.jp.gum.common.activity.WebViewActivity;
import com.valtelin.jp.gum.common.fragment.GumProgressFragment;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyWebViewClient extends WebViewClient {
    /**
     * URL of the last finished page; the /close action saves that page's cookies before closing.
     */
    private String cookieUrl = "";
    private Activity mActivity;
    private Context mContext;
    private WebView mWebView;
    private OnWebViewCloseListener mOnWebViewCloseListener;
    private OnPageFinished mOnPageFinished;
    private OnSetCallbackString mOnSetCallbackString;
    private OnDitailBack mOnDitailBack;
    private GumProgressFragment mGumProgress;
    /**
     * Armed by onPageStarted and cleared by onPageFinished; the timeout thread acts only while it
     * is still true.
     */
    private boolean isTimeout;
    /**
     * Bumped on every page start so that a timeout thread from an earlier load can tell it is
     * stale; volatile because that thread reads it.
     */
    private volatile int loadGeneration = 0;
    /**
     * Count of showProgress calls not yet matched by closeProgress; the dialog appears on the
     * first call and is dismissed when the count returns to zero or a close is forced.
     */
    private int progressCount = 0;


    /**
     * App-specific scheme whose links are rewritten onto BASE_URL; until it is set, no URL matches
     * that branch.
     */
    private String mSchemaName;

    private MyWebViewClient() {
    }

    public MyWebViewClient(Activity activity, Context context, WebView webView) {
        this.mActivity = activity;
        this.mContext = context;
        this.mWebView = webView;
        isTimeout = false;
    }

    public void setOnWebViewCloseListener(OnWebViewCloseListener onWebViewCloseListener) {
        this.mOnWebViewCloseListener = onWebViewCloseListener;
    }

    public void setOnPageFinished(OnPageFinished onPageFinished) {
        this.mOnPageFinished = onPageFinished;
    }

    public void setOnSetCallbackString(OnSetCallbackString setCallbackString) {
        this.mOnSetCallbackString = setCallbackString;
    }

    public void setOnDitailBack(OnDitailBack onDitailBack){
        this.mOnDitailBack = onDitailBack;
    }

    public void setSchemaName(String schemaName) {
        this.mSchemaName = schemaName;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        L.d("onPageStarted");
        showProgress(mActivity);
        setPrefeToCookie(url);
        //30秒に設定して条件つき強制終了
        isTimeout = true;
        // The thread captures this load's number: if page A starts at 0 s and a redirect starts B
        // at 10 s, A's thread wakes at 30 s, sees 1 against 2 and returns, leaving only B's thread
        // to time out at 40 s.
        final int generation = ++loadGeneration;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(30000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (!isTimeout || generation != loadGeneration) {
                    return;
                }

                // No stop or alert happens when the activity is finishing or the app is in the
                // background; the load then keeps going.
                if (!mActivity.isFinishing() && !MyLifecycleHandler.isBackGround()) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mWebView.stopLoading();
                            // A forced close drops the progress counter to zero, however many
                            // nested shows are pending.
                            closeProgress(mActivity, true);
                            Utils.makeAlert(mActivity, "0", null, null);
                        }
                    });
                }
            }
        }).start();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        L.d("onPageFinished");
        isTimeout = false;
        cookieUrl = url;
        setCookieToPrefe(url);
        // Only the account menu pages and the toothbrush exchange popup are reported to the
        // listener.
        if (mOnPageFinished != null
                && (url.startsWith(URLs.BASE_URL + "/system/webview/menu/account/")
                || url.startsWith(URLs.BASE_URL + "/system/webview/appPopup/toothbrush_exchange.php"))) {
            mOnPageFinished.onPageFinished(url);
        }

        // Forced, so a progress count raised by page script during the load is also cleared.
        closeProgress(mActivity, true);
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
        // Answers every HTTP auth challenge with the same credentials, whatever the host or realm.
        handler.proceed("YOUR_HTTP_AUTH_USER", "YOUR_HTTP_AUTH_PASSWORD");
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        L.d("onReceivedError");
        if (!mActivity.isFinishing()) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!MyLifecycleHandler.isBackGround()) {
                    }
                }
            });
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        L.d("url:" + url);
        Uri uri = Uri.parse(url);
        // Outside WebViewActivity this URL ends the session: stored parent values are reset to
        // "-1" (which setPrefeToCookie treats as unset) and the app returns to TopActivity; inside
        // WebViewActivity nothing is done, and returning false lets the WebView load it.
        if (url.equals(URLs.IN_URL)) {
            if(!(mActivity instanceof WebViewActivity)){
                view.stopLoading();
                SharedPreferenceUtil sharedPreferenceUtil = new SharedPreferenceUtil(mContext);
                sharedPreferenceUtil.set("parent_id", "-1");
                sharedPreferenceUtil.set("address", "-1");
                sharedPreferenceUtil.set("device_name", "-1");
                sharedPreferenceUtil.set("api_current_user", "");
                sharedPreferenceUtil.set("parent_userAccessToken", "-1");
                Intent intent = new Intent(mActivity, TopActivity.class);
                mActivity.startActivity(intent);
                mActivity.finish();
            }
        } else if ("/system/webview/menu/account/editMail_registration_mail.php".equals(uri.getPath())) {
            Intent intent = new Intent(mActivity, WebViewActivity.class);
            intent.setData(uri);
            mActivity.startActivity(intent);
            mActivity.finish();
        } else if (uri.getScheme().equals("gumplay")) {
            if ("/alert".equals(uri.getPath())) {
                makeAlert(view, uri);
            } else if ("/device/select".equals(uri.getPath())) {
                // Without a Bluetooth adapter the request is silently dropped and no callback is
                // answered.
                BluetoothAdapter Bt = BluetoothAdapter.getDefaultAdapter();
                if (Bt != null) {
                    if (Bt.isEnabled()) {
                        Intent intent = new Intent(mActivity, DeviceListViewActivity.class);
                        // getQueryMap needs a non-null query, so this path expects at least a
                        // callback parameter.
                        Map<String, String> queries = getQueryMap(uri.getEncodedQuery());
                        intent.putExtra("callback", queries.get("callback"));
                        if (queries.containsKey("selected")) {
                            intent.putExtra("selected", queries.get("selected"));
                        } else {
                            intent.putExtra("selected", "");
                        }
                        // The choice comes back through onActivityResult with request code 1.
                        mActivity.startActivityForResult(intent, 1);
                    } else {
                        // With Bluetooth off, the user is sent to system settings and the page
                        // gets no callback.
                        Intent intent2 = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
                        mActivity.startActivity(intent2);
                    }
                }


            } else if ("/bluetooth/enabled".equals(uri.getPath())) {
                BluetoothAdapter Bt = BluetoothAdapter.getDefaultAdapter();
                if (Bt != null) {
                    if (Bt.isEnabled()) {
                        JSONObject jobj = new JSONObject();
                        JSONObject resolut = new JSONObject();
                        // If building the JSON fails, res stays empty and the page's callback is
                        // invoked with no argument.
                        String res = "";
                        try {
                            jobj.put("errorCode", 0);
                            jobj.put("errorMessage", "");
                            jobj.put("enabled", 1);
                            resolut.put("result", jobj);
                            res = resolut.toString();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Map<String, String> queries = getQueryMap(uri.getEncodedQuery());
                        view.loadUrl("javascript:" + queries.get("callback") + "(" + res + ")");
                    } else {
                        Intent intent2 = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
                        mActivity.startActivity(intent2);
                    }
                }


            } else if ("/close".equals(uri.getPath())) {
                // Uses cookieUrl rather than this gumplay URL, since the session cookies belong to
                // the last loaded page.
                setCookieToPrefe(cookieUrl);

                if (uri.getEncodedQuery() != null) {
                    Map<String, String> queries = getQueryMap(uri.getEncodedQuery());
                    // screenName=home with a listener set uses the named close and returns at
                    // once; any other query falls through to the plain close.
                    if ("home".equals(queries.get("screenName"))) {
                        if (mOnWebViewCloseListener != null) {
                            mOnWebViewCloseListener.onWebViewClose("home_activity_name");
                            return true;
                        }
                    }
                }
                if (mOnWebViewCloseListener != null) {
                    mOnWebViewCloseListener.onWebViewClose();
                }
            } else if ("/progress/show".equals(uri.getPath())) {
                showProgress(mActivity);
            } else if ("/progress/hide".equals(uri.getPath())) {
                if (uri.getEncodedQuery() != null) {
                    Map<String, String> queries = getQueryMap(uri.getEncodedQuery());
                    // force=1 clears every pending show; otherwise only one show is matched off.
                    if ("1".equals(queries.get("force"))) {
                        closeProgress(mActivity, true);
                    } else {
                        closeProgress(mActivity, false);
                    }
                } else {
                    closeProgress(mActivity, false);
                }
            } else if ("/detail/show".equals(uri.getPath())){
                if (mOnDitailBack != null) {
                    mOnDitailBack.onDitailBack();
                }
            } else if ("/first".equals(uri.getPath())) {
                firstCheck(view, uri);
            } else if ("/icon/select".equals(uri.getPath())) {
                // The callback name goes to the activity first because the picture arrives later
                // in onActivityResult, with request code 1999 for the camera and 1998 for the
                // picker.
                Map<String, String> queries = getQueryMap(uri.getEncodedQuery());
                if (mOnSetCallbackString != null) {
                    mOnSetCallbackString.onSetCallbackString(queries.get("callback"));
                }

                Utils.makeAlert(mActivity, mContext.getString(R.string.select_app), "", mContext.getString(R.string.select_camera), mContext.getString(R.string.select_albam), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The camera is told to write to camera_mp.jpg at the root of external
                        // storage.
                        File picFile = new File(Environment.getExternalStorageDirectory(), "camera_mp.jpg");
                        // to send the photo to a specific location.
                        Intent i = new Intent("android.media.action.IMAGE_CAPTURE");
                        i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(picFile));
                        mActivity.startActivityForResult(i, 1999);
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                        intent.setType("image/*");
                        intent.addCategory(Intent.CATEGORY_OPENABLE);
                        mActivity.startActivityForResult(Intent.createChooser(intent, mContext.getString(R.string.select_albam_title)), 1998);
                    }
                });
            }
            return true;
        } else if (uri.getScheme().equals(mSchemaName)) {
            String path = "";
            // Starts at index 1 to drop the first path segment: <scheme>://host/x/a/b?c=1 becomes
            // BASE_URL + "/a/b?c=1".
            for (int i = 1; i < uri.getPathSegments().size(); i++) {
                path += "/";
                path += uri.getPathSegments().get(i);
            }
            String query = uri.getEncodedQuery();
            String schemeUrl = URLs.BASE_URL + path + (query != null ? "?" + query : "");
            view.loadUrl(schemeUrl);
            return true;
        } else if (uri.getScheme().equals("https") || uri.getScheme().equals("http")) {
            // youtu.be links open outside the app; other http(s) links return false, so the
            // WebView loads them itself.
            if (uri.getHost().equals("youtu.be")) {
                view.stopLoading();
                Intent i = new Intent(Intent.ACTION_VIEW, uri);
                mActivity.startActivity(i);
                return true;
            }
        } else {
            // Any other scheme, such as mailto or tel, is handed to the system with ACTION_VIEW.
            view.stopLoading();
            Intent i = new Intent(Intent.ACTION_VIEW, uri);
            mActivity.startActivity(i);
            return true;
        }
        return false;
    }

    /**
     * Splits on & and on the first =, URL-decoding values but not keys; a later duplicate key
     * wins, and a key with no = maps to "". For example, "callback=cb&selected=a%3Ab" gives
     * {callback=cb, selected=a:b}. The query must not be null.
     */
    public static Map<String, String> getQueryMap(String query) {
        String[] params = query.split("&");
        Map<String, String> map = new HashMap<String, String>();
        for (String param : params) {
            String[] splitted = param.split("=", 2);
            map.put(splitted[0], splitted.length > 1 ? Uri.decode(splitted[1]) : "");
        }
        return map;
    }

    /**
     * Reads the cookie header for url, saves only parent_id, parent_gpToken and
     * parent_userAccessToken into shared preferences, then persists the cookie store.
     */
    private void setCookieToPrefe(String url) {
        L.d("setCookieToPrefe");
        String cookieString = android.webkit.CookieManager.getInstance().getCookie(url);
        if (cookieString != null && !cookieString.equals("")) {
            L.d("cookie received");

            String[] cookies = cookieString.split(";");
            SharedPreferenceUtil sharedPreferenceUtil = new SharedPreferenceUtil(mContext);
            for (String cookie : cookies) {
                // The limit of 2 keeps any = inside the value, so a token ending in "==" survives
                // intact.
                String[] cookieAnalyse = cookie.split("=", 2);
                if (cookieAnalyse.length == 2) {
                    String key = cookieAnalyse[0].trim();
                    String val = cookieAnalyse[1].trim();
                    if ("parent_id".equals(key)) {
                        sharedPreferenceUtil.set("parent_id", val);
                    } else if ("parent_gpToken".equals(key)) {
                        sharedPreferenceUtil.set("parent_gpToken", val);
                    } else if ("parent_userAccessToken".equals(key)) {
                        sharedPreferenceUtil.set("parent_userAccessToken", val);
                    }
                }
            }

            // flush exists from API 21 onward; older devices sync through CookieSyncManager.
            if (Build.VERSION.SDK_INT >= 21) {
                CookieManager.getInstance().flush();
            } else {
                CookieSyncManager.getInstance().sync();
            }
        }
    }

    /**
     * Reverse of setCookieToPrefe: each stored value other than "-1" becomes a cookie for url
     * unless the cookie string already mentions that name; for example, a stored parent_id of 42
     * with no such cookie sets "parent_id=42".
     */
    private void setPrefeToCookie(String url) {
        L.d("setPrefeToCookie");
        String cookieString = CookieManager.getInstance().getCookie(url);
        if (cookieString == null) {
            cookieString = "";
        }
        SharedPreferenceUtil sharedPreferenceUtil = new SharedPreferenceUtil(mContext);
        String pid = sharedPreferenceUtil.get("parent_id", "-1");
        String pgt = sharedPreferenceUtil.get("parent_gpToken", "-1");
        String pua = sharedPreferenceUtil.get("parent_userAccessToken", "-1");
        // contains is a substring test, so any cookie whose text includes the name blocks the
        // write.
        if (!"-1".equals(pid) && !cookieString.contains("parent_id")) {
            CookieManager.getInstance().setCookie(url, "parent_id=" + pid);
        }
        if (!"-1".equals(pgt) && !cookieString.contains("parent_gpToken")) {
            CookieManager.getInstance().setCookie(url, "parent_gpToken=" + pgt);
        }
        if (!"-1".equals(pua) && !cookieString.contains("parent_userAccessToken")) {
            CookieManager.getInstance().setCookie(url, "parent_userAccessToken=" + pua);
        }
    }

    /**
     * Shows a two-button dialog with the message query value unless the app is in the background;
     * a non-empty callback is called with which set to 0 for the first button and 1 for the
     * second, while an empty one means no reply.
     */
    public void makeAlert(final WebView view, Uri uri) {
        L.d(uri.toString());
        if (!MyLifecycleHandler.isBackGround()) {
            Map<String, String> querys = getQueryMap(uri.getEncodedQuery());
            String callbackString = "";
            if (querys.containsKey("callback")) {
                callbackString = querys.get("callback");
            } else {
                callbackString = "";
            }
            final String callbackName = callbackString;
            String message = querys.get("message");
            L.d(message);
            Utils.makeAlert(mActivity, message, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (!"".equals(callbackName)) {
                        JSONObject jobj = new JSONObject();
                        JSONObject resolut = new JSONObject();
                        try {
                            jobj.put("errorCode", 0);
                            jobj.put("errorMessage", "");
                            jobj.put("which", 0);
                            resolut.put("result", jobj);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        mWebView.loadUrl("javascript:" + callbackName + "(" + resolut.toString() + ")");
                    }
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (!"".equals(callbackName)) {
                        JSONObject jobj = new JSONObject();
                        JSONObject resolut = new JSONObject();
                        try {
                            jobj.put("errorCode", 0);
                            jobj.put("errorMessage", "");
                            jobj.put("which", 1);
                            resolut.put("result", jobj);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        mWebView.loadUrl("javascript:" + callbackName + "(" + resolut.toString() + ")");
                    }
                }
            });
        }
    }

    public void showProgress(final Activity activity) {
        // Only the first pending show creates or shows the dialog; in the background the call
        // returns before counting, so it adds nothing to the count.
        if (progressCount == 0) {
            if(MyLifecycleHandler.isBackGround()){
                return;
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The fragment is reused across shows until closeProgress dismisses and drops
                    // it.
                    if (mGumProgress == null) {
                        mGumProgress = new GumProgressFragment();
                    }
                    if (!activity.isFinishing()) {
                        if (!mGumProgress.isShowing()) {
                            mGumProgress.setTitle(mContext.getString(R.string.progless_dialog_connect_webview));
                            mGumProgress.setCancelable(false);
                            mGumProgress.show(activity.getFragmentManager(), GumProgressFragment.class.getName());
                        }
                    }
                }
            });
        }
        progressCount++;
    }

    /**
     * Decrements without going below zero and dismisses when the count hits zero or isForce is
     * set. Example: two shows give 2, one close leaves 1 with the dialog up, and the next close
     * reaches 0 and dismisses.
     */
    public void closeProgress(Activity activity, boolean isForce) {
        if (progressCount > 0) {
            progressCount--;
        }
        if (progressCount == 0 || isForce) {
            progressCount = 0;
            if (mGumProgress != null) {
                if (mGumProgress.isShowing()) {
                    mGumProgress.onDismiss(mGumProgress.getDialog());
                    // Dropped only if it was showing; a fragment that is not showing is kept for
                    // the next show.
                    mGumProgress = null;
                }
            }
        }
    }

    /**
     * Reports whether this callback name is being asked for the first time by the current user:
     * the first call reads the default 1 and stores 0, so later calls report 0.
     */
    public void firstCheck(WebView view, Uri uri) {
        // クエリを取得
        Map<String, String> queries = getQueryMap(uri.getEncodedQuery());
        SharedPreferenceUtil spu = new SharedPreferenceUtil(mActivity.getApplicationContext());
        String spu_key = queries.get("callback") + Utils.getCurrentUserId(mActivity.getApplicationContext());
        // アカウントごとに初回起動フラグを分けて保存
        int isFirst = spu.get(spu_key, 1);
        // 初回起動済みに更新
        spu.set(spu_key, 0);

        JSONObject jobj = new JSONObject();
        JSONObject resolut = new JSONObject();
        String res = "";
        try {
            jobj.put("errorCode", 0);
            jobj.put("errorMessage", "");
            jobj.put("first", isFirst);
            resolut.put("result", jobj);
            res = resolut.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        view.loadUrl("javascript:" + queries.get("callback") + "(" + res + ")");
    }

    /**
     * The no-argument form is the plain close; the string form receives "home_activity_name" when
     * the page asks for the home screen.
     */
    public interface OnWebViewCloseListener {
        void onWebViewClose();

        void onWebViewClose(String activityName);
    }

    public interface OnPageFinished {
        void onPageFinished(String url);
    }

    /**
     * Receives the page callback name of an icon selection request.
     */
    public interface OnSetCallbackString {
        void onSetCallbackString(String callbackString);

    }

    /**
     * Called when page script requests /detail/show.
     */
    public interface OnDitailBack {
        void onDitailBack();
    }


}
