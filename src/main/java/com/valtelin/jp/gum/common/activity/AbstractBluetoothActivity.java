/*
 * An abstract base activity that gives each screen its own BluetoothService, created in onCreate
 * from the subclass's isNeedUpdateValue answer, with this activity registered to receive the
 * service's callbacks. The connection follows the foreground lifecycle: onResume clears the
 * lifecycle flag and connects, and onPause closes any progress, sets the flag and disconnects. The
 * listener and progress methods only forward to that service. When Bluetooth is turned off the
 * screen finishes, and a settings request opens the system Bluetooth settings.
 */
package com.valtelin.jp.gum.common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;

import com.valtelin.jp.gum.common.OnDeviceConnectListener;
import com.valtelin.jp.gum.common.OnDeviceUpdateValueListener;
import com.valtelin.jp.gum.common.Utils.L;
import com.valtelin.jp.gum.common.service.BluetoothService;

/**
 * Bluetooth接続クラス
 */

public abstract class AbstractBluetoothActivity extends FragmentActivity implements BluetoothService.OnBluetoothListener {

    /** BluetoothService */
    private BluetoothService mBluetoothService;

    /**
     * The service field is assigned only in onCreate, so this and every other forwarding method
     * throw NullPointerException if called before it.
     */
    public void addDeviceConnectListener(OnDeviceConnectListener onDeviceConnectListener) {
        mBluetoothService.addDeviceConnectListener(onDeviceConnectListener);
    }

    public void removeDeviceConnectListener(OnDeviceConnectListener onDeviceConnectListener) {
        mBluetoothService.removeDeviceConnectListener(onDeviceConnectListener);
    }

    public void addDeviceUpdateValueListener(OnDeviceUpdateValueListener onDeviceUpdateValueListener) {
        mBluetoothService.addDeviceUpdateValueListener(onDeviceUpdateValueListener);
    }

    public void removeDeviceUpdateValueListener(OnDeviceUpdateValueListener onDeviceUpdateValueListener) {
        mBluetoothService.removeDeviceUpdateValueListener(onDeviceUpdateValueListener);
    }

    public void setOnBluetoothProgressListener(BluetoothService.OnBluetoothProgressListener listener) {
        mBluetoothService.setOnBluetoothProgressListener(listener);
    }

    /**
     * 初期化時処理
     * 
     * @param savedInstanceState
     *            保存済みのステータス
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // isNeedUpdateValue is called during onCreate, so subclasses must answer it without
        // relying on fields they set after super.onCreate returns.
        mBluetoothService = new BluetoothService(this, isNeedUpdateValue());
        // Registered before onResume can call connect, so callbacks from the first connection
        // already reach this activity.
        mBluetoothService.setOnBluetoothListener(this);
    }

    /**
     * 
     * 値更新の通知が必要か
     * 
     */
    protected abstract boolean isNeedUpdateValue();

    /**
     * Activity再開時処理
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The flag is false while the activity is in the foreground and set true just before the
        // pause-time disconnect; keep this pairing if the order of these calls changes.
        mBluetoothService.setIsLifeCycle(false);
        mBluetoothService.connect();
    }

    /**
     * Activity切替時処理
     */
    @Override
    protected void onPause() {
    	L.d("onPause");
        super.onPause();
        // Progress is closed before the flag is set and the service disconnected.
        mBluetoothService.closeProgress();
        mBluetoothService.setIsLifeCycle(true);
        mBluetoothService.disconnect();
    }

    /**
     * Activity切替時処理
     */
    @Override
    protected void onStop() {
    	L.d("onStop");
        super.onStop();
    }
    
    /**
     * Activity破棄時処理
     */
    @Override
    protected void onDestroy() {
    	L.d("onPause");
        super.onDestroy();
    }

    /**
     * 
     * Bluetooth設定画面を開く
     * 
     * @see com.valtelin.jp.gum.common.service.
     *      BluetoothService.OnBluetoothListener#onClickAndroidSetting()
     */
    @Override
    public void onClickAndroidSetting() {
        // Opens the system Bluetooth settings screen on top of this activity; returning from it
        // triggers onResume and a new connect.
        Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
        startActivity(intent);
    }

    /**
     * Bluetooth OFFリスナー
     */
    @Override
    public void onDisableBluetooth() {
        // Losing Bluetooth ends this screen rather than waiting for it to come back.
        finish();
    }

    /**
     * 接続リスナー
     */
    @Override
    public void onFailConnect() {
    }

    /**
     * 
     * プログレス開始
     * 
     */
    protected void showProgress() {
        // Subclasses use this and closeProgress to drive the service's progress; they have the
        // same onCreate precondition.
        mBluetoothService.showProgress();
    }

    /**
     * 
     * プログレス終了
     * 
     */
    protected void closeProgress() {
        mBluetoothService.closeProgress();
    }

}
