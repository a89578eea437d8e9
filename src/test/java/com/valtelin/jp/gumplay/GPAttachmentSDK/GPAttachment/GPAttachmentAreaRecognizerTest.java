/*
 * Feeds GPAttachmentAreaRecognizer hand-built gravity vectors and reads back the names it assigns.
 * The start position chosen before update decides how the same vector maps to a jaw and a side.
 * Free mode switches the recognizer to naming a direction only, and the area names then read
 * Unknown.
 */
package com.valtelin.jp.gumplay.GPAttachmentSDK.GPAttachment;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** GPAttachmentAreaRecognizer fed low-passed readings (g) as GPAttachment feeds it. */
@RunWith(RobolectricTestRunner.class)
public class GPAttachmentAreaRecognizerTest {

    /**
     * Builds a reading in g with only x, y and z set.
     */
    private static GPAttachmentAccel g(float x, float y, float z) {
        GPAttachmentAccel a = new GPAttachmentAccel();
        a.x = x;
        a.y = y;
        a.z = z;
        return a;
    }

    /**
     * Checks all three names at once; an upper-jaw reading from the lower jaw's side makes both
     * the vertical and side names read Incorrect.
     */
    private static void assertArea(String horizonal, String vertical, String side, GPAttachmentAreaRecognizer r) {
        assertEquals(horizonal, r.horizonalAreaName);
        assertEquals(vertical, r.verticalAreaName);
        assertEquals(side, r.sideName);
    }

    @Test
    public void theStartPositionPicksTheJawAndTheNearestSideWins() {
        GPAttachmentAreaRecognizer r = new GPAttachmentAreaRecognizer();
        r.startBrushingAtUpperLeft();
        r.update(g(0.8f, 0.4f, 0.2f));                 // nearest "Facial Side1"; the digit is dropped
        assertArea("LeftBack", "Up", "Facial Side", r);
        r.update(g(-0.75f, 0.4f, -0.2f));
        assertArea("LeftBack", "Up", "Lingual Side", r);
        r.update(g(0f, 0.4f, -0.8f));                  // the lower jaw's occlusal vector: wrong jaw
        assertArea("LeftBack", "Incorrect", "Incorrect", r);
        r.update(g(-0.2f, 0.4f, 0.8f));                // back on the upper jaw
        assertArea("LeftBack", "Up", "Occulusal Surface", r);

        // the same reading means another side once the start position changes
        r.startBrushingAtUpperRight();
        // The reading that gave Facial Side at upper left gives Lingual Side at upper right, and
        // RightBack replaces LeftBack.
        r.update(g(0.8f, 0.4f, 0.2f));
        assertArea("RightBack", "Up", "Lingual Side", r);
        r.startBrushingAtLowerFront();
        r.update(g(0.95f, 0f, 0.05f));
        assertArea("Front", "LOW", "Facial Side(Right)", r);
    }

    @Test
    public void freeModeNamesTheDirectionOnly() {
        GPAttachmentAreaRecognizer r = new GPAttachmentAreaRecognizer();
        r.startBrushingAtUpperLeft();
        r.setFreeModeEnable();
        r.update(g(0.95f, 0.2f, 0.1f));
        assertEquals("Left", r.freeModeAreaName);
        assertArea("Unknown", "Unknown", "Unknown", r);
        r.update(g(-0.3f, -0.1f, -0.9f));
        assertEquals("Low", r.freeModeAreaName);

        // After free mode is turned off, the start position is set again before update;
        // freeModeAreaName then reads Unknown and the jaw names come back.
        r.setFreeModeDisable();
        r.startBrushingAtUpperLeft();
        r.update(g(0.8f, 0.4f, 0.2f));
        assertEquals("Unknown", r.freeModeAreaName);
        assertArea("LeftBack", "Up", "Facial Side", r);
    }
}
