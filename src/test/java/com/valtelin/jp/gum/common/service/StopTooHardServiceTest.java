/*
 * Checks the stop-too-hard feature inside HomeActivity. The setting fragment writes the switch and
 * the chosen time through StopTooHardService, and fresh StopTooHardService instances read them
 * back. Start compares the last brushing time stored in SharedPreferenceUtil against that setting,
 * and while the time has not passed it shows StopTooHardFragment with the remaining time. Each
 * test signs in and builds a new HomeActivity in openHome.
 */
package com.valtelin.jp.gum.common.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DialogFragment;
import android.content.Intent;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.Switch;
import android.widget.TextView;

import com.valtelin.jp.gum.common.StandIns;
import com.valtelin.jp.gum.common.Utils.SharedPreferenceUtil;
import com.valtelin.jp.gum.common.Utils.Utils;
import com.valtelin.jp.gum.common.fragment.SettingsStopTooHardFragment;
import com.valtelin.jp.gum.common.fragment.StopTooHardFragment;
import com.valtelin.jp.mouthnews.Activity.HomeActivity;
import com.valtelin.jp.mouthnews.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Stop-too-hard: the setting screen's time, and the lock it puts on Start after a brushing. */
@RunWith(RobolectricTestRunner.class)
public class StopTooHardServiceTest {

    /**
     * The application context; both StopTooHardService and SharedPreferenceUtil are built on it.
     */
    private Application app;
    private HomeActivity home;

    @BeforeClass
    public static void server() {
        StandIns.server();
    }

    @Before
    public void openHome() {
        Intent intent = StandIns.signIn("taro@example.com", "taro1234");
        app = RuntimeEnvironment.getApplication();
        home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
    }

    private static void pick(NumberPicker picker, int value) {
        int old = picker.getValue();
        picker.setValue(value);
        // On Android, setValue does not notify the change listener, so the listener the fragment
        // registered is called by hand with the old and new values, as a user scroll would call
        // it.
        shadowOf(picker).getOnValueChangeListener().onValueChange(picker, old, value);
    }

    @Test
    public void settingScreenSavesTheSwitchAndTimeAndNeverLessThanHalfAnHour() {
        // Puts the setting screen straight into main_container rather than reaching it through the
        // menu; the tag is the fragment's class name.
        home.getFragmentManager().beginTransaction()
                .replace(R.id.main_container, SettingsStopTooHardFragment.newInstance(home), SettingsStopTooHardFragment.class.getName())
                .commit();
        ShadowLooper.idleMainLooper();
        Switch onOff = home.findViewById(R.id.settings_stop_too_hard_switch);
        NumberPicker hours = home.findViewById(R.id.num_picker_hour);
        NumberPicker halfHours = home.findViewById(R.id.num_picker_minutes);
        TextView time = home.findViewById(R.id.stop_too_hard_time);

        onOff.setChecked(true);
        pick(hours, 2);
        pick(halfHours, 0);
        assertEquals("2時間00分", time.getText().toString());
        // A fresh service reads the saved values back, so these asserts check what was persisted
        // and not the fragment's in-memory state.
        StopTooHardService saved = new StopTooHardService(app);
        assertTrue(saved.isEnable());
        assertEquals(2, saved.getHour());
        assertEquals(0, saved.getMinutes());

        pick(hours, 0);   // 0:00 would never lock: it becomes 0:30
        assertEquals("0時間30分", time.getText().toString());
        saved = new StopTooHardService(app);
        assertEquals(0, saved.getHour());
        assertEquals(30, saved.getMinutes());

        onOff.setChecked(false);
        assertFalse(new StopTooHardService(app).isEnable());
    }

    /** Taps Start with the last brushing minutesAgo minutes ago; returns the lock's remaining time, or null. */
    private String startAfterBrushing(double minutesAgo) {
        // Stores the last brushing time under the current user's key, as now minus minutesAgo; for
        // example, 40 gives a time 2,400,000 ms ago.
        new SharedPreferenceUtil(app).set(SharedPreferenceUtil.PREF_STOP_TOO_HARD_LAST_TIME + Utils.getCurrentUserId(app),
                System.currentTimeMillis() - (long) (minutesAgo * 60000));
        Button start = home.findViewById(R.id.home_start_button);
        // Start must still be enabled before each tap; the last assert of the lock test depends on
        // the earlier locked taps leaving it enabled.
        assertTrue(start.isEnabled());
        start.performClick();
        ShadowLooper.idleMainLooper();
        // The lock dialog is looked up by its class-name tag; no fragment under that tag means
        // Start was not locked.
        DialogFragment lock = (DialogFragment) home.getFragmentManager().findFragmentByTag(StopTooHardFragment.class.getName());
        if (lock == null) return null;
        String remaining = ((TextView) lock.getDialog().findViewById(R.id.toohard_dialog_time)).getText().toString();
        // Dismissed so that the next call begins with no dialog under the tag.
        lock.dismiss();
        ShadowLooper.idleMainLooper();
        return remaining;
    }

    @Test
    public void startIsLockedWithTheRemainingTimeUntilTheSetTimeHasPassed() {
        // An enabled limit of 1 hour 30 minutes, that is 90 minutes.
        new StopTooHardService(app).savePreference(true, 1, 30);

        // 40 minutes ago leaves 90 - 40 = 50 minutes, shown as 00:50. 89.5 leaves half a minute,
        // which shows as 00:01. 90.1 is past the limit, so no dialog appears.
        assertEquals("00:50", startAfterBrushing(40));
        assertEquals("00:01", startAfterBrushing(89.5));
        assertNull(startAfterBrushing(90.1));
        // not locked: Start goes on to sign in and keeps itself disabled meanwhile
        assertFalse(home.findViewById(R.id.home_start_button).isEnabled());
    }
}
