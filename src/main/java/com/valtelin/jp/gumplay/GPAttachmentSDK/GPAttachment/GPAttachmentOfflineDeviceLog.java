package com.valtelin.jp.gumplay.GPAttachmentSDK.GPAttachment;

/**
 * The data class of the data separated by the offline data receiving. <br>
 * オフライン送信を受け取った際の生データを分解したデータクラス。
 *
 */
public class GPAttachmentOfflineDeviceLog {
    /** The time stamp of this data. <br>
     /* このデータのタイムスタンプ
     *
     */
    protected int timeStamp;
    /** The brush time of this data.<br>
     /* このタイミングでの磨き時間
     *
     */
    protected int totalBrushTime;
    /** The total data count of gain offline data. <br>
     /* 該当するオフラインデータの総データ数
     *
     */
    protected int dataCount;
    /** The index of gain data.
     /* 該当するデータのインデックス
     *
     */
    protected int dataIndex;
}
