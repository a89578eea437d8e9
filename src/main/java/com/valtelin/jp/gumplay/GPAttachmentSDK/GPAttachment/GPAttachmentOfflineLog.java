package com.valtelin.jp.gumplay.GPAttachmentSDK.GPAttachment;

import java.util.Date;

/**
 * The data class of time included offline data. <br>
 * 時刻に変換されたオフラインデータのデータクラス。<br>
 * <br>
 * The start and finish time informaion is gottn by above. オフラインデータを解析すると、開始と終了の時刻が取得されます。
 *
 *
 */
public class GPAttachmentOfflineLog {
    /** The brushing start time. <br>
     /* 磨き開始時刻
     *
     */
    public Date startBrushingTime;
    /** The brushing finish time. <br>
     /* 磨き終了時刻
     *
     */
    public Date finishBrushingTime;
}
