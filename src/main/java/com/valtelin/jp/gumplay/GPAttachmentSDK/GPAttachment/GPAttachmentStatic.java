package com.valtelin.jp.gumplay.GPAttachmentSDK.GPAttachment;

/**
 * The Constant class that using inside of GPAttachment SDK.<br>
 * アタッチメントSDK内部で使用される定数クラスです。<br>
 *
 * @hide
 */
public class GPAttachmentStatic {
    /**
     * Current date format(yyyy-MM-dd kk:mm:ss).
     * 現在の日付フォーマット(yyyy-MM-dd kk:mm:ss)
     */
    protected static final String GPATTACHMENT_DATE_FORMAT = "yyyy-MM-dd kk:mm:ss";

    /**
     * The value that indicate max number of BLE data packet.
     * BLEで送信するデータパケットの最大サイズ
     */
    protected static final int BLE_MAX_PACKET_SIZE = 20;

    /**
     * The value that indicate max gravity number of ES1.
     * ES1で想定している重力の最大値
     */
    protected static final float ES1_MAX_GRAVITY =2;

    /**
     * The value that indicate max gravity of ES2.
     * ES2で想定している重力の最大値
     */
    protected static final float ES2_MAX_GRAVITY =8;

    /**
     * The value that indicate sensor interval in milliseconds.
     * センサーの取得間隔（ミリ秒）
     */
    protected static final float SENSOR_INTERVAL_MSEC = (1000/GPAttachmentStatic.GPATTACHMENT_FRAMERATE);

    /**
     *    The value that indicate the multiplier of the target seconds.
     *    目標秒数に掛ける倍率
     */
    protected static float SEC_CONTROLLER = 0.9F;

    /**
     * The value that indicate time to get acceleration value for each 60fps.
     * 更新タイミングの描画のfpsで加速度を取得するためのwait時間
     */

    protected static final long INTERVAL_SEC_60FPS = 0;

    /**
     * The value that indicate BLE interval in milliseconds for iOS.
     * iOS使用時のBLE間隔（ミリ秒）
     */
    protected static final float IOS_BLE_INTERVAL_MSEC = 30;

    /**
     * The value that indicate BLE interval in milliseconds for Android.
     * Android使用時のBLE間隔（ミリ秒）
     */
    protected static final float ANDROID_BLE_INTERVAL_MSEC = 50;

    //フレームレート
    protected static final float GPATTACHMENT_FRAMERATE = 60;

    /** The value that indicate BLE GUMPLAY Service UUID. <br>
     /* BLEのGUMPLAYサービスUUIDを示す値。
     *
     */
    protected static final String UUID_SERVICE_GUM_PLAY_ATTACHMENT     = "A65AD130-0E8F-11E5-B98B-90B6869D90EC";
    /**
     * The command, notify and software-update characteristics of the GUMPLAY service. They differ
     * from the service UUID only in the last digit of the first group.
     */
    protected static final String UUID_CHARACTERSTICS_SMARTPHONE_COMMAND = "A65AD131-0E8F-11E5-B98B-90B6869D90EC";
    protected static final String UUID_CHARACTERSTICS_SMARTPHONE_NOTIFY = "A65AD132-0E8F-11E5-B98B-90B6869D90EC";
    protected static final String UUID_CHARACTERSTICS_UPDATE_SOFTWARE = "A65AD133-0E8F-11E5-B98B-90B6869D90EC";

    /** The value that indicate BLE Device Informaion UUID. <br>
    /* BLEのデバイス情報UUID
     *
     */
    protected static final String UUID_SERVICE_BATTERY_INFORMATION     = "0000180F-0000-1000-8000-00805f9b34fb";
    /**
     * Standard 16-bit Bluetooth service numbers on the Bluetooth base UUID: 0x180F Battery Service
     * and 0x180A Device Information.
     */
    protected static final String UUID_SERVICE_DEVICE_INFROMATION      = "0000180A-0000-1000-8000-00805f9b34fb";

    /**
     * Standard characteristic numbers: 0x2A24 model number, 0x2A28 software revision, 0x2A26
     * firmware revision, 0x2A27 hardware revision, 0x2A29 manufacturer name, and 0x2A19 battery
     * level.
     */
    protected static final String UUID_CHARACTERSTICS_MODEL_NUMBER_STRING = "00002A24-0000-1000-8000-00805f9b34fb";
    protected static final String UUID_CHARACTERSTICS_SOFTWARE_REVISION_STRING = "00002A28-0000-1000-8000-00805f9b34fb";
    protected static final String UUID_CHARACTERSTICS_FIRMWARE_REVISION_STRING = "00002A26-0000-1000-8000-00805f9b34fb";
    protected static final String UUID_CHARACTERSTICS_HARDWARE_REVISION_STRING = "00002A27-0000-1000-8000-00805f9b34fb";
    protected static final String UUID_CHARACTERSTICS_MANUFACTURER_NAME = "00002A29-0000-1000-8000-00805f9b34fb";
    protected static final String UUID_CHARACTERSTICS_BATTERY_LEVEL = "00002A19-0000-1000-8000-00805f9b34fb";


    /** The UUID string for all func. <br/>
    /* この文字列、通知設定。
     *
     */
    protected static final String UUID_ANDROID         			 = "00002902-0000-1000-8000-00805f9b34fb";


    /** The value that indicate error of Gp Attachment. <br>
     /* GPアタッチメントのエラーを示す値
     *
     */
    protected static final String GPATTACHMENT_ERROR = "Error";

    //ES1のアタッチメント状態

    /**
     * The value that indicate brushing place of the target.
     * ターゲットが磨いている場所を示す値
     */
    public static final String GPATTACHMENT_FREE_LOW = "Low";
    /**
     * These are public, unlike most constants here, so app code can compare against them.
     */
    public static final String GPATTACHMENT_FREE_LEFT = "Left";
    public static final String GPATTACHMENT_FREE_RIGHT = "Right";
    public static final String GPATTACHMENT_FREE_UP = "Up";
    public static final String GPATTACHMENT_FREE_FRONT = "Front";
    public static final String GPATTACHMENT_UNKNOWN = "Unknown";

    /** The value that indicate side of tooth brushing. <br>
    /* 磨いている歯の側面の文字列表示を示す値
     *
     */
    protected static final String GPATTACHMENT_SIDE_FACIAL = "Facial Side";
    protected static final String GPATTACHMENT_SIDE_OCCULSAL = "Occulusal Surface";
    protected static final String GPATTACHMENT_SIDE_LINGUAL = "Lingual Side";

    /** The value that indicate vertical of tooth brushing. <br>
    /* 磨いている歯の縦方向の文字列表示を示す値
     *
     */
    protected static final String GPATTACHMENT_VERTICAL_UP = "Up";
    /**
     * "LOW" is upper case while GPATTACHMENT_FREE_LOW is "Low", so equals() between them is false.
     * "Up" and "Front", by contrast, are shared with the FREE_ constants and cannot be told apart
     * by value.
     */
    protected static final String GPATTACHMENT_VERTICAL_LOW = "LOW";

    /** The value that indicate horizonal of tooth brushing. <br>
    /* 磨いている歯の横方向の文字列表示を示す値
     *
     */
    protected static final String GPATTACHMENT_HORIZONAL_FRONT = "Front";
    protected static final String GPATTACHMENT_HORIZONAL_RIGHT_BACK = "RightBack";
    protected static final String GPATTACHMENT_HORIZONAL_LEFT_BACK = "LeftBack";

    /** The value that indicate incorrect situation. <br>
    /* 磨く際の姿勢が適正が不良であることを示す値
     *
     */
    protected static final String GPATTACHMENT_INCORRECT = "Incorrect";


    //ES2の計測回数品質指標の閾値
    protected static final int GPATTACHMENT_QUALITY_GOOD = 50;
    /**
     * The BEST threshold is twice the GOOD one; both are plain ints.
     */
    protected static final int GPATTACHMENT_QUALITY_BEST = 100;

    //目標時刻
    protected static final float GPATTACHMENT_LEFT_TOP_OUTSIDE_SEC = 12 * SEC_CONTROLLER;//12";
    /**
     * SEC_CONTROLLER is not final, so these are computed once at class load from whatever value it
     * holds then, for example 12 * 0.9 = 10.8 s. SEC_CONTROLLER must stay declared above them, or
     * they would all read 0. Changing it later does not update these.
     */
    protected static final float GPATTACHMENT_LEFT_TOP_BITESIDE_SEC = 10 * SEC_CONTROLLER;//10";
    protected static final float GPATTACHMENT_LEFT_TOP_INSIDE_SEC = 14 * SEC_CONTROLLER;//14";
    protected static final float GPATTACHMENT_LEFT_BOTTOM_OUTSIDE_SEC = 12 * SEC_CONTROLLER;//12";
    protected static final float GPATTACHMENT_LEFT_BOTTOM_BITESIDE_SEC = 10 * SEC_CONTROLLER;//10";
    protected static final float GPATTACHMENT_LEFT_BOTTOM_INSIDE_SEC = 14 * SEC_CONTROLLER;//14";
    protected static final float GPATTACHMENT_RIGHT_TOP_OUTSIDE_SEC = 12 * SEC_CONTROLLER;//12";
    protected static final float GPATTACHMENT_RIGHT_TOP_BITESIDE_SEC = 10 * SEC_CONTROLLER;//10";
    protected static final float GPATTACHMENT_RIGHT_TOP_INSIDE_SEC = 14 * SEC_CONTROLLER;//14";
    protected static final float GPATTACHMENT_RIGHT_BOTTOM_OUTSIDE_SEC = 12 * SEC_CONTROLLER;//12";
    protected static final float GPATTACHMENT_RIGHT_BOTTOM_BITESIDE_SEC = 10 * SEC_CONTROLLER;//10";
    protected static final float GPATTACHMENT_RIGHT_BOTTOM_INSIDE_SEC = 14 * SEC_CONTROLLER;//14";
    protected static final float GPATTACHMENT_FRONT_TOP_OUTSIDE_SEC = 8 * SEC_CONTROLLER;//8";
    protected static final float GPATTACHMENT_FRONT_TOP_INSIDE_SEC = 10 * SEC_CONTROLLER;//10";
    protected static final float GPATTACHMENT_FRONT_BOTTOM_OUTSIDE_SEC = 8 * SEC_CONTROLLER;//8";
    protected static final float GPATTACHMENT_FRONT_BOTTOM_INSIDE_SEC = 10 * SEC_CONTROLLER;//10";

}
