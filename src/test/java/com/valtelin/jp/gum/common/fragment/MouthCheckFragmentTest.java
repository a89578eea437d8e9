/*
 * Tests the mouth check opened from the side menu, with a signed-in user and an installed
 * Attachment that the brushing helpers drive. Both tests reach the check through openCheck, which
 * taps the menu entry and polls check_container until it holds a child, then returns that child as
 * the MouthCheckView. The first test goes through the tutorial, brushes, goes back home and opens
 * the check again, expecting no tutorial the second time. The second test pauses and stops the
 * activity, expects the connection to be dropped, restarts it and expects a new connection with
 * the same single check view still in place.
 */
package com.valtelin.jp.gum.common.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.valtelin.jp.gum.common.StandIns;
import com.valtelin.jp.gum.common.Utils.Utils;
import com.valtelin.jp.gum.common.application.GumApplication;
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

import device.Attachment;
import play.gum.mouthcheck.MouthCheckActivityTest;
import play.gum.mouthcheck.MouthCheckView.MouthCheckView;

/** The app's mouth check, from the side menu. */
@RunWith(RobolectricTestRunner.class)
public class MouthCheckFragmentTest {

    /**
     * Runs once before any test of the class, so all the tests here share whatever it sets up.
     */
    @BeforeClass
    public static void server() {
        StandIns.server();
    }

    /** Taps the menu's check and waits for the check view (shown once the attachment is connected). */
    private static MouthCheckView openCheck(HomeActivity home) {
        StandIns.tapMenu(home, R.id.main_menu_button_check);
        // The container is looked up while the check may not have been added yet, so the condition
        // tests for null before counting children.
        StandIns.waitFor("the check", 10000, () -> {
            ViewGroup container = home.findViewById(R.id.check_container);
            return container != null && container.getChildCount() > 0;
        });
        // Child 0 is taken as the check view; if any other view were added first, the cast would
        // fail here.
        return (MouthCheckView) ((ViewGroup) home.findViewById(R.id.check_container)).getChildAt(0);
    }

    @Test
    public void theFirstCheckShowsTheTutorialOnceThenTheBrushingLive() {
        // The returned attachment is kept because the brushing helpers need it to produce brushing
        // data.
        Attachment attachment = Attachment.install();
        Intent intent = StandIns.signIn("taro@example.com", "taro1234");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();

        MouthCheckView check = openCheck(home);
        View pictures = check.findViewById(R.id.check_totalArea_tuto);
        // The tutorial becomes visible some time after the check view appears, so it is waited for
        // rather than asserted at once.
        StandIns.waitFor("the tutorial", 10000, () -> pictures.getVisibility() == View.VISIBLE);
        MouthCheckActivityTest.tapThroughTutorial(check);
        MouthCheckActivityTest.brushAndSeeItLive(check, attachment);

        // back home, and to the check again: this time no tutorial, the score follows at once
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Runs the queued back navigation before the menu is tapped again, so openCheck starts
        // from home.
        ShadowLooper.idleMainLooper();
        MouthCheckView again = openCheck(home);
        MouthCheckActivityTest.brushAndSeeItLive(again, attachment);
        // Checked after brushing: on the second visit the tutorial area stays INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, again.findViewById(R.id.check_totalArea_tuto).getVisibility());
    }

    @Test
    public void backFromAnotherAppTheCheckReconnectsAndGoesOnLive() {
        Attachment attachment = Attachment.install();
        Intent intent = StandIns.signIn("taro@example.com", "taro1234");
        // Called before the activity is built, so the check opened below starts without the
        // tutorial that the first test has to tap through.
        Utils.isTutorialMouthCheck(RuntimeEnvironment.getApplication());   // the tutorial has been seen
        // The controller is kept so that the lifecycle can be driven later in the test.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, intent).setup();
        HomeActivity home = controller.get();
        MouthCheckActivityTest.brushAndSeeItLive(openCheck(home), attachment);

        // the user leaves for another app (the app lets the attachment go) and comes back
        controller.pause().stop();
        GumApplication gum = (GumApplication) home.getApplication();
        // No wait comes before this check, so the attachment must already be released by the time
        // stop() returns.
        assertFalse(gum.isConnect());
        // restart, start and resume follow Android's order for a stopped activity coming back to
        // the front.
        controller.restart().start().resume();
        // Reconnecting happens asynchronously, so it is polled instead of asserted.
        StandIns.waitFor("a connection", 10000, gum::isConnect);
        ViewGroup container = home.findViewById(R.id.check_container);
        // Exactly one child: coming back keeps the existing check view and adds no second one.
        assertEquals(1, container.getChildCount());
        MouthCheckActivityTest.brushAndSeeItLive((MouthCheckView) container.getChildAt(0), attachment);
    }
}
