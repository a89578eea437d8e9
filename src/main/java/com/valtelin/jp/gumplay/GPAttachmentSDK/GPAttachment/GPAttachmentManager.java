package com.valtelin.jp.gumplay.GPAttachmentSDK.GPAttachment;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Build;
import android.os.ParcelUuid;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The manager class to scan and connect the attachment Device.
 * スキャンや接続の処理を行うマネージャークラス。
 *
 */
public class GPAttachmentManager {
    /**
     * The interface of attachmentScanCallback.
     *
     */
    public interface AttachmentScanCallback{
        /**
         * This function is called to notify device detect.
         * デバイス検知時に実行されるメソッド。
         *
         * @param newAttachment atachmentDevice information / アタッチメントのデバイス情報
         */
        void didDiscoverNewAttachment(GPAttachment newAttachment);
    }

    /**
     * The interface of attachmentConnectedCallback.
     *
     */
    public interface AttachmentConnectedCallback{
        /**
         * This function is called when attachment was connected. <br>
         * アタッチメントと接続したときに呼ばれる。<br>
         *
         * @param attachment This instance includes device information that connected. / 接続したデバイスの情報
         */
        void didConnectAttachment(GPAttachment attachment);
        /**
         * This function is called when failed to connect to attachment. <br>
         * アタッチメントとの接続に失敗したときに呼ばれる。<br>
         *
         * @param attachment This instance includes device information that try to connect / 接続しようとした対象のデバイス情報
         */
        void didFailToConnectAttachment(GPAttachment attachment);
        /**
         * This function is called when attachment was disconnected. <br>
         * アタッチメントの接続が解除されたときに呼ばれる。<br>
         *
         * @param attachment This instance includes device information that disconnected / 接続解除されたデバイス情報
         */
        void didDisconnectAttachment(GPAttachment attachment);
    }

    private AttachmentConnectedCallback attachmentConnectedCallback;
    private GPAttachment.GattConnectedCallback gattConnectedCallback;
    private AttachmentScanCallback attachmentScanCallback;

    private GPAttachment connectedAttachment;

    private BluetoothLeScanner bluetoothLeScanner;
    private BluetoothAdapter.LeScanCallback bluetoothLeScanCallback;
    private ScanCallback bluetoothScanCallback;

    /**
     * 21 is the Lollipop API level. Below it the deprecated BluetoothAdapter LE scan API is used,
     * and from 21 on the BluetoothLeScanner API.
     */
    private final int ANDROIDSDK_SWITCH_VER = 21;

    /**
     * Discovered attachments, unique by uuid string. The list is kept across scans until
     * clearAttachmentList, so a device seen earlier is not reported again.
     */
    private ArrayList<GPAttachment> attachmentList = new ArrayList<GPAttachment>();

    private BluetoothManager bluetoothManager;
    private BluetoothAdapter bluetoothAdapter;

    public GPAttachmentManager(Context appContext){
        connectedAttachment = null;
        bluetoothManager = (BluetoothManager)appContext.getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();
        // Only the callback field for the running SDK version is ever set; the other stays null.
        setBleScanCallBack();
    }

    /**
     * Scan device that specified service UUID. <br>
     * If device detected, call didDiscoverNewAttachment method.
     * サービスUUIDで指定されたデバイスをスキャンします。<br>
     * デバイスが見つかった場合、didDiscoverNewAttachmentメソッドが呼ばれます。
     *
     * @param callback callback method when detected device. / デバイス検知時にコールされるコールバックメソッド
     */
    public void startScan(AttachmentScanCallback callback){
        GPAttachmentUtility.log("Manager","startScan");
        attachmentScanCallback = callback;
        // Only the API 21+ branch uses this UUID. The older branch filters by device name in
        // onLeScan instead.
        UUID scanTargetUUID = UUID.fromString(GPAttachmentStatic.UUID_SERVICE_GUM_PLAY_ATTACHMENT);
        if(Build.VERSION.SDK_INT< ANDROIDSDK_SWITCH_VER){
            // startLeScan is given no service UUIDs, so every advertiser reaches onLeScan.
            bluetoothAdapter.startLeScan(bluetoothLeScanCallback);
        }
        //AndroidSDK5.0以降の場合のスキャン。
        else{
            List<ScanFilter> scanFilters = new ArrayList<ScanFilter>();
            ScanFilter scanFilter = new ScanFilter.Builder().setServiceUuid(new ParcelUuid(scanTargetUUID)).build();
            scanFilters.add(scanFilter);
            // stopScan reuses this field, so on API 21+ a startScan must come before stopScan or
            // any connect call.
            bluetoothLeScanner = bluetoothAdapter.getBluetoothLeScanner();
            bluetoothLeScanner.startScan(scanFilters, new ScanSettings.Builder().build(), bluetoothScanCallback);
        }
    }
    /**
     * Stops scanning from scanning. <br>
     * スキャンを停止します。
     *
     */
    public void stopScan(){
        GPAttachmentUtility.log("Manager","stopScan");
        if(Build.VERSION.SDK_INT < ANDROIDSDK_SWITCH_VER) {
            GPAttachmentUtility.log("Manager", "bluetoothAdapter.stopLeScan");
            if (bluetoothLeScanCallback != null) {
                bluetoothAdapter.stopLeScan(bluetoothLeScanCallback);
            }
        }
        else{
            GPAttachmentUtility.log("Manager", "bluetoothLeScanner.stopScan");
            if(bluetoothScanCallback != null){
                bluetoothLeScanner.stopScan(bluetoothScanCallback);
            }
        }
    }


    @SuppressWarnings("deprecation")
    private void setBleScanCallBack()
    {
        //AndroidSDK5.0未満の場合のスキャン
        if(Build.VERSION.SDK_INT< ANDROIDSDK_SWITCH_VER){
            bluetoothLeScanCallback = new BluetoothAdapter.LeScanCallback() {
                @Override
                public void onLeScan(BluetoothDevice scanedDevice, int rssi, byte[] scanRecord) {
                    // getName() can be null for devices with no name, so it is checked before
                    // indexOf. The match is a case-sensitive substring.
                    if(scanedDevice.getName() != null) {
                        if (scanedDevice.getName().indexOf("GUMPLAY") >= 0) {
                            GPAttachment findedAttachment = new GPAttachment(scanedDevice);
                            // The identity is a name-based (MD5) UUID of the whole raw scan
                            // record, not the device address. Any byte difference in the record
                            // gives a different uuid.
                            findedAttachment.uuid = UUID.nameUUIDFromBytes(scanRecord);
                            addAttachmentList(findedAttachment);
                        }
                    }
                }
            };
        }
        //AndroidSDK5.0以降の場合のスキャン。
        else{
            bluetoothScanCallback = new ScanCallback() {
                @Override
                public void onBatchScanResults(List<ScanResult> resuls) {

                }

                @Override
                public void onScanFailed(int intErrorCode) {
                    GPAttachmentUtility.log("Manager", "onScanFailed -> errorCode:" + intErrorCode);
                }

                @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                @Override
                public void onScanResult(int callbackType, final ScanResult result) {
                    // There is no name check here because the ScanFilter already limits results to
                    // the GUMPLAY service UUID.
                    GPAttachment findedAttachment = new GPAttachment(result.getDevice());
                    findedAttachment.uuid = UUID.nameUUIDFromBytes(result.getScanRecord().getBytes());
                    addAttachmentList(findedAttachment);
                }
            };
        }
    }

    /**
     * Called from the scan callbacks. Only the first sighting of a uuid is added and reported.
     * attachmentScanCallback is set by startScan before scanning begins.
     */
    private void addAttachmentList(GPAttachment findedAttachent){
        boolean isNewDevice = true;
        for (GPAttachment attachment:attachmentList) {
            if(findedAttachent.uuid.toString().equals(attachment.uuid.toString())){
                isNewDevice=false;
                break;
            }
        }
        if(isNewDevice){
            attachmentList.add(findedAttachent);
            attachmentScanCallback.didDiscoverNewAttachment(findedAttachent);
        }
    }

    /**
     * Clear the found device list. <br>
     * 検知済みのデバイスリストをクリアします。
     */
    public void clearAttachmentList(){
        attachmentList.clear();
    }

    /**
     * Try to connect to the specified UUID device in the detected device list. <br>
     * 検知済みのデバイスリストから、指定したUUIDのデバイスに接続を試みます。
     * @param uuid Connect device UUID / 接続するデバイスのUUID
     * @param context Connect device Context / 接続するデバイスのContext
     * @param callback Connect this class callback / 接続するデバイスのコールバック
     */
    public void connectAttachmentByID(String uuid,Context context,AttachmentConnectedCallback callback){

        attachmentConnectedCallback = callback;
        boolean isFound = false;

        if(attachmentList!=null){
            for (GPAttachment attachment:attachmentList) {
                // UUID.toString() is lower case, so an upper-case uuid argument never matches. The
                // first match wins.
                if(uuid.equals(attachment.uuid.toString())){
                    connectedAttachment = attachment;
                    isFound = true;
                    break;
                }
            }
        }

        if(isFound){
            // Scanning stops once a target is chosen, so no discoveries are reported until
            // startScan runs again.
            this.stopScan();
            connectAttachmentToGatt(context);
        }
    }

    /**
     * Try to connect to the specified name device in the detected device list. <br>
     * 検知済みのデバイスリストから、指定した名前のデバイスに接続を試みます。
     *
     * @param name Connect device name / 接続するデバイスの名前
     * @param context Connect device Context / 接続するデバイスのContext
     * @param callback Connect this class callback / 接続するデバイスのコールバック
     * @return デバイス名で指定したデバイスが見つかった場合はtrueを返します。
     */
    public boolean connectAttachmentByName(String name,Context context,AttachmentConnectedCallback callback){

        attachmentConnectedCallback = callback;
        boolean isFound = false;
        if(attachmentList!=null){
            for (GPAttachment attachment:attachmentList) {
                // Exact, case-sensitive name match, unlike the substring "GUMPLAY" test in
                // onLeScan.
                if(name.equals(attachment.name.toString())){
                    connectedAttachment = attachment;
                    isFound = true;
                    break;
                }
            }
        }

        if(isFound){
            this.stopScan();
            connectAttachmentToGatt(context);
        }

        return isFound;
    }

    /**
     * Precondition: connectedAttachment is non-null, which both callers check. GPAttachment's
     * callback carries no argument, so each event passes the manager's current connectedAttachment
     * to the caller.
     */
    private void connectAttachmentToGatt(Context context){
        GPAttachmentUtility.log("Manager","connectAttachmentToGatt");
        gattConnectedCallback  =
                new GPAttachment.GattConnectedCallback(){
                    @Override
                    public void didConnectAttachment() {
                        GPAttachmentUtility.log("Manager","gattConnectedCallback.didConnectAttachment");
                        attachmentConnectedCallback.didConnectAttachment(connectedAttachment);
                    }
                    @Override
                    public void didFailToConnectAttachment() {
                        attachmentConnectedCallback.didFailToConnectAttachment(connectedAttachment);
                    }
                    @Override
                    public void didDisconnectAttachment() {
                        attachmentConnectedCallback.didDisconnectAttachment(connectedAttachment);
                        connectedAttachment = null;
                    }
                };
        connectedAttachment.connectGatt(context,gattConnectedCallback);
    }

    /**
     * Disconnect the attached device. <br>
     * 接続中のアタッチメントに対して接続を解除します。
     *
     */
    public void disconnectAttachment(){
        GPAttachmentUtility.log("Manager","disconnectAttachment");
        // Acts only on the attachment chosen by the last connect call. The ByID and ByName
        // variants leave connectedAttachment unchanged.
        if(connectedAttachment != null){
            connectedAttachment.disconnect();
        }
    }

    /**
     * Disconnect the detected device list to the specified UUID device. <br>
     * 検知済みのデバイスリストに対して、指定されたUUIDのアタッチメントに対して接続を解除します。
     *
     * @param uuid Disconnect device UUID / 接続解除するデバイスのUUID
     */
    public void disconnectAttachmentByID(String uuid){
        GPAttachmentUtility.log("Manager","disconnectAttachmentByID:" + uuid);
        if(attachmentList!=null){
            for (GPAttachment attachment:attachmentList) {
                if(uuid.equals(attachment.uuid.toString())){
                    attachment.disconnect();
                    break;
                }
            }
        }
    }

    /**
     * Disconnect the detected device list to the specified name device. <br>
     * 検知済みのデバイスリストに対して、指定された名前のアタッチメントに対して接続を解除します。
     *
     * @param name Disconnect device name / 接続解除するデバイスの名前
     */
    public void disconnectAttachmentByName(String name){
        GPAttachmentUtility.log("Manager","disconnectAttachmentByName:" + name);
        if(attachmentList!=null){
            for (GPAttachment attachment:attachmentList) {
                if(name.equals(attachment.name.toString())){
                    attachment.disconnect();
                    break;
                }
            }
        }
    }

    /**
     * Set show sdk log. <br>
     * SDKのログを表示するか、セットします。
     *
     * @param chk if true,show log.  / trueの場合、ログを表示します。
     */
    public void setSDKLog(boolean chk){
        // The flag is static, so it turns SDK logging on or off for every manager, not just this
        // one.
        GPAttachmentUtility.isShowLog = chk;
    }
}
