/*
 * Process-wide singleton for the Bluetooth dialogs: a prompt leading to system Bluetooth settings,
 * a "not connected" alert with reconnect and cancel, and a connecting progress fragment. The alert
 * and progress fragments are kept in fields, so only one of each shows and the close methods can
 * reach it. The show methods do nothing while MyLifecycleHandler reports the app in background,
 * and they post the fragment work to the activity's UI thread.
 */
package com.valtelin.jp.gum.common.Utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import com.valtelin.jp.gum.common.Handler.MyLifecycleHandler;
import com.valtelin.jp.gum.common.R;
import com.valtelin.jp.gum.common.fragment.DialogNotConnect;
import com.valtelin.jp.gum.common.fragment.GumProgressFragment;

public class BluetoothDialogs {
    private static final BluetoothDialogs instance = new BluetoothDialogs();
    /**
     * Cleared after dismissal, so the next showProgress builds a fresh fragment; mDialog, by
     * contrast, is created once and reused.
     */
    private GumProgressFragment mProgress;
    private DialogNotConnect mDialog;

    private BluetoothDialogs() {

    }

    public static BluetoothDialogs getInstance() {
        return instance;
    }

    /**
     * The context is cast to Activity, so passing any other Context fails with ClassCastException.
     */
    public void showDisableBluetoothDialog(final Context context) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Utils.makeAlert((Activity) context, "3", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The positive button opens the system Bluetooth settings screen; both
                        // buttons then dismiss the alert.
                        Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
                        context.startActivity(intent);
                        dialog.dismiss();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
            }
        });
    }

    public void showFailAlert(final Activity activity, final OnBluetoothDialogListener onBluetoothDialogListener) {
        if (MyLifecycleHandler.isBackGround()) {
            return;
        }

        if (mDialog == null) {
            mDialog = new DialogNotConnect();
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The isShowing guard stops a second copy of the reused fragment from being shown.
                if (activity.isFinishing() || mDialog.isShowing()) {
                    return;
                }

                mDialog.show(activity.getFragmentManager(), DialogNotConnect.class.getName());
                mDialog.setCancelable(false);
                // Set on each show, so the listener from the most recent caller receives the
                // buttons.
                mDialog.setNotConnectDialog(new DialogNotConnect.NotConnectDialog() {
                    @Override
                    public void onReconnect() {
                        // Reconnect dismisses the alert before notifying; cancel leaves dismissing
                        // to the listener.
                        mDialog.dismiss();
                        onBluetoothDialogListener.onReconnect();
                    }

                    @Override
                    public void onCancel() {
                        onBluetoothDialogListener.onCancel();
                    }
                });
            }
        });

    }

    /**
     * Keeps the instance, so a later showFailAlert shows the same fragment again.
     */
    public void closeFailAlert() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    /**
     * Runs on the caller's thread, unlike showProgress, and does nothing unless the fragment is
     * currently showing.
     */
    public void closeProgress() {
        L.d("progress close");
        if (mProgress != null && mProgress.isShowing()) {
            L.d("progress close");
            mProgress.dismiss();
            mProgress = null;
        }
    }

    /**
     * Same steps as closeProgress().
     */
    public void closeProgress(Activity activity) {
        L.d("progress close");
        if (mProgress != null && mProgress.isShowing()) {
            L.d("progress close");
            mProgress.dismiss();
            mProgress = null;
        }
    }

    public void showProgress(final Activity activity) {
        if (MyLifecycleHandler.isBackGround()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Created lazily on the UI thread inside the posted runnable.
                if (mProgress == null) {
                    mProgress = new GumProgressFragment();
                }

                if (activity.isFinishing() || mProgress.isShowing()) {
                    return;
                }

                mProgress.show(activity.getFragmentManager(), GumProgressFragment.class.getName());
                // Title and cancelability are applied right after show() on the same fragment.
                mProgress.setTitle(activity.getString(R.string.progless_dialog_connect_device));
                mProgress.setCancelable(false);
            }
        });
    }

    public interface OnBluetoothDialogListener {
        void onReconnect();

        void onCancel();

    }
}
