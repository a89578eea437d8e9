/*
 * Declares an enum with no constants, so it has no values.
 */
package com.valtelin.jp.gumplay.GPAttachmentSDK.GPAttachment;

public enum GPATTACHMENT_DETECT_MODE {
    ;
}
