/*
 * Shows the brush replacement page in a WebView whose address comes from a cached server response.
 * When nothing is cached, it requests the info through GPAttachmentDBManager if the device is
 * online, or otherwise shows an alert that returns to TopActivity. success stores the response in
 * shared preferences only when its result code is 0, and it does not load the page itself; later
 * views load the cached url with the user id appended. Each finished page load requests the info
 * again, refreshing the cache. While the side menu is open, a touch closes the menu instead of
 * reaching the page.
 */
package com.valtelin.jp.gum.common.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtelin.jp.gum.common.R;
import com.valtelin.jp.gum.common.Utils.FirmwareDialogs;
import com.valtelin.jp.gum.common.Utils.L;
import com.valtelin.jp.gum.common.Utils.SharedPreferenceUtil;
import com.valtelin.jp.gum.common.Utils.Utils;
import com.valtelin.jp.gum.common.activity.TopActivity;
import com.valtelin.jp.gum.common.application.GumApplication;
import com.valtelin.jp.gum.common.pojo.info.BrushChenge;
import com.valtelin.jp.gum.common.webview.MyWebViewClient;
import com.valtelin.jp.gumplay.GPAttachmentSDK.GPAttachmentDB.GPAttachmentDBManager;

public class BrushChengeFragment extends Fragment implements
		GPAttachmentDBManager.ApiCallback, MyWebViewClient.OnPageFinished{
	private static final String ARG_SCHEMA_NAME = "arg_schema_name";
	private static final String ARG_USER_AGENT = "arg_user_agent";

	private String mUserAgent;
	private String mSchemaName;
	private WebView webView;
	private OnMenuClickListener mOnMenuClickListener;
	private boolean isLoading;

	/**
	 * Static, so it is shared by every instance. newInstance and onAttach set it, and
	 * onCreateView, success, getBrushChenge and onResume read it.
	 */
	private static Activity mParentActivity;

	@Override
	public void onPageFinished(String view) {
		// Clearing the flag lets the next onResume reload. Each finished load also re-requests the
		// info, refreshing the cached copy.
		this.isLoading = false;
		getBrushChenge();
	}

	public void setOnMenuClickListener(OnMenuClickListener listener) {
		mOnMenuClickListener = listener;
	}

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param userAgent Agent of UA.
     * @param schemaName Name of schema.
     * @param parentActivity Activity that hosts the fragment.
     * @return A new instance of fragment BrushChengeFragment.
     */
    public static BrushChengeFragment newInstance(String userAgent, String schemaName, Activity parentActivity) {
    	BrushChengeFragment fragment = new BrushChengeFragment();
        Bundle args = new Bundle();
        args.putString(ARG_USER_AGENT, userAgent);
        args.putString(ARG_SCHEMA_NAME, schemaName);
        // The activity goes into the static field rather than the arguments Bundle, which holds
        // only the two strings; onAttach later overwrites it with whichever activity attaches.
        mParentActivity = parentActivity;
        fragment.setArguments(args);
        return fragment;
    }

    public BrushChengeFragment() {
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
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_mouth_log, container, false);
        if (rootView != null) {
			webView = (WebView) rootView.findViewById(R.id.mouth_log_webview);
			MyWebViewClient myWebViewClient = new MyWebViewClient(mParentActivity, mParentActivity.getApplicationContext(), webView);
			myWebViewClient.setSchemaName(mSchemaName);
			myWebViewClient.setOnPageFinished(this);
			webView.setWebViewClient(myWebViewClient);

			String ua = webView.getSettings().getUserAgentString();
			// The given agent is appended to the WebView's default string rather than replacing
			// it: default "A" plus "B" gives "AB".
			webView.getSettings().setUserAgentString(ua + mUserAgent);
			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setUseWideViewPort(true);
			webView.getSettings().setLoadWithOverviewMode(true);
			webView.getSettings().setAppCacheEnabled(false);
			// Cache is off, so each load and reload fetches the page from the network.
			webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

			ImageView imageView = (ImageView) rootView.findViewById(R.id.home_menu_button);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mOnMenuClickListener != null){
						mOnMenuClickListener.onMenuClick();
					}
				}
			});

			/**
			 * 解決 ビアメニューを開いている時ブラシチェンジ画面にさわられた項目を実行しない
			 */
			rootView.setOnTouchListener(new View.OnTouchListener() {
				// On ACTION_DOWN, if the menu is open and not animating, it closes the menu and
				// returns true to consume the touch, so the tapped item does not run. Every other
				// event returns false and passes through.
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					boolean rechecked = false;
					if (event.getAction() == MotionEvent.ACTION_DOWN){
						if (mOnMenuClickListener != null && mOnMenuClickListener.IsOpenMenu() && !mOnMenuClickListener.IsAnimation()) {
							mOnMenuClickListener.onMenuClick();
							rechecked = true;
						}
					}
					return rechecked;
				}
			});
			// Same check on the WebView, because touches on the page reach the WebView's own
			// listener rather than the root's.
			webView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					boolean rechecked = false;
					if (event.getAction() == MotionEvent.ACTION_DOWN){
						if (mOnMenuClickListener != null && mOnMenuClickListener.IsOpenMenu() && !mOnMenuClickListener.IsAnimation()) {
							mOnMenuClickListener.onMenuClick();
							rechecked = true;
						}
					}
					return rechecked;
				}
			});

			TextView textView = (TextView) rootView.findViewById(R.id.terms_back_button);
			textView.setText(getString(R.string.menu_change_toothbrush));

			final SharedPreferenceUtil sharedPreferenceUtil = new SharedPreferenceUtil(mParentActivity.getApplicationContext());
			// "-1" is the default that means no brush info has been cached yet.
			String mouthLogString = sharedPreferenceUtil.get("api_brush_chenge", "-1");
            if (mouthLogString.equals("-1")){
				// With no cache and no connection, nothing can be shown. Alert "0"'s button starts
				// TopActivity and finishes the current activity.
				if (!Utils.isConnected(mParentActivity.getApplicationContext())) {
					Utils.makeAlert(mParentActivity,"0",new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							Intent intent = new Intent(mParentActivity.getApplicationContext(), TopActivity.class);
							mParentActivity.startActivity(intent);
							mParentActivity.finish();
						}
					}, null);
				} else {
					getBrushChenge();
				}
            } else {
                BrushChenge brushChenge = new BrushChenge();
                brushChenge.parseJson(mouthLogString);
                String uid = Utils.getCurrentUserId(mParentActivity.getApplicationContext());
				// The flag is set before loadUrl so onPause knows to stop the load; onPageFinished
				// clears it.
				isLoading = true;
                // Example: url "u" and uid "42" give "u?id=42".
                webView.loadUrl(brushChenge.url + "?id=" + uid);

				L.d(String.format("Load mouth log URL = %s", brushChenge.url + "?id=" + uid));
            }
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
		// Stops and tears down the WebView on detach. The clients are cleared before destroy, and
		// nulling the field makes a second onDetach a no-op.
		if (webView != null){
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
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

    private enum BrushReplaceEnum{
		cnt,
		url,
		result_code,
		endpoint
	}

	@Override
	public void success(String result) {
		L.d(result);
		BrushChenge brushChenge = new BrushChenge();
		brushChenge.parseJson(result);
		// Only result code 0 is stored. Any other code leaves the stored value as it was, so if
		// nothing was cached the next onCreateView requests again.
		if (brushChenge.resultCode == 0)
		{
			SharedPreferenceUtil sharedPreferenceUtil = new SharedPreferenceUtil(mParentActivity.getApplicationContext());
			sharedPreferenceUtil.set("api_brush_chenge", brushChenge.asJsonString());
		}
	}

	@Override
	public void failed(String result) {
		L.d(result);
	}

	private void getBrushChenge(){
		GumApplication gumApplication = (GumApplication)mParentActivity.getApplication();
		GPAttachmentDBManager dbManager = gumApplication.getAttachmentDBManager();
		final SharedPreferenceUtil sharedPreferenceUtil = new SharedPreferenceUtil(mParentActivity.getApplicationContext());
		final String pId = sharedPreferenceUtil.get("parent_id", "-1");
		final String pToken = sharedPreferenceUtil.get("parent_gpToken", "-1");
		String fid = Utils.getCurrentUserId(mParentActivity.getApplicationContext());
		// When the current user is the parent, fid becomes null, so the request covers the parent
		// alone. Otherwise it names the current user under the parent's id and token.
		if (fid.equals(pId)){
			fid = null;
		}
		dbManager.getBrushReplaceInfo(pId, fid, pToken, this);
	}

	@Override
	public void onPause(){
		super.onPause();
		// A load is stopped only if one is marked in progress; the flag is cleared so onResume
		// will reload.
		if (this.isLoading){
			webView.stopLoading();
			this.isLoading = false;
		}
	}

	@Override
	public void onResume(){
		super.onResume();
		// Reloads on each resume unless a load is already marked in progress, and marks a new one
		// as started.
		if (!this.isLoading) {
			this.isLoading = true;
			webView.reload();
		}
		/**
		 * ファームウェア更新処理に失敗していた場合、メッセージを表示
		 */
		GumApplication gap = (GumApplication)mParentActivity.getApplication();
		// Checked on every resume: if the firmware update failed, any firmware progress dialog is
		// closed and alert "11" is shown.
		if (gap.IsFirmwareFail())
		{
			FirmwareDialogs.getInstance().closeProgress();
			Utils.makeAlert(mParentActivity,"11",null,null);
		}
	}
}
