package com.valtelin.jp.gumplay.GPAttachmentSDK.GPAttachment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * GPAttachmentBrushChecker fed 60 Hz samples of the moving part of the acceleration (what
 * GPAttachment passes it: the reading less its low-passed value), in g.
 */
@RunWith(RobolectricTestRunner.class)
public class GPAttachmentBrushCheckerTest {

    private final GPAttachmentBrushChecker checker = new GPAttachmentBrushChecker();
    private int sample;

    /** n samples of a stroke of the given amplitude (g) and rate (Hz) along one axis (0 x, 1 y, 2 z). */
    private void stroke(int n, int axis, double hz, float amplitude) {
        for (int i = 0; i < n; i++, sample++) {
            float[] v = new float[3];
            v[axis] = (float) (amplitude * Math.sin(2 * Math.PI * hz * sample / 60.0));
            GPAttachmentAccel a = new GPAttachmentAccel();
            a.x = v[0];
            a.y = v[1];
            a.z = v[2];
            checker.updateAccel(a);
        }
    }

    @Test
    public void strokesAlongTheBrushAtBrushingPaceAreBrushingOnceTheWindowIsFull() {
        stroke(63, 1, 3.5, 0.6f);
        assertFalse("63 samples", checker.brushingData.isBrushing);
        stroke(1, 1, 3.5, 0.6f);
        assertTrue("64 samples", checker.brushingData.isBrushing);
        assertTrue("cycle " + checker.brushingData.brushingCycleFloat,
                checker.brushingData.brushingCycleFloat > 3 && checker.brushingData.brushingCycleFloat < 4.5);
        stroke(64, 1, 3.5, 0f);
        assertFalse("held still", checker.brushingData.isBrushing);
    }

    @Test
    public void sidewaysSlowOrFaintMotionIsNotBrushing() {
        stroke(64, 0, 3.5, 1.0f);
        assertTrue(checker.brushingData.isBrushingX);
        assertFalse("sideways", checker.brushingData.isBrushing);
        stroke(64, 1, 0.9, 0.6f);
        assertFalse("under one stroke a second", checker.brushingData.isBrushing);
        stroke(64, 1, 3.5, 0.12f);
        assertFalse("faint", checker.brushingData.isBrushing);
    }
}
