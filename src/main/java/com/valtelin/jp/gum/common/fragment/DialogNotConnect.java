/*
 * A dialog that asks the user to reconnect a device, shown at a fraction of the screen size. An
 * animation loop runs in it: the arrow slides up, then the LED fades in twice, and onAnimationEnd
 * keeps alternating the two. The cancel button dismisses the dialog and calls
 * NotConnectDialog.onCancel; the reconnect button calls onReconnect and leaves the dialog open.
 * isShowing reports a flag that show and onCreateDialog set and onDetach clears.
 */
package com.valtelin.jp.gum.common.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valtelin.jp.gum.common.R;
import com.valtelin.jp.gum.common.Utils.Utils;

import java.lang.reflect.Field;

public class DialogNotConnect extends DialogFragment implements Animation.AnimationListener{


    private ImageView mArrowImageView;

    private ImageView mLEDImageView;

    /**
     * show sets this before the transaction, so isShowing returns true right after show, even
     * before onCreateDialog runs.
     */
    private boolean isShow = false;
    /**
     * Must be set before either button is tapped, because both handlers call it without a null
     * check.
     */
    private NotConnectDialog mNotConnectDialog;

    public void setNotConnectDialog(NotConnectDialog notConnectDialog) {
        mNotConnectDialog = notConnectDialog;
    }

    public interface NotConnectDialog{
        void onCancel();
        void onReconnect();
    }

    public DialogNotConnect() {
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        isShow = true;
        super.show(manager, tag);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Configuration config = getResources().getConfiguration();

        // Dialog
        final Dialog dialog = new Dialog(getActivity());
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.dialog_not_connect);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.setCancelable(true);

        mArrowImageView = (ImageView)dialog.findViewById(R.id.dialog_device_not_connect_arrow);
        mLEDImageView = (ImageView)dialog.findViewById(R.id.dialog_device_not_connect_led);

        // Dialogのサイズを設定
        Point p = Utils.overrideGetSize(getActivity());

        PointF point;
        RelativeLayout.LayoutParams rl;
        RelativeLayout.LayoutParams arrowRelativeLayoutParams;
        arrowRelativeLayoutParams = (RelativeLayout.LayoutParams)mArrowImageView.getLayoutParams();
        // Both factors are reused with swapped roles. Portrait is 90% wide by 70% tall, and
        // landscape is 70% wide by 90% tall; a 1080x1920 portrait screen gives 972x1344.
        point = new PointF(0.9f,0.7f);
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            dialog.getWindow().setLayout((int)(p.x * point.y), (int)(p.y * point.x));
            rl = new RelativeLayout.LayoutParams((int)(p.x * point.y), (int)(p.y * point.x));

            // The arrow's margins are scaled by the same factors as the dialog so the arrow keeps
            // its place. In landscape the top margin is scaled by 0.9 and the left by 0.7; in
            // portrait only the left margin is scaled, by 0.9.
            arrowRelativeLayoutParams.topMargin = (int)(arrowRelativeLayoutParams.topMargin*point.x);
            arrowRelativeLayoutParams.leftMargin = (int)(arrowRelativeLayoutParams.leftMargin*point.y);
        } else {
            dialog.getWindow().setLayout((int)(p.x * point.x), (int)(p.y * point.y));
            rl = new RelativeLayout.LayoutParams((int)(p.x * point.x), (int)(p.y * point.y));
            arrowRelativeLayoutParams.leftMargin = (int)(arrowRelativeLayoutParams.leftMargin*point.x);
        }
        RelativeLayout rootRelativeLayout = (RelativeLayout)dialog.findViewById(R.id.dialog_root);
        rootRelativeLayout.setLayoutParams(rl);

        // 閉じるボタンを押したときの処理
        Button btnClose = (Button) dialog.findViewById(R.id.dialog_device_not_connect_cancel_btn);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Dismisses first, then tells the listener the user cancelled.
                mNotConnectDialog.onCancel();
            }
        });

        // 再接続ボタンを押したときの処理
        Button reconnectButton = (Button) dialog.findViewById(R.id.dialog_device_not_connect_re_connect_btn);
        reconnectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is not dismissed here; what happens next is left to the listener.
                mNotConnectDialog.onReconnect();
            }
        });

        // The arrow and LED loop starts as soon as the dialog is built.
        startTranslate();
        isShow = true;
        return dialog;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared here, so isShowing returns false once the fragment detaches.
        isShow = false;
        try {
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Arrow movement and LED blinking alternate with each other
        if(animation instanceof TranslateAnimation){
            startAlpha();
        } else if (animation instanceof AlphaAnimation){
            startTranslate();
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    private void startTranslate(){
        TranslateAnimation translate = new TranslateAnimation(0, 0, 0,
                Utils.convertDpToPx(getActivity(), 10) * (-1));
        translate.setDuration(1000);
        translate.setAnimationListener(this);
        mArrowImageView.startAnimation(translate);
    }

    private void startAlpha(){
        AlphaAnimation alpha = new AlphaAnimation(0, 1);
        alpha.setDuration(1000);
        // A repeat count of 1 plays the fade twice, two seconds in all, and onAnimationEnd fires
        // only after the second play.
        alpha.setRepeatCount(1);
        alpha.setAnimationListener(this);
        mLEDImageView.startAnimation(alpha);
    }

    public boolean isShowing(){
        return isShow;
    }
}
