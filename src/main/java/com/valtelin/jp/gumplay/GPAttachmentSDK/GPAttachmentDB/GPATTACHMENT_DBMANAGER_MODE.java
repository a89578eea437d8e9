/*
 * Numbered server modes whose selected value tells GPAttachmentDBManager.getBaseURL which base
 * address to use.
 */
package com.valtelin.jp.gumplay.GPAttachmentSDK.GPAttachmentDB;

public enum GPATTACHMENT_DBMANAGER_MODE {
    RTM(0),
    DEBUG1(1),
    DEBUG2(2);


    private int value;

    private GPATTACHMENT_DBMANAGER_MODE(int value)
    {
        this.value = value;
    }

    public int getValue() { return this.value; }
}
