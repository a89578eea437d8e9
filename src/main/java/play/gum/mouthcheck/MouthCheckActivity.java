/*
 * Shows the mouth-check view and keeps an attachment connected while the screen is in the
 * foreground. onResume restarts drawing and requests a connection for the ID stored in Global. On
 * connect the attachment is prepared, and once preparing finishes it is handed to the view.
 * onPause stops drawing and disconnects, so each return to the foreground runs a fresh connect and
 * prepare cycle. Global must already hold the manager and ID set by MainActivity.
 */
package play.gum.mouthcheck;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.RelativeLayout;

import com.valtelin.jp.gum.common.R;
import com.valtelin.jp.gumplay.GPAttachmentSDK.GPAttachment.GPAttachment;
import com.valtelin.jp.gumplay.GPAttachmentSDK.GPAttachment.GPAttachmentManager;

import play.gum.mouthcheck.MouthCheckView.MouthCheckView;

public class MouthCheckActivity extends Activity {

	private MouthCheckView mouthCheckView;
	
	// neoアタッチメントの接続通知のコールバック
	private GPAttachmentManager.AttachmentConnectedCallback attachmentConnectedCallback;
	
	private GPAttachment.AttachmentPreparingCallback attachmentPreparingCallback;
	
	// 接続されたneoアタッチメントのオブジェクト
	private GPAttachment connectedAttachment;
	
	private Global global;
	
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("DEBUG_CODE", "MouthCheckActivity.onCreate");

		global = (Global)getApplication();
		
		setContentView(R.layout.activity_check);
		
		RelativeLayout checkContainer = (RelativeLayout)findViewById(R.id.check_container);
		
		mouthCheckView = new MouthCheckView(this);
		
		mouthCheckView.displayTutorial = true;

		checkContainer.addView(mouthCheckView);
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Drawing that onPause stopped starts again while the surfaces stay.
		mouthCheckView.startDraw();
		connectDevice();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Log.d("DEBUG_CODE", "MouthCheckActivity.onPause");
		mouthCheckView.stopDraw();
		// Disconnects by the stored ID whether or not a connection was ever reported.
		global.attachmentManager.disconnectAttachmentByID(global.attacmentID);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d("DEBUG_CODE", "MouthCheckActivity.onDestroy");
		// connectedAttachment is set only in didConnectAttachment, so this disconnect runs only
		// after a connection was reported.
		if (connectedAttachment != null){
			global.attachmentManager.disconnectAttachmentByID(global.attacmentID);
			connectedAttachment = null;
		}
	}
	
	
	private void connectDevice(){

		// neoアタッチメントの接続通知のコールバック
		attachmentConnectedCallback =new GPAttachmentManager.AttachmentConnectedCallback() {
			
			@Override
			public void didFailToConnectAttachment(GPAttachment attachment) {
			}
			
			@Override
			public void didDisconnectAttachment(GPAttachment attachment) {
			}
			
			// attachmentPreparingCallback is assigned below, after this object is built but before
			// connectAttachmentByID runs, so the field is set by the time this method is called.
			@Override
			public void didConnectAttachment(GPAttachment attachment) {
				connectedAttachment = attachment;
				connectedAttachment.prepareToUse(attachmentPreparingCallback);
			}
		};
		
		// neoアタッチメントの準備通知のコールバック
		attachmentPreparingCallback =new GPAttachment.AttachmentPreparingCallback() {

			// Runs after prepareToUse completes, and only then does the view receive the
			// attachment.
			@Override
			public void didFinishPreparingToUse() {
				Log.d("DEBUG_CODE", "didFinishPreparingToUse");
				mouthCheckView.setAttachment(connectedAttachment);
			}
		};
		
		// Each onResume builds both callbacks anew and replaces the old ones before asking for the
		// connection again.
		global.attachmentManager.connectAttachmentByID(global.attacmentID, this, attachmentConnectedCallback);
	

	}

}
