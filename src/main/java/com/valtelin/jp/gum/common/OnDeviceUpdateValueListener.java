/*
 * Callback handed the GPAttachment whose values have just been updated.
 */
package com.valtelin.jp.gum.common;

import com.valtelin.jp.gumplay.GPAttachmentSDK.GPAttachment.GPAttachment;

public interface OnDeviceUpdateValueListener {
    void onDeviceUpdateValue(GPAttachment mGPAttachment);
}
