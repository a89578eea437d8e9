/*
 * A settings menu screen that inflates four setting rows and passes a tap on each row to a
 * listener the host supplies. While the menu listener reports its menu open and not animating, a
 * tap on any row or on the dummy area, or a touch-down on the root view, is sent to onMenuClick
 * instead. On resume it runs a sign-in check through GumSigninUtils with empty callbacks. It then
 * shows an alert if the application reports a firmware failure. The parent activity sits in a
 * static field shared by every instance: newInstance and onAttach set it, and onDetach clears it
 * only when it still holds this fragment's activity.
 */
package com.valtelin.jp.gum.common.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.valtelin.jp.gum.common.R;
import com.valtelin.jp.gum.common.Utils.FirmwareDialogs;
import com.valtelin.jp.gum.common.Utils.GumSigninUtils;
import com.valtelin.jp.gum.common.Utils.L;
import com.valtelin.jp.gum.common.Utils.Utils;
import com.valtelin.jp.gum.common.application.GumApplication;

public class SettingsFragment extends AbstractSettingFragment implements View.OnClickListener{
    /**
     * Bundle key under which newInstance stores the schema name; onCreate reads it back with the
     * same key.
     */
    private static final String ARG_SCHEMA_NAME = "arg_schema_name";

    private String mSchemaName;

    /**
     * Activity
     */
    private static Activity mParentActivity;

    /**
     * Width of the container at onCreateView time, returned by getContainerWidth; it stays 0 until
     * the view has been created.
     */
    private int containerWidth;

    private OnSettingAccountClickListener mOnSettingAccountClickListener;

    private OnSettingStopTooHardClickListener mOnSettingStopTooHardClickListener;

    private OnSettingTermsClickListener mOnSettingTermsClickListener;

    private OnSettingVersionClickListener mOnSettingVersionClickListener;
    /**
     * メニュー
     */
    private  OnMenuClickListener mOnMenuClickListener;

    /**
     * アカウント
     */
    private RelativeLayout mSettingsButtonAccount;

    /**
     * 磨き過ぎ防止
     */
    private RelativeLayout mSettingsButtonStopTooHard;

    /**
     * 利用規約
     */
    private RelativeLayout mSettingsButtonTerms;

    /**
     * バージョン
     */
    private RelativeLayout mSettingsButtonVersion;

    public SettingsFragment() {
        // Required empty public constructor
    }

    public void setOnSettingAccountClickListener(OnSettingAccountClickListener onSettingAccountClickListener) {
        this.mOnSettingAccountClickListener = onSettingAccountClickListener;
    }

    public void setOnSettingStopTooHardClickListener(OnSettingStopTooHardClickListener onSettingStopTooHardClickListener) {
        this.mOnSettingStopTooHardClickListener = onSettingStopTooHardClickListener;
    }

    public void setOnSettingTermsClickListener(OnSettingTermsClickListener onSettingTermsClickListener) {
        this.mOnSettingTermsClickListener = onSettingTermsClickListener;
    }

    public void setOnSettingVersionClickListener(OnSettingVersionClickListener onSettingVersionClickListener) {
        this.mOnSettingVersionClickListener = onSettingVersionClickListener;
    }

    public void setOnMenuClickListener(OnMenuClickListener onMenuClickListener) {
        this.mOnMenuClickListener = onMenuClickListener;
    }

    /**
     * Only the schema name goes into the arguments; the activity goes into the static field, which
     * onAttach overwrites anyway when the fragment is attached.
     */
    public static SettingsFragment newInstance(String schemaName,Activity parentActivity) {
        SettingsFragment fragment = new SettingsFragment();
        Bundle args = new Bundle();
        mParentActivity = parentActivity;
        args.putString(ARG_SCHEMA_NAME, schemaName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment was built with the plain constructor instead of
        // newInstance, and mSchemaName then stays null.
        if (getArguments() != null) {
            mSchemaName = getArguments().getString(ARG_SCHEMA_NAME);
        }
    }

    @Override
    public int getContainerWidth() {
        return this.containerWidth;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Needs a non-null container; a container that has not been laid out yet reports a width
        // of 0.
        this.containerWidth = container.getWidth();

        //レイアウトファイルをインフレート
        View rootView = inflater.inflate(R.layout.fragment_settings, container, false);
        if (rootView != null) {
            // The dummy area is routed into onClick so that a tap on it can reach the menu while
            // the menu is open; otherwise its id matches none of the row branches and the tap does
            // nothing.
            LinearLayout mSettingsDummyClickArea = (LinearLayout)rootView.findViewById(R.id.settings_dummy_click_area);
            mSettingsDummyClickArea.setOnClickListener(this);

            mSettingsButtonAccount = (RelativeLayout)rootView.findViewById(R.id.settings_account);
            mSettingsButtonStopTooHard = (RelativeLayout)rootView.findViewById(R.id.settings_stop_too_hard);
            mSettingsButtonTerms = (RelativeLayout) rootView.findViewById(R.id.settings_terms);
            mSettingsButtonVersion = (RelativeLayout) rootView.findViewById(R.id.settings_version);

            mSettingsButtonAccount.setOnClickListener(this);
            mSettingsButtonStopTooHard.setOnClickListener(this);
            mSettingsButtonTerms.setOnClickListener(this);
            mSettingsButtonVersion.setOnClickListener(this);

            //メニューボタン
            ImageView imageView = (ImageView) rootView.findViewById(R.id.home_menu_button);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mOnMenuClickListener != null) {
                        mOnMenuClickListener.onMenuClick();
                    }
                }
            });

            // On ACTION_DOWN with the menu open and not animating, this calls onMenuClick and
            // returns true to consume the gesture. Every other event, and every other menu state,
            // returns false so the touch passes on.
            rootView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    L.d("touch:"+event.getAction());
                    boolean result = false;
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        if (mOnMenuClickListener != null && mOnMenuClickListener.IsOpenMenu() && !mOnMenuClickListener.IsAnimation()){
                        } else {
                            result = false;
                            return result;
                        }

                        mOnMenuClickListener.onMenuClick();
                        result = true;
                    }//endif

                    return result;
                }
            });
        }//endif

        return rootView;
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        mParentActivity = activity;
    }

    @Override
    public void onDetach() {
        if (mParentActivity == getActivity()) {
            mParentActivity = null;
        }
        super.onDetach();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * The menu check comes first, so while the menu is open a row tap goes to the menu and the
     * row's own listener is not called. Only the account listener is null-checked; the other three
     * are called directly, so they have to be set before those rows can be tapped.
     */
    @Override
    public void onClick(View v) {
        if(mOnMenuClickListener != null && mOnMenuClickListener.IsOpenMenu() && !mOnMenuClickListener.IsAnimation()){
            mOnMenuClickListener.onMenuClick();
        } else if (v.getId() == mSettingsButtonAccount.getId()){
            if (mOnSettingAccountClickListener != null){
                mOnSettingAccountClickListener.onSettingAccountClick();
            }//endif

        } else if (v.getId() == mSettingsButtonStopTooHard.getId()) {
            mOnSettingStopTooHardClickListener.onSettingStopTooHardClick();

        } else if (v.getId() == mSettingsButtonTerms.getId()) {
            mOnSettingTermsClickListener.onSettingTermsClick();

        } else if (v.getId() == mSettingsButtonVersion.getId()) {
            mOnSettingVersionClickListener.onSettingVersionClick();
        }//endif
    }

    @Override
    public void onResume() {
        super.onResume();

        // Uses the static activity, so the fragment must be attached here. All three callbacks are
        // empty, so nothing in this fragment reacts to the result of isSignin.
        GumSigninUtils gsu = new GumSigninUtils(mParentActivity);
        gsu.onGumApiCallBack(new GumSigninUtils.OnSignin() {
            @Override
            public void onSignIn(boolean isSuccess) {

            }

            @Override
            public void onSignOut(boolean isSuccess) {

            }
            @Override
            public void onError(GumSigninUtils.ERROR_TYPE e) {

            }
        });

        gsu.isSignin();

        // ファームウェア取得でエラーがある場合
        GumApplication gap = (GumApplication)mParentActivity.getApplication();
        // On a firmware fetch failure, the firmware progress dialog is closed before the alert
        // with code "11" is shown, so the two dialogs do not overlap.
        if( gap.IsFirmwareFail() ){
            FirmwareDialogs.getInstance().closeProgress();
            Utils.makeAlert(mParentActivity,"11",null,null);
        }

    }

}
