package com.valtelin.jp.gumplay.GPAttachmentSDK.GPAttachment;

/**
 * The Class includes parsed data from device notification. <br>
 * デバイスから送信された通知を解析してデータを格納するクラス。
 *
 */
public class GPAttachmentNotifyParsedData {
    /** success is differ according to command. <br>
    /* コマンドによって処理が成功したかどうかを格納します。
     */
    public int success;
    /** result data,that is different according to command. <br>
    /* コマンドによって処理の結果得られたデータを格納します。
     *
     */
    public byte[] resultData;
    /** Processed command. <br>
    /* 処理されたコマンドを格納します。
     *
     */
    public GPATTACHMENT_DEVICE_COMMAND command;
}
