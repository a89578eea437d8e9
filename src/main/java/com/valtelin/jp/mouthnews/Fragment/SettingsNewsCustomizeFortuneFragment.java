/*
 * Lets the signed-in user pick one fortune option for their news, or clear it, and stores the
 * choice in shared preferences. The whole settings list is read from the
 * news_customize_settings_json entry, and the item whose id equals login_user_id supplies the
 * check mark shown at start. A tap on an option saves its 1-based code, the delete area saves 0,
 * and each save writes the full list back, tells the parent activity that settings changed and
 * reloads the entry. The option and check views come from NewsUtil id lookups, one pair per
 * option.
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

public class SettingsNewsCustomizeFortuneFragment extends AbstractSettingFragment implements View.OnClickListener {
    /**
     * Static, so shared by all instances; newInstance() and onAttach() both set it.
     */
    private static HomeActivity mParentActivity;

    private NewsCustomizeSettings settings_array = null;
    /**
     * Entry for the current user; it stays null when no id matches, and then no check mark is
     * shown at start.
     */
    private NewsCustomizeSettings.NewsSettingsArray.NewsSettings settings = null;
    /**
     * The id used to match entries: the user's idUser, or the stored parent_id when idUser is 0.
     */
    private String login_user_id = "";
    SharedPreferenceUtil mSharedPreferenceUtil;

    private ImageView mBackButton;
    private RelativeLayout mDeleteButton;

    /**
     * Fixed at 12 slots; the loops run to NewsUtil.getFortuneCheckIds().length, which must not
     * exceed 12.
     */
    private RelativeLayout[] mFortuneCheckArea = new RelativeLayout[12];
    private ImageView[] mFortuneCheckImage = new ImageView[12];

    public static SettingsNewsCustomizeFortuneFragment newInstance(HomeActivity parentActivity) {
        SettingsNewsCustomizeFortuneFragment fragment = new SettingsNewsCustomizeFortuneFragment();
        Bundle args = new Bundle();
        mParentActivity = parentActivity;
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }
    }

    private int containerWidth;
    @Override
    public int getContainerWidth(){return containerWidth;}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read from the container before inflating, so this fragment must be added into a non-null
        // container.
        containerWidth = container.getWidth();
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_settings_news_customize_fortune, container, false);

        if (rootView != null) {
            mSharedPreferenceUtil = new SharedPreferenceUtil(mParentActivity);
            User user = new User();
            String userJsonString = mSharedPreferenceUtil.get("api_current_user","-1");
            user.parseJson(userJsonString);

            if("-1".equals(mSharedPreferenceUtil.get("news_customize_settings_json", "-1"))){
            }

            login_user_id = String.valueOf(user.idUser);
            // Example: idUser 0 becomes "0", so the id falls back to parent_id, or to "-1" if none
            // is stored.
            if("0".equals(login_user_id)){
                login_user_id = mSharedPreferenceUtil.get("parent_id", "-1");
            }

            // Loads before the views exist; once they are bound, the saved 1-based fortune_code is
            // shown at index code - 1, so code 0 gives -1 and hides every mark.
            getNewsCustomizeSettings();

            mBackButton = (ImageView) rootView.findViewById(R.id.news_customize_fortune_back_button);
            mBackButton.setOnClickListener(this);

            mDeleteButton = (RelativeLayout) rootView.findViewById(R.id.settings_news_customize_fortune_delete_area);
            mDeleteButton.setOnClickListener(this);

            for(int i = 0; i < NewsUtil.getFortuneCheckIds().length; i++){
                // Index i holds option i + 1, since the NewsUtil id lookups are 1-based.
                mFortuneCheckImage[i] = (ImageView) rootView.findViewById(NewsUtil.getFortuneCheckId(i + 1));
                mFortuneCheckArea[i] = (RelativeLayout)rootView.findViewById(NewsUtil.getFortuneAreaId(i + 1));
                mFortuneCheckArea[i].setOnClickListener(this);
            }
            // 現在の設定を反映
            if (settings != null) { checkView(settings.fortune.fortune_code - 1); }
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
        // 戻るボタン
        if(v.getId() == mBackButton.getId()){
            // Back only pops the stack; nothing is saved.
            getFragmentManager().popBackStack();
        }
        else if (v.getId() == mDeleteButton.getId()){
            // Clearing hides every mark and saves 0.
            checkView(-1);
            saveNewsCustomizeSettingsFortune(0);
        }

        // 選択したら保存
        for(int i = 0; i < NewsUtil.getFortuneCheckIds().length; i++){
            // Checked on every click, after the back and delete branches too; for example, tapping
            // the third area (i = 2) shows mark 2 and saves code 3.
            if(v.getId() == mFortuneCheckArea[i].getId()) {
                checkView(i);
                saveNewsCustomizeSettingsFortune(i + 1);
            }
        }
    }

    /**
     * Hides every mark, then shows the one at fortune_code, a 0-based index; -1 shows none, and
     * any other value outside the array throws.
     */
    private void checkView(int fortune_code){
        for(int i = 0; i < NewsUtil.getFortuneCheckIds().length; i++){
            mFortuneCheckImage[i].setVisibility(View.INVISIBLE);
        }
        if(fortune_code!=-1) {mFortuneCheckImage[fortune_code].setVisibility(View.VISIBLE);}
    }

    public void getNewsCustomizeSettings(){
        settings_array = new NewsCustomizeSettings();
        String s_settings = mSharedPreferenceUtil.get("news_customize_settings_json", "-1");
        L.i(s_settings);
        settings_array.parseJson(s_settings);
        // Takes the first entry whose id matches; if none does, settings keeps its earlier value.
        for(NewsCustomizeSettings.NewsSettingsArray nsa : settings_array.settings_array){
            if(login_user_id.equals(nsa.id)){
                settings = nsa.settings;
                break;
            }
        }
    }

    public void saveNewsCustomizeSettingsFortune(int fortune_code){
        // Updates every entry with the matching id, while getNewsCustomizeSettings() reads only
        // the first; with no match, the list is written back unchanged.
        for(NewsCustomizeSettings.NewsSettingsArray nsa : settings_array.settings_array){
            if(login_user_id.equals(nsa.id)){
                nsa.settings.fortune.fortune_code = fortune_code;
            }
        }
        // 設定を書き込み
        String s_settings = settings_array.asJsonString();
        L.i(s_settings);
        mSharedPreferenceUtil.set("news_customize_settings_json", s_settings);
        // The activity is flagged as changed even when no entry matched.
        mParentActivity.changeIsChangedSettings(true);
        // Re-reading from preferences points settings at the freshly parsed objects.
        getNewsCustomizeSettings();
    }
}
