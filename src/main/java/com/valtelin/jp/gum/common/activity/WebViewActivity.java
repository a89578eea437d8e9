/*
 * Shows app pages in a WebView and routes the results of other screens back into that page as
 * JavaScript calls. onCreate resolves the home activity class from the intent extras, or from this
 * activity's manifest meta-data if that fails. If a stored parent_id exists and no data URI was
 * given, it opens that class directly instead. Otherwise it sets up MyWebViewClient, a
 * file-chooser WebChromeClient and an extended user agent, then loads a URL built from the intent
 * data or URLs.IN_URL. The isLoading flag is shared by the load calls, the page-finished callback,
 * onPause and onResume, which stop or reload the page.
 */
package com.valtelin.jp.gum.common.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.valtelin.jp.gum.common.R;
import com.valtelin.jp.gum.common.Utils.L;
import com.valtelin.jp.gum.common.Utils.SharedPreferenceUtil;
import com.valtelin.jp.gum.common.Utils.URLs;
import com.valtelin.jp.gum.common.Utils.Utils;
import com.valtelin.jp.gum.common.application.GumApplication;
import com.valtelin.jp.gum.common.webview.MyWebViewClient;

import java.io.File;

/**
 * WebViewを表示するためのActivity
 */
public class WebViewActivity extends Activity implements MyWebViewClient.OnWebViewCloseListener {

    /**
     * Intent extra keys read in onCreate; onWebViewClose(String) also sets INTENT_CLASS_NAME when
     * it routes through TopActivity.
     */
    public static final String INTENT_CLASS_NAME = "intent_class_name";
    public static final String INTENT_SCHEMA_NAME = "intent_schema_name";
    public static final String INTENT_USER_AGENT = "intent_user_agent";
    /**
     * Request code for the file chooser; onActivityResult treats a result as a file choice only
     * while uploadMessage is pending.
     */
    private static final int FILECHOOSER_RESULTCODE = 1;
    WebView webView;
    private Class mClass;
    /**
     * JavaScript function name supplied by MyWebViewClient; the 1997 result calls it with the
     * resized icon path.
     */
    private String iconCallbackString;
    private String schemaName;
    /**
     * The single pending file-chooser callback; it is cleared after each delivered result or after
     * a failed launch.
     */
    private ValueCallback<Uri[]> uploadMessage;
    /**
     * True from a load or reload until MyWebViewClient reports the page finished; onPause stops a
     * load only while it is true, and onResume reloads only while it is false.
     */
    private boolean isLoading;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String classStr = getIntent().getStringExtra(INTENT_CLASS_NAME);
        schemaName = getIntent().getStringExtra(INTENT_SCHEMA_NAME);
        String userAgent = getIntent().getStringExtra(INTENT_USER_AGENT);

        try {
            // Class.forName throws on a null or unknown name, which sends control to the meta-data
            // fallback.
            mClass = Class.forName(classStr);
        } catch (Exception e) {
            L.e(String.format("class Not found %s", classStr));
            try {
                // The fallback reads home_activity_name and url_schema from this activity's
                // manifest meta-data and picks the band user agent, or the news one when the
                // schema is "gumnews".
                ActivityInfo activityInfo = getPackageManager().getActivityInfo(getComponentName(),
                        PackageManager.GET_META_DATA | PackageManager.GET_ACTIVITIES);
                Bundle bundle = activityInfo.metaData;
                classStr = bundle.getString("home_activity_name");
                userAgent = Utils.getBandUserAgent(this);
                schemaName = bundle.getString("url_schema");
                if (schemaName.equals("gumnews")) {
                    userAgent = Utils.getNewsUserAgent(this);
                }
                mClass = Class.forName(classStr);
            } catch (Exception e1) {
                // If the fallback also fails, the exception from the first lookup is wrapped and
                // creation stops.
                throw new RuntimeException(e);
            }
        }

        SharedPreferenceUtil sharedPreferenceUtil = new SharedPreferenceUtil(WebViewActivity.this);
        // Each read falls back to "-1" when the key is absent; the same "-1" default marks "no
        // parent" in the check below.
        L.w(sharedPreferenceUtil.get("parent_id", "-1"));
        L.w(sharedPreferenceUtil.get("address", "-1"));
        L.w(sharedPreferenceUtil.get("device_name", "-1"));
        L.d("next class1:" + mClass.getSimpleName());
        L.d("next class2:" + mClass.getCanonicalName());

        // The WebView is skipped only when parent_id is stored, the target is not this class by
        // simple name, and no URI was passed; for example, parent_id "12" with no data opens
        // mClass directly and finishes this screen.
        if (!"-1".equals(sharedPreferenceUtil.get("parent_id", "-1"))
                && !mClass.getSimpleName().equals(WebViewActivity.class.getSimpleName()) && getIntent().getData() == null) {
            Intent intent = new Intent(this, mClass);
            startActivity(intent);
            finish();
        } else {
            setContentView(R.layout.activity_webview);
            webView = (WebView) findViewById(R.id.webview);
            MyWebViewClient myWebViewClient = new MyWebViewClient(this, WebViewActivity.this, webView);
            myWebViewClient.setOnWebViewCloseListener(this);
            myWebViewClient.setSchemaName(schemaName);
            myWebViewClient.setOnSetCallbackString(new MyWebViewClient.OnSetCallbackString() {
                @Override
                public void onSetCallbackString(String callbackString) {
                    iconCallbackString = callbackString;
                }
            });
            // Clearing isLoading when a page ends lets onResume reload the page after the user
            // returns.
            myWebViewClient.setOnPageFinished(new MyWebViewClient.OnPageFinished() {
                @Override
                public void onPageFinished(String url) {
                    isLoading = false;
                }
            });

            webView.setWebViewClient(myWebViewClient);
            String ua = webView.getSettings().getUserAgentString();
            // The custom agent is appended after the WebView default, separated by one space.
            webView.getSettings().setUserAgentString(String.format("%s %s", ua, userAgent));
            L.d("useragent:" + webView.getSettings().getUserAgentString());
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setLoadWithOverviewMode(true);
            // App cache is off and LOAD_NO_CACHE is set, so each load fetches from the network.
            webView.getSettings().setAppCacheEnabled(false);
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

            webView.setWebChromeClient(new WebChromeClient() {

                // Has no @Override, so it is found by name rather than through the base class; it
                // wraps the single-Uri callback in an array callback, so onActivityResult handles
                // both chooser paths alike, passing on only the first Uri or null.
                public void openFileChooser(final ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                    uploadMessage = new ValueCallback<Uri[]>() {
                        @Override
                        public void onReceiveValue(Uri[] value) {
                            uploadMsg.onReceiveValue(value != null && value.length > 0 ? value[0] : null);
                        }
                    };
                    Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                    i.addCategory(Intent.CATEGORY_OPENABLE);
                    i.setType("image/*");
                    // The chooser is limited to openable images.
                    startActivityForResult(Intent.createChooser(i, "title"), FILECHOOSER_RESULTCODE);
                }

                @Override
                public boolean onShowFileChooser(
                        WebView webView, ValueCallback<Uri[]> filePathCallback,
                        FileChooserParams fileChooserParams) {
                    // Double check that we don't have any existing callbacks
                    if (uploadMessage != null) {
                        uploadMessage.onReceiveValue(null);
                        uploadMessage = null;
                    }
                    uploadMessage = filePathCallback;

                    // createIntent builds the picker from the page's accept settings.
                    Intent intent = fileChooserParams.createIntent();
                    try {
                        startActivityForResult(intent, FILECHOOSER_RESULTCODE);
                    } catch (ActivityNotFoundException e) {
                        // Returning false after clearing the callback tells the WebView that no
                        // chooser is open.
                        uploadMessage = null;
                        return false;
                    }
                    return true;
                }
            });

            if (getIntent().getData() != null) {
                L.d(String.format("Load URL = %s", getIntent().getData().toString()));
                Uri uri = Uri.parse(getIntent().getData().toString());
                // A URI on the app's own scheme is mapped onto BASE_URL by dropping the first path
                // segment and appending the rest plus the raw query; for example, path /a/b/c with
                // query id=3 gives segments a, b, c, and the loop from index 1 yields BASE_URL +
                // "/b/c?id=3".
                if (uri.getScheme().equals(schemaName)) {
                    String path = "";
                    for (int i = 1; i < uri.getPathSegments().size(); i++) {
                        path += "/";
                        path += uri.getPathSegments().get(i);
                    }
                    String schemeUrl = URLs.BASE_URL + path + (uri.getEncodedQuery() != null ? "?" + uri.getEncodedQuery() : "");
                    webView.loadUrl(schemeUrl);
                } else if (isBaseUrlHost(uri)) {
                    isLoading = true;
                    webView.loadUrl(getIntent().getData().toString());
                } else {
                    L.d(String.format("Load URL = %s", URLs.IN_URL));
                    isLoading = true;
                    webView.loadUrl(URLs.IN_URL);
                }
            } else {
                L.d(String.format("Load URL = %s", URLs.IN_URL));
                isLoading = true;
                webView.loadUrl(URLs.IN_URL);
            }
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Applies the same scheme mapping to a URI delivered to the running instance; a URI that
        // is neither on the app scheme nor on the BASE_URL host is ignored, and the current page
        // stays.
        super.onNewIntent(intent);
        if (intent.getData() != null) {
            String schemeUrl = intent.getData().toString();
            L.d("naga:" + intent.getData());

            Uri uri = intent.getData();
            if (uri.getScheme().equals(schemaName)) {
                String path = "";
                for (int i = 1; i < uri.getPathSegments().size(); i++) {
                    path += "/";
                    path += uri.getPathSegments().get(i);
                }
                schemeUrl = URLs.BASE_URL + path + (uri.getEncodedQuery() != null ? "?" + uri.getEncodedQuery() : "");
            } else if (!isBaseUrlHost(uri)) {
                return;
            }
            isLoading = true;
            webView.loadUrl(schemeUrl);
        }
    }

    private static boolean isBaseUrlHost(Uri uri) {
        String scheme = uri.getScheme();
        String baseHost = Uri.parse(String.valueOf(URLs.BASE_URL)).getHost();
        return ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
                && baseHost != null && baseHost.equalsIgnoreCase(uri.getHost());
    }


    @Override
    public void onPause() {
        super.onPause();
        // Stops an unfinished load when the screen leaves; the flag is cleared so onResume reloads
        // the page.
        if (isLoading) {
            webView.stopLoading();
            isLoading = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume unless a load is already marked in progress, which refreshes the
        // page after returning from another screen.
        if (!isLoading) {
            isLoading = true;
            webView.reload();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isFinish = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back is passed to the page's App.handleBackKey and the Activity default is not
                // called, so the page decides what Back does.
                webView.loadUrl("javascript:App.handleBackKey()");
                break;

            default:
                isFinish = super.onKeyDown(keyCode, event);
                break;
        }
        return isFinish;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The device list answers on the same request code; only a pending file chooser is
        // answered here.
        if (requestCode == FILECHOOSER_RESULTCODE && null != uploadMessage) {
            // From API 21, parseResult turns the result intent into a Uri array, or null on
            // cancel; below that, only data.getData() is used, and only on RESULT_OK.
            if (Build.VERSION.SDK_INT >= 21) {
                uploadMessage.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
            } else {
                Uri[] result = (resultCode == RESULT_OK && data != null) ? new Uri[]{data.getData()} : null;
                uploadMessage.onReceiveValue(result);
            }
            // Clearing the callback lets the next chooser request start fresh; isLoading is set so
            // the onResume that follows does not reload the page.
            uploadMessage = null;
            isLoading = true;
        } else {


            // カメラの場合は気づいたら特にIntentで値渡ししていない。こうなってた。
            if (resultCode == RESULT_OK) {
                // 1998 is an image picked by URI; its path goes to IconChengeActivity for
                // resizing, and that result comes back as 1997.
                if (requestCode == 1998) {

                    String filepath = Utils.getUriFomtIntentData(getApplicationContext(), data.getData());

                    // ファイルパスがあればIconCengeActivityへ渡し、アイコンの圧縮・サイズ調整
                    if (filepath != null && !filepath.equals("")) {

                        Intent intent = new Intent(WebViewActivity.this, IconChengeActivity.class);
                        intent.putExtra("path", filepath);
                        startActivityForResult(intent, 1997);
                    } else {

                        Toast.makeText(getApplicationContext(), getString(R.string.dialog_no_image_path), Toast.LENGTH_LONG).show();
                    }
                    // 画面遷移は不要なのでこのままの画面でいます
                } else if (requestCode == 1999) {

                    // 1999 takes its image from a fixed file in the external storage root,
                    // whatever the result data holds.
                    File picFile = new File(Environment.getExternalStorageDirectory(),
                            "camera_mp.jpg");

                    // ファイルパスがあればIconCengeActivityへ渡し、アイコンの圧縮・サイズ調整
                    Intent intent = new Intent(WebViewActivity.this, IconChengeActivity.class);
                    intent.putExtra("path", picFile.getPath());
                    startActivityForResult(intent, 1997);
                } else if (requestCode == 1997) {

                    // 圧縮・サイズ調整をされたファイルパスが返却されるり
                    // エラーの場合無効な値が返却されます
                    String res = data.getStringExtra("data");
                    // The result string is inserted unquoted as the argument, so it must already
                    // be a valid JavaScript expression; for example, callback setIcon with result
                    // "x" becomes javascript:setIcon("x").
                    L.d("url => javascript:" + iconCallbackString + "(" + res + ")");
                    isLoading = true;
                    webView.loadUrl("javascript:"+ iconCallbackString +"(" + res + ")");
                }
            }

            // Runs apart from the request-code branch above: any result with callback and data
            // extras calls that JavaScript function. It first connects the device through
            // GumApplication when device_connect is true.
            if (data != null && data.hasExtra("callback") && data.hasExtra("data")) {
                if (data.hasExtra("device_connect") && data.getBooleanExtra("device_connect", false)) {
                    GumApplication gap = (GumApplication) getApplication();
                    gap.connect();
                }
                String callback = data.getStringExtra("callback");
                String res = data.getStringExtra("data");
                // Marks a load so that the onResume after this result does not reload over the
                // callback.
                isLoading = true;
                webView.loadUrl("javascript:" + callback + "(" + res + ")");
                L.d("naga:javascript:" + callback + "(" + res + ")");
            }
        }
    }

    public void onWebViewClose() {
        // Called by MyWebViewClient to leave the web page; it opens the resolved home class and
        // finishes this screen.
        Intent intent = new Intent(WebViewActivity.this, mClass);
        startActivity(intent);
        finish();
    }

    //Topを経由して対象のclassへ遷移
    @Override
    public void onWebViewClose(String nextClass) {
        // Sends the next class name to TopActivity, which opens it, instead of starting the class
        // here.
        Intent intent = new Intent(WebViewActivity.this, TopActivity.class);
        intent.putExtra(INTENT_CLASS_NAME, nextClass);
        startActivity(intent);
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // webView is null when onCreate forwarded directly; the clients are detached before
        // destroy so that no further callbacks reach this activity.
        if (webView != null) {
            webView.stopLoading();
            webView.clearCache(true);
            webView.setWebViewClient(null);
            webView.setWebChromeClient(null);
            webView.destroy();
            webView = null;
        }
    }


}
