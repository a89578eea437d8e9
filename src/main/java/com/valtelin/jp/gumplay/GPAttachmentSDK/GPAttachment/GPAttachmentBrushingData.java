/*
 * Holds per-axis (X, Y, Z) and combined brushing state as public fields that other code reads and
 * writes directly; nothing here computes them. The constructor runs init, and init can be called
 * again to reuse an instance.
 */
package com.valtelin.jp.gumplay.GPAttachmentSDK.GPAttachment;

public class GPAttachmentBrushingData {
    public boolean isBrushingX;
    public boolean isBrushingY;
    public boolean isBrushingZ;
    public boolean isBrushing;
    public int brushingCycleX;
    public int brushingCycleY;
    public int brushingCycleZ;
    public float brushingCycleFloatX;
    public float brushingCycleFloatY;
    public float brushingCycleFloatZ;
    public float brushingSpeedX;
    public float brushingSpeedY;
    public float brushingSpeedZ;
    /**
     * The AtLow and AtHigh groups pair an int cycle count with a float power value for each axis,
     * and init zeroes both kinds.
     */
    public int brushingCycleXAtLow;
    public int brushingCycleYAtLow;
    public int brushingCycleZAtLow;
    public float brushingCyclePowerXAtLow;
    public float brushingCyclePowerYAtLow;
    public float brushingCyclePowerZAtLow;
    public int brushingCycleXAtHigh;
    public int brushingCycleYAtHigh;
    public int brushingCycleZAtHigh;
    public float brushingCyclePowerXAtHigh;
    public float brushingCyclePowerYAtHigh;
    public float brushingCyclePowerZAtHigh;
    public float brushingSpeedXAtLastStroke;
    public float brushingSpeedYAtLastStroke;
    public float brushingSpeedZAtLastStroke;
    public int brushingCycle;
    public float brushingCycleFloat;
    public float brushingSpeed;
    public float brushingDistancePer1StrokeY;
    public float brushingFrameCountPer1StrokeY;

    public GPAttachmentBrushingData(){
        init();
    }

    /**
     * Resets the per-axis fields, the low and high groups, the last-stroke speeds and the
     * per-stroke Y values. isBrushing, brushingCycle, brushingCycleFloat and brushingSpeed are not
     * touched here, so they keep their previous values across a reset and hold Java defaults only
     * after construction.
     */
    public void init(){
        isBrushingX = false;
        isBrushingY = false;
        isBrushingZ = false;
        brushingCycleX = 0;
        brushingCycleY = 0;
        brushingCycleZ = 0;
        brushingCycleFloatX = 0.0f;
        brushingCycleFloatY = 0.0f;
        brushingCycleFloatZ = 0.0f;
        brushingSpeedX = 0.0f;
        brushingSpeedY = 0.0f;
        brushingSpeedZ = 0.0f;

        brushingCycleXAtLow = 0;
        brushingCycleYAtLow = 0;
        brushingCycleZAtLow = 0;
        brushingCyclePowerXAtLow = 0;
        brushingCyclePowerYAtLow = 0;
        brushingCyclePowerZAtLow = 0;

        brushingCycleXAtHigh = 0;
        brushingCycleYAtHigh = 0;
        brushingCycleZAtHigh = 0;
        brushingCyclePowerXAtHigh = 0;
        brushingCyclePowerYAtHigh = 0;
        brushingCyclePowerZAtHigh = 0;

        brushingSpeedXAtLastStroke = 0.0f;
        brushingSpeedYAtLastStroke = 0.0f;
        brushingSpeedZAtLastStroke = 0.0f;
        brushingDistancePer1StrokeY = 0.0f;
        brushingFrameCountPer1StrokeY = 0;
    }
}
