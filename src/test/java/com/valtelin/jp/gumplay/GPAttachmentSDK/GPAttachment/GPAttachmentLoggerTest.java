package com.valtelin.jp.gumplay.GPAttachmentSDK.GPAttachment;

import static org.junit.Assert.assertEquals;

import android.bluetooth.BluetoothAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/**
 * GPAttachmentLogger as NewsFragment drives it: startLogging, appendLogging on every update of the
 * attachment (here its area, quality and moving acceleration are set as GPAttachment sets them),
 * finishLogging, whose scores LogPostUtil posts.
 */
@RunWith(RobolectricTestRunner.class)
public class GPAttachmentLoggerTest {

    private static final int LEFT_UP_FACIAL = 0, RIGHT_UP_FACIAL = 6, FRONT_UP_FACIAL = 12, FRONT_LOW_FACIAL = 14;

    private GPAttachment attachment;
    private GPAttachmentLogger logger;

    @Before
    public void startLogging() {
        attachment = new GPAttachment(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("E0:7D:EA:00:00:01"));
        attachment.init();
        logger = new GPAttachmentLogger(attachment);
        logger.startLogging();
    }

    /** n updates brushing at one area with the given quality; y marks the area's moving acceleration. */
    private void brush(int n, String horizonal, String vertical, String side, int quality, float y) {
        for (int i = 0; i < n; i++) {
            attachment.horizonalAreaName = horizonal;
            attachment.verticalAreaName = vertical;
            attachment.sideName = side;
            attachment.brushingQuality = quality;
            attachment.defferenceAccel.y = y;
            logger.appendLogging();
        }
    }

    private static String highlight(float y) {
        return String.join(",", Collections.nCopies(120, String.format("%.4f", y)));
    }

    @Test
    public void scoresAverageTheAreasAndAnAreaWithoutHighlightBorrowsTheNearestQualitysOne() {
        brush(1, "Unknown", "Unknown", "Unknown", 0, 0f);
        brush(300, "LeftBack", "Up", "Facial Side", 40, 0.1f);         // 5 s: has 120-frame highlights
        brush(300, "RightBack", "Up", "Facial Side", 80, 0.2f);        // 5 s
        brush(60, "Front", "Up", "Facial Side(Left)", 50, 0.3f);       // 1 s: too short for a highlight
        brush(60, "Front", "LOW", "Facial Side(Right)", 62, 0.4f);     // 1 s
        logger.finishLogging();

        // per area: time as a percent of its target (12 s x 0.9 at the back, 8 s x 0.9 at the front), mean quality
        assertEquals(5.0f, logger.brushing_time_second_area.get(LEFT_UP_FACIAL), 1e-4f);
        assertEquals(46, (int) logger.brushing_time_value_area.get(LEFT_UP_FACIAL));
        assertEquals(46, (int) logger.brushing_time_value_area.get(RIGHT_UP_FACIAL));
        assertEquals(13, (int) logger.brushing_time_value_area.get(FRONT_UP_FACIAL));
        assertEquals(40, (int) logger.brushing_quality_value_area.get(LEFT_UP_FACIAL));
        assertEquals(80, (int) logger.brushing_quality_value_area.get(RIGHT_UP_FACIAL));
        assertEquals(50, (int) logger.brushing_quality_value_area.get(FRONT_UP_FACIAL));
        assertEquals(62, (int) logger.brushing_quality_value_area.get(FRONT_LOW_FACIAL));
        assertEquals(0, (int) logger.brushing_quality_value_area.get(1));
        // averages over all 16 areas, unbrushed ones counting 0
        assertEquals((46 + 46 + 13 + 13) / 16, logger.brushing_time_value);
        assertEquals((40 + 80 + 50 + 62) / 16, logger.brushing_quality_value);
        assertEquals(((46 + 46 + 13 + 13) / 16 + (40 + 80 + 50 + 62) / 16) / 2, logger.brushing_total_value);

        // highlights: the areas brushed long enough have their own; the overall one is the area nearest the mean quality
        assertEquals(highlight(0.1f), logger.highlight_log_area.get(LEFT_UP_FACIAL));
        assertEquals(highlight(0.2f), logger.highlight_log_area.get(RIGHT_UP_FACIAL));
        assertEquals(highlight(0.1f), logger.highlight_log);
        // the front areas have none of their own: each takes the one of the area with the nearest quality
        // that has one: front up (50) left up's (40); front low (62) right up's (80), not area 0's and
        // not front up's borrowed one, though 50 is nearer
        assertEquals(highlight(0.1f), logger.highlight_log_area.get(FRONT_UP_FACIAL));
        assertEquals(highlight(0.2f), logger.highlight_log_area.get(FRONT_LOW_FACIAL));
        assertEquals(highlight(0f), logger.highlight_log_area.get(1));
    }
}
