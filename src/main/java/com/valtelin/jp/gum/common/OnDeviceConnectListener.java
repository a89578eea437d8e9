/*
 * Callback handed the GPAttachment once a device connection is made.
 */
package com.valtelin.jp.gum.common;

import com.valtelin.jp.gumplay.GPAttachmentSDK.GPAttachment.GPAttachment;

public interface OnDeviceConnectListener {
    void onConnect(GPAttachment mGPAttachment);
}
