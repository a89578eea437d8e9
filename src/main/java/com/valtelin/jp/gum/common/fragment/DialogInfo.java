/*
 * Builds an untitled, fullscreen-flagged dialog with a transparent background, sized from the
 * screen size. Its title is chosen by ARGS_NEWS_TYPE, and its WebView loads ARGS_NEWS_URL. The
 * page loads only when the URL is non-empty and the stored application id is "1" or "2"; that id
 * selects the schema name and user agent. onDetach clears Fragment's private child fragment
 * manager through reflection.
 */
package com.valtelin.jp.gum.common.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtelin.jp.gum.common.R;
import com.valtelin.jp.gum.common.Utils.L;
import com.valtelin.jp.gum.common.Utils.SharedPreferenceUtil;
import com.valtelin.jp.gum.common.Utils.Utils;
import com.valtelin.jp.gum.common.webview.MyWebViewClient;

import java.lang.reflect.Field;

public class DialogInfo extends DialogFragment {


	public static final String ARGS_NEWS_URL = "args_news_url";
	public static final String ARGS_NEWS_TYPE = "args_news_type";

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Dialog dialog;
		// Without arguments, the URL stays empty so no page loads, and the type stays 0.
		String newsUrl = "";
		int newsType = 0; // 0:初回更新情報 1:通常更新情報

		if (getArguments() != null) {
			newsUrl = getArguments().getString(ARGS_NEWS_URL);
			newsType = getArguments().getInt(ARGS_NEWS_TYPE);
		}

		Configuration config = getResources().getConfiguration();

		dialog = new Dialog(getActivity());
		// requestFeature has to come before setContentView; Android throws if features are
		// requested after content is set.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		dialog.setContentView(R.layout.dialog_info);
		// Color 0 is fully transparent, so only the layout's own drawing is visible.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		dialog.setCancelable(true);

		// 閉じるボタンを押したときの処理
		Button btnClose = (Button) dialog.findViewById(R.id.btn_close);
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		// Dialogのサイズを設定
		Point p = Utils.overrideGetSize(getActivity());
		RelativeLayout.LayoutParams rl;
		if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// Landscape uses 70% of the width, portrait uses 90%, and both use 90% of the height;
			// a 1920x1080 landscape screen gives 1344x972. The root layout gets the same size so
			// the content fills the window.
			dialog.getWindow().setLayout((int)(p.x * 0.7f), (int)(p.y * 0.9f));
			rl = new RelativeLayout.LayoutParams((int)(p.x * 0.7f), (int)(p.y * 0.9f));
		} else {
			dialog.getWindow().setLayout((int)(p.x * 0.9f), (int)(p.y * 0.9f));
			rl = new RelativeLayout.LayoutParams((int)(p.x * 0.9f), (int)(p.y * 0.9f));
		}
		RelativeLayout root = (RelativeLayout)dialog.findViewById(R.id.dialog_root);
		root.setLayoutParams(rl);

		TextView titleVIew = (TextView)dialog.findViewById(R.id.dialog_info_title_textview);
		// A type other than 0 or 1 keeps the title text from the layout.
		if (newsType == 0) {
			titleVIew.setText(getString(R.string.dialog_info_title));
		} else if (newsType == 1) {
			titleVIew.setText(getString(R.string.dialog_info_normal_title));
		}

		// WebViewコントロールに更新情報を表示
		WebView webView = (WebView)dialog.findViewById(R.id.dialog_info_web_view);
		if (!newsUrl.equals("")) {
			L.d("news url:" + newsUrl);

			SharedPreferenceUtil sharedPreferenceUtil = new SharedPreferenceUtil(getActivity());
			String applicationId = sharedPreferenceUtil.get("pref_application_id", "-1");
			// Any other id, including the default "-1", leaves the WebView blank.
			if (applicationId.equals("1") || applicationId.equals("2")) {

				String schemaName = "gumband";
				String userAgent;
				MyWebViewClient myWebViewClient = new MyWebViewClient(getActivity(),getActivity().getApplicationContext(), webView);
				String ua = webView.getSettings().getUserAgentString();
				userAgent = ua + Utils.getBandUserAgent(getActivity().getApplicationContext());
				// Id "2" replaces both the schema name and the user agent chosen for id "1".
				if (applicationId.equals("2")) {
					schemaName = "gumnews";
					userAgent = ua + Utils.getNewsUserAgent(getActivity().getApplicationContext());
				}

				myWebViewClient.setSchemaName(schemaName);
				webView.setWebViewClient(myWebViewClient);

				webView.getSettings().setUserAgentString(userAgent);
				webView.getSettings().setJavaScriptEnabled(true);
				webView.getSettings().setUseWideViewPort(true);
				webView.getSettings().setLoadWithOverviewMode(true);
				webView.getSettings().setAppCacheEnabled(false);
				webView.loadUrl(newsUrl);
			}
		}

		return dialog;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		try {
			// Sets Fragment's private mChildFragmentManager to null. If the field is missing or
			// cannot be written, the exception is rethrown as a RuntimeException.
			Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);
		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}
}
