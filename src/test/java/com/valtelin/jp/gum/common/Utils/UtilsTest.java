/*
 * Checks Utils.makeAlert against a table of alert ids. For each id, the dialog must show that id's
 * string resources as title, message and OK text, show a cancel button only when a cancel listener
 * is given, and call the listener of the button that was clicked. Every case opens a new dialog on
 * a plain Activity built before each test, finds it through ShadowAlertDialog, and records
 * listener calls in a shared list that the case clears first. Texts outside the table are shown as
 * the message, with no title and a button labelled OK.
 */
package com.valtelin.jp.gum.common.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

import com.valtelin.jp.gum.common.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** Utils.makeAlert: the alert ids the app uses show their own texts and the buttons asked for. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    /** id, title, message, ok text, cancel text (0: none of its own) */
    private static final Object[][] IDS = {
            {"0", R.string.alert_dialog_0_title, R.string.alert_dialog_0_message, R.string.alert_dialog_0_ok, 0},
            {"3", R.string.alert_dialog_3_title, R.string.alert_dialog_3_message, R.string.alert_dialog_3_ok, R.string.alert_dialog_3_cancel},
            {"4", R.string.alert_dialog_4_title, R.string.alert_dialog_4_message, R.string.alert_dialog_4_ok, R.string.alert_dialog_4_cancel},
            {"8", R.string.alert_dialog_8_title, R.string.alert_dialog_8_message, R.string.alert_dialog_8_ok, R.string.alert_dialog_8_cancel},
            {"9", R.string.alert_dialog_9_title, R.string.alert_dialog_9_message, R.string.alert_dialog_9_ok, R.string.alert_dialog_9_cancel},
            {"10", R.string.alert_dialog_10_title, R.string.alert_dialog_10_message, R.string.alert_dialog_10_ok, 0},
            {"11", R.string.alert_dialog_11_title, R.string.alert_dialog_11_message, R.string.alert_dialog_11_ok, 0},
            {"12", R.string.alert_dialog_12_title, R.string.alert_dialog_12_message, R.string.alert_dialog_12_ok, 0},
            {"300", R.string.alert_dialog_300_title, R.string.alert_dialog_300_message, R.string.alert_dialog_300_ok, 0},
            {"301", R.string.alert_dialog_301_title, R.string.alert_dialog_301_message, R.string.alert_dialog_301_ok, 0},
            {"302", R.string.alert_dialog_302_title, R.string.alert_dialog_302_message, R.string.alert_dialog_302_ok, R.string.alert_dialog_302_cancel},
    };

    /**
     * Rebuilt by setUp before every test; each dialog is shown from it.
     */
    private Activity activity;
    /**
     * Names of the listeners called, in order; each case clears the list so the equality checks
     * see only that dialog's clicks.
     */
    private final List<String> clicks = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Returns a listener that appends the given name, so one list records which button fired.
     */
    private DialogInterface.OnClickListener record(final String name) {
        return (dialog, which) -> clicks.add(name);
    }

    /**
     * Requires the latest dialog to be showing as well, so a case cannot pass on an earlier,
     * already dismissed dialog.
     */
    private AlertDialog latest() {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("no alert shown", dialog);
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /**
     * Idles the main looper after the click so that the dismissal and the listener call have run
     * before anything is asserted.
     */
    private static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * A null button and a hidden one both count as not shown.
     */
    private static boolean shown(Button button) {
        return button != null && button.getVisibility() == View.VISIBLE;
    }

    @Test
    public void eachIdShowsItsOwnTextsWithOnlyOkWhenThereIsNoCancelListener() {
        for (Object[] id : IDS) {
            String name = (String) id[0];
            clicks.clear();
            // Only an OK listener: the negative button must stay hidden even for ids that have a
            // cancel text of their own.
            Utils.makeAlert(activity, name, record("ok"), null);
            AlertDialog dialog = latest();

            // The id serves as the assert message, so a failure names its table row.
            assertEquals(name, activity.getString((Integer) id[1]), shadowOf(dialog).getTitle().toString());
            assertEquals(name, activity.getString((Integer) id[2]), shadowOf(dialog).getMessage().toString());
            assertEquals(name, activity.getString((Integer) id[3]), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
            assertFalse(name, shown(dialog.getButton(AlertDialog.BUTTON_NEGATIVE)));

            click(dialog, AlertDialog.BUTTON_POSITIVE);
            // Exactly one call, from the OK listener.
            assertEquals(name, List.of("ok"), clicks);
            assertFalse(name, dialog.isShowing());
        }
    }

    @Test
    public void cancelListenerAddsTheCancelButtonAndNullOkOnlyCloses() {
        for (Object[] id : IDS) {
            String name = (String) id[0];
            clicks.clear();
            Utils.makeAlert(activity, name, record("ok"), record("cancel"));
            AlertDialog dialog = latest();
            // A 0 in the row means the id has no cancel text of its own, so the general cancel
            // label is expected instead.
            String cancel = (Integer) id[4] == 0 ? "キャンセル" : activity.getString((Integer) id[4]);
            assertTrue(name, shown(dialog.getButton(AlertDialog.BUTTON_NEGATIVE)));
            assertEquals(name, cancel, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
            click(dialog, AlertDialog.BUTTON_NEGATIVE);
            assertEquals(name, List.of("cancel"), clicks);
            assertFalse(name, dialog.isShowing());

            // With null for both listeners, the OK button must still close the dialog.
            Utils.makeAlert(activity, name, null, null);
            dialog = latest();
            click(dialog, AlertDialog.BUTTON_POSITIVE);
            assertFalse(name, dialog.isShowing());
        }

        // a text that is no alert id (a server's error id without texts, a page's message) shows as it is
        for (String text : new String[]{"101", "写真を選べませんでした。"}) {
            // Neither text is a table id; "101" is the server error id that GumSigninUtilsTest
            // expects.
            Utils.makeAlert(activity, text, null, null);
            AlertDialog dialog = latest();
            assertEquals(text, shadowOf(dialog).getMessage().toString());
            CharSequence title = shadowOf(dialog).getTitle();
            // A missing title and an empty one both count as no title.
            assertTrue(text, title == null || title.length() == 0);
            assertEquals("OK", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
            click(dialog, AlertDialog.BUTTON_POSITIVE);
            assertFalse(dialog.isShowing());
        }
    }
}
