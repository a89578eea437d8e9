/*
 * Ties a BluetoothService's connection to this fragment's lifecycle. The service is built in
 * onCreate, connects on every resume and disconnects on every pause. The fragment is also the
 * service's OnBluetoothListener: it finishes the host activity when Bluetooth is disabled and
 * opens the system Bluetooth settings when asked. The listener and progress methods only forward
 * to the service, so they need onCreate to have run first.
 */
package com.valtelin.jp.gum.common.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

import com.valtelin.jp.gum.common.OnDeviceConnectListener;
import com.valtelin.jp.gum.common.OnDeviceUpdateValueListener;
import com.valtelin.jp.gum.common.Utils.L;
import com.valtelin.jp.gum.common.service.BluetoothService;

public abstract class AbstractBluetoothFragment extends Fragment implements BluetoothService.OnBluetoothListener{

    private BluetoothService mBluetoothService;

    protected abstract boolean isNeedUpdateValue();

    /**
     * Forwards to the service. Before onCreate, mBluetoothService is still null and this throws
     * NullPointerException.
     */
    public void addDeviceConnectListener(OnDeviceConnectListener listener){
        mBluetoothService.addDeviceConnectListener(listener);
    }

    public void removeDeviceConnectListener(OnDeviceConnectListener listener){
        mBluetoothService.removeDeviceConnectListener(listener);
    }

    public void addDeviceUpdateValueListener(OnDeviceUpdateValueListener listener){
        mBluetoothService.addDeviceUpdateValueListener(listener);
    }

    public void removeDeviceUpdateValueListener(OnDeviceUpdateValueListener listener){
        mBluetoothService.removeDeviceUpdateValueListener(listener);
    }

    public void setOnBluetoothProgressListener(BluetoothService.OnBluetoothProgressListener listener){
        mBluetoothService.setOnBluetoothProgressListener(listener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // isNeedUpdateValue is read only here, so the subclass's answer stays fixed for this
        // service instance.
        mBluetoothService = new BluetoothService(getActivity(),isNeedUpdateValue());
        mBluetoothService.setOnBluetoothListener(this);

    }

    @Override
    public void onResume() {
        super.onResume();
        // The lifecycle flag is set false here and true in onPause, each time before the connect
        // or disconnect call, so the service already holds the new value when it acts.
        mBluetoothService.setIsLifeCycle(false);
        mBluetoothService.connect();
    }

    @Override
    public void onPause() {
        L.w("AbstractBluetoothFragment onPause");
        super.onPause();
        // Progress is closed before disconnecting, so no indicator stays on screen while paused.
        mBluetoothService.closeProgress();
        mBluetoothService.setIsLifeCycle(true);
        mBluetoothService.disconnect();
    }

    @Override
    public void onStop() {
        L.w("AbstractBluetoothFragment onStop");
        super.onStop();
    }

    @Override
    public void onDestroy() {
        L.w("AbstractBluetoothFragment onDestroy");
        super.onDestroy();
    }

    protected void showProgress(){
        mBluetoothService.showProgress();
    }

    protected void closeProgress(){
        mBluetoothService.closeProgress();
    }

    @Override
    public void onDisableBluetooth() {
        getActivity().finish();
    }

    @Override
    public void onClickAndroidSetting() {
        Intent intent = new Intent(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS);
        startActivity(intent);
    }

    /**
     * A failed connection triggers nothing here; subclasses can override this to react.
     */
    @Override
    public void onFailConnect() {

    }
}
