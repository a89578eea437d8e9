/*
 * Shows a cancelable, full-screen, transparent dialog with a spinning image and an optional text
 * label as a busy indicator. Both show and onCreateDialog raise the isShow flag, and onDetach
 * lowers it, so isShowing tells whether the dialog is up. The label can be set before or after the
 * dialog exists: setTitle stores the text, and onCreateDialog applies any stored value when it
 * builds the views.
 */
package com.valtelin.jp.gum.common.fragment;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtelin.jp.gum.common.R;
import com.valtelin.jp.gum.common.Utils.L;

import java.lang.reflect.Field;

/**
 * Create a circle progressbar with the specified title text.
 */
public class GumProgressFragment extends DialogFragment {
    /**
     * Read through isShowing. It is true from show or dialog creation until onDetach.
     */
    private boolean isShow = false;

    /**
     * Rotates the image endlessly. It is created and started in onCreateDialog and cancelled in
     * onDetach.
     */
    private ObjectAnimator progress;
    private ImageView mProgressImage;
    private TextView mProgressText;
    /**
     * Kept so that a title set before onCreateDialog still reaches the label once the views exist.
     */
    private String titleString;

    @Override
    public void show(FragmentManager manager, String tag) {
        isShow = true;
        L.d("show");
        super.show(manager, tag);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        L.d("onCreate");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Configuration config = getResources().getConfiguration();
        Dialog dialog = new Dialog(getActivity()
                ,R.style.NoDimDialogFragment
        );
        // requestFeature must be called before setContentView below, because the window throws
        // once content has been added.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        dialog.setContentView(R.layout.dialog_gum_progress);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(true);

        mProgressImage = (ImageView) dialog.findViewById(R.id.gum_progress_image);
        // One full turn from 0 to 360 degrees every 1000 ms, restarting forever at a constant
        // rate, so the image spins evenly with no visible jump where each turn begins again.
        progress = ObjectAnimator.ofFloat(mProgressImage, "rotation", 0f, 360f);
        progress.setDuration(1000);
        progress.setRepeatCount(ValueAnimator.INFINITE);
        progress.setRepeatMode(ValueAnimator.RESTART);
        progress.setInterpolator(new LinearInterpolator());
        progress.start();

        mProgressText = (TextView) dialog.findViewById(R.id.gum_progress_text);
        if (titleString != null) mProgressText.setText(titleString);

        isShow = true;
        return dialog;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        isShow = false;

        if (progress.isRunning()) progress.cancel();

        try {
            // Sets the framework's private child fragment manager field on this fragment to null
            // by reflection. If the field is missing or cannot be accessed, the checked exception
            // is rethrown from onDetach as a RuntimeException.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    public void setTitle(String title) {
        L.d("setTitle");
        titleString = title;
        // Before onCreateDialog the text view is null, so the value only waits in titleString
        // until the dialog is built.
        if (mProgressText != null) {
            L.d("set");
            mProgressText.setText(title);
        }
    }

    public boolean isShowing() {
        return isShow;
    }
}
