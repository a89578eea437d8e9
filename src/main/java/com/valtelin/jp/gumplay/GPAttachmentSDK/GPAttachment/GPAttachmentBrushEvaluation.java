/*
 * Turns the checker's brushing results into a 0..100 score and a category. calEvaluateValue(val)
 * scores the fractional Y cycle and Y speed against a table of ideal speeds and subtracts
 * penalties for weak or off-axis motion. It then smooths the result with a 5% low-pass into
 * totalBrushingEvaluateValue and sets evaluateValue to NO, BAD, GOOD or BEST. calSafeBrushingValue
 * separately scales Y speed into safeBrushingValue. Both public methods store the given data
 * object in src by reference.
 */
package com.valtelin.jp.gumplay.GPAttachmentSDK.GPAttachment;

import java.util.ArrayList;

@SuppressWarnings("JavaDoc")
public class GPAttachmentBrushEvaluation {

    public GPAttachmentBrushingData src;
    /**
     * Ideal Y speed per half-cycle step: entry i belongs to a fractional cycle of i * 0.5, and the
     * 13 entries cover 0..6.
     */
    public ArrayList<Float> brushingEvaluationArray;

    public int totalBrushingEvaluateValue;
    public float totalBrushingEvaluateValueFloat;
    /**
     * Divisor for the speed error: each unit of speed above the ideal costs 100 / 1.5, about 66.7
     * points.
     */
    public float totalBrushingEvaluateRate;
    /**
     * Offset added to the table entries in the ideal-speed formula; it is 0 after init, so the
     * entries are used as they are.
     */
    public float bestTotalBrushingEvaluateRate;
    public int goodBrushingEvaluateValue;
    public int perfectBrushingEvaluateValue;
    public float brushingCycleHighController;
    public int averageRate;

    /**
     * Shadowed inside calEvaluateValue(val) by a local float of the same name, so that method
     * writes it only through this.evaluateValue.
     */
    public GPATTACHMENT_EVALUATE_RESULT evaluateValue;

    public int safeBrushingValue;
    public float safeBrushingLimitSpeed;
    public ArrayList resultArray;
    public boolean isIrregularBrushing;

    public GPAttachmentBrushEvaluation(){
        init();
    }

    public void init(){
        src = new GPAttachmentBrushingData();

        totalBrushingEvaluateValue = 0;
        totalBrushingEvaluateValueFloat = 0;
        totalBrushingEvaluateRate = 1.5f;
        bestTotalBrushingEvaluateRate = 0;
        goodBrushingEvaluateValue = 50;
        perfectBrushingEvaluateValue = 100;
        brushingCycleHighController = 1.0f;
        averageRate = 20;
        evaluateValue = GPATTACHMENT_EVALUATE_RESULT.GPATTACHMENT_EVALUATE_RESULT_NO_BRUSH;

        safeBrushingValue = 0;
        safeBrushingLimitSpeed = 5.0f;

        isIrregularBrushing = false;

        initBrushingEvaluationArray();

    }

    private void initBrushingEvaluationArray(){

        brushingEvaluationArray = new ArrayList<Float>();
        brushingEvaluationArray.add(0.3f);
        brushingEvaluationArray.add(0.3f);
        brushingEvaluationArray.add(0.3f);
        brushingEvaluationArray.add(0.3f);

        brushingEvaluationArray.add(0.4f);
        brushingEvaluationArray.add(0.45f);
        brushingEvaluationArray.add(0.5f);
        brushingEvaluationArray.add(0.5f);

        brushingEvaluationArray.add(0.6f);
        brushingEvaluationArray.add(1.0f);
        brushingEvaluationArray.add(1.1f);
        brushingEvaluationArray.add(1.5f);
        brushingEvaluationArray.add(1.7f);

    }

    public void calEvaluateValue(GPAttachmentBrushingData val){
        src = val;
        isIrregularBrushing = false;

        // Non-brushing samples keep 0 here but still take the penalties below, so they pull the
        // running average down; a Y speed of 0 feeds in -15.
        float evaluateValue = 0;
        if(src.isBrushingY){
            evaluateValue = calEvaluateValue();
        }

        if(evaluateValue > 100){
            evaluateValue = 100;
        }else if(evaluateValue < 0){
            evaluateValue = 0;
        }
        boolean isDelicateBrushing = false;
        boolean isHorizonalBrushing = false;
        boolean isVerticalBrushing = false;

        float brushingValueDelicateRate = 0.4f;

        if(src.brushingSpeedY < brushingValueDelicateRate){
            isDelicateBrushing = true;
        }

        // A non-zero X or Z cycle alone triggers the penalty, even when Y is the fastest axis.
        if((src.brushingSpeedY < src.brushingSpeedX) || src.brushingCycleX > 0){
            isHorizonalBrushing = true;
        }

        if((src.brushingSpeedY < src.brushingSpeedZ) || src.brushingCycleZ > 0){
            isVerticalBrushing = true;
        }

        // Penalties apply after the 0..100 clamp, so the value fed to the average can go as low as
        // -20.
        if(isDelicateBrushing){
            evaluateValue -= 15;
        }

        if(isHorizonalBrushing && !isDelicateBrushing){
            evaluateValue -= 10;
        }

        if(isVerticalBrushing && !isDelicateBrushing){
            evaluateValue -= 10;
        }

        // A NaN score would stay in the running average. Such a NaN is reset to 0 on the next
        // call.
        if(Float.isNaN(totalBrushingEvaluateValueFloat)){
            totalBrushingEvaluateValueFloat = 0;
        }

        // Each call moves the average 5% toward the new value: an old value of 60 and a new one of
        // 80 give 61.
        totalBrushingEvaluateValueFloat = calLowPassedValueFromOld(totalBrushingEvaluateValueFloat, (float)evaluateValue, 0.05f);
        // Adding 0.5 and then casting rounds a non-negative average to the nearest integer;
        // negatives are handled by the clamp below.
        totalBrushingEvaluateValue = (int)(totalBrushingEvaluateValueFloat + 0.5);


        if (totalBrushingEvaluateValue < 0) {
            totalBrushingEvaluateValue = 0;
        }else if (totalBrushingEvaluateValue > 100) {
            totalBrushingEvaluateValue = 100;
        }

        if(src.isBrushingY) {
            this.evaluateValue = GPATTACHMENT_EVALUATE_RESULT.GPATTACHMENT_EVALUATE_RESULT_BAD_BRUSH;
            // A rounded average above 50 is GOOD, and 100 is BEST, which needs an unrounded
            // average of at least 99.5.
            if (totalBrushingEvaluateValue > goodBrushingEvaluateValue) {
                this.evaluateValue = GPATTACHMENT_EVALUATE_RESULT.GPATTACHMENT_EVALUATE_RESULT_GOOD_BRUSH;
            }
            if (totalBrushingEvaluateValue >= perfectBrushingEvaluateValue) {
                this.evaluateValue = GPATTACHMENT_EVALUATE_RESULT.GPATTACHMENT_EVALUATE_RESULT_BEST_BRUSH;
            }
        }else{
            this.evaluateValue = GPATTACHMENT_EVALUATE_RESULT.GPATTACHMENT_EVALUATE_RESULT_NO_BRUSH;
        }
    }

    private float calEvaluateValue(){

        float finalValue = 0;
        float firstValueArea = 0.5f;
        int areaNumBig = 0;
        int areaNumSmall = 0;

        // Finds the last i with (i + 1) * 0.5 below the cycle, capped at 11 so that areaNumBig
        // stays within the 13 entries. Callers reach this only when Y is brushing, which makes the
        // cycle at least 1. So the loop runs at least once and the divisor below is 0.5.
        for(int i=0;(i+1)*firstValueArea < src.brushingCycleFloatY && i+1 < brushingEvaluationArray.size();i++){
            areaNumSmall = i;
            areaNumBig = i + 1;
        }

        // Interpolate the ideal speed between the two table entries around the brushing cycle
        finalValue = brushingEvaluationArray.get(areaNumSmall) + bestTotalBrushingEvaluateRate + (brushingEvaluationArray.get(areaNumBig) + bestTotalBrushingEvaluateRate - brushingEvaluationArray.get(areaNumSmall) + bestTotalBrushingEvaluateRate ) * ((src.brushingCycleFloatY - areaNumSmall * firstValueArea) / (areaNumBig * firstValueArea - areaNumSmall * firstValueArea));

        // Example: a cycle of 4.2 selects entries 7 and 8 (0.5 and 0.6). The ratio is (4.2 - 3.5)
        // / 0.5 = 1.4, so the ideal is 0.5 + 0.1 * 1.4 = 0.64.
        float finalValueDifference = src.brushingSpeedY - finalValue;

        // Only speed above the ideal lowers the score: speed 1.0 against 0.64 gives 100 - 0.36 /
        // 1.5 * 100 = 76. Slower speeds give more than 100, which the caller clamps.
        finalValue = 100.0f - ( ( 1/totalBrushingEvaluateRate*finalValueDifference ) * 10.0f) * 10.0f;

        if(finalValue < 50){

            // Below 50 the score is bent by a square root that meets 50 at 50: 18 becomes 50 *
            // sqrt(0.36) = 30, and negative values become 0.
            finalValue = (float)(50 * Math.pow(Math.max(finalValue, 0.0f) * 0.02f,0.5));

        }


        return finalValue;
    }


    private float calLowPassedValueFromOld(float evaluate_value_old,float evaluate_value_new,float coefficient_power){
        // Exponential smoothing in which coefficient_power is the weight of the new value and the
        // rest stays with the old one.
        float evaluateValue = (float) (evaluate_value_new * coefficient_power + evaluate_value_old * (1.0 - coefficient_power));
        return evaluateValue;
    }

    public void calSafeBrushingValue(GPAttachmentBrushingData val){
        src = val;

        // Y speed as a percentage of the 5.0 limit, clamped to 0..100 and then truncated: a speed
        // of 2.5 gives 50.
        float tempVal = src.brushingSpeedY / safeBrushingLimitSpeed * 100.0f;
        if (tempVal > 100.0f) {
            tempVal = 100.0f;
        } else if (tempVal < 0.0f) {
            tempVal = 0.0f;
        }

        safeBrushingValue = (int)tempVal;

    }
}
