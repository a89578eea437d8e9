package com.valtelin.jp.gumplay.GPAttachmentSDK.GPAttachment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * The helper class for N=Easy. <br>
 * N=イージーのオフィラインログを解析するヘルパークラス。<br>
 * 本クラスのaddLogメソッドにGPAttachmentOfflineDeviceLogのオブジェクトを渡します。
 * getAllDataがtrueであれば、すべてのパケットを取得し終わっています。
 *
 *
 */
public class GPAttachmentOffilineLogHelper {
    /** offline log array. <br>
    /* オフラインログの配列。
     *
     */
    protected ArrayList<GPAttachmentOfflineLog> logArray;
    /** if packet of all data received, the value are true. <br>
    /* 全データを受け取り終わった場合、この値はtrueになります。
     *
     */
    protected boolean getAllData;
    /** time of connected device. <br>
    /* 接続したデバイスのタイム。
     *
     */
    protected int connectedDeviceTime;
    /** time of connected hst. <br>
    /* 接続したホストのタイム。
     *
     */
    protected Date connectedHostTime;
    /** format finish brushing time. <br>
    /* 磨き終わった時間の変更形。
     *
     */
    protected Date finishBrushingTime;
    /**
     * Stays 0 until the first addLog, then equals dataCount * 6.
     */
    private int totalPacket;
    private int packetCount;

    /**
     * Constructor contruct this class by current time. <br>
     * 現在時刻に基づいて、コンストラクタを構築します。
     *
     * @param deviceTime The time which receive from device. / デバイスから取得した現在時刻
     */
    public GPAttachmentOffilineLogHelper(int deviceTime){
        connectedDeviceTime = deviceTime;
        connectedHostTime = new Date();
        logArray = new ArrayList<>();
        totalPacket = 0;
        packetCount = 0;
        getAllData = false;
    }

    /**
     * Add already formated offline data device log. <br>
     * 生データから生成したGPAttachmentOfflineDeviceLogを追加します。
     *
     * @param offlineLog Raw data device log. / 生データから生成したデバイスログ
     */
    public void addLog(GPAttachmentOfflineDeviceLog offlineLog){
        // Every call is counted, including repeated or out-of-range dataIndex values.
        packetCount+=1;
        // Pads logArray with empty entries up to dataCount so each index has a slot. It never
        // shrinks.
        if(logArray.size()<offlineLog.dataCount) {
            while (logArray.size() < offlineLog.dataCount) {
                // Example: dataCount 4 means 24 packets are expected before getAllData becomes
                // true.
                totalPacket = offlineLog.dataCount*6;
                GPAttachmentOfflineLog emptyLog = new GPAttachmentOfflineLog();
                logArray.add(emptyLog);
            }
        }
        // Device seconds are mapped onto host time. Example: connectedDeviceTime 5000, timeStamp
        // 4400, totalBrushTime 120 gives start = host time - 600 s and finish = host time - 480 s.
        int time1Gap = offlineLog.timeStamp-connectedDeviceTime;
        int time2Gap = time1Gap+offlineLog.totalBrushTime;
        Calendar getTime1 = Calendar.getInstance();
        getTime1.setTime(connectedHostTime);
        getTime1.add(Calendar.SECOND, time1Gap);
        Date addTime1 = getTime1.getTime();

        Calendar getTime2 = Calendar.getInstance();
        getTime2.setTime(connectedHostTime);
        getTime2.add(Calendar.SECOND, time2Gap);
        Date addTime2 = getTime2.getTime();

        GPAttachmentOfflineLog thisLog = new GPAttachmentOfflineLog();
        thisLog.startBrushingTime = addTime1;
        thisLog.finishBrushingTime = addTime2;
        // dataIndex is 1-based. An index outside 1..size is dropped but still counts as a packet.
        if (offlineLog.dataIndex >= 1 && offlineLog.dataIndex <= logArray.size()) {
            logArray.set(offlineLog.dataIndex-1, thisLog);
        }
        // Exact equality: the flag is set only on the call where the count reaches the total, and
        // it is never reset.
        if(totalPacket==packetCount) {
            this.getAllData=true;
        }
    }


}
