/*
 * Builds raw frames byte by byte and passes them to GPAttachmentDeviceCommand.parseData, then to
 * the serialize helpers. Those helpers turn resultData into a clock value, a count, a history
 * entry, acceleration samples or the command that was refused. In the frames used here, the first
 * byte counts the bytes after it and the second selects the command. History-header and
 * acceleration frames whose length does not match parse with null resultData.
 */
package com.valtelin.jp.gumplay.GPAttachmentSDK.GPAttachment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import static com.valtelin.jp.gumplay.GPAttachmentSDK.GPAttachment.GPATTACHMENT_COMMAND_RESULT.COMMAND_RESULT_FAIL;
import static com.valtelin.jp.gumplay.GPAttachmentSDK.GPAttachment.GPATTACHMENT_COMMAND_RESULT.COMMAND_RESULT_PARAMETER_ERROR;
import static com.valtelin.jp.gumplay.GPAttachmentSDK.GPAttachment.GPATTACHMENT_COMMAND_RESULT.COMMAND_RESULT_STATUS_ERROR;
import static com.valtelin.jp.gumplay.GPAttachmentSDK.GPAttachment.GPATTACHMENT_COMMAND_RESULT.COMMAND_RESULT_SUCCESS;
import static com.valtelin.jp.gumplay.GPAttachmentSDK.GPAttachment.GPATTACHMENT_DEVICE_COMMAND.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Frames from the attachment, fed straight into the SDK's parser (GPAttachmentDeviceCommand). */
@RunWith(RobolectricTestRunner.class)
public class GPAttachmentDeviceCommandTest {

    /**
     * Takes ints so that bytes above 0x7F and negative values can be written plainly; the cast
     * keeps the low 8 bits, so 0xF0 and -16 give the same byte.
     */
    private static byte[] frame(int... bytes) {
        byte[] b = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) b[i] = (byte) bytes[i];
        return b;
    }

    private static void assertParsed(GPATTACHMENT_DEVICE_COMMAND command, GPATTACHMENT_COMMAND_RESULT result, byte[] frame) {
        GPAttachmentNotifyParsedData parsed = GPAttachmentDeviceCommand.parseData(frame);
        assertEquals(command, parsed.command);
        // success holds the numeric result, so the enum is compared through getValue().
        assertEquals(result.getValue(), parsed.success);
    }

    @Test
    public void replyFramesGiveTheCommandAndItsResult() {
        // In each reply, the third byte gives the result: 0x01 success, 0x02 fail, 0x03 status
        // error, 0x04 parameter error.
        assertParsed(GPATTACHMENT_DEVICE_COMMAND_START_UPLOAD_FIRMWARE, COMMAND_RESULT_SUCCESS, frame(0x02, 0x09, 0x01));
        assertParsed(GPATTACHMENT_DEVICE_COMMAND_FINISH_UPLOAD_FIRMWARE, COMMAND_RESULT_FAIL, frame(0x02, 0x0A, 0x02));
        assertParsed(GPATTACHMENT_DEVICE_COMMAND_CANCEL_UPLOAD_FIRMWARE, COMMAND_RESULT_PARAMETER_ERROR, frame(0x02, 0x0B, 0x04));
        assertParsed(GPATTACHMENT_DEVICE_COMMAND_START_ACCEL, COMMAND_RESULT_STATUS_ERROR, frame(0x02, 0x01, 0x03));
        // Command byte 0x7E parses as UNKNOWN_ERROR, and its result byte is still read.
        assertParsed(GPATTACHMENT_DEVICE_COMMAND_UNKNOWN_ERROR, COMMAND_RESULT_SUCCESS, frame(0x02, 0x7E, 0x01));
        // A leading length of 0x00 gives PACKET_SIZE_ERROR, and the result reads FAIL even though
        // 0x01 means success in the other frames.
        assertParsed(GPATTACHMENT_DEVICE_COMMAND_PACKET_SIZE_ERROR, COMMAND_RESULT_FAIL, frame(0x00, 0x09, 0x01));
    }

    @Test
    public void historyHeaderGivesTheDeviceClockLittleEndianAndTheCount() {
        // Seven bytes follow the length: command 0x05, then 0x01, four clock bytes low byte first,
        // and a count of 3.
        GPAttachmentNotifyParsedData parsed = GPAttachmentDeviceCommand.parseData(frame(0x07, 0x05, 0x01, 0xF0, 0xE1, 0xD2, 0x13, 0x03));
        assertEquals(GPATTACHMENT_DEVICE_COMMAND_GET_BRUSHING_HISTORY, parsed.command);
        // F0 E1 D2 13, read low byte first, gives 0x13D2E1F0.
        assertEquals(0x13D2E1F0, GPAttachmentDeviceCommand.serializeTimeStamp(parsed.resultData));
        assertEquals(3, GPAttachmentDeviceCommand.serializeOfflineLogCount(parsed.resultData));
        // a header of another length carries no data
        assertNull(GPAttachmentDeviceCommand.parseData(frame(0x06, 0x05, 0x01, 0xF0, 0xE1, 0xD2, 0x13)).resultData);
    }

    @Test
    public void historyEntryGivesItsStartAndSecondsLittleEndian() {
        // Nineteen bytes follow the length: command 0x83, count 2, index 1, then the start and the
        // seconds at four bytes each, low byte first, then eight zero bytes.
        GPAttachmentNotifyParsedData parsed = GPAttachmentDeviceCommand.parseData(frame(0x13, 0x83, 0x02, 0x01,
                0xC3, 0xA2, 0xF5, 0x15,   // start 0x15F5A2C3
                0xDC, 0x05, 0x00, 0x00,   // 1500 s
                0, 0, 0, 0, 0, 0, 0, 0));
        assertEquals(GPATTACHMENT_DEVICE_COMMAND_GET_BRUSHING_HISTORY_INFORMATION, parsed.command);
        GPAttachmentOfflineDeviceLog log = GPAttachmentDeviceCommand.serializeBrushingHistory(parsed.resultData);
        assertEquals(2, log.dataCount);
        assertEquals(1, log.dataIndex);
        assertEquals(0x15F5A2C3, log.timeStamp);
        assertEquals(1500, log.totalBrushTime);
        // A 17-byte array gives null rather than an entry.
        assertNull(GPAttachmentDeviceCommand.serializeBrushingHistory(new byte[17]));
    }

    @Test
    public void accelFramesGiveTwoOrThreeSamplesInG() {
        // Ten bytes follow the length: command 0x81, then nine signed bytes read as three x, y, z
        // samples in order.
        GPAttachmentNotifyParsedData three = GPAttachmentDeviceCommand.parseData(frame(0x0A, 0x81, 127, -128, 16, 0, 0, 0, -16, 64, 1));
        assertEquals(GPATTACHMENT_DEVICE_COMMAND_GET_ACCEL, three.command);
        List<GPAttachmentAccel> samples = GPAttachmentDeviceCommand.serializeAccelArray(three.resultData);
        assertEquals(3, samples.size());
        // Each byte is scaled by 8/127, so 127 gives exactly 8.0 and -128 gives about -8.063.
        assertEquals(8.0f, samples.get(0).x, 1e-5f);              // 127 = 8 g
        assertEquals(-128 / 127f * 8, samples.get(0).y, 1e-5f);   // signed
        assertEquals(16 / 127f * 8, samples.get(0).z, 1e-5f);     // about 1 g
        assertEquals(-16 / 127f * 8, samples.get(2).x, 1e-5f);
        assertEquals(1 / 127f * 8, samples.get(2).z, 1e-5f);

        GPAttachmentNotifyParsedData two = GPAttachmentDeviceCommand.parseData(frame(0x07, 0x81, 1, 2, 3, 4, 5, 6));
        assertEquals(2, GPAttachmentDeviceCommand.serializeAccelArray(two.resultData).size());
        // Seven data bytes give null even though the length byte matches them, while six and nine
        // data bytes give samples.
        assertNull(GPAttachmentDeviceCommand.parseData(frame(0x08, 0x81, 1, 2, 3, 4, 5, 6, 7)).resultData);

        // the array's own thresholds: under 6 bytes nothing, 6 to 8 two samples, 9 and more three
        assertEquals(0, GPAttachmentDeviceCommand.serializeAccelArray(new byte[5]).size());
        assertEquals(2, GPAttachmentDeviceCommand.serializeAccelArray(new byte[8]).size());
        assertEquals(3, GPAttachmentDeviceCommand.serializeAccelArray(new byte[9]).size());
    }

    @Test
    public void errorFrameNamesTheRefusedCommand() {
        // The byte after 0xFF is the refused command's code; here it is 0x05, the same code the
        // history header carries.
        GPAttachmentNotifyParsedData parsed = GPAttachmentDeviceCommand.parseData(frame(0x02, 0xFF, 0x05));
        assertEquals(GPATTACHMENT_DEVICE_COMMAND_ERROR, parsed.command);
        assertEquals(GPATTACHMENT_DEVICE_COMMAND_GET_BRUSHING_HISTORY, GPAttachmentDeviceCommand.serializeErrorCommand(parsed.resultData));
    }
}
