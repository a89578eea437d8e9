/*
 * Firmware upload states with codes 0 to 8 that follow declaration order, so getValue equals
 * ordinal for each of the nine constants. The enum only maps names to codes and enforces no order
 * of transitions between the states; callers must keep that order themselves.
 */
package com.valtelin.jp.gumplay.GPAttachmentSDK.GPAttachment;

public enum GPATTACHMENT_LOAD_FIRMWARE_STATUS {
    GPATTACHMENT_LOAD_FIRMWARE_STATUS_IS_READY              (0),
    GPATTACHMENT_LOAD_FIRMWARE_STATUS_REQUEST_UPLOADING     (1),
    GPATTACHMENT_LOAD_FIRMWARE_STATUS_READY_TO_UPLOADING    (2),
    GPATTACHMENT_LOAD_FIRMWARE_STATUS_NOW_UPLOADING         (3),
    GPATTACHMENT_LOAD_FIRMWARE_STATUS_FINISH_UPLOADING      (4),
    GPATTACHMENT_LOAD_FIRMWARE_STATUS_SUCCESS_UPLOADING     (5),
    GPATTACHMENT_LOAD_FIRMWARE_STATUS_FAILD_UPLOADING       (6),
    GPATTACHMENT_LOAD_FIRMWARE_STATUS_CANCEL_UPLOADING      (7),
    GPATTACHMENT_LOAD_FIRMWARE_STATUS_REQUEST_CANCEL_UPLOADING(8);

    private int value;

    GPATTACHMENT_LOAD_FIRMWARE_STATUS(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
