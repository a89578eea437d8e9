/*
 * Classifies which tooth surface is being brushed by matching an accelerometer reading against
 * fixed reference vectors keyed by surface name. In normal mode, the area names set by a
 * startBrushingAt call pick one of six reference sets, and update stores the key nearest by
 * Manhattan distance in sideName. In free mode, update searches one five-entry set instead and
 * writes freeModeAreaName. Both paths remove the digits 1 and 2 from the result. init must run
 * first, since it builds the maps that update reads.
 */
package com.valtelin.jp.gumplay.GPAttachmentSDK.GPAttachment;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class GPAttachmentAreaRecognizer {

    /**
     * Every set also holds an "Incorrect" key whose vector is the occlusal or lingual reference of
     * the opposite jaw on the same side, so a match means the reading looks like the other jaw.
     */
    public HashMap<String, GPAttachmentAccel> leftTopArea;
    public HashMap<String, GPAttachmentAccel> rightTopArea;
    public HashMap<String, GPAttachmentAccel> frontTopArea;
    public HashMap<String, GPAttachmentAccel> leftBottomArea;
    public HashMap<String, GPAttachmentAccel> rightBottomArea;
    public HashMap<String, GPAttachmentAccel> frontBottomArea;
    /**
     * Keys are Up, Low, Right, Left and Front, with vectors lying near the ±z, ±x and +y axes.
     */
    public HashMap<String, GPAttachmentAccel> freeModeArea;
    /**
     * Holds the vertical area passed to startBrushingAt; updateNormalMode copies it into
     * verticalAreaName on every call, so it is never overwritten by a match.
     */
    public String correctAreaName;
    public String horizonalAreaName;
    public String verticalAreaName;
    public String sideName;
    public String freeModeAreaName;
    public GPATTACHMENT_AREA_MODE mode;
    public GPAttachmentAreaRecognizer(){init();}
    /**
     * Creates the maps before filling them, because setNormalMode and setFreeMode put into these
     * fields. Calling init again discards all entries, resets every name to "Unknown" and sets
     * mode back to normal.
     */
    public void init(){
        mode = GPATTACHMENT_AREA_MODE.GPATTACHMENT_AREA_MODE_NORMAL;


        leftTopArea = new HashMap<String, GPAttachmentAccel>();
        rightTopArea = new HashMap<String, GPAttachmentAccel>();
        frontTopArea = new HashMap<String, GPAttachmentAccel>();
        leftBottomArea = new HashMap<String, GPAttachmentAccel>();
        rightBottomArea = new HashMap<String, GPAttachmentAccel>();
        frontBottomArea = new HashMap<String, GPAttachmentAccel>();
        freeModeArea = new HashMap<String, GPAttachmentAccel>();
        setNormalMode();
        setFreeMode();
        correctAreaName = "Unknown";
        horizonalAreaName = "Unknown";
        verticalAreaName = "Unknown";
        sideName = "Unknown";
        freeModeAreaName = "Unknown";
    }
    //========================================================================================================
    //頬舌側形状認識モードの適用
    public void setFreeModeEnable(){
        // Switching mode only changes which branch update takes; the area names are cleared by the
        // next update, not here.
        if(mode != GPATTACHMENT_AREA_MODE.GPATTACHMENT_AREA_MODE_FREE){
            mode = GPATTACHMENT_AREA_MODE.GPATTACHMENT_AREA_MODE_FREE;
        }

    }
    //頬舌側形状認識モードの適用解除
    public void setFreeModeDisable(){
        if(mode != GPATTACHMENT_AREA_MODE.GPATTACHMENT_AREA_MODE_NORMAL) {
            mode = GPATTACHMENT_AREA_MODE.GPATTACHMENT_AREA_MODE_NORMAL;
        }

    }

    /*===================================================
    磨き開始
     POST条件：ライブラリ利用側から推定領域の名前は設定される*/
    public void startBrushingAt(String newHorizonalArea, String verticalArea) {
        // The vertical value goes into correctAreaName, not verticalAreaName. Only an exact "Up"
        // selects a top set; any other string, such as "LOW", selects a bottom set.
        horizonalAreaName = newHorizonalArea;
        correctAreaName = verticalArea;
    }
    public void startBrushingAtUpperLeft() {
        startBrushingAt("LeftBack", "Up");
    }
    public void startBrushingAtLowerLeft() {
        startBrushingAt("LeftBack", "LOW");
    }
    public void startBrushingAtUpperRight() {
        startBrushingAt("RightBack", "Up");
    }
    public void startBrushingAtLowerRight() {
        startBrushingAt("RightBack", "LOW");
    }
    public void startBrushingAtUpperFront() {
        startBrushingAt("Front", "Up");
    }
    public void startBrushingAtLowerFront() {
        startBrushingAt("Front", "LOW");
    }
    /*===================================================
    現在値からの領域推定
    PRE条件：通常モード推定=>上下顎の推定と歯列の右左側の推定が行なわれている必要がある
            free_mode_enable => ここが呼び出される前に推定されていなければならない
    POST条件：一番現在値の近いといえるAreaの名前がセットされる
            */
    public void update(GPAttachmentAccel currentaccel) {

        // Normal-mode names are set to "Unknown" so that readers of those fields do not see stale
        // results while free mode is active.
        if( mode == GPATTACHMENT_AREA_MODE.GPATTACHMENT_AREA_MODE_FREE) {
            correctAreaName = "Unknown";
            horizonalAreaName = "Unknown";
            verticalAreaName = "Unknown";
            sideName = "Unknown";

            updateFreelMode(currentaccel);
            // Strips every "1" and "2", so the keys "Facial Side1" and "Facial Side2" both report
            // as "Facial Side". The free-mode keys contain no digits, so this branch leaves them
            // as they are.
            if(freeModeAreaName.indexOf("1") != -1) {
                freeModeAreaName= freeModeAreaName.replace("1", "");
            }
            if(freeModeAreaName.indexOf("2") != -1) {
                freeModeAreaName = freeModeAreaName.replace("2", "");
            }
        }else {
            freeModeAreaName = "Unknown";
            updateNormalMode(currentaccel);
            if(sideName.indexOf("1") != -1) {
                sideName= sideName.replace("1", "");
            }
            if(sideName.indexOf("2") != -1) {
                sideName = sideName.replace("2", "");
            }
        }

    }
    private void updateNormalMode(GPAttachmentAccel currentaccel) {
        // This selection runs before any matching. For example, with the names still "Unknown"
        // after init, horizontal falls through to the right-hand branch and vertical is not "Up",
        // so rightBottomArea is searched.
        verticalAreaName = new String(correctAreaName);
        HashMap<String, GPAttachmentAccel> rotateSet;
        // Only "Front" and "LeftBack" are matched exactly; every other horizontal name, including
        // "RightBack" and "Unknown", selects a right-hand set.
        if(horizonalAreaName.equals("Front")) {
            if(verticalAreaName.equals("Up")){
                rotateSet = frontTopArea;
            }else {
                rotateSet = frontBottomArea;
            }

        }else if(horizonalAreaName.equals("LeftBack")) {
            if(verticalAreaName.equals("Up")){
                rotateSet = leftTopArea;
            }else {
                rotateSet = leftBottomArea;

            }

        }else {
            if(verticalAreaName.equals("Up")){
                rotateSet = rightTopArea;
            }else {
                rotateSet = rightBottomArea;
            }

        }
        // The comparison is strict, so on equal distances the first entry in HashMap iteration
        // order wins, and that order is not insertion order. If every distance is NaN, resultKey
        // stays the empty string.
        float dist  = Float.MAX_VALUE;
        GPAttachmentAccel target;
        // 各基準ベクトルとのマンハッタン距離が最小のキーを選ぶ
        String resultKey = "";
        for (Iterator<Map.Entry<String, GPAttachmentAccel>> it = rotateSet.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, GPAttachmentAccel> entry = it.next();
            target =  entry.getValue();
            // Worked example: a reading of (0.8, 0.4, 0.1) against leftTopArea gives 0 for "Facial
            // Side1" and 0.1+0+0.3 = 0.4 for "Facial Side2", so "Facial Side1" wins, and update
            // reports it as "Facial Side".
            float tempDist = Math.abs((currentaccel.x - target.x))+Math.abs((currentaccel.y - target.y))+Math.abs((currentaccel.z - target.z));
            if(tempDist < dist) {
                dist = tempDist;
                resultKey = new String(entry.getKey());
            }
        }
        sideName = resultKey;
        // Only verticalAreaName is overridden; correctAreaName keeps its value, so the next update
        // again searches the set chosen by startBrushingAt.
        if(sideName.equals("Incorrect")){
            verticalAreaName = "Incorrect";
        }
    }
    /**
     * Uses the same nearest-match search over freeModeArea. It ignores the startBrushingAt names
     * entirely and writes only freeModeAreaName.
     */
    private void updateFreelMode(GPAttachmentAccel currentaccel) {

        float dist  = Float.MAX_VALUE;
        GPAttachmentAccel target;
        // 各基準ベクトルとのマンハッタン距離が最小のキーを選ぶ
        String resultKey = "";
        for (Iterator<Map.Entry<String, GPAttachmentAccel>> it = freeModeArea.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, GPAttachmentAccel> entry = it.next();
            target =  entry.getValue();
            float tempDist = Math.abs((currentaccel.x - target.x))+Math.abs((currentaccel.y - target.y))+Math.abs((currentaccel.z - target.z));
            if(tempDist < dist) {
                dist = tempDist;
                resultKey = new String(entry.getKey());
            }
        }
        freeModeAreaName = resultKey;

    }

    //========================================================================================================
    private void setNormalMode(){
        // One scratch vector is reused for every entry, and each put stores a clone. Without the
        // clone, every key would share one object holding the last values written.
        GPAttachmentAccel c = new GPAttachmentAccel();
        c.x = 0.7f;
        c.y = 0.4f;
        c.z = 0.4f;
        leftTopArea.put("Facial Side2",c.clone());

        c.x = 0.8f;
        c.y = 0.4f;
        c.z = 0.1f;
        leftTopArea.put("Facial Side1",c.clone());

        c.x = -0.2f;
        c.y = 0.4f;
        c.z = 0.8f;
        leftTopArea.put("Occulusal Surface",c.clone());
        // The same occlusal vector doubles as "Incorrect" in the lower set, so a lower-jaw session
        // that reads an upper occlusal angle is flagged.
        leftBottomArea.put("Incorrect",c.clone());

        c.x = -0.6f;
        c.y = 0.5f;
        c.z = 0.5f;
        leftTopArea.put("Lingual Side2",c.clone());

        c.x = -0.8f;
        c.y = 0.4f;
        c.z = -0.2f;
        leftTopArea.put("Lingual Side1",c.clone());
        c.x = -0.8f;
        c.y = 0.4f;
        c.z = 0.3f;
        rightTopArea.put("Facial Side2",c.clone());

        c.x = -0.8f;
        c.y = 0.4f;
        c.z = -0.1f;
        rightTopArea.put("Facial Side1",c.clone());

        c.x = -0.2f;
        c.y = 0.4f;
        c.z = 0.8f;
        rightTopArea.put("Occulusal Surface",c.clone());
        rightBottomArea.put("Incorrect",c.clone());

        c.x = 0.5f;
        c.y = 0.4f;
        c.z = 0.7f;
        rightTopArea.put("Lingual Side2",c.clone());

        c.x = 0.8f;
        c.y = 0.4f;
        c.z = 0.3f;
        rightTopArea.put("Lingual Side1",c.clone());

        c.x = -0.9f;
        c.y = 0.0f;
        c.z = 0.3f;
        frontTopArea.put("Facial Side(Left)",c.clone());

        c.x = 0.9f;
        c.y = 0.0f;
        c.z = 0.3f;
        frontTopArea.put("Facial Side(Right)",c.clone());

        c.x = -0.1f;
        c.y = 0.4f;
        c.z = 0.8f;
        frontTopArea.put("Lingual Side",c.clone());
        frontBottomArea.put("Incorrect",c.clone());

        c.x = 0.5f;
        c.y = 0.5f;
        c.z = -0.6f;
        leftBottomArea.put("Facial Side2",c.clone());

        c.x = 0.8f;
        c.y = 0.4f;
        c.z = 0.1f;
        leftBottomArea.put("Facial Side1",c.clone());

        c.x = -0.0f;
        c.y = 0.4f;
        c.z = -0.8f;
        leftBottomArea.put("Occulusal Surface",c.clone());
        leftTopArea.put("Incorrect",c.clone());

        c.x = -0.2f;
        c.y = 0.4f;
        c.z = -0.8f;
        leftBottomArea.put("Lingual Side2",c.clone());

        c.x = -0.8f;
        c.y = 0.4f;
        c.z = -0.3f;
        leftBottomArea.put("Lingual Side1",c.clone());

        c.x = -0.4f;
        c.y = 0.4f;
        c.z = -0.7f;
        rightBottomArea.put("Facial Side2",c.clone());

        c.x = -0.8f;
        c.y = 0.4f;
        c.z = -0.2f;
        rightBottomArea.put("Facial Side1",c.clone());

        c.x = 0.2f;
        c.y = 0.4f;
        c.z = -0.9f;
        rightBottomArea.put("Occulusal Surface",c.clone());
        rightTopArea.put("Incorrect",c.clone());

        c.x = 0.4f;
        c.y = 0.4f;
        c.z = -0.7f;
        rightBottomArea.put("Lingual Side2",c.clone());

        c.x = 0.9f;
        c.y = 0.4f;
        c.z = -0.0f;
        rightBottomArea.put("Lingual Side1",c.clone());

        c.x = -1.0f;
        c.y = 0.0f;
        c.z = 0.0f;
        frontBottomArea.put("Facial Side(Left)",c.clone());

        c.x = 1.0f;
        c.y = 0.0f;
        c.z = 0.0f;
        frontBottomArea.put("Facial Side(Right)",c.clone());

        c.x = 0.1f;
        c.y = 0.1f;
        c.z = -1.0f;
        frontBottomArea.put("Lingual Side",c.clone());
        frontTopArea.put("Incorrect",c.clone());

        c.x = -0.03f;
        c.y = 1.0f;
        c.z = -0.06f;
        // This vertical lingual vector equals the free-mode "Front" reference and exists only in
        // the two front sets.
        frontTopArea.put("Lingual Side(Vertical)",c.clone());
        frontBottomArea.put("Lingual Side(Vertical)",c.clone());

    }
    private void setFreeMode(){
        // The free-mode vectors are independent of the jaw and side sets, so they apply whichever
        // area startBrushingAt selected.
        GPAttachmentAccel c = new GPAttachmentAccel();

        c.x = 0.23f;
        c.y = 0.05f;
        c.z = 0.96f;

        freeModeArea.put("Up",c.clone());

        c.x = -0.30f;
        c.y = -0.07f;
        c.z = -0.97f;
        freeModeArea.put("Low",c.clone());

        c.x = -0.99f;
        c.y = 0.03f;
        c.z = -0.04f;
        freeModeArea.put("Right",c.clone());

        c.x = 0.99f;
        c.y = 0.17f;
        c.z = 0.14f;
        freeModeArea.put("Left",c.clone());

        c.x = -0.03f;
        c.y = 1.0f;
        c.z = -0.06f;
        freeModeArea.put("Front",c.clone());
    }
}
