/*
 * Two-state result for a database manager call, with 0 for success and 1 for failure, read through
 * getValue.
 */
package com.valtelin.jp.gumplay.GPAttachmentSDK.GPAttachment;

public enum GPATTACHMENT_DBMANAGER_RESULT_CODE {
    GPATTACHMENT_DBMANAGER_RESULT_SUCCESS       (0x0000),
    GPATTACHMENT_DBMANAGER_RESULT_FAIL          (0x0001);

    private int value;

    GPATTACHMENT_DBMANAGER_RESULT_CODE(int value) {this.value = value;}
    public int getValue() {
        return value;
    }
}
