/*
 * Scans for attachment devices, lists those found and returns the tapped device's name to the
 * caller. onResume takes the shared GPAttachmentManager from the application and shows a dialog
 * whose reconnect action starts a scan with a 5-second timeout posted on mHandler. Each discovery
 * arrives in didDiscoverNewAttachment, which clears isViewDialog and adds the device on the UI
 * thread. If the timeout fires with nothing found, scanning stops and the dialog is offered again.
 * Tapping a row saves the name under device_name and returns the callback name, result JSON and a
 * device_connect flag before finishing.
 */
package com.valtelin.jp.gum.common.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.valtelin.jp.gum.common.R;
import com.valtelin.jp.gum.common.Utils.BluetoothDialogs;
import com.valtelin.jp.gum.common.Utils.L;
import com.valtelin.jp.gum.common.Utils.SharedPreferenceUtil;
import com.valtelin.jp.gum.common.adapter.DeviceListAdapter;
import com.valtelin.jp.gum.common.application.GumApplication;
import com.valtelin.jp.gumplay.GPAttachmentSDK.GPAttachment.GPAttachment;
import com.valtelin.jp.gumplay.GPAttachmentSDK.GPAttachment.GPAttachmentManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * デバイス一覧
 *
 */
public class DeviceListViewActivity extends Activity implements GPAttachmentManager.AttachmentScanCallback {

    /** DeviceListAdapter */
    private DeviceListAdapter deviceListAdapter;

    /** ListView */
    private ListView lv;

    /** GPAttachmentManager */
    private GPAttachmentManager mBluetoothManager;

    /** Handler */
    private Handler mHandler = new Handler();

    /** callbackFunction */
    private String callbackFunction;

    /** Activity */
    private Activity mActivty;

    /** タイムアウト時に失敗ダイアログを表示するか */
    private boolean isViewDialog = false;
    
    private GPAttachment mAttachment;
    
    /**
     * True once a scan has started since the last onResume; onPause only stops scanning and
     * disconnects when it is set.
     */
    private boolean isConnectStart = false;

    /**
     * 初期化時処理
     * 
     * @param savedInstanceState
     *            保存済みのステータス
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_devicelistview);

        // Kept so the anonymous listeners and the timeout runnable can reach this activity.
        mActivty = this;
        deviceListAdapter = new DeviceListAdapter(this);

        TextView back = (TextView) findViewById(R.id.back_button);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        lv = (ListView) findViewById(R.id.listview_activity);

        lv.setAdapter(deviceListAdapter);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String deviceName = deviceListAdapter.getName(position);

                // The data extra has the form
                // {"result":{"errorCode":0,"errorMessage":"","selected":<name>}}.
                JSONObject jobj = new JSONObject();
                JSONObject resolut = new JSONObject();
                try {
                    jobj.put("errorCode", 0);
                    jobj.put("errorMessage", "");
                    jobj.put("selected", deviceName);
                    resolut.put("result", jobj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                SharedPreferenceUtil sharedPreferenceUtil = new SharedPreferenceUtil(
                        mActivty.getApplicationContext());
                // Uses the application context so the write does not depend on this activity's
                // lifetime.
                sharedPreferenceUtil.set("device_name", deviceName);

                Intent data = new Intent();
                // Echoes back the callback string read from the launching intent in onCreate; it
                // is null if the caller sent none.
                data.putExtra("callback", callbackFunction);
                data.putExtra("data", resolut.toString());
                data.putExtra("device_connect", true);
                setResult(RESULT_CANCELED, data);

                finish();
            }
        });
        // Read once in onCreate; the click handler uses it later.
        callbackFunction = getIntent().getStringExtra("callback");
    }

    /**
     * 再開時処理
     */
    @Override
    protected void onResume() {
        super.onResume();
        GumApplication gap = (GumApplication) getApplication();
        // Fetched again on each resume because onPause clears the field.
        mBluetoothManager = gap.getGPAttachmentManager();
        
        // Reset so that a pause with no scan does not call stopScan or disconnectAttachment.
        isConnectStart = false;
        
        // No scan starts until the user picks reconnect; cancel leaves the list empty.
        BluetoothDialogs.getInstance().showFailAlert(mActivty, new BluetoothDialogs.OnBluetoothDialogListener() {
            @Override
            public void onReconnect() {
                startScan();
            }

            @Override
            public void onCancel() {

            }
        });
        
    }

    /**
     * 切替時処理
     */
    @Override
    public void onPause() {
        super.onPause();
        // The pending timeout is cancelled first so it cannot run after mBluetoothManager is set
        // to null below.
        mHandler.removeCallbacks(mBluetoothDelayRunnable);
        if (mBluetoothManager != null) {
            if (isConnectStart) {
                mBluetoothManager.stopScan();
                mBluetoothManager.disconnectAttachment();
            }
            // Cleared here and fetched again in the next onResume.
            mBluetoothManager = null;
        }
        // The list is emptied so the next resume shows only fresh scan results.
        deviceListAdapter.resetList();
        deviceListAdapter.notifyDataSetChanged();
    }

    /**
     * スキャン開始
     */
    private void startScan() {
        isViewDialog = true;
        isConnectStart = true;
        mBluetoothManager.startScan(this);
        // For example, a scan started at 0 s that finds nothing by 5 s is stopped and the dialog
        // is shown again.
        mHandler.postDelayed(mBluetoothDelayRunnable, 5000L);
    }

    /**
     * スキャンタイムアウト処理
     */
    private Runnable mBluetoothDelayRunnable = new Runnable() {
        @Override
        public void run() {
            // Does nothing once the activity is finishing.
            if (!mActivty.isFinishing()) {
                // Removes any other pending copies of this runnable, such as ones posted by
                // repeated reconnects.
                mHandler.removeCallbacks(mBluetoothDelayRunnable);
                L.d("time out");
                // If a device was found, the scan keeps running and no dialog is shown.
                if (isViewDialog) {
                    mBluetoothManager.stopScan();
                    BluetoothDialogs.getInstance().showFailAlert(mActivty, new BluetoothDialogs.OnBluetoothDialogListener() {
                        @Override
                        public void onReconnect() {
                            startScan();
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                }
            }
        }
    };

    /**
     * AttachmentScanCallback
     */
    @Override
    public void didDiscoverNewAttachment(final GPAttachment attachment) {
        // Cleared before the UI update is posted, so even the first discovery stops the timeout
        // dialog.
        isViewDialog = false;
        // The adapter and view are changed only on the UI thread, whichever thread delivers the
        // discovery.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Each discovery is passed to the adapter as a name, a UUID string and a MAC
                // address.
                deviceListAdapter.updateList(attachment.name, attachment.uuid.toString(), attachment.macAddress);
                if (lv != null) {
                    lv.invalidateViews();
                }
            }
        });
    }
}
