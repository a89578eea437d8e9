/*
 * Formats dates with the SDK date pattern and writes debug logs to Android Log, all gated by the
 * shared static isShowLog switch that GPAttachmentManager.setSDKLog sets.
 */
package com.valtelin.jp.gumplay.GPAttachmentSDK.GPAttachment;

import android.text.format.DateFormat;
import android.util.Log;

import java.util.Date;

/**
 * The class that using GPAttachment SDK when getting logs.
 * ログを取得する際のユーティリティクラスです。
 * @hide
 */
public class GPAttachmentUtility {
    /**
     * Defaults to true, so logging is on until setSDKLog(false) is called.
     */
    public static boolean isShowLog = true;

    public static String getDateStringNow() {
        return getDateString(new Date(System.currentTimeMillis()));
    }

    public static String getDateString(Date date){
        return (String) DateFormat.format(GPAttachmentStatic.GPATTACHMENT_DATE_FORMAT, date);
    }

    public static void log(String category,String label){
        if(isShowLog) {
            String sdkName = "[SDK]";
            // The tag is "[SDK]_" plus category, e.g. "[SDK]_Manager"; if either argument is null,
            // the plain "[SDK]" tag is used.
            if (category != null && label != null){
                Log.d(sdkName + "_" + category, label);
            } else {
                Log.d(sdkName, label);
            }
        }
    }

    public static void byteLog(String label,byte[] data){
        String hexString = "";
        if(data == null){
            hexString = "noData";
        }
        else{
            for (int i=0; i<data.length; i++) {
                // Each byte becomes two uppercase hex digits; a byte of -1 prints "FF".
                hexString += String.format("%02X",data[i]);
            }
        }
        log(label,hexString);
    }
}
