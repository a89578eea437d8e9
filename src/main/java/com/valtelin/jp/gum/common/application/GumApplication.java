/*
 * Keeps one Bluetooth link to an attachment device for the whole app and relays its events to
 * registered listeners. connect() tries the saved device name, then each Bluetooth id in the
 * stored user's devices, and finally a 10 second scan. The SDK callbacks then run in order:
 * didConnectAttachment, prepareToUse, didFinishPreparingToUse, and a firmware version query whose
 * success or failed callback announces onConnect, onFirmwareUpdate or onFirmwareFail. The volatile
 * flags are the shared state that decides reconnects, timeouts and failures across these
 * callbacks. startFirmwareUpdate and didGetFirmwareUploadResult drive a firmware upload and report
 * its progress.
 */
package com.valtelin.jp.gum.common.application;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.os.Handler;

import com.valtelin.jp.gum.common.Handler.CrashExceptionHandler;
import com.valtelin.jp.gum.common.Handler.MyLifecycleHandler;
import com.valtelin.jp.gum.common.R;
import com.valtelin.jp.gum.common.Utils.BluetoothDialogs;
import com.valtelin.jp.gum.common.Utils.FirmwareDialogs;
import com.valtelin.jp.gum.common.Utils.L;
import com.valtelin.jp.gum.common.Utils.Maps;
import com.valtelin.jp.gum.common.Utils.SharedPreferenceUtil;
import com.valtelin.jp.gum.common.Utils.URLs;
import com.valtelin.jp.gum.common.pojo.info.VersionCheck;
import com.valtelin.jp.gum.common.pojo.user.info.Device;
import com.valtelin.jp.gum.common.pojo.user.info.User;
import com.valtelin.jp.gumplay.GPAttachmentSDK.GPAttachment.GPATTACHMENT_LOAD_FIRMWARE_STATUS;
import com.valtelin.jp.gumplay.GPAttachmentSDK.GPAttachment.GPAttachment;
import com.valtelin.jp.gumplay.GPAttachmentSDK.GPAttachment.GPAttachmentManager;
import com.valtelin.jp.gumplay.GPAttachmentSDK.GPAttachmentDB.GPAttachmentDBManager;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import net.danlew.android.joda.JodaTimeAndroid;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class GumApplication extends Application implements
        GPAttachmentManager.AttachmentScanCallback,
        GPAttachmentManager.AttachmentConnectedCallback,
        GPAttachment.AttachmentPreparingCallback,
        GPAttachment.CharacteristicChangedCallback,
        GPAttachmentDBManager.ApiCallback,
        GPAttachment.FirmwareCallback {

    /**
     * Default for preference reads and the value compared against to mean that nothing is stored.
     */
    private final String BLANK = "";
    private SharedPreferenceUtil mSharedPreferenceUtil;
    private GPAttachmentDBManager mAttachmentDBManager;
    private GPAttachmentManager mBluetoothManager;
    private GPAttachment mAttachment;
    private Handler mHandler = new Handler();
    private String mDeviceName;
    /**
     * Keyed by hashCode, so two distinct listeners with equal hash codes cannot both be
     * registered, and removing either one drops whichever is stored.
     */
    protected final Map<Integer, OnBluetoothListener> mBluetoothListenerMap = Maps.newEmptyConcurrentHashMap();
    /**
     * Starts true and is cleared by disconnect(); didDisconnectAttachment reconnects only while it
     * is set.
     */
    private volatile boolean mIsReconnect = true;
    private volatile boolean mIsConnect = false;
    private volatile boolean mIsStreaming = false;
    /**
     * Blocks overlapping connect() calls; the timeout, connect failure, version check result and
     * disconnect() clear it.
     */
    private volatile boolean mIsConnecting = false;
    /**
     * Set only between didConnectAttachment and didFinishPreparingToUse, so a drop in that window
     * is handled as a connect failure rather than a reconnect.
     */
    private volatile boolean mIsPreparingToUse = false;
    /**
     * Suppresses progress reports in didGetFirmwareUploadResult while set; IsFirmwareFail reads
     * and clears it.
     */
    private volatile boolean mIsFirmwareFail = false;
    private String hardwareVersion;
    private String firmwareVersion;
    /**
     * Lets didDiscoverNewAttachment act on only the first matching device of each scan; connect()
     * resets it before scanning.
     */
    private boolean mDiscoverDevice = false;

    public interface OnBluetoothListener {
        public void onReConnect();

        public void onUpdateValue(final GPAttachment att);

        public void onConnectFail();

        public void onConnectTimeout();

        public void onConnect(final GPAttachment att);

        public void onDisableBluetooth();

        public void onFirmwareUpdate(final String url, int level);

        public void onFirmwareFail(String code);

        public void didGetFirmwareUploadResult(float proccess);
    }


    public void addBluetoothListener(OnBluetoothListener onBluetoothListener) {
        L.d("add:" + onBluetoothListener.hashCode());
        // A listener already present under the same hash code is kept and the new one is ignored.
        if (!mBluetoothListenerMap.containsKey(onBluetoothListener.hashCode())) {
            mBluetoothListenerMap.put(onBluetoothListener.hashCode(), onBluetoothListener);
        }
    }

    public void removeBluetoothListener(OnBluetoothListener onBluetoothListener) {
        L.d("rem:" + onBluetoothListener.hashCode());
        mBluetoothListenerMap.remove(onBluetoothListener.hashCode());
    }

    public void setReconnect(boolean isReconnect) {
        L.d("isReconnect:" + isReconnect);
        mIsReconnect = isReconnect;
    }

    /**
     * Read-and-clear: a second call returns false until the flag is set again.
     * didDisconnectAttachment clears it inside its listener loop, so it stays true there only when
     * no listener is registered.
     */
    public boolean IsFirmwareFail() {
        boolean tmp = mIsFirmwareFail;
        mIsFirmwareFail = false;
        return tmp;
    }

    public GPAttachment getGPAttachment() {
        return mAttachment;
    }

    public GPAttachmentManager getGPAttachmentManager() {
        // Tears down the current link first, which also clears the reconnect flag, so every call
        // returns a fresh manager with no connection.
        disconnect();
        mBluetoothManager = new GPAttachmentManager(this);
        return mBluetoothManager;
    }

    public GPAttachmentDBManager getAttachmentDBManager() {
        return mAttachmentDBManager;
    }


    /* 以下初期化 */
    @Override
    public void onCreate() {
        super.onCreate();
        JodaTimeAndroid.init(this);
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/Matryoshka-XS.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build());
        mSharedPreferenceUtil = new SharedPreferenceUtil(this);
        mBluetoothManager = new GPAttachmentManager(this);
        mAttachmentDBManager = new GPAttachmentDBManager(this);
        // The mode is copied onto the DB manager before its base URL is read for URLs.initURLs.
        mAttachmentDBManager.mode = URLs.mode;
        mBluetoothManager.setSDKLog(false);
        URLs.initURLs(mAttachmentDBManager.getBaseURL());
        registerActivityLifecycleCallbacks(new MyLifecycleHandler());

        //CrashException
        Thread.setDefaultUncaughtExceptionHandler(new CrashExceptionHandler(getApplicationContext()));
        // Versions begin as a resource-name placeholder that the getters turn into display text
        // until a device reports its revisions.
        attachmentVersionInit();
    }


    /**
     * True only when an adapter exists and is enabled. When the adapter exists but is off, each
     * listener gets onDisableBluetooth; a missing adapter just returns false.
     */
    private boolean enableBluetooth() {
        boolean bluetoothState = false;
        BluetoothAdapter bluetoothAdapter
                = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null) {
            if (bluetoothAdapter.isEnabled()) {
                bluetoothState = true;
                L.w("enableBluetooth1:" + bluetoothState);
            } else {
                bluetoothState = false;
                for (final int key : mBluetoothListenerMap.keySet()) {
                    mBluetoothListenerMap.get(key).onDisableBluetooth();
                }
                L.w("enableBluetooth2:" + bluetoothState);
            }
        } else {
            bluetoothState = false;
            L.w("enableBluetooth3:" + bluetoothState);
        }
        return bluetoothState;
    }

    @Override
    public void onTerminate() {
        L.w("onTerminate");
        super.onTerminate();
        disconnect();
    }

    public void startStreaming() {
        L.w("startStreaming => " + mAttachment);
        if (mAttachment != null) {
            // Stopping first keeps repeated calls from stacking two streams on the attachment.
            mAttachment.stopStreamingData();
            mAttachment.startStreamingData(this);
        }
        // Set even without an attachment; isStreaming still reports false until the link is
        // connected.
        mIsStreaming = true;
    }

    public void stopStreaming() {
        L.w("stopStreaming");
        if (mAttachment != null) {
            mAttachment.stopStreamingData();
        }
        mIsStreaming = false;
    }

    public boolean isConnect() {
        return mIsConnect;
    }

    public boolean isStreaming() {
        return mIsConnect && mIsStreaming;
    }

    public void connect() {
        mDeviceName = mSharedPreferenceUtil.get("device_name", BLANK);
        if (mDeviceName.equals("-1")) mDeviceName = BLANK; // sign-out stores "-1" for no device
        L.w("mDeviceName:" + mDeviceName);
        L.w("mIsConnecting:" + mIsConnecting);
        L.w("mIsConnect:" + mIsConnect);
        // A connect request made while the app is in the background tears the link down instead.
        if (MyLifecycleHandler.isBackGround()) {
            disconnect();
        } else if (enableBluetooth() && !mIsConnecting && !mIsConnect) {
            mIsConnecting = true;
            if (mBluetoothManager == null) mBluetoothManager = new GPAttachmentManager(this);
            if (!mDeviceName.equals(BLANK)) {
                L.w("mDeviceName:" + mDeviceName);
                // A true result means the SDK accepted the request; the outcome arrives later
                // through the callbacks, so the method returns here.
                if (mBluetoothManager.connectAttachmentByName(mDeviceName, this, this)) {
                    L.w("connect#connectAttachmentByName");
                    return;
                }
            }
            String userString = mSharedPreferenceUtil.get("api_current_user", BLANK);
            if (!userString.equals(BLANK)) {
                L.w("userInfo:" + userString);
                User user = new User();
                user.parseJson(userString);
                for (Device device : user.devices) {
                    if (!device.bluetoothId.equals(BLANK)) {
                        L.w("bluetoothId:" + device.bluetoothId);
                        // mDeviceName follows each candidate so that didFinishPreparingToUse saves
                        // the one that connected. If every candidate is refused, the scan below
                        // looks for the last id tried rather than for any device.
                        mDeviceName = device.bluetoothId;
                        if (mBluetoothManager.connectAttachmentByName(device.bluetoothId, this, this)) {
                            L.w("connect#connectAttachmentByName");
                            return;
                        }
                    }
                }
            }
            L.w("startScan");
            mDiscoverDevice = false;
            // Drops any half-open link so the scan starts from a disconnected state.
            mBluetoothManager.disconnectAttachment();
            mIsConnect = false;
            mIsStreaming = false;
            mBluetoothManager.startScan(this);
            // Arms the timeout; didConnectAttachment and didFailToConnectAttachment cancel it,
            // otherwise it fires after 10 seconds.
            mHandler.postDelayed(mBluetoothDelayRunnable, 10 * 1000);
        }
    }

    private Runnable mBluetoothDelayRunnable = new Runnable() {
        @Override
        public void run() {
            // Removes any copy still queued so the timeout reports only once.
            mHandler.removeCallbacks(mBluetoothDelayRunnable);
            if (mBluetoothManager != null) mBluetoothManager.stopScan();
            mIsConnecting = false;
            for (final int key : mBluetoothListenerMap.keySet()) {
                mBluetoothListenerMap.get(key).onConnectTimeout();
            }
        }
    };

    /* 切断 */
    public void disconnect() {
        L.w("disconnect");
        if (mBluetoothManager != null) {
            mBluetoothManager.disconnectAttachment();
            // Nulling the manager makes the next connect() build a new one.
            mBluetoothManager = null;
        }
        mIsReconnect = false;
        mIsConnect = false;
        mIsStreaming = false;
        mIsConnecting = false;
    }

    @Override
    public void didConnectAttachment(GPAttachment attachment) {
        L.w("didConnectAttachment");
        if (attachment != null) {
            mAttachment = attachment;
            // The link is up, so the scan and the pending timeout are cancelled before preparing
            // the device.
            if (mBluetoothManager != null) mBluetoothManager.stopScan();
            if (null != mHandler && null != mBluetoothDelayRunnable) mHandler.removeCallbacks(mBluetoothDelayRunnable);
            mIsPreparingToUse = true;
            // Listeners are not told of the connection yet; that waits for preparation and the
            // firmware version check.
            mAttachment.prepareToUse(this);
        }
    }

    @Override
    public void didFailToConnectAttachment(GPAttachment attachment) {
        L.w("didFailToConnectAttachment");
        if (mBluetoothManager != null) {
            // Clears the manager's attachment list after a failed attempt.
            mBluetoothManager.clearAttachmentList();
        }
        mIsConnect = false;
        mIsConnecting = false;
        if (null != mHandler && null != mBluetoothDelayRunnable) mHandler.removeCallbacks(mBluetoothDelayRunnable);
        for (final int key : mBluetoothListenerMap.keySet()) {
            mBluetoothListenerMap.get(key).onConnectFail();
        }
    }

    @Override
    public void didDisconnectAttachment(GPAttachment attachment) {
        L.w("didDisconnectAttachment mIsReconnect => " + mIsReconnect);
        mIsConnect = false;
        mIsStreaming = false;
        // A firmware progress dialog that was still open means the link dropped mid-upload, so
        // listeners get failure code "11".
        if (FirmwareDialogs.getInstance().closeProgress()) {
            mIsFirmwareFail = true;

            for (final int key : mBluetoothListenerMap.keySet()) {
                mBluetoothListenerMap.get(key).onFirmwareFail("11");
                mIsFirmwareFail = false;
            }
        }
        // A drop during preparation is reported as a failed connect and never triggers a
        // reconnect.
        if (mIsPreparingToUse) {
            mIsPreparingToUse = false;
            didFailToConnectAttachment(attachment);
        } else if (mIsReconnect && !mIsConnecting) {
            for (final int key : mBluetoothListenerMap.keySet()) {
                mBluetoothListenerMap.get(key).onReConnect();
            }
            // Skipped while an attempt is already running, so a drop during connect() does not
            // start a second attempt.
            connect();
        }
    }

    @Override
    public void didFinishPreparingToUse() {
        L.w("didFinishPreparingToUse");
        // If the app went to the background during preparation, the link is dropped instead of
        // being announced.
        if (MyLifecycleHandler.isBackGround()) {
            disconnect();
        } else {
            mIsConnect = true;
            mIsPreparingToUse = false;
            // Saves the working name so the next connect() tries it first.
            mSharedPreferenceUtil.set("device_name", mDeviceName);
            hardwareVersion = mAttachment.deviceInfo.hardwareRevisionString;
            firmwareVersion = mAttachment.deviceInfo.firmwareRevisionString;
            // The reply arrives in success or failed below, which finish the connect sequence.
            mAttachmentDBManager.getFirmware(hardwareVersion, firmwareVersion, this);
        }
    }

    @Override
    public void didDiscoverNewAttachment(GPAttachment attachment) {
        L.w(String.format("didDiscoverNewAttachment name = %s", attachment.name));
        // With a saved name, only an advertisement carrying that exact name is taken.
        if (attachment.name.equals(mDeviceName) && !mDiscoverDevice) {
            mDiscoverDevice = true;
            if (mBluetoothManager != null) {
                mBluetoothManager.stopScan();
                mBluetoothManager.connectAttachmentByName(mDeviceName, this, this);
            }
        }
        // With no saved name, the first device seen is adopted. For example, if "A" advertises
        // first, mDeviceName becomes "A", the scan stops and later results are ignored because
        // mDiscoverDevice is set.
        if (BLANK.equals(mDeviceName) && !mDiscoverDevice) {
            mDiscoverDevice = true;
            mDeviceName = attachment.name;
            if (mBluetoothManager != null) {
                mBluetoothManager.stopScan();
                mBluetoothManager.connectAttachmentByName(mDeviceName, this, this);
            }
        }
    }

    @Override
    public void didUpdateValue() {
        // Called for each streamed value; listeners read the data from the current attachment.
        for (final int key : mBluetoothListenerMap.keySet()) {
            mBluetoothListenerMap.get(key).onUpdateValue(mAttachment);
        }
    }

    @Override
    public void success(String result) {
        L.d(result);
        VersionCheck vc = new VersionCheck();
        vc.parseJson(result);
        // Any is_newest other than 1 means an update is required: listeners get the download URL
        // and the battery level, and onConnect is not sent, although mIsConnect stays true.
        if (1 != vc.is_newest) {
            mIsStreaming = false;
            mIsConnecting = false;
            for (final int key : mBluetoothListenerMap.keySet()) {
                mBluetoothListenerMap.get(key).onFirmwareUpdate(vc.url, mAttachment.deviceInfo.batteryLevel);
            }
        } else {
            for (final int key : mBluetoothListenerMap.keySet()) {
                mBluetoothListenerMap.get(key).onConnect(mAttachment);
            }
            mIsConnecting = false;
        }
    }

    public void debugFirmwareConecct() {
        // Marks the link connected and announces it without running the firmware version check.
        mIsConnect = true;
        L.d("debug");
        for (final int key : mBluetoothListenerMap.keySet()) {
            mBluetoothListenerMap.get(key).onConnect(mAttachment);
        }
    }

    @Override
    public void failed(String result) {
        BluetoothDialogs.getInstance().closeProgress();
        for (final int key : mBluetoothListenerMap.keySet()) {
            mBluetoothListenerMap.get(key).onFirmwareFail("0");
        }
        disconnect();
    }


    public void startFirmwareUpdate(String path) {
        InputStream inputStream = null;

        try {
            inputStream = new BufferedInputStream(new FileInputStream(path));
        } catch (IOException e) {
            // an unreadable file leaves the stream null
        }

        // An upload needs both a live connection and a readable file; otherwise listeners get code
        // "11".
        if (isConnect() && inputStream != null) {
            for (final int key : mBluetoothListenerMap.keySet()) {
                // Progress 0 tells listeners that the upload has started.
                mBluetoothListenerMap.get(key).didGetFirmwareUploadResult(0);
            }
            // Clearing the flag makes isConnect and isStreaming report false while the upload
            // runs.
            mIsConnect = false;
            // The open stream is handed to the SDK here; only the failure branch closes it in this
            // method.
            mAttachment.uploadFirmware(inputStream, this);
        } else {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    // nothing more to release
                }
            }
            for (final int key : mBluetoothListenerMap.keySet()) {
                mBluetoothListenerMap.get(key).onFirmwareFail("11");
            }
        }
    }

    @Override
    public void didGetFirmwareUploadResult(float proccess) {
        L.d("didGetFirmwareUploadResult:" + mAttachment.firmwareStatus);
        // Completion is signalled to listeners with a progress value of -1.
        if (mAttachment.firmwareStatus.equals(GPATTACHMENT_LOAD_FIRMWARE_STATUS.GPATTACHMENT_LOAD_FIRMWARE_STATUS_SUCCESS_UPLOADING)) {
            for (final int key : mBluetoothListenerMap.keySet()) {
                mBluetoothListenerMap.get(key).didGetFirmwareUploadResult(-1);
            }
            L.d("didGetFirmwareUploadResult finish");
        } else if (mAttachment.firmwareStatus.equals(GPATTACHMENT_LOAD_FIRMWARE_STATUS.GPATTACHMENT_LOAD_FIRMWARE_STATUS_FAILD_UPLOADING)) {
            for (final int key : mBluetoothListenerMap.keySet()) {
                mBluetoothListenerMap.get(key).onFirmwareFail("11");
            }
        } else {
            // Progress stops being forwarded once a failure has been flagged.
            if (!mIsFirmwareFail) {
                for (final int key : mBluetoothListenerMap.keySet()) {
                    mBluetoothListenerMap.get(key).didGetFirmwareUploadResult(proccess);
                }
            }
        }
    }

    /**
     * Also used to reset the shown versions to the not-connected text.
     */
    public void attachmentVersionInit() {
        hardwareVersion = "fragment_settings_version_noconnect";
        firmwareVersion = "fragment_settings_version_noconnect";
    }

    public String getHardwareVersion() {
        String versionText;
        if (hardwareVersion.equals("fragment_settings_version_noconnect")) {
            // The placeholder is a string resource name, looked up by name in this package and
            // then read as text.
            int resid = getResources().getIdentifier(hardwareVersion, "string", getPackageName());
            versionText = getString(resid);
        } else {
            versionText = hardwareVersion;
        }
        return versionText;
    }

    public String getFirmwareVersion() {
        String versionText;
        if (firmwareVersion.equals("fragment_settings_version_noconnect")) {
            // Resolved by name in the same way as the hardware version.
            int resid = getResources().getIdentifier(firmwareVersion, "string", getPackageName());
            versionText = getString(resid);
        } else {
            versionText = firmwareVersion;
        }
        return versionText;
    }
}
