/*
 * Settings screen for the current user's news options: three notice switches for umbrella, laundry
 * and parasol, a GPS switch and a prefecture row. All of these live in one JSON string kept in
 * shared preferences. onCreateView resolves the user id, loads that user's entry, sets each switch
 * from it and attaches listeners. Every toggle goes through saveNewsCustomizeSettingsGpsNumbers,
 * which edits the parsed list, writes the whole JSON back, flags the host activity and reloads.
 * The prefecture row opens the picker only while GPS is off, and a panel below it fades and slides
 * in or out as GPS is switched.
 */
package com.valtelin.jp.mouthnews.Fragment;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.valtelin.jp.gum.common.Utils.L;
import com.valtelin.jp.gum.common.Utils.SharedPreferenceUtil;
import com.valtelin.jp.gum.common.fragment.AbstractSettingFragment;
import com.valtelin.jp.gum.common.pojo.user.info.User;
import com.valtelin.jp.mouthnews.Activity.HomeActivity;
import com.valtelin.jp.mouthnews.R;
import com.valtelin.jp.mouthnews.Utils.NewsUtil;
import com.valtelin.jp.mouthnews.pojo.NewsCustomizeSettings;

public class SettingsNewsCustomizeNumbersFragment extends AbstractSettingFragment implements View.OnClickListener {
    /**
     * Static, so all instances of this fragment share it; newInstance and onAttach both overwrite
     * it, and it supplies the context for SharedPreferenceUtil and the fragment manager used to
     * open the picker.
     */
    private static HomeActivity mParentActivity;                                                    /** Main Activity */
    private int containerWidth;
    private ImageView mBackButton;

    //MVC
    private LinearLayout mDummyClickArea;

    //Sharedpref
    SharedPreferenceUtil mSharedPreferenceUtil;

    private Switch mUmbrellaSwitch;
    private Switch mLaundrySwitch;
    private Switch mParasolSwitch;

    private RelativeLayout mPrefecturesButton;
    private TextView mPrefecturesText;

    private Switch mGpsSwitch;

    /**
     * Parsed form of the whole stored settings JSON, with one entry per user id;
     * getNewsCustomizeSettings rebuilds it.
     */
    private NewsCustomizeSettings settings_array = null;
    /**
     * The entry in settings_array whose id equals login_user_id; stays null if no entry matches.
     */
    private NewsCustomizeSettings.NewsSettingsArray.NewsSettings settings = null;
    /**
     * Selects the settings entry; onCreateView sets it from the stored current user and uses
     * parent_id instead when that user's id is 0.
     */
    private String login_user_id = "";

    /**
     * Built in onCreateView for the panel below the prefecture row; the GPS switch listener starts
     * them.
     */
    private ObjectAnimator showAnimator = null;
    private ObjectAnimator hideAnimator = null;

    public SettingsNewsCustomizeNumbersFragment() {
        // Required empty public constructor
    }

    /**
     * The arguments bundle stays empty; the activity reaches the fragment through the static
     * field, not through the bundle.
     */
    public static SettingsNewsCustomizeNumbersFragment newInstance(HomeActivity parentActivity) {
        SettingsNewsCustomizeNumbersFragment fragment = new SettingsNewsCustomizeNumbersFragment();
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
        View rootView = inflater.inflate(R.layout.fragment_settings_news_customize_numbers, container, false);

        if (rootView != null) {

            mSharedPreferenceUtil = new SharedPreferenceUtil(mParentActivity);
      
            User user = new User();
            user.parseJson(mSharedPreferenceUtil.get("api_current_user", "-1"));
            if ("-1".equals(mSharedPreferenceUtil.get("news_customize_settings_json", "-1"))) {
            }

            // A stored user id of 0 is replaced by the parent_id preference, or "-1" if that key
            // is missing; the result must equal an entry id in the settings JSON for the switches
            // to have data.
            login_user_id = String.valueOf(user.idUser);
            if ("0".equals(login_user_id)) {
                login_user_id = mSharedPreferenceUtil.get("parent_id", "-1");
            }

            // Must run after login_user_id is set and before the switches below read settings,
            // because it selects the entry by that id.
            getNewsCustomizeSettings();


            /////////////////////////////////////////////////////////
            //MVC
            /////////////////////////////////////////////////////////
            mDummyClickArea = (LinearLayout) rootView.findViewById(R.id.settings_news_customize_numbers_area_area);
            // The listener makes this area take clicks, but onClick matches none of its branches
            // for it, so taps here do nothing and don't reach views beneath.
            mDummyClickArea.setOnClickListener(this);

            mBackButton = (ImageView) rootView.findViewById(R.id.news_customize_numbers_back_button);
            mBackButton.setOnClickListener(this);

            //傘を忘れないで
            mUmbrellaSwitch = (Switch) rootView.findViewById(R.id.settings_news_customize_numbers_umbrella_switch);
            // The state is set before the listener is attached, so setting the initial value does
            // not trigger a save.
            mUmbrellaSwitch.setChecked(settings.numbers.umbrella);
            mUmbrellaSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton v, boolean isChecked) {
                    saveNewsCustomizeSettingsGpsNumbers("umbrella", isChecked);
                }
            });
            //洗濯物は乾いたかな？
            mLaundrySwitch = (Switch) rootView.findViewById(R.id.settings_news_customize_numbers_laundry_switch);
            mLaundrySwitch.setChecked(settings.numbers.laundry);
            mLaundrySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton v, boolean isChecked) {
                    saveNewsCustomizeSettingsGpsNumbers("laundry", isChecked);
                }
            });
            //予定を立てるなら日傘を
            mParasolSwitch = (Switch) rootView.findViewById(R.id.settings_news_customize_numbers_parasol_switch);
            mParasolSwitch.setChecked(settings.numbers.parasol);
            mParasolSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton v, boolean isChecked) {
                    saveNewsCustomizeSettingsGpsNumbers("parasol", isChecked);
                }
            });
            //あなたの街は何県ですか？
            mPrefecturesText = (TextView) rootView.findViewById(R.id.settings_news_customize_numbers_prefectures);
            mPrefecturesText.setText(NewsUtil.getStatesText(settings.weather.area_code));

            mPrefecturesButton = (RelativeLayout) rootView.findViewById(R.id.settings_news_customize_numbers_prefectures_area);
            mPrefecturesButton.setOnClickListener(this);
            //位置情報を取得する
            final LinearLayout measureView = (LinearLayout)rootView.findViewById(R.id.settings_news_customize_numbers_prefectures_hide_area);

            // The panel's layout translation is used as the hidden offset: show moves from that
            // offset to 0 while fading in, and hide moves from 0 back to it while fading out, each
            // over 500 ms.
            float move_21 = measureView.getTranslationY();
            PropertyValuesHolder pvhAlpha1 = PropertyValuesHolder.ofFloat("alpha", 0f, 1f);
            PropertyValuesHolder pvhAlpha0 = PropertyValuesHolder.ofFloat("alpha", 1f, 0f);
            PropertyValuesHolder pvhPosY0 = PropertyValuesHolder.ofFloat("translationY", move_21, 0);
            PropertyValuesHolder pvhPosY1 = PropertyValuesHolder.ofFloat("translationY", 0, move_21);
            showAnimator = ObjectAnimator.ofPropertyValuesHolder(measureView, pvhAlpha1, pvhPosY0);
            showAnimator.setDuration(500);

            hideAnimator = ObjectAnimator.ofPropertyValuesHolder(measureView, pvhAlpha0, pvhPosY1);
            hideAnimator.setDuration(500);

            // With GPS off the panel starts fully shown without animating; with GPS on it keeps
            // its layout offset and alpha.
            if (settings.weather.is_used_gps == false) {
                measureView.setTranslationY(0);
                measureView.setAlpha(1);
            }

            mGpsSwitch = (Switch) rootView.findViewById(R.id.settings_news_customize_numbers_get_switch);
            mGpsSwitch.setChecked(settings.weather.is_used_gps);
            mGpsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton v, boolean isChecked) {
                    // Turning GPS on hides the panel and turning it off shows it, matching the
                    // starting state chosen above.
                    if (isChecked) hideAnimator.start();
                    else showAnimator.start();

                    saveNewsCustomizeSettingsGpsNumbers("gps", isChecked);
                }
            });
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
        if (v.getId() == mBackButton.getId()) getFragmentManager().popBackStack();
        else if (v.getId() == mPrefecturesButton.getId()) {
            // The picker opens only while GPS is off; with GPS on, taps on the row do nothing.
            if (settings.weather.is_used_gps == false) {
                SettingsNewsCustomizePrefecturesFragment sncpf = SettingsNewsCustomizePrefecturesFragment.newInstance(mParentActivity);

                // The picker is pushed onto the back stack under its class name, so its own back
                // button's popBackStack returns to this screen.
                mParentActivity.getFragmentManager()
                        .beginTransaction()
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                        .replace(R.id.main_container, sncpf, SettingsNewsCustomizePrefecturesFragment.class.getName())
                        .addToBackStack(SettingsNewsCustomizePrefecturesFragment.class.getName())
                        .commit();
            }

        }
    }

    /**
     * Parses the stored JSON, which defaults to "-1" when absent, and points settings at the first
     * entry whose id equals login_user_id.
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

    /**
     * numbers_type picks the field: "gps" sets weather.is_used_gps, and the other three set the
     * matching numbers flag. Any other string changes nothing, but the JSON is still rewritten.
     * Every entry with a matching id is updated, not only the first.
     */
    public void saveNewsCustomizeSettingsGpsNumbers(String numbers_type, boolean is_checked) {
        for (NewsCustomizeSettings.NewsSettingsArray nsa : settings_array.settings_array) {
            if (login_user_id.equals(nsa.id)) {
                switch (numbers_type) {
                    case "gps":
                        nsa.settings.weather.is_used_gps = is_checked;
                        break;
                    case "umbrella":
                        nsa.settings.numbers.umbrella = is_checked;
                        break;
                    case "laundry":
                        nsa.settings.numbers.laundry = is_checked;
                        break;
                    case "parasol":
                        nsa.settings.numbers.parasol = is_checked;
                        break;
                }
            }
        }
        // The whole list, including other users' entries, is serialised and stored back under the
        // same key.
        String s_settings = settings_array.asJsonString();
        L.i(s_settings);
        mSharedPreferenceUtil.set("news_customize_settings_json", s_settings);
        mParentActivity.changeIsChangedSettings(true);

        // Reparses the JSON just saved, so settings refers to a fresh object that matches what is
        // stored.
        getNewsCustomizeSettings();
    }
}
