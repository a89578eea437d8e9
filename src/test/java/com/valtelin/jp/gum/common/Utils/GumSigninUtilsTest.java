/*
 * Drives the launcher's sign-in chain under Robolectric against the server from StandIns.server(),
 * and checks what the chain leaves in SharedPreferenceUtil and which screen it starts. One test
 * stores a token the server refuses and expects exactly one alert with the server's error id, no
 * stored answers and no next screen. The other tests sign in through StandIns.signIn and parse the
 * stored token, user info, notices and toothbrush answers back through their pojo classes. They
 * also check that a chosen family member survives a later sign-in, and follow log-out from the
 * home menu back to the launcher and its log-in page.
 */
package com.valtelin.jp.gum.common.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import com.valtelin.jp.gum.common.StandIns;
import com.valtelin.jp.gum.common.activity.TopActivity;
import com.valtelin.jp.gum.common.activity.WebViewActivity;
import com.valtelin.jp.gum.common.pojo.info.BrushChenge;
import com.valtelin.jp.gum.common.pojo.info.News;
import com.valtelin.jp.gum.common.pojo.user.info.Info;
import com.valtelin.jp.gum.common.pojo.user.info.User;
import com.valtelin.jp.gum.common.pojo.user.token.UserToken;
import com.valtelin.jp.mouthnews.Activity.HomeActivity;
import com.valtelin.jp.mouthnews.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.concurrent.TimeUnit;

/** Sign-in with stored credentials (TopActivity, GumSigninUtils: token, user, info, unread, toothbrush) and log-out. */
@RunWith(RobolectricTestRunner.class)
public class GumSigninUtilsTest {

    /**
     * StandIns.server() is called once before any test of this class, and every sign-in below
     * depends on it.
     */
    @BeforeClass
    public static void server() {
        StandIns.server();
    }

    @Test
    public void refusedTokenShowsTheServersErrorIdAndStopsTheChain() {
        Application app = RuntimeEnvironment.getApplication();
        StandIns.logIn(app, "taro@example.com", "taro1234");
        SharedPreferenceUtil prefs = new SharedPreferenceUtil(app);
        // Overwrites the token after StandIns.logIn, so the chain starts from this value; the test
        // expects the server to refuse it with error id 101.
        prefs.set(SharedPreferenceUtil.spKeyCookieParentGpToken, "0123456789abcdef0123456789abcdef");

        Robolectric.buildActivity(TopActivity.class).setup();
        // The alert appears only after the server answers, so the test polls for up to 10000 ms
        // instead of asserting right after setup.
        StandIns.waitFor("an alert", 10000, () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The message is the bare error id: as UtilsTest shows, makeAlert displays a text that is
        // not an alert id as the message itself.
        assertEquals("101", shadowOf(alert).getMessage().toString());

        // nothing after the token (a further request would answer within this time): no user,
        // notices or brush info, and no home screen
        long settle = System.currentTimeMillis() + 300;
        while (System.currentTimeMillis() < settle) ShadowLooper.idleMainLooper();
        // The 300 ms of main-looper idling above lets any late callback run, so a count of one
        // proves that no second alert followed.
        assertEquals(1, ShadowAlertDialog.getShownDialogs().size());
        // The defaults "-1" and "" are only returned for keys that were never written, so these
        // asserts show that no token, user info or current user was stored.
        assertEquals("-1", prefs.get(SharedPreferenceUtil.API_USER_TOKEN, "-1"));
        assertEquals("-1", prefs.get(SharedPreferenceUtil.API_USER_INFO, "-1"));
        assertEquals("", prefs.get(SharedPreferenceUtil.API_CURRENT_USER, ""));
        ShadowApplication shadowApp = shadowOf(app);
        // peekNextStartedActivity leaves the queue as it is; null means nothing was started before
        // the button press, neither home nor the web page.
        assertNull(shadowApp.peekNextStartedActivity());

        // its button leads to the sign-in web page
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs what the click posted to the main looper before the started intent is read.
        ShadowLooper.idleMainLooper();
        Intent next = shadowApp.getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(alert.isShowing());
    }

    @Test
    public void storedCredentialsSignInThroughTheChainToHome() {
        // The result is the intent the chain ends with; home is reached only when every request in
        // the chain has been answered.
        Intent home = StandIns.signIn("taro@example.com", "taro1234");
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());

        // each answer of the chain is kept for the screens
        SharedPreferenceUtil prefs = new SharedPreferenceUtil(RuntimeEnvironment.getApplication());
        UserToken token = new UserToken();
        token.parseJson(prefs.get(SharedPreferenceUtil.API_USER_TOKEN, "-1"));
        // The stored token answer must carry the same user access token that is kept under its
        // cookie key.
        assertEquals(prefs.get(SharedPreferenceUtil.spKeyCookieParentUserAccessToken, "-1"), token.userAccessToken);
        Info info = new Info();
        info.parseJson(prefs.get(SharedPreferenceUtil.API_USER_INFO, "-1"));
        assertEquals("山田太郎", info.result.users.name);
        assertEquals(2, info.result.users.families.size());
        News news = new News();
        news.parseJson(prefs.get(SharedPreferenceUtil.API_NEWS_INFO, "-1"));
        assertEquals(0, news.resultCode);
        // The unread count is stored as bare digits rather than JSON; the pattern accepts any
        // count, including 0.
        assertTrue(prefs.get(SharedPreferenceUtil.API_NEWS_UNREAD_COUNT, "-1").matches("\\d+"));
        BrushChenge brush = new BrushChenge();
        brush.parseJson(prefs.get(SharedPreferenceUtil.API_BRUSH_CHENGE, "-1"));
        assertEquals(0, brush.resultCode);
        // The toothbrush count is the number of whole days since the current user's exchangeAt;
        // with no member chosen, that is the parent's own date.
        assertEquals(daysSince(info.result.users.exchangeAt), brush.cnt);
        // nobody chosen yet: the parent is the current user
        assertEquals("1", Utils.getCurrentUserId(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void theChosenFamilyMemberStaysCurrentAtTheNextSignIn() {
        Application app = RuntimeEnvironment.getApplication();
        StandIns.signIn("taro@example.com", "taro1234");
        SharedPreferenceUtil prefs = new SharedPreferenceUtil(app);
        Info info = new Info();
        info.parseJson(prefs.get(SharedPreferenceUtil.API_USER_INFO, "-1"));

        // a family member chosen before (as the account list stores it) is kept, with the
        // server's fresh data, and the toothbrush info is hers
        User hanako = info.result.users.families.get(0);
        // fresh is the member exactly as the server just sent her. exchangeAt is then changed so
        // that the stored choice differs from the server's data, which lets the next assert tell
        // whether the app replaced it.
        String fresh = hanako.asJsonString();
        String exchangedAt = hanako.exchangeAt;
        hanako.exchangeAt = "2000-01-01";   // stale data from the earlier choice
        prefs.set(SharedPreferenceUtil.API_CURRENT_USER, hanako.asJsonString());
        StandIns.signIn("taro@example.com", "taro1234");
        // Equal to fresh: the choice is kept, but its stored JSON is rewritten from the new
        // sign-in.
        assertEquals(fresh, prefs.get(SharedPreferenceUtil.API_CURRENT_USER, ""));
        BrushChenge brush = new BrushChenge();
        brush.parseJson(prefs.get(SharedPreferenceUtil.API_BRUSH_CHENGE, "-1"));
        // Counted from the member's own date rather than the parent's, which shows the toothbrush
        // answer followed the chosen member.
        assertEquals(daysSince(exchangedAt), brush.cnt);

        // someone no longer in the family: the parent again
        User gone = new User();
        // An id that is not in the account's family.
        gone.parseJson("{\"id__user\":9,\"name\":\"山田三郎\"}");
        prefs.set(SharedPreferenceUtil.API_CURRENT_USER, gone.asJsonString());
        StandIns.signIn("taro@example.com", "taro1234");
        // The stale choice is dropped and the parent, id 1, becomes the current user again.
        assertEquals("1", Utils.getCurrentUserId(app));
    }

    @Test
    public void logOutFromTheMenuClearsTheCredentialsAndOpensTheIntroPage() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = StandIns.signIn("taro@example.com", "taro1234");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        SharedPreferenceUtil prefs = new SharedPreferenceUtil(app);
        // A device name is set so the test can show that log-out clears it too.
        prefs.set(SharedPreferenceUtil.spKeyDeviseName, "GUMPLAY-0001");

        home.findViewById(R.id.home_menu_button).performClick();
        // Advances the main looper by one second so the menu's posted work has run before its
        // log-out button is clicked.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        home.findViewById(R.id.main_menu_button_logout).performClick();
        AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("ログアウトしますか？", shadowOf(alert).getMessage().toString());
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // the server ends the session; the app forgets the user and starts again at the launcher
        Intent top = StandIns.nextStartedActivity("the launcher", 10000);
        assertEquals(TopActivity.class.getName(), top.getComponent().getClassName());
        assertTrue(home.isFinishing());
        // The "?" default differs from every expected value, so each of these asserts proves the
        // key was rewritten to "-1" or "", not merely left unset.
        assertEquals("-1", prefs.get(SharedPreferenceUtil.spKeyCookieParentId, "?"));
        assertEquals("-1", prefs.get(SharedPreferenceUtil.spKeyCookieParentUserAccessToken, "?"));
        assertEquals("", prefs.get(SharedPreferenceUtil.API_CURRENT_USER, "?"));
        assertEquals("-1", prefs.get(SharedPreferenceUtil.spKeyDeviseName, "?"));

        // which, signed out, opens the log-in page
        Robolectric.buildActivity(TopActivity.class, top).setup();
        // With the credentials cleared, the launcher goes to the web screen instead of home.
        Intent web = StandIns.nextStartedActivity("the web screen", 10000);
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, web).setup().get();
        // URLs.IN_URL is the same log-in page that WebViewActivityTest posts its form to.
        assertEquals(URLs.IN_URL, shadowOf((WebView) page.findViewById(com.valtelin.jp.gum.common.R.id.webview)).getLastLoadedUrl());
    }

    /**
     * Counts whole days from the date part of a server timestamp to today in the default zone.
     * substring(0, 10) keeps the yyyy-MM-dd part, so a time suffix does not break LocalDate.parse,
     * while a value shorter than ten characters throws. For example, an exchange made ten days ago
     * gives 10.
     */
    private static long daysSince(String date) {
        return ChronoUnit.DAYS.between(LocalDate.parse(date.substring(0, 10)), LocalDate.now());
    }
}
