/*
 * Shows the logged-in user's news customization screen, where the user can reorder, add and open
 * item types, and writes the result back to a JSON string kept in shared preferences. onCreateView
 * finds the user's settings entry, using the parent id for a guest, then builds the drag list
 * adapter, wires the click handlers and prepares the edit-mode animators and the slide-in add
 * panel. The edit button toggles edit mode, and the add panel can only be opened while editing. In
 * edit mode, touches on the drag area run a down/move/up sequence that moves a popup copy of the
 * row, reports positions to the adapter and scrolls near the list edges.
 * saveNewsCustomizeSettingsOrder takes the item labels in list order, updates their orders and
 * read flags, saves the JSON, tells HomeActivity, then reloads and refreshes the add buttons.
 */
package com.valtelin.jp.mouthnews.Fragment;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtelin.jp.gum.common.Utils.FirmwareDialogs;
import com.valtelin.jp.gum.common.Utils.L;
import com.valtelin.jp.gum.common.Utils.SharedPreferenceUtil;
import com.valtelin.jp.gum.common.Utils.Utils;
import com.valtelin.jp.gum.common.application.GumApplication;
import com.valtelin.jp.gum.common.fragment.AbstractSettingFragment;
import com.valtelin.jp.gum.common.fragment.OnMenuClickListener;
import com.valtelin.jp.gum.common.pojo.user.info.User;
import com.valtelin.jp.mouthnews.Activity.HomeActivity;
import com.valtelin.jp.mouthnews.Adapter.DragListAdapter;
import com.valtelin.jp.mouthnews.R;
import com.valtelin.jp.mouthnews.Utils.NewsUtil;
import com.valtelin.jp.mouthnews.View.PopupView;
import com.valtelin.jp.mouthnews.pojo.NewsCustomizeSettings;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SettingsNewsCustomizeFragment extends AbstractSettingFragment implements View.OnClickListener, View.OnTouchListener {
    /**
     * No value is put in the bundle; the activity is kept in a static field, so every instance of
     * this fragment sees the same one until onAttach replaces it with the activity actually
     * attached.
     */
    public static SettingsNewsCustomizeFragment newInstance(HomeActivity parentActivity) {
        SettingsNewsCustomizeFragment fragment = new SettingsNewsCustomizeFragment();
        Bundle args = new Bundle();
        mParentActivity = parentActivity;
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 親のActivity
     */
    private static HomeActivity mParentActivity;

    /**
     * ニュースカスタマイズの設定 全JSON
     */
    private NewsCustomizeSettings settings_array = null;
    /**
     * ニュースカスタマイズの設定 ログイン中ユーザのみ
     */
    private NewsCustomizeSettings.NewsSettingsArray.NewsSettings settings = null;

    /**
     * SharedPreferenceUtilのインスタンス
     */
    SharedPreferenceUtil mSharedPreferenceUtil;

    /**
     * ログイン中ユーザのID
     */
    private String login_user_id
            = "";

    /**
     * 編集ボタン
     */
    private TextView mEditButton;

    /**
     * 編集中かのチェックフラグ
     */
    private boolean is_Editing
            = false;

    /**
     * The two lists are filled once in onCreateView, and each edit toggle builds a new AnimatorSet
     * from the matching list so that all its animators run together.
     */
    private AnimatorSet editAnimator = null;
    private List<Animator> editAnimatorList = null;
    private AnimatorSet notEditAnimator = null;
    private List<Animator> notEditAnimatorList = null;

    private DragListAdapter dlAdapter = null;
    private ImageView mAddButton;
    private RelativeLayout mAddButtonArea;
    private RelativeLayout mAddButtonAreaOuter;
    private RelativeLayout mWeatherButton;
    private RelativeLayout mAddArea;
    private LinearLayout mDummyClickArea;
    /**
     * These slide mAddArea between an off-screen offset and its laid-out position; they are built
     * once and restarted on each add toggle.
     */
    private ObjectAnimator addAnimator = null;
    private ObjectAnimator notAddAnimator = null;
    private TextView mAddDoneButton;
    private RelativeLayout mAddNumbersButtonArea;
    private RelativeLayout mAddFortuneButtonArea;
    private RelativeLayout mAddTrashButtonArea;
    private LinearLayout mAddItemArea;

    /**
     * True while the add panel is slid in; only changeAddMode flips it, and leaving edit mode
     * leaves it as it is.
     */
    private boolean is_Adding
            = false;

    private RelativeLayout mDragListArea = null;

    private ListView listView;

    private RelativeLayout dragArea;

    /**
     * dragging becomes true only when a down touch lands on a row at x >= x_limit; doDrag and
     * stopDrag do nothing while it is false.
     */
    private PopupView popupView;
    private MotionEvent downEvent = null;
    private boolean dragging = false;

    /**
     * The parent container's width, captured in onCreateView and returned by getContainerWidth.
     */
    private int containerWidth;

    /**
     * ListViewのスクロール速度の基準値
     */
    private static final int SCROLL_SPEED_FAST = 25;
    /**
     * Both speeds are pixel offsets applied once per move event by setScroll: the fast one inside
     * the outer ninth of the list height, the slow one between a ninth and a quarter.
     */
    private static final int SCROLL_SPEED_SLOW = 8;

    /**
     * Screen density, set in onCreateView and used with +0.5f rounding to turn the 41 and 2000
     * layout sizes into pixels; it stays 1 if onCreateView returns early.
     */
    private float scale = 1;

    /**
     * 編集アイコンをタッチ可能にするためのX座標基準値
     */
    private int x_limit = 41;

    @Override
    public int getContainerWidth() {
        return containerWidth;
    }

    private OnMenuClickListener mOnMenuClickListener;

    /**
     * メニューボタンを押した時のホーム画面スライドメソッド用リスナー設定メソッド
     * @param onMenuClickListener
     */
    public void setOnMenuClickListener(OnMenuClickListener onMenuClickListener) {
        mOnMenuClickListener = onMenuClickListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments bundle is empty, so nothing is read from it.
        if (getArguments() != null) {}
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Read before the layout is inflated; a container that has not been laid out yet reports
        // 0.
        containerWidth = container.getWidth();
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_settings_news_customize, container, false);

        // ボタンのリスナー設定
        if(rootView != null) {

            // Uses the static activity, which onAttach has set by the time the view is created.
            mSharedPreferenceUtil = new SharedPreferenceUtil(mParentActivity);

            // The stored current-user JSON is parsed into a User, with "-1" passed as the default
            // when nothing is stored.
            User user = new User();
            user.parseJson(mSharedPreferenceUtil.get("api_current_user", "-1"));
            //JSONからObjectに落とし込む
            if("-1".equals(mSharedPreferenceUtil.get("news_customize_settings_json", "-1"))) {
                // jsonデータがまだ無いときの処理?
            }

            // An id of "0" marks a guest, who reads and writes the entry stored under the parent's
            // id instead.
            login_user_id = String.valueOf(user.idUser);

            // ゲストならば親IDを取得する
            if("0".equals(login_user_id)) {
                login_user_id = mSharedPreferenceUtil.get("parent_id", "-1");
            }

            // Needs login_user_id and mSharedPreferenceUtil set first, because it matches entries
            // against that id.
            getNewsCustomizeSettings();

            // No settings entry for this user: show the layout without wiring the settings views.
            if(settings == null) {
                return rootView;
            }

            // ドラッグソート関連
            scale = getResources().getDisplayMetrics().density;

            // 各種設定と開閉
            listView = (ListView) rootView.findViewById(R.id.settings_news_customize_edit_list_area);
            // The adapter gets this fragment as well as the user's settings object.
            dlAdapter = new DragListAdapter(mParentActivity, this, settings);
            listView.setAdapter(dlAdapter);

            popupView = new PopupView(mParentActivity);
            dragArea = (RelativeLayout) rootView.findViewById(R.id.settings_news_customize_edit_drag_area);
            // Touches on the drag area go to onTouch, which acts only in edit mode.
            dragArea.setOnTouchListener(this);

            mDragListArea = (RelativeLayout) rootView.findViewById(R.id.settings_news_customize_edit_list_drag_area);

            // Needs dlAdapter and scale already set, since the height comes from the item count
            // times the row size.
            setListViewHeight();

            // ダミークリックエリアの設置
            mDummyClickArea = (LinearLayout)rootView.findViewById(R.id.settings_news_customize_area);
            // Gives empty space a click target, so a tap there reaches onClick, whose first branch
            // closes an open side menu.
            mDummyClickArea.setOnClickListener(this);

            // ハンバーガーメニューのボタン設定
            ImageView imageView = (ImageView) rootView.findViewById(R.id.home_menu_button);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 親に対してメニューボタンが押されたことを通知
                    if(mOnMenuClickListener != null) {
                        mOnMenuClickListener.onMenuClick();
                    }
                }
            });

            // 編集ボタンの設定
            mEditButton = (TextView) rootView.findViewById(R.id.settings_news_customize_edit);
            mEditButton.setOnClickListener(this);

            // 天気ボタンの設定
            mWeatherButton = (RelativeLayout) rootView.findViewById(R.id.settings_news_customize_weather_area);
            TextView mWeatherCommentTextView = (TextView) rootView.findViewById(R.id.settings_news_customize_weather);
            String weather_comment = "現在地の天気";
            // With GPS off, the label comes from the stored area code rather than the fixed
            // current-location text.
            if(!settings.weather.is_used_gps) {
                weather_comment = NewsUtil.getStatesText(settings.weather.area_code);
            }
            mWeatherCommentTextView.setText(weather_comment);

            ImageView mWeatherArrow = (ImageView)rootView.findViewById(R.id.settings_news_customize_weather_arrow);

            // 編集系アニメーション
            ImageView mItemNumbersDeleteOpenButton = (ImageView) rootView.findViewById(R.id.settings_news_customize_weather_delete_open_button);
            // The delete-open button's laid-out translationX sets how far the weather arrow
            // slides; entering edit mode fades the arrow out while moving it from 0 to the negated
            // offset, and leaving edit mode reverses this.
            float move_41 = mItemNumbersDeleteOpenButton.getTranslationX();

            PropertyValuesHolder pvhAppear = PropertyValuesHolder.ofFloat("alpha", 0f, 1f);
            PropertyValuesHolder pvhDisAppear = PropertyValuesHolder.ofFloat("alpha", 1f, 0f);

            PropertyValuesHolder pvhPushRight = PropertyValuesHolder.ofFloat("translationX", 0, -1 * move_41);
            PropertyValuesHolder pvhPullLeft = PropertyValuesHolder.ofFloat("translationX", -1 * move_41, 0);

            // Each edit-list animator has a mirror image in the not-edit list (arrow fade and
            // slide, add-button fade), and all of them last 500 ms, so either set ends at once.
            editAnimatorList = new ArrayList<>();
            notEditAnimatorList = new ArrayList<>();

            ObjectAnimator itemNumbersArrowEditAnimator = ObjectAnimator.ofPropertyValuesHolder(mWeatherArrow, pvhDisAppear, pvhPushRight);
            itemNumbersArrowEditAnimator.setDuration(500);
            editAnimatorList.add(itemNumbersArrowEditAnimator);

            ObjectAnimator itemNumbersArrowNotEditAnimator = ObjectAnimator.ofPropertyValuesHolder(mWeatherArrow, pvhAppear, pvhPullLeft);
            itemNumbersArrowNotEditAnimator.setDuration(500);
            notEditAnimatorList.add(itemNumbersArrowNotEditAnimator);

            // 種類追加ボタンの設定
            mAddButtonAreaOuter = (RelativeLayout) rootView.findViewById(R.id.settings_news_customize_add_category_area_outer);
            mAddButtonArea = (RelativeLayout) rootView.findViewById(R.id.settings_news_customize_add_category_area);

            ObjectAnimator itemAddButtonAreaEditAnimator = ObjectAnimator.ofFloat(mAddButtonArea, "alpha", 0f, 1f);
            itemAddButtonAreaEditAnimator.setDuration(500);
            editAnimatorList.add(itemAddButtonAreaEditAnimator);

            ObjectAnimator itemAddButtonAreaNotEditAnimator = ObjectAnimator.ofFloat(mAddButtonArea, "alpha", 1f, 0f);
            itemAddButtonAreaNotEditAnimator.setDuration(500);
            notEditAnimatorList.add(itemAddButtonAreaNotEditAnimator);

            mAddButton = (ImageView) rootView.findViewById(R.id.settings_news_customize_add_category_button);
            mAddButton.setOnClickListener(this);

            mAddArea = (RelativeLayout) rootView.findViewById(R.id.settings_news_customize_add_area);
            // The distance is far past the screen; at density 3, for example, end = 6000.5 px, so
            // notAddAnimator moves the panel fully out of view.
            float end = 2000 * scale + 0.5f;
            addAnimator = ObjectAnimator.ofFloat(mAddArea, "translationY", end, 0);
            addAnimator.setDuration(500);

            notAddAnimator = ObjectAnimator.ofFloat(mAddArea, "translationY", 0, end);
            notAddAnimator.setDuration(500);

            mAddDoneButton = (TextView) rootView.findViewById(R.id.settings_news_customize_add_done);

            mAddItemArea = (LinearLayout) rootView.findViewById(R.id.settings_news_customize_add_item_area);
            mAddNumbersButtonArea = (RelativeLayout) rootView.findViewById(R.id.settings_news_customize_add_numbers_area);
            mAddFortuneButtonArea = (RelativeLayout) rootView.findViewById(R.id.settings_news_customize_add_fortune_area);
            mAddTrashButtonArea = (RelativeLayout) rootView.findViewById(R.id.settings_news_customize_add_trash_area);

            // Hides add buttons for item types already shown before the user sees the panel.
            changeAddView();

            // Starts in the not-editing, not-adding state: weather is clickable, and the hidden
            // panel's buttons have no listeners.
            setNotEditModeClick();
            setNotAddModeClick();

        }

        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Replaces the static activity with the one this fragment is really attached to.
        mParentActivity = (HomeActivity) activity;
    }

    @Override
    public void onResume() {
        super.onResume();

        GumApplication gap = (GumApplication) mParentActivity.getApplication();
        // Checked on every resume; on a firmware failure, any open progress dialog is closed
        // before the alert is shown.
        if (gap.IsFirmwareFail()) {
            //Firmwareエラー
            FirmwareDialogs.getInstance().closeProgress();
            Utils.makeAlert(mParentActivity, "11", null, null);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onClick(View v) {

        // While the side menu is open and not animating, any click only closes the menu and the
        // clicked control's own action is skipped; otherwise the view is matched by id.
        if( (mOnMenuClickListener != null) && mOnMenuClickListener.IsOpenMenu() && !mOnMenuClickListener.IsAnimation() ) {
            mOnMenuClickListener.onMenuClick();
        } else if (v.getId() == mEditButton.getId()) {
            changeEditMode();
        } else if (v.getId() == mAddButton.getId()) {
            // The add button and the done button both call the same toggle, so one opens the panel
            // and the other closes it, and only in edit mode.
            if(is_Editing) {
                changeAddMode();
            }
        } else if (v.getId() == mAddDoneButton.getId()) {
            if(is_Editing) {
                changeAddMode();
            }
        } else if(v.getId() == mAddNumbersButtonArea.getId()) {
            if(is_Editing && is_Adding) {
                // Each add button adds its label to the adapter and closes the panel; these labels
                // are the ones saveNewsCustomizeSettingsOrder recognizes.
                dlAdapter.addItem("指数");
                changeAddMode();
            }
        } else if(v.getId() == mAddFortuneButtonArea.getId()) {
            if(is_Editing && is_Adding) {
                dlAdapter.addItem("占い");
                changeAddMode();
            }
        } else if(v.getId() == mAddTrashButtonArea.getId()) {
            if(is_Editing && is_Adding) {
                dlAdapter.addItem("ゴミ収集日");
                changeAddMode();
            }
        } else if(v.getId() == mWeatherButton.getId()) {
            // Opening the weather screen is blocked in edit mode, and setEditModeClick also
            // removes this listener then.
            if(!is_Editing) {
                // アイテムごとの画面へ遷移
                startNextFragment("weather");
            }
        }
    }

    /**
     * 編集無効時のアイテムクリック設定
     */
    private void setNotEditModeClick() {
        // Restores the weather row's click so it can open the weather settings screen.
        mWeatherButton.setOnClickListener(this);
    }

    /**
     * 編集有効時のアイテムクリック設定
     */
    private void setEditModeClick() {
        // Removing the listener stops taps on the weather row from navigating while rows are being
        // edited.
        mWeatherButton.setOnClickListener(null);
    }

    /**
     * 種類追加無効時の各種ボタンのクリック設定
     */
    private void setNotAddModeClick() {
        // Removing the listeners keeps the slid-away panel's buttons from reacting to taps.
        mAddArea.setOnClickListener(null);
        mAddDoneButton.setOnClickListener(null);
        mAddNumbersButtonArea.setOnClickListener(null);
        mAddFortuneButtonArea.setOnClickListener(null);
        mAddTrashButtonArea.setOnClickListener(null);
    }

    /**
     * 種類追加有効時の各種ボタンのクリック設定
     */
    private void setAddModeClick() {
        // mAddArea gets the listener too, so taps on the panel background are taken by onClick,
        // where they can only close an open menu.
        mAddArea.setOnClickListener(this);
        mAddDoneButton.setOnClickListener(this);
        mAddNumbersButtonArea.setOnClickListener(this);
        mAddFortuneButtonArea.setOnClickListener(this);
        mAddTrashButtonArea.setOnClickListener(this);
    }

    /**
     * 編集モードの切り替え時のビューの処理
     */
    private void changeEditMode() {
        // Each toggle swaps the button text, switches the adapter's mode, changes the weather
        // row's click and plays the matching animator set, then flips is_Editing last.
        if(is_Editing) {
            // 編集モード無効化
            mEditButton.setText("編集");
            dlAdapter.changeEditMode(false);

            setNotEditModeClick();

            notEditAnimator = new AnimatorSet();
            notEditAnimator.playTogether(notEditAnimatorList);
            notEditAnimator.start();

            is_Editing = false;

        } else {
            // 編集モード有効化
            mEditButton.setText("終了");
            dlAdapter.changeEditMode(true);

            setEditModeClick();

            editAnimator = new AnimatorSet();
            editAnimator.playTogether(editAnimatorList);
            editAnimator.start();

            is_Editing = true;
        }
    }

    /**
     * アイテムの種類追加モードの切り替え時のビューの処理
     */
    private void changeAddMode() {
        // The slide animation starts before the click wiring changes, and is_Adding is flipped
        // last, matching changeEditMode.
        if(is_Adding) {
            // アイテムの種類追加モード無効化
            notAddAnimator.start();
            setNotAddModeClick();
            is_Adding = false;
        } else {
            // アイテムの種類追加モード有効化
            addAnimator.start();
            setAddModeClick();
            is_Adding = true;
        }
    }

    /**
     * 種類追加のViewの調整
     * 追加済の種類を非表示にする
     */
    private void changeAddView() {

        // is_read true means the type is already in the list, so its add button is hidden; once
        // numbers, fortune and trash are all present, the add button row and the item area are
        // hidden too.
        if(settings.numbers.is_read) {
            mAddNumbersButtonArea.setVisibility(View.GONE);
        } else {
            mAddNumbersButtonArea.setVisibility(View.VISIBLE);
        }

        if(settings.fortune.is_read) {
            mAddFortuneButtonArea.setVisibility(View.GONE);
        } else {
            mAddFortuneButtonArea.setVisibility(View.VISIBLE);
        }

        if(settings.trash.is_read) {
            mAddTrashButtonArea.setVisibility(View.GONE);
        } else {
            mAddTrashButtonArea.setVisibility(View.VISIBLE);
        }

        if( settings.numbers.is_read
                && settings.fortune.is_read
                && settings.trash.is_read) {
            mAddButtonAreaOuter.setVisibility(View.GONE);
            mAddItemArea.setVisibility(View.GONE);
        } else {
            mAddItemArea.setVisibility(View.VISIBLE);
            mAddButtonAreaOuter.setVisibility(View.VISIBLE);
        }
    }

    /**
     * ログイン中ユーザのニュースカスタマイズ設定をJsonから取得
     */
    public void getNewsCustomizeSettings() {

        // Each call parses the whole stored JSON into a new object and keeps the first entry whose
        // id matches; if none matches, settings keeps its earlier value, which is null on the
        // first call.
        settings_array = new NewsCustomizeSettings();
        String s_settings = mSharedPreferenceUtil.get("news_customize_settings_json","-1");

        L.i(s_settings);

        settings_array.parseJson(s_settings);

        for(Iterator<NewsCustomizeSettings.NewsSettingsArray> itr = settings_array.settings_array.iterator(); itr.hasNext(); ) {
            NewsCustomizeSettings.NewsSettingsArray nsa = itr.next();
            if(login_user_id.equals(nsa.id)) {
                settings = nsa.settings;
                break;
            }
        }

    }

    /**
     * items holds the row labels in list order; a listed type gets order = index + 2 and is_read
     * true. Example: items {"ニュース","占い"} gives news order 2 and fortune order 3 and read, while
     * numbers and trash become unread with order 0.
     */
    public void saveNewsCustomizeSettingsOrder(String[] items) {

        // Resized first, because adding or removing a row changes the adapter's count.
        setListViewHeight();

        boolean numbers_is_read = false;
        boolean fortune_is_read = false;
        boolean trash_is_read = false;

        for(int i = 0; i < items.length; i++) {
            if("ニュース".equals(items[i])) {
                // Unlike getNewsCustomizeSettings, these loops update every entry whose id
                // matches, not only the first.
                for (Iterator<NewsCustomizeSettings.NewsSettingsArray> itr = settings_array.settings_array.iterator(); itr.hasNext(); ) {
                    NewsCustomizeSettings.NewsSettingsArray nsa = itr.next();
                    if (login_user_id.equals(nsa.id)) {
                        nsa.settings.news.order = i + 2;
                    }
                }
            } else if("指数".equals(items[i])) {
                for (Iterator<NewsCustomizeSettings.NewsSettingsArray> itr = settings_array.settings_array.iterator(); itr.hasNext(); ) {
                    NewsCustomizeSettings.NewsSettingsArray nsa = itr.next();
                    if (login_user_id.equals(nsa.id)) {
                        nsa.settings.numbers.order = i + 2;
                        nsa.settings.numbers.is_read = true;
                    }
                }
                numbers_is_read = true;
            } else if("占い".equals(items[i])) {
                for (Iterator<NewsCustomizeSettings.NewsSettingsArray> itr = settings_array.settings_array.iterator(); itr.hasNext(); ) {
                    NewsCustomizeSettings.NewsSettingsArray nsa = itr.next();
                    if (login_user_id.equals(nsa.id)) {
                        nsa.settings.fortune.order = i + 2;
                        nsa.settings.fortune.is_read = true;
                    }
                }
                fortune_is_read = true;
            } else if("ゴミ収集日".equals(items[i])) {
                for (Iterator<NewsCustomizeSettings.NewsSettingsArray> itr = settings_array.settings_array.iterator(); itr.hasNext(); ) {
                    NewsCustomizeSettings.NewsSettingsArray nsa = itr.next();
                    if (login_user_id.equals(nsa.id)) {
                        nsa.settings.trash.order = i + 2;
                        nsa.settings.trash.is_read = true;
                    }
                }
                trash_is_read = true;
            }
        }

        // A type that is missing from items was removed from the list, so it is marked unread and
        // its order is reset to 0.
        if(!numbers_is_read) {
            for (Iterator<NewsCustomizeSettings.NewsSettingsArray> itr = settings_array.settings_array.iterator(); itr.hasNext(); ) {
                NewsCustomizeSettings.NewsSettingsArray nsa = itr.next();
                if (login_user_id.equals(nsa.id)) {
                    nsa.settings.numbers.is_read = false;
                    nsa.settings.numbers.order = 0;
                }
            }
        }

        if(!fortune_is_read) {
            for (Iterator<NewsCustomizeSettings.NewsSettingsArray> itr = settings_array.settings_array.iterator(); itr.hasNext(); ) {
                NewsCustomizeSettings.NewsSettingsArray nsa = itr.next();
                if (login_user_id.equals(nsa.id)) {
                    nsa.settings.fortune.is_read = false;
                    nsa.settings.fortune.order = 0;
                }
            }
        }

        if(!trash_is_read) {
            for (Iterator<NewsCustomizeSettings.NewsSettingsArray> itr = settings_array.settings_array.iterator(); itr.hasNext(); ) {
                NewsCustomizeSettings.NewsSettingsArray nsa = itr.next();
                if (login_user_id.equals(nsa.id)) {
                    nsa.settings.trash.is_read = false;
                    nsa.settings.trash.order = 0;
                }
            }
        }

        // The whole array, including other users' entries, is serialized and saved under the same
        // key it was read from.
        String s_settings = settings_array.asJsonString();
        L.i(s_settings);

        mSharedPreferenceUtil.set("news_customize_settings_json",s_settings);

        // 設定データの変更状態をHomeActivityに通知
        mParentActivity.changeIsChangedSettings(true);

        // Reloading makes settings point into the freshly parsed object, which changeAddView then
        // reads to show or hide the add buttons.
        getNewsCustomizeSettings();
        changeAddView();

    }

    private void setListViewHeight() {
        LinearLayout.LayoutParams rlp = (LinearLayout.LayoutParams) mDragListArea.getLayoutParams();
        // Each row is 41 units, minus 1 for the last divider; example: 4 items at density 2 gives
        // (4*41-1)*2+0.5 = 326.5, so 326 px.
        rlp.height = (int)((dlAdapter.getCount() * 41 - 1)* scale + 0.5f);
        mDragListArea.setLayoutParams(rlp);
    }

    //========== ここからドラッグソート関連 ==================================================//

    @Override
    public boolean onTouch(View v, MotionEvent e) {

        boolean result = false;

        // Only edit mode without a pending delete handles drags; otherwise false is returned and
        // the touch is not consumed.
        if(is_Editing && !dlAdapter.getDeleteStatus()) {
            switch (e.getAction()) {

                case MotionEvent.ACTION_DOWN:
                    Point mWindowSize = NewsUtil.overrideGetSize(mParentActivity);
                    // Recomputed on every down: the window width minus 41 scaled units. For
                    // example, width 1080 at density 3 gives 1080 - 123 = 957, so only touches at
                    // x >= 957 start a drag.
                    x_limit = mWindowSize.x - (int) (41 * scale + 0.5f);
                    L.i("x_limit : " + x_limit);
                    L.i("onTouch : Down");
                    result = sortStart(e); //ドラッグスタート
                    break;

                case MotionEvent.ACTION_MOVE:
                    L.i("onTouch : Move");
                    result = doDrag(e); //ドラッグ中
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE:
                    L.i("onTouch : Up");
                    result = stopDrag(e); //ドラッグ終了
                    break;
            }
        }

        return result;
    }

    public boolean sortStart(MotionEvent event) {
        // A copy of the event is kept, because the framework may reuse the one passed in; stopDrag
        // clears it.
        downEvent = MotionEvent.obtain(event);
        return startDrag(downEvent);
    }

    //ドラッグ開始
    private boolean startDrag(MotionEvent event) {
        boolean result = false;
        dragging = false;
        int x = (int) event.getX();
        int y = (int) event.getY();
        L.i("DragListView : start drag x:" + x + " y:" + y);

        // pointToPosition returns INVALID_POSITION (-1) off any row, so the check below skips
        // those touches.
        int position = eventToPosition(event);
        if (position >= 0) {
            //タッチした場所にのアイテムが編集モード時のアイコンだった場合
            if(x >= x_limit) {
                result = true;
                L.i("DragListView : start drag pos:" + position);
                dlAdapter.startDrag(position); //アダプターにドラッグ開始を知らせる
                // The popup gets the touched row's view at the touch point, so the dragged copy
                // starts where the finger is.
                popupView.startDrag(x, y, getChildByIndex(position));
                dlAdapter.notifyDataSetChanged(); //アダプターに変更の通知
                dragging = true;
            }
        }

        return result;
    }

    //ドラッグ中
    private boolean doDrag(MotionEvent event) {
        boolean res;
        if (!dragging){
            res = false;
        } else {
            int x = (int) event.getX();
            int y = (int) event.getY();
            // While the finger is between rows, the adapter's position is left unchanged, but the
            // popup still follows the finger.
            int currentPosition = listView.pointToPosition(x, y); //現在位置を取得
            L.i("DragListView : dragging x:" + x + " y:" + y);
            if(currentPosition != AdapterView.INVALID_POSITION) { //一応チェック
                dlAdapter.doDrag(currentPosition); //アダプターに伝える
            }
            popupView.doDrag(x, y);
            dlAdapter.notifyDataSetChanged(); //通知

            // Runs after every drag step, so the list scrolls only while the finger keeps moving.
            setScroll(event); //スクロール
            res = true;
        }
        return res;
    }

    //ドラッグ終了
    private boolean stopDrag(MotionEvent event) {
        boolean res = false;
        if (dragging) {
            // The adapter, the popup and the flag are all reset, so the next down starts a new
            // drag.
            dlAdapter.stopDrag(); //アダプターに通知
            popupView.stopDrag();
            dlAdapter.notifyDataSetChanged(); //通知
            dragging = false; //フラグを戻す
            downEvent = null;
            res = true;
        }
        return res;
    }

    //ドラッグ位置に応じたスクロール処理
    //return なし
    private void setScroll(MotionEvent event) {
        // Example with list height 900: underBound 100, upperBound 225; y < 100 gives -25, y from
        // 100 to 224 gives -8, y from 225 to 675 returns early, y from 676 to 800 gives +8 and y >
        // 800 gives +25.
        int y = (int) event.getY();
        int height = listView.getHeight();
        int harf_height = height / 2;
        int harf_width = listView.getWidth() / 2;
        int scrollUnderBound = height / 9;  //高速スクロールする閾値
        int scrollUpperBound = height / 4;  //スクロールする閾値
        int move = 0;

        //タッチしてから一定時間は動かさない
        if (event.getEventTime() - event.getDownTime() < 500) {
            // Within 500 ms of the down time, move stays 0, so the repositioning below keeps the
            // current offset.
            move = 0;
        } else if(y < scrollUpperBound) { //上端付近の位置だった場合
            if(y < scrollUnderBound) { //さらに端に近ければ速め
                move = -1 * SCROLL_SPEED_FAST;
            } else {
                //それほど端で無ければ遅め
                move = -1 * SCROLL_SPEED_SLOW;
            }
        } else if (y <= height - scrollUpperBound) {
            //中央付近にあったら，なにもしない
            return;
        } else if (y > height - scrollUnderBound) {
            move = SCROLL_SPEED_FAST;
        } else {
            move = SCROLL_SPEED_SLOW;
        }

        //スクロール
        int firstPosition = listView.pointToPosition(harf_width, harf_height);
        //中央がアイテム外に位置したときの処理
        if (firstPosition == AdapterView.INVALID_POSITION) {
            firstPosition = listView.pointToPosition(harf_width, harf_height + listView.getDividerHeight());
        }

        View firstView = getChildByIndex(firstPosition);
        // The anchor can still be invalid or off-screen, and then getChildAt returns null and no
        // scroll happens.
        if (firstView != null) {
            int top = firstView.getTop();
            // Moves the anchor row up by move pixels, so a positive move shows lower items and a
            // negative move shows higher ones.
            listView.setSelectionFromTop(firstPosition, top - move);
        }
    }

    //位置 X, 位置 Y → ポジション
    private int eventToPosition(MotionEvent event) {
        // Returns INVALID_POSITION when the point is over no row.
        int position = listView.pointToPosition((int) event.getX(), (int) event.getY());
        L.i("DragListView : eventToPosition :" + position);
        return listView.pointToPosition((int) event.getX(), (int) event.getY());
    }

    //ポジション → Viewへ
    private View getChildByIndex(int index) {
        // Turns an adapter position into an index among the visible children; positions outside
        // the visible rows give null.
        return listView.getChildAt(index - listView.getFirstVisiblePosition());
    }

    /**アイテムごとに、種類選択後の次の画面を表示
     *
     * @param fragmentType
     */
    public void startNextFragment(String fragmentType) {
        // Each known type replaces main_container with its settings fragment and adds it to the
        // back stack under its class name, so Back returns here; any other string does nothing.
        switch (fragmentType) {
            case "weather":

                SettingsNewsCustomizeWeatherFragment sncwf = SettingsNewsCustomizeWeatherFragment.newInstance(mParentActivity);
                mParentActivity.getFragmentManager().beginTransaction()
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                        .replace(R.id.main_container, sncwf, SettingsNewsCustomizeWeatherFragment.class.getName())
                        .addToBackStack(SettingsNewsCustomizeWeatherFragment.class.getName())
                        .commit();

                break;
            case "numbers":

                SettingsNewsCustomizeNumbersFragment sncnf = SettingsNewsCustomizeNumbersFragment.newInstance(mParentActivity);
                mParentActivity.getFragmentManager().beginTransaction()
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                        .replace(R.id.main_container, sncnf, SettingsNewsCustomizeNumbersFragment.class.getName())
                        .addToBackStack(SettingsNewsCustomizeNumbersFragment.class.getName())
                        .commit();

                break;
            case "fortune":

                SettingsNewsCustomizeFortuneFragment sncff = SettingsNewsCustomizeFortuneFragment.newInstance(mParentActivity);
                mParentActivity.getFragmentManager().beginTransaction()
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                        .replace(R.id.main_container, sncff, SettingsNewsCustomizeFortuneFragment.class.getName())
                        .addToBackStack(SettingsNewsCustomizeFortuneFragment.class.getName())
                        .commit();

                break;
            case "trash":

                SettingsNewsCustomizeTrashFragment snctf = SettingsNewsCustomizeTrashFragment.newInstance(mParentActivity);
                mParentActivity.getFragmentManager().beginTransaction()
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                        .replace(R.id.main_container, snctf, SettingsNewsCustomizeTrashFragment.class.getName())
                        .addToBackStack(SettingsNewsCustomizeTrashFragment.class.getName())
                        .commit();

                break;
            default:
                break;
        }

    }

}
