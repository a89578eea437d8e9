/*
 * Mutable x, y, z acceleration triple that init zeroes; clone copies the three floats, and because
 * the class is Cloneable the empty catch is never reached.
 */
package com.valtelin.jp.gumplay.GPAttachmentSDK.GPAttachment;

public class GPAttachmentAccel implements Cloneable {
    public float x;
    public float y;
    public float z;

    public void GPAttachmentAccel() {
        init();
    }

    public void init() {
        x = 0;
        y = 0;
        z = 0;
    }

    @Override
    public GPAttachmentAccel clone() {
        GPAttachmentAccel obj = null;
        try {
            obj = (GPAttachmentAccel) super.clone();
        } catch (CloneNotSupportedException e) {
        }
        return obj;
    }
}
