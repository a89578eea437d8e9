/*
 * Plain public-string holder for one user's id, icon, name, devices and exchange_at.
 */
package com.valtelin.jp.gumplay.GPAttachmentSDK.GPAttachmentDB;

public class GPAttachmentUserInfo {

    public String id_user;
    public String icon;
    public String name;
    public String devices;
    public String exchange_at;

}
