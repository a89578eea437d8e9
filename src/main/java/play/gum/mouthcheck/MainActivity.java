/*
 * Lists nearby attachments found by a scan and opens the check screen for the one tapped. onCreate
 * builds the adapter and list view before starting the scan, so discovery callbacks find both in
 * place. A tap records the chosen UUID and the scanning manager in Global, which
 * MouthCheckActivity reads to connect.
 */
package play.gum.mouthcheck;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.valtelin.jp.gum.common.R;
import com.valtelin.jp.gumplay.GPAttachmentSDK.GPAttachment.GPAttachment;
import com.valtelin.jp.gumplay.GPAttachmentSDK.GPAttachment.GPAttachmentManager;

public class MainActivity extends Activity {
	
	// デバイスの検出結果を一覧で表示
	private ListView lv;
	// ListView用アダプター(検出したneoアタッチメントの情報を保持する)
	private DeviceListAdapter deviceListAdapter;
	
	//  neoアタッチメントの接続処理用クラス
	private GPAttachmentManager attachmentManager;

	// neoアタッチメントを検出した場合のコールバック
	private GPAttachmentManager.AttachmentScanCallback attachmentScanCallback;
	
	// 全てのアクティビティで共有してるデータ
	private Global global;
	
	/**
	 * Created during construction on the main thread, so posted Runnables run on that thread and
	 * may touch the views.
	 */
	private Handler handler = new Handler();

		
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		global = (Global)getApplication();
		deviceListAdapter = new DeviceListAdapter(this);
		
		setView();
		startDeviceScan();

	}
	
	//　ViewにlistViewを追加
	private void setView(){
		
		setContentView(R.layout.activity_main);
		lv = (ListView) findViewById(R.id.listView);
		lv.setAdapter(deviceListAdapter);
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			// attachmentManager is read at tap time. It is set by startDeviceScan during onCreate,
			// so it is already assigned here.
			@Override
			public void onItemClick(final AdapterView<?> parent, final View view, final int position,
					long id) {
				// 選択されたneoアタッチメントのUUID
				global.attacmentID = deviceListAdapter.getUuid(position);
			
				// 接続処理を行うインスタンスをGlobalで管理する
				global.attachmentManager = attachmentManager;
				
				// 次の画面に遷移
				changeToDeviceActivity();
			}
		});
	}
	

	private void startDeviceScan(){
		attachmentScanCallback = new GPAttachmentManager.AttachmentScanCallback() {
			
			@Override
			public void didDiscoverNewAttachment(final GPAttachment attachment) {
				// The list update and view refresh are posted to the UI thread rather than done
				// in the scan callback.
				handler.post(new Runnable() {
					@Override
					public void run() {
						// updateList does not notify the adapter's observers, so after each append
						// the list is redrawn here with invalidateViews.
						deviceListAdapter.updateList(attachment.name,
													 attachment.uuid.toString(),
													 attachment.macAddress);
						lv.invalidateViews();
					}
				});
			}
		};

		// The manager is created after the callback, so startScan receives a ready callback, and
		// each discovered attachment adds one row.
		attachmentManager = new GPAttachmentManager(this);
		attachmentManager.startScan(attachmentScanCallback);
		

	}
	

	/**
	 * Starts the check screen without extras; that screen reads the UUID and manager from Global
	 * instead.
	 */
	public void changeToDeviceActivity(){
		Intent intent = new Intent(this, MouthCheckActivity.class);
		startActivity(intent);
	}



}
