/*
 * Application-wide state through which MainActivity hands the chosen attachment ID and its manager
 * to MouthCheckActivity.
 */
package play.gum.mouthcheck;

import android.app.Application;

import com.valtelin.jp.gumplay.GPAttachmentSDK.GPAttachment.GPAttachmentManager;

public class Global extends Application {

	//  neoアタッチメントの接続処理用クラス
	public GPAttachmentManager attachmentManager;

	// neoアタッチメントのID
	public String attacmentID;

}
