/*
 * Records a brushing session frame by frame and, when it ends, turns the records into per-area
 * scores and per-area highlight strings. startLogging resets state. appendLogging runs once per
 * frame: it adds a raw-acceleration CSV line, updates the per-area result and stores an attitude
 * snapshot. finishLogging computes the session averages and runs the highlight pipeline. That
 * pipeline splits the snapshots where the area changes, averages brushing quality over fixed
 * windows, keeps for each area the window closest to the session mean, and formats that window's
 * acceleration y values as a comma-separated string.
 */
package com.valtelin.jp.gumplay.GPAttachmentSDK.GPAttachment;

import java.util.ArrayList;

/**
 * ログの管理を行うクラスです<br>
 * このクラスは内部クラスですので、外部から利用を行わないでください
 */
public class GPAttachmentLogger {
    /**
     * Sentinel meaning an area has no highlight window; it fills the position and diff slots in
     * makePositionHeaderData and is tested by every later highlight step.
     */
    private int INT16_MAX = 32767;
    public String log; // calBrushのBrada出力
    public String latlng; // 緯度経度の出力
    public int brushing_quality_value; // 磨き残しの結果
    public int brushing_time_value; // 磨いた時間の結果
    public int brushing_total_value; // 磨き残し、時間の平均
    public String start_at; // ロギング開始時間
    public String end_at; // ロギング終了時間
    public String result_log; // 最終的な結果のログ
    public String highlight_log; // ハイライト部分のログ(選ばれたもの)
    /**
     * Collects per-area data from updateResult; the time and quality list fields below refer to
     * its lists directly rather than to copies.
     */
    public GPAttachmentBrushResult result;
    public ArrayList logArray;
    public ArrayList highlight_log_area; // ハイライト部分のログ各部位のログ(120フレーム)
    /**
     * Holds one snapshot per recorded frame, in order; indices into this list are the frame
     * numbers used as headers and window starts.
     */
    public ArrayList<GPAttachmentAttitudeData> highlight_raw_data;
    public ArrayList<Integer> brushing_quality_value_area; // 各部分の磨き残し
    public ArrayList<Integer> brushing_time_value_area; // 各部分のもみ時間
    public ArrayList<Integer> brushing_total_value_area; // 各部分の平均
    public ArrayList<Float> brushing_time_second_area; // 各部分の磨き時間(sec:浮動小数)

    /**
     * Source of the current frame's sensor values and area names; the logger reads whatever it
     * holds at the moment appendLogging is called.
     */
    public GPAttachment attachment;

    /**
     * 渡されたGPAttachmentクラスを使って初期化を行います。
     * @param attachment GPAttachmentクラスです。
     */
    public GPAttachmentLogger(GPAttachment attachment) {
        this.initWithGPAttachment(attachment);
    }

    // IMPLEMENTATION

    /**
     * "渡されたGPAttachmentクラスを使って初期化を行います。
     * @param attachment GPAttachmentクラスです。
     */
    private void initWithGPAttachment(GPAttachment attachment){
        this.attachment = attachment;
        result = new GPAttachmentBrushResult();
        // These fields point at the result's lists as they are now; finishLogging reads them again
        // after calResult.
        brushing_time_value_area = result.resultBrushTime;
        brushing_quality_value_area = result.resultBrushQuality;
        brushing_time_second_area = new ArrayList<>();;
        highlight_log_area = new ArrayList<>();
        brushing_time_value = 0;
        brushing_quality_value = 0;
        brushing_total_value = 0;
        result_log = "";

    }

    /**
     * "計測を開始します。<br>
     * @param なし
     */
    public void startLogging(){
        // A new start_at and an empty end_at are what appendLogging tests, so frames are recorded
        // only after this call and until finishLogging.
        start_at = GPAttachmentUtility.getDateStringNow();
        end_at = "";
        latlng = "";
        log = "";
        highlight_log_area = new ArrayList<>();
        highlight_log = new String();
        highlight_raw_data = new ArrayList<GPAttachmentAttitudeData>();
        // Resets the attachment's brush counter and the per-area result so that a new session
        // starts from zero.
        attachment.brushChecker.brushingCount = 0;

        result.resetResult();

    }

    /**
     * "計測データを追加します。<br>
     * @param なし
     */
    public void appendLogging(){
        // Before any startLogging both fields are null, so nothing is recorded; after
        // finishLogging end_at holds a timestamp, so later frames are ignored. The test compares
        // references against the empty literal set in startLogging.
        if(start_at != "" && end_at == "") {
            // 計測中の処理
            this.updateResult();

            // Each frame adds one line such as 0.1234,-9.8000,0.0500 followed by a newline, with
            // four decimals per axis.
            log += String.format("%.4f", attachment.rawAccel.x);
            log += ",";
            log += String.format("%.4f", attachment.rawAccel.y);
            log += ",";
            log += String.format("%.4f", attachment.rawAccel.z);
            log += "\n";

            // ハイライトの送信用ログも保存する
            this.appendHighlight();

        }

    }

    /**
     * "ログの追加処理を実行します。<br>
     * @param なし
     */
    private void appendHighlight(){
        // 加速度と角度と部位を記録する
        GPAttachmentAttitudeData newAttitudeData = new GPAttachmentAttitudeData(attachment.defferenceAccel, attachment.horizonalAreaName, attachment.verticalAreaName, attachment.sideName,attachment.brushingQuality);
        // Stores the area names and quality current at this frame, so makeHeaderData later
        // compares these stored values rather than the attachment's live ones.
        highlight_raw_data.add(newAttitudeData);
    }

    /**
     * Maps the three area strings to one result position by substring match and passes this
     * frame's quality to it. Checks run in the order LeftBack, RightBack, Front, then Up before
     * LOW, case-sensitive. A frame matching none of them, or a Front frame on the occlusal
     * surface, updates nothing. Example: LeftBack, LOW, Lingual Side goes to LEFT_LOW_LINGUAL.
     */
    private void updateResult() {

        if (attachment.horizonalAreaName.contains("LeftBack")) {
            // 左奥
            if (attachment.verticalAreaName.contains("Up")) {
                // 上
                if (attachment.sideName.contains("Facial Side")) {
                    // 頬側
                    result.updateData(GPATTACHMENT_BRUSH_RESULT_POSITION.GPATTACHMENT_BRUSH_RESULT_POSITION_LEFT_UP_FACIAL,attachment.brushingQuality);
                } else if (attachment.sideName.contains("Occulusal Surface")) {
                    // 咬合面
                    result.updateData(GPATTACHMENT_BRUSH_RESULT_POSITION.GPATTACHMENT_BRUSH_RESULT_POSITION_LEFT_UP_OCCULSAL,attachment.brushingQuality);
                } else if (attachment.sideName.contains("Lingual Side")) {
                    // 舌側
                    result.updateData(GPATTACHMENT_BRUSH_RESULT_POSITION.GPATTACHMENT_BRUSH_RESULT_POSITION_LEFT_UP_LINGUAL,attachment.brushingQuality);
                }
            } else if (attachment.verticalAreaName.contains("LOW")) {
                // 下
                if (attachment.sideName.contains("Facial Side")) {
                    // 頬側
                    result.updateData(GPATTACHMENT_BRUSH_RESULT_POSITION.GPATTACHMENT_BRUSH_RESULT_POSITION_LEFT_LOW_FACIAL,attachment.brushingQuality);
                } else if (attachment.sideName.contains("Occulusal Surface")) {
                    // 咬合面
                    result.updateData(GPATTACHMENT_BRUSH_RESULT_POSITION.GPATTACHMENT_BRUSH_RESULT_POSITION_LEFT_LOW_OCCULSAL,attachment.brushingQuality);
                } else if (attachment.sideName.contains("Lingual Side")) {
                    // 舌側
                    result.updateData(GPATTACHMENT_BRUSH_RESULT_POSITION.GPATTACHMENT_BRUSH_RESULT_POSITION_LEFT_LOW_LINGUAL,attachment.brushingQuality);
                }
            }
        } else if (attachment.horizonalAreaName.contains("RightBack")) {
            // 右奥
            if (attachment.verticalAreaName.contains("Up")) {
                // 上
                if (attachment.sideName.contains("Facial Side")) {
                    // 頬側
                    result.updateData(GPATTACHMENT_BRUSH_RESULT_POSITION.GPATTACHMENT_BRUSH_RESULT_POSITION_RIGHT_UP_FACIAL,attachment.brushingQuality);
                } else if (attachment.sideName.contains("Occulusal Surface")) {
                    // 咬合面
                    result.updateData(GPATTACHMENT_BRUSH_RESULT_POSITION.GPATTACHMENT_BRUSH_RESULT_POSITION_RIGHT_UP_OCCULSAL,attachment.brushingQuality);
                } else if (attachment.sideName.contains("Lingual Side")) {
                    // 舌側
                    result.updateData(GPATTACHMENT_BRUSH_RESULT_POSITION.GPATTACHMENT_BRUSH_RESULT_POSITION_RIGHT_UP_LINGUAL,attachment.brushingQuality);
                }
            } else if (attachment.verticalAreaName.contains("LOW")) {
                // 下
                if (attachment.sideName.contains("Facial Side")) {
                    // 頬側
                    result.updateData(GPATTACHMENT_BRUSH_RESULT_POSITION.GPATTACHMENT_BRUSH_RESULT_POSITION_RIGHT_LOW_FACIAL,attachment.brushingQuality);
                } else if (attachment.sideName.contains("Occulusal Surface")) {
                    // 咬合面
                    result.updateData(GPATTACHMENT_BRUSH_RESULT_POSITION.GPATTACHMENT_BRUSH_RESULT_POSITION_RIGHT_LOW_OCCULSAL,attachment.brushingQuality);
                } else if (attachment.sideName.contains("Lingual Side")) {
                    // 舌側
                    result.updateData(GPATTACHMENT_BRUSH_RESULT_POSITION.GPATTACHMENT_BRUSH_RESULT_POSITION_RIGHT_LOW_LINGUAL,attachment.brushingQuality);
                }
            }
        } else if (attachment.horizonalAreaName.contains("Front")) {
            // 前
            if (attachment.verticalAreaName.contains("Up")) {
                // 上
                if (attachment.sideName.contains("Facial Side")) {
                    // 頬側
                    result.updateData(GPATTACHMENT_BRUSH_RESULT_POSITION.GPATTACHMENT_BRUSH_RESULT_POSITION_FRONT_UP_FACIAL,attachment.brushingQuality);
                } else if (attachment.sideName.contains("Lingual Side")) {
                    // 舌側
                    result.updateData(GPATTACHMENT_BRUSH_RESULT_POSITION.GPATTACHMENT_BRUSH_RESULT_POSITION_FRONT_UP_LINGUAL,attachment.brushingQuality);
                }
            } else if (attachment.verticalAreaName.contains("LOW")) {
                // 下
                if (attachment.sideName.contains("Facial Side")) {
                    // 頬側
                    result.updateData(GPATTACHMENT_BRUSH_RESULT_POSITION.GPATTACHMENT_BRUSH_RESULT_POSITION_FRONT_LOW_FACIAL,attachment.brushingQuality);
                } else if (attachment.sideName.contains("Lingual Side")) {
                    // 舌側
                    result.updateData(GPATTACHMENT_BRUSH_RESULT_POSITION.GPATTACHMENT_BRUSH_RESULT_POSITION_FRONT_LOW_LINGUAL,attachment.brushingQuality);
                }
            }
        }

    }

    /**
     * "計測を終了します。<br>
     * @param なし
     */
    public void finishLogging(){

        // 結果をセットする
        end_at = GPAttachmentUtility.getDateStringNow();

        // calResult must run first, because the per-area values below are read from the result
        // afterwards.
        result.calResult();
        brushing_time_value_area = result.resultBrushTime; // 各部分のもみ時間
        brushing_quality_value_area = result.resultBrushQuality; // 各部分の磨き残し
        brushing_time_second_area = result.resultBrushTimeSec; // 各部分の磨き時間(sec:浮動小数)
        // The total-value list is the same list object as the quality list, not a separate
        // average.
        brushing_total_value_area = result.resultBrushQuality;

        int tempTimeSum = 0;
        int tempQualitySum = 0;
        // The time list's size bounds the loop but also indexes the quality list, so both lists
        // must have equal length.
        for (int i = 0;i < brushing_time_value_area.size();i++){
            tempTimeSum += brushing_time_value_area.get(i);
            tempQualitySum += brushing_quality_value_area.get(i);
        }

        // Integer means truncate, and an empty list would divide by zero. Example: times 10, 20
        // and 31 give 61/3 = 20; with a quality mean of 45, the total is (20+45)/2 = 32.
        brushing_time_value = tempTimeSum / brushing_time_value_area.size();
        brushing_quality_value = tempQualitySum / brushing_quality_value_area.size();
        brushing_total_value = (brushing_time_value + brushing_quality_value) / 2;

        // 平均値とのずれからハイライトを選ぶ
        // 結果は highlight_log_area と highlight_log に格納される
        this.makeHighlight();

    }

    /**
     * "ハイライト選出を実行します。<br>
     */
    private void makeHighlight() {
        // 0. 生データ highlight_raw_data: ArrayList<GPAttachmentAttitudeData>
        // 1. 次の処理のためHighlightのHeaderやEndは選別する
        // 2. Brush Qualityの平均を求める
        // 3. 平均との差が低いところを選ぶ
        // 4. 差の最小値から，120フレーム分を取得する
        GPAttachmentUtility.log("Logger", "call make highlight");

        // 0. 切り替え地点の書き換え
        ArrayList<Integer> myHeaderData = new ArrayList<Integer>();
        // Headers are the indices in highlight_raw_data where the area changes.
        GPAttachmentUtility.log("Logger", "call makeHeaderData");
        this.makeHeaderData(myHeaderData);

        // Window length in seconds; each window is FRAMERATE*sec frames. The same value is passed
        // to all three helpers so that their window sizes agree.
        int sec = 2;
        GPAttachmentUtility.log("Logger", "call makeAverageBrushingQuality");
        ArrayList<ArrayList> myHeaderAverage = new ArrayList<ArrayList>();
        // Produces one list of window averages per header, in the same order; a list may be empty.
        this.makeAverageBrushingQuality(myHeaderData,myHeaderAverage,sec);

        GPAttachmentUtility.log("Logger", "call makePositionHeaderData");
        ArrayList<Number> highlightPositionHeaderData = new ArrayList<Number>();
        // Fills one window start index per result position, and INT16_MAX where no window fit.
        this.makePositionHeaderData(myHeaderData,myHeaderAverage,highlightPositionHeaderData,sec);
        // 見つからなかった部位のHeaderはINT16_MAXのままとなる

        // 3. ハイライトの送信データ準備
        GPAttachmentUtility.log("Logger", "call makeHighlightDataArray");
        ArrayList<ArrayList> highlight_log_area_int = new ArrayList<ArrayList>();
        // Copies the frames of each chosen window into a list for its position.
        this.makeHighlightDataArray(highlightPositionHeaderData,highlight_log_area_int,sec);

        // 4. ハイライト送信の文字列に変換
        GPAttachmentUtility.log("Logger", "call makeHighlightString");
        // Rebuilds highlight_log_area as strings and sets highlight_log to position 0 as a
        // default.
        this.makeHighlightString(highlight_log_area_int);

        // selectHighlight runs before completionHightArea, so the chosen log comes from an area
        // with its own window rather than a copied one.
        selectHighlight(highlightPositionHeaderData);
        completionHightArea(highlightPositionHeaderData);

        GPAttachmentUtility.log("Logger", "call make highlight");

    }

    /**
     * For each area without a window, copies the highlight string of the area whose quality is
     * closest, among areas that have a window; on a tie the lowest index wins. If the area was
     * brushed for under one second (seconds truncated to 0), it gets no copy and its quality is
     * set to 0 instead. That also changes result.resultBrushQuality and brushing_total_value_area,
     * because all three names point at one list. Example: area 3 at quality 40 has candidates 1 at
     * 38 and 5 at 42; both differ by 2, so area 1's string is copied.
     */
    private void completionHightArea(ArrayList<Number> logArea){
        // ハイライトが見つからなかった部位を補完する

        for (int i = 0;i < brushing_quality_value_area.size();i++){
            if (logArea.get(i).intValue() == INT16_MAX){
                float thisAverage = brushing_quality_value_area.get(i).floatValue();
                float diff = Float.MAX_VALUE;
                int brushingTimeSec = brushing_time_second_area.get(i).intValue();

                if (brushingTimeSec != 0){
                    for (int j = 0;j < brushing_quality_value_area.size();j++){
                        float thisDiff = Math.abs(thisAverage - brushing_quality_value_area.get(j).floatValue());
                        if (diff > thisDiff && logArea.get(j).intValue() != INT16_MAX){
                            diff = thisDiff;
                            highlight_log_area.set(i, highlight_log_area.get(j));
                        }
                    }

                } else {
                    brushing_quality_value_area.set(i,0);
                }


            }
        }
    }

    /**
     * Picks the area whose quality is nearest the session mean. Areas without a window, or with
     * under one second of brushing, are skipped, and the strict comparison keeps the lowest index
     * on a tie. If no area qualifies, index 0 is used, and its string may be the zero-filled
     * placeholder. Example: with a mean of 50, areas at 47 and 55 differ by 3 and 5, so the 47
     * area is chosen.
     */
    private void selectHighlight(ArrayList<Number> logArea){
        // 全体の磨き残しに最も近い部位を選ぶ
        int averageArea = 0;
        float diff = Float.MAX_VALUE;

        for (int j = 0;j < brushing_quality_value_area.size();j++){
            float thisDiff = Math.abs(brushing_quality_value - brushing_quality_value_area.get(j).floatValue());
            int headerValue = logArea.get(j).intValue();
            int brushingTimeSec = brushing_time_second_area.get(j).intValue();

            if (diff > thisDiff && headerValue != INT16_MAX && brushingTimeSec != 0){
                averageArea = j;
                diff = thisDiff;
            }
        }

        highlight_log = String.valueOf(highlight_log_area.get(averageArea));

    }


    /**
     * "ヘッダーデータをnumberで作成します（highlight_raw_data中の部位の切り替わり地点を作成）<br>
     * @param highlightHeadData 渡したArrayに結果が追加されます。
     */
    private void makeHeaderData(ArrayList highlightHeadData) {

        // Starting at 1 compares each frame with the one before it, so a header is the first frame
        // of each new run. The run that begins at frame 0 gets no header and is never a candidate.
        // Fewer than two frames give no headers.
        for (int i = 1;i < highlight_raw_data.size();i++) {
            GPAttachmentAttitudeData pastData = highlight_raw_data.get(i-1);
            GPAttachmentAttitudeData recentData = highlight_raw_data.get(i);

            if (!this.isSameAttitude(pastData, recentData)) {
                // 切り替わった
                highlightHeadData.add(i);
            }
        }
    }

    /**
     * "各部位の120フレーム中の平均値を取得します<br>
     * @param highlightHeadData 各平均値を求める部位の取得を行います。
     * @param average 中身が上書きされて返します。
     */
    private void makeAverageBrushingQuality(ArrayList highlightHeadData, ArrayList<ArrayList> average, int sec) {
        // average gets exactly one entry per header, even an empty one, so averageArray.get(i) in
        // makePositionHeaderData lines up with headerArray.get(i).
        for (int i = 0;i < highlightHeadData.size();i++){
            // 平均値を計算して格納する
            ArrayList<Float> averageSetArray = new ArrayList<Float>();

            int start_at = (int)highlightHeadData.get(i);
            int end_at = 0;

            // The last run ends at the last frame index; every other run ends, exclusive, where
            // the next run starts.
            if (i == highlightHeadData.size() - 1) {
                // 最後のものは，末尾にいく
                end_at = highlight_raw_data.size() - 1;
            } else {
                end_at = (int) highlightHeadData.get(i + 1);
            }

            float sampling = GPAttachmentStatic.GPATTACHMENT_FRAMERATE * sec;

            // Windows do not overlap and are sampling frames long; the strict j < end_at -
            // sampling stops before a window that would reach end_at. Example: with sampling 120
            // and a run from 100 to 400, windows start at 100 and 220, and 340 fails 340 < 280. A
            // run of exactly 120 frames yields no window.
            if (end_at - start_at >= sampling) {
                for (int j = start_at;j < (end_at - sampling);j = (int)(j + sampling)) {
                    float sum = 0.0f;

                    for (int k = j;k < (j + sampling);k++) {
                        GPAttachmentAttitudeData data = highlight_raw_data.get(k);
                        sum += data.brushingQuality;
                    }

                    averageSetArray.add(sum / sampling);
                }
            }
            // 全体の値を格納する
            average.add(averageSetArray);
        }

    }


    /**
     * "各部位で平均値との差が最も小さい区間の開始位置を取得します<br>
     * @param headerArray 各部位の切り替わり地点です。
     * @param averageArray 各切り替わり地点ごとの120フレームの平均値です。
     * @param positionArray 各部位のハイライト開始位置を返します。
     */
    private void makePositionHeaderData(ArrayList<Integer> headerArray, ArrayList<ArrayList> averageArray, ArrayList<Number> positionArray, int sec) {

        // Each window is compared with the integer session mean computed in finishLogging.
        int averageValue = brushing_quality_value;
        int frame = (int)(GPAttachmentStatic.GPATTACHMENT_FRAMERATE * sec);

        ArrayList<Number> diffArray = new ArrayList<Number>();
        // Gives one slot per result position; both arrays start at the sentinel, so any real diff
        // below 32767 replaces it.
        for (int i = 0;i < GPATTACHMENT_BRUSH_RESULT_POSITION.GPATTACHMENT_BRUSH_RESULT_POSITION_COUNT.getValue();i++){
            diffArray.add(INT16_MAX);
            positionArray.add(INT16_MAX);
        }

        for (int i = 0;i < headerArray.size();i++){
            int header = headerArray.get(i);

            GPAttachmentAttitudeData headerAttitude = highlight_raw_data.get(header);
            // A run's area comes from its first frame, so runs of the same area at different times
            // compete for one slot.
            int posNumber = headerAttitude.getArrayNumber();
            ArrayList<Float> averageDataArray = averageArray.get(i);

            if (posNumber != GPATTACHMENT_BRUSH_RESULT_POSITION.GPATTACHMENT_BRUSH_RESULT_POSITION_ERROR.getValue()){
                // 区間ごとの平均値全て
                for (int j = 0;j < averageDataArray.size();j++){
                    // 平均値との差が最小値を求める
                    int thisDiff = (int)Math.abs(averageDataArray.get(j) - averageValue);

                    int muchDiff = diffArray.get(posNumber).intValue();
                    if (muchDiff > thisDiff) {

                        diffArray.set(posNumber,thisDiff);
                        // Window j of a run starts j*frame frames after its header, the same step
                        // used in makeAverageBrushingQuality.
                        positionArray.set(posNumber,header + (j  * frame));

                    }
                }
            }
        }
    }

    /**
     * "ハイライトの送信データを作成します。<br>
     * @param headerArray 作成するデータの位置を渡します。
     * @param resultArray ハイライトの送信データを返します。
     */
    private void makeHighlightDataArray(ArrayList<Number> headerArray,ArrayList<ArrayList> resultArray, int sec){

        int frame = (int)(GPAttachmentStatic.GPATTACHMENT_FRAMERATE * sec);

        // The list is pre-filled so it can be set by position number in any order; positions
        // without a window stay empty.
        for (int i = 0;i < GPATTACHMENT_BRUSH_RESULT_POSITION.GPATTACHMENT_BRUSH_RESULT_POSITION_COUNT.getValue();i++){
            resultArray.add(new ArrayList());
        }

        for (int i = 0;i < headerArray.size();i++){
            int header = headerArray.get(i).intValue();
            if (header != INT16_MAX){

                // Looking up the area again at the window start gives the same position as in
                // makePositionHeaderData, since a window lies inside one run.
                GPAttachmentAttitudeData data = highlight_raw_data.get(header);
                int positionNumber = data.getArrayNumber();

                if (positionNumber != GPATTACHMENT_BRUSH_RESULT_POSITION.GPATTACHMENT_BRUSH_RESULT_POSITION_ERROR.getValue()){
                    ArrayList positionArray = new ArrayList();

                    // Copies frame consecutive snapshots; each window was chosen to end before its
                    // run ends, so these indices stay within the list.
                    for (int j = 0;j < frame;j++){
                        positionArray.add(highlight_raw_data.get(header + j));
                    }

                    resultArray.set(positionNumber,positionArray);
                }
            }

        }

    }



    /**
     * Turns each position's frames into a comma-separated string of accel.y values with four
     * decimals, such as 1.2000,-0.5000. A position with no frames gets 120 zeros, whatever the
     * window length is. highlight_log_area is replaced by a new list here.
     */
    private void makeHighlightString(ArrayList<ArrayList> array){

        // String highlight_log of format
        // 120 item. ex: -5.847492,7.471801,7.971626,10.175796,13.589982,2.35969
        highlight_log_area = new ArrayList<String>();
        for (int i = 0;i < GPATTACHMENT_BRUSH_RESULT_POSITION.GPATTACHMENT_BRUSH_RESULT_POSITION_COUNT.getValue();i++){
            highlight_log_area.add(new String());
        }

        for (int i = 0;i < highlight_log_area.size();i++){
            String temp = new String();
            ArrayList tempArray = array.get(i);
            StringBuilder sb = new StringBuilder();

            if (tempArray.size() != 0) {

                GPAttachmentAttitudeData first = (GPAttachmentAttitudeData) tempArray.get(0);
                sb.append(temp);
                sb.append(String.format("%.4f", first.accel.y));

                for (int j = 1; j < tempArray.size(); j++) {
                    sb.append(",");
                    GPAttachmentAttitudeData tempData = (GPAttachmentAttitudeData) tempArray.get(j);
                    sb.append(String.format("%.4f", tempData.accel.y));
                }
            } else {

                sb.append(String.format("%.4f", 0.0d));

                for (int j = 1; j < 120; j++) {
                    sb.append(",");
                    sb.append(String.format("%.4f", 0.0d));
                }

            }

                temp = sb.toString();

            highlight_log_area.set(i,temp);
        }

        highlight_log = String.valueOf(highlight_log_area.get(0));

    }


    /**
     * Two snapshots count as the same area when their side, horizontal and vertical names are all
     * equal; a null second snapshot counts as different.
     */
    private Boolean isSameAttitude(GPAttachmentAttitudeData positonA, GPAttachmentAttitudeData positionB){

        if (positionB == null) {
            return false;
        } else if (positonA.sideName.equals(positionB.sideName) && positonA.horizonalAreaName.equals(positionB.horizonalAreaName) && positonA.verticalAreaName.equals(positionB.verticalAreaName)) {
            return true;
        } else {
            return false;
        }
    }

}
