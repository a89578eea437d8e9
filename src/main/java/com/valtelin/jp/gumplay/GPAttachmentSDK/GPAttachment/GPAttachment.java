/*
 * Drives one Bluetooth LE brushing attachment over Android GATT. It connects, discovers services
 * and enables notifications on two vendor characteristics, then reads the battery and Device
 * Information values. After that it streams accelerometer samples and turns each one into brushing
 * metrics and mouth-area names held in public fields. Commands go through one queue and are
 * written one at a time, each next write started from onCharacteristicWrite, while device replies
 * arrive as notifications routed to analyzeNotifyData or analyzeReturnValue. Firmware upload and
 * offline-log retrieval are multi-step exchanges driven by those replies and write completions.
 * Three 3000 ms timers watch the link (connect timeout, idle battery poll, streaming silence), and
 * callers go connectGatt, then prepareToUse, then the streaming, firmware or log methods.
 */
package com.valtelin.jp.gumplay.GPAttachmentSDK.GPAttachment;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class GPAttachment {

	/**
	 * Device given to the constructor; its name and address are copied once and it is the target
	 * of connectGatt.
	 */
	private BluetoothDevice device;
	/**
	 * Caller-supplied listeners, each stored by the method that starts its exchange and
	 * null-checked before use, except gattConnectedCallback, which connectGatt sets before any
	 * connection event can arrive.
	 */
	private GattConnectedCallback gattConnectedCallback;
	private AttachmentPreparingCallback attachmentPreparingCallback;
	private CharacteristicChangedCallback characteristicChangedCallback;
    private FirmwareCallback firmwareCallback;
	private OfflineLogCallback offlineLogCallback;

    /**
     * Deviceの基本情報
     */
	public String name;
	public String macAddress;
	public UUID uuid;

    /**
     * Deviceのステータス情報
     */
	public GPAttachmentDeviceInfo deviceInfo;

    /**
     * 加速度　データ
     */
	public GPAttachmentAccel rawAccel;
	/**
	 * Reassigned on every goUpdate to the objects data currently holds; until the first sample
	 * arrives they are the empty objects created in init.
	 */
	public GPAttachmentAccel lowPassAccel;
	public GPAttachmentAccel defferenceAccel;

	/**
     * brushチェッカーデータ
     */
	protected GPAttachmentBrushChecker brushChecker;
	
    /**
     * 歯磨時の測定値など
     */
    public boolean isBrushing;
    /**
     * Copied from brushChecker and brushingEval on each goUpdate, so they describe the most
     * recently processed sample and are meant to be read from didUpdateValue.
     */
    public int brushingCycle;
    public float brushingCycleFloat;
    public float brushingSpeed;
    public float brushingDistancePer1Stroke;
    public int brushingQuality;
    public int brushingUnsafely;
    public GPATTACHMENT_EVALUATE_RESULT evalResult;
    public GPAttachmentBrushingData brushingData;
    
    /**
     * 部屋の判定結果
     */
    public String	horizonalAreaName;
    /**
     * Copied from areaChecker after it has been fed the low-passed signal of the latest sample.
     */
    public String	verticalAreaName;
    public String	sideName;
    public String   freeModeAreaName;

    /**
     * FirmwareUP 状況
     */
    public GPATTACHMENT_LOAD_FIRMWARE_STATUS firmwareStatus;
    /**
     * Packets, checksum and counter of the image being uploaded; uploadedSize is both the index of
     * the next packet to send and the count used for progress.
     */
    private GPAttachmentFirmware firmware;


    /**
     * オフラインログ
     */
    public int                                   offlineLogCount;
    /**
     * Set to the helper's list only once every history entry has arrived; offlineLogCount comes
     * earlier, from the history reply.
     */
    public ArrayList<GPAttachmentOfflineLog>     offlineLogArray;



    /**
     * Handle returned by connectGatt; it is closed in the disconnected callback or by the connect
     * timeout.
     */
    private BluetoothGatt gatt;
    private List<BluetoothGattService> services;
    /**
     * Every characteristic of every discovered service; doWriteCommand searches it by UUID, so
     * writes reach the device only after onServicesDiscovered has filled it.
     */
    private List<BluetoothGattCharacteristic> charactaristics;
    private BluetoothGattCallback gattCallback;

    /**
     * Pending command writes; Android GATT handles one request at a time, so commands wait here
     * until the previous write is confirmed.
     */
    private WriteCommandQueue writeCommandQueue;
    private Timer connectCheckTimer;

    // Accel データ
    private GPAttachmentData data;
    /**
     * Samples parsed from notifications but not yet analysed; appended and consumed under this
     * object's monitor.
     */
    private ArrayList<GPAttachmentAccel> stockedAccel;
    /**
     * Single timer thread that runs deferred updateAccel calls one after another in scheduled
     * order.
     */
    private Timer delayTimer;
    private GPAttachmentBrushEvaluation brushingEval;
    private GPAttachmentAreaRecognizer areaChecker;
    /**
     * True from startStreamingData until stopStreamingData or disconnection; it keeps the start
     * command from being sent twice.
     */
    private boolean sendAccelFlag;
    /**
     * Samples per streamed notification, set to 3 in the constructor; it picks the start command
     * and the number of deferred updates per packet.
     */
    private int packetSize;


    // ヘルスチェック用
    private long lastHealthCheckTime;
    /**
     * Snapshot of lastHealthCheckTime taken before each idle battery poll, compared with it after
     * the wait.
     */
    private long checkHealthCheckTime;
    private Timer streamingHealthCheckTimer;
    private Timer waitingHealthCheckTimer;
    /**
     * Milliseconds shared by the connect timeout and both health checks.
     */
    private int timeoutConnectingTime = 3000;
    /**
     * Lets a timer task already queued see that idle polling was stopped and not re-arm itself.
     */
    private boolean isWaitingHealthChecking;


    ///////////////////////////////////////////////////////////////////
    /// 初期設定
    ///

	public GPAttachment(BluetoothDevice _device)
    {
        // Only identity and streaming defaults are set here; analysis objects, queue and timers
        // exist only after init, which connectGatt runs.
        this.sendAccelFlag = false;
        this.packetSize = 3;
		this.device 		= _device;
		this.name 			= this.device.getName();
		this.macAddress		= this.device.getAddress();
	}

	/**
	 * Gives each connection fresh analysis state, an empty write queue and a new GATT callback,
	 * dropping any samples or commands left from an earlier connection. The services and
	 * charactaristics lists are created later, by prepareToUse.
	 */
	public void init()
    {
		this.data 			        = new GPAttachmentData();
		this.rawAccel 			    = new GPAttachmentAccel();
        this.lowPassAccel 		    = new GPAttachmentAccel();
		this.defferenceAccel 	    = new GPAttachmentAccel();

        this.brushChecker   = new GPAttachmentBrushChecker();
        this.brushingData   = new GPAttachmentBrushingData();
        this.brushingEval   = new GPAttachmentBrushEvaluation();
        this.areaChecker    = new GPAttachmentAreaRecognizer();
        this.deviceInfo     = new GPAttachmentDeviceInfo();

		this.delayTimer 	        = new Timer();
		this.stockedAccel           = new ArrayList<GPAttachmentAccel>();
		this.writeCommandQueue      = new WriteCommandQueue();

        this.setGattCallback();
	}

    /**
     * Starts an asynchronous connection with autoConnect false and arms the connect timeout; the
     * result arrives in onConnectionStateChange. A null handle is reported as failure at once,
     * without waiting for the timer.
     */
    protected void connectGatt(Context context,GattConnectedCallback _gattCallback)
    {
        this.init();

        this.gattConnectedCallback = _gattCallback;

        this.gatt = this.device.connectGatt(context, false, this.gattCallback);
        if(this.gatt != null)
        {
            this.setConnectChkTimer();
        }
        else
        {
            this.gattConnectedCallback.didFailToConnectAttachment();
        }

    }

    /**
     * Order matters: stopStreamingData restarts the idle health check, so stopWaitingHealthCheck
     * has to run after it or a battery poll would stay armed once the link is dropped.
     */
    protected void disconnect()
    {
        if (this.gatt != null)
        {
            this.stopStreamingData();
            this.gatt.disconnect();
            this.stopWaitingHealthCheck();
        }
    }

    private void setGattCallback ()
    {
        this.gattCallback = new BluetoothGattCallback()
        {
            // 接続状況が変化したとき
            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                // Any state other than connected or disconnected, such as connecting or
                // disconnecting, is reported to the caller as a connection failure.
                GPAttachmentUtility.log("Attachment", "Status: " + status);
                switch (newState) {
                    case BluetoothProfile.STATE_CONNECTED:
                        GPAttachmentUtility.log("Attachment", "gattCallback:STATE_CONNECTED");
                        GPAttachment.this.stopConnectChkTimer();
                        GPAttachment.this.gattConnectedCallback.didConnectAttachment();
                        break;
                    case BluetoothProfile.STATE_DISCONNECTED:
                        GPAttachmentUtility.log("Attachment", "gattCallback:STATE_DISCONNECTED");
                        // The handle is closed on every disconnection, including those started by
                        // a health-check timeout, so further use needs a new connectGatt.
                        gatt.close();
                        GPAttachment.this.stopConnectChkTimer();
                        // Clearing the flag lets startStreamingData send its start command again
                        // after reconnecting.
                        GPAttachment.this.sendAccelFlag = false;
                        // ヘルスチェックを止める
                        GPAttachment.this.stopStreamingHealthCheck();
                        // 待機ヘルスチェック状態を止める
                        GPAttachment.this.stopWaitingHealthCheck();
                        GPAttachment.this.gattConnectedCallback.didDisconnectAttachment();
                        break;
                    default:
                        GPAttachmentUtility.log("Attachment", "gattCallback:STATE_OTHER");
                        GPAttachment.this.gattConnectedCallback.didFailToConnectAttachment();
                        break;
                }
            }

            // サービスが見つかった
            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status)
            {
                // Only a successful discovery continues preparation; with any other status nothing
                // further happens and didFinishPreparingToUse is never called.
                if (status == BluetoothGatt.GATT_SUCCESS)
                {
                    GPAttachmentUtility.log("Attachment", "onServicesDiscovered");
                    GPAttachment.this.services = gatt.getServices();

                    for (BluetoothGattService service : GPAttachment.this.services)
                    {
                        // All characteristics go into one flat list so doWriteCommand can find a
                        // target by UUID alone, whatever service holds it.
                        GPAttachment.this.charactaristics.addAll(service.getCharacteristics());
                    }
                    // Notifications are enabled one characteristic at a time because each
                    // descriptor write must finish before the next GATT request; onDescriptorWrite
                    // continues the chain.
                    GPAttachment.this.setRecieveGUMPlayNotify("A65AD132-0E8F-11E5-B98B-90B6869D90EC");
                }
            }

            // Write Descriptor Call Back
            @Override
            public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status)
            {
                GPAttachmentUtility.log("Attachment", "onDescriptorWrite OK!! status:" + status);
                String characteristicUUID = descriptor.getCharacteristic().getUuid().toString();
                // UUID.toString yields lowercase text, hence the lowercased constants. The step
                // after each descriptor write depends on its characteristic: after the data
                // characteristic comes the command characteristic, and after that the information
                // reads begin.
                if ("A65AD132-0E8F-11E5-B98B-90B6869D90EC".toLowerCase().equals(characteristicUUID))
                {
                    GPAttachment.this.setRecieveGUMPlayNotify("A65AD131-0E8F-11E5-B98B-90B6869D90EC");
                }
                else if ("A65AD131-0E8F-11E5-B98B-90B6869D90EC".toLowerCase().equals(characteristicUUID))
                {
                    GPAttachment.this.readDeviceInformation();
                }
            }

            // Read Data completed callback
            public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                // Each completed read stores its value and readDeviceInformation starts the next
                // missing one; when none is missing preparation is reported. Later battery polls
                // from the idle health check also land here, but attachmentPreparingCallback is
                // null by then, so callPreparingCallback does nothing.
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    GPAttachment.this.setDeviceInformation(characteristic);
                    boolean isNext = GPAttachment.this.readDeviceInformation();
                    if (isNext == false){
                        GPAttachment.this.callPreparingCallback();
                    }
                }
            }

            // write completed call back
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                // Removing the head and clearing isWriting before doWriteCommand keeps writes one
                // at a time; the firmware step runs afterwards, so its next packet queues behind
                // any commands already waiting.
                GPAttachmentUtility.log("Attachment", "onCharacteristicWrite OK!!  rest: " + (writeCommandQueue.size() - 1) + ", status:" + status);
                if (writeCommandQueue.size() > 0) {
                    // remove sended command
                    writeCommandQueue.remove(0);
                }
                String characteristicUUID = characteristic.getUuid().toString();
                // reset flag
                writeCommandQueue.isWriting = false;
                if (writeCommandQueue.size() > 0) {
                    // do next command
                    GPAttachment.this.doWriteCommand();
                }
                // Only completed writes to the firmware-packet characteristic advance an upload;
                // command writes do not.
                if ("A65AD133-0E8F-11E5-B98B-90B6869D90EC".toLowerCase().equals(characteristicUUID)) {
                    GPAttachment.this.checkFirmwareUploding();
                }
            }

            // when notify from server
            public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                // The data characteristic carries streamed samples and history entries, the
                // command characteristic carries replies to queued commands; notifications from
                // any other characteristic are ignored.
                if ("A65AD132-0E8F-11E5-B98B-90B6869D90EC".toLowerCase().equals(characteristic.getUuid().toString())) {
                    GPAttachment.this.analyzeNotifyData(characteristic.getValue());
                }
                else if ("A65AD131-0E8F-11E5-B98B-90B6869D90EC".toLowerCase().equals(characteristic.getUuid().toString())) {
                    GPAttachment.this.analyzeReturnValue(characteristic.getValue());
                }

            }
        };
    }


    ///////////////////////////////////////////////////////
    ///
    /// 独自コールバック及び通知要求系
    ///
    //////////////////////////////////////////////////////
    private void setRecieveGUMPlayNotify (String uuidString)
    {
        // Enables notification locally, then writes the standard Client Characteristic
        // Configuration descriptor (0x2902) with the enable value so the device starts sending;
        // the result comes back in onDescriptorWrite. If the vendor service is absent, only a log
        // line is written and preparation stops.
        GPAttachmentUtility.log("Attachment","setRecieveGUMPlayNotify");
        BluetoothGattService service = this.gatt.getService(UUID.fromString("A65AD130-0E8F-11E5-B98B-90B6869D90EC"));
        if (service != null)
        {
            BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID.fromString(uuidString));
            this.gatt.setCharacteristicNotification(characteristic, true);
            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            this.gatt.writeDescriptor(descriptor);
        }
        else
        {
            GPAttachmentUtility.log("Attachment", "no service");
        }
    }

    /**
     * Starts at most one read per call, choosing the first missing value in the order battery,
     * manufacturer name, model number, hardware revision, firmware revision, and returns whether a
     * read was started. A batteryLevel of -1 counts as unread and each string as missing while
     * null. Example: right after the battery read all four strings are null, so 0x2A29 is read and
     * true returned; once the firmware revision is stored, the next call starts nothing and
     * returns false.
     */
    private boolean readDeviceInformation() {
        boolean isNext = false;

        if (this.deviceInfo.batteryLevel ==-1) // if not get ButteryInfo
        {
            isNext = true;
            this.readDeviceAttachmentInformation();// get info
        }
        else {
            // 0x180A is the standard Device Information service; 2A29, 2A24, 2A27 and 2A26 are its
            // manufacturer, model number, hardware revision and firmware revision characteristics.
            BluetoothGattService service = this.gatt.getService(UUID.fromString("0000180A-0000-1000-8000-00805f9b34fb"));
            if (this.deviceInfo.manufacturerName == null ) // if not get manufacturerName
            {
                isNext = true;
                this.gatt.readCharacteristic(service.getCharacteristic(UUID.fromString("00002A29-0000-1000-8000-00805f9b34fb")));
            }
            else if(this.deviceInfo.modelNumberString == null)// if not get modelNumberString
            {
                isNext = true;
                this.gatt.readCharacteristic(service.getCharacteristic(UUID.fromString("00002A24-0000-1000-8000-00805f9b34fb")));

            }
            else if(this.deviceInfo.hardwareRevisionString == null)// if not get hardwareRevisionString
            {
                isNext = true;
                this.gatt.readCharacteristic(service.getCharacteristic(UUID.fromString("00002A27-0000-1000-8000-00805f9b34fb")));
            }
            else if (this.deviceInfo.firmwareRevisionString == null)// if not get firmwareRevisionString
            {
                isNext = true;
                this.gatt.readCharacteristic(service.getCharacteristic(UUID.fromString("00002A26-0000-1000-8000-00805f9b34fb")));
            }
        }

        return isNext;
    }

    /**
     * Reads Battery Level (0x2A19) from the standard Battery Service (0x180F); the idle health
     * check uses this same read as its liveness probe, since each reply refreshes
     * lastHealthCheckTime.
     */
    private void readDeviceAttachmentInformation()
    {
        BluetoothGattService service = this.gatt.getService(UUID.fromString("0000180F-0000-1000-8000-00805f9b34fb"));
        this.gatt.readCharacteristic(service.getCharacteristic(UUID.fromString("00002A19-0000-1000-8000-00805f9b34fb")));
    }

    /**
     * Stores one read result chosen by characteristic UUID; strings are decoded as UTF-8, and a
     * UUID matching none of the five is ignored.
     */
    private void setDeviceInformation(BluetoothGattCharacteristic characteristic)
    {
        if ("00002A29-0000-1000-8000-00805f9b34fb".toLowerCase().equals(characteristic.getUuid().toString()) )
        {
            this.deviceInfo.manufacturerName = new String(characteristic.getValue(), Charset.forName("UTF-8"));
            this.callDidUpdateStatus();
        }
        else if ("00002A27-0000-1000-8000-00805f9b34fb".toLowerCase().equals(characteristic.getUuid().toString()) )
        {
            this.deviceInfo.hardwareRevisionString = new String(characteristic.getValue(), Charset.forName("UTF-8"));
            this.callDidUpdateStatus();
        }
        else if ("00002A26-0000-1000-8000-00805f9b34fb".toLowerCase().equals(characteristic.getUuid().toString()) )
        {
            this.deviceInfo.firmwareRevisionString = new String(characteristic.getValue(), Charset.forName("UTF-8"));
            this.callDidUpdateStatus();
        }
        else if ("00002A24-0000-1000-8000-00805f9b34fb".toLowerCase().equals(characteristic.getUuid().toString()) )
        {
            this.deviceInfo.modelNumberString = new String(characteristic.getValue(), Charset.forName("UTF-8"));
            this.callDidUpdateStatus();
        }
        else if ("00002A19-0000-1000-8000-00805f9b34fb".toLowerCase().equals(characteristic.getUuid().toString()))
        {
            // Battery Level is a single unsigned byte; the timestamp taken next is what
            // doWaitingHealthCheck compares to decide that the device still answers.
            deviceInfo.batteryLevel = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
            this.lastHealthCheckTime = System.currentTimeMillis();
            GPAttachmentUtility.log("Attachment", "HEALTHCHECK Buttery:[" + deviceInfo.batteryLevel + "] CheckTime:[" + this.lastHealthCheckTime + "]");
            this.callDidUpdateStatus();
        }

    }


    private void callDidUpdateStatus()
    {
        if (this.characteristicChangedCallback != null)
        {
        }
    }


    ///////////////////////////////////////////////////////
    ///
    /// update Data メソッド
    ///
    //////////////////////////////////////////////////////
    private void updateAccel  ()
    {
        // Entry point for the deferred timer tasks; all the work is in the synchronized goUpdate.
        this.goUpdate();
    }

    /**
     * Processes one sample per call from the head of stockedAccel: data filters it, brushChecker
     * gets the difference signal and areaChecker the low-passed one, their results are copied to
     * the public fields and didUpdateValue is called. With an empty backlog it does nothing, which
     * absorbs surplus updates scheduled for short packets. It shares this object's monitor with
     * the append block in analyzeNotifyData.
     */
    private synchronized void goUpdate()
    {
        if (this.stockedAccel.size() >= 1)
        {
            this.data.setNewAccel(this.stockedAccel.get(0));
            // if delete data at remove
            this.stockedAccel.remove(0);
            this.rawAccel = this.data.rawAccel;
            this.lowPassAccel = this.data.lowPassedAccel;
            this.defferenceAccel = this.data.defferenceAccel;

            // calc data
            {
                // The evaluation below needs the brushingData produced here, so these steps must
                // keep this order.
                this.brushChecker.updateAccel(this.defferenceAccel);
                GPAttachment.this.isBrushing = GPAttachment.this.brushChecker.brushingData.isBrushing;
                GPAttachment.this.brushingData = GPAttachment.this.brushChecker.brushingData;

                GPAttachment.this.brushingCycle = GPAttachment.this.brushChecker.brushingData.brushingCycle;
                GPAttachment.this.brushingCycleFloat = GPAttachment.this.brushChecker.brushingData.brushingCycleFloat;
                GPAttachment.this.brushingSpeed = GPAttachment.this.brushChecker.brushingData.brushingSpeed;
                GPAttachment.this.brushingDistancePer1Stroke = GPAttachment.this.brushChecker.brushingData.brushingDistancePer1StrokeY;

                // Both evaluation passes read the same brushingData; evalResult is taken only
                // after both have run.
                GPAttachment.this.brushingEval.calEvaluateValue(GPAttachment.this.brushingData);
                GPAttachment.this.brushingQuality = GPAttachment.this.brushingEval.totalBrushingEvaluateValue;
                GPAttachment.this.brushingEval.calSafeBrushingValue(GPAttachment.this.brushingData);
                GPAttachment.this.brushingUnsafely = GPAttachment.this.brushingEval.safeBrushingValue;
                GPAttachment.this.evalResult = GPAttachment.this.brushingEval.evaluateValue;

                GPAttachment.this.areaChecker.update(GPAttachment.this.lowPassAccel);
                GPAttachment.this.horizonalAreaName = GPAttachment.this.areaChecker.horizonalAreaName;
                GPAttachment.this.verticalAreaName = GPAttachment.this.areaChecker.verticalAreaName;
                GPAttachment.this.sideName = GPAttachment.this.areaChecker.sideName;
                GPAttachment.this.freeModeAreaName = GPAttachment.this.areaChecker.freeModeAreaName;

            }

            // Callers are notified once per processed sample, on whichever thread ran the update:
            // the notification thread for a packet's first sample, the delayTimer thread for the
            // rest.
            if (characteristicChangedCallback != null) {
                characteristicChangedCallback.didUpdateValue();
            }
        }

    }
    ///////////////////////////////////////////////////////
    ///
    /// ユーザー使用メソッド
    ///
    //////////////////////////////////////////////////////
    //使用準備（サービス探索開始）
    public void prepareToUse( AttachmentPreparingCallback callback)
    {
        // Call after didConnectAttachment: it creates fresh lists for discovery results and starts
        // service discovery, after which the callback chain enables notifications, reads device
        // information and finally calls didFinishPreparingToUse.
        this.attachmentPreparingCallback = callback;

        this.services = new ArrayList<BluetoothGattService>();
        this.charactaristics = new ArrayList<BluetoothGattCharacteristic>();

        this.gatt.discoverServices();
    }
    /**
     * Nulling the callback makes it fire once per prepareToUse; idle polling starts here because
     * the device is now expected to answer battery reads.
     */
    private void callPreparingCallback()
    {
        if (this.attachmentPreparingCallback != null)
        {
            this.startWaitingHealthCheck();
            this.attachmentPreparingCallback.didFinishPreparingToUse();
            this.attachmentPreparingCallback = null;
        }
    }

    //データストリーミング開始
    public void startStreamingData(CharacteristicChangedCallback _characteristicChangedCallback) {
		// A second call while streaming changes nothing, not even the stored callback. Idle
		// polling stops because, while streaming, liveness is judged by arriving samples; that
		// check starts when the device confirms the start in analyzeReturnValue.
		if (!this.sendAccelFlag)
        {
            this.characteristicChangedCallback = _characteristicChangedCallback;
            this.stopWaitingHealthCheck();

            // Any packetSize other than 2 or 3 sends no command yet still sets sendAccelFlag.
            if (this.packetSize == 2)
            {
                this.writeCommand("A65AD131-0E8F-11E5-B98B-90B6869D90EC", GPAttachmentDeviceCommand.startAccelStreaming2Packs(false));
            }
            else if (this.packetSize == 3)
            {
                this.writeCommand("A65AD131-0E8F-11E5-B98B-90B6869D90EC", GPAttachmentDeviceCommand.startAccelStreaming3Packs(false));
            }
            this.sendAccelFlag = true;
        }
	}

    //データストリーミング停止
    public void stopStreamingData()
    {
        // The streaming check stops right away rather than on the device's reply, so the gap
        // before the stop is confirmed cannot trigger a disconnect; idle polling takes over.
        this.stopStreamingHealthCheck();
        this.writeCommand("A65AD131-0E8F-11E5-B98B-90B6869D90EC", GPAttachmentDeviceCommand.stopAccelStreaming());
        this.startWaitingHealthCheck();
        this.sendAccelFlag = false;
    }

    //自由モード（部屋判定）開始
    public void setFreeModeEnable ()
    {
        // Only switches areaChecker's mode; the effect shows up in the area names goUpdate copies.
        this.areaChecker.setFreeModeEnable();
    }
    //自由モード（部屋判定）停止
    public void setFreeModeDisable ()
    {
        this.areaChecker.setFreeModeDisable();
    }


    //歯磨開始（左上位置選択）
    public void startBrushingAtUpperLeft ()
    {
        // Each of the six startBrushingAt methods only forwards the chosen starting position to
        // areaChecker; nothing is sent to the device.
        this.areaChecker.startBrushingAtUpperLeft();
    }

    //歯磨開始（左下位置選択)
    public void startBrushingAtLowerLeft ()
    {
        this.areaChecker.startBrushingAtLowerLeft();
    }

    //歯磨開始（右上位置選択)
    public void startBrushingAtUpperRight ()
    {
        this.areaChecker.startBrushingAtUpperRight();
    }

    //歯磨開始（右下位置選択)
    public void startBrushingAtLowerRight ()
    {
        this.areaChecker.startBrushingAtLowerRight();
    }

    //歯磨開始（前上位置選択)
    public void startBrushingAtUpperFront ()
    {
        this.areaChecker.startBrushingAtUpperFront();
    }

    //歯磨開始（前下位置選択)
    public void startBrushingAtLowerFront ()
    {
        this.areaChecker.startBrushingAtLowerFront();
    }


    /// FirmwareUP

    // FirmwareUPの開始
    public void uploadFirmware(InputStream in,FirmwareCallback _firmwareCallback )
    {
        // The image is built from the stream into packets, sizes and a checksum, which drive the
        // rest of the upload.
        this.firmware = new GPAttachmentFirmware(null,in);

        this.startUploadFirmware(_firmwareCallback) ;
    }

    /**
     * Battery polling is stopped for the upload; the device's reply to the start command, handled
     * as START_UPLOAD_FIRMWARE in analyzeReturnValue, sends the first packet.
     */
    private void startUploadFirmware(FirmwareCallback _firmwareCallback )
    {
        this.stopWaitingHealthCheck();

        this.firmwareCallback = _firmwareCallback;

        GPAttachmentUtility.log("Attachment", "checksum:" + this.firmware.checksum);
        GPAttachmentUtility.log("Attachment", "packetSize:" + this.firmware.packetSize + " , dataSize:" + this.firmware.dataSize);

        this.firmwareStatus = GPATTACHMENT_LOAD_FIRMWARE_STATUS.GPATTACHMENT_LOAD_FIRMWARE_STATUS_REQUEST_UPLOADING;
        this.writeCommand("A65AD131-0E8F-11E5-B98B-90B6869D90EC", GPAttachmentDeviceCommand.startFirmwareUploading(this.firmware.dataSize));
    }

    // firmware の転送状態チェック　及び 次パケットの送信要求
    private void checkFirmwareUploding()
    {
        // Runs after each packet write completes. While a cancel is requested or done, nothing
        // more is sent. Otherwise uploadedSize counts the packet just written, and either the next
        // packet or, once all are gone, the finish command with the checksum is queued. Example
        // with packetSize 4: after packets 0 to 3 uploadedSize reaches 4, so
        // finishFirmwareUploading is queued instead of a fifth packet.
        if (this.firmwareStatus.equals(GPATTACHMENT_LOAD_FIRMWARE_STATUS.GPATTACHMENT_LOAD_FIRMWARE_STATUS_CANCEL_UPLOADING) ||
                this.firmwareStatus.equals(GPATTACHMENT_LOAD_FIRMWARE_STATUS.GPATTACHMENT_LOAD_FIRMWARE_STATUS_REQUEST_CANCEL_UPLOADING))
        {
        }
        else
        {
            this.firmware.uploadedSize++;
            // とりあえず次のデータを送る状況にいれておく
            if (this.firmware.uploadedSize >= this.firmware.packetSize)
            {
                GPAttachmentUtility.log("Attachment_FIRMEARE", "all data upload! " + this.firmware.uploadedSize);
                this.writeCommand("A65AD131-0E8F-11E5-B98B-90B6869D90EC", GPAttachmentDeviceCommand.finishFirmwareUploading(this.firmware.checksum));
            }
            else
            {
                GPAttachmentUtility.log("Attachment_FIRMEARE", "uploading...  " + this.firmware.uploadedSize + "/" + this.firmware.packetSize);
                this.firmwareStatus = GPATTACHMENT_LOAD_FIRMWARE_STATUS.GPATTACHMENT_LOAD_FIRMWARE_STATUS_NOW_UPLOADING;
                this.upload1Packet();
            }
        }
        // Progress is reported after every packet write, including during a cancel.
        this.callFirmwareUploadCallback();
    }

    // firmwareの転送　キャンセル
    public void canceluploadFirmware()
    {
        // Only marks the cancel as requested and queues the command; checkFirmwareUploding stops
        // sending packets from now on, and the status becomes CANCEL when the device replies.
        GPAttachmentUtility.log("Attachment_FIRMEARE", "CancelUpload");
        this.firmwareStatus = GPATTACHMENT_LOAD_FIRMWARE_STATUS.GPATTACHMENT_LOAD_FIRMWARE_STATUS_REQUEST_CANCEL_UPLOADING;
        this.writeCommand("A65AD131-0E8F-11E5-B98B-90B6869D90EC", GPAttachmentDeviceCommand.cancelFirmwareUploading());
    }

    private void callFirmwareUploadCallback()
    {
        // Percentage of packets written, e.g. 30 of 120 gives 25.0; after a finish, failure or
        // cancel reply uploadedSize is 0, so those reports show 0.
        float proccess = 100 * ((float) this.firmware.uploadedSize/(float)this.firmware.packetSize);

        if (this.firmwareCallback != null)
        {
            this.firmwareCallback.didGetFirmwareUploadResult(proccess);
        }
    }

    // Offline Log
    public void deleteOfflineLog()
    {
        // Queues the delete command; analyzeReturnValue has no case for its reply, so no callback
        // follows.
        this.writeCommand("A65AD131-0E8F-11E5-B98B-90B6869D90EC", GPAttachmentDeviceCommand.deleteBrushingHistory());
    }
    /**
     * Starts a two-stage exchange: the reply on the command characteristic gives the count and
     * creates offlineLogHelper, then each entry arrives on the data characteristic and is added to
     * it. The callback fires once the helper holds all entries, or at once when the count is 0.
     */
    public void getOfflineLog(OfflineLogCallback _offlineLogCallback)
    {
        this.offlineLogCallback = _offlineLogCallback;

        this.writeCommand("A65AD131-0E8F-11E5-B98B-90B6869D90EC", GPAttachmentDeviceCommand.getBrushingHistory());
    }

    private void callOfflinelogCallback()
    {
        if (this.offlineLogCallback != null)
        {
            this.offlineLogCallback.didGetOfflineLogArray();
        }
    }

    ///////////////////////////////////////////////////////
    ///
    /// 内部使用メソッド
    ///
    //////////////////////////////////////////////////////

    // コマンドを登録する（書き込み処理を実際には行う）
    private void writeCommand (String serviceUUID, byte[] commandData)
    {
        // Appends the command and starts it only when it is the sole entry and no write is in
        // flight; otherwise onCharacteristicWrite reaches it after earlier entries finish. The
        // first argument is matched against characteristic UUIDs.
        this.writeCommandQueue.add(new WriteCommandData(serviceUUID,commandData));
        if (this.writeCommandQueue.size() == 1 && this.writeCommandQueue.isWriting == false)
        {
            this.doWriteCommand();
        }
    }

    // キューに溜まったコマンドを実際に書き込む処理
    private void doWriteCommand()
    {
        // Writes the head entry without removing it; onCharacteristicWrite removes it once the
        // write is confirmed. If charactaristics is null or holds no matching UUID, nothing is
        // written and isWriting stays false.
        WriteCommandData writeCommandData = this.writeCommandQueue.get(0);
        if (charactaristics != null)
        {
            for(BluetoothGattCharacteristic charactaristic : this.charactaristics)
            {
                if (charactaristic.getUuid().toString().equals(writeCommandData.serviceUuidString.toLowerCase()))
                {
                    charactaristic.setValue(writeCommandData.commandData);
                    this.gatt.writeCharacteristic(charactaristic);
                    this.writeCommandQueue.isWriting = true;
                }
            }
        }
    }
    /// FirmwareUP

    // 1パケット分アップロード
    private void upload1Packet()
    {
        // uploadedSize doubles as the index, so the packet sent is the next unsent one; it is 0
        // right after the device accepts the start command.
        this.writeCommand("A65AD133-0E8F-11E5-B98B-90B6869D90EC",  this.firmware.firmwarePacketsArray.get((int)(this.firmware.uploadedSize)));
    }
    ///////////////////////////////////////////////////////
    ///
    /// データ解析処理
    ///
    //////////////////////////////////////////////////////
    private void analyzeNotifyData(byte[] charactesticValue)
    {
        // Dispatches on the command decoded by parseData: accelerometer packets, offline-log
        // entries and error reports; anything else is only logged.
        GPAttachmentNotifyParsedData parsedData = GPAttachmentDeviceCommand.parseData(charactesticValue);

        switch (parsedData.command)
        {
            case GPATTACHMENT_DEVICE_COMMAND_GET_ACCEL:
                ArrayList<GPAttachmentAccel> getAccel = GPAttachmentDeviceCommand.serializeAccelArray(parsedData.resultData);
                synchronized (this)
                {
                    // Samples are appended under the same monitor as goUpdate, so a timer-driven
                    // update never sees the backlog half-filled.
                    for (int i = 0; i < getAccel.size(); i++)
                    {
                        this.stockedAccel.add(getAccel.get(i));
                    }
                    // When the backlog exceeds one packet, one extra update per surplus sample is
                    // scheduled so it drains instead of growing. For packetSize 3 and 5 stocked
                    // samples, i takes 3 then 4, giving 2 extra tasks; with the 3 updates below, 5
                    // updates consume all 5. Each extra delay is (long)(0.004 * i), which
                    // truncates to 0 ms while i is under 250, so these run as soon as the timer
                    // thread is free.
                    if (this.packetSize == 2)
                    {
                        // For packetSize 2 the loop schedules size minus 2 extra updates, e.g. 2
                        // for 4 stocked samples.
                        if (this.stockedAccel.size() > 2)
                        {
                            double i = 2;
                            while (i < this.stockedAccel.size())
                            {
                                i++;
                                this.delayTimer.schedule(new TimerTask()
                                {
                                    @Override
                                    public void run()
                                    {
                                        GPAttachment.this.updateAccel();
                                    }
                                }, (long)(0.004 * i));
                            }
                        }
                    }
                    else if (this.packetSize == 3)
                    {
                        if (this.stockedAccel.size() > 3)
                        {
                            double i = 2;
                            while (i + 1 < this.stockedAccel.size())
                            {
                                i++;
                                this.delayTimer.schedule(new TimerTask()
                                {
                                    @Override
                                    public void run()
                                    {
                                        GPAttachment.this.updateAccel();
                                    }
                                }, (long)(0.004 * i));
                            }
                        }
                    }
                }

                // update 1step
                this.goUpdate();

                // update the remaining samples of the packet later
                if (this.packetSize >= 2)
                {
                    // The rest of a packet is spread 16 ms apart, so a 3-sample packet is
                    // processed at 0, 16 and 32 ms; all tasks share delayTimer's single thread and
                    // run one after another.
                    this.delayTimer.schedule(new TimerTask()
                    {
                        @Override
                        public void run()
                        {
                            GPAttachment.this.updateAccel();
                        }
                    }, 16);
                }
                if (this.packetSize >= 3)
                {
                    this.delayTimer.schedule(new TimerTask()
                    {
                        @Override
                        public void run()
                        {
                            GPAttachment.this.updateAccel();
                        }
                    }, 32);
                }

                // Every accelerometer packet restarts the 3000 ms streaming timeout, so the link
                // drops only after that long without samples.
                this.doStreadmingHealthCheck();
                break;
            case GPATTACHMENT_DEVICE_COMMAND_GET_BRUSHING_HISTORY_INFORMATION:
                GPAttachmentUtility.log("Attachment", "GPATTACHMENT_DEVICE_COMMAND_GET_BRUSHING_HISTORY_INFORMATION");

                // Entries go into the helper made by the earlier GET_BRUSHING_HISTORY reply; the
                // list is published only once getAllData is set.
                GPAttachmentOfflineDeviceLog log =  GPAttachmentDeviceCommand.serializeBrushingHistory(parsedData.resultData);
                this.offlineLogHelper.addLog(log);

                if (this.offlineLogHelper.getAllData)
                {
                    for (int i = 0; i < this.offlineLogHelper.logArray.size();i++)
                    {
                        GPAttachmentOfflineLog myLog = this.offlineLogHelper.logArray.get(i);
                        GPAttachmentUtility.log("Attachment", "data:"+i +" start:" + GPAttachmentUtility.getDateString(myLog.startBrushingTime) + ",time:" +GPAttachmentUtility.getDateString(myLog.finishBrushingTime));
                    }
                    this.offlineLogArray = this.offlineLogHelper.logArray;
                    this.callOfflinelogCallback();
                }
                break;
            case GPATTACHMENT_DEVICE_COMMAND_ERROR:
                GPAttachmentUtility.byteLog("Attachment_ERROR_parsedData", parsedData.resultData);
                // Error reports are decoded only for logging; no callback or state change follows.
                GPATTACHMENT_DEVICE_COMMAND command = GPAttachmentDeviceCommand.serializeErrorCommand(parsedData.resultData);
                GPAttachmentUtility.log("Attachment", "get error command.  -> " + command);
                break;
            default:
                GPAttachmentUtility.log("Attachment","unknown result.");
                break;

        }

    }

    /**
     * Created anew by each GET_BRUSHING_HISTORY reply from the timestamp it carries, then filled
     * by history entries in analyzeNotifyData.
     */
    private GPAttachmentOffilineLogHelper offlineLogHelper;
    /**
     * Handles the device's replies to commands written to the command characteristic;
     * parsedData.success is compared with COMMAND_RESULT_SUCCESS where the outcome matters.
     */
    private void analyzeReturnValue(byte[] charactesticValue)
    {
        GPAttachmentUtility.log("Attachment", "analyzeReturnValue");
        GPAttachmentNotifyParsedData parsedData = GPAttachmentDeviceCommand.parseData(charactesticValue);
        GPAttachmentUtility.log("Attachment_analyzeParsedData",parsedData.command + " , " + parsedData.success);

        switch (parsedData.command)
        {
            // ヘルスチェックスタート
            case GPATTACHMENT_DEVICE_COMMAND_START_ACCEL:
                // The streaming timeout starts on the device's confirmation, so the wait between
                // the start command and the first sample is also covered.
                this.doStreadmingHealthCheck();
                break;
            // ヘルスチェックストップ
            case GPATTACHMENT_DEVICE_COMMAND_STOP_ACCEL:
                this.stopStreamingHealthCheck();
                break;

            case GPATTACHMENT_DEVICE_COMMAND_START_UPLOAD_FIRMWARE:
                GPAttachmentUtility.log("Attachment", "GPATTACHMENT_DEVICE_COMMAND_START_UPLOAD_FIRMWARE");
                // On success the status moves to READY and packet 0 is written, the rest following
                // from onCharacteristicWrite; on failure nothing is sent and progress reports 0.
                if (parsedData.success == GPATTACHMENT_COMMAND_RESULT.COMMAND_RESULT_SUCCESS.getValue())
                {
                    this.firmwareStatus = GPATTACHMENT_LOAD_FIRMWARE_STATUS.GPATTACHMENT_LOAD_FIRMWARE_STATUS_READY_TO_UPLOADING;
                    this.firmware.uploadedSize =0;
                    this.upload1Packet();
                }
                else
                {
                    this.firmwareStatus = GPATTACHMENT_LOAD_FIRMWARE_STATUS.GPATTACHMENT_LOAD_FIRMWARE_STATUS_FAILD_UPLOADING;
                    this.firmware.uploadedSize = 0;
                }
                this.callFirmwareUploadCallback();
                break;
            case GPATTACHMENT_DEVICE_COMMAND_FINISH_UPLOAD_FIRMWARE:
                // Both outcomes reset uploadedSize, so the final progress is 0 whatever the
                // result; callers tell success from failure by firmwareStatus.
                if (parsedData.success == GPATTACHMENT_COMMAND_RESULT.COMMAND_RESULT_SUCCESS.getValue())
                {
                    this.firmwareStatus = GPATTACHMENT_LOAD_FIRMWARE_STATUS.GPATTACHMENT_LOAD_FIRMWARE_STATUS_SUCCESS_UPLOADING;
                   this.firmware.uploadedSize =0;
                }
                else
                {
                    this.firmwareStatus = GPATTACHMENT_LOAD_FIRMWARE_STATUS.GPATTACHMENT_LOAD_FIRMWARE_STATUS_FAILD_UPLOADING;
                    this.firmware.uploadedSize = 0;
                }
                this.callFirmwareUploadCallback();
                break;
            case GPATTACHMENT_DEVICE_COMMAND_CANCEL_UPLOAD_FIRMWARE:
                // The status becomes CANCEL whatever the reply says, and idle polling resumes
                // because the upload had stopped it.
                if (parsedData.success == GPATTACHMENT_COMMAND_RESULT.COMMAND_RESULT_SUCCESS.getValue())
                {
                    this.firmwareStatus = GPATTACHMENT_LOAD_FIRMWARE_STATUS.GPATTACHMENT_LOAD_FIRMWARE_STATUS_CANCEL_UPLOADING;
                    this.firmware.uploadedSize =0;
                }
                else
                {
                    this.firmwareStatus = GPATTACHMENT_LOAD_FIRMWARE_STATUS.GPATTACHMENT_LOAD_FIRMWARE_STATUS_CANCEL_UPLOADING;
                    this.firmware.uploadedSize = 0;
                }
                this.startWaitingHealthCheck();
                this.callFirmwareUploadCallback();
                break;
            case GPATTACHMENT_DEVICE_COMMAND_GET_BRUSHING_HISTORY:
                GPAttachmentUtility.byteLog("Attachment_HISTORY",parsedData.resultData);
                GPAttachmentUtility.byteLog("Attachment_HISTORY_charactesticValue",charactesticValue);

                // Count and timestamp come from the same reply; with a count of 0 no entries will
                // follow, so the callback fires now and offlineLogArray keeps its previous value.
                this.offlineLogCount = GPAttachmentDeviceCommand.serializeOfflineLogCount(parsedData.resultData);
                GPAttachmentUtility.log("Attachment", "get brushing history. count:" + this.offlineLogCount);

                this.offlineLogHelper = new GPAttachmentOffilineLogHelper(GPAttachmentDeviceCommand.serializeTimeStamp(parsedData.resultData));
                // ログが0件の場合のみ
                if (this.offlineLogCount == 0)
                {
                    this.callOfflinelogCallback();
                }

                break;
            default:
                break;
        }
    }

    ///////////////////////////////////////////////////////
    ///
    /// 接続チェックタイマー関連
    ///
    //////////////////////////////////////////////////////
    protected interface GattConnectedCallback
    {
        /**
         * didConnectAttachment follows STATE_CONNECTED, didDisconnectAttachment follows closing
         * the handle, and didFailToConnectAttachment covers a null handle, an unexpected state or
         * the connect timeout.
         */
        void didConnectAttachment();
        void didDisconnectAttachment();
        void didFailToConnectAttachment();
    }

    /**
     * One-shot timer: if STATE_CONNECTED has not arrived within 3000 ms, the attempt is dropped,
     * the handle closed and failure reported. Any earlier timer is cancelled first so only one
     * attempt is watched.
     */
    private void setConnectChkTimer()
    {
        this.stopConnectChkTimer();
        this.connectCheckTimer = new Timer();
        this.connectCheckTimer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                GPAttachment.this.disconnect();
                GPAttachment.this.gatt.close();
                GPAttachment.this.gattConnectedCallback.didFailToConnectAttachment();
            }
        }, this.timeoutConnectingTime);
    }

    /**
     * A cancelled Timer cannot be scheduled again, which is why setConnectChkTimer always makes a
     * new one.
     */
    private void stopConnectChkTimer()
    {
        if (this.connectCheckTimer != null)
        {
            this.connectCheckTimer.cancel();
        }
    }




    ///////////////////////////////////////////////////////
    ///
    /// タイムアウトチェックタイマー関連
    ///
    //////////////////////////////////////////////////////
    
    // ヘルスチェック関連
    //ヘルスチェック開始（待機中）
    private void startWaitingHealthCheck ()
    {
        // The first battery poll runs 3000 ms after preparation or idling begins; the flag is set
        // before scheduling so doWaitingHealthCheck knows polling is wanted.
        this.stopWaitingHealthCheck();
        this.waitingHealthCheckTimer = new Timer();
        this.isWaitingHealthChecking = true;
        this.waitingHealthCheckTimer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                GPAttachment.this.doWaitingHealthCheck();
            }
        }, this.timeoutConnectingTime);
    }

    /**
     * Snapshots lastHealthCheckTime, requests the battery level and checks 3000 ms later: an
     * unchanged time means no read reply came and the link is dropped, otherwise the cycle
     * repeats. Example: snapshot 1000, the reply sets 2500, polling continues; with no reply it
     * stays 1000 and disconnect runs. It is synchronized with stopWaitingHealthCheck so a stop
     * cannot interleave with re-arming.
     */
    private synchronized void doWaitingHealthCheck()
    {
        if (this.isWaitingHealthChecking)
        {
            this.checkHealthCheckTime = this.lastHealthCheckTime;
            this.readDeviceAttachmentInformation();// get info
            this.waitingHealthCheckTimer.schedule(new TimerTask()
            {
                @Override
                public void run()
                {
                    if (GPAttachment.this.lastHealthCheckTime == GPAttachment.this.checkHealthCheckTime)
                    {
                        GPAttachmentUtility.log("Attachment", "HEALTHCHECK:ButteryInfo is No Response...");
                        GPAttachment.this.disconnect();
                    }
                    else
                    {
                        GPAttachment.this.doWaitingHealthCheck();
                    }
                }
            }, timeoutConnectingTime);
        }
    }

    // ヘルスチェック停止（待機中）
    private synchronized void stopWaitingHealthCheck ()
    {
        // Clearing the flag first makes a task already running return without re-arming, and
        // cancelling drops the pending one.
        this.isWaitingHealthChecking = false;
        if (this.waitingHealthCheckTimer != null)
        {
            this.waitingHealthCheckTimer.cancel();
            this.waitingHealthCheckTimer = null;
        }
    }

    //ヘルスチェック開始（データストリーミング中）
    private void doStreadmingHealthCheck()
    {
        // Replaces any pending streaming timeout with a fresh 3000 ms one; if it fires, no sample
        // or start confirmation came in that window and the device is disconnected. A new Timer is
        // needed because a cancelled one cannot be reused.
        this.stopStreamingHealthCheck();
        this.streamingHealthCheckTimer = new Timer();
        this.streamingHealthCheckTimer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                GPAttachmentUtility.log("Attachment", "HEALTHCHECK:Streaming is No Response...");
                GPAttachment.this.disconnect();
            }
        }, timeoutConnectingTime);
    }

    //ヘルスチェック停止（データストリーミング中）
    private void stopStreamingHealthCheck()
    {
        // Does nothing when no streaming timeout is pending.
        if (this.streamingHealthCheckTimer != null)
        {
            this.streamingHealthCheckTimer.cancel();
            this.streamingHealthCheckTimer = null;
        }
    }

	///////////////////////////////////////////////////////
	///
	/// コールバック集
	///
	//////////////////////////////////////////////////////
	public interface AttachmentPreparingCallback
    {
		/**
		 * Called once per prepareToUse, after both notifications are enabled and the battery level
		 * and all four device-information strings have been read.
		 */
		void didFinishPreparingToUse();
	}

    /**
     * Called once per processed accelerometer sample, after the public brushing and area fields
     * are updated.
     */
    public interface CharacteristicChangedCallback
    {
        void didUpdateValue();
    }

    public interface FirmwareCallback
    {
        /**
         * progress is the percentage of firmware packets written; firmwareStatus tells which stage
         * or outcome triggered the call.
         */
        void didGetFirmwareUploadResult(float progress);
    }

    public interface OfflineLogCallback
    {
        /**
         * Results are in offlineLogArray and offlineLogCount; for an empty log only the count is
         * updated.
         */
        void didGetOfflineLogArray();
    }

        
	///////////////////////////////////////////////////////
	///
	/// 内部クラス
	///
	//////////////////////////////////////////////////////
    // command の待ち行列を作る為のもの
    private class WriteCommandData
    {
        /**
         * Holds the characteristic UUID that doWriteCommand matches, with commandData as the raw
         * bytes written to it.
         */
        public String serviceUuidString;
        public byte[] commandData;

        public WriteCommandData(String uuidString,byte[] data)
        {
            this.serviceUuidString = uuidString;
            this.commandData = data;
        }
    }
    /**
     * Plain list of pending writes, head first; isWriting is true from doWriteCommand until
     * onCharacteristicWrite, and with the size check in writeCommand it keeps writes one at a
     * time. It has no locking of its own.
     */
    private class WriteCommandQueue extends ArrayList<WriteCommandData>
    {
        public boolean isWriting;

        public WriteCommandQueue ()
        {
            this.isWriting = false;
        }
    }
}
