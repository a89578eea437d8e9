/*
 * The launch screen, which decides where the app goes. onCreate reads manifest metadata for the
 * home activity class, URL schema and user agent, and stores application id "2" for the gumnews
 * schema and "1" otherwise. onResume checks the network and, on API levels above 22, the location
 * providers, then asks the API whether this version is the newest. A successful check either
 * prompts for an update or calls debugSingin, which starts sign-in and, when not signed in,
 * schedules a 2-second splash that opens WebViewActivity. onSignIn sends the user to the home
 * class on success or to WebViewActivity on failure. onStop and onDestroy cancel a pending splash.
 */
package com.valtelin.jp.gum.common.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import com.valtelin.jp.gum.common.R;
import com.valtelin.jp.gum.common.Utils.GumSigninUtils;
import com.valtelin.jp.gum.common.Utils.L;
import com.valtelin.jp.gum.common.Utils.SharedPreferenceUtil;
import com.valtelin.jp.gum.common.Utils.Utils;
import com.valtelin.jp.gum.common.application.GumApplication;
import com.valtelin.jp.gum.common.pojo.info.VersionCheck;
import com.valtelin.jp.gumplay.GPAttachmentSDK.GPAttachmentDB.GPAttachmentDBManager;

/**
 * 
 * トップ画面
 * 未ログインの場合webへ
 *
 */
public class TopActivity extends Activity implements GumSigninUtils.OnSignin, GPAttachmentDBManager.ApiCallback {

	/** Handler */
	Handler hdl = new Handler();
	
	/** SplashHandler */
	SplashHandler shdl = new SplashHandler();
	
	/** 次遷移するクラス */
	private Class mHomeActivityClass = null;
	
	/** UserAgent */
    private String mUserAgent = null;
    
    /** URLスキーマ */
    private String mUrlSchema = null;
    
    /** Activity */
    private Activity mActivity;
    
    /** スプラッシュ */
    private boolean isStarted;
    
    /** GumSigninUtils */
    private GumSigninUtils mGumSigninUtils;

	/**
	 * Activity生成時処理
	 * 
	 * @param savedInstanceState
	 *            保存済みのステータス
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_top);
		mActivity = this;

		L.d("next class:" + getIntent().getStringExtra("intent_class_name"));

		try {
			ActivityInfo activityInfo = getPackageManager().getActivityInfo(getComponentName(),
					PackageManager.GET_META_DATA | PackageManager.GET_ACTIVITIES);
			Bundle bundle = activityInfo.metaData;

			// This is the default; an intent_class_name extra is looked up as a metadata key, not
			// used as a class name. For example, extra "foo" uses the metadata value stored under
			// "foo".
			String homeActivityName = bundle.getString("home_activity_name");

			if (getIntent().getStringExtra("intent_class_name") != null) {
				homeActivityName = bundle.getString(getIntent().getStringExtra("intent_class_name"));
			}

			mUserAgent = Utils.getBandUserAgent(this);
			mUrlSchema = bundle.getString("url_schema");
			// Any exception in this block, such as a missing metadata bundle or an unknown class
			// name, is rethrown unchecked, so the activity fails to start.
			mHomeActivityClass = Class.forName(homeActivityName);

			// Stored as a string and parsed back to an int in onResume.
			String applicationId = "1";
			if (mUrlSchema.equals("gumnews")) {
				applicationId = "2";
				mUserAgent = Utils.getNewsUserAgent(this);
			}
			
			SharedPreferenceUtil sharedPreferenceUtil = new SharedPreferenceUtil(this);
			// Written in onCreate, before onResume reads it.
			sharedPreferenceUtil.set("pref_application_id", applicationId);

		} catch (Exception e) {
		    throw new RuntimeException(e);
		}
	}

	/**
	 * Activity開始時処理
	 */
	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Activity中断時処理
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * Activity再開時処理
	 */
	@Override
	public void onRestart() {
		super.onRestart();
	}

	/**
	 * Activity再開時処理
	 */
	@Override
	public void onResume() {
		super.onResume();

		// When offline, the alert's button starts a new TopActivity and finishes this one, which
		// runs every check again.
		if (!Utils.isConnected(this)) {
			Utils.makeAlert(this, "0", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent i = new Intent(mActivity.getApplicationContext(), TopActivity.class);
					mActivity.startActivity(i);
					mActivity.finish();
				}
			}, null);
		} else {
			// Location providers are checked only on API 23 and above.
			if (Build.VERSION.SDK_INT > 22) {
				LocationManager mLocationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
				boolean gpsFlg = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
				boolean ntwFlg = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
				// With both providers off, the version check is skipped; returning from location
				// settings runs onResume, and so this check, again.
				if (!gpsFlg && !ntwFlg) {
					Utils.makeAlert(this, "", getString(R.string.alert_dialog_bluetooth_location_message),
							getString(R.string.alert_dialog_bluetooth_location_ok), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									Intent intent = new Intent();
									intent.setAction(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
									startActivity(intent);
								}
							});
					return;
				}
			}
			
            GumApplication gumApplication = (GumApplication) getApplication();
            GPAttachmentDBManager dbManager = gumApplication.getAttachmentDBManager();
            SharedPreferenceUtil util = new SharedPreferenceUtil(this);
            // The answer arrives in success or failed on this activity.
            dbManager.getApplicationVersion(Utils.getVersionName(this), Integer.parseInt(util.get("pref_application_id", "1")), "android", this);
			
		}
	}

	/**
	 * Activity切替時処理
	 */
	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Activity切替時処理
	 */
	@Override
	public void onStop() {
		super.onStop();
		stopSplash();
	}

	/**
	 * Activity破棄時処理
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		stopSplash();
	}

	/**
	 * GumSigninUtils#OnSignin
	 * @param isSuccess boolean
	 */
	@Override
	public void onSignIn(boolean isSuccess) {
		if (isSuccess) {
			// Navigation is posted with runOnUiThread so it runs on the UI thread whichever thread
			// delivers the sign-in result.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Uses the class resolved from metadata in onCreate.
					Intent intent = new Intent(getApplication(), mHomeActivityClass);
					startActivity(intent);
					finish();
				}
			});
		} else {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent(getApplication(), WebViewActivity.class);
		            // This path passes WebViewActivity's own name, while the splash path passes
		            // TopActivity's name.
		            intent.putExtra("intent_class_name", WebViewActivity.class.getName());
		            intent.putExtra("intent_schema_name", mUrlSchema);
		            intent.putExtra("intent_user_agent", mUserAgent);
		            startActivity(intent);
		            finish();
				}
			});
		}
	}

	/**
	 * GumSigninUtils#OnSignin
	 * @param isSuccess boolean
	 */
	@Override
	public void onSignOut(boolean isSuccess) {

	}

	/**
	 * GumSigninUtils#onError 
	 * @param e GumSigninUtils.ERROR_TYPE
	 */
	@Override
	public void onError(GumSigninUtils.ERROR_TYPE e) {
		// A sign-in error closes the launch screen.
		finish();
	}
	
	/**
     * ApiCallback 
     * @param result String
     */
	@Override
	public void success(String result) {
		L.d(result);
		VersionCheck vc = new VersionCheck();
		vc.parseJson(result);
		// resultCode 0 means the check succeeded; any is_newest other than 1 shows update alert
		// "8".
		if (vc.resultCode == 0) {
			if (1 != vc.is_newest) {
				Utils.makeAlert(this, "8", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Opens this package's store listing through a market URI, then finishes.
						Uri uri = Uri.parse("market://details?id=" + mActivity.getApplicationContext().getPackageName());
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(intent);
						finish();
					}
				}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Declining the update continues with sign-in as if the version were
						// current.
						debugSingin();
					}
				});
			} else {
				debugSingin();
			}
		} else {
			// A non-zero resultCode shows the alert for errorId, and no sign-in follows.
			Utils.makeAlert(this, vc.errorId, null, null);
		}
	}
	
	private void debugSingin() {
		// A new GumSigninUtils is created on each call, with this activity as context and
		// listener.
		mGumSigninUtils = new GumSigninUtils(this, this);
		mGumSigninUtils.onGumApiCallBack(this);
		// When isSignin reports false the splash is scheduled; otherwise nothing here navigates.
		if (!mGumSigninUtils.isSignin()) {
			startSplash();
		}
	}

	/**
     * ApiCallback 
     * @param result String
     */
	@Override
	public void failed(String result) {
		// The alert's button does nothing, so no retry is made until onResume runs again.
		Utils.makeAlert(mActivity, "0", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		}, null);
	}

	/**
	 * 
	 * スプラッシュ開始
	 *
	 */
	private void startSplash() {
		// isStarted stops a second post while one is pending.
		if (!isStarted) {
			// The handler and runnable are rebuilt here because stopSplash and SplashHandler.run
			// set them to null.
			if (hdl == null) {
				hdl = new Handler();
			}
			if (shdl == null) {
				shdl = new SplashHandler();
			}
			// The WebViewActivity launch is delayed by 2000 ms.
			hdl.postDelayed(shdl, 2000);
			isStarted = true;
		}
	}

	/**
	 * 
	 *スプラッシュ解除
	 *
	 */
	private void stopSplash() {
		// All three must hold; a splash that was never started, or has already run, leaves nothing
		// to cancel.
		if (hdl != null && shdl != null && isStarted) {
			hdl.removeCallbacks(shdl);
			hdl = null;
			shdl = null;
			isStarted = false;
		}
	}

	/**
	 * 
	 * スプラッシュハンドラ
	 *
	 */
	class SplashHandler implements Runnable {
		@Override
		public void run() {
			// State is reset before navigating, so the stopSplash in a later onStop finds nothing
			// to cancel.
			hdl = null;
			shdl = null;
			isStarted = false;

			// 次の画面へ
			Intent intent = new Intent(getApplication(), WebViewActivity.class);
			intent.putExtra("intent_class_name", TopActivity.class.getName());
			intent.putExtra("intent_schema_name", mUrlSchema);
			intent.putExtra("intent_user_agent", mUserAgent);
			startActivity(intent);
			finish();
		}
	}
}
