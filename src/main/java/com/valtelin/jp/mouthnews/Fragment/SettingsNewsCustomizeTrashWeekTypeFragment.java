/*
 * Settings screen for choosing how often one trash type is collected on one weekday, with a row of
 * selectable frequency options and a back button. newInstance packs the weekday code and the trash
 * type label into the arguments, and onCreate reads them back. onCreateView resolves the user id,
 * then calls getNewsCustomizeSettings to parse the stored settings JSON and pick that user's
 * weekday entry, then checks the row matching the stored frequency. Tapping a row calls checkView
 * and saveNewsCustomizeSettingsTrashWeekType, which writes the row index into the parsed settings,
 * stores the JSON under the same preference key, flags the activity as changed and reloads. The
 * parent activity lives in a static field that newInstance and onAttach set and onDetach clears.
 */
package com.valtelin.jp.mouthnews.Fragment;

import android.app.Activity;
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
import com.valtelin.jp.mouthnews.Utils.NewsUtil;
import com.valtelin.jp.mouthnews.pojo.NewsCustomizeSettings;

/**
 * SettingsNewsCustomizeTrashWeekTypeFragment
 * 設定画面 ニュース 曜日・ゴミの種類別の収集頻度の設定
 *
 */
public class SettingsNewsCustomizeTrashWeekTypeFragment extends AbstractSettingFragment implements View.OnClickListener {
    /**
     * Set from the container in onCreateView and returned by getContainerWidth, so it reads 0
     * until the view has been created.
     */
    private int containerWidth;

    /**
     * Argument keys written by newInstance and read back in onCreate; both sides must use the same
     * constants.
     */
    private static final String ARG_TRASH_WEEK = "arg_week_code";
    private static final String ARG_TRASH_TYPE = "arg_trash_type";

    /**
     * Weekday index, where 0 is Sunday through 6 for Saturday, following the switch comments
     * below; any other value selects no weekday in either the load or the save switch.
     */
    private int trashWeekCode;
    /**
     * Shown as the screen title and also compared against fixed label strings to decide which
     * trash type's frequency field is read and written.
     */
    private String trashWeekTypeTitle;

    /**
     * Static, so it is shared by every instance; onCreateView and the save path both depend on it
     * being non-null.
     */
    private static HomeActivity mParentActivity;

    /**
     * Created in onCreateView; getNewsCustomizeSettings and the save method read it, so neither
     * may run before onCreateView.
     */
    SharedPreferenceUtil mSharedPreferenceUtil;

    private TextView    mTrashWeekTypeTitle;

    private ImageView mBackButton;

    /**
     * The whole parsed settings document for all users; the save method mutates it in place and
     * then serializes it back.
     */
    private NewsCustomizeSettings settings_array = null;
    /**
     * The current user's entry and its chosen weekday; both stay null when no entry's id matches
     * login_user_id.
     */
    private NewsCustomizeSettings.NewsSettingsArray.NewsSettings settings = null;
    private NewsCustomizeSettings.NewsSettingsArray.NewsSettings.NewsSettingsTrash.NewsSettingsWeek settings_week = null;
    /**
     * Compared against each settings entry's id to find the current user; it must be set before
     * getNewsCustomizeSettings runs.
     */
    private String login_user_id = "";

    /**
     * Seven slots per array; the loops are bounded by NewsUtil.getTrashFrequencyCheckIds().length,
     * so that length must not exceed 7.
     */
    private RelativeLayout[] mWeekTypeCheckArea = new RelativeLayout[7];
    private ImageView[] mWeekTypeCheckImage     = new ImageView[7];

    /**
     * new instance
     * @return
     */
    public static SettingsNewsCustomizeTrashWeekTypeFragment newInstance(int trashWeekCode, String trashType, HomeActivity parentActivity) {
        // newInstance stores the activity in the static field before the fragment is attached, so
        // mParentActivity is available even before onAttach has run.
        SettingsNewsCustomizeTrashWeekTypeFragment fragment = new SettingsNewsCustomizeTrashWeekTypeFragment();
        Bundle args = new Bundle();
        mParentActivity = parentActivity;
        args.putInt(ARG_TRASH_WEEK, trashWeekCode);
        args.putString(ARG_TRASH_TYPE, trashType);
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * on create
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the fields keep their defaults: a weekday code of 0, which selects
        // Sunday, and a null title, which matches no label.
        if (getArguments() != null) {
            this.trashWeekCode = getArguments().getInt(ARG_TRASH_WEEK);
            this.trashWeekTypeTitle = getArguments().getString(ARG_TRASH_TYPE);
        }
    }

    /**
     * container view width
     * @return
     */
    @Override
    public int getContainerWidth() {
        return containerWidth;
    }

    /**
     * on create view
     * @param inflater
     * @param container
     * @param savedInstanceState
     * @return
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Reads the container's current width at inflation time; a container that has not been
        // laid out yet gives 0.
        containerWidth = container.getWidth();
        View rootView = inflater.inflate(R.layout.fragment_settings_news_customize_trash_week_type, container, false);
        if (rootView != null) {
            // Built from the static activity reference, which onAttach has set by the time
            // onCreateView runs.
            mSharedPreferenceUtil = new SharedPreferenceUtil(mParentActivity);

            // The current user is parsed from the JSON stored under "api_current_user", with "-1"
            // as the fallback when the key is missing.
            User user = new User();
            user.parseJson(mSharedPreferenceUtil.get("api_current_user", "-1"));

            //dummy
            if ("-1".equals(mSharedPreferenceUtil.get("news_customize_settings_json", "-1"))) {
            }

            // An id of 0 is replaced by the stored "parent_id" value, so the settings entry looked
            // up belongs to that id instead.
            login_user_id = String.valueOf(user.idUser);
            if ("0".equals(login_user_id)) {
                //switching
                login_user_id = mSharedPreferenceUtil.get("parent_id", "-1");
            }
            // Must come after login_user_id is resolved, because the lookup matches entries by
            // that id.
            getNewsCustomizeSettings();

            mTrashWeekTypeTitle = (TextView)rootView.findViewById(R.id.settings_news_customize_trash_week_type_title);
            mTrashWeekTypeTitle.setText(this.trashWeekTypeTitle);

            // Back Button
            mBackButton = (ImageView)rootView.findViewById(R.id.news_customize_trash_week_type_back_button);
            mBackButton.setOnClickListener(this);

            // Binds each row's check mark and tap area by index, and that index doubles as the
            // frequency code: row i stands for frequency i.
            for (int i = 0; i < NewsUtil.getTrashFrequencyCheckIds().length; i++) {
                mWeekTypeCheckImage[i] = (ImageView) rootView.findViewById(NewsUtil.getTrashFrequencyCheckId(i));
                mWeekTypeCheckArea[i] = (RelativeLayout) rootView.findViewById(NewsUtil.getTrashFrequencyAreaId(i));
                mWeekTypeCheckArea[i].setOnClickListener(this);
            }
            // Stays 0 when the title matches no label, so the first row is checked. For example,
            // the title "びん" with a stored bottles frequency of 2 leaves row 2 visible and the
            // other rows hidden.
            int trash_type_code = 0;
            if ("もえるゴミ".equals(this.trashWeekTypeTitle)) {
                trash_type_code = settings_week.burnable.frequency;
            } else if ("もえないゴミ".equals(this.trashWeekTypeTitle)) {
                trash_type_code = settings_week.burning.frequency;
            } else if ("資源ゴミ".equals(this.trashWeekTypeTitle)) {
                trash_type_code = settings_week.resources.frequency;
            } else if ("粗大ゴミ".equals(this.trashWeekTypeTitle)) {
                trash_type_code = settings_week.coarse.frequency;
            } else if ("有害ゴミ".equals(this.trashWeekTypeTitle)) {
                trash_type_code = settings_week.toxic.frequency;
            } else if ("びん".equals(this.trashWeekTypeTitle)) {
                trash_type_code = settings_week.bottles.frequency;
            } else if ("かん".equals(this.trashWeekTypeTitle)) {
                trash_type_code = settings_week.cans.frequency;
            } else if ("ペットボトル".equals(this.trashWeekTypeTitle)) {
                trash_type_code = settings_week.pet.frequency;
            } else if ("その他".equals(this.trashWeekTypeTitle)) {
                trash_type_code = settings_week.other.frequency;
            }
            // The stored frequency must lie between 0 and the row count minus 1, or checkView
            // indexes past the arrays.
            checkView(trash_type_code);
        }
        return rootView;
    }

    /**
     * on attach
     * @param activity
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast requires the host to be a HomeActivity, otherwise a ClassCastException is
        // thrown.
        mParentActivity = (HomeActivity) activity;
    }

    /**
     * on detach
     */
    @Override
    public void onDetach() {
        super.onDetach();
        // Clears the shared reference only when it still points at this fragment's activity, so it
        // does not erase an activity that another instance has stored since.
        if (mParentActivity == getActivity()) {
            mParentActivity = null;
        }
    }
    /**
     * on click event
     */
    @Override
    public void onClick(View v) {
        // Pops this screen off the fragment back stack.
        if (v.getId() == mBackButton.getId()) {
            getFragmentManager().popBackStack();
        }

        // Finds which row was tapped by comparing view ids. For example, tapping the third row
        // gives i = 2, which checks row 2 and saves 2 as the frequency.
        for (int i = 0; i < NewsUtil.getTrashFrequencyCheckIds().length; i++) {
            if (v.getId() == mWeekTypeCheckArea[i].getId()) {
                checkView(i);
                saveNewsCustomizeSettingsTrashWeekType(i);
            }
        }
    }

    /**
     * Hides every check mark and then shows only the chosen one, so exactly one row is marked;
     * trash_type must be a valid row index.
     */
    private void checkView(int trash_type) {
        for (int i = 0; i < NewsUtil.getTrashFrequencyCheckIds().length; i++) {
            mWeekTypeCheckImage[i].setVisibility(View.INVISIBLE);
        }
        mWeekTypeCheckImage[trash_type].setVisibility(View.VISIBLE);
    }

    /**
     * Builds a fresh settings object on every call from the stored JSON, with "-1" as the
     * fallback. The loop stops at the first entry whose id equals login_user_id, keeps that
     * entry's settings and picks the weekday chosen by trashWeekCode.
     */
    public void getNewsCustomizeSettings() {
        settings_array = new NewsCustomizeSettings();

        String s_settings = mSharedPreferenceUtil.get("news_customize_settings_json", "-1");
        L.i(s_settings);
        settings_array.parseJson(s_settings);
        // The loop runs once for each entry in the parsed document.
        for (NewsCustomizeSettings.NewsSettingsArray nsa : settings_array.settings_array) {
            if (! login_user_id.equals(nsa.id)) {
                continue;
            }

            settings = nsa.settings;
            switch (trashWeekCode) {
                case 0 : // SUN
                    settings_week = nsa.settings.trash.sunday;
                    break;
                case 1 : // MON
                    settings_week = nsa.settings.trash.monday;
                    break;
                case 2 : // TUE
                    settings_week = nsa.settings.trash.tuesday;
                    break;
                case 3 : // WED
                    settings_week = nsa.settings.trash.wednesday;
                    break;
                case 4 : // THU
                    settings_week = nsa.settings.trash.thursday;
                    break;
                case 5 : // FRI
                    settings_week = nsa.settings.trash.friday;
                    break;
                case 6 : // SAT
                    settings_week = nsa.settings.trash.saturday;
                    break;
                default:
                    break;
            }
            // Ends the loop after the first matching entry, so any later entries with the same id
            // are ignored here.
            break;
        }
    }
    /**
     * Writes trash_type_code, the tapped row's index, into the frequency field picked by the
     * weekday code and the title label. Unlike the lookup, the loop has no break, so every entry
     * whose id matches is updated. An unknown weekday or label changes nothing, but the document
     * is still saved and the changed flag is still set.
     */
    public void saveNewsCustomizeSettingsTrashWeekType(int trash_type_code) {
        for (NewsCustomizeSettings.NewsSettingsArray nsa : settings_array.settings_array) {
            if (! login_user_id.equals(nsa.id)) {
                continue;
            }

            // The outer switch picks the weekday object and the inner chain picks the trash type.
            // For example, code 2 with the label "かん" sets tuesday.cans.frequency.
            switch (trashWeekCode) {
                case 0 : // SUN
                    if ("もえるゴミ".equals(this.trashWeekTypeTitle)) {
                        nsa.settings.trash.sunday.burnable.frequency = trash_type_code;
                    } else if ("もえないゴミ".equals(this.trashWeekTypeTitle)) {
                        nsa.settings.trash.sunday.burning.frequency = trash_type_code;
                    } else if ("資源ゴミ".equals(this.trashWeekTypeTitle)) {
                        nsa.settings.trash.sunday.resources.frequency = trash_type_code;
                    } else if ("粗大ゴミ".equals(this.trashWeekTypeTitle)) {
                        nsa.settings.trash.sunday.coarse.frequency = trash_type_code;
                    } else if ("有害ゴミ".equals(this.trashWeekTypeTitle)) {
                        nsa.settings.trash.sunday.toxic.frequency = trash_type_code;
                    } else if ("びん".equals(this.trashWeekTypeTitle)) {
                        nsa.settings.trash.sunday.bottles.frequency = trash_type_code;
                    } else if ("かん".equals(this.trashWeekTypeTitle)) {
                        nsa.settings.trash.sunday.cans.frequency = trash_type_code;
                    } else if ("ペットボトル".equals(this.trashWeekTypeTitle)) {
                        nsa.settings.trash.sunday.pet.frequency = trash_type_code;
                    } else if ("その他".equals(this.trashWeekTypeTitle)) {
                        nsa.settings.trash.sunday.other.frequency = trash_type_code;
                    }
                    break;
                case 1 : // MON
                    if ("もえるゴミ".equals(this.trashWeekTypeTitle)) {
                        nsa.settings.trash.monday.burnable.frequency = trash_type_code;
                    } else if ("もえないゴミ".equals(this.trashWeekTypeTitle)) {
                        nsa.settings.trash.monday.burning.frequency = trash_type_code;
                    } else if ("資源ゴミ".equals(this.trashWeekTypeTitle)) {
                        nsa.settings.trash.monday.resources.frequency = trash_type_code;
                    } else if ("粗大ゴミ".equals(this.trashWeekTypeTitle)) {
                        nsa.settings.trash.monday.coarse.frequency = trash_type_code;
                    } else if ("有害ゴミ".equals(this.trashWeekTypeTitle)) {
                        nsa.settings.trash.monday.toxic.frequency = trash_type_code;
                    } else if ("びん".equals(this.trashWeekTypeTitle)) {
                        nsa.settings.trash.monday.bottles.frequency = trash_type_code;
                    } else if ("かん".equals(this.trashWeekTypeTitle)) {
                        nsa.settings.trash.monday.cans.frequency = trash_type_code;
                    } else if ("ペットボトル".equals(this.trashWeekTypeTitle)) {
                        nsa.settings.trash.monday.pet.frequency = trash_type_code;
                    } else if ("その他".equals(this.trashWeekTypeTitle)) {
                        nsa.settings.trash.monday.other.frequency = trash_type_code;
                    }
                    break;
                case 2 : // TUE
                    if ("もえるゴミ".equals(this.trashWeekTypeTitle)) {
                        nsa.settings.trash.tuesday.burnable.frequency = trash_type_code;
                    } else if ("もえないゴミ".equals(this.trashWeekTypeTitle)) {
                        nsa.settings.trash.tuesday.burning.frequency = trash_type_code;
                    } else if ("資源ゴミ".equals(this.trashWeekTypeTitle)) {
                        nsa.settings.trash.tuesday.resources.frequency = trash_type_code;
                    } else if ("粗大ゴミ".equals(this.trashWeekTypeTitle)) {
                        nsa.settings.trash.tuesday.coarse.frequency = trash_type_code;
                    } else if ("有害ゴミ".equals(this.trashWeekTypeTitle)) {
                        nsa.settings.trash.tuesday.toxic.frequency = trash_type_code;
                    } else if ("びん".equals(this.trashWeekTypeTitle)) {
                        nsa.settings.trash.tuesday.bottles.frequency = trash_type_code;
                    } else if ("かん".equals(this.trashWeekTypeTitle)) {
                        nsa.settings.trash.tuesday.cans.frequency = trash_type_code;
                    } else if ("ペットボトル".equals(this.trashWeekTypeTitle)) {
                        nsa.settings.trash.tuesday.pet.frequency = trash_type_code;
                    } else if ("その他".equals(this.trashWeekTypeTitle)) {
                        nsa.settings.trash.tuesday.other.frequency = trash_type_code;
                    }
                    break;
                case 3 : // WED
                    if ("もえるゴミ".equals(this.trashWeekTypeTitle)) {
                        nsa.settings.trash.wednesday.burnable.frequency = trash_type_code;
                    } else if ("もえないゴミ".equals(this.trashWeekTypeTitle)) {
                        nsa.settings.trash.wednesday.burning.frequency = trash_type_code;
                    } else if ("資源ゴミ".equals(this.trashWeekTypeTitle)) {
                        nsa.settings.trash.wednesday.resources.frequency = trash_type_code;
                    } else if ("粗大ゴミ".equals(this.trashWeekTypeTitle)) {
                        nsa.settings.trash.wednesday.coarse.frequency = trash_type_code;
                    } else if ("有害ゴミ".equals(this.trashWeekTypeTitle)) {
                        nsa.settings.trash.wednesday.toxic.frequency = trash_type_code;
                    } else if ("びん".equals(this.trashWeekTypeTitle)) {
                        nsa.settings.trash.wednesday.bottles.frequency = trash_type_code;
                    } else if ("かん".equals(this.trashWeekTypeTitle)) {
                        nsa.settings.trash.wednesday.cans.frequency = trash_type_code;
                    } else if ("ペットボトル".equals(this.trashWeekTypeTitle)) {
                        nsa.settings.trash.wednesday.pet.frequency = trash_type_code;
                    } else if ("その他".equals(this.trashWeekTypeTitle)) {
                        nsa.settings.trash.wednesday.other.frequency = trash_type_code;
                    }
                    break;
                case 4 : // THU
                    if ("もえるゴミ".equals(this.trashWeekTypeTitle)) {
                        nsa.settings.trash.thursday.burnable.frequency = trash_type_code;
                    } else if ("もえないゴミ".equals(this.trashWeekTypeTitle)) {
                        nsa.settings.trash.thursday.burning.frequency = trash_type_code;
                    } else if ("資源ゴミ".equals(this.trashWeekTypeTitle)) {
                        nsa.settings.trash.thursday.resources.frequency = trash_type_code;
                    } else if ("粗大ゴミ".equals(this.trashWeekTypeTitle)) {
                        nsa.settings.trash.thursday.coarse.frequency = trash_type_code;
                    } else if ("有害ゴミ".equals(this.trashWeekTypeTitle)) {
                        nsa.settings.trash.thursday.toxic.frequency = trash_type_code;
                    } else if ("びん".equals(this.trashWeekTypeTitle)) {
                        nsa.settings.trash.thursday.bottles.frequency = trash_type_code;
                    } else if ("かん".equals(this.trashWeekTypeTitle)) {
                        nsa.settings.trash.thursday.cans.frequency = trash_type_code;
                    } else if ("ペットボトル".equals(this.trashWeekTypeTitle)) {
                        nsa.settings.trash.thursday.pet.frequency = trash_type_code;
                    } else if ("その他".equals(this.trashWeekTypeTitle)) {
                        nsa.settings.trash.thursday.other.frequency = trash_type_code;
                    }
                    break;
                case 5 : // FRI
                    if ("もえるゴミ".equals(this.trashWeekTypeTitle)) {
                        nsa.settings.trash.friday.burnable.frequency = trash_type_code;
                    } else if ("もえないゴミ".equals(this.trashWeekTypeTitle)) {
                        nsa.settings.trash.friday.burning.frequency = trash_type_code;
                    } else if ("資源ゴミ".equals(this.trashWeekTypeTitle)) {
                        nsa.settings.trash.friday.resources.frequency = trash_type_code;
                    } else if ("粗大ゴミ".equals(this.trashWeekTypeTitle)) {
                        nsa.settings.trash.friday.coarse.frequency = trash_type_code;
                    } else if ("有害ゴミ".equals(this.trashWeekTypeTitle)) {
                        nsa.settings.trash.friday.toxic.frequency = trash_type_code;
                    } else if ("びん".equals(this.trashWeekTypeTitle)) {
                        nsa.settings.trash.friday.bottles.frequency = trash_type_code;
                    } else if ("かん".equals(this.trashWeekTypeTitle)) {
                        nsa.settings.trash.friday.cans.frequency = trash_type_code;
                    } else if ("ペットボトル".equals(this.trashWeekTypeTitle)) {
                        nsa.settings.trash.friday.pet.frequency = trash_type_code;
                    } else if ("その他".equals(this.trashWeekTypeTitle)) {
                        nsa.settings.trash.friday.other.frequency = trash_type_code;
                    }
                    break;
                case 6 : // SAT
                    if ("もえるゴミ".equals(this.trashWeekTypeTitle)) {
                        nsa.settings.trash.saturday.burnable.frequency = trash_type_code;
                    } else if ("もえないゴミ".equals(this.trashWeekTypeTitle)) {
                        nsa.settings.trash.saturday.burning.frequency = trash_type_code;
                    } else if ("資源ゴミ".equals(this.trashWeekTypeTitle)) {
                        nsa.settings.trash.saturday.resources.frequency = trash_type_code;
                    } else if ("粗大ゴミ".equals(this.trashWeekTypeTitle)) {
                        nsa.settings.trash.saturday.coarse.frequency = trash_type_code;
                    } else if ("有害ゴミ".equals(this.trashWeekTypeTitle)) {
                        nsa.settings.trash.saturday.toxic.frequency = trash_type_code;
                    } else if ("びん".equals(this.trashWeekTypeTitle)) {
                        nsa.settings.trash.saturday.bottles.frequency = trash_type_code;
                    } else if ("かん".equals(this.trashWeekTypeTitle)) {
                        nsa.settings.trash.saturday.cans.frequency = trash_type_code;
                    } else if ("ペットボトル".equals(this.trashWeekTypeTitle)) {
                        nsa.settings.trash.saturday.pet.frequency = trash_type_code;
                    } else if ("その他".equals(this.trashWeekTypeTitle)) {
                        nsa.settings.trash.saturday.other.frequency = trash_type_code;
                    }
                    break;
                default:
                    break;
            }
        }
        // Serializes the whole document, including other users' entries unchanged, and overwrites
        // the same preference key that getNewsCustomizeSettings reads.
        String s_settings = settings_array.asJsonString();
        L.i(s_settings);
        mSharedPreferenceUtil.set("news_customize_settings_json", s_settings);

        // Marks the settings as changed in the parent activity; this needs the fragment to be
        // attached so the static reference is non-null.
        mParentActivity.changeIsChangedSettings(true);
        // Reparses the stored JSON so that settings_array, settings and settings_week refer to the
        // freshly saved data.
        getNewsCustomizeSettings();
    }
}
