package com.valtelin.jp.mouthnews.Fragment;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.valtelin.jp.gum.common.StandIns;
import com.valtelin.jp.gum.common.Utils.Utils;
import com.valtelin.jp.mouthnews.Activity.HomeActivity;
import com.valtelin.jp.mouthnews.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import device.Attachment;

/** The first-run tutorial before the first news. */
@RunWith(RobolectricTestRunner.class)
public class NewsTutorialFragmentTest {

    @BeforeClass
    public static void server() {
        StandIns.server();
    }

    @Test
    public void theFirstStartPlaysTheTutorialTapsMoveItOnAndThenTheNewsStarts() {
        ShadowChoreographer.setPaused(true);   // the tutorial animates: its frames must not move the clock
        Attachment.install();
        HomeActivity home = StandIns.home(false);

        home.findViewById(R.id.home_start_button).performClick();
        StandIns.waitFor("the tutorial", 10000, () -> StandIns.shown(home, NewsTutorialFragment.class) != null);
        NewsTutorialFragment tutorial = StandIns.shown(home, NewsTutorialFragment.class);
        assertNull(StandIns.shown(home, NewsFragment.class));

        // each tap (taps closer than 0.5 s apart are dropped) plays the next of its ten steps;
        // after the last it connects the attachment and the news starts
        for (int tap = 0; tap < 10; tap++) {
            tutorial.getView().performClick();
            ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        }
        StandIns.waitFor("the news", 10000, () -> StandIns.shown(home, NewsFragment.class) != null);
        assertTrue("the tutorial is not marked seen", Utils.isTutorialHome(home));
    }
}
