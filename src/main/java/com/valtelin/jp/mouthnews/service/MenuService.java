/*
 * Drives the home screen's slide-out side menu. It builds the menu view, slides the main content
 * sideways to show or hide it, and turns taps on menu entries into fragment replacements in the
 * container whose id was passed in. The flags isOpenMenu and isAnimation track the animated open
 * and close; entry click listeners are attached only when the open slide ends and removed when the
 * close slide ends, so entries respond only while the menu is fully shown. The news entry may wait
 * on content loading, polling once a second behind a progress dialog until loading succeeds or
 * fails. The same object receives Bluetooth, firmware download and upload, and sign-out callbacks,
 * and createView must run before any method that touches the menu views.
 */
package com.valtelin.jp.mouthnews.service;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.valtelin.jp.gum.common.Utils.AsyncFileLoader;
import com.valtelin.jp.gum.common.Utils.BluetoothDialogs;
import com.valtelin.jp.gum.common.Utils.FirmwareDialogs;
import com.valtelin.jp.gum.common.Utils.GumSigninUtils;
import com.valtelin.jp.gum.common.Utils.L;
import com.valtelin.jp.gum.common.Utils.SharedPreferenceUtil;
import com.valtelin.jp.gum.common.Utils.Utils;
import com.valtelin.jp.gum.common.activity.AccountListViewActivity;
import com.valtelin.jp.gum.common.activity.TopActivity;
import com.valtelin.jp.gum.common.application.GumApplication;
import com.valtelin.jp.gum.common.fragment.BrushChengeFragment;
import com.valtelin.jp.gum.common.fragment.GumProgressFragment;
import com.valtelin.jp.gum.common.fragment.MouthCheckFragment;
import com.valtelin.jp.gum.common.fragment.MouthLogFragment;
import com.valtelin.jp.gum.common.fragment.NewsInfoFragment;
import com.valtelin.jp.gum.common.fragment.OnMenuClickListener;
import com.valtelin.jp.gum.common.fragment.OnSettingAccountClickListener;
import com.valtelin.jp.gum.common.fragment.OnSettingBackClickListener;
import com.valtelin.jp.gum.common.fragment.OnSettingStopTooHardClickListener;
import com.valtelin.jp.gum.common.fragment.OnSettingTermsClickListener;
import com.valtelin.jp.gum.common.fragment.OnSettingVersionClickListener;
import com.valtelin.jp.gum.common.fragment.SettingsAccountFragment;
import com.valtelin.jp.gum.common.fragment.SettingsFragment;
import com.valtelin.jp.gum.common.fragment.SettingsStopTooHardFragment;
import com.valtelin.jp.gum.common.fragment.SettingsTermsFragment;
import com.valtelin.jp.gum.common.fragment.SettingsVersionFragment;
import com.valtelin.jp.gum.common.pojo.info.BrushChenge;
import com.valtelin.jp.gum.common.pojo.user.info.User;
import com.valtelin.jp.gum.common.views.RoundImageView;
import com.valtelin.jp.gumplay.GPAttachmentSDK.GPAttachment.GPAttachment;
import com.valtelin.jp.mouthnews.Activity.HomeActivity;
import com.valtelin.jp.mouthnews.Fragment.HomeFragment;
import com.valtelin.jp.mouthnews.Fragment.NewsArchieveFragment;
import com.valtelin.jp.mouthnews.Fragment.SettingsNewsCustomizeFragment;
import com.valtelin.jp.mouthnews.Manager.ContentsManager;
import com.valtelin.jp.mouthnews.R;

import java.io.File;

import jp.zennorex.http.client.util.Base64;

/**
 * One instance serves as the listener for menu views, settings sub-screens, fragment menu buttons,
 * Bluetooth connection events, sign-in results and the firmware file loader, so every callback
 * below runs against the same fields.
 */
public class MenuService
        implements
        View.OnClickListener,
        OnSettingBackClickListener,
        OnSettingAccountClickListener,
        OnSettingStopTooHardClickListener,
        OnSettingTermsClickListener,
        OnSettingVersionClickListener,
        OnMenuClickListener,
        GumApplication.OnBluetoothListener,
        GumSigninUtils.OnSignin,
        AsyncFileLoader.AsyncTaskCallback {

    /**
     * Host activity used for inflation, the fragment manager, tap sounds, dialogs and starting
     * other activities.
     */
    private final HomeActivity mActivity;
    private final String mUserAgent;
    private final String mSchemaName;
    /**
     * Id of the container that every fragment transaction in this class replaces.
     */
    private final int mResourceId;
    /**
     * The view moved by the open and close animations; shifting it exposes the menu laid out
     * behind it.
     */
    private final View mMainContent;
    /**
     * Measured once in the constructor; both the menu width and the slide distance are two thirds
     * of its x value.
     */
    private Point mWindowSize;
    private final SharedPreferenceUtil mSharedPreferenceUtil;
    private final GumApplication mGumApplication;

    /**
     * All view fields below are looked up in createView and stay null until it has run.
     */
    private ImageView mMenuButtonClose;
    private View mMenuButtonHome;
    private View mMenuButtonNewsCustomize;
    private View mMenuButtonNews;
    private View mMenuButtonLog;
    private View mMenuButtonCheck;
    private View mMenuButtonChange;
    private View mMenuButtonSettings;
    private View mMenuButtonLogout;
    private TextView mAccountNameTextView;
    private ImageView mAccountChangeTextView;
    private View mMenuButtonNewsInfo;
    private View mMenuNewsInfoUnread;
    private View mMenuChangeInfo;
    private View mMenuButtonStartBand;
    private View mMenuButtonStartMonster;
    private ImageView mDeviceConnectImageView;
    private ImageView mDeviceDisConnectImageView;
    private TextView mDeviceDisConnectTextView;
    private View mBatteryLevelView;

    /**
     * isOpenMenu becomes true only when the open animation ends and false only when the close
     * animation ends; isAnimation is true from an animation's start to its end.
     */
    private boolean isOpenMenu = false;
    private boolean isAnimation = false;

    /**
     * Progress dialog and polling handler for the news wait; stopApiDialogs clears both so the
     * next wait creates fresh ones.
     */
    private GumProgressFragment mApiProgress = null;
    private Handler apiProgressHandler = null;
    private RoundImageView mAccountIconImageView;
    /**
     * Loader created in onFirmwareUpdate and executed after the user confirms; its preExecute,
     * postExecute and cancel callbacks arrive back in this object.
     */
    private AsyncFileLoader afl;

    public MenuService(HomeActivity activity, String userAgent, String schemaName, int resourceId, View mainContent){
        mActivity = activity;
        // The window size is taken here once, so later size changes do not alter the menu width or
        // slide distance.
        mWindowSize = Utils.overrideGetSize(mActivity);
        mUserAgent = userAgent;
        mSchemaName = schemaName;
        mResourceId = resourceId;
        mMainContent = mainContent;
        mSharedPreferenceUtil = new SharedPreferenceUtil(activity);
        mGumApplication = (GumApplication)mActivity.getApplication();
    }

    /**
     * Reports the settled open state, which stays false while the open slide is still running.
     */
    @Override
    public boolean IsOpenMenu(){
        return isOpenMenu;
    }

    @Override
    public boolean IsAnimation(){
        return isAnimation;
    }

    /**
     * Shows either the connected icon with a battery bar or the disconnected icon and message,
     * depending on the application's current connection state; it needs the views from createView.
     */
    private void switchDeviceConnectView() {

        if(mGumApplication.isConnect()){
            mDeviceConnectImageView.setVisibility(View.VISIBLE);
            mBatteryLevelView.setVisibility(View.VISIBLE);
            mDeviceDisConnectImageView.setVisibility(View.GONE);
            mDeviceDisConnectTextView.setVisibility(View.GONE);
            // Battery level is read from the attachment's device info only in the connected
            // branch.
            int batteryLevel = mGumApplication.getGPAttachment().deviceInfo.batteryLevel;
            L.w(String.format("Battery Level => %s",batteryLevel));
            int maxWidth = (int) Utils.convertDpToPx(mActivity,24);
            // Multiplying before dividing keeps the bar proportional; if 24dp is 72px and the
            // level is 50, the width is 72*50/100 = 36px, whereas 72/100 first would give 0 for
            // every level.
            int width = maxWidth * batteryLevel / 100;
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mBatteryLevelView.getLayoutParams();
            layoutParams.width=width;
            mBatteryLevelView.setLayoutParams(layoutParams);
            // Levels of 15 and below, inclusive, switch the bar to the low-battery drawable.
            if(batteryLevel <= 15){
                mBatteryLevelView.setBackgroundResource(R.drawable.battery_level_low);
            } else {
                mBatteryLevelView.setBackgroundResource(R.drawable.battery_level);
            }
        } else {
            mDeviceConnectImageView.setVisibility(View.GONE);
            mBatteryLevelView.setVisibility(View.GONE);
            mDeviceDisConnectImageView.setVisibility(View.VISIBLE);
            mDeviceDisConnectTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Inflates the menu layout without attaching it, so the caller adds the returned view to
     * rootView itself; all view fields are filled only when inflation returned a view.
     */
    public View createView(ViewGroup rootView){
        // Layoutの作成
        View v = mActivity.getLayoutInflater().inflate(R.layout.menu_view,rootView,false);
        if(v != null){
            ScrollView scrollView =  (ScrollView)v.findViewById(R.id.main_menu);
            // Menu width is two thirds of the window width, e.g. 1080px gives 720px, the same
            // distance the main content slides, so the menu is exactly uncovered.
            FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams((mWindowSize.x * 2) / 3, ViewGroup.LayoutParams.MATCH_PARENT);
            scrollView.setLayoutParams(fl);
            mMenuButtonClose = (ImageView)v.findViewById(R.id.main_menu_button_close);
            mMenuButtonHome = v.findViewById(R.id.main_menu_button_home);
            mMenuButtonNewsCustomize = v.findViewById(R.id.main_menu_button_customize);
            mMenuButtonNews = v.findViewById(R.id.main_menu_button_news);
            mMenuButtonLog = v.findViewById(R.id.main_menu_button_log);
            mMenuButtonCheck = v.findViewById(R.id.main_menu_button_check);
            mMenuButtonChange = v.findViewById(R.id.main_menu_button_change);
            mMenuButtonSettings = v.findViewById(R.id.main_menu_button_settings);
            mMenuButtonLogout = v.findViewById(R.id.main_menu_button_logout);
            mAccountNameTextView = (TextView)v.findViewById(R.id.main_menu_account_name);
            mAccountChangeTextView = (ImageView) v.findViewById(R.id.main_menu_account_chenge);
            mMenuButtonNewsInfo = v.findViewById(R.id.main_menu_button_info);
            mMenuNewsInfoUnread = v.findViewById(R.id.main_menu_button_new_info);
            mMenuChangeInfo = v.findViewById(R.id.main_menu_button_change_info);
            mMenuButtonStartBand = v.findViewById(R.id.main_menu_button_app_band);
            mMenuButtonStartMonster =v.findViewById(R.id.main_menu_button_app_monster);

            mDeviceConnectImageView = (ImageView) v.findViewById(R.id.main_menu_device_connect);
            mDeviceDisConnectImageView = (ImageView) v.findViewById(R.id.main_menu_device_dis_connect);
            mDeviceDisConnectTextView = (TextView)v.findViewById(R.id.main_menu_device_dis_connect_message);
            mBatteryLevelView = v.findViewById(R.id.main_menu_battery_level);
            mAccountIconImageView = (RoundImageView)v.findViewById(R.id.main_menu_account_image);


            // Connection state and user name are shown once at creation; openMenu refreshes them
            // each time it opens the menu.
            switchDeviceConnectView();

            setCurrentUser();
        }
        return v;
    }

    /**
     * Does nothing if the menu is already open; otherwise refreshes badges and user info, then
     * slides the main content right.
     */
    public void openMenu(){

        if(!isOpenMenu){
            setCurrentUser();
            // A missing key yields "-1"; both "-1" and "0" hide the unread badge, and any other
            // stored string shows it.
            String unread = mSharedPreferenceUtil.get("api_news_unread_count","-1");
            L.w("unread:"+unread);
            if(unread.equals("-1") || unread.equals("0"))
                mMenuNewsInfoUnread.setVisibility(View.GONE);
			else
                mMenuNewsInfoUnread.setVisibility(View.VISIBLE);

            // The brush change notice is hidden only when stored data exists and its cnt is below
            // 30; e.g. cnt 29 hides it, cnt 30 shows it, and no stored data shows it.
            String chenge = mSharedPreferenceUtil.get("api_brush_chenge","-1");
            L.w("chenge:"+chenge);
            if(!chenge.equals("-1")){
                BrushChenge brushChenge = new BrushChenge();
                brushChenge.parseJson(chenge);
                if(brushChenge.cnt < 30)
                    mMenuChangeInfo.setVisibility(View.GONE);
                else
                    mMenuChangeInfo.setVisibility(View.VISIBLE);
            }
            else {
                mMenuChangeInfo.setVisibility(View.VISIBLE);
            }

            // Same two-thirds distance as the menu width set in createView.
            int distance = (mWindowSize.x * 2) / 3;
            final ObjectAnimator animator = ObjectAnimator.ofFloat(mMainContent, "translationX", 0, distance);
            animator.setDuration(200);
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    isAnimation = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Listeners are attached only after the slide finishes, so taps during the
                    // animation are ignored.
                    mMenuButtonClose.setOnClickListener(MenuService.this);
                    mMenuButtonHome.setOnClickListener(MenuService.this);
                    mMenuButtonNewsCustomize.setOnClickListener(MenuService.this);
                    mMenuButtonNews.setOnClickListener(MenuService.this);
                    mMenuButtonLog.setOnClickListener(MenuService.this);
                    mMenuButtonCheck.setOnClickListener(MenuService.this);
                    mMenuButtonChange.setOnClickListener(MenuService.this);
                    mMenuButtonSettings.setOnClickListener(MenuService.this);
                    mMenuButtonLogout.setOnClickListener(MenuService.this);
                    mAccountChangeTextView.setOnClickListener(MenuService.this);
                    mMenuButtonNewsInfo.setOnClickListener(MenuService.this);
                    mMenuButtonStartBand.setOnClickListener(MenuService.this);
                    mMenuButtonStartMonster.setOnClickListener(MenuService.this);

                    isOpenMenu = true;
                    isAnimation = false;
                    // Connection state is refreshed once the menu is fully visible.
                    switchDeviceConnectView();
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animator.start();
        }
    }

    /**
     * Does nothing if the menu is not open; otherwise detaches this object from Bluetooth events
     * and slides the main content back to zero.
     */
    public void closeMenu(){
        if(isOpenMenu){
            GumApplication application = (GumApplication)mActivity.getApplication();
            // Removing the listener first means connection callbacks started from the menu no
            // longer reach this object once it closes.
            application.removeBluetoothListener(this);

            int distance = (mWindowSize.x * 2) / 3;
            final ObjectAnimator animator = ObjectAnimator.ofFloat(mMainContent, "translationX", distance,0);
            animator.setDuration(200);
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    isAnimation = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Clearing every listener keeps the hidden menu entries from reacting until
                    // the next open.
                    mMenuButtonClose.setOnClickListener(null);
                    mMenuButtonHome.setOnClickListener(null);
                    mMenuButtonNewsCustomize.setOnClickListener(null);
                    mMenuButtonNews.setOnClickListener(null);
                    mMenuButtonLog.setOnClickListener(null);
                    mMenuButtonCheck.setOnClickListener(null);
                    mMenuButtonChange.setOnClickListener(null);
                    mMenuButtonSettings.setOnClickListener(null);
                    mMenuButtonLogout.setOnClickListener(null);
                    mAccountChangeTextView.setOnClickListener(null);
                    mMenuButtonNewsInfo.setOnClickListener(null);
                    mMenuButtonStartBand.setOnClickListener(null);
                    mMenuButtonStartMonster.setOnClickListener(null);
                    isOpenMenu = false;
                    isAnimation = false;
                    switchDeviceConnectView();
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animator.start();
        }
    }

    /**
     * Each settings sub-screen handler pushes its fragment with an open transition onto the back
     * stack under its class name, and registers this object as its back listener so
     * onBackClickListener can pop it.
     */
    @Override
    public void onSettingAccountClick() {
        mActivity.playTapSound();
        SettingsAccountFragment saf = SettingsAccountFragment.newInstance(mUserAgent,mSchemaName,mActivity);
        saf.setOnSettingBackClickListener(this);
        mActivity.getFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).replace(mResourceId,saf,SettingsAccountFragment.class.getName()).addToBackStack(SettingsAccountFragment.class.getName()).commit();
    }

    @Override
    public void onSettingStopTooHardClick() {
        mActivity.playTapSound();
        SettingsStopTooHardFragment ssthf = SettingsStopTooHardFragment.newInstance(mActivity);
        ssthf.setOnSettingBackClickListener(this);
        mActivity.getFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).replace(mResourceId,ssthf,SettingsStopTooHardFragment.class.getName()).addToBackStack(SettingsStopTooHardFragment.class.getName()).commit();
    }

    @Override
    public void onSettingTermsClick() {
        mActivity.playTapSound();
        SettingsTermsFragment stf = SettingsTermsFragment.newInstance(mUserAgent,mSchemaName,mActivity);
        stf.setOnSettingBackClickListener(this);
        mActivity.getFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).replace(mResourceId,stf,SettingsTermsFragment.class.getName()).addToBackStack(SettingsTermsFragment.class.getName()).commit();
    }

    @Override
    public void onSettingVersionClick() {
        mActivity.playTapSound();
        SettingsVersionFragment svf = SettingsVersionFragment.newInstance(mActivity);
        svf.setOnSettingBackClickListener(this);
        mActivity.getFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).replace(mResourceId,svf,SettingsVersionFragment.class.getName()).addToBackStack(SettingsVersionFragment.class.getName()).commit();
    }

    /**
     * Popping the back stack returns from a sub-screen to the settings screen that was replaced.
     */
    @Override
    public void onBackClickListener() {
        mActivity.playTapSound();
        mActivity.getFragmentManager().popBackStack();
    }

    /**
     * Toggles the menu according to the settled open state.
     */
    public void menuClick(){
        if(!isOpenMenu) {
            openMenu();
        }
        else {
            closeMenu();
        }
    }

    /**
     * Called from a fragment's own menu button; toggles the menu, then plays the tap sound.
     */
    @Override
    public void onMenuClick() {
        menuClick();
        mActivity.playTapSound();
    }

    /**
     * Fragments are looked up by tag, and every transaction in this class tags with the class
     * name; a fragment that is found but not visible counts as not showing.
     */
    private boolean isShowing(String fragmentTag) {
        Fragment f = mActivity.getFragmentManager().findFragmentByTag(fragmentTag);
        if(f != null && f.isVisible())
            return true;
        return false;
    }

    @Override
    public void onClick(View v) {
        // The tap sound plays for every view routed here, before the branch for the tapped entry
        // is chosen.
        mActivity.playTapSound();

        // If home is already visible the menu just closes; otherwise content is refreshed when
        // settings changed, then the home screen starts.
        if(v.getId() == mMenuButtonHome.getId()){
            if (isShowing(HomeFragment.class.getName())) {
                closeMenu();
            } else {
                if (mActivity.isChangedSettings()) {
                    mActivity.updateContentsManger();
                }
                mActivity.startHomeFragment();
                closeMenu();
            }
        }else if(v.getId() == mMenuButtonNewsCustomize.getId()){
            if (isShowing(SettingsNewsCustomizeFragment.class.getName())) {
                closeMenu();
            } else {
                SettingsNewsCustomizeFragment sncf = SettingsNewsCustomizeFragment.newInstance(mActivity);
                sncf.setOnMenuClickListener(this);
                mActivity.getFragmentManager().beginTransaction().replace(mResourceId, sncf, SettingsNewsCustomizeFragment.class.getName()).commit();
                closeMenu();
            }
        }else if(v.getId() == mMenuButtonNews.getId()){
            // News entry: the activity's load status and then the content manager's recall status
            // each have three outcomes, success, failure or still loading, and the branches below
            // open the archive, show a retry alert or wait.
            if (isShowing(NewsArchieveFragment.class.getName())) {
                closeMenu();
            } else {
                if (mActivity.isChangedSettings()) {
                    mActivity.updateContentsManger();
                }

                // Held as a final local so the polling runnables below can use it.
                final ContentsManager mContentsManager = mActivity.getContentsManger();

                // API状態: 2 = 取得成功, 3 = 取得失敗
                if (mActivity.getApiStatus() == ContentsManager.API_IS_SUCCESS) {
                    L.d("All api got success.");
                    mContentsManager.getNewGreeting();
                    // With the main load done, the recall status decides: success opens the
                    // archive, failure shows a retry alert, anything else starts waiting.
                    if (mContentsManager.getRecallApiStatus() == ContentsManager.API_IS_SUCCESS) {
                        L.d("Recall api got success.");
                        mContentsManager.resetRecallApi();
                        startNewsArchiveFragment(mContentsManager);
                    } else if (mContentsManager.getRecallApiStatus() == ContentsManager.API_IS_FAILED) {
                        L.d("Recall api got failure. get once more.");
                        // Dismisses any progress dialog and stops any polling left from an earlier
                        // wait before the alert appears.
                        stopApiDialogs();
                        makeRecallFailApiAlert(mContentsManager);
                    } else {
                        L.d("Getting Recall Api");
                        // The progress fragment is reused if it exists and shown only when not
                        // already showing, so a repeated tap while waiting neither stacks dialogs
                        // nor starts a second loop.
                        if (mApiProgress == null)
                            mApiProgress = new GumProgressFragment();
                        if (!mApiProgress.isShowing()) {
                            mApiProgress.show(mActivity.getFragmentManager(), GumProgressFragment.class.getName());
                            mApiProgress.setTitle("ニュースを読み込み中");
                            // Not cancelable, so the dialog stays up until stopApiDialogs
                            // dismisses it.
                            mApiProgress.setCancelable(false);

                            // A non-null handler means a polling chain already exists;
                            // stopApiDialogs sets it back to null so a later wait can start a new
                            // one.
                            if (apiProgressHandler == null) {
                                apiProgressHandler = new Handler();

                                // Checks the recall status once a second, calling getNewGreeting
                                // before each check; e.g. if it turns successful after 3.2s, the
                                // fourth run at about 4s opens the archive.
                                Runnable runnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        mContentsManager.getNewGreeting();
                                        if (mContentsManager.getRecallApiStatus() == ContentsManager.API_IS_SUCCESS) {
                                            stopApiDialogs();
                                            mContentsManager.resetRecallApi();
                                            startNewsArchiveFragment(mContentsManager);
                                        } else if (mContentsManager.getRecallApiStatus() == ContentsManager.API_IS_FAILED) {
                                            stopApiDialogs();
                                            makeRecallFailApiAlert(mContentsManager);
                                        } else {
                                            // Inside the runnable, this is the runnable itself, so
                                            // the same check is posted again one second later.
                                            apiProgressHandler.postDelayed(this, 1000);
                                        }
                                    }
                                };
                                apiProgressHandler.postDelayed(runnable, 1000);
                            }
                        }
                    }
                } else {
                    // With the main load failed, a retry alert is shown directly and no progress
                    // dialog is involved.
                    if (mActivity.getApiStatus() == ContentsManager.API_IS_FAILED) {
                        L.d("Api got failure. get once more.");
                        makeFailApiAlert(mContentsManager);
                    } else {
                        L.d("Getting Api");
                        if (mApiProgress == null)
                            mApiProgress = new GumProgressFragment();
                        if (!mApiProgress.isShowing()) {
                            mApiProgress.show(mActivity.getFragmentManager(), GumProgressFragment.class.getName());
                            mApiProgress.setTitle("ニュースを読み込み中");
                            mApiProgress.setCancelable(false);

                            if (apiProgressHandler == null) {
                                apiProgressHandler = new Handler();

                                // Waits first for the main load and then, once it has succeeded,
                                // for the recall status, all in one self-reposting runnable;
                                // either failure stops polling and shows the matching retry alert.
                                Runnable runnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mActivity.getApiStatus() == ContentsManager.API_IS_SUCCESS) {
                                            L.d("All api got success.");
                                            mContentsManager.getNewGreeting();
                                            if (mContentsManager.getRecallApiStatus() == ContentsManager.API_IS_SUCCESS) {
                                                L.d("Recall api got success.");
                                                stopApiDialogs();
                                                startNewsArchiveFragment(mContentsManager);
                                            } else if (mContentsManager.getRecallApiStatus() == ContentsManager.API_IS_FAILED) {
                                                L.d("Recall api got failure. get once more.");
                                                stopApiDialogs();
                                                makeRecallFailApiAlert(mContentsManager);
                                            } else {
                                                L.d("Getting Recall Api");
                                                apiProgressHandler.postDelayed(this, 1000);
                                            }
                                        } else {
                                            if (mActivity.getApiStatus() == ContentsManager.API_IS_FAILED) {
                                                L.d("Api got failure. get once more.");
                                                stopApiDialogs();
                                                makeFailApiAlert(mContentsManager);
                                            } else {
                                                L.d("Getting Api");
                                                apiProgressHandler.postDelayed(this, 1000);
                                            }
                                        }
                                    }
                                };
                                apiProgressHandler.postDelayed(runnable, 1000);
                            }
                        }
                    }
                }

            }
        }else if(v.getId() == mMenuButtonLog.getId()){
            MouthLogFragment mlf = MouthLogFragment.newInstance(mUserAgent,mSchemaName,mActivity);
            mlf.setOnMenuClickListener(this);
            mActivity.getFragmentManager().beginTransaction().replace(mResourceId,mlf,MouthLogFragment.class.getName()).commit();
            closeMenu();
        }else if(v.getId() == mMenuButtonCheck.getId()){
            // Mouth check opens at once when the device is connected; otherwise a connection is
            // started and onConnect opens it.
            if(isShowing(MouthCheckFragment.class.getName())){
                closeMenu();
            }
            else{
                GumApplication application = (GumApplication)mActivity.getApplication();
                if(application.isConnect()){
                    showMouseCheck();
                } else {
                    bluetoothConnect();
                }
            }
        }else if(v.getId() == mMenuButtonChange.getId()){
            BrushChengeFragment bcf = BrushChengeFragment.newInstance(mUserAgent, mSchemaName, mActivity);
            bcf.setOnMenuClickListener(this);
            mActivity.getFragmentManager().beginTransaction().replace(mResourceId, bcf, BrushChengeFragment.class.getName()).commit();
            closeMenu();
        }else if(v.getId() == mMenuButtonSettings.getId()){
            SettingsFragment sf = SettingsFragment.newInstance(mSchemaName,mActivity);
            sf.setOnSettingAccountClickListener(this);
            sf.setOnSettingStopTooHardClickListener(this);
            sf.setOnSettingTermsClickListener(this);
            sf.setOnSettingVersionClickListener(this);
            sf.setOnMenuClickListener(this);
            mActivity.getFragmentManager().beginTransaction().replace(mResourceId,sf,SettingsFragment.class.getName()).commit();
            closeMenu();
        }else if(v.getId() == mMenuButtonLogout.getId()){
            // A confirmation alert is shown; signOut runs only from the listener passed to it.
            Utils.makeLogOutAlert(mActivity,new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    signOut();
                }
            });
        } else if(v.getId() == mMenuButtonClose.getId()){
            closeMenu();
        } else if(v.getId() == R.id.main_menu_account_chenge) {
            L.d("account change");
            Intent intent = new Intent(mActivity, AccountListViewActivity.class);
            mActivity.startActivity(intent);
        } else if(v.getId() == R.id.main_menu_button_info) {
            // When the unread badge is visible, the stored count is set to "0", which hides the
            // badge on the next openMenu.
            if(mMenuNewsInfoUnread.getVisibility() != View.GONE)
            {
                mSharedPreferenceUtil.set("api_news_unread_count", "0");
            }

            NewsInfoFragment nif = NewsInfoFragment.newInstance(mUserAgent,mSchemaName,mActivity);
            nif.setOnMenuClickListener(this);
            mActivity.getFragmentManager().beginTransaction().replace(mResourceId,nif,NewsInfoFragment.class.getName()).commit();
            closeMenu();
        } else if(v.getId() == mMenuButtonStartBand.getId()){
            L.d("start band");
            Utils.AnatherAppStart(Utils.AppType.BAND,mActivity);

        } else if(v.getId() == mMenuButtonStartMonster.getId()){
            L.d("start monster");
            Utils.AnatherAppStart(Utils.AppType.MONSTER, mActivity);
        }
    }

    /**
     * The sign-out result arrives in onSignOut because this object is registered as the callback
     * first.
     */
    public void signOut(){
        GumSigninUtils gsu = new GumSigninUtils(mActivity);
        gsu.onGumApiCallBack(this);
        gsu.SignOut();

    }

    /**
     * Opens the news archive in the container, registers this object for its menu button and
     * closes the menu.
     */
    private void startNewsArchiveFragment(ContentsManager cm) {
        NewsArchieveFragment naf = NewsArchieveFragment.newInstance(true,mActivity,cm);
        naf.setOnMenuClickListener(this);
        mActivity.getFragmentManager().beginTransaction().replace(mResourceId,naf,naf.getClass().getName()).commit();
        closeMenu();
    }

    /**
     * The first listener dismisses the alert and asks the content manager to reload; the second
     * listener is null.
     */
    private void makeFailApiAlert(final ContentsManager cm) {
			Utils.makeAlert(mActivity,"300",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				cm.updateContentsManager();
			}
		},null);
	}

	/**
	 * Retry for the recall step calls getNewGreeting again; the user taps the news entry again to
	 * see the result.
	 */
	private void makeRecallFailApiAlert(final ContentsManager cm) {
		Utils.makeAlert(mActivity,"300",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				cm.getNewGreeting();
			}
		},null);
	}

	/**
	 * Can be called repeatedly: each part is torn down only if present, and
	 * removeCallbacksAndMessages(null) drops every pending runnable, which ends the polling loop.
	 */
	public void stopApiDialogs() {
        if(mApiProgress != null) {
            mApiProgress.dismiss();
            mApiProgress = null;
        }
		if(apiProgressHandler != null) {
            apiProgressHandler.removeCallbacksAndMessages(null);
            apiProgressHandler = null;
        }
	}

    /**
     * Routes connection callbacks to this object instead of the activity, then shows a progress
     * dialog and connects only if not already connected; the retry buttons in the failure alerts
     * call it again.
     */
    private void bluetoothConnect() {
        GumApplication application = (GumApplication)mActivity.getApplication();
        application.addBluetoothListener(this);
        application.removeBluetoothListener(mActivity);

        if(!application.isConnect()) {
            BluetoothDialogs.getInstance().showProgress(mActivity);
            application.connect();
        }
    }

    @Override
    public void onDisableBluetooth() {
        BluetoothDialogs.getInstance().closeProgress(mActivity);
        BluetoothDialogs.getInstance().showDisableBluetoothDialog(mActivity);
        GumApplication application = (GumApplication)mActivity.getApplication();
        application.removeBluetoothListener(this);
    }

    @Override
    public void onConnectFail() {
        BluetoothDialogs.getInstance().closeProgress(mActivity);
        GumApplication application = (GumApplication)mActivity.getApplication();
        application.removeBluetoothListener(this);
        BluetoothDialogs.getInstance().showFailAlert(mActivity, new BluetoothDialogs.OnBluetoothDialogListener() {
            @Override
            public void onReconnect() {
                bluetoothConnect();
            }

            @Override
            public void onCancel() {}
        });
    }

    @Override
    public void onConnectTimeout() {
        BluetoothDialogs.getInstance().closeProgress(mActivity);
        GumApplication application = (GumApplication)mActivity.getApplication();
        application.removeBluetoothListener(this);

        BluetoothDialogs.getInstance().showFailAlert(mActivity, new BluetoothDialogs.OnBluetoothDialogListener() {
            @Override
            public void onReconnect() {
                bluetoothConnect();
            }

            @Override
            public void onCancel() {}
        });
    }

    @Override
    public void onConnect(GPAttachment gpAttachment) {
        BluetoothDialogs.getInstance().closeProgress(mActivity);
        GumApplication application = (GumApplication)mActivity.getApplication();
        application.removeBluetoothListener(this);
        showMouseCheck();
    }

    @Override
    public void onUpdateValue(GPAttachment gpAttachment) {

    }

    @Override
    public void onReConnect() {

    }

    @Override
    public void onFirmwareUpdate(final String url,final int vattery) {
        BluetoothDialogs.getInstance().closeProgress(mActivity);

        final String outputFilePath = mActivity.getFilesDir().getPath();
        File outputFile = new File(outputFilePath, "tmp.bin");

        afl = new AsyncFileLoader(url, outputFile, this);

        Utils.makeAlert(mActivity, "9", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (vattery > 20) {

                    // The loader's execute is called on a new thread, and the download progress
                    // dialog is shown before that thread starts.
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            afl.execute();
                        }
                    });

                    FirmwareDialogs.getInstance().showDLProgress(mActivity);
                    thread.start();
                } else {
                    Utils.makeAlert(mActivity, "10", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    mActivity.finish();
                                }
                            }
                            , null);
                }
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The alert's second listener hands control to the application's
                // debugFirmwareConecct.
                GumApplication app = (GumApplication) mActivity.getApplication();
                app.debugFirmwareConecct();
            }
        });
    }

    @Override
    public void didGetFirmwareUploadResult(float proccess) {
        if (proccess != -1) {
            FirmwareDialogs.getInstance().showUPProgress(mActivity, proccess);
        } else {
            FirmwareDialogs.getInstance().closeProgress();
            mActivity.deleteFile("tmp.bin");
            // Only the alert is posted to the UI thread; the progress update above is called on
            // whichever thread delivers the result.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Utils.makeAlert(mActivity, "12", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            BluetoothDialogs.getInstance().showFailAlert(mActivity, new BluetoothDialogs.OnBluetoothDialogListener() {
                                @Override
                                public void onReconnect() {
                                    bluetoothConnect();
                                }

                                @Override
                                public void onCancel() {}
                            });
                        }
                    }, null);
                }
            });
        }
    }

    @Override
    public void onFirmwareFail(final String errorId) {
        L.d("onFirmwareFail");
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FirmwareDialogs.getInstance().closeProgress();
                Utils.makeAlert(mActivity, errorId, null, null);
            }
        });
    }

    /**
     * Reads the stored user JSON, with "-1" when the key is missing, shows the name, loads the
     * icon or a grey fill, and refreshes the connection view.
     */
    public void setCurrentUser() {

        // アカウント名取得
        User user = new User();
        user.parseJson(mSharedPreferenceUtil.get("api_current_user","-1"));
        mAccountNameTextView.setText(user.name);

        // アカウントイメージ
        if(!user.icon.equals(""))
        {
            String basicSource = "<BASIC_AUTH_USER>:<BASIC_AUTH_PASSWORD>";
            // The Authorization header uses the basic scheme with the Base64 encoding of the user
            // and password pair.
            String basicCrypt  = Base64.encodeBytes(basicSource.getBytes());
            GlideUrl glideUrl = new GlideUrl(user.icon, new LazyHeaders.Builder().addHeader("Authorization", "basic " + basicCrypt).build());

            // Disk and memory caching are both off, so the icon is fetched again on every call,
            // which includes each openMenu.
            Glide.with(mActivity)
                    .load(glideUrl)
                    .asBitmap()
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)

                    .into(mAccountIconImageView);
        }
        else
        {
            // With an empty icon URL, a grey color fills the round image instead.
            mAccountIconImageView.setColorResource(R.color.grey);
        }


        switchDeviceConnectView();
    }

    /**
     * Posted to the UI thread so it works whichever thread delivers the connection callback; it
     * replaces the content with the mouth check screen and closes the menu.
     */
    private void showMouseCheck() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MouthCheckFragment f = MouthCheckFragment.newInstance(mActivity);
                f.setOnMenuClickListener(MenuService.this);
                mActivity.getFragmentManager().beginTransaction().replace(mResourceId,f,MouthCheckFragment.class.getName()).commit();
                closeMenu();
            }
        });
    }

    /**
     * Forwards the result only while the account settings screen is visible; otherwise the result
     * is dropped.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        // アカウント設定画面が表示中なら結果を渡す
        if(isShowing(SettingsAccountFragment.class.getName())){
            SettingsAccountFragment f = (SettingsAccountFragment)mActivity.getFragmentManager().findFragmentByTag(SettingsAccountFragment.class.getName());
            f.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onSignIn(boolean isSuccess) {

    }

    @Override
    public void onSignOut(boolean isSuccess) {
        if (!isSuccess) {
            return;
        }
        mActivity.startActivity(new Intent(mActivity,TopActivity.class));
        mActivity.finish();
    }

    @Override
    public void onError(GumSigninUtils.ERROR_TYPE e) {
    }

    @Override
    public void preExecute() {

    }

    @Override
    public void postExecute(boolean result) {
        FirmwareDialogs.getInstance().closeProgress();
        GumApplication app = (GumApplication) mActivity.getApplication();
        if (result) {
            app.startFirmwareUpdate(mActivity.getFilesDir().getPath() + "/tmp.bin");
        }
    }

    @Override
    public void cancel() {

    }
}
