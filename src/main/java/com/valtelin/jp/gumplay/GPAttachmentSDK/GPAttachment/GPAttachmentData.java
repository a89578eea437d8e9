/*
 * Keeps the latest accelerometer reading, a rolling window of recent copies of it, and a per-axis
 * low-pass estimate. The difference between the raw and the smoothed value exposes the
 * fast-changing part of the motion. setNewAccel copies an incoming reading and runs updateAllData,
 * which updates the window, then the filter, then the difference, in that order.
 */
package com.valtelin.jp.gumplay.GPAttachmentSDK.GPAttachment;

import java.util.ArrayList;

public class GPAttachmentData {
    public boolean isBrushing;
    public int samplingRate;
    public GPAttachmentAccel rawAccel;                  //모든 축에 대해 현재 가속도를 가져옴
    public GPAttachmentAccel lowPassedAccel;            //low pass filter를 거친 값을 가져옴.
    public GPAttachmentAccel defferenceAccel;           // = rawAccel - lowPassedAccel
    private ArrayList<GPAttachmentAccel> samplingData;  // sampling data
    private int stockCount = 0;

    public GPAttachmentData(){
        init();
    }

    public void init(){
        rawAccel = new GPAttachmentAccel();
        lowPassedAccel = new GPAttachmentAccel();
        defferenceAccel = new GPAttachmentAccel();
        samplingData = new ArrayList<GPAttachmentAccel>(0);
        // Sets both the window length and the filter weight 1/samplingRate, so it must stay above
        // zero for the filter to be defined.
        samplingRate = 20;
    }

    private void updateAllData(){
        if( samplingData.size() < samplingRate ){
            samplingData.add(rawAccel.clone() );
        }else{
            // Drops the oldest entries until there is room for one more, so the window never
            // exceeds samplingRate, even after samplingRate is lowered.
            while(!samplingData.isEmpty() && samplingData.size() >= samplingRate){
                samplingData.remove(0);
            }
            samplingData.add(rawAccel.clone());
        }

        // Exponential moving average with weight 1/samplingRate on the new sample. At 20, a filter
        // value of 0 and a reading of 1.0 give 0.95*0 + 0.05*1.0 = 0.05, and the difference below
        // is then 0.95.
        lowPassedAccel.x = lowPassedAccel.x * (1.0f - 1.0f/samplingRate) + 1.0f/samplingRate * rawAccel.x;
        lowPassedAccel.y = lowPassedAccel.y * (1.0f - 1.0f/samplingRate) + 1.0f/samplingRate * rawAccel.y;
        lowPassedAccel.z = lowPassedAccel.z * (1.0f - 1.0f/samplingRate) + 1.0f/samplingRate * rawAccel.z;

        // Rounds the filtered values to six decimal places before the difference is taken, so the
        // difference uses the rounded values.
        lowPassedAccel.x = (float)Math.round(lowPassedAccel.x * 1000000.0f) / 1000000.0f;
        lowPassedAccel.y = (float)Math.round(lowPassedAccel.y * 1000000.0f) / 1000000.0f;
        lowPassedAccel.z = (float)Math.round(lowPassedAccel.z * 1000000.0f) / 1000000.0f;

        defferenceAccel.x = rawAccel.x - lowPassedAccel.x ;
        defferenceAccel.y = rawAccel.y - lowPassedAccel.y ;
        defferenceAccel.z = rawAccel.z - lowPassedAccel.z;

        stockCount--;
    }

    public void setNewAccel(GPAttachmentAccel newGPAttachmentAccel){
        // A null reading is ignored and leaves the window, the filter and the difference as they
        // were; otherwise a clone is stored rather than the caller's object.
        if( newGPAttachmentAccel != null ) {
            rawAccel = newGPAttachmentAccel.clone();
            updateAllData();
        }
    }
}
