package com.valtelin.jp.gumplay.GPAttachmentSDK.GPAttachment;

/**
 * Commands for the attachment, each with a code from getValue. Every code lies in 0x01 to 0x12, so
 * it fits in a single unsigned byte without truncation.
 */
public enum GPATTACHMENT_DEVICE_COMMAND {
    GPATTACHMENT_DEVICE_COMMAND_START_ACCEL                     (0x01),
    GPATTACHMENT_DEVICE_COMMAND_STOP_ACCEL                      (0x02),
    GPATTACHMENT_DEVICE_COMMAND_START_BRUSHING                  (0x03),
    GPATTACHMENT_DEVICE_COMMAND_FINISH_BRUSHING                 (0x04),
    GPATTACHMENT_DEVICE_COMMAND_GET_BRUSHING_HISTORY            (0x05),
    GPATTACHMENT_DEVICE_COMMAND_DELETE_BRUSHING_HISTORY         (0x06),
    GPATTACHMENT_DEVICE_COMMAND_SET_BRUSHING_SEQUENCE           (0x07),
    GPATTACHMENT_DEVICE_COMMAND_SET_BRUSHING_TIME               (0x08),
    GPATTACHMENT_DEVICE_COMMAND_START_UPLOAD_FIRMWARE           (0x09),
    GPATTACHMENT_DEVICE_COMMAND_FINISH_UPLOAD_FIRMWARE          (0x0A),
    GPATTACHMENT_DEVICE_COMMAND_CANCEL_UPLOAD_FIRMWARE          (0x0B),
    GPATTACHMENT_DEVICE_COMMAND_GET_ACCEL                       (0x0C),
    GPATTACHMENT_DEVICE_COMMAND_GET_BRUSHING_RESULT             (0x0D),
    GPATTACHMENT_DEVICE_COMMAND_GET_BRUSHING_HISTORY_INFORMATION(0x0E),
    GPATTACHMENT_DEVICE_COMMAND_5PACKET_UPLOAD_FIRMWARE         (0x0F),
    /**
     * Codes from 0x10 upward are named as error replies rather than requests.
     */
    GPATTACHMENT_DEVICE_COMMAND_ERROR                           (0x10),
    GPATTACHMENT_DEVICE_COMMAND_PACKET_SIZE_ERROR               (0x11),
    GPATTACHMENT_DEVICE_COMMAND_UNKNOWN_ERROR                   (0x12);

    private int value;

    GPATTACHMENT_DEVICE_COMMAND(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
