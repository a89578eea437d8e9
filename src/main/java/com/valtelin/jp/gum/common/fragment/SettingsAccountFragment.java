/*
 * Hosts the account settings web page in a WebView and bridges it to native screens.
 * MyWebViewClient hooks let the page store a script function name, return to the settings screen
 * through OnSettingBackClickListener, or reset stored account values and restart at TopActivity. A
 * WebChromeClient sends file requests to a system picker, and onActivityResult hands results back
 * to the page, either through the pending upload callback or by running a javascript: URL. As in
 * the other fragments, onPause stops a running load and onResume reloads only when no load is
 * marked running. Result handlers set the flag, so the page that just received a result is not
 * reloaded.
 */
package com.valtelin.jp.gum.common.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.valtelin.jp.gum.common.activity.IconChengeActivity;
import com.valtelin.jp.gum.common.activity.TopActivity;
import com.valtelin.jp.gum.common.application.GumApplication;
import com.valtelin.jp.gum.common.webview.MyWebViewClient;

import java.io.File;

/**
 * アカウント設定Fragment.
 */
public class SettingsAccountFragment extends AbstractSettingFragment {
    /**
     * Request code used by both chooser paths. onActivityResult tests it before any other code.
     */
    private static final int FILECHOOSER_RESULTCODE = 1;

    /**
     * Width of the container given to the last onCreateView; it is 0 before that.
     */
    private int containerWidth;

    private static final String ARG_USER_AGENT = "arg_user_agent";
    private static final String ARG_SCHEMA_NAME = "arg_schema_name";

    private String mUserAgent;
    private String mSchemaName;

    // Web画面
    private WebView webView;

    // 親プロセス(FragmentではなくActivity)
    private static Activity mParentActivity;

    // コールバックインターフェース
    private OnSettingBackClickListener mOnSettingBackClickListener;
    /**
     * Script function name set by the page through MyWebViewClient. onActivityResult calls it with
     * a 1997 result, and it stays null until the page sets it.
     */
    private String iconCallbackString;

    /**
     * ファイルアップロードチューザー起動時に、OS側から情報を受け取るファイルコールバック
     */
    private ValueCallback<Uri[]> uploadMessage;

    // ロード中フラグ
    private boolean isLoading;

    @Override
    public int getContainerWidth() {
        return this.containerWidth;
    }

    /**
     * 設定各画面の「戻る」アクションコールバックリスナー設定.
     *
     * @param onSettingBackClickListener 設定各画面
     */
    public void setOnSettingBackClickListener(OnSettingBackClickListener onSettingBackClickListener) {
        mOnSettingBackClickListener = onSettingBackClickListener;
    }

    @SuppressWarnings("unused")
    public static SettingsAccountFragment newInstance(String userAgent, String schemaName, Activity parentActivity) {
        final SettingsAccountFragment fragment = new SettingsAccountFragment();
        final Bundle args = new Bundle();
        args.putString(ARG_USER_AGENT, userAgent);
        args.putString(ARG_SCHEMA_NAME, schemaName);
        // Kept in a static field shared by every instance. onAttach later replaces it with the
        // activity actually attached.
        mParentActivity = parentActivity;
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mUserAgent = getArguments().getString(ARG_USER_AGENT);
            mSchemaName = getArguments().getString(ARG_SCHEMA_NAME);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // A container that has not been laid out yet reports a width of 0.
        this.containerWidth = container.getWidth();

        final View rootView = inflater.inflate(R.layout.fragment_settings_account, container, false);

        if (rootView != null) {
            this.webView = (WebView) rootView.findViewById(R.id.settings_account_webview);
            MyWebViewClient myWebViewClient = new MyWebViewClient(mParentActivity, mParentActivity.getApplicationContext(), this.webView);
            myWebViewClient.setSchemaName(mSchemaName);
            // A later call overwrites the stored name, so only the latest one is used for a 1997
            // result.
            myWebViewClient.setOnSetCallbackString(new MyWebViewClient.OnSetCallbackString() {
                @Override
                public void onSetCallbackString(String str) {
                    iconCallbackString = str;
                }
            });
            myWebViewClient.setOnWebViewCloseListener(new MyWebViewClient.OnWebViewCloseListener() {
                @Override
                public void onWebViewClose() {
                    if (mOnSettingBackClickListener != null) {
                        mOnSettingBackClickListener.onBackClickListener();
                    }
                }

                @Override
                public void onWebViewClose(String nextClass) {
                    // Account and device values are overwritten with "-1" or empty text. Then
                    // TopActivity starts with nextClass under "intent_class_name", and the host
                    // activity finishes.
                    SharedPreferenceUtil spu = new SharedPreferenceUtil(mParentActivity.getApplicationContext());
                    spu.set("parent_id", "-1");
                    spu.set("address", "-1");
                    spu.set("device_name", "-1");
                    spu.set("api_current_user", "");
                    spu.set("parent_userAccessToken", "-1");

                    Intent intent = new Intent(mParentActivity, TopActivity.class);
                    intent.putExtra("intent_class_name", nextClass);
                    startActivity(intent);
                    mParentActivity.finish();
                }
            });
            myWebViewClient.setOnPageFinished(new MyWebViewClient.OnPageFinished() {
                @Override
                public void onPageFinished(String url) {
                    // Only clears the flag; this fragment has no buttons to switch.
                    isLoading = false;
                }
            });
            this.webView.setWebViewClient(myWebViewClient);

            this.webView.setWebChromeClient(new WebChromeClient() {
                @SuppressWarnings("unused")
                public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                    // Adapts a single-Uri callback to the Uri[] field so onActivityResult can
                    // answer both kinds the same way. The first Uri is passed on, or null when the
                    // array is null or empty.
                    final ValueCallback<Uri> legacyCallback = uploadMsg;
                    uploadMessage = new ValueCallback<Uri[]>() {
                        @Override
                        public void onReceiveValue(Uri[] value) {
                            legacyCallback.onReceiveValue(value != null && value.length > 0 ? value[0] : null);
                        }
                    };
                    Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                    //    filter “all images available” only
                    i.addCategory(Intent.CATEGORY_OPENABLE);
                    // Limits the picker to image MIME types.
                    i.setType("image/*");
                    SettingsAccountFragment.this.startActivityForResult(Intent.createChooser(i, "title"), FILECHOOSER_RESULTCODE);
                }

                @Override
                public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                    boolean flag = true;

                    // A request still pending is answered with null first, so its caller is not
                    // left waiting when the new callback replaces it.
                    if (uploadMessage != null) {
                        uploadMessage.onReceiveValue(null);
                        uploadMessage = null;
                    }
                    uploadMessage = filePathCallback;

                    final Intent intent = fileChooserParams.createIntent();
                    try {
                        // Returning true tells the WebView this client handles the request. If no
                        // activity accepts the intent, the callback is dropped and false reports
                        // the request as not handled.
                        SettingsAccountFragment.this.startActivityForResult(intent, FILECHOOSER_RESULTCODE);
                    } catch (ActivityNotFoundException e) {
                        uploadMessage = null;
                        flag = false;
                    }
                    return flag;
                }
            });

            String ua = this.webView.getSettings().getUserAgentString();
            this.webView.getSettings().setUserAgentString(ua + mUserAgent);
            this.webView.getSettings().setJavaScriptEnabled(true);
            this.webView.getSettings().setUseWideViewPort(true);
            this.webView.getSettings().setLoadWithOverviewMode(true);
            this.webView.getSettings().setAppCacheEnabled(false);
            // Together with clearCache in onDetach, every load fetches from the network instead of
            // the cache.
            this.webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

            L.d(String.format("Load settings account URL = %s", URLs.SETTINGS_ACCOUNT));
            // Set before loadUrl so the first onResume after view creation does not reload the
            // page.
            this.isLoading = true;
            webView.loadUrl(URLs.SETTINGS_ACCOUNT);
        }
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mParentActivity = activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared only when it still refers to this fragment's activity, because the static field
        // may hold another instance's newer value.
        if (mParentActivity == getActivity()) {
            mParentActivity = null;
        }
        // 閉じたタイミングでキャッシュを削除する
        if (webView != null) {
            // Loading stops and the clients are detached before destroy, so no callback reaches
            // the fragment afterwards.
            webView.stopLoading();
            webView.clearCache(true);
            webView.clearHistory();
            webView.clearMatches();
            webView.setWebViewClient(null);
            webView.setWebChromeClient(null);
            webView.destroy();
            webView = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Runs on every pause, including when a picker or IconChengeActivity opens. A result
        // carrying device_connect true reconnects in onActivityResult.
        GumApplication gap = (GumApplication) mParentActivity.getApplication();
        gap.disconnect();

        // Stops an unfinished load and clears the flag, so onResume will reload.
        if (this.isLoading) {
            webView.stopLoading();
            this.isLoading = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // onActivityResult runs before onResume, so a result handler that set the flag during the
        // pause keeps its page from being reloaded here.
        if (!this.isLoading) {
            this.isLoading = true;
            webView.reload();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        L.d("" + requestCode);
        super.onActivityResult(requestCode, resultCode, data);

        // The device list answers on the same request code; only a pending file chooser is
        // answered here.
        if (requestCode == FILECHOOSER_RESULTCODE && uploadMessage != null) {
            // parseResult turns the result code and intent into a Uri array, or null on cancel.
            // Older versions get a one-element array whose element is null when cancelled or when
            // there is no data.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                uploadMessage.onReceiveValue(
                        WebChromeClient.FileChooserParams.parseResult(resultCode, data));
            } else {
                Uri[] result = {resultCode != Activity.RESULT_OK || data == null ? null : data.getData()};
                uploadMessage.onReceiveValue(result);
            }
            // Cleared so the callback is answered only once. The flag set next keeps onResume from
            // reloading the page that now holds the file.
            uploadMessage = null;
            this.isLoading = true;
        } else {
            if(resultCode == Activity.RESULT_OK) {
                if(requestCode == 1998) {
                    // The result's data URI becomes a file path, which opens IconChengeActivity
                    // under request 1997. A null or empty path shows a toast instead.
                    final String filepath = Utils.getUriFomtIntentData(mParentActivity.getApplicationContext(), data.getData());
                    if (filepath != null && !filepath.equals("")) {
                        final Intent intent = new Intent(mParentActivity, IconChengeActivity.class);
                        intent.putExtra("path", filepath);
                        startActivityForResult(intent, 1997);
                    } else {
                        Toast.makeText(mParentActivity.getApplicationContext(), getString(R.string.dialog_no_image_path), Toast.LENGTH_LONG).show();
                    }
                } else if (requestCode == 1999) {
                    // Reads a fixed file in the external storage root and ignores the result
                    // intent's contents.
                    final File picFile = new File(Environment.getExternalStorageDirectory(), "camera_mp.jpg");
                    final Intent intent = new Intent(mParentActivity, IconChengeActivity.class);
                    intent.putExtra("path", picFile.getPath());
                    startActivityForResult(intent, 1997);
                } else if (requestCode == 1997) {
                    String res = data.getStringExtra("data");
                    L.d("url => javascript:" + iconCallbackString + "(" + res + ")");
                    this.isLoading = true;
                    // res is inserted verbatim, so it must already be a valid script expression.
                    // For example, iconCallbackString "setIcon" and res "'a.png'" run
                    // javascript:setIcon('a.png').
                    webView.loadUrl("javascript:" + iconCallbackString + "(" + res + ")");
                }
            }

            // Applies to any result code except 1998 and 1999, even when the result was not OK, as
            // long as both extras are present. For example, callback "done" with data "1" runs
            // javascript:done(1). A 1997 result carrying these extras runs this call after the
            // icon call.
            if (requestCode != 1998 && requestCode != 1999
                    && data != null && data.hasExtra("callback") && data.hasExtra("data")) {

                // device_connect指定時はデバイスに接続
                if(data.hasExtra("device_connect") && data.getBooleanExtra("device_connect", false)) {
                    // Reconnects the device that onPause disconnected, only when the result asks
                    // for it.
                    final GumApplication gap = (GumApplication) mParentActivity.getApplication();
                    gap.connect();
                }

                String callback = data.getStringExtra("callback");
                String res = data.getStringExtra("data");
                L.d("url => javascript:" + callback + "(" + res + ")");
                this.isLoading = true;
                webView.loadUrl("javascript:" + callback + "(" + res + ")");
            }
        }
    }
}
