/*
 * Plain holder for peripheral device information, with a battery level that stays -1 until
 * assigned.
 */
package com.valtelin.jp.gumplay.GPAttachmentSDK.GPAttachment;

/*
* 接続するペリフェラルのデバイス情報を格納するクラスです。
*/
public class GPAttachmentDeviceInfo {
	public String firmwareRevisionString;
	public String hardwareRevisionString;
	public String modelNumberString;
	public String manufacturerName;
	public int batteryLevel = -1;
}
