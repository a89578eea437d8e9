/*
 * Plain data holder for account details: a logging percentage, firmware and hardware version
 * strings, a URL string, and the parent and child entries of a family account.
 */
package com.valtelin.jp.gumplay.GPAttachmentSDK.GPAttachmentDB;

import java.util.ArrayList;

/*!
 * @class GPAttachmentAccountInfo
 * @abstract アカウントに関する情報を格納するクラス
 */
public class GPAttachmentAccountInfo
{
    public float logging_percentage;        //!< ログの割合
    public String ver_firm;                 //!< ファームウェアのバージョン
    public String ver_hard;                 //!< ハードウェアのバージョン
    public String infoImportant_url;
    public GPAttachmentUserInfo parent;     //!< ファミリーアカウントの親の情報
    /**
     * Starts as null rather than empty, so readers must check for null before iterating.
     */
    public ArrayList<GPAttachmentUserInfo> families = null;     //!< ファミリーアカウントの子供の情報
}
