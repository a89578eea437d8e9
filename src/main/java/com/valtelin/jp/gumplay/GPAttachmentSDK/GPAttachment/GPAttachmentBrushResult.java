/*
 * Accumulates per-position brushing samples and turns them into 0 to 100 scores. Each updateData
 * call counts as one frame for the given position: it adds one to that position's frame count and
 * adds the quality value to its quality sum. calResult then works through the six parallel lists,
 * all indexed by the position enum's value and sized to its COUNT entry. It converts frame counts
 * to seconds, scores that time against the position's target, averages the quality, and takes the
 * mean of the two as a total. resetResult zeroes everything for a new session, and the result
 * lists hold only zeros until calResult runs.
 */
package com.valtelin.jp.gumplay.GPAttachmentSDK.GPAttachment;

import java.util.ArrayList;

public class GPAttachmentBrushResult {
    public ArrayList<Integer> resultBrushTime;
    public ArrayList<Integer> resultBrushQuality;
    public ArrayList<Integer> resultBrushTotal;
    /**
     * Seconds per position, kept as a float before being scored into resultBrushTime.
     */
    public ArrayList<Float> resultBrushTimeSec;
    /**
     * brushTimeCount and brushQualitySum are the raw accumulators written by updateData, and
     * calResult derives the result lists from them.
     */
    public ArrayList<Integer> brushTimeCount;
    public ArrayList<Integer> brushQualitySum;

    public GPAttachmentBrushResult(){
        init();
    }

    private void init(){
        resultBrushTime = new ArrayList<Integer>();
        resultBrushQuality = new ArrayList<Integer>();
        resultBrushTotal = new ArrayList<Integer>();
        resultBrushTimeSec = new ArrayList<Float>();
        brushTimeCount = new ArrayList<Integer>();
        brushQualitySum = new ArrayList<Integer>();

        initAllArray();
    }

    public void resetResult(){
        initAllArray();
    }

    /**
     * Clears each list and then refills it with exactly COUNT zeros, so get and set by position
     * index stay in range. Without the clear, a reset would append a second block of zeros and
     * leave the old values at the front.
     */
    private void initAllArray(){
        resultBrushTime.clear();
        resultBrushQuality.clear();
        resultBrushTotal.clear();
        resultBrushTimeSec.clear();
        brushTimeCount.clear();
        brushQualitySum.clear();


        for(int i=0; i<GPATTACHMENT_BRUSH_RESULT_POSITION.GPATTACHMENT_BRUSH_RESULT_POSITION_COUNT.getValue(); i++){
            resultBrushTime.add(0);
            resultBrushTimeSec.add(0.0f);
            resultBrushQuality.add(0);
            resultBrushTotal.add(0);
            brushTimeCount.add(0);
            brushQualitySum.add(0);
        }
    }

    public void updateData(GPATTACHMENT_BRUSH_RESULT_POSITION position, int quality){
        // A position whose value is COUNT or above is ignored, so the COUNT marker itself is never
        // recorded.
        if( position.getValue()<GPATTACHMENT_BRUSH_RESULT_POSITION.GPATTACHMENT_BRUSH_RESULT_POSITION_COUNT.getValue() ){
            int tempCount = brushTimeCount.get(position.getValue()) + 1;
            brushTimeCount.set(position.getValue(), tempCount);
            int tempVal = brushQualitySum.get(position.getValue()) + quality;
            brushQualitySum.set(position.getValue(), tempVal);
            GPAttachmentUtility.log("BrushResult", String.valueOf(quality));
        }
    }

    public void calResult(){
        for(int i=0; i<brushTimeCount.size(); i++){
            // Dividing the frame count by the frame rate gives seconds, and the float cast keeps
            // the fractional part.
            float brushSec = (float)brushTimeCount.get(i).intValue() / GPAttachmentStatic.GPATTACHMENT_FRAMERATE;
            float bestBrushSec = 0.0f;
            // Picks the target seconds for this index. An index that matches no branch keeps 0, so
            // its time score comes out as 100 once it has any frames and 0 when it has none.
            if( i == GPATTACHMENT_BRUSH_RESULT_POSITION.GPATTACHMENT_BRUSH_RESULT_POSITION_LEFT_UP_FACIAL.getValue() ){
                bestBrushSec = GPAttachmentStatic.GPATTACHMENT_LEFT_TOP_OUTSIDE_SEC;
            }else if(i == GPATTACHMENT_BRUSH_RESULT_POSITION.GPATTACHMENT_BRUSH_RESULT_POSITION_LEFT_UP_OCCULSAL.getValue() ){
                bestBrushSec = GPAttachmentStatic.GPATTACHMENT_LEFT_TOP_BITESIDE_SEC;
            }else if(i == GPATTACHMENT_BRUSH_RESULT_POSITION.GPATTACHMENT_BRUSH_RESULT_POSITION_LEFT_UP_LINGUAL.getValue() ){
                bestBrushSec = GPAttachmentStatic.GPATTACHMENT_LEFT_TOP_INSIDE_SEC;
            }else if(i == GPATTACHMENT_BRUSH_RESULT_POSITION.GPATTACHMENT_BRUSH_RESULT_POSITION_LEFT_LOW_FACIAL.getValue() ){
                bestBrushSec = GPAttachmentStatic.GPATTACHMENT_LEFT_BOTTOM_OUTSIDE_SEC;
            }else if(i == GPATTACHMENT_BRUSH_RESULT_POSITION.GPATTACHMENT_BRUSH_RESULT_POSITION_LEFT_LOW_OCCULSAL.getValue() ){
                bestBrushSec = GPAttachmentStatic.GPATTACHMENT_LEFT_BOTTOM_BITESIDE_SEC;
            }else if(i == GPATTACHMENT_BRUSH_RESULT_POSITION.GPATTACHMENT_BRUSH_RESULT_POSITION_LEFT_LOW_LINGUAL.getValue() ){
                bestBrushSec = GPAttachmentStatic.GPATTACHMENT_LEFT_BOTTOM_INSIDE_SEC;
            }else if(i == GPATTACHMENT_BRUSH_RESULT_POSITION.GPATTACHMENT_BRUSH_RESULT_POSITION_RIGHT_UP_FACIAL.getValue() ){
                bestBrushSec = GPAttachmentStatic.GPATTACHMENT_RIGHT_TOP_OUTSIDE_SEC;
            }else if(i == GPATTACHMENT_BRUSH_RESULT_POSITION.GPATTACHMENT_BRUSH_RESULT_POSITION_RIGHT_UP_OCCULSAL.getValue() ){
                bestBrushSec = GPAttachmentStatic.GPATTACHMENT_RIGHT_TOP_BITESIDE_SEC;
            }else if(i == GPATTACHMENT_BRUSH_RESULT_POSITION.GPATTACHMENT_BRUSH_RESULT_POSITION_RIGHT_UP_LINGUAL.getValue() ){
                bestBrushSec = GPAttachmentStatic.GPATTACHMENT_RIGHT_TOP_INSIDE_SEC;
            }else if(i == GPATTACHMENT_BRUSH_RESULT_POSITION.GPATTACHMENT_BRUSH_RESULT_POSITION_RIGHT_LOW_FACIAL.getValue() ){
                bestBrushSec = GPAttachmentStatic.GPATTACHMENT_RIGHT_BOTTOM_OUTSIDE_SEC;
            }else if(i == GPATTACHMENT_BRUSH_RESULT_POSITION.GPATTACHMENT_BRUSH_RESULT_POSITION_RIGHT_LOW_OCCULSAL.getValue() ){
                bestBrushSec = GPAttachmentStatic.GPATTACHMENT_RIGHT_BOTTOM_BITESIDE_SEC;
            }else if(i == GPATTACHMENT_BRUSH_RESULT_POSITION.GPATTACHMENT_BRUSH_RESULT_POSITION_RIGHT_LOW_LINGUAL.getValue() ){
                bestBrushSec = GPAttachmentStatic.GPATTACHMENT_RIGHT_BOTTOM_INSIDE_SEC;
            }else if(i == GPATTACHMENT_BRUSH_RESULT_POSITION.GPATTACHMENT_BRUSH_RESULT_POSITION_FRONT_UP_FACIAL.getValue() ){
                bestBrushSec = GPAttachmentStatic.GPATTACHMENT_FRONT_TOP_OUTSIDE_SEC;
            }else if(i == GPATTACHMENT_BRUSH_RESULT_POSITION.GPATTACHMENT_BRUSH_RESULT_POSITION_FRONT_UP_LINGUAL.getValue() ){
                bestBrushSec = GPAttachmentStatic.GPATTACHMENT_FRONT_TOP_INSIDE_SEC;
            }else if(i == GPATTACHMENT_BRUSH_RESULT_POSITION.GPATTACHMENT_BRUSH_RESULT_POSITION_FRONT_LOW_FACIAL.getValue() ){
                bestBrushSec = GPAttachmentStatic.GPATTACHMENT_FRONT_BOTTOM_OUTSIDE_SEC;
            }else if(i == GPATTACHMENT_BRUSH_RESULT_POSITION.GPATTACHMENT_BRUSH_RESULT_POSITION_FRONT_LOW_LINGUAL.getValue() ){
                bestBrushSec = GPAttachmentStatic.GPATTACHMENT_FRONT_BOTTOM_INSIDE_SEC;
            }
            resultBrushTimeSec.set(i, brushSec);
            resultBrushTime.set(i, new Integer(getBrushTimeVal(brushSec, bestBrushSec)));
        }

        // Float division keeps the average exact until truncation, so a sum of 350 over 5 frames
        // gives 70. A position that was never brushed divides 0 by 0, which is NaN in float and
        // casts to 0.
        for(int i=0; i<GPATTACHMENT_BRUSH_RESULT_POSITION.GPATTACHMENT_BRUSH_RESULT_POSITION_COUNT.getValue(); i++){
            //calc brushing quality result
            int resultQuality = (int)((float)brushQualitySum.get(i)/brushTimeCount.get(i));
            resultBrushQuality.set(i, resultQuality);
            GPAttachmentUtility.log("BrushResult", "cal brushing quality:" + String.valueOf(resultQuality));
        }


        // The total is the plain mean of the two scores, truncated: quality 80 and time 75 give 40
        // + 37.5 = 77.5, which is stored as 77.
        for(int i=0; i<GPATTACHMENT_BRUSH_RESULT_POSITION.GPATTACHMENT_BRUSH_RESULT_POSITION_COUNT.getValue(); i++){
            //calc total
            int resultTotal = (int)(resultBrushQuality.get(i) / 2.0 + resultBrushTime.get(i) / 2.0);
            resultBrushTotal.set(i, resultTotal);
        }
    }

    /**
     * Scores the seconds as a percentage of the target, truncated toward zero and clamped to
     * 0..100. 4.5 s against a 6 s target gives 75, while 9 s gives 150 and is capped at 100.
     */
    private int getBrushTimeVal(float sec, float besdtSec){
        int result= (int)(sec/besdtSec*100.0);
        if( result>100 ) result=100;
        else if( result<0 ) result=0;
        return result;
    }
}
