/*
 * Drives GPAttachmentBrushEvaluation with fixed brush-checker results, calling calEvaluateValue
 * and then calSafeBrushingValue once per sample. It checks the rating, the running quality total
 * and the safety value. The strokes are always along y at the same cycle, so only brushingSpeedY
 * tells soft strokes from hard ones.
 */
package com.valtelin.jp.gumplay.GPAttachmentSDK.GPAttachment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** GPAttachmentBrushEvaluation fed the brush checker's results, once per sample as GPAttachment does. */
@RunWith(RobolectricTestRunner.class)
public class GPAttachmentBrushEvaluationTest {

    private final GPAttachmentBrushEvaluation evaluation = new GPAttachmentBrushEvaluation();

    /**
     * Result for steady strokes along y with a fixed cycle; each test varies only speedY.
     */
    private static GPAttachmentBrushingData strokes(float speedY) {
        GPAttachmentBrushingData d = new GPAttachmentBrushingData();
        d.isBrushingY = true;
        d.isBrushing = true;
        d.brushingCycleY = 4;
        d.brushingCycleFloatY = 3.7f;
        d.brushingSpeedY = speedY;
        return d;
    }

    private void samples(int n, GPAttachmentBrushingData d) {
        for (int i = 0; i < n; i++) {
            evaluation.calEvaluateValue(d);
            evaluation.calSafeBrushingValue(d);
        }
    }

    @Test
    public void strokesNearTheIdealSpeedAreGoodAndStoppingIsNoBrush() {
        // 60 samples at 0.6 rate as good; safeBrushingValue 12 is 0.6 as a percent of 5 g (0.6 / 5
        // = 12 percent).
        samples(60, strokes(0.6f));
        assertEquals(GPATTACHMENT_EVALUATE_RESULT.GPATTACHMENT_EVALUATE_RESULT_GOOD_BRUSH, evaluation.evaluateValue);
        int good = evaluation.totalBrushingEvaluateValue;
        assertTrue("quality " + good, good > 50);
        assertEquals(12, evaluation.safeBrushingValue);

        // A default GPAttachmentBrushingData with nothing set stands for a brush that has stopped;
        // a single such sample drops the rating to NO_BRUSH and lowers the total.
        samples(1, new GPAttachmentBrushingData());
        assertEquals(GPATTACHMENT_EVALUATE_RESULT.GPATTACHMENT_EVALUATE_RESULT_NO_BRUSH, evaluation.evaluateValue);
        assertTrue(evaluation.totalBrushingEvaluateValue < good);
    }

    @Test
    public void tooHardIsBadWithNoQualityAndUnsafeUpToTheCap() {
        samples(60, strokes(2.5f));
        assertEquals(GPATTACHMENT_EVALUATE_RESULT.GPATTACHMENT_EVALUATE_RESULT_BAD_BRUSH, evaluation.evaluateValue);
        // At 2.5 g the quality total stays at 0 across all 60 samples.
        assertEquals(0, evaluation.totalBrushingEvaluateValue);
        assertEquals(50, evaluation.safeBrushingValue);   // percent of 5 g
        // 6 g would be 120 percent of 5 g; the value is capped at 100.
        samples(1, strokes(6f));
        assertEquals(100, evaluation.safeBrushingValue);
    }

    @Test
    public void oneTooHardStrokeLowersTheQualityWithoutWipingIt() {
        samples(60, strokes(0.6f));
        int good = evaluation.totalBrushingEvaluateValue;
        // A single 2.5 g sample after 60 good ones must leave at least 90 percent of the total.
        samples(1, strokes(2.5f));
        assertTrue("quality " + evaluation.totalBrushingEvaluateValue + " after " + good,
                evaluation.totalBrushingEvaluateValue >= good * 0.9);
    }
}
