/*
 * Shows the mouth log web page in a WebView and swaps the header between a menu button and a back
 * button as the page moves between its graph and a detail view. newInstance puts the user agent
 * suffix and schema name into the arguments, onCreate reads them back, and onCreateView configures
 * the WebView with them and starts the load. isLoading is set when a load starts and cleared by
 * the page-finished callback or by onPause, and onResume reloads only when it is clear. onDetach
 * stops and destroys the WebView.
 */
package com.valtelin.jp.gum.common.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import com.valtelin.jp.gum.common.R;
import com.valtelin.jp.gum.common.Utils.FirmwareDialogs;
import com.valtelin.jp.gum.common.Utils.L;
import com.valtelin.jp.gum.common.Utils.URLs;
import com.valtelin.jp.gum.common.Utils.Utils;
import com.valtelin.jp.gum.common.application.GumApplication;
import com.valtelin.jp.gum.common.webview.MyWebViewClient;

public class MouthLogFragment extends Fragment {
    /**
     * Argument keys written by newInstance and read back in onCreate.
     */
    private static final String ARG_USER_AGENT = "arg_user_agent";
    private static final String ARG_SCHEMA_NAME = "arg_schema_name";

    private String mUserAgent;
    private String mSchemaName;

    private WebView webView;
    private ImageView menuImage;
    private ImageView backImage;

    /**
     * Set directly by newInstance, set again in onAttach and cleared in onDetach. It is not kept
     * in the arguments.
     */
    private Activity mParentActivity;
    private OnMenuClickListener mOnMenuClickListener;
    public void setOnMenuClickListener(OnMenuClickListener onMenuClickListener) {
        mOnMenuClickListener = onMenuClickListener;
    }

    /**
     * True while the WebView is loading, so that onResume does not restart an unfinished load.
     */
    private boolean isLoading;

    public MouthLogFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     * @param parentActivity
     * @return A new instance of fragment MouthLogFragment.
     */
    public static MouthLogFragment newInstance(final String userAgent, final String schemaName, final Activity parentActivity) {
        MouthLogFragment fragment = new MouthLogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_USER_AGENT, userAgent);
        args.putString(ARG_SCHEMA_NAME, schemaName);
        fragment.mParentActivity = parentActivity;
        fragment.setArguments(args);
        return fragment;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mUserAgent = getArguments().getString(ARG_USER_AGENT);
            mSchemaName = getArguments().getString(ARG_SCHEMA_NAME);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_mouth_log, container, false);

        if (rootView != null) {
            webView = (WebView)rootView.findViewById(R.id.mouth_log_webview);
            MyWebViewClient myWebViewClient = new MyWebViewClient(mParentActivity, mParentActivity.getApplicationContext(), webView);
            myWebViewClient.setSchemaName(mSchemaName);
            // When the web client reports a detail view, the menu button is hidden and the back
            // button is shown.
            myWebViewClient.setOnDitailBack(new MyWebViewClient.OnDitailBack() {
                @Override
                public void onDitailBack() {
                    backImage.setVisibility(View.VISIBLE);
                    menuImage.setVisibility(View.GONE);
                }
            });
            myWebViewClient.setOnPageFinished(new MyWebViewClient.OnPageFinished() {
                @Override
                public void onPageFinished(String url) {
                    isLoading = false;
                }
            });
            webView.setWebViewClient(myWebViewClient);
            // The argument is appended to the WebView's default user agent string rather than
            // replacing it.
            String ua = webView.getSettings().getUserAgentString();
            webView.getSettings().setUserAgentString(ua + mUserAgent);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setLoadWithOverviewMode(true);
            // With caching off and LOAD_NO_CACHE set, each load and reload fetches the page from
            // the network.
            webView.getSettings().setAppCacheEnabled(false);
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            L.d(String.format("Load mouth log URL = %s", URLs.MOUTH_LOG_URL));
            // Set before loadUrl so that the first onResume, which follows onCreateView, does not
            // reload a page that is already loading.
            isLoading = true;
            webView.loadUrl(URLs.MOUTH_LOG_URL);

            menuImage = (ImageView)rootView.findViewById(R.id.home_menu_button);
            menuImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mOnMenuClickListener != null) {
                        mOnMenuClickListener.onMenuClick();
                    }
                }
            });

            backImage = (ImageView)rootView.findViewById(R.id.info_top_back_button);
            backImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Asks the page script to return to the graph view, then restores the menu
                    // button, undoing what onDitailBack did.
                    webView.loadUrl("javascript:MouthLog.backToGraphView()");
                    backImage.setVisibility(View.GONE);
                    menuImage.setVisibility(View.VISIBLE);

                }
            });

            // The root view and the WebView follow the same rule: a press while the menu is open
            // and not animating closes the menu and is consumed, and other touches return false.
            rootView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    boolean ret = false;

                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        if (mOnMenuClickListener != null
                                && mOnMenuClickListener.IsOpenMenu()
                                && !mOnMenuClickListener.IsAnimation()) {
                            mOnMenuClickListener.onMenuClick();
                            ret = true;
                        }
                    }

                    return ret;
                }
            });

            // Returning false lets the WebView handle the touch itself, so the page still scrolls
            // and takes clicks while the menu is closed.
            webView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    boolean ret = false;
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        if (mOnMenuClickListener != null
                                && mOnMenuClickListener.IsOpenMenu()
                                && !mOnMenuClickListener.IsAnimation()) {
                            mOnMenuClickListener.onMenuClick();
                            ret = true;
                        }
                    }

                    return ret;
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
        super.onDetach();
        // Releases the activity reference, then stops the WebView, clears it, removes its clients
        // and destroys it before setting the field to null.
        mParentActivity = null;
        if(webView != null){
            webView.stopLoading();
            webView.clearCache(true);
            webView.clearHistory();
            webView.clearMatches();
            webView.setWebViewClient(null);
            webView.setWebChromeClient(null);
            webView.destroy();
            webView=null;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        super.onPause();
        // A load still in progress is stopped and marked done. For example, pausing during the
        // first load leaves isLoading false, so the next onResume reloads the page.
        if (isLoading) {
            webView.stopLoading();
            isLoading = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Once the page has finished, isLoading is false, so returning to this fragment reloads
        // it. If a load is still running, nothing is restarted.
        if (!isLoading) {
            isLoading = true;
            webView.reload();
        }
        GumApplication gap = (GumApplication)mParentActivity.getApplication();
        // After a failed firmware update, the firmware progress is closed and alert "11" is shown
        // with no button handlers.
        if (gap.IsFirmwareFail()) {
            FirmwareDialogs.getInstance().closeProgress();
            Utils.makeAlert(mParentActivity, "11", null, null);
        }
    }
}
