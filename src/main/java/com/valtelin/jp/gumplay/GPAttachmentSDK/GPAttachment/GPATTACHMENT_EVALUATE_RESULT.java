/*
 * Four brushing grades with codes 0 to 3 that follow declaration order, so getValue equals ordinal
 * for every constant.
 */
package com.valtelin.jp.gumplay.GPAttachmentSDK.GPAttachment;

public enum GPATTACHMENT_EVALUATE_RESULT {
    GPATTACHMENT_EVALUATE_RESULT_NO_BRUSH   (0),
    GPATTACHMENT_EVALUATE_RESULT_BAD_BRUSH  (1),
    GPATTACHMENT_EVALUATE_RESULT_GOOD_BRUSH (2),
    GPATTACHMENT_EVALUATE_RESULT_BEST_BRUSH (3);

    private int value;

    GPATTACHMENT_EVALUATE_RESULT(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
