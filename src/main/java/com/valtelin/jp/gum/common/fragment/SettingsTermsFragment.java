/*
 * Shows the terms-of-use page from URLs.SETTINGS_TERMS_OF_USE in a WebView. The back button and
 * both close callbacks of the web client go to the host's back listener. The user-agent suffix and
 * the schema name arrive as arguments: the suffix is appended to the WebView's default user agent
 * and the schema name is passed to MyWebViewClient. isLoading is set before each load or reload
 * and cleared by the page-finished callback or by onPause, which stops a load in progress.
 * onResume reloads whenever no load is marked running, and onDetach destroys the WebView and drops
 * the activity.
 */
package com.valtelin.jp.gum.common.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.valtelin.jp.gum.common.R;
import com.valtelin.jp.gum.common.Utils.L;
import com.valtelin.jp.gum.common.Utils.URLs;
import com.valtelin.jp.gum.common.webview.MyWebViewClient;

public class SettingsTermsFragment extends AbstractSettingFragment {
    /**
     * Bundle keys written by newInstance and read back in onCreate.
     */
    private static final String ARG_USER_AGENT = "arg_user_agent";

    private static final String ARG_SCHEMA_NAME = "arg_schema_name";


    private String mSchemaName;

    /**
     * Activity
     */
    private Activity mParentActivity;

    private int containerWidth;

    private OnSettingBackClickListener mOnSettingBackClickListener;

    /**
     * ユーザーエージェント
     */
    private String mUserAgent;

    /**
     * WebView
     */
    private WebView webView;

    /**
     * 利用規約の戻るボタン
     */
    private ImageView mTermsBackButton;

    /**
     * True from the moment a load or reload starts until the page-finished callback or onPause
     * clears it.
     */
    private boolean isLoading;

    public void setOnSettingBackClickListener(OnSettingBackClickListener onSettingBackClickListener) {
        this.mOnSettingBackClickListener = onSettingBackClickListener;
    }

    @Override
    public int getContainerWidth() {
        return this.containerWidth;
    }

    public SettingsTermsFragment() {
        // Required empty public constructor
    }

    /**
     * The user-agent suffix and schema name go into the arguments and are restored in onCreate.
     * The activity is kept in a field that onAttach replaces.
     */
    public static SettingsTermsFragment newInstance(String userAgent, String schemaName, Activity parentActivity) {
        SettingsTermsFragment fragment = new SettingsTermsFragment();

        Bundle args = new Bundle();
        args.putString(ARG_USER_AGENT, userAgent);
        args.putString(ARG_SCHEMA_NAME, schemaName);
        fragment.mParentActivity = parentActivity;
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
        // Needs a non-null container; the width stays 0 until the view is created.
        this.containerWidth = container.getWidth();

        //レイアウトファイルをインフレート
        View rootView = inflater.inflate(R.layout.fragment_settings_terms, container, false);

        if (rootView != null) {
            webView = (WebView) rootView.findViewById(R.id.settings_terms_webview);
            mTermsBackButton = (ImageView)rootView.findViewById(R.id.terms_back_button);
            mTermsBackButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnSettingBackClickListener != null) {
                        mOnSettingBackClickListener.onBackClickListener();
                    }
                }
            });
            MyWebViewClient webViewClient;
            // Needs mParentActivity to be set, either by newInstance or by onAttach, since the
            // client is given both the activity and its application context.
            webViewClient = new MyWebViewClient(this.mParentActivity, this.mParentActivity.getApplicationContext(), webView);
            webViewClient.setSchemaName(mSchemaName);
            // Both close callbacks, with or without a next class name, simply go back.
            webViewClient.setOnWebViewCloseListener(new MyWebViewClient.OnWebViewCloseListener() {
                @Override
                public void onWebViewClose() {
                    if (mOnSettingBackClickListener != null) {
                        mOnSettingBackClickListener.onBackClickListener();
                    }
                }

                @Override
                public void onWebViewClose(String nextClass) {
                    if (mOnSettingBackClickListener != null) {
                        mOnSettingBackClickListener.onBackClickListener();
                    }
                }
            });

            webViewClient.setOnPageFinished(new MyWebViewClient.OnPageFinished() {
                @Override
                public void onPageFinished(String url) {
                    isLoading = false;
                }
            });
            webView.setWebViewClient(webViewClient);

            // ユーザーエージェント情報
            String ua = webView.getSettings().getUserAgentString();
            // The suffix is appended directly, so it has to carry its own leading separator. A
            // null suffix would append the text "null".
            webView.getSettings().setUserAgentString(ua + this.mUserAgent);

            // JavaScripton を有効にする
            webView.getSettings().setJavaScriptEnabled(true);

            // Viewに合わせるを有効にする
            webView.getSettings().setUseWideViewPort(true);

            // メタタグ対応
            webView.getSettings().setLoadWithOverviewMode(true);

            webView.getSettings().setAppCacheEnabled(false);

            L.d(String.format("Load settings URL = %s", URLs.SETTINGS_TERMS_OF_USE));
            // Marked as loading before loadUrl, so an onPause during this first load stops it.
            isLoading = true;
            webView.loadUrl(URLs.SETTINGS_TERMS_OF_USE);

        }//endif

        return rootView;
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        mParentActivity = activity;
    }

    @Override
    public void onDetach() {
        // Tear-down order: stop the load, clear the cache including disk files, detach both
        // clients, destroy the view, and null the field so no later callback uses a destroyed
        // WebView.
        super.onDetach();
        mParentActivity = null;
        if (webView != null) {
            webView.stopLoading();
            webView.clearCache(true);
            webView.setWebViewClient(null);
            webView.setWebChromeClient(null);
            webView.destroy();
            webView = null;
        }//endif

    }

    @Override
    public void onPause() {
        super.onPause();
        // A load stopped here leaves isLoading false, so the next onResume reloads the page.
        if (this.isLoading) {
            webView.stopLoading();
            this.isLoading = false;
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // On the first resume after onCreateView, isLoading is still true from loadUrl, so no
        // reload happens. After the page has finished, or after onPause stopped it, isLoading is
        // false, so each later resume reloads the page.
        if (!this.isLoading) {
            this.isLoading = true;
            this.webView.reload();
        }
    }

}
