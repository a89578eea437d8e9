/*
 * Hosts the mouth check drawing view, ties it to a Bluetooth attachment managed by GumApplication,
 * and runs a firmware update flow. Each onResume builds a fresh MouthCheckView, adds it to the
 * container and then connects. onPause, onStop and onDestroy stop and remove the view, and onPause
 * also disconnects and unregisters the listener. Once connected, onConnect switches the attachment
 * to free mode, stops streaming and hands it to the view. For a firmware update, onFirmwareUpdate
 * downloads to tmp.bin in the app files directory, and postExecute passes that file to
 * GumApplication to upload; the upload and failure callbacks then drive the progress dialogs and
 * alerts.
 */
package com.valtelin.jp.gum.common.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valtelin.jp.gum.common.R;
import com.valtelin.jp.gum.common.Utils.AsyncFileLoader;
import com.valtelin.jp.gum.common.Utils.BluetoothDialogs;
import com.valtelin.jp.gum.common.Utils.FirmwareDialogs;
import com.valtelin.jp.gum.common.Utils.L;
import com.valtelin.jp.gum.common.Utils.Utils;
import com.valtelin.jp.gum.common.application.GumApplication;
import com.valtelin.jp.gumplay.GPAttachmentSDK.GPAttachment.GPAttachment;

import java.io.File;

import play.gum.mouthcheck.MouthCheckView.MouthCheckView;

public class MouthCheckFragment extends Fragment
        implements
        GumApplication.OnBluetoothListener,
        AsyncFileLoader.AsyncTaskCallback {
    /**
     * Parent layout that the MouthCheckView is added to on each resume and removed from in
     * stopView.
     */
    private RelativeLayout mCheckContainer;

    //MOUTH_CHECK VIEW
    private MouthCheckView mMouthCheckView;
    /**
     * Static, so every instance shares one value. Both newInstance and onAttach overwrite it, and
     * all dialogs, application lookups and file paths in this class go through it.
     */
    private static Activity mParentActivity;
    /**
     * Menu controller supplied by the host. Every call on it is guarded against null.
     */
    private OnMenuClickListener mOnMenuClickListener;
    public void setOnMenuClickListener(OnMenuClickListener onMenuClickListener) {
        mOnMenuClickListener = onMenuClickListener;
    }

    public MouthCheckFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     * @param parentActivity
     * @return A new instance of fragment MouthCheckFragment.
     */
    public static MouthCheckFragment newInstance(Activity parentActivity) {
        MouthCheckFragment fragment = new MouthCheckFragment();
        Bundle args = new Bundle();
        // The activity goes into the static field rather than the arguments bundle, which stays
        // empty.
        mParentActivity = parentActivity;
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mParentActivity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_mouth_check, container, false);
        if (rootView != null) {
            mCheckContainer = (RelativeLayout)rootView.findViewById(R.id.check_container);

            ImageView imageView = (ImageView)rootView.findViewById(R.id.home_menu_button);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mOnMenuClickListener != null) {
                        mOnMenuClickListener.onMenuClick();
                    }
                }
            });

            // A press while the menu is open and not animating closes the menu through onMenuClick
            // and consumes the touch. Any other touch returns false, so it is not consumed here.
            rootView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    boolean ret = false;
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        if (mOnMenuClickListener != null
                                && mOnMenuClickListener.IsOpenMenu()
                                && !mOnMenuClickListener.IsAnimation()) {
                            mOnMenuClickListener.onMenuClick();
                            ret = true;
                        }
                    }

                    return ret;
                }
            });

        }
        return rootView;
    }

    @Override
    public void onStop() {
        super.onStop();
        L.d("MouthCheckFragment.onStop");
        stopView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        L.d("MouthCheckFragment.onDestroy");
        stopView();
    }

    @Override
    public void onPause() {
        super.onPause();
        L.d("MouthCheckFragment.onPause");
        stopView();
        // Pairs with bluetoothConnect in onResume: while paused, the connection is dropped and
        // this fragment gets no Bluetooth callbacks.
        GumApplication gap = (GumApplication)mParentActivity.getApplication();
        gap.disconnect();
        gap.removeBluetoothListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        L.d("MouthCheckFragment.onResume");

        // A new view is made on every resume, because stopView removed the previous one from the
        // container.
        mMouthCheckView = new MouthCheckView(mParentActivity.getApplicationContext());
        mCheckContainer.addView(mMouthCheckView);

        final GumApplication gap = (GumApplication)mParentActivity.getApplication();
        // After a failed firmware update, the firmware progress is closed and alert "11" is shown.
        // Connecting waits until its button is pressed.
        if (gap.IsFirmwareFail()) {
            FirmwareDialogs.getInstance().closeProgress();
            Utils.makeAlert(mParentActivity, "11", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    bluetoothConnect();
                }
            }, null);
        } else {
            bluetoothConnect();
        }
    }

    /**
     * Called from onPause, onStop and onDestroy. The field is never cleared, so later calls repeat
     * stopDraw and the removal on the same view.
     */
    private void stopView() {
        if (mMouthCheckView != null) {
            mMouthCheckView.stopDraw();
            mCheckContainer.removeView(mMouthCheckView);
        }
    }

    /**
     * Handles three cases. If not connected, it shows the Bluetooth progress, registers this
     * listener and starts connecting, and the view is set up later in onConnect. If connected but
     * not streaming, it registers and hands the current attachment to the view at once. If
     * connected and streaming, it does neither. In every case it enables reconnection in
     * GumApplication.
     */
    private void bluetoothConnect() {
        GumApplication gap = (GumApplication)mParentActivity.getApplication();
        if (gap.isConnect() == false) {
            BluetoothDialogs.getInstance().showProgress(mParentActivity);
            gap.addBluetoothListener(this);
            gap.connect();
        } else if (gap.isStreaming() == false) {
            gap.addBluetoothListener(this);
            // The tutorial is shown only while Utils reports that it has not yet been seen.
            mMouthCheckView.displayTutorial = !Utils.isTutorialMouthCheck(mParentActivity.getApplicationContext());
            mMouthCheckView.setAttachment(gap.getGPAttachment());
        }
        gap.setReconnect(true);
    }

    @Override
    public void onDisableBluetooth() {
        BluetoothDialogs.getInstance().closeProgress(mParentActivity);
        BluetoothDialogs.getInstance().showDisableBluetoothDialog(mParentActivity);
    }

    @Override
    public void onConnectFail() {
        L.d("onConnectFail");
        BluetoothDialogs.getInstance().closeProgress(mParentActivity);
        // The fail alert's reconnect choice runs bluetoothConnect again, and its cancel choice
        // does nothing.
        BluetoothDialogs.getInstance().showFailAlert(mParentActivity, new BluetoothDialogs.OnBluetoothDialogListener() {
            @Override
            public void onReconnect() {
                bluetoothConnect();
            }

            @Override
            public void onCancel() {
            }
        });
    }

    @Override
    public void onConnectTimeout() {
        L.d("onConnectTimeout");
        BluetoothDialogs.getInstance().closeProgress(mParentActivity);
        // Handled the same way as onConnectFail.
        BluetoothDialogs.getInstance().showFailAlert(mParentActivity, new BluetoothDialogs.OnBluetoothDialogListener() {
            @Override
            public void onReconnect() {
                bluetoothConnect();
            }

            @Override
            public void onCancel() {}
        });
    }

    @Override
    public void onConnect(GPAttachment attachment) {
        BluetoothDialogs.getInstance().closeProgress(mParentActivity);
        // The attachment is put in free mode and streaming is stopped before the attachment is
        // handed to the view.
        attachment.setFreeModeEnable();
        GumApplication gap = (GumApplication)mParentActivity.getApplication();
        gap.stopStreaming();

        mMouthCheckView.displayTutorial = !Utils.isTutorialMouthCheck(mParentActivity.getApplicationContext());
        mMouthCheckView.setAttachment(attachment);
    }

    @Override
    public void onUpdateValue(GPAttachment att) {

    }

    @Override
    public void onReConnect() {
        // Shows the Bluetooth progress again. In this class it is closed by onConnect,
        // onConnectFail, onConnectTimeout, onDisableBluetooth and onFirmwareUpdate.
        BluetoothDialogs.getInstance().showProgress(mParentActivity);
    }

    @Override
    public void onFirmwareUpdate(String url, final int vattery) {
        BluetoothDialogs.getInstance().closeProgress(mParentActivity);
        String outputFilePath = mParentActivity.getFilesDir().getPath();
        // postExecute rebuilds this same path for the upload, and both postExecute and
        // didGetFirmwareUploadResult delete the file by the name tmp.bin.
        File outputFile = new File(outputFilePath, "tmp.bin");

        // Stored in a field so that the background thread started from the alert can run it.
        afl = new AsyncFileLoader(url, outputFile, this);

        // The positive button of alert "9" starts the download, and the negative button calls
        // debugFirmwareConecct instead.
        Utils.makeAlert(mParentActivity, "9", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The download runs only when vattery is above 20. With 21 the thread starts; with
                // 20, alert "10" is shown and its button finishes the activity.
                if (vattery > 20) {
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            afl.execute();
                        }
                    });
                    // The download progress is shown before the thread starts, and postExecute
                    // closes it.
                    FirmwareDialogs.getInstance().showDLProgress(mParentActivity);
                    thread.start();
                } else {
                    Utils.makeAlert(mParentActivity, "10", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            mParentActivity.finish();
                        }
                    }, null);
                }
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                GumApplication gap = (GumApplication)mParentActivity.getApplication();
                gap.debugFirmwareConecct();
            }
        });
    }

    @Override
    public void didGetFirmwareUploadResult(float proccess) {
        // A value of -1 marks the end of the upload. Any other value is passed to the upload
        // progress dialog as the current amount.
        if (proccess != -1) {
            FirmwareDialogs.getInstance().showUPProgress(mParentActivity, proccess);
        } else {
            FirmwareDialogs.getInstance().closeProgress();
            // The temporary firmware file is removed before the result alert is shown.
            mParentActivity.deleteFile("tmp.bin");
            // The alert is posted with runOnUiThread. Pressing its button opens the Bluetooth fail
            // alert, whose reconnect choice calls bluetoothConnect.
            mParentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Utils.makeAlert(mParentActivity, "12", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    BluetoothDialogs.getInstance().showFailAlert(mParentActivity, new BluetoothDialogs.OnBluetoothDialogListener() {
                                        @Override
                                        public void onReconnect() {
                                            bluetoothConnect();
                                        }

                                        @Override
                                        public void onCancel() {
                                        }
                                    });
                                }
                            }, null);
                }
            });
        }
    }

    @Override
    public void onFirmwareFail(final String errorId) {
        // The work is posted to the UI thread. The alert is chosen by errorId, and its button
        // reconnects.
        mParentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FirmwareDialogs.getInstance().closeProgress();
                Utils.makeAlert(mParentActivity, errorId, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        bluetoothConnect();
                    }
                }, null);
            }
        });
    }

    /**
     * Assigned in onFirmwareUpdate and null until the first update request.
     */
    private AsyncFileLoader afl;

    @Override
    public void preExecute() {
    }

    /**
     * Receives the download result. On false it deletes the partial tmp.bin and stops; on true it
     * hands the downloaded file to startFirmwareUpdate. The progress is closed in both cases.
     */
    @Override
    public void postExecute(boolean flg) {
        FirmwareDialogs.getInstance().closeProgress();
        if (!flg) {
            mParentActivity.deleteFile("tmp.bin");
            return;
        }

        GumApplication gap = (GumApplication)mParentActivity.getApplication();
        // Rebuilds the same files-directory path used for outputFile in onFirmwareUpdate.
        gap.startFirmwareUpdate(mParentActivity.getFilesDir().getPath() + "/tmp.bin");
    }

    @Override
    public void cancel() {
    }
}
