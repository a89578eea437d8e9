/*
 * Shows the device's hardware, firmware and app version strings on a settings screen, with a back
 * arrow that forwards taps to a registered OnSettingBackClickListener. The host Activity is kept
 * in a static field that newInstance sets and onAttach refreshes. onCreateView reads the
 * application object and the version strings through that field, so it must be non-null by the
 * time the view is built. onDetach clears the field only while it still points at this fragment's
 * own Activity.
 */
package com.valtelin.jp.gum.common.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valtelin.jp.gum.common.R;
import com.valtelin.jp.gum.common.Utils.SharedPreferenceUtil;
import com.valtelin.jp.gum.common.Utils.URLs;
import com.valtelin.jp.gum.common.Utils.Utils;
import com.valtelin.jp.gum.common.application.GumApplication;
import com.valtelin.jp.gumplay.GPAttachmentSDK.GPAttachmentDB.GPAttachmentDBManager;

public class SettingsVersionFragment extends AbstractSettingFragment {

    /**
     * Static, so every instance of this fragment shares it, and the last newInstance or onAttach
     * call decides its value.
     */
    private static Activity mParentActivity;
    /**
     * Captured from the parent in onCreateView and reported by getContainerWidth; it stays 0
     * before the view exists, and also reads 0 if the container has not been laid out yet.
     */
    private int containerWidth;

    private TextView mHardVersionTextView;
    private TextView mFirmVersionTextView;
    private TextView mAppVersionTextView;
    private ImageView mHomeMenuImageView;

    private OnSettingBackClickListener mOnSettingBackClickListener;

    // Used by the debug info dialog
    private GPAttachmentDBManager dbManager;
    private boolean isDebugView = false;

    @Override
    public int getContainerWidth() {
        return containerWidth;
    }

    /**
     * Only one listener is held, so a later call replaces the earlier one, and passing null turns
     * the back arrow into a no-op.
     */
    public void setOnSettingBackClickListener(OnSettingBackClickListener l) {
        this.mOnSettingBackClickListener = l;
    }

    /**
     * The Activity is stored before the fragment is attached, so onCreateView can use it even if
     * it runs first; the arguments bundle is left empty.
     */
    public static SettingsVersionFragment newInstance(Activity parentActivity) {
        SettingsVersionFragment fragment = new SettingsVersionFragment();
        Bundle args = new Bundle();
        mParentActivity = parentActivity;
        fragment.setArguments(args);
        return fragment;
    }
    
    public SettingsVersionFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // container is used without a null check, so this fragment has to be inflated into a
        // parent view group.
        containerWidth = container.getWidth();
        GumApplication gumApplication = (GumApplication) mParentActivity.getApplication();
        dbManager = gumApplication.getAttachmentDBManager();

        View rootView = inflater.inflate(R.layout.fragment_settings_version, container, false);

        if (rootView != null) {

            // Giving this area a click listener makes it clickable, so taps anywhere on the screen
            // are consumed here instead of reaching the views underneath.
            LinearLayout mDummyClickArea = (LinearLayout) rootView.findViewById(R.id.settings_version_dummy_click_area);
            mDummyClickArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Do nothing.
                }
            });

            mHardVersionTextView = (TextView) rootView.findViewById(R.id.settings_hard_version);
            mFirmVersionTextView = (TextView) rootView.findViewById(R.id.settings_firm_version);
            mAppVersionTextView = (TextView) rootView.findViewById(R.id.settings_application_version);

            GumApplication application = (GumApplication) mParentActivity.getApplication();
            mHardVersionTextView.setText(application.getHardwareVersion());
            mFirmVersionTextView.setText(application.getFirmwareVersion());
            mAppVersionTextView.setText(Utils.getVersionName(mParentActivity.getApplicationContext()));

            mHomeMenuImageView = (ImageView) rootView.findViewById(R.id.version_back_button);
            mHomeMenuImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no listener registered, tapping the back arrow does nothing.
                    if(mOnSettingBackClickListener != null){
                        mOnSettingBackClickListener.onBackClickListener();
                    }
                }
            });

            if (isDebugView) {

                View view = rootView.findViewById(R.id.debug_make_dialog);
                view.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        String info = "SDK DB BASE URL => " + dbManager.baseURL;

                        info = info + "\nSDK VERSION => リビジョン 1e421ff0de";

                        info = info + "\nMUSIC SDK VERSION => 16/02/09版";

                        info = info + "\nWEB BASE URL => " + URLs.BASE_URL;

                        info = info + "\nAPP VERSION => " + Utils.getVersionName(mParentActivity.getApplicationContext());

                        SharedPreferenceUtil preferenceUtil = new SharedPreferenceUtil(mParentActivity.getApplicationContext());
                        // The "-1" default marks that no device name was ever stored, and it is
                        // shown as "not connected".
                        String deviseName = preferenceUtil.get("device_name", "-1");
                        if(deviseName.equals("-1")) deviseName = "not connected";

                        info = info + "\nDEVICE NAME => " + deviseName;

                        Utils.makeAlert(mParentActivity, "Debug Info", info, "ok", null);

                        return true;
                    }
                });
            }
        }
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Updates the shared reference to the Activity the system actually attaches, which also
        // covers instances the framework recreates without calling newInstance.
        mParentActivity = activity;
    }

    @Override
    public void onDetach() {
        // Comparing with getActivity() stops an older instance, as it detaches, from wiping a
        // reference that a newer instance has already installed.
        if (mParentActivity == getActivity()) {
            mParentActivity = null;
        }
        super.onDetach();
    }
}
