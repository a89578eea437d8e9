/*
 * Prefecture picker that lists 47 area rows, shows a check mark beside the user's stored area and
 * saves a new choice when a row is tapped. onCreateView resolves the user id and loads that user's
 * entry from the settings JSON in shared preferences. It then finds each row and check image
 * through NewsUtil ids and marks the stored area. A tap moves the mark with checkView and writes
 * the 1-based area code through saveNewsCustomizeSettingsStates, which rewrites the whole JSON,
 * flags the host activity and reloads.
 */
package com.valtelin.jp.mouthnews.Fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valtelin.jp.gum.common.Utils.L;
import com.valtelin.jp.gum.common.Utils.SharedPreferenceUtil;
import com.valtelin.jp.gum.common.fragment.AbstractSettingFragment;
import com.valtelin.jp.gum.common.pojo.user.info.User;
import com.valtelin.jp.mouthnews.Activity.HomeActivity;
import com.valtelin.jp.mouthnews.R;
import com.valtelin.jp.mouthnews.Utils.NewsUtil;
import com.valtelin.jp.mouthnews.pojo.NewsCustomizeSettings;

public class SettingsNewsCustomizePrefecturesFragment extends AbstractSettingFragment implements View.OnClickListener {

    /**
     * Static and shared by all instances; newInstance and onAttach both set it, and it is used for
     * preferences and to flag changes.
     */
    private static HomeActivity mParentActivity;                                                    /** Main Activity */
    private int containerWidth;
    private ImageView mBackButton;

    //Sharedpref
    SharedPreferenceUtil mSharedPreferenceUtil;

    private NewsCustomizeSettings settings_array = null;
    private NewsCustomizeSettings.NewsSettingsArray.NewsSettings settings = null;
    private String login_user_id = "";

    /**
     * Slot i holds the row and the check image for area code i + 1; both arrays have 47 slots, so
     * the NewsUtil id list must not be longer.
     */
    private RelativeLayout[] mAreaCheckArea = new RelativeLayout[47];
    private ImageView[] mAreaCheckImage = new ImageView[47];

    public SettingsNewsCustomizePrefecturesFragment() {
        // Required empty public constructor
    }

    public static SettingsNewsCustomizePrefecturesFragment newInstance(HomeActivity parentActivity) {
        SettingsNewsCustomizePrefecturesFragment fragment = new SettingsNewsCustomizePrefecturesFragment();
        Bundle args = new Bundle();
        mParentActivity = parentActivity;
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {}

    }

    @Override
    public int getContainerWidth() {
        return containerWidth;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        containerWidth = container.getWidth();
        View rootView = inflater.inflate(R.layout.fragment_settings_news_customize_prefectures, container, false);

        if (rootView != null) {

            mSharedPreferenceUtil = new SharedPreferenceUtil(mParentActivity);
      
            User user = new User();
            user.parseJson(mSharedPreferenceUtil.get("api_current_user", "-1"));
            if ("-1".equals(mSharedPreferenceUtil.get("news_customize_settings_json", "-1"))) {
            }

            // A current-user id of 0 is replaced by the stored parent_id, or "-1" if that key is
            // missing.
            login_user_id = String.valueOf(user.idUser);
            if ("0".equals(login_user_id)) {
                login_user_id = mSharedPreferenceUtil.get("parent_id", "-1");
            }

            //設定一覧
            getNewsCustomizeSettings();


            /////////////////////////////////////////////////////////
            //MVC
            /////////////////////////////////////////////////////////
            mBackButton = (ImageView) rootView.findViewById(R.id.news_customize_prefectures_back_button);
            mBackButton.setOnClickListener(this);

            //47都道府県
            for (int i=0; i<NewsUtil.getStatesCheckIds().length; i++) {
                // NewsUtil ids are looked up by 1-based area code, so slot i gets code i + 1.
                mAreaCheckImage[i] = (ImageView) rootView.findViewById(NewsUtil.getStatesCheckId(i + 1));
                mAreaCheckArea[i] = (RelativeLayout) rootView.findViewById(NewsUtil.getStatesAreaId(i + 1));
                mAreaCheckArea[i].setOnClickListener(this);
            }
            // Stored codes are 1-based, so code 13 marks slot 12; if no settings entry matches, no
            // row is marked.
            if (settings != null) {
                checkView(settings.weather.area_code-1);
            }
        }
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mParentActivity = (HomeActivity) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onClick(View v) {
        // The loop below still runs after the back check; a change happens only for a view whose
        // id equals a row's id.
        if (v.getId() == mBackButton.getId()) getFragmentManager().popBackStack();
        for (int i=0; i<NewsUtil.getStatesCheckIds().length; i++) {
            if (v.getId() == mAreaCheckArea[i].getId()) {
                checkView(i);
                // Row slot i is stored as area code i + 1, reversing the shift used in
                // onCreateView.
                saveNewsCustomizeSettingsStates(i+1);
            }
        }
    }

    /**
     * Takes a 0-based slot, not an area code: it hides every check image, then shows only the one
     * at that slot.
     */
    private void checkView(int area_code) {
        for (int i=0; i<NewsUtil.getStatesCheckIds().length; i++) {
            mAreaCheckImage[i].setVisibility(View.INVISIBLE);
        }
        mAreaCheckImage[area_code].setVisibility(View.VISIBLE);
    }

    /**
     * Parses the stored JSON again and keeps the first entry whose id equals login_user_id.
     */
    public void getNewsCustomizeSettings() {
        settings_array = new NewsCustomizeSettings();
        String s_settings = mSharedPreferenceUtil.get("news_customize_settings_json", "-1");
        L.i(s_settings);
        settings_array.parseJson(s_settings);

        for(NewsCustomizeSettings.NewsSettingsArray nsa : settings_array.settings_array) {
            if (login_user_id.equals(nsa.id)) {
                settings = nsa.settings;
                break;
            }
        }

    }

    public void saveNewsCustomizeSettingsStates(int area_code) {

        // Every entry with a matching id gets the new code; the whole list is then serialised and
        // stored, so other users' entries are kept.
        for(NewsCustomizeSettings.NewsSettingsArray nsa : settings_array.settings_array) {
            if (login_user_id.equals(nsa.id)) {
                nsa.settings.weather.area_code = area_code;
            }
        }
        String s_settings = settings_array.asJsonString();
        L.i(s_settings);
        mSharedPreferenceUtil.set("news_customize_settings_json", s_settings);
        // Flags the host activity's settings as changed, then reloads so settings matches what was
        // saved.
        mParentActivity.changeIsChangedSettings(true);

        getNewsCustomizeSettings();
    }
}
