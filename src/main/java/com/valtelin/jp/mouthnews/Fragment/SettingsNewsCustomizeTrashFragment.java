/*
 * Shows one row per weekday, each labeled with the trash category names saved for the current
 * user, and opens a per-day editing screen when a row is tapped. onCreateView reads the current
 * user and the saved customize JSON from shared preferences and picks the settings entry whose id
 * matches the user. When the user id is "0", it matches the stored parent id instead. If an entry
 * is found, setWeekTexts fills the seven labels. The host HomeActivity is kept in a static field,
 * set by newInstance and onAttach and cleared by onDetach, and is used for preferences and
 * fragment transactions. onCreateView must run before any click arrives, because onClick compares
 * against the view fields it assigns.
 */
package com.valtelin.jp.mouthnews.Fragment;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtelin.jp.gum.common.Utils.L;
import com.valtelin.jp.gum.common.Utils.SharedPreferenceUtil;
import com.valtelin.jp.gum.common.fragment.AbstractSettingFragment;
import com.valtelin.jp.gum.common.pojo.user.info.User;
import com.valtelin.jp.mouthnews.Activity.HomeActivity;
import com.valtelin.jp.mouthnews.R;
import com.valtelin.jp.mouthnews.pojo.NewsCustomizeSettings;

/**
 * あなたの地域のゴミの日はいつ？
 */
public class SettingsNewsCustomizeTrashFragment extends AbstractSettingFragment implements View.OnClickListener {
    /**
     * Its id is compared in onClick; a tap on it pops the back stack.
     */
    private ImageView mBackButton;
    /**
     * Static, so it is shared by every instance and can be set by newInstance before the fragment
     * is attached. onAttach then overwrites it with the real host.
     */
    private static HomeActivity mParentActivity;

    /**
     * Tappable day rows; onClick maps Sunday through Saturday to day indexes 0 through 6.
     */
    private RelativeLayout mSundayButton;
    private RelativeLayout mMondayButton;
    private RelativeLayout mTuesdayButton;
    private RelativeLayout mWednesdayButton;
    private RelativeLayout mThursdayButton;
    private RelativeLayout mFridayButton;
    private RelativeLayout mSaturdayButton;

    /**
     * Each label receives that day's category names joined by "、", or an empty string when the day
     * has none.
     */
    private TextView mSundayTextView;
    private TextView mMondayTextView;
    private TextView mTuesdayTextView;
    private TextView mWednesdayTextView;
    private TextView mThursdayTextView;
    private TextView mFridayTextView;
    private TextView mSaturdayTextView;

    /**
     * Recorded from the container in onCreateView; stays 0 until the view has been created.
     */
    private int containerWidth;

    /**
     * Created in onCreateView; getNewsCustomizeSettings dereferences it, so it must be set before
     * that method runs.
     */
    SharedPreferenceUtil mSharedPreferenceUtil;
    /**
     * Rebuilt from the saved JSON on every call to getNewsCustomizeSettings.
     */
    private NewsCustomizeSettings settings_array = null;
    /**
     * Assigned only when an entry id matches login_user_id. It stays null when nothing matches,
     * and setWeekTexts is then skipped.
     */
    private NewsCustomizeSettings.NewsSettingsArray.NewsSettings settings = null;
    /**
     * Compared with each entry's id as a string; either the user's own id or, for id "0", the
     * stored parent id.
     */
    private String login_user_id = "";

    /**
     * The bundle stays empty; the activity goes into the static field rather than into arguments.
     */
    public static SettingsNewsCustomizeTrashFragment newInstance(HomeActivity parentActivity) {
        SettingsNewsCustomizeTrashFragment fragment = new SettingsNewsCustomizeTrashFragment();
        Bundle args = new Bundle();
        mParentActivity = parentActivity;
        fragment.setArguments(args);
        return fragment;
    }

    public SettingsNewsCustomizeTrashFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are never read, so this check has no effect on state.
        if (getArguments() != null) {

        }
    }

    @Override
    public int getContainerWidth() {
        // Returns the width captured in onCreateView, or 0 if the view has not been created yet.
        return containerWidth;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The width is taken from the container before inflating; the layout is inflated with
        // attachToRoot false, so the container itself is not changed here.
        containerWidth = container.getWidth();

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_settings_news_customize_trash,
                container, false);

        if (rootView != null) {

            // Relies on mParentActivity being set; onAttach runs before onCreateView and assigns
            // it.
            mSharedPreferenceUtil = new SharedPreferenceUtil(mParentActivity);

            // Userインスタンス設定
            User user = new User();
            // When no user has been stored, the default "-1" is what gets parsed.
            user.parseJson(mSharedPreferenceUtil.get("api_current_user", "-1"));
            // JSON取得
            String s_jsonSettings = mSharedPreferenceUtil.get("news_customize_settings_json", "-1");
            if("-1".equals(s_jsonSettings)){
            }
            // ログインしているユーザのID
            login_user_id = String.valueOf(user.idUser);

            // Example: a stored user whose idUser is 0 gives "0" here, so the lookup uses the
            // "parent_id" preference instead. If that preference is absent, the id becomes "-1".
            if("0".equals(login_user_id)){
                // 親ユーザの場合、子のカスタマイズ設定を表示する
                login_user_id = mSharedPreferenceUtil.get("parent_id", "-1");
            }
            // カスタマイズ設定のget
            getNewsCustomizeSettings();

            // These view fields must be assigned before any click, because onClick calls getId on
            // each of them.
            mBackButton = (ImageView) rootView.findViewById(R.id.news_customize_trash_back_button);

            mSundayButton = (RelativeLayout) rootView.findViewById(R.id.settings_news_customize_trash_sunday_area);
            mMondayButton = (RelativeLayout) rootView.findViewById(R.id.settings_news_customize_trash_monday_area);
            mTuesdayButton = (RelativeLayout) rootView.findViewById(R.id.settings_news_customize_trash_tuesday_area);
            mWednesdayButton = (RelativeLayout) rootView.findViewById(R.id.settings_news_customize_trash_wednesday_area);
            mThursdayButton = (RelativeLayout) rootView.findViewById(R.id.settings_news_customize_trash_thursday_area);
            mFridayButton = (RelativeLayout) rootView.findViewById(R.id.settings_news_customize_trash_friday_area);
            mSaturdayButton = (RelativeLayout) rootView.findViewById(R.id.settings_news_customize_trash_saturday_area);

            // All eight views share this fragment as their listener, so every tap goes through
            // onClick.
            mBackButton.setOnClickListener(this);

            mSundayButton.setOnClickListener(this);
            mMondayButton.setOnClickListener(this);
            mTuesdayButton.setOnClickListener(this);
            mWednesdayButton.setOnClickListener(this);
            mThursdayButton.setOnClickListener(this);
            mFridayButton.setOnClickListener(this);
            mSaturdayButton.setOnClickListener(this);

            mSundayTextView = (TextView) rootView.findViewById(R.id.settings_news_customize_trash_sunday_text);
            mMondayTextView = (TextView) rootView.findViewById(R.id.settings_news_customize_trash_monday_text);
            mTuesdayTextView = (TextView) rootView.findViewById(R.id.settings_news_customize_trash_tuesday_text);
            mWednesdayTextView = (TextView) rootView.findViewById(R.id.settings_news_customize_trash_wednesday_text);
            mThursdayTextView = (TextView) rootView.findViewById(R.id.settings_news_customize_trash_thursday_text);
            mFridayTextView = (TextView) rootView.findViewById(R.id.settings_news_customize_trash_friday_text);
            mSaturdayTextView = (TextView) rootView.findViewById(R.id.settings_news_customize_trash_saturday_text);

            // With no matching entry, the labels keep whatever text the layout gives them.
            if (settings != null) {
                setWeekTexts();
            }
        }
        return rootView;
    }

    /**
     * The cast throws ClassCastException if the host activity is not a HomeActivity.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mParentActivity = (HomeActivity) activity;
    }

    @Override
    public void onDetach() {
        // The static field is cleared only if it still points at this fragment's activity. A
        // reference stored by another instance for a newer host is left intact.
        if (mParentActivity == getActivity()) {
            mParentActivity = null;
        }
        super.onDetach();
    }

    /**
     * Checks the tapped view's id against each stored view in turn; the first match wins. An id
     * matching none of them does nothing.
     */
    @Override
    public void onClick(View v) {

        if (v.getId() == mBackButton.getId()) {

            // Returns to the screen that was shown before this one was added to the back stack.
            getFragmentManager().popBackStack();

        } else if (v.getId() == mSundayButton.getId()) {

            startTrashWeekFragment(0);

        } else if (v.getId() == mMondayButton.getId()) {

            startTrashWeekFragment(1);

        } else if (v.getId() == mTuesdayButton.getId()) {

            startTrashWeekFragment(2);

        } else if (v.getId() == mWednesdayButton.getId()) {

            startTrashWeekFragment(3);

        } else if (v.getId() == mThursdayButton.getId()) {

            startTrashWeekFragment(4);

        } else if (v.getId() == mFridayButton.getId()) {

            startTrashWeekFragment(5);

        } else if (v.getId() == mSaturdayButton.getId()) {

            startTrashWeekFragment(6);

        }

    }

    /**
     * Parses the saved JSON into settings_array and scans its entries for the first whose id
     * equals login_user_id. That entry's settings are stored in settings. It reads
     * mSharedPreferenceUtil and login_user_id, so calling it before onCreateView has set them
     * throws a NullPointerException. It rereads the same preference key that onCreateView has
     * already fetched.
     */
    public void getNewsCustomizeSettings(){
        settings_array = new NewsCustomizeSettings();
        // カスタマイズ設定のJSON入手
        String s_settings = mSharedPreferenceUtil.get("news_customize_settings_json","-1");
        // Writes the raw settings JSON to the log before parsing it.
        L.i(s_settings);
        settings_array.parseJson(s_settings);

        // Only the first entry with a matching id is used; later entries with the same id are
        // ignored. login_user_id comes before equals, so an entry with a null id simply does not
        // match.
        for(NewsCustomizeSettings.NewsSettingsArray nsa : settings_array.settings_array){
            if(login_user_id.equals(nsa.id)){
                settings = nsa.settings;
                break;
            }
        }
    }

    /**
     * Requires settings and every day and category object under settings.trash to be non-null; a
     * missing one throws a NullPointerException here. It builds one string per day, strips the
     * trailing separator, and writes the result to the matching label.
     */
    private void setWeekTexts(){
        // Each day starts empty, so a day with no category in orders 1 to 9 ends up as "" and is
        // passed through deleteLastChar unchanged.
        String s_sunday = "";
        String s_monday = "";
        String s_tuesday = "";
        String s_wednesday = "";
        String s_thursday = "";
        String s_friday = "";
        String s_saturday = "";
        // Orders 1 to 9 are scanned in ascending order, so each day's names come out sorted by
        // trash_order. For example, cans at order 1 and burnable at order 2 give "cans、burnable、".
        // A category whose order falls outside 1 to 9 is never listed. Categories sharing an order
        // keep field order: burnable, burning, resources, coarse, toxic, bottles, cans, pet,
        // other.
        for(int i = 1; i <= 9; i++){
            // Within each value of i, all seven day blocks are tested, so every day builds its
            // string over the same single pass from 1 to 9.
            if(settings.trash.sunday.burnable.trash_order == i){
                s_sunday += settings.trash.sunday.burnable.name + "、";
            }
            if(settings.trash.sunday.burning.trash_order == i){
                s_sunday += settings.trash.sunday.burning.name + "、";
            }
            if(settings.trash.sunday.resources.trash_order == i){
                s_sunday += settings.trash.sunday.resources.name + "、";
            }
            if(settings.trash.sunday.coarse.trash_order == i){
                s_sunday += settings.trash.sunday.coarse.name + "、";
            }
            if(settings.trash.sunday.toxic.trash_order == i){
                s_sunday += settings.trash.sunday.toxic.name + "、";
            }
            if(settings.trash.sunday.bottles.trash_order == i){
                s_sunday += settings.trash.sunday.bottles.name + "、";
            }
            if(settings.trash.sunday.cans.trash_order == i){
                s_sunday += settings.trash.sunday.cans.name + "、";
            }
            if(settings.trash.sunday.pet.trash_order == i){
                s_sunday += settings.trash.sunday.pet.name + "、";
            }
            if(settings.trash.sunday.other.trash_order == i){
                s_sunday += settings.trash.sunday.other.name + "、";
            }

            if(settings.trash.monday.burnable.trash_order == i){
                s_monday += settings.trash.monday.burnable.name + "、";
            }
            if(settings.trash.monday.burning.trash_order == i){
                s_monday += settings.trash.monday.burning.name + "、";
            }
            if(settings.trash.monday.resources.trash_order == i){
                s_monday += settings.trash.monday.resources.name + "、";
            }
            if(settings.trash.monday.coarse.trash_order == i){
                s_monday += settings.trash.monday.coarse.name + "、";
            }
            if(settings.trash.monday.toxic.trash_order == i){
                s_monday += settings.trash.monday.toxic.name + "、";
            }
            if(settings.trash.monday.bottles.trash_order == i){
                s_monday += settings.trash.monday.bottles.name + "、";
            }
            if(settings.trash.monday.cans.trash_order == i){
                s_monday += settings.trash.monday.cans.name + "、";
            }
            if(settings.trash.monday.pet.trash_order == i){
                s_monday += settings.trash.monday.pet.name + "、";
            }
            if(settings.trash.monday.other.trash_order == i){
                s_monday += settings.trash.monday.other.name + "、";
            }

            if(settings.trash.tuesday.burnable.trash_order == i){
                s_tuesday += settings.trash.tuesday.burnable.name + "、";
            }
            if(settings.trash.tuesday.burning.trash_order == i){
                s_tuesday += settings.trash.tuesday.burning.name + "、";
            }
            if(settings.trash.tuesday.resources.trash_order == i){
                s_tuesday += settings.trash.tuesday.resources.name + "、";
            }
            if(settings.trash.tuesday.coarse.trash_order == i){
                s_tuesday += settings.trash.tuesday.coarse.name + "、";
            }
            if(settings.trash.tuesday.toxic.trash_order == i){
                s_tuesday += settings.trash.tuesday.toxic.name + "、";
            }
            if(settings.trash.tuesday.bottles.trash_order == i){
                s_tuesday += settings.trash.tuesday.bottles.name + "、";
            }
            if(settings.trash.tuesday.cans.trash_order == i){
                s_tuesday += settings.trash.tuesday.cans.name + "、";
            }
            if(settings.trash.tuesday.pet.trash_order == i){
                s_tuesday += settings.trash.tuesday.pet.name + "、";
            }
            if(settings.trash.tuesday.other.trash_order == i){
                s_tuesday += settings.trash.tuesday.other.name + "、";
            }

            if(settings.trash.wednesday.burnable.trash_order == i){
                s_wednesday += settings.trash.wednesday.burnable.name + "、";
            }
            if(settings.trash.wednesday.burning.trash_order == i){
                s_wednesday += settings.trash.wednesday.burning.name + "、";
            }
            if(settings.trash.wednesday.resources.trash_order == i){
                s_wednesday += settings.trash.wednesday.resources.name + "、";
            }
            if(settings.trash.wednesday.coarse.trash_order == i){
                s_wednesday += settings.trash.wednesday.coarse.name + "、";
            }
            if(settings.trash.wednesday.toxic.trash_order == i){
                s_wednesday += settings.trash.wednesday.toxic.name + "、";
            }
            if(settings.trash.wednesday.bottles.trash_order == i){
                s_wednesday += settings.trash.wednesday.bottles.name + "、";
            }
            if(settings.trash.wednesday.cans.trash_order == i){
                s_wednesday += settings.trash.wednesday.cans.name + "、";
            }
            if(settings.trash.wednesday.pet.trash_order == i){
                s_wednesday += settings.trash.wednesday.pet.name + "、";
            }
            if(settings.trash.wednesday.other.trash_order == i){
                s_wednesday += settings.trash.wednesday.other.name + "、";
            }

            if(settings.trash.thursday.burnable.trash_order == i){
                s_thursday += settings.trash.thursday.burnable.name + "、";
            }
            if(settings.trash.thursday.burning.trash_order == i){
                s_thursday += settings.trash.thursday.burning.name + "、";
            }
            if(settings.trash.thursday.resources.trash_order == i){
                s_thursday += settings.trash.thursday.resources.name + "、";
            }
            if(settings.trash.thursday.coarse.trash_order == i){
                s_thursday += settings.trash.thursday.coarse.name + "、";
            }
            if(settings.trash.thursday.toxic.trash_order == i){
                s_thursday += settings.trash.thursday.toxic.name + "、";
            }
            if(settings.trash.thursday.bottles.trash_order == i){
                s_thursday += settings.trash.thursday.bottles.name + "、";
            }
            if(settings.trash.thursday.cans.trash_order == i){
                s_thursday += settings.trash.thursday.cans.name + "、";
            }
            if(settings.trash.thursday.pet.trash_order == i){
                s_thursday += settings.trash.thursday.pet.name + "、";
            }
            if(settings.trash.thursday.other.trash_order == i){
                s_thursday += settings.trash.thursday.other.name + "、";
            }

            if(settings.trash.friday.burnable.trash_order == i){
                s_friday += settings.trash.friday.burnable.name + "、";
            }
            if(settings.trash.friday.burning.trash_order == i){
                s_friday += settings.trash.friday.burning.name + "、";
            }
            if(settings.trash.friday.resources.trash_order == i){
                s_friday += settings.trash.friday.resources.name + "、";
            }
            if(settings.trash.friday.coarse.trash_order == i){
                s_friday += settings.trash.friday.coarse.name + "、";
            }
            if(settings.trash.friday.toxic.trash_order == i){
                s_friday += settings.trash.friday.toxic.name + "、";
            }
            if(settings.trash.friday.bottles.trash_order == i){
                s_friday += settings.trash.friday.bottles.name + "、";
            }
            if(settings.trash.friday.cans.trash_order == i){
                s_friday += settings.trash.friday.cans.name + "、";
            }
            if(settings.trash.friday.pet.trash_order == i){
                s_friday += settings.trash.friday.pet.name + "、";
            }
            if(settings.trash.friday.other.trash_order == i){
                s_friday += settings.trash.friday.other.name + "、";
            }

            // The Saturday block ends the day blocks; a category added to the data would need its
            // own check in every block to appear.
            if(settings.trash.saturday.burnable.trash_order == i){
                s_saturday += settings.trash.saturday.burnable.name + "、";
            }
            if(settings.trash.saturday.burning.trash_order == i){
                s_saturday += settings.trash.saturday.burning.name + "、";
            }
            if(settings.trash.saturday.resources.trash_order == i){
                s_saturday += settings.trash.saturday.resources.name + "、";
            }
            if(settings.trash.saturday.coarse.trash_order == i){
                s_saturday += settings.trash.saturday.coarse.name + "、";
            }
            if(settings.trash.saturday.toxic.trash_order == i){
                s_saturday += settings.trash.saturday.toxic.name + "、";
            }
            if(settings.trash.saturday.bottles.trash_order == i){
                s_saturday += settings.trash.saturday.bottles.name + "、";
            }
            if(settings.trash.saturday.cans.trash_order == i){
                s_saturday += settings.trash.saturday.cans.name + "、";
            }
            if(settings.trash.saturday.pet.trash_order == i){
                s_saturday += settings.trash.saturday.pet.name + "、";
            }
            if(settings.trash.saturday.other.trash_order == i){
                s_saturday += settings.trash.saturday.other.name + "、";
            }
        }

        // Every non-empty string ends with one "、" from the loop; for example "cans、burnable、"
        // becomes "cans、burnable".
        s_sunday = deleteLastChar(s_sunday);
        s_monday = deleteLastChar(s_monday);
        s_tuesday = deleteLastChar(s_tuesday);
        s_wednesday = deleteLastChar(s_wednesday);
        s_thursday = deleteLastChar(s_thursday);
        s_friday = deleteLastChar(s_friday);
        s_saturday = deleteLastChar(s_saturday);

        // Labels are set in the same Sunday to Saturday order as the rows mapped in onClick.
        mSundayTextView.setText(s_sunday);
        mMondayTextView.setText(s_monday);
        mTuesdayTextView.setText(s_tuesday);
        mWednesdayTextView.setText(s_wednesday);
        mThursdayTextView.setText(s_thursday);
        mFridayTextView.setText(s_friday);
        mSaturdayTextView.setText(s_saturday);
    }

    /*
    末尾の区切り文字を1文字削除する
     */
    private String deleteLastChar(String str){
        // An empty string is returned as is. A null argument would fail at length(), but each
        // caller here passes a string that starts as "".
        if("".equals(str)){
            return str;
        }
        if(str.length() > 0){
            // Removes exactly one character. The separator appended in setWeekTexts is the single
            // character "、", so this drops only that separator.
            str = str.substring(0, str.length() - 1);
        }
        return str;
    }

    /**
     * week is the day index from onClick, 0 for Sunday through 6 for Saturday. It is passed on
     * together with the host activity. The new screen replaces the contents of main_container and
     * is put on the back stack under its class name, so Back returns here. On return this
     * fragment's view is created again, so onCreateView rereads the saved settings and refreshes
     * the labels.
     */
    private void startTrashWeekFragment(int week){
        // 曜日毎の処理設定画面へ遷移
        SettingsNewsCustomizeTrashWeekFragment snctwf = SettingsNewsCustomizeTrashWeekFragment
                .newInstance(week, mParentActivity);
        // Uses the host activity's fragment manager, so mParentActivity must be non-null when a
        // row is tapped.
        mParentActivity.getFragmentManager()
                .beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .replace(R.id.main_container, snctwf, SettingsNewsCustomizeTrashWeekFragment.class.getName())
                .addToBackStack(SettingsNewsCustomizeTrashWeekFragment.class.getName())
                .commit();
    }
}
