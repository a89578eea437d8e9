/*
 * Two recognizer modes, normal and free, each carrying an int code (0 or 1) through getValue.
 */
package com.valtelin.jp.gumplay.GPAttachmentSDK.GPAttachment;

public enum GPATTACHMENT_AREA_MODE {
    GPATTACHMENT_AREA_MODE_NORMAL   (0),
    GPATTACHMENT_AREA_MODE_FREE     (1);

    private int value;

    GPATTACHMENT_AREA_MODE(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
