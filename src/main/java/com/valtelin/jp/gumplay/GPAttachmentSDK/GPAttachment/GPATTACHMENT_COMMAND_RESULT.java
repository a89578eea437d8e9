/*
 * Result codes for attachment commands: 0 means success, and 1 to 3 are distinct failure kinds,
 * each read through getValue.
 */
package com.valtelin.jp.gumplay.GPAttachmentSDK.GPAttachment;

public enum GPATTACHMENT_COMMAND_RESULT {
    COMMAND_RESULT_SUCCESS          (0x0000),
    COMMAND_RESULT_FAIL             (0x0001),
    COMMAND_RESULT_STATUS_ERROR     (0x0002),
    COMMAND_RESULT_PARAMETER_ERROR  (0x0003);

    private int value;

    GPATTACHMENT_COMMAND_RESULT(int value) {
        this.value = value;
    }
    public int getValue() {
        return value;
    }
}
