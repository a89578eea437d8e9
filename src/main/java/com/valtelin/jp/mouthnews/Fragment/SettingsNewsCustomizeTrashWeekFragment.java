/*
 * Shows and edits which trash collection categories are set for one weekday of the logged-in user,
 * working on a settings JSON string kept in shared preferences. onCreateView resolves the user id
 * and calls getNewsCustomizeSettings to parse that JSON and pick the user's entry and weekday
 * slot. It then hands the slot to a TrashListAdapter and builds the fade and slide animators.
 * Clicks go through onClick, which toggles the is_Editing and is_Adding flags and, while adding,
 * passes a category label to the adapter. saveNewsCustomizeSettingsTrashType writes names, keys,
 * frequencies and list order back into the parsed settings, stores the re-serialized JSON, reloads
 * it and refreshes the add panel; it and startTrashWeekFragment are public and not called inside
 * this class, and the adapter is handed this fragment when it is built.
 */
package com.valtelin.jp.mouthnews.Fragment;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtelin.jp.gum.common.Utils.L;
import com.valtelin.jp.gum.common.Utils.SharedPreferenceUtil;
import com.valtelin.jp.gum.common.fragment.AbstractSettingFragment;
import com.valtelin.jp.gum.common.pojo.user.info.User;
import com.valtelin.jp.mouthnews.Activity.HomeActivity;
import com.valtelin.jp.mouthnews.Adapter.TrashListAdapter;
import com.valtelin.jp.mouthnews.R;
import com.valtelin.jp.mouthnews.pojo.NewsCustomizeSettings;

public class SettingsNewsCustomizeTrashWeekFragment extends AbstractSettingFragment implements View.OnClickListener {

    /**
     * Static, so every instance of this fragment shares one host reference. newInstance sets it,
     * onAttach overwrites it, and onDetach clears it only when it still points at this fragment's
     * activity. It serves as the context for preferences and the adapter, and as the source of the
     * fragment manager when opening the type screen.
     */
    private static HomeActivity mParentActivity;

    /**
     * Bundle key that newInstance writes and onCreate reads; the value stored under it is the
     * numeric weekday code, not text.
     */
    private static final String ARG_TITLE = "arg_title";

    /**
     * Weekday code read from the arguments. It chooses the day slot in getNewsCustomizeSettings
     * and in the save method, chooses the title in setTitle, and is passed on to the type
     * fragment; a value outside 0 to 6 matches no switch case anywhere.
     */
    private int trashWeekCode;
    private ImageView mBackButton;
    private LinearLayout mDummyClickArea;
    private TextView mTrashWeekTitle, mEditButton;
    /**
     * Width of the parent container, captured once in onCreateView and reported through
     * getContainerWidth; it reads 0 if the container has not been laid out yet when the view is
     * created.
     */
    private int containerWidth;
    private TextView mAddDoneButton;
    private RelativeLayout mAddButtonAreaOuter,mAddButtonArea,mAddArea,mDragListArea;
    private ImageView mAddButton;
    private RelativeLayout mBurnableButtonArea,mBurningButtonArea,mResourcesButtonArea,mCoarseButtonArea,
            mToxicButtonArea,mBottlesButtonArea,mCansButtonArea,mPetButtonArea,mOtherButtonArea;
    private LinearLayout mAddItemArea;
    private ListView listView;
    /**
     * Whole parsed settings document; a fresh object replaces it on every call to
     * getNewsCustomizeSettings, and the save method edits it in place before serializing it.
     */
    private NewsCustomizeSettings settings_array = null;
    /**
     * Settings object of the entry whose id matches login_user_id, taken from settings_array
     * during the last reload.
     */
    private NewsCustomizeSettings.NewsSettingsArray.NewsSettings settings = null;
    /**
     * Day slot inside settings_array chosen by trashWeekCode; its nine category names drive the
     * empty-day checks, the edit-mode top line and which add buttons are visible.
     */
    private NewsCustomizeSettings.NewsSettingsArray.NewsSettings.NewsSettingsTrash.NewsSettingsWeek settings_week = null;
    /**
     * Id used to pick this user's entry; it must be set before getNewsCustomizeSettings runs,
     * because that lookup compares entry ids against it.
     */
    private String login_user_id = "";
    /**
     * True while edit mode is on; the add button, done button and category buttons only act while
     * it is true.
     */
    private boolean is_Editing = false;
    /**
     * True while the add panel is slid in and its click listeners are set; onClick only lets it
     * turn true while is_Editing is true, and changeEditMode does not change it.
     */
    private boolean is_Adding = false;
    private TrashListAdapter tlAdapter = null;
    /**
     * Fade animators for the top line, built once in onCreateView and reused on every edit toggle;
     * they only run when the day has no category names.
     */
    private ObjectAnimator topLineShowAnimator = null;
    private ObjectAnimator topLineHideAnimator = null;
    /**
     * Fade animators for the add-category button area, run by changeEditMode when edit mode turns
     * on or off.
     */
    private ObjectAnimator editAnimator = null;
    private ObjectAnimator notEditAnimator = null;
    /**
     * Slide animators that move the add area along translationY between its resting place and an
     * offset derived from scale.
     */
    private ObjectAnimator addAnimator = null;
    private ObjectAnimator notAddAnimator = null;
    /**
     * Screen density, read in onCreateView and used to turn the fixed slide distance into pixels.
     */
    private float scale = 1.0f;

    /**
     * Stores the week code in the argument bundle so it is restored with the fragment, and assigns
     * the shared static activity reference at once; onAttach later replaces that reference with
     * the real host.
     */
    public static SettingsNewsCustomizeTrashWeekFragment newInstance(int week_code, HomeActivity parent_activity) {
        SettingsNewsCustomizeTrashWeekFragment fragment = new SettingsNewsCustomizeTrashWeekFragment();
        Bundle args = new Bundle();
        mParentActivity = parent_activity;
        args.putInt(ARG_TITLE, week_code);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Empty public constructor, which Android needs to recreate the fragment; the week code comes
     * back through the arguments, not through this constructor.
     */
    public SettingsNewsCustomizeTrashWeekFragment() {
    }

    /**
     * Created in onCreateView. getNewsCustomizeSettings and the save method both read it, so
     * neither may run before the view has been created.
     */
    SharedPreferenceUtil mSharedPreferenceUtil;

    /**
     * Restores the week code from the arguments; without arguments trashWeekCode keeps its default
     * of 0.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            trashWeekCode = getArguments().getInt(ARG_TITLE);
        }
    }

    /**
     * Returns the width captured in onCreateView; before the first view creation it is 0.
     */
    @Override
    public int getContainerWidth() {
        return containerWidth;
    }

    /**
     * The order of steps matters here: the preference helper and login_user_id must exist before
     * settings are loaded, settings_week must be loaded before the adapter and the empty-day check
     * use it, and the animators must be built before changeEditMode can run.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        containerWidth = container.getWidth();
        View rootView = inflater.inflate(R.layout.fragment_settings_news_customize_trash_week, container, false);
        if(rootView != null) {
            // Reads the current user JSON stored under "api_current_user", falling back to "-1"
            // when nothing is stored.
            mSharedPreferenceUtil = new SharedPreferenceUtil(mParentActivity);
            User user = new User();
            user.parseJson(mSharedPreferenceUtil.get("api_current_user", "-1"));
            if("-1".equals(mSharedPreferenceUtil.get("news_customize_settings_json", "-1"))){

            }
            // An id of 0 is swapped for the stored "parent_id" (default "-1"). For example, idUser
            // 0 with parent_id "12" gives login_user_id "12", while idUser 7 stays "7".
            login_user_id = String.valueOf(user.idUser);
            if("0".equals(login_user_id)){
                login_user_id = mSharedPreferenceUtil.get("parent_id", "-1");
            }
            // Fills settings_array, settings and settings_week for this user and weekday; the
            // adapter and the checks below depend on the result.
            getNewsCustomizeSettings();
            scale = getResources().getDisplayMetrics().density;
            // The whole screen area is registered with this listener, but its id matches no branch
            // in onClick, so a tap on it triggers no action there.
            mDummyClickArea = (LinearLayout) rootView.findViewById(R.id.settings_news_customize_trash_week_area);
            mDummyClickArea.setOnClickListener(this);
            mTrashWeekTitle = (TextView) rootView.findViewById(R.id.settings_news_customize_trash_week_title);
            setTitle();
            mBackButton = (ImageView) rootView.findViewById(R.id.news_customize_trash_week_back_button);
            mBackButton.setOnClickListener(this);
            mEditButton = (TextView) rootView.findViewById(R.id.settings_news_customize_trash_week_edit);
            mEditButton.setOnClickListener(this);
            // The top line fades in or out over 500 ms; changeEditMode starts these fades only for
            // a day with no categories.
            View top_line = (View) rootView.findViewById(R.id.settings_news_customize_trash_week_area_top_line);
            topLineShowAnimator = ObjectAnimator.ofFloat(top_line, "alpha", 0f, 1f);
            topLineShowAnimator.setDuration(500);
            topLineHideAnimator = ObjectAnimator.ofFloat(top_line, "alpha", 1f, 0f);
            topLineHideAnimator.setDuration(500);
            mAddButtonAreaOuter = (RelativeLayout)rootView.findViewById(R.id.settings_news_customize_trash_week_add_category_area_outer);
            mAddButtonArea = (RelativeLayout) rootView.findViewById(R.id.settings_news_customize_trash_week_add_category_area);
            // The add-category button area fades to full alpha when editing starts and back to
            // zero when it ends.
            editAnimator = ObjectAnimator.ofFloat(mAddButtonArea, "alpha", 0f, 1f);
            editAnimator.setDuration(500);
            notEditAnimator = ObjectAnimator.ofFloat(mAddButtonArea, "alpha", 1f, 0f);
            notEditAnimator.setDuration(500);
            mAddButton = (ImageView) rootView.findViewById(R.id.settings_news_customize_trash_week_add_category_button);
            mAddButton.setOnClickListener(this);
            mAddArea = (RelativeLayout)rootView.findViewById(R.id.settings_news_customize_trash_week_add_area);
            // Slide distance of 2000 density-independent pixels turned into pixels with rounding;
            // for example, a density of 2.0 gives 2000 * 2.0 + 0.5 = 4000.5 px.
            float dp = 2000 * scale + 0.5f;
            // addAnimator moves the add area from that offset up to translationY 0, and
            // notAddAnimator runs the reverse, both over 500 ms.
            addAnimator = ObjectAnimator.ofFloat(mAddArea, "translationY", dp, 0f);
            addAnimator.setDuration(500);
            notAddAnimator = ObjectAnimator.ofFloat(mAddArea, "translationY", 0f, dp);
            notAddAnimator.setDuration(500);
            mAddDoneButton = (TextView)rootView.findViewById(R.id.settings_news_customize_trash_week_add_done);
            mAddItemArea = (LinearLayout)rootView.findViewById(R.id.settings_news_customize_trash_week_add_item_area);
            mBurnableButtonArea = (RelativeLayout)rootView.findViewById(R.id.settings_news_customize_trash_week_burnable_area);
            mBurningButtonArea = (RelativeLayout)rootView.findViewById(R.id.settings_news_customize_trash_week_burning_area);
            mResourcesButtonArea = (RelativeLayout)rootView.findViewById(R.id.settings_news_customize_trash_week_resources_area);
            mCoarseButtonArea = (RelativeLayout)rootView.findViewById(R.id.settings_news_customize_trash_week_coarse_area);
            mToxicButtonArea = (RelativeLayout)rootView.findViewById(R.id.settings_news_customize_trash_week_toxic_area);
            mBottlesButtonArea = (RelativeLayout)rootView.findViewById(R.id.settings_news_customize_trash_week_bottles_area);
            mCansButtonArea = (RelativeLayout)rootView.findViewById(R.id.settings_news_customize_trash_week_cans_area);
            mPetButtonArea = (RelativeLayout)rootView.findViewById(R.id.settings_news_customize_trash_week_pet_area);
            mOtherButtonArea = (RelativeLayout)rootView.findViewById(R.id.settings_news_customize_trash_week_other_area);
            listView = (ListView)rootView.findViewById(R.id.settings_news_customize_trash_week_list_area);
            // The adapter receives the host, this fragment and the day slot; the list shows what
            // that adapter builds from the slot.
            tlAdapter = new TrashListAdapter(mParentActivity, this, settings_week, false);
            listView.setAdapter(tlAdapter);

            // A day whose nine category names are all empty opens straight in edit mode. Because
            // is_Editing is still false, changeEditMode turns it on, fades in the add button area
            // and the top line, and switches the adapter to edit mode.
            if("".equals(settings_week.burnable.name) &&
                    "".equals(settings_week.burning.name) &&
                    "".equals(settings_week.resources.name) &&
                    "".equals(settings_week.coarse.name) &&
                    "".equals(settings_week.toxic.name) &&
                    "".equals(settings_week.bottles.name) &&
                    "".equals(settings_week.cans.name) &&
                    "".equals(settings_week.pet.name) &&
                    "".equals(settings_week.other.name) ){
                changeEditMode();
            }

            // Add-panel views start with no click listeners, so their taps do nothing until
            // changeAddMode sets them.
            setNotAddModeClick();
            // Shows only the category buttons whose names are still empty for this day, and hides
            // the add controls if all nine are used.
            changeAddView();
        }
        return rootView;
    }

    /**
     * Casts the host to HomeActivity, which throws ClassCastException for any other host, and
     * stores it in the shared static field.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mParentActivity = (HomeActivity) activity;
    }

    /**
     * Clears the shared reference only when it still points at this fragment's own activity, so a
     * reference set for a different activity is left in place.
     */
    @Override
    public void onDetach() {
        if (mParentActivity == getActivity()) {
            mParentActivity = null;
        }
        super.onDetach();
    }

    /**
     * Dispatches by comparing view ids. The back button pops the back stack, the edit button
     * toggles edit mode, and the add and done buttons toggle the add panel only while editing.
     * Each category button adds its label through the adapter and then closes the panel.
     */
    @Override
    public void onClick(View v) {
        if(v.getId() == mBackButton.getId()) {
            getFragmentManager().popBackStack();//戻る

        }else if(v.getId() == mEditButton.getId()) {
            changeEditMode();
        } else if(v.getId() == mAddButton.getId()) {
            // While not editing, the add button is ignored. While the panel is already open, the
            // same call slides it back out, because changeAddMode flips is_Adding.
            if(is_Editing) {
                changeAddMode();
            }
        } else if(v.getId() == mAddDoneButton.getId()) {
            if(is_Editing) {
                changeAddMode();
            }
        } else if(v.getId() == mBurnableButtonArea.getId()) {
            // Category buttons only get this listener in add mode, and both flags are checked
            // again here. Example: while adding, tapping this area passes the burnable label to
            // the adapter, and changeAddMode then sees is_Adding true, slides the panel out,
            // removes the listeners and sets is_Adding to false.
            if(is_Editing && is_Adding) {
                tlAdapter.addItem("もえるゴミ");
                changeAddMode();
            }
        } else if(v.getId() == mBurningButtonArea.getId()) {
            // Same flow as the branch above with the non-burnable label; the label must match the
            // text that saveNewsCustomizeSettingsTrashType compares against, or the order of that
            // category is saved as 0.
            if(is_Editing && is_Adding) {
                tlAdapter.addItem("もえないゴミ");
                changeAddMode();
            }
        } else if(v.getId() == mResourcesButtonArea.getId()) {
            // Resources label; the add and close sequence is the same as in the branches above.
            if(is_Editing && is_Adding) {
                tlAdapter.addItem("資源ゴミ");
                changeAddMode();
            }
        } else if(v.getId() == mCoarseButtonArea.getId()) {
            // Coarse label; adds the item and closes the panel in the same way.
            if(is_Editing && is_Adding) {
                tlAdapter.addItem("粗大ゴミ");
                changeAddMode();
            }
        } else if(v.getId() == mToxicButtonArea.getId()) {
            // Toxic label; adds the item and closes the panel in the same way.
            if(is_Editing && is_Adding) {
                tlAdapter.addItem("有害ゴミ");
                changeAddMode();
            }
        } else if(v.getId() == mBottlesButtonArea.getId()) {
            // Bottles label; adds the item and closes the panel in the same way.
            if(is_Editing && is_Adding) {
                tlAdapter.addItem("びん");
                changeAddMode();
            }
        } else if(v.getId() == mCansButtonArea.getId()) {
            // Cans label; adds the item and closes the panel in the same way.
            if(is_Editing && is_Adding) {
                tlAdapter.addItem("かん");
                changeAddMode();
            }
        } else if(v.getId() == mPetButtonArea.getId()) {
            // Pet bottle label; adds the item and closes the panel in the same way.
            if(is_Editing && is_Adding) {
                tlAdapter.addItem("ペットボトル");
                changeAddMode();
            }
        } else if(v.getId() == mOtherButtonArea.getId()) {
            // Other label; adds the item and closes the panel in the same way.
            if(is_Editing && is_Adding) {
                tlAdapter.addItem("その他");
                changeAddMode();
            }
        }
    }

    // trashWeekCode: 0 = Sunday ... 6 = Saturday
    private void setTitle(){
        // Stays empty when the code is outside 0 to 6, so the title then shows no text.
        String s_week = "";
        switch(trashWeekCode){
            case 0:
                s_week = "日";
                break;
            case 1:
                s_week = "月";
                break;
            case 2:
                s_week = "火";
                break;
            case 3:
                s_week = "水";
                break;
            case 4:
                s_week = "木";
                break;
            case 5:
                s_week = "金";
                break;
            case 6:
                s_week = "土";
                break;
        }
        // mTrashWeekTitle must already be looked up before this runs, which is why onCreateView
        // calls setTitle right after finding it.
        mTrashWeekTitle.setText(s_week);
    }

    /**
     * Removes this fragment as listener from the add area, the done button and all nine category
     * buttons, so taps on them reach onClick only while add mode is on.
     */
    private void setNotAddModeClick(){
        mAddArea.setOnClickListener(null);
        mAddDoneButton.setOnClickListener(null);
        mBurnableButtonArea.setOnClickListener(null);
        mBurningButtonArea.setOnClickListener(null);
        mResourcesButtonArea.setOnClickListener(null);
        mCoarseButtonArea.setOnClickListener(null);
        mToxicButtonArea.setOnClickListener(null);
        mBottlesButtonArea.setOnClickListener(null);
        mCansButtonArea.setOnClickListener(null);
        mPetButtonArea.setOnClickListener(null);
        mOtherButtonArea.setOnClickListener(null);
    }

    /**
     * Registers this fragment on the same eleven views that setNotAddModeClick clears. The add
     * area's own id matches no onClick branch, so a tap on its background does nothing there.
     */
    private void setAddModeClick(){
        mAddArea.setOnClickListener(this);
        mAddDoneButton.setOnClickListener(this);
        mBurnableButtonArea.setOnClickListener(this);
        mBurningButtonArea.setOnClickListener(this);
        mResourcesButtonArea.setOnClickListener(this);
        mCoarseButtonArea.setOnClickListener(this);
        mToxicButtonArea.setOnClickListener(this);
        mBottlesButtonArea.setOnClickListener(this);
        mCansButtonArea.setOnClickListener(this);
        mPetButtonArea.setOnClickListener(this);
        mOtherButtonArea.setOnClickListener(this);
    }

    /**
     * Toggles edit mode: it changes the button text, switches the adapter's edit mode, fades the
     * add-category area and flips is_Editing. The button shows "編集" while not editing and "終了"
     * while editing.
     */
    private void changeEditMode(){
        if(is_Editing) {
            mEditButton.setText("編集");
            tlAdapter.changeEditMode(false);
            notEditAnimator.start();
            is_Editing = false;
            // The top line is faded out only when the day has no category names; if any name is
            // set, its alpha is not animated here.
            if("".equals(settings_week.burnable.name) &&
                    "".equals(settings_week.burning.name) &&
                    "".equals(settings_week.resources.name) &&
                    "".equals(settings_week.coarse.name) &&
                    "".equals(settings_week.toxic.name) &&
                    "".equals(settings_week.bottles.name) &&
                    "".equals(settings_week.cans.name) &&
                    "".equals(settings_week.pet.name) &&
                    "".equals(settings_week.other.name) ){
                topLineHideAnimator.start();
            }
        } else {
            mEditButton.setText("終了");
            tlAdapter.changeEditMode(true);
            editAnimator.start();
            is_Editing = true;
            // The top line is faded in only for an empty day, matching the fade-out branch above,
            // so the two animators run in pairs.
            if("".equals(settings_week.burnable.name) &&
                    "".equals(settings_week.burning.name) &&
                    "".equals(settings_week.resources.name) &&
                    "".equals(settings_week.coarse.name) &&
                    "".equals(settings_week.toxic.name) &&
                    "".equals(settings_week.bottles.name) &&
                    "".equals(settings_week.cans.name) &&
                    "".equals(settings_week.pet.name) &&
                    "".equals(settings_week.other.name) ){
                topLineShowAnimator.start();
            }
        }
    }

    /**
     * Flips add mode: it slides the add area in or out over 500 ms, sets or clears the panel
     * listeners to match, and updates is_Adding.
     */
    private void changeAddMode(){
        if(is_Adding) {
            notAddAnimator.start();
            setNotAddModeClick();
            is_Adding = false;
        }else {
            addAnimator.start();
            setAddModeClick();
            is_Adding = true;
        }
    }

    /**
     * A category button is VISIBLE when its name in the day slot equals "" and GONE otherwise. A
     * null name counts as in use, because "".equals(null) is false.
     */
    private void changeAddView(){
        if("".equals(settings_week.burnable.name)) {
            mBurnableButtonArea.setVisibility(View.VISIBLE);
        }else {
            mBurnableButtonArea.setVisibility(View.GONE);
        }
        if("".equals(settings_week.burning.name)) {
            mBurningButtonArea.setVisibility(View.VISIBLE);
        }else {
            mBurningButtonArea.setVisibility(View.GONE);
        }
        if("".equals(settings_week.resources.name)) {
            mResourcesButtonArea.setVisibility(View.VISIBLE);
        }else {
            mResourcesButtonArea.setVisibility(View.GONE);
        }
        if("".equals(settings_week.coarse.name)) {
            mCoarseButtonArea.setVisibility(View.VISIBLE);
        }else {
            mCoarseButtonArea.setVisibility(View.GONE);
        }
        if("".equals(settings_week.toxic.name)) {
            mToxicButtonArea.setVisibility(View.VISIBLE);
        }else {
            mToxicButtonArea.setVisibility(View.GONE);
        }
        if("".equals(settings_week.bottles.name)) {
            mBottlesButtonArea.setVisibility(View.VISIBLE);
        }else {
            mBottlesButtonArea.setVisibility(View.GONE);
        }
        if("".equals(settings_week.cans.name)) {
            mCansButtonArea.setVisibility(View.VISIBLE);
        }else {
            mCansButtonArea.setVisibility(View.GONE);
        }
        if("".equals(settings_week.pet.name)) {
            mPetButtonArea.setVisibility(View.VISIBLE);
        }else {
            mPetButtonArea.setVisibility(View.GONE);
        }
        if("".equals(settings_week.other.name)) {
            mOtherButtonArea.setVisibility(View.VISIBLE);
        }else {
            mOtherButtonArea.setVisibility(View.GONE);
        }
        // When all nine names are filled, nothing is left to add, so the outer add button area and
        // the item area are hidden. Example: with eight names set and other still empty, only the
        // other button shows and both areas stay visible.
        if(!"".equals(settings_week.burnable.name) &&
                !"".equals(settings_week.burning.name) &&
                !"".equals(settings_week.resources.name) &&
                !"".equals(settings_week.coarse.name) &&
                !"".equals(settings_week.toxic.name) &&
                !"".equals(settings_week.bottles.name) &&
                !"".equals(settings_week.cans.name) &&
                !"".equals(settings_week.pet.name) &&
                !"".equals(settings_week.other.name) ){
            mAddButtonAreaOuter.setVisibility(View.GONE);
            mAddItemArea.setVisibility(View.GONE);
        }else {
            mAddButtonAreaOuter.setVisibility(View.VISIBLE);
            mAddItemArea.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Parses the stored JSON (or "-1" when the key is missing) into a new settings object, then
     * takes the first entry whose id equals login_user_id and stores its settings and the day slot
     * for trashWeekCode. If no entry matches, settings and settings_week keep their previous
     * values.
     */
    public void getNewsCustomizeSettings(){
        settings_array = new NewsCustomizeSettings();
        String s_settings = mSharedPreferenceUtil.get("news_customize_settings_json", "-1");
        L.i( s_settings);
        settings_array.parseJson(s_settings);

        for(NewsCustomizeSettings.NewsSettingsArray nsa : settings_array.settings_array){
            if(login_user_id.equals(nsa.id)){
                settings = nsa.settings;

                // The weekday code picks one of seven day fields under trash; this mapping must
                // match the one used in the save method.
                switch(trashWeekCode){
                    case 0:
                        settings_week = nsa.settings.trash.sunday;
                        break;
                    case 1:
                        settings_week = nsa.settings.trash.monday;
                        break;
                    case 2:
                        settings_week = nsa.settings.trash.tuesday;
                        break;
                    case 3:
                        settings_week = nsa.settings.trash.wednesday;
                        break;
                    case 4:
                        settings_week = nsa.settings.trash.thursday;
                        break;
                    case 5:
                        settings_week = nsa.settings.trash.friday;
                        break;
                    case 6:
                        settings_week = nsa.settings.trash.saturday;
                        break;
                }
                // Stops at the first matching entry, so a later entry with the same id is never
                // shown.
                break;
            }
        }
    }

    /**
     * Writes one category change and the new display order for this day into settings_array, then
     * saves and reloads. tab_name is the category label, del_type "delete" clears that category,
     * and sort lists the labels in displayed order.
     */
    public void saveNewsCustomizeSettingsTrashType(String tab_name, String del_type, String[] sort, boolean addItem) {
        //並び順更新処理
        int no1 = 0;
        int no2 = 0;
        int no3 = 0;
        int no4 = 0;
        int no5 = 0;
        int no6 = 0;
        int no7 = 0;
        int no8 = 0;
        int no9 = 0;
        // Each order number is the 1-based position of the label in sort; a label not in sort gets
        // 0, and if a label appears twice the later position wins. Example: sort {"びん", "もえるゴミ"}
        // gives no6 = 1 and no1 = 2, and every other order is 0.
        for(int i =0; i < sort.length; i++){
            if("もえるゴミ".equals(sort[i])){
                no1 = i+1;
            }else if("もえないゴミ".equals(sort[i])){
                no2 = i+1;
            }else if("資源ゴミ".equals(sort[i])){
                no3 = i+1;
            }else if("粗大ゴミ".equals(sort[i])){
                no4 = i+1;
            }else if("有害ゴミ".equals(sort[i])){
                no5 = i+1;
            }else if("びん".equals(sort[i])){
                no6 = i+1;
            }else if("かん".equals(sort[i])){
                no7 = i+1;
            }else if("ペットボトル".equals(sort[i])){
                no8 = i+1;
            }else if("その他".equals(sort[i])){
                no9 = i+1;
            }
        }

        // Only burnable and non-burnable carry a key. For an add, the name becomes tab_name and
        // those two keys get fixed strings; for "delete", the name and key become "". In both
        // cases the frequency resets to 0.
        String del_key1 = "Combustible";
        String del_key2 = "Incombustible";
        String del_name = tab_name;
        if("delete".equals(del_type)){
            del_key1 = "";
            del_key2 = "";
            del_name = "";
        }
        // Unlike getNewsCustomizeSettings, this loop has no break, so every entry whose id matches
        // is updated.
        for(NewsCustomizeSettings.NewsSettingsArray nsa : settings_array.settings_array){
            if(login_user_id.equals(nsa.id)){
                // In each day case, only the category matching tab_name has its name, key and
                // frequency changed, while all nine order numbers are overwritten from sort. A
                // tab_name that matches no label changes the orders only.
                switch(trashWeekCode){
                    // Sunday slot; the six cases that follow repeat this block for their own day
                    // field.
                    case 0:
                        if("もえるゴミ".equals(tab_name)){
                            nsa.settings.trash.sunday.burnable.key = del_key1;
                            nsa.settings.trash.sunday.burnable.name = del_name;
                            nsa.settings.trash.sunday.burnable.frequency = 0;
                        }else if("もえないゴミ".equals(tab_name)){
                            nsa.settings.trash.sunday.burning.key = del_key2;
                            nsa.settings.trash.sunday.burning.name = del_name;
                            nsa.settings.trash.sunday.burning.frequency = 0;
                        }else if("資源ゴミ".equals(tab_name)){
                            nsa.settings.trash.sunday.resources.name = del_name;
                            nsa.settings.trash.sunday.resources.frequency = 0;
                        }else if("粗大ゴミ".equals(tab_name)){
                            nsa.settings.trash.sunday.coarse.name = del_name;
                            nsa.settings.trash.sunday.coarse.frequency = 0;
                        }else if("有害ゴミ".equals(tab_name)){
                            nsa.settings.trash.sunday.toxic.name = del_name;
                            nsa.settings.trash.sunday.toxic.frequency = 0;
                        }else if("びん".equals(tab_name)){
                            nsa.settings.trash.sunday.bottles.name = del_name;
                            nsa.settings.trash.sunday.bottles.frequency = 0;
                        }else if("かん".equals(tab_name)){
                            nsa.settings.trash.sunday.cans.name = del_name;
                            nsa.settings.trash.sunday.cans.frequency = 0;
                        }else if("ペットボトル".equals(tab_name)){
                            nsa.settings.trash.sunday.pet.name = del_name;
                            nsa.settings.trash.sunday.pet.frequency = 0;
                        }else if("その他".equals(tab_name)){
                            nsa.settings.trash.sunday.other.name = del_name;
                            nsa.settings.trash.sunday.other.frequency = 0;
                        }

                        // Orders are written for all nine categories, including ones that are
                        // empty on this day; those get 0 unless sort lists their label.
                        nsa.settings.trash.sunday.burnable.trash_order = no1;
                        nsa.settings.trash.sunday.burning.trash_order = no2;
                        nsa.settings.trash.sunday.resources.trash_order = no3;
                        nsa.settings.trash.sunday.coarse.trash_order = no4;
                        nsa.settings.trash.sunday.toxic.trash_order = no5;
                        nsa.settings.trash.sunday.bottles.trash_order = no6;
                        nsa.settings.trash.sunday.cans.trash_order = no7;
                        nsa.settings.trash.sunday.pet.trash_order = no8;
                        nsa.settings.trash.sunday.other.trash_order = no9;

                        break;
                    // Monday slot, with the same name, key, frequency and order updates as the
                    // Sunday block.
                    case 1:
                        if("もえるゴミ".equals(tab_name)) {
                            nsa.settings.trash.monday.burnable.key = del_key1;
                            nsa.settings.trash.monday.burnable.name = del_name;
                            nsa.settings.trash.monday.burnable.frequency = 0;
                        }else if("もえないゴミ".equals(tab_name)){
                            nsa.settings.trash.monday.burning.key = del_key2;
                            nsa.settings.trash.monday.burning.name = del_name;
                            nsa.settings.trash.monday.burning.frequency = 0;
                        }else if("資源ゴミ".equals(tab_name)){
                            nsa.settings.trash.monday.resources.name = del_name;
                            nsa.settings.trash.monday.resources.frequency = 0;
                        }else if("粗大ゴミ".equals(tab_name)){
                            nsa.settings.trash.monday.coarse.name = del_name;
                            nsa.settings.trash.monday.coarse.frequency = 0;
                        }else if("有害ゴミ".equals(tab_name)){
                            nsa.settings.trash.monday.toxic.name = del_name;
                            nsa.settings.trash.monday.toxic.frequency = 0;
                        }else if("びん".equals(tab_name)){
                            nsa.settings.trash.monday.bottles.name = del_name;
                            nsa.settings.trash.monday.bottles.frequency = 0;
                        }else if("かん".equals(tab_name)){
                            nsa.settings.trash.monday.cans.name = del_name;
                            nsa.settings.trash.monday.cans.frequency = 0;
                        }else if("ペットボトル".equals(tab_name)){
                            nsa.settings.trash.monday.pet.name = del_name;
                            nsa.settings.trash.monday.pet.frequency = 0;
                        }else if("その他".equals(tab_name)){
                            nsa.settings.trash.monday.other.name = del_name;
                            nsa.settings.trash.monday.other.frequency = 0;
                        }

                        nsa.settings.trash.monday.burnable.trash_order = no1;
                        nsa.settings.trash.monday.burning.trash_order = no2;
                        nsa.settings.trash.monday.resources.trash_order = no3;
                        nsa.settings.trash.monday.coarse.trash_order = no4;
                        nsa.settings.trash.monday.toxic.trash_order = no5;
                        nsa.settings.trash.monday.bottles.trash_order = no6;
                        nsa.settings.trash.monday.cans.trash_order = no7;
                        nsa.settings.trash.monday.pet.trash_order = no8;
                        nsa.settings.trash.monday.other.trash_order = no9;

                        break;
                    // Tuesday slot, handled the same way as Sunday.
                    case 2:
                        if("もえるゴミ".equals(tab_name)) {
                            nsa.settings.trash.tuesday.burnable.key = del_key1;
                            nsa.settings.trash.tuesday.burnable.name = del_name;
                            nsa.settings.trash.tuesday.burnable.frequency = 0;
                        }else if("もえないゴミ".equals(tab_name)){
                            nsa.settings.trash.tuesday.burning.key = del_key2;
                            nsa.settings.trash.tuesday.burning.name = del_name;
                            nsa.settings.trash.tuesday.burning.frequency = 0;
                        }else if("資源ゴミ".equals(tab_name)){
                            nsa.settings.trash.tuesday.resources.name = del_name;
                            nsa.settings.trash.tuesday.resources.frequency = 0;
                        }else if("粗大ゴミ".equals(tab_name)){
                            nsa.settings.trash.tuesday.coarse.name = del_name;
                            nsa.settings.trash.tuesday.coarse.frequency = 0;
                        }else if("有害ゴミ".equals(tab_name)){
                            nsa.settings.trash.tuesday.toxic.name = del_name;
                            nsa.settings.trash.tuesday.toxic.frequency = 0;
                        }else if("びん".equals(tab_name)){
                            nsa.settings.trash.tuesday.bottles.name = del_name;
                            nsa.settings.trash.tuesday.bottles.frequency = 0;
                        }else if("かん".equals(tab_name)){
                            nsa.settings.trash.tuesday.cans.name = del_name;
                            nsa.settings.trash.tuesday.cans.frequency = 0;
                        }else if("ペットボトル".equals(tab_name)){
                            nsa.settings.trash.tuesday.pet.name = del_name;
                            nsa.settings.trash.tuesday.pet.frequency = 0;
                        }else if("その他".equals(tab_name)){
                            nsa.settings.trash.tuesday.other.name = del_name;
                            nsa.settings.trash.tuesday.other.frequency = 0;
                        }

                        nsa.settings.trash.tuesday.burnable.trash_order = no1;
                        nsa.settings.trash.tuesday.burning.trash_order = no2;
                        nsa.settings.trash.tuesday.resources.trash_order = no3;
                        nsa.settings.trash.tuesday.coarse.trash_order = no4;
                        nsa.settings.trash.tuesday.toxic.trash_order = no5;
                        nsa.settings.trash.tuesday.bottles.trash_order = no6;
                        nsa.settings.trash.tuesday.cans.trash_order = no7;
                        nsa.settings.trash.tuesday.pet.trash_order = no8;
                        nsa.settings.trash.tuesday.other.trash_order = no9;

                        break;
                    // Wednesday slot, handled the same way as Sunday.
                    case 3:
                        if("もえるゴミ".equals(tab_name)) {
                            nsa.settings.trash.wednesday.burnable.key = del_key1;
                            nsa.settings.trash.wednesday.burnable.name = del_name;
                            nsa.settings.trash.wednesday.burnable.frequency = 0;
                        }else if("もえないゴミ".equals(tab_name)){
                            nsa.settings.trash.wednesday.burning.key = del_key2;
                            nsa.settings.trash.wednesday.burning.name = del_name;
                            nsa.settings.trash.wednesday.burning.frequency = 0;
                        }else if("資源ゴミ".equals(tab_name)){
                            nsa.settings.trash.wednesday.resources.name = del_name;
                            nsa.settings.trash.wednesday.resources.frequency = 0;
                        }else if("粗大ゴミ".equals(tab_name)){
                            nsa.settings.trash.wednesday.coarse.name = del_name;
                            nsa.settings.trash.wednesday.coarse.frequency = 0;
                        }else if("有害ゴミ".equals(tab_name)){
                            nsa.settings.trash.wednesday.toxic.name = del_name;
                            nsa.settings.trash.wednesday.toxic.frequency = 0;
                        }else if("びん".equals(tab_name)){
                            nsa.settings.trash.wednesday.bottles.name = del_name;
                            nsa.settings.trash.wednesday.bottles.frequency = 0;
                        }else if("かん".equals(tab_name)){
                            nsa.settings.trash.wednesday.cans.name = del_name;
                            nsa.settings.trash.wednesday.cans.frequency = 0;
                        }else if("ペットボトル".equals(tab_name)){
                            nsa.settings.trash.wednesday.pet.name = del_name;
                            nsa.settings.trash.wednesday.pet.frequency = 0;
                        }else if("その他".equals(tab_name)){
                            nsa.settings.trash.wednesday.other.name = del_name;
                            nsa.settings.trash.wednesday.other.frequency = 0;
                        }

                        nsa.settings.trash.wednesday.burnable.trash_order = no1;
                        nsa.settings.trash.wednesday.burning.trash_order = no2;
                        nsa.settings.trash.wednesday.resources.trash_order = no3;
                        nsa.settings.trash.wednesday.coarse.trash_order = no4;
                        nsa.settings.trash.wednesday.toxic.trash_order = no5;
                        nsa.settings.trash.wednesday.bottles.trash_order = no6;
                        nsa.settings.trash.wednesday.cans.trash_order = no7;
                        nsa.settings.trash.wednesday.pet.trash_order = no8;
                        nsa.settings.trash.wednesday.other.trash_order = no9;

                        break;
                    // Thursday slot, handled the same way as Sunday.
                    case 4:
                        if("もえるゴミ".equals(tab_name)) {
                            nsa.settings.trash.thursday.burnable.key = del_key1;
                            nsa.settings.trash.thursday.burnable.name = del_name;
                            nsa.settings.trash.thursday.burnable.frequency = 0;
                        }else if("もえないゴミ".equals(tab_name)){
                            nsa.settings.trash.thursday.burning.key = del_key2;
                            nsa.settings.trash.thursday.burning.name = del_name;
                            nsa.settings.trash.thursday.burning.frequency = 0;
                        }else if("資源ゴミ".equals(tab_name)){
                            nsa.settings.trash.thursday.resources.name = del_name;
                            nsa.settings.trash.thursday.resources.frequency = 0;
                        }else if("粗大ゴミ".equals(tab_name)){
                            nsa.settings.trash.thursday.coarse.name = del_name;
                            nsa.settings.trash.thursday.coarse.frequency = 0;
                        }else if("有害ゴミ".equals(tab_name)){
                            nsa.settings.trash.thursday.toxic.name = del_name;
                            nsa.settings.trash.thursday.toxic.frequency = 0;
                        }else if("びん".equals(tab_name)){
                            nsa.settings.trash.thursday.bottles.name = del_name;
                            nsa.settings.trash.thursday.bottles.frequency = 0;
                        }else if("かん".equals(tab_name)){
                            nsa.settings.trash.thursday.cans.name = del_name;
                            nsa.settings.trash.thursday.cans.frequency = 0;
                        }else if("ペットボトル".equals(tab_name)){
                            nsa.settings.trash.thursday.pet.name = del_name;
                            nsa.settings.trash.thursday.pet.frequency = 0;
                        }else if("その他".equals(tab_name)){
                            nsa.settings.trash.thursday.other.name = del_name;
                            nsa.settings.trash.thursday.other.frequency = 0;
                        }

                        nsa.settings.trash.thursday.burnable.trash_order = no1;
                        nsa.settings.trash.thursday.burning.trash_order = no2;
                        nsa.settings.trash.thursday.resources.trash_order = no3;
                        nsa.settings.trash.thursday.coarse.trash_order = no4;
                        nsa.settings.trash.thursday.toxic.trash_order = no5;
                        nsa.settings.trash.thursday.bottles.trash_order = no6;
                        nsa.settings.trash.thursday.cans.trash_order = no7;
                        nsa.settings.trash.thursday.pet.trash_order = no8;
                        nsa.settings.trash.thursday.other.trash_order = no9;

                        break;
                    // Friday slot, handled the same way as Sunday.
                    case 5:
                        if("もえるゴミ".equals(tab_name)) {
                            nsa.settings.trash.friday.burnable.key = del_key1;
                            nsa.settings.trash.friday.burnable.name = del_name;
                            nsa.settings.trash.friday.burnable.frequency = 0;
                        }else if("もえないゴミ".equals(tab_name)){
                            nsa.settings.trash.friday.burning.key = del_key2;
                            nsa.settings.trash.friday.burning.name = del_name;
                            nsa.settings.trash.friday.burning.frequency = 0;
                        }else if("資源ゴミ".equals(tab_name)){
                            nsa.settings.trash.friday.resources.name = del_name;
                            nsa.settings.trash.friday.resources.frequency = 0;
                        }else if("粗大ゴミ".equals(tab_name)){
                            nsa.settings.trash.friday.coarse.name = del_name;
                            nsa.settings.trash.friday.coarse.frequency = 0;
                        }else if("有害ゴミ".equals(tab_name)){
                            nsa.settings.trash.friday.toxic.name = del_name;
                            nsa.settings.trash.friday.toxic.frequency = 0;
                        }else if("びん".equals(tab_name)){
                            nsa.settings.trash.friday.bottles.name = del_name;
                            nsa.settings.trash.friday.bottles.frequency = 0;
                        }else if("かん".equals(tab_name)){
                            nsa.settings.trash.friday.cans.name = del_name;
                            nsa.settings.trash.friday.cans.frequency = 0;
                        }else if("ペットボトル".equals(tab_name)){
                            nsa.settings.trash.friday.pet.name = del_name;
                            nsa.settings.trash.friday.pet.frequency = 0;
                        }else if("その他".equals(tab_name)){
                            nsa.settings.trash.friday.other.name = del_name;
                            nsa.settings.trash.friday.other.frequency = 0;
                        }

                        nsa.settings.trash.friday.burnable.trash_order = no1;
                        nsa.settings.trash.friday.burning.trash_order = no2;
                        nsa.settings.trash.friday.resources.trash_order = no3;
                        nsa.settings.trash.friday.coarse.trash_order = no4;
                        nsa.settings.trash.friday.toxic.trash_order = no5;
                        nsa.settings.trash.friday.bottles.trash_order = no6;
                        nsa.settings.trash.friday.cans.trash_order = no7;
                        nsa.settings.trash.friday.pet.trash_order = no8;
                        nsa.settings.trash.friday.other.trash_order = no9;

                        break;
                    // Saturday slot, handled the same way as Sunday; a trashWeekCode outside 0 to
                    // 6 reaches no case, so nothing in the entry changes, yet the JSON is still
                    // saved.
                    case 6:
                        if("もえるゴミ".equals(tab_name)) {
                            nsa.settings.trash.saturday.burnable.key = del_key1;
                            nsa.settings.trash.saturday.burnable.name = del_name;
                            nsa.settings.trash.saturday.burnable.frequency = 0;
                        }else if("もえないゴミ".equals(tab_name)){
                            nsa.settings.trash.saturday.burning.key = del_key2;
                            nsa.settings.trash.saturday.burning.name = del_name;
                            nsa.settings.trash.saturday.burning.frequency = 0;
                        }else if("資源ゴミ".equals(tab_name)){
                            nsa.settings.trash.saturday.resources.name = del_name;
                            nsa.settings.trash.saturday.resources.frequency = 0;
                        }else if("粗大ゴミ".equals(tab_name)){
                            nsa.settings.trash.saturday.coarse.name = del_name;
                            nsa.settings.trash.saturday.coarse.frequency = 0;
                        }else if("有害ゴミ".equals(tab_name)){
                            nsa.settings.trash.saturday.toxic.name = del_name;
                            nsa.settings.trash.saturday.toxic.frequency = 0;
                        }else if("びん".equals(tab_name)){
                            nsa.settings.trash.saturday.bottles.name = del_name;
                            nsa.settings.trash.saturday.bottles.frequency = 0;
                        }else if("かん".equals(tab_name)){
                            nsa.settings.trash.saturday.cans.name = del_name;
                            nsa.settings.trash.saturday.cans.frequency = 0;
                        }else if("ペットボトル".equals(tab_name)){
                            nsa.settings.trash.saturday.pet.name = del_name;
                            nsa.settings.trash.saturday.pet.frequency = 0;
                        }else if("その他".equals(tab_name)){
                            nsa.settings.trash.saturday.other.name = del_name;
                            nsa.settings.trash.saturday.other.frequency = 0;
                        }

                        nsa.settings.trash.saturday.burnable.trash_order = no1;
                        nsa.settings.trash.saturday.burning.trash_order = no2;
                        nsa.settings.trash.saturday.resources.trash_order = no3;
                        nsa.settings.trash.saturday.coarse.trash_order = no4;
                        nsa.settings.trash.saturday.toxic.trash_order = no5;
                        nsa.settings.trash.saturday.bottles.trash_order = no6;
                        nsa.settings.trash.saturday.cans.trash_order = no7;
                        nsa.settings.trash.saturday.pet.trash_order = no8;
                        nsa.settings.trash.saturday.other.trash_order = no9;

                        break;
                }
            }
        }
        //JSONの変換
        String s_settings = settings_array.asJsonString();
        L.i( s_settings);
        // Overwrites the stored settings JSON with the edited document, the same key that
        // getNewsCustomizeSettings reads.
        mSharedPreferenceUtil.set("news_customize_settings_json", s_settings);
        // Marks the settings as changed on the host activity through changeIsChangedSettings.
        mParentActivity.changeIsChangedSettings(true);
        // Re-parses the just-saved JSON, so settings_array, settings and settings_week now point
        // to new objects built from the stored text.
        getNewsCustomizeSettings();
        // Refreshes the add buttons from the reloaded slot, so a category that was just added
        // disappears from the panel and a deleted one shows again.
        changeAddView();
    }

    /**
     * Opens the type screen for this weekday and the given category label. It replaces the content
     * of main_container and adds the transaction to the back stack under the class name, so the
     * back button returns to this screen.
     */
    public void startTrashWeekFragment(String tab_name){
        SettingsNewsCustomizeTrashWeekTypeFragment snctwtf = SettingsNewsCustomizeTrashWeekTypeFragment.newInstance(trashWeekCode, tab_name,mParentActivity);
        mParentActivity.getFragmentManager().beginTransaction()
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .replace(R.id.main_container, snctwtf, SettingsNewsCustomizeTrashWeekTypeFragment.class.getName())
                .addToBackStack(SettingsNewsCustomizeTrashWeekTypeFragment.class.getName())
                .commit();
    }
}
