/*
 * Shows and edits the weather part of one user's news-customization settings, which are kept as a
 * single JSON string in shared preferences. onCreateView resolves the user id, loads that user's
 * settings entry, fills in the prefecture label and the GPS switch, and builds two 500 ms
 * animators that fade and slide the prefecture area. Toggling the switch runs one of the
 * animators, writes the new GPS flag into the whole settings tree, saves it as JSON, marks the
 * parent activity as changed and reloads the entry. A tap either pops the back stack or, while GPS
 * is off, opens the prefecture picker.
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

public class SettingsNewsCustomizeWeatherFragment extends AbstractSettingFragment implements View.OnClickListener {
    private ImageView mBackButton;
    /**
     * Static, so every instance of this fragment shares it; newInstance and onAttach set it, and
     * onDetach resets it to null.
     */
    private static HomeActivity mParentActivity;
    SharedPreferenceUtil mSharedPreferenceUtil;
    private int containerWidth;
    /**
     * Holds the whole parsed tree, which saveNewsCustomizeSettingsGps serializes back to
     * preferences.
     */
    private NewsCustomizeSettings settings_array = null;
    /**
     * Points into settings_array at the entry whose id equals login_user_id; a lookup that finds
     * no match leaves the previous value in place.
     */
    private NewsCustomizeSettings.NewsSettingsArray.NewsSettings settings = null;
    private String login_user_id = "";

    private RelativeLayout mPrefecturesButton;
    private TextView mPrefecturesText;
    private LinearLayout mDummyClickArea;
    private Switch mGpsSwitch;

    private ObjectAnimator showAnimator = null, hideAnimator = null;


    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of this fragment.
     */
    public static SettingsNewsCustomizeWeatherFragment newInstance(HomeActivity parentActivity) {
        SettingsNewsCustomizeWeatherFragment fragment = new SettingsNewsCustomizeWeatherFragment();
        Bundle args = new Bundle();
        // The activity goes into the static field rather than the bundle, so the arguments bundle
        // stays empty.
        mParentActivity = parentActivity;
        fragment.setArguments(args);
        return fragment;
    }

    public SettingsNewsCustomizeWeatherFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }
    }

    @Override
    public int getContainerWidth() {
        return containerWidth;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Stored only so that getContainerWidth can return the container's width at view creation.
        containerWidth = container.getWidth();

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_settings_news_customize_weather, container, false);
        if (rootView != null) {
            mSharedPreferenceUtil = new SharedPreferenceUtil(mParentActivity);

            User user = new User();
            user.parseJson(mSharedPreferenceUtil.get("api_current_user", "-1"));


            if ("-1".equals(mSharedPreferenceUtil.get("news_customize_settings_json", "-1"))) {
                // TODO 表示エラー

            }

            // When the id is 0, the stored parent_id ("-1" if absent) is used instead, so the
            // parent's settings entry is the one looked up.
            login_user_id = String.valueOf(user.idUser);
            if ("0".equals(login_user_id)) {
                // 子ユーザーの時
                login_user_id = mSharedPreferenceUtil.get("parent_id", "-1");
            }

            // Must run after mSharedPreferenceUtil and login_user_id are set, because it uses
            // both, and before settings is read just below.
            getNewsCustomizeSettings();

            mDummyClickArea = (LinearLayout) rootView.findViewById(R.id.settings_news_customize_weather_area_area);
            mDummyClickArea.setOnClickListener(this);

            mBackButton = (ImageView) rootView.findViewById(R.id.news_customize_weather_back_button);
            mBackButton.setOnClickListener(this);

            mPrefecturesText = (TextView) rootView.findViewById(R.id.settings_news_customize_weather_prefectures);
            mPrefecturesText.setText(NewsUtil.getStatesText(settings.weather.area_code));


            mPrefecturesButton = (RelativeLayout) rootView.findViewById(R.id.settings_news_customize_weather_prefectures_area);
            mPrefecturesButton.setOnClickListener(this);

            LinearLayout measureView = (LinearLayout) rootView.findViewById(R.id.settings_news_customize_weather_prefectures_hide_area);
            // The translationY that the layout gives this area serves as its hidden offset. If it
            // were -100, showAnimator would slide from -100 to 0 while fading in, and hideAnimator
            // would do the reverse.
            float move_21 = measureView.getTranslationY();
            PropertyValuesHolder ap1 = PropertyValuesHolder.ofFloat("alpha", 0f, 1f);
            PropertyValuesHolder ap2 = PropertyValuesHolder.ofFloat("alpha", 1f, 0f);
            PropertyValuesHolder move1 = PropertyValuesHolder.ofFloat("translationY", move_21, 0f);
            PropertyValuesHolder move2 = PropertyValuesHolder.ofFloat("translationY", 0f, move_21);
            showAnimator = ObjectAnimator.ofPropertyValuesHolder(measureView, ap1, move1); // 透明度と平行移動をいっぺんに設定
            showAnimator.setDuration(500);
            hideAnimator = ObjectAnimator.ofPropertyValuesHolder(measureView, ap2, move2); // 透明度と平行移動をいっぺんに設定
            hideAnimator.setDuration(500);

            // With GPS off, the area is placed in its shown state at once without animating; with
            // GPS on, it keeps the layout's initial translation and alpha.
            if (!settings.weather.is_used_gps) {
                measureView.setTranslationY(0f);
                measureView.setAlpha(1f);
            }

            mGpsSwitch = (Switch) rootView.findViewById(R.id.settings_news_customize_weather_get_switch);
            // The state is set before the listener is attached, so this initial value triggers no
            // animation and no save.
            mGpsSwitch.setChecked(settings.weather.is_used_gps);
            mGpsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Turning GPS on hides the prefecture area, because the area is not used while
                    // GPS is on; turning it off shows the area again.
                    if (isChecked) {
                        hideAnimator.start();
                    } else {
                        showAnimator.start();
                    }
                    saveNewsCustomizeSettingsGps(isChecked);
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
        mParentActivity = null;
    }


    @Override
    public void onClick(View v) {
        // Clicks on mDummyClickArea match neither id and fall through without effect.
        if (v.getId() == mBackButton.getId()) {
            getFragmentManager().popBackStack();
        } else if (v.getId() == mPrefecturesButton.getId()) {
            // This reflects the latest switch state, because each save reloads settings from the
            // stored JSON.
            if (settings.weather.is_used_gps) {
                // 何もしない
            } else {
                SettingsNewsCustomizePrefecturesFragment sncpf = SettingsNewsCustomizePrefecturesFragment.newInstance(mParentActivity);
                // replace together with addToBackStack lets the back button on the picker return
                // to this fragment.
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
     * Builds a fresh tree from the stored JSON on each call; because of the break, the first entry
     * whose id matches wins.
     */
    public void getNewsCustomizeSettings() {
        settings_array = new NewsCustomizeSettings();


        String s_settings = mSharedPreferenceUtil.get("news_customize_settings_json", "-1");
        L.i(s_settings);
        settings_array.parseJson(s_settings);
        for (NewsCustomizeSettings.NewsSettingsArray nsa : settings_array.settings_array) {
            if (login_user_id.equals(nsa.id)) {
                settings = nsa.settings;
                break;
            }
        }
    }

    public void saveNewsCustomizeSettingsGps(boolean is_use_gps) {

        // Unlike the lookup, there is no break here, so every entry with a matching id gets the
        // new flag.
        for (NewsCustomizeSettings.NewsSettingsArray nsa : settings_array.settings_array) {
            if (login_user_id.equals(nsa.id)) {
                nsa.settings.weather.is_used_gps = is_use_gps;
            }
        }
        String s_settings = settings_array.asJsonString();
        L.i(s_settings);

        // The whole tree is written back, not just this user's entry, so the other users' settings
        // are kept.
        mSharedPreferenceUtil.set("news_customize_settings_json", s_settings);
        mParentActivity.changeIsChangedSettings(true);
        // Reparsing makes settings point into the newly loaded tree, which matches what was just
        // saved.
        getNewsCustomizeSettings();

    }
}
