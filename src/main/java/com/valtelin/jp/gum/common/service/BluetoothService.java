/*
 * Finds and connects to the attachment whose name is saved under the device_name preference,
 * driven by GPAttachmentManager callbacks. connect checks the adapter, tears down any earlier
 * session, starts a scan and arms a 15 second timeout. The first name match in
 * didDiscoverNewAttachment connects; didConnectAttachment cancels the timeout, notifies connect
 * listeners and, when update values are needed, prepares the attachment so that
 * didFinishPreparingToUse starts streaming into didUpdateValue. Failure, disconnect and timeout
 * all end in showFailAlert, which tears down and offers a retry alert unless the one-shot
 * mIsLifeCycle flag is set.
 */
package com.valtelin.jp.gum.common.service;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.os.Handler;

import com.valtelin.jp.gum.common.OnDeviceConnectListener;
import com.valtelin.jp.gum.common.OnDeviceUpdateValueListener;
import com.valtelin.jp.gum.common.R;
import com.valtelin.jp.gum.common.Utils.L;
import com.valtelin.jp.gum.common.Utils.Maps;
import com.valtelin.jp.gum.common.Utils.SharedPreferenceUtil;
import com.valtelin.jp.gum.common.Utils.Utils;
import com.valtelin.jp.gum.common.fragment.GumProgressFragment;
import com.valtelin.jp.gumplay.GPAttachmentSDK.GPAttachment.GPAttachment;
import com.valtelin.jp.gumplay.GPAttachmentSDK.GPAttachment.GPAttachmentManager;

import java.util.Map;

public class BluetoothService implements GPAttachmentManager.AttachmentScanCallback,
                                                             GPAttachmentManager.AttachmentConnectedCallback,
                                                             GPAttachment.AttachmentPreparingCallback,
                                                             GPAttachment.CharacteristicChangedCallback {

	// region Fields
	private final String BLANK = "";

	private BluetoothAdapter            mBluetoothAdapter;
	private GPAttachmentManager         mBluetoothManager;
	private GPAttachment                mAttachment;
	protected OnBluetoothListener		mOnBluetoothListener;
	protected OnBluetoothProgressListener	mOnBluetoothProgressListener;

	private Handler                     mHandler = new Handler();
	private SharedPreferenceUtil        mSharedPreferenceUtil;
	private String                      mDeviceName;
	/**
	 * Listeners are keyed by hashCode, so two listeners with equal hash codes replace each other,
	 * and removal drops whichever one is stored under that hash.
	 */
	protected final Map<Integer, OnDeviceConnectListener>       mDeviceConnectListenerMap      = Maps.newEmptyConcurrentHashMap();
	protected final Map<Integer, OnDeviceUpdateValueListener>   mDeviceUpdateValueListenerMap  = Maps.newEmptyConcurrentHashMap();

	/**
	 * One-shot flag: while it is set, the next showFailAlert clears it and does no teardown and
	 * shows no alert.
	 */
	private boolean                     mIsLifeCycle         = false;
	private final boolean               mIsNeedUpdateValue;
	/**
	 * Set on the first matching discovery so that repeated sightings during one scan cannot start
	 * a second connection; connect clears it.
	 */
	private boolean                     mDiscoverDevice      = false;

	private GumProgressFragment mProgress;
	/**
	 * Kept so that a second failure does not stack another alert over one that is still showing.
	 */
	private Dialog		                mDialog              = null;
	/**
	 * Used only to log the first value update after each disconnect.
	 */
	private int                         mUpdateValueCount    = 0;

	private final Activity              mActivity;
	/**
	 * connect posts this with a 15000 ms delay; it is removed on a successful connection, in
	 * disconnect and in the teardown branch of showFailAlert.
	 */
	private Runnable                    mBluetoothDelayRunnable  = new Runnable() {
		@Override
		public void run() {
			showFailAlert();
		}
	};
	// endregion


	// region Gets / Sets / Creator
	public BluetoothService(Activity pActivity, boolean pIsNeedUpdateValue) {
		mActivity           = pActivity;
		mIsNeedUpdateValue  = pIsNeedUpdateValue;
		mSharedPreferenceUtil = new SharedPreferenceUtil( mActivity );
		mBluetoothManager   = new GPAttachmentManager( mActivity );
	}

	public void setOnBluetoothProgressListener(OnBluetoothProgressListener pOnBluetoothProgressListener) {
		mOnBluetoothProgressListener = pOnBluetoothProgressListener;
	}

	public void setOnBluetoothListener(OnBluetoothListener pOnBluetoothListener) {
		mOnBluetoothListener = pOnBluetoothListener;
	}

	public void addDeviceConnectListener(OnDeviceConnectListener pDeviceConnectListener) {
		mDeviceConnectListenerMap.put( pDeviceConnectListener.hashCode(), pDeviceConnectListener );
	}

	public void removeDeviceConnectListener(OnDeviceConnectListener pDeviceConnectListener) {
		mDeviceConnectListenerMap.remove( pDeviceConnectListener.hashCode() );
	}

	public void addDeviceUpdateValueListener(OnDeviceUpdateValueListener pOnDeviceUpdateValueListener) {
		mDeviceUpdateValueListenerMap.put( pOnDeviceUpdateValueListener.hashCode(), pOnDeviceUpdateValueListener );
	}

	public void removeDeviceUpdateValueListener(OnDeviceUpdateValueListener pOnDeviceUpdateValueListener) {
		mDeviceUpdateValueListenerMap.remove( pOnDeviceUpdateValueListener.hashCode() );
	}
	// endregion


	// region Methods
	private boolean enableBluetooth() {
		// Returns true only when a default adapter exists and is enabled. When the adapter is off,
		// an alert is shown and false is returned at once, and the setting button only reports
		// onClickAndroidSetting without retrying; with no adapter, onDisableBluetooth is called.
		boolean isEnable = false;

		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		if ( mBluetoothAdapter != null ) {
			if ( mBluetoothAdapter.isEnabled() ) {
				isEnable = true;

			} else {
				Utils.makeAlert(
					mActivity,
					"3",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (mOnBluetoothListener != null) mOnBluetoothListener.onClickAndroidSetting();
						}
					},
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}
				);
			}

		} else {
			if ( mOnBluetoothListener != null )
				mOnBluetoothListener.onDisableBluetooth();
		}

		return isEnable;
	}

	public void connect() {

    	/*### Device Name 取得 ###*/
		mDeviceName = mSharedPreferenceUtil.get( "device_name", BLANK );

		// When Bluetooth is unavailable, nothing is scanned and no timeout is armed.
		if ( enableBluetooth() ) {
			// Clears any earlier attachment, timeout and manager; because this sets the manager to
			// null, the next line must create it again before the scan.
			disconnect();

			if ( mBluetoothManager == null ) mBluetoothManager = new GPAttachmentManager( mActivity );

			L.w("BluetoothService startScan");

			if ( null != mBluetoothManager ) {
				if ( null != mAttachment ) {
					mAttachment.uuid.toString();

				} else {
					String deviceName = mDeviceName;
				}

				// Reset before scanning so that the first matching discovery of this scan can
				// connect.
				mDiscoverDevice = false;
				mBluetoothManager.startScan( this );
			}

			/*### 進度の開始 ###*/
			if ( mOnBluetoothProgressListener == null || mOnBluetoothProgressListener.onConnectProgress() ) showProgress();

			/*### Bluetooth Timeout 15秒 ###*/
			mHandler.postDelayed( mBluetoothDelayRunnable, 15000L );
		}
	}

	public void showProgress () {
		// Runs on the UI thread, creates the fragment lazily and shows it only when the activity
		// is not finishing and the fragment is not already showing, so repeated calls show a
		// single dialog.
		mActivity.runOnUiThread ( new Runnable() {
			@Override
			public void run() {
				if ( mProgress == null )
					mProgress = new GumProgressFragment();

				if ( !mActivity.isFinishing() && !mProgress.isShowing() ) {
					mProgress.show( mActivity.getFragmentManager(), GumProgressFragment.class.getName() );
					mProgress.setTitle( mActivity.getString( R.string.progless_dialog_connect_device ) );
					mProgress.setCancelable(false);
				}
			}
		});
	}

	@Override
	public void didConnectAttachment(GPAttachment attachment)
	{
		L.w(String.format("BluetoothService didConnectAttachment uuid = %s model = %s", attachment.uuid.toString(), attachment.deviceInfo.modelNumberString));

		mAttachment = attachment;

		// The timeout is removed here so that the pending runnable cannot report a failure after a
		// successful connection.
		if ( null != mBluetoothManager ) mBluetoothManager.stopScan();
		if ( null != mHandler && null != mBluetoothDelayRunnable ) mHandler.removeCallbacks( mBluetoothDelayRunnable );

		for ( OnDeviceConnectListener listener : mDeviceConnectListenerMap.values() )
			listener.onConnect( mAttachment );

		// Without update values the connection is complete here; otherwise prepareToUse leads to
		// didFinishPreparingToUse, which closes the progress instead.
		if ( !mIsNeedUpdateValue ) {
			if ( mOnBluetoothProgressListener == null || mOnBluetoothProgressListener.onDeviceNormalCallbackHideProgress() )
				closeProgress();

		} else {
			mAttachment.prepareToUse(this);
		}
	}

	@Override
	public void didFailToConnectAttachment(GPAttachment attachment)  {
		L.w("BluetoothService didFailToConnectAttachment");

		// This teardown runs even when mIsLifeCycle is set, because in that case showFailAlert
		// skips its own teardown and only consumes the flag.
		if ( null != mBluetoothManager ) {
			mBluetoothManager.stopScan();
			mBluetoothManager.disconnectAttachment();
			mBluetoothManager = null;
		}

		if ( null != mAttachment ) {
			mAttachment.stopStreamingData();
			mAttachment = null;
		}

		showFailAlert();
	}

	@Override
	public void didDisconnectAttachment(GPAttachment attachment) {
		L.w("BluetoothService didDisconnectAttachment");

		if ( null != mBluetoothManager ) {
			mBluetoothManager.stopScan();
			mBluetoothManager.disconnectAttachment();
			mBluetoothManager = null;
		}

		if ( null != mAttachment ) {
			mAttachment.stopStreamingData();
			mAttachment = null;
		}

		showFailAlert();
	}

	@Override
	public void didDiscoverNewAttachment(GPAttachment attachment)
	{
		// Only an attachment named exactly like the saved device name triggers a connection, and
		// the scan is stopped before connecting by name.
		if ( attachment.name.equals( mDeviceName ) && !mDiscoverDevice ) {
			mDiscoverDevice = true;

			if ( null != mBluetoothManager ) {
				mBluetoothManager.stopScan();

				mBluetoothManager.connectAttachmentByName(mDeviceName, mActivity, this);
			}
		}
	}

	@Override
	public void didFinishPreparingToUse() {
		L.w("BluetoothService didFinishPreparingToUse");

		// The progress is closed before streaming starts; after startStreamingData, each new value
		// arrives in didUpdateValue.
		if ( mOnBluetoothProgressListener == null || mOnBluetoothProgressListener.onDeviceNormalCallbackHideProgress() )
			closeProgress();

		/*### didUpdateValue通知起動 ###*/
		mAttachment.startStreamingData( this );
	}

	@Override
	public void didUpdateValue() {
		if ( mUpdateValueCount == 0 ) {
			L.w("BluetoothService didUpdateValue");
			mUpdateValueCount++;
		}

		for ( OnDeviceUpdateValueListener listener : mDeviceUpdateValueListenerMap.values() ) {
			listener.onDeviceUpdateValue( mAttachment );
		}
	}

	private void showFailAlert () {
		// The progress closes in both branches, including when the flag suppresses the alert,
		// timeout removal and teardown.
		closeProgress();

		L.w( String.format( "isLifeCycle => %s", "" + mIsLifeCycle ) );

		if ( mIsLifeCycle ) {
			mIsLifeCycle = false;

		} else {
			if ( mBluetoothManager != null ) {
				mBluetoothManager.stopScan();
				mBluetoothManager.disconnectAttachment();
				mBluetoothManager = null;
			}

			if ( mAttachment != null ) {
				mAttachment.stopStreamingData();
				mAttachment = null;
			}

			mHandler.removeCallbacks( mBluetoothDelayRunnable );

			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The alert is skipped while the activity is finishing or an earlier alert is
					// still showing; its retry button calls connect again and the other button
					// reports onFailConnect.
					if ( !mActivity.isFinishing() && ( mDialog == null || !mDialog.isShowing() ) ) {
						mDialog = Utils.makeAlert(
							mActivity,
							"4",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									connect();
								}
							},
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									if ( mOnBluetoothListener != null ) mOnBluetoothListener.onFailConnect();
								}
							}
						);
					}
				}
			});
		}
	}

	public void closeProgress () {
		// isShowing is checked on the calling thread and the dismissal runs on the UI thread; the
		// reference becomes null so that showProgress builds a new fragment, but it stays set when
		// the activity is finishing.
		if ( mProgress != null && mProgress.isShowing() ) {
			mActivity.runOnUiThread( new Runnable() {
				@Override
				public void run() {
					if ( !mActivity.isFinishing() ) {
						mProgress.dismiss();
						mProgress = null;
					}
				}
			});
		}
	}

	public void disconnect() {
		// Leaves the progress and any alert on screen; only the timeout, counter, attachment and
		// manager are reset.
		if ( null != mHandler && null != mBluetoothDelayRunnable ) mHandler.removeCallbacks( mBluetoothDelayRunnable );

		mUpdateValueCount = 0;

		if ( null != mAttachment ) {
			mAttachment.stopStreamingData();
			mAttachment = null;
		}

		if ( null != mBluetoothManager ) {
			L.w("Bluetooth disconnect");
			mBluetoothManager.stopScan();
			mBluetoothManager.disconnectAttachment();
			mBluetoothManager = null;
		}
	}

	public void setIsLifeCycle ( boolean pIsLifeCycle ) {
		mIsLifeCycle = pIsLifeCycle;
	}
	// endregion


	// region Interface Classes
	public interface OnBluetoothListener {
		/**
		 * Called when the user taps the settings button of the alert shown while Bluetooth is off.
		 */
		void onClickAndroidSetting ();
		/**
		 * Called when the device has no default Bluetooth adapter.
		 */
		void onDisableBluetooth ();
		/**
		 * Called from the second button of the connection failure alert.
		 */
		void onFailConnect ();
	}

	public interface OnBluetoothProgressListener {
		boolean onConnectProgress (); //接続開始時にProgressを表示するか
		boolean onDeviceNormalCallbackHideProgress (); //接続完了・準備完了のコールバックが呼ばれた時Progressを消すか
	}
	// endregion

}
