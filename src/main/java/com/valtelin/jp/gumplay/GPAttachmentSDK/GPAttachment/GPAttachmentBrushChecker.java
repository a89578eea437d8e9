/*
 * Detects brushing strokes from a stream of acceleration samples by spectral analysis of a sliding
 * window of the last 64 readings. Each updateAccel call appends a sample. Once the window is full,
 * it normalises the three axes, records peak absolute accelerations, runs updateAccelFFT and
 * derives a per-stroke frame count and distance for the Y axis. updateAccelFFT transforms each
 * axis with calcFFT, finds the strongest low-band bin, refines it to a fractional cycle and
 * decides per-axis and overall brushing, writing everything into brushingData. The Y frame count
 * computed at the end of one call bounds the last-stroke peak search in the next call.
 */
package com.valtelin.jp.gumplay.GPAttachmentSDK.GPAttachment;

import java.util.ArrayList;

import org.jtransforms.fft.FloatFFT_1D;

/**
 * <p>
 * アタッチメントが磨き動作を行っているかチェックするクラスです．
 * 加速度データを64個保持し
 * 周波数解析を行い、周波数のピークから磨き速度を推定します．
 */
@SuppressWarnings("ALL")
public class GPAttachmentBrushChecker {

    /**
     * アタッチメントの磨き方についてのクラスです．
     */
    @SuppressWarnings("JavaDoc")
    public GPAttachmentBrushingData brushingData;
    /**
     * Sliding window of cloned samples, oldest first; it never holds more than FFT_SIZE entries.
     */
    private ArrayList<GPAttachmentAccel> accelArray;

    /**
     * Per-axis FFT input, rebuilt from accelArray on every full-window update because calcFFT
     * windows and transforms these arrays in place.
     */
    private float[] accelArrayX;
    private float[] accelArrayY;
    private float[] accelArrayZ;

    /**
     * Magnitudes for bins 0..31, one value per bin, filled by calcFFT.
     */
    private float[] fftDstX;
    private float[] fftDstY;
    private float[] fftDstZ;

    /**
     * Set to FFT_SIZE in init and used as the window cap in updateAccel.
     */
    private int samplingRate;
    private final int FFT_SIZE = 64;
    private final int FFT_RESULT_SIZE = FFT_SIZE / 2;
    /**
     * Minimum low-band peak magnitude for an axis to count as brushing, compared after the samples
     * are divided by maxGravity.
     */
    private final float dstThreshold = 0.3f;
    /**
     * Minimum peak absolute raw acceleration for X and Z; Y is tested against the lower
     * speedThreshold instead.
     */
    private final float speedThresholdXZ = 0.8f;
    private final float speedThreshold = 0.1f;
    /**
     * Raw samples are divided by this before the FFT; the speed fields keep raw, undivided values.
     */
    private final float maxGravity = 8.0f;

    public float preferrenceBrushingRate;
    /**
     * Grows by brushingCycleFloatY / 120 on each full-window update where Y is brushing, so a
     * cycle of 4.2 adds 0.035; init resets it.
     */
    protected float brushingCount;


    public GPAttachmentBrushChecker(){
        init();
    }

    /**
     * Replaces brushingData with a new object, so references taken before init keep the old
     * results; the window starts empty.
     */
    public void init() {
        accelArray = new ArrayList<GPAttachmentAccel>(0);
        accelArrayX = new float[FFT_SIZE];
        accelArrayY = new float[FFT_SIZE];
        accelArrayZ = new float[FFT_SIZE];

        fftDstX = new float[FFT_RESULT_SIZE];
        fftDstY = new float[FFT_RESULT_SIZE];
        fftDstZ = new float[FFT_RESULT_SIZE];

        brushingData = new GPAttachmentBrushingData();

        samplingRate = FFT_SIZE;

        brushingCount = 0;
    }

    public void updateAccel(GPAttachmentAccel accel){

        // Peak speeds are zeroed on every call, so they stay 0 until the window holds 64 samples.
        brushingData.brushingSpeedX = 0;
        brushingData.brushingSpeedY = 0;
        brushingData.brushingSpeedZ = 0;

        if(accelArray.size() < FFT_SIZE){
            accelArray.add(accel.clone());
        }else{
            // With a full window this loop removes exactly one element, since 64 becomes 63 and
            // the test fails; the add then restores 64.
            while(accelArray.size() == samplingRate) {
                accelArray.remove(0);
            }
            accelArray.add(accel.clone());
        }

        if(accelArray.size() >= FFT_SIZE){
            brushingData.brushingSpeedXAtLastStroke = 0;
            brushingData.brushingSpeedYAtLastStroke = 0;
            brushingData.brushingSpeedZAtLastStroke = 0;

            for(int i=0;i<FFT_SIZE;i++) {
                // With the size fixed at 64 this index is just i. When a sample is null, the array
                // slot is not rewritten and keeps its previous contents.
                GPAttachmentAccel tempAccel = accelArray.get(accelArray.size()-FFT_SIZE+i);
                if(tempAccel != null) {
                    accelArrayX[i] = tempAccel.x / maxGravity;
                    accelArrayY[i] = tempAccel.y / maxGravity;
                    accelArrayZ[i] = tempAccel.z / maxGravity;

                    // Uses the cycle and frame count from the previous update. Only samples with i
                    // greater than 64 minus that frame count feed the Y last-stroke peak; a frame
                    // count of 16 covers i = 49..63. Only the Y last-stroke value is computed, so
                    // X and Z stay 0.
                    if(brushingData.brushingCycleY !=0){
                        if(i > FFT_SIZE - brushingData.brushingFrameCountPer1StrokeY){
                            if(brushingData.brushingSpeedYAtLastStroke < Math.abs(tempAccel.y)){
                                brushingData.brushingSpeedYAtLastStroke = Math.abs(tempAccel.y);
                            }
                        }
                    }

                    // Peaks are taken from raw values, not the normalised ones, so the speed
                    // thresholds compare against raw units.
                    if (brushingData.brushingSpeedX < Math.abs(tempAccel.x))
                        brushingData.brushingSpeedX = Math.abs(tempAccel.x);
                    if (brushingData.brushingSpeedY < Math.abs(tempAccel.y))
                        brushingData.brushingSpeedY = Math.abs(tempAccel.y);
                    if (brushingData.brushingSpeedZ < Math.abs(tempAccel.z))
                        brushingData.brushingSpeedZ = Math.abs(tempAccel.z);
                }else{
                    GPAttachmentUtility.log("BrushChecker", "zeroAccel:"+ i);
                }

            }

            // 加速度FFT
            updateAccelFFT();

            // 1ストロークあたりのブラシング位置変化距離を算出
            brushingData.brushingFrameCountPer1StrokeY = GPAttachmentStatic.GPATTACHMENT_FRAMERATE / brushingData.brushingCycleFloatY;
            // Hypotenuse of the frame count and ten times the Y speed: 15 frames and speed 2 give
            // sqrt(225 + 400) = 25. When Y is not brushing, brushingCycleFloatY is 0, so the
            // floating division above gives a non-finite frame count and this distance follows it.
            // brushingCycleY is also 0 then, which keeps that frame count out of the next update's
            // last-stroke test.
            brushingData.brushingDistancePer1StrokeY = (float)Math.pow( Math.pow(brushingData.brushingFrameCountPer1StrokeY,2) +Math.pow(brushingData.brushingSpeedY*10,2), 0.5);
        }
    }

    private void checkBrushingCount(){
        // Called only from updateAccelFFT, and only when Y is brushing; adds the fractional Y
        // cycle divided by 120.
        brushingCount += brushingData.brushingCycleFloatY / 60.0 / 2.0;
    }

    private boolean isTrunedOver(GPAttachmentAccel recentAccel,GPAttachmentAccel lastAccel){
        return false;
    }

    /**
     * The peak search covers bins 1..30, skipping bin 0 and bin 31. Bins 1..15 form the low band
     * and 16..30 the high band, and >= lets a later bin win a tie. Magnitudes are non-negative, so
     * bin 1 always sets each low peak, and the low peak index is always 1..15.
     */
    private void updateAccelFFT(){

        calcFFT(accelArrayX, fftDstX, samplingRate);
        calcFFT(accelArrayY, fftDstY, samplingRate);
        calcFFT(accelArrayZ, fftDstZ, samplingRate);

        int cntLowHzX = 0;
        int cntLowHzY = 0;
        int cntLowHzZ = 0;

        float cntLowMaxX = 0;
        float cntLowMaxY = 0;
        float cntLowMaxZ = 0;

        int cntHighHzX = 0;
        int cntHighHzY = 0;
        int cntHighHzZ = 0;

        float cntHighMaxX = 0;
        float cntHighMaxY = 0;
        float cntHighMaxZ = 0;

        for(int i=1;i<FFT_RESULT_SIZE-1;i++){
            if(i<FFT_RESULT_SIZE/2){
                if(fftDstX[i] >= cntLowMaxX){
                    cntLowMaxX = fftDstX[i];
                    cntLowHzX = i;
                }
                if(fftDstY[i] >= cntLowMaxY){
                    cntLowMaxY = fftDstY[i];
                    cntLowHzY = i;
                }
                if(fftDstZ[i] >= cntLowMaxZ){
                    cntLowMaxZ = fftDstZ[i];
                    cntLowHzZ = i;
                }
            }else{
                if(fftDstX[i] >= cntHighMaxX){
                    cntHighMaxX = fftDstX[i];
                    cntHighHzX = i;
                }
                if(fftDstY[i] >= cntHighMaxY){
                    cntHighMaxY = fftDstY[i];
                    cntHighHzY = i;
                }
                if(fftDstZ[i] >= cntHighMaxZ){
                    cntHighMaxZ = fftDstZ[i];
                    cntHighHzZ = i;
                }
            }
        }

        brushingData.brushingCycleXAtLow = cntLowHzX;
        brushingData.brushingCyclePowerXAtLow = cntLowMaxX;
        brushingData.brushingCycleXAtHigh = cntHighHzX;
        brushingData.brushingCyclePowerXAtHigh = cntHighMaxX;
        brushingData.brushingCycleYAtLow = cntLowHzY;
        brushingData.brushingCyclePowerYAtLow = cntLowMaxY;
        brushingData.brushingCycleYAtHigh = cntHighHzY;
        brushingData.brushingCyclePowerYAtHigh = cntHighMaxY;
        brushingData.brushingCycleZAtLow = cntLowHzZ;
        brushingData.brushingCyclePowerZAtLow = cntLowMaxZ;
        brushingData.brushingCycleZAtHigh = cntHighHzZ;
        brushingData.brushingCyclePowerZAtHigh = cntHighMaxZ;

        // An axis counts only if its low peak reaches 0.3, is not bin 1, and its raw peak speed
        // passes its threshold. Rejecting bin 1 keeps the accepted index at 2..15, so the
        // neighbours used below stay inside 1..16. A peak of at least 0.3 keeps the denominator
        // non-zero.
        if((cntLowMaxX < dstThreshold || cntLowHzX == 1) || brushingData.brushingSpeedX < speedThresholdXZ) {
            brushingData.isBrushingX = false;
            brushingData.brushingCycleX = 0;
            brushingData.brushingCycleFloatX = 0;
        }else{
            brushingData.isBrushingX = true;

            // ピーク周波数、前後の周波数と振幅からピーク周波数を推定 (加重平均)
            brushingData.brushingCycleX = cntLowHzX;
            // Centroid of three bins: magnitudes 1, 2, 1 at bins 3, 4, 5 give (3 + 8 + 5) / 4 =
            // 4.0, while 1, 2, 2 give 21 / 5 = 4.2.
            brushingData.brushingCycleFloatX = ((cntLowHzX-1)*fftDstX[cntLowHzX-1] + cntLowHzX*fftDstX[cntLowHzX] + (cntLowHzX+1)*fftDstX[cntLowHzX+1]) / (fftDstX[cntLowHzX-1] + fftDstX[cntLowHzX] + fftDstX[cntLowHzX+1]);
        }
        if((cntLowMaxY < dstThreshold || cntLowHzY == 1) || brushingData.brushingSpeedY < speedThreshold) {
            brushingData.isBrushingY = false;
            brushingData.brushingCycleY = 0;
            brushingData.brushingCycleFloatY = 0;
        }else{
            brushingData.isBrushingY = true;

            // ピーク周波数、前後の周波数と振幅からピーク周波数を推定 (加重平均)
            brushingData.brushingCycleY = cntLowHzY;
            brushingData.brushingCycleFloatY = ((cntLowHzY-1)*fftDstY[cntLowHzY-1] + cntLowHzY*fftDstY[cntLowHzY] + (cntLowHzY+1)*fftDstY[cntLowHzY+1]) / (fftDstY[cntLowHzY-1] + fftDstY[cntLowHzY] + fftDstY[cntLowHzY+1]);
        }
        if((cntLowMaxZ < dstThreshold || cntLowHzZ == 1) || brushingData.brushingSpeedZ < speedThresholdXZ) {
            brushingData.isBrushingZ = false;
            brushingData.brushingCycleZ = 0;
            brushingData.brushingCycleFloatZ = 0;
        }else{
            brushingData.isBrushingZ = true;

            // ピーク周波数、前後の周波数と振幅からピーク周波数を推定 (加重平均)
            brushingData.brushingCycleZ = cntLowHzZ;
            brushingData.brushingCycleFloatZ = ((cntLowHzZ-1)*fftDstZ[cntLowHzZ-1] + cntLowHzZ*fftDstZ[cntLowHzZ] + (cntLowHzZ+1)*fftDstZ[cntLowHzZ+1]) / (fftDstZ[cntLowHzZ-1] + fftDstZ[cntLowHzZ] + fftDstZ[cntLowHzZ+1]);
        }

        // Overall brushing follows the Y axis alone. The reported cycle is the larger integer bin
        // of X and Y, with ties going to X. A rejected X axis has cycle 0, so Y wins whenever X is
        // not brushing.
        if(brushingData.isBrushingY){
            brushingData.isBrushing = true;
            checkBrushingCount();
            if(brushingData.brushingCycleX < brushingData.brushingCycleY){
                brushingData.brushingCycle = brushingData.brushingCycleY;
                brushingData.brushingCycleFloat = brushingData.brushingCycleFloatY;
                brushingData.brushingSpeed = brushingData.brushingSpeedY;
            }else{
                brushingData.brushingCycle = brushingData.brushingCycleX;
                brushingData.brushingCycleFloat = brushingData.brushingCycleFloatX;
                brushingData.brushingSpeed = brushingData.brushingSpeedX;
            }

        }else{
            brushingData.isBrushing = false;
            brushingData.brushingCycle = 0;
            brushingData.brushingCycleFloat = 0;
            brushingData.brushingSpeed = 0;
        }
    }

    private void calcFFT(float[] data,float[] dst,int length){
        // Windows and then transforms data in place, so the caller's input array holds packed
        // spectrum values afterwards.
        FloatFFT_1D fft = new FloatFFT_1D(FFT_SIZE);
        applyHanningWindow(data);
        fft.realForward(data);

        // In JTransforms' realForward layout, elements 2k and 2k+1 are the real and imaginary
        // parts of bin k for k >= 1. Elements 0 and 1 hold the real parts of bin 0 and bin 32, so
        // dst[0] mixes those two; the peak search never reads it.
        for (int i = 0; i < FFT_SIZE/2; i++) {
            float real = data[i * 2];
            float imm = data[i * 2 + 1];
            dst[i] = (float) Math.sqrt(real * real + imm * imm);
        }
    }

    private float[] applyHanningWindow(float[] data) {
        return applyHanningWindow(data, 0, data.length);
    }

    /**
     * Hann window over size samples starting at pos, with weight 0.5 * (1 - cos(2*pi*j/size)): j =
     * 0 gives 0, and j = 32 of 64 gives 1. Modifies the array in place and returns that same
     * array.
     */
    private float[] applyHanningWindow(final float[] signal_in, int pos, int size) {
        for (int i = pos; i < pos+size; i++) {
            int j = i - pos;
            signal_in[i] = (float) (signal_in[i] * 0.5 * (1.0- Math.cos(2.0* Math.PI*j/size )));
        }
        return signal_in;
    }

}
