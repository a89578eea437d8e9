/*
 * Singleton holding one progress fragment shared by firmware download and upload. showDLProgress
 * shows it on the calling thread with a fixed download title. showUPProgress posts to the UI
 * thread and either retitles the fragment already showing with the current percent or creates and
 * shows a new one. closeProgress dismisses and clears it and reports whether anything was
 * dismissed. No progress is shown while the app is in background.
 */
package com.valtelin.jp.gum.common.Utils;

import android.app.Activity;

import com.valtelin.jp.gum.common.Handler.MyLifecycleHandler;
import com.valtelin.jp.gum.common.R;
import com.valtelin.jp.gum.common.fragment.GumProgressFragment;

public class FirmwareDialogs {
    private static final FirmwareDialogs instance = new FirmwareDialogs();
    private GumProgressFragment mGumProgress;

    private FirmwareDialogs() {
    }

    public static FirmwareDialogs getInstance() {
        return instance;
    }

    public boolean isProgressShow() {
        // Tests isHidden rather than isShowing, so a fragment that was created but never shown
        // still counts.
        return mGumProgress != null && !mGumProgress.isHidden();
    }

    public boolean closeProgress() {
        L.d("closeProgress");
        if (mGumProgress != null && mGumProgress.isShowing()) {
            mGumProgress.dismiss();
            mGumProgress = null;
            return true;
        }
        return false;
    }

    public void showDLProgress(Activity activity) {
        if (MyLifecycleHandler.isBackGround()) {
            return;
        }

        // An already-visible fragment, such as one showing upload progress, is left as is with its
        // title unchanged.
        if (mGumProgress != null && mGumProgress.isShowing()) {
            return;
        }

        mGumProgress = new GumProgressFragment();
        mGumProgress.setTitle(activity.getString(R.string.firmware_download));
        mGumProgress.setCancelable(false);

        // The new fragment is already stored, so a later closeProgress finds it, but returns false
        // since it never showed.
        if (activity.isFinishing()) {
            return;
        }
        mGumProgress.show(activity.getFragmentManager(), GumProgressFragment.class.getName());
    }

    public void showUPProgress(final Activity activity, final float proccess) {
        if (MyLifecycleHandler.isBackGround()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mGumProgress != null && mGumProgress.isShowing()) {
                    // The percent is cut to an int before formatting, so 42.9f shows as 42.
                    mGumProgress.setTitle(String.format(activity.getString(R.string.firmware_upload), (int) proccess));
                    return;
                }

                mGumProgress = new GumProgressFragment();
                mGumProgress.setTitle(String.format(activity.getString(R.string.firmware_upload), (int) proccess));
                mGumProgress.setCancelable(false);

                if (activity.isFinishing()) {
                    return;
                }

                mGumProgress.show(activity.getFragmentManager(), GumProgressFragment.class.getName());
            }
        });
    }
}
