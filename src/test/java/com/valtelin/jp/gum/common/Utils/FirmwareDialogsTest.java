/*
 * Drives HomeActivity's firmware-update flow against a second server that offers newer firmware
 * than the attached device reports. Class setup copies the default server data to a temporary
 * directory, raises ver_firm in firmware.properties, launches a server on that copy and points
 * gum.server.url at it; the previous URL is restored afterwards. Each test installs a device,
 * opens the home screen, presses start and accepts the offer, then waits for the progress dialog
 * or for an alert identified by its message. After each test the device link is ended.
 */
package com.valtelin.jp.gum.common.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.widget.TextView;

import com.valtelin.jp.gum.common.StandIns;
import com.valtelin.jp.gum.common.fragment.GumProgressFragment;
import com.valtelin.jp.mouthnews.Activity.HomeActivity;
import com.valtelin.jp.mouthnews.R;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import device.Attachment;
import phone.Server;

/**
 * The firmware update offered when the attachment connects (HomeActivity's OnBluetoothListener and
 * these progress dialogs): offer "9", low battery "10", download, upload with progress, done "12",
 * failed "11". The server here is a second server stand-in whose data offers firmware 1.0.1, newer
 * than the attachment's 1.0.0; everything else is the default data.
 */
@RunWith(RobolectricTestRunner.class)
public class FirmwareDialogsTest {

    /**
     * Holds the URL that was in effect before this class ran, so it can be written back to
     * gum.server.url after the class.
     */
    private static String usual;

    @BeforeClass
    public static void serverWithNewerFirmware() throws IOException {
        usual = StandIns.server();   // the news server stays the usual one
        Path data = Files.createTempDirectory("gumserver-data");
        Path from = Paths.get("stubs/server/data");
        try (Stream<Path> files = Files.walk(from)) {
            // Files.walk visits a directory before its contents, so each copy target's parent
            // directory already exists.
            for (Path f : (Iterable<Path>) files::iterator) {
                Path to = data.resolve(from.relativize(f).toString());
                if (Files.isDirectory(f)) Files.createDirectories(to);
                else Files.copy(f, to);
            }
        }
        Path properties = data.resolve("firmware.properties");
        // Only the exact text ver_firm=1.0.0 is replaced; any other value would be served
        // unchanged.
        Files.writeString(properties, Files.readString(properties).replace("ver_firm=1.0.0", "ver_firm=1.0.1"));
        String url = Server.launch(data.toFile());   // ends with the test JVM
        System.setProperty("gum.server.url", url);   // read by each test's GumApplication
    }

    @AfterClass
    public static void usualServer() {
        System.setProperty("gum.server.url", usual);
    }

    private Attachment attachment;

    /** The upload's callbacks come from the SDK's threads: end the link so none reaches the next test. */
    @After
    public void disconnect() {
        StandIns.disconnect(attachment);
    }

    /**
     * Waits until the newest alert is showing with the message of the string resource
     * alert_dialog_<id>_message, looked up by name at run time; for example, id 9 uses
     * alert_dialog_9_message. Matching the message keeps an earlier alert that is still showing
     * from being returned.
     */
    private static AlertDialog alert(HomeActivity home, String id) {
        String message = home.getString(home.getResources().getIdentifier("alert_dialog_" + id + "_message", "string", home.getPackageName()));
        StandIns.waitFor("alert " + id, 20000, () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && message.equals(shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String progressTitle(HomeActivity home) {
        DialogFragment progress = (DialogFragment) home.getFragmentManager().findFragmentByTag(GumProgressFragment.class.getName());
        // Returns null while the progress fragment is absent, has no dialog yet, or is no longer
        // showing, so callers can poll it.
        if (progress == null || progress.getDialog() == null || !progress.getDialog().isShowing()) return null;
        return ((TextView) progress.getDialog().findViewById(R.id.gum_progress_text)).getText().toString();
    }

    /** Start; the attachment connects and the server offers the newer firmware (alert "9"). */
    private static AlertDialog offer(HomeActivity home) {
        home.findViewById(R.id.home_start_button).performClick();
        return alert(home, "9");
    }

    @Test
    public void theNewerFirmwareIsDownloadedAndUploadedWithProgressThenDone12() {
        attachment = Attachment.install();
        HomeActivity home = StandIns.home(true);
        offer(home).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        List<String> titles = new ArrayList<>();
        String done = home.getString(R.string.alert_dialog_12_message);
        // Each poll records the progress title whenever it differs from the last one recorded,
        // giving the sequence of distinct titles seen until alert 12 shows. The later check needs
        // at least one title with a percentage from 1 to 99, so titles seen only at 0% or 100%
        // would fail.
        StandIns.waitFor("alert 12", 20000, () -> {
            String title = progressTitle(home);
            if (title != null && (titles.isEmpty() || !title.equals(titles.get(titles.size() - 1)))) titles.add(title);
            AlertDialog latest = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            return latest.isShowing() && done.equals(shadowOf(latest).getMessage().toString());
        });
        // the image comes from the download (4 KB here, too quick to see its dialog) and goes up with progress
        assertTrue("upload progress " + titles, titles.stream().anyMatch(t -> t.matches("ファームウェアを更新しています ([1-9]|[1-9][0-9])%")));
        // The downloaded tmp.bin in the app's files directory must be gone once alert 12 has
        // shown.
        assertTrue("the downloaded image is left", !new File(home.getFilesDir(), "tmp.bin").exists());
    }

    @Test
    public void withTheBatteryAt20OrBelowTheUpdateIsRefusedWith10AndTheAppCloses() {
        attachment = Attachment.install();
        // The test name treats 20 as too low, so this checks that 20 itself is refused.
        attachment.battery(20);
        HomeActivity home = StandIns.home(true);
        offer(home).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the work the click posted, so alert 10 can show before it is looked for.
        ShadowLooper.idleMainLooper();
        alert(home, "10").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Accepting alert 10 should finish the activity, which isFinishing reports.
        assertTrue(home.isFinishing());
    }

    @Test
    public void theAttachmentGoneDuringTheUploadGives11() {
        attachment = Attachment.install();
        HomeActivity home = StandIns.home(true);
        offer(home).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waits until the title shows that the upload has begun, so the device disappears during
        // the upload and not before it.
        StandIns.waitFor("the upload", 20000, () -> {
            String title = progressTitle(home);
            return title != null && title.startsWith("ファームウェアを更新しています");
        });
        attachment.gone();
        // alert returns only once alert 11 shows; if it never shows, the 20-second wait fails the
        // test.
        alert(home, "11");
    }
}
