/*
 * Walks an account switch through the real screens under Robolectric. After StandIns.signIn it
 * opens home, follows the side menu to the account list, picks the second row, and checks the
 * stored current user, toothbrush answer and device name. Home is paused and stopped while the
 * list is in front and restarted afterwards, so the names it shows are read only after its restart
 * and resume.
 */
package com.valtelin.jp.gum.common.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.valtelin.jp.gum.common.StandIns;
import com.valtelin.jp.gum.common.Utils.SharedPreferenceUtil;
import com.valtelin.jp.gum.common.Utils.Utils;
import com.valtelin.jp.gum.common.pojo.info.BrushChenge;
import com.valtelin.jp.gum.common.pojo.user.info.User;
import com.valtelin.jp.mouthnews.Activity.HomeActivity;
import com.valtelin.jp.mouthnews.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.concurrent.TimeUnit;

/** Switching the account to another family member (AccountListViewActivity, from the side menu). */
@RunWith(RobolectricTestRunner.class)
public class AccountListViewActivityTest {

    @BeforeClass
    public static void server() {
        StandIns.server();
    }

    @Test
    public void theChosenFamilyMemberBecomesTheCurrentUser() {
        Intent intent = StandIns.signIn("taro@example.com", "taro1234");
        ActivityController<HomeActivity> homeScreen = Robolectric.buildActivity(HomeActivity.class, intent).setup();
        HomeActivity home = homeScreen.get();

        // the menu's account button opens the account list
        home.findViewById(R.id.home_menu_button).performClick();
        // Advances the main looper by one second so the menu's posted work has run before the
        // account button is clicked.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        home.findViewById(R.id.main_menu_account_chenge).performClick();
        // The shadow only records the intent, so the test builds the list screen from it itself.
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(AccountListViewActivity.class.getName(), next.getComponent().getClassName());
        // Stopping home mirrors the list taking the foreground, so the later restart and resume
        // replay the return.
        homeScreen.pause().stop();

        // it lists the parent (checked, the current user) and the family, from a fresh sign-in
        ActivityController<AccountListViewActivity> accounts = Robolectric.buildActivity(AccountListViewActivity.class, next).setup();
        ListView list = accounts.get().findViewById(com.valtelin.jp.gum.common.R.id.listview_activity);
        // The rows arrive only after the list's own server answer, so the test polls for up to
        // 10000 ms until there are three: the parent and two family members.
        StandIns.waitFor("the family", 10000, () -> list.getChildCount() == 3);
        String[] names = new String[3];
        for (int i = 0; i < 3; i++) {
            names[i] = ((TextView) list.getChildAt(i).findViewById(com.valtelin.jp.gum.common.R.id.row_acount_name)).getText().toString();
            // Only row 0, the parent, is checked, because no member has been chosen yet.
            assertEquals(i == 0, ((CheckBox) list.getChildAt(i).findViewById(com.valtelin.jp.gum.common.R.id.row_acount_check)).isChecked());
        }
        assertEquals("山田太郎 山田花子 山田次郎", String.join(" ", names));

        // choosing 花子 makes her the current user, with her toothbrush info and no attachment
        // chosen yet, and closes the list
        shadowOf(list).performItemClick(1);
        // The choice completes asynchronously; waiting for the list to finish keeps the asserts
        // below from running too early.
        StandIns.waitFor("the list to close", 10000, accounts.get()::isFinishing);
        SharedPreferenceUtil prefs = new SharedPreferenceUtil(home);
        // Id 2 belongs to the second row; the parent's id is 1.
        assertEquals("2", Utils.getCurrentUserId(home));
        User hanako = new User();
        hanako.parseJson(prefs.get(SharedPreferenceUtil.API_CURRENT_USER, ""));
        BrushChenge brush = new BrushChenge();
        brush.parseJson(prefs.get(SharedPreferenceUtil.API_BRUSH_CHENGE, "-1"));
        // Whole days from her exchangeAt to today, which shows the toothbrush answer was fetched
        // for her.
        assertEquals(ChronoUnit.DAYS.between(LocalDate.parse(hanako.exchangeAt), LocalDate.now()), brush.cnt);
        // The empty string, rather than the "-1" default, shows the device name was written as
        // empty during the switch.
        assertEquals("", prefs.get(SharedPreferenceUtil.spKeyDeviseName, "-1"));

        // back home, the menu and the home screen name her
        homeScreen.restart().resume();
        // Idling after the resume lets the refreshed names be set before they are read.
        ShadowLooper.idleMainLooper();
        assertEquals("山田花子", ((TextView) home.findViewById(R.id.main_menu_account_name)).getText().toString());
        assertEquals("ログイン:山田花子", ((TextView) home.findViewById(R.id.home_text_login)).getText().toString());
    }
}
