/*
 * Shows a news page in a WebView and keeps a native menu button and back arrow in step with the
 * page's history. onCreate reads the arguments stored by newInstance. onCreateView builds the
 * WebView with a MyWebViewClient that calls back onPageFinished, which swaps the menu and arrow
 * and clears the loading flag. The isLoading flag links the lifecycle methods: onPause stops an
 * unfinished load, and onResume reloads only when no load is marked as running. While the host's
 * menu is open, a tap goes to OnMenuClickListener instead of the page, and the parent activity is
 * kept in a static field shared by every instance.
 */
package com.valtelin.jp.gum.common.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.valtelin.jp.gum.common.R;
import com.valtelin.jp.gum.common.Utils.FirmwareDialogs;
import com.valtelin.jp.gum.common.Utils.L;
import com.valtelin.jp.gum.common.Utils.URLs;
import com.valtelin.jp.gum.common.Utils.Utils;
import com.valtelin.jp.gum.common.application.GumApplication;
import com.valtelin.jp.gum.common.webview.MyWebViewClient;

public class NewsInfoFragment extends Fragment implements MyWebViewClient.OnPageFinished {

    private static final String ARG_USER_AGENT = "arg_user_agent";
    private static final String ARG_SCHEMA_NAME = "arg_schema_name";

    // ユーザーエージェント
    private String mUserAgent;
    // スキーマ名
    private String mSchemaName;

    // Web画面
    private WebView webView;

    private ImageView menuView;
    private ImageView arrowView;

    /**
     * Static, so one value is shared by all instances. newInstance sets it before attachment and
     * onAttach replaces it with the activity actually attached. onCreateView and onResume read it,
     * so it must be non-null by then.
     */
    private static Activity mParentActivity;

    // ロード中フラグ
    private boolean isLoading;

    /**
     * Null until setOnMenuClickListener is called. Every use checks for null, so taps on the menu
     * or page do nothing for the menu without a listener.
     */
    private OnMenuClickListener mOnMenuClickListener;

    public void setOnMenuClickListener(OnMenuClickListener onMenuClickListener) {
        this.mOnMenuClickListener = onMenuClickListener;
    }

    @SuppressWarnings("unused")
    public static NewsInfoFragment newInstance(String userAgent, String schemaName, Activity parentActivity) {
        final NewsInfoFragment fragment = new NewsInfoFragment();
        final Bundle args = new Bundle();

        args.putString(ARG_USER_AGENT, userAgent);
        args.putString(ARG_SCHEMA_NAME, schemaName);
        mParentActivity = parentActivity;
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment is built without newInstance, and then both fields
        // stay null.
        if (getArguments() != null) {
            mUserAgent = getArguments().getString(ARG_USER_AGENT);
            mSchemaName = getArguments().getString(ARG_SCHEMA_NAME);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        final View rootView = inflater.inflate(R.layout.fragment_news_info, container, false);
        if (rootView != null) {
            webView = (WebView) rootView.findViewById(R.id.mouth_log_webview);
            // The client needs the parent activity, which onAttach has already set because
            // attachment precedes view creation.
            MyWebViewClient myWebViewClient = new MyWebViewClient(mParentActivity, mParentActivity.getApplicationContext(), webView);
            myWebViewClient.setSchemaName(mSchemaName);
            myWebViewClient.setOnPageFinished(this);
            webView.setWebViewClient(myWebViewClient);
            String ua = webView.getSettings().getUserAgentString();
            // The given string is appended with no separator, so the caller must include any
            // leading space it needs.
            webView.getSettings().setUserAgentString(ua + mUserAgent);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setAppCacheEnabled(false);
            // Set before loadUrl so the first onResume after view creation sees a load in progress
            // and does not reload the page.
            this.isLoading = true;
            webView.loadUrl(URLs.NEWS_INFO_URL);

            menuView = (ImageView) rootView.findViewById(R.id.home_menu_button);
            menuView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnMenuClickListener != null)
                        mOnMenuClickListener.onMenuClick();
                }
            });

            // Only ACTION_DOWN, while the menu is open and not animating, is consumed. It calls
            // onMenuClick and returns true so the touch goes no further, and every other event
            // returns false and passes through.
            rootView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    L.d("touch:" + event.getAction());
                    boolean flag = false;
                    if (event.getAction() == MotionEvent.ACTION_DOWN
                            && mOnMenuClickListener != null
                            && mOnMenuClickListener.IsOpenMenu()
                            && !mOnMenuClickListener.IsAnimation()) {
                        mOnMenuClickListener.onMenuClick();
                        flag = true;
                    }
                    return flag;
                }
            });
            // Same rule on the WebView itself, because touches on the page area reach the
            // WebView's own listener rather than the root's.
            webView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    L.d("touch:" + event.getAction());
                    boolean flag = false;
                    if (event.getAction() == MotionEvent.ACTION_DOWN
                            && mOnMenuClickListener != null
                            && mOnMenuClickListener.IsOpenMenu()
                            && !mOnMenuClickListener.IsAnimation()) {
                        mOnMenuClickListener.onMenuClick();
                        flag = true;
                    }
                    return flag;
                }
            });

            arrowView = (ImageView) rootView.findViewById(R.id.info_top_back_button);
            arrowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Does nothing on the first page. After goBack, the next onPageFinished
                    // decides again which of the arrow and the menu is shown.
                    if (webView.canGoBack()) {
                        webView.goBack();
                    }
                }
            });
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
        // Cleared only if it still points to this fragment's activity, since another instance may
        // have stored a newer one in the shared field.
        if (mParentActivity == getActivity()) {
            mParentActivity = null;
        }
        super.onDetach();
        // Both clients are detached before destroy so no later page callback reaches this
        // fragment, whose onPageFinished uses webView. Then the reference is dropped.
        if (webView != null) {
            webView.stopLoading();
            webView.clearCache(true);
            webView.setWebViewClient(null);
            webView.setWebChromeClient(null);
            webView.destroy();
            webView = null;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }


    @Override
    public void onPageFinished(String url) {
        // No history means the first page, so the menu is shown and the arrow hidden. With
        // history, the arrow takes the menu's place.
        if (!webView.canGoBack()) {
            menuView.setVisibility(View.VISIBLE);
            arrowView.setVisibility(View.GONE);
        } else {
            menuView.setVisibility(View.GONE);
            arrowView.setVisibility(View.VISIBLE);
        }
        this.isLoading = false;
        L.w(url);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops an unfinished load and clears the flag, so the next onResume reloads the page from
        // the start.
        if (isLoading) {
            webView.stopLoading();
            this.isLoading = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Any return after a finished or stopped load reloads the page. Only the first resume
        // after onCreateView skips this, because the flag is still set.
        if (!this.isLoading) {
            this.isLoading = true;
            webView.reload();
        }

        // Firmware更新失敗時はプログレスを閉じてアラートを表示
        GumApplication gap = (GumApplication) mParentActivity.getApplication();
        // Checked on every resume, so the alert appears each time the fragment resumes while the
        // application reports a failure.
        if (gap.IsFirmwareFail()) {
            FirmwareDialogs.getInstance().closeProgress();
            Utils.makeAlert(mParentActivity, "11", null, null);
        }

    }


}
