/*
 * Holds the server base URL and the web-view pages built from it as static fields. initURLs must
 * run before any of them are read, because they stay null until then.
 */
package com.valtelin.jp.gum.common.Utils;

import com.valtelin.jp.gumplay.GPAttachmentSDK.GPAttachmentDB.GPATTACHMENT_DBMANAGER_MODE;

public class URLs {

	public static GPATTACHMENT_DBMANAGER_MODE mode = GPATTACHMENT_DBMANAGER_MODE.RTM;
	public static String BASE_URL;
	public static String IN_URL;
	public static String MOUTH_LOG_URL;
	public static String SETTINGS_ACCOUNT;
	public static String SETTINGS_TERMS_OF_USE;
	public static String NEWS_INFO_URL;
	
	/**
	 * Each page appends a fixed path to the base; a base of "B" gives IN_URL
	 * "B/system/webview/intro/".
	 */
	public static void initURLs(String dbbaceUrl) {
		BASE_URL = dbbaceUrl;
	    IN_URL = BASE_URL+"/system/webview/intro/";
        MOUTH_LOG_URL = BASE_URL+"/system/webview/mouthlog/";
        SETTINGS_ACCOUNT = BASE_URL+"/system/webview/menu/";
        SETTINGS_TERMS_OF_USE = BASE_URL+"/system/webview/menu/agreement.php";
        NEWS_INFO_URL = BASE_URL+"/system/webview/menu/account/info_index.php";
	}
}
