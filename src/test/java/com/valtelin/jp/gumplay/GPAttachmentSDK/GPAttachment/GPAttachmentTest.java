/*
 * Runs the attachment SDK end to end against the device from device.Attachment and the server
 * started by phone.Server. Each test connects through GumApplication's GPAttachmentManager in
 * connect(). The tests then cover the offline history (read, post and delete), cancelling a
 * firmware upload, the firmware checksum check, and the streaming path that sets isBrushing,
 * evalResult, the area names and brushingUnsafely. Scan results, SDK callbacks and network replies
 * arrive asynchronously, so every wait goes through waitFor, which idles the main looper in real
 * time until a condition holds or the timeout passes. The @After hook disconnects and powers the
 * device off, so one test's connection cannot carry into the next.
 */
package com.valtelin.jp.gumplay.GPAttachmentSDK.GPAttachment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.valtelin.jp.gum.common.application.GumApplication;
import com.valtelin.jp.gumplay.GPAttachmentSDK.GPAttachmentDB.GPAttachmentDBManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import device.Attachment;

/**
 * The SDK against the attachment stand-in (stubs/device/Attachment.java) and, for the post, the
 * server stand-in: connected as the app does it (GumApplication's manager, scan, connect by name,
 * prepareToUse), then the SDK's own calls for the offline history and for cancelling a firmware
 * upload, the firmware check and streaming.
 */
@RunWith(RobolectricTestRunner.class)
public class GPAttachmentTest {

    /**
     * Base URL returned by phone.Server.start(); it is compared with the database manager's
     * baseURL and used for the log-in and page reads.
     */
    private static String server;

    private Attachment device;
    private GPAttachmentManager manager;

    /** The server stand-in, started once for the JVM (or the one already running); set before GumApplication reads it. */
    @BeforeClass
    public static void serverStandIn() {
        server = phone.Server.start();
    }

    @After
    public void disconnect() {
        if (manager != null) manager.disconnectAttachment();
        if (device != null) {
            // a stand-in left on keeps posting its advertisement, which would reach the next test's scan
            device.powerOff();
            device.historyCount(); // waits for the power-off on the stand-in's radio thread
        }
    }

    // ------------------------------------------------------------------ offline history

    @Test
    public void offlineHistoryIsReadPostedAndDeleted() throws Exception {
        GPAttachment attachment = connect();
        long given = System.currentTimeMillis();
        // The first argument is how many minutes ago the brushing started and the second is how
        // many seconds it lasted, as assertStartAndSeconds reads them.
        device.addHistory(90, 150);      // 150 s: one byte above 0x7F
        device.addHistory(1440, 1500);   // 1500 s: two bytes (DC 05)

        AtomicBoolean read = new AtomicBoolean();
        // getOfflineLog reports completion only through this callback; offlineLogArray and
        // offlineLogCount are read after it has run.
        attachment.getOfflineLog(() -> read.set(true));
        waitFor("the offline log", 10000, read::get);
        ArrayList<GPAttachmentOfflineLog> logs = attachment.offlineLogArray;
        assertEquals(2, attachment.offlineLogCount);
        assertEquals(2, logs.size());
        assertStartAndSeconds(given - 90 * 60_000L, 150, logs.get(0));
        assertStartAndSeconds(given - 1440 * 60_000L, 1500, logs.get(1));

        // session holds the user id, the token and the cookie header, in that order, as logIn
        // returns them.
        String[] session = logIn("taro@example.com", "taro1234");
        GPAttachmentDBManager db = ((GumApplication) RuntimeEnvironment.getApplication()).getAttachmentDBManager();
        // Confirms that the database manager posts to the server started for this class.
        assertEquals(server, db.baseURL);
        AtomicReference<String> reply = new AtomicReference<>();
        // Posts both entries for the logged-in user; the callback stores either the reply or the
        // failure text, and the wait ends on either.
        db.postOfflinelog(logs, session[0], session[1], 1, new GPAttachmentDBManager.ApiCallback() {
            @Override
            public void success(String s) {
                reply.set(s);
            }

            @Override
            public void failed(String s) {
                reply.set("failed: " + s);
            }
        });
        waitFor("the post", 10000, () -> reply.get() != null);
        JSONObject json = new JSONObject(reply.get());
        // The reply text is the assert message, so a failed post shows what the server returned.
        assertEquals(reply.get(), 0, json.getInt("result_code"));
        assertEquals(2, json.getInt("cnt"));
        // The mouth-log page, fetched with the log-in cookies, must list each offline record as a
        // row with its start date, the user's name and its end date.
        String page = get(server + "/system/webview/mouthlog/", session[2]);
        for (GPAttachmentOfflineLog log : logs) {
            String row = "<td>" + GPAttachmentUtility.getDateString(log.startBrushingTime) + "</td><td>山田太郎</td>"
                    + "<td colspan=\"3\">オフライン記録（" + GPAttachmentUtility.getDateString(log.finishBrushingTime) + " まで）</td>";
            assertTrue(row + " not in\n" + page, page.contains(row));
        }

        // Deletion is confirmed on the device's own history count before a second read must report
        // zero entries.
        attachment.deleteOfflineLog();
        waitFor("the history deleted", 10000, () -> device.historyCount() == 0);
        // read is reset so that the next waitFor waits for the new callback and not for the first
        // one.
        read.set(false);
        attachment.getOfflineLog(() -> read.set(true));
        waitFor("the empty offline log", 10000, read::get);
        assertEquals(0, attachment.offlineLogCount);
    }

    private static void assertStartAndSeconds(long expectedStart, int seconds, GPAttachmentOfflineLog log) {
        Date start = log.startBrushingTime;
        // The start may differ from now minus the given minutes by up to 2000 ms, since the device
        // and the test take their times at slightly different moments.
        assertTrue("start " + start + " is not " + new Date(expectedStart), Math.abs(start.getTime() - expectedStart) <= 2000);
        // The duration must match exactly; for example, 150 s gives 150,000 ms between start and
        // finish.
        assertEquals(seconds * 1000L, log.finishBrushingTime.getTime() - start.getTime());
    }

    // ------------------------------------------------------------------ firmware upload

    @Test
    public void firmwareUploadIsCancelled() throws Exception {
        final GPAttachment attachment = connect();
        // A path relative to the working directory, so the test must run from the directory that
        // contains stubs.
        byte[] image = Files.readAllBytes(Paths.get("stubs/server/data/firmware.bin"));
        // Synchronized because the progress callback may run on another thread while the test
        // thread reads the list.
        final List<GPATTACHMENT_LOAD_FIRMWARE_STATUS> reported = Collections.synchronizedList(new ArrayList<>());
        final AtomicBoolean cancelled = new AtomicBoolean();
        attachment.uploadFirmware(new ByteArrayInputStream(image), progress -> {
            reported.add(attachment.firmwareStatus);
            // once packets are flowing, cancel (from the SDK's own callback, so nothing races it)
            if (attachment.firmwareStatus == GPATTACHMENT_LOAD_FIRMWARE_STATUS.GPATTACHMENT_LOAD_FIRMWARE_STATUS_NOW_UPLOADING
                    && !cancelled.getAndSet(true)) {
                attachment.canceluploadFirmware();
            }
        });
        waitFor("the cancel status", 10000,
                () -> reported.contains(GPATTACHMENT_LOAD_FIRMWARE_STATUS.GPATTACHMENT_LOAD_FIRMWARE_STATUS_CANCEL_UPLOADING));
        int count = reported.size();
        // A plain real-time pause rather than waitFor, giving any late packet time to produce
        // another report.
        Thread.sleep(200);
        // no packet went out after the cancel: the upload stayed cancelled and reported nothing more
        assertEquals(count, reported.size());
        assertEquals(GPATTACHMENT_LOAD_FIRMWARE_STATUS.GPATTACHMENT_LOAD_FIRMWARE_STATUS_CANCEL_UPLOADING, attachment.firmwareStatus);
    }

    // ------------------------------------------------------------------ the firmware image checksum

    @Test
    public void attachmentTakesTheImageOnlyWhenItsChecksumMatches() throws Exception {
        GPAttachment attachment = connect();
        byte[] image = new byte[300];   // 16 full packets and a short last one
        // Fills the image with a varying byte pattern, so no packet is all one value.
        for (int i = 0; i < image.length; i++) image[i] = (byte) (i * 37 + 11);
        // The same image goes up twice: unchanged it must end in success, and with one byte
        // flipped it must end in failure.
        assertEquals(GPATTACHMENT_LOAD_FIRMWARE_STATUS.GPATTACHMENT_LOAD_FIRMWARE_STATUS_SUCCESS_UPLOADING, upload(attachment, image, false));
        assertEquals(GPATTACHMENT_LOAD_FIRMWARE_STATUS.GPATTACHMENT_LOAD_FIRMWARE_STATUS_FAILD_UPLOADING, upload(attachment, image, true));
    }

    /** Uploads the image; with corrupt, one data byte of packet 5 flips on the way (after the SDK made its checksum). */
    private GPATTACHMENT_LOAD_FIRMWARE_STATUS upload(final GPAttachment attachment, byte[] image, final boolean corrupt) throws Exception {
        // firmware is a private field of GPAttachment, reached by reflection so a packet can be
        // changed after the SDK built it.
        final Field firmware = GPAttachment.class.getDeclaredField("firmware");
        firmware.setAccessible(true);
        final AtomicReference<GPATTACHMENT_LOAD_FIRMWARE_STATUS> end = new AtomicReference<>();
        attachment.uploadFirmware(new ByteArrayInputStream(image), progress -> {
            GPATTACHMENT_LOAD_FIRMWARE_STATUS status = attachment.firmwareStatus;
            // The change is made at READY_TO_UPLOADING; XOR with 0x10 toggles one bit of byte 9 in
            // packet 5.
            if (corrupt && status == GPATTACHMENT_LOAD_FIRMWARE_STATUS.GPATTACHMENT_LOAD_FIRMWARE_STATUS_READY_TO_UPLOADING) {
                try {
                    ((GPAttachmentFirmware) firmware.get(attachment)).firmwarePacketsArray.get(5)[9] ^= 0x10;
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
            // Only the two end statuses stop the wait; the reports in between are ignored.
            if (status == GPATTACHMENT_LOAD_FIRMWARE_STATUS.GPATTACHMENT_LOAD_FIRMWARE_STATUS_SUCCESS_UPLOADING
                    || status == GPATTACHMENT_LOAD_FIRMWARE_STATUS.GPATTACHMENT_LOAD_FIRMWARE_STATUS_FAILD_UPLOADING) {
                end.set(status);
            }
        });
        waitFor("the upload's end", 10000, () -> end.get() != null);
        return end.get();
    }

    // ------------------------------------------------------------------ streaming: brushing check, evaluation, area

    @Test
    public void streamedStrokesAreCheckedRatedAndPlaced() {
        final GPAttachment attachment = connect();
        // Set before streaming starts, so the readings are placed relative to the upper-left start
        // position.
        attachment.startBrushingAtUpperLeft();
        device.brush("LEFT_UP_FACIAL");
        // The callback is empty; the results are read from the attachment's fields instead.
        attachment.startStreamingData(() -> { });

        waitFor("brushing rated good", 10000, () -> attachment.isBrushing
                && attachment.evalResult == GPATTACHMENT_EVALUATE_RESULT.GPATTACHMENT_EVALUATE_RESULT_GOOD_BRUSH);
        assertEquals("LeftBack", attachment.horizonalAreaName);
        assertEquals("Up", attachment.verticalAreaName);
        assertEquals("Facial Side", attachment.sideName);
        // NewsFragment shows its too-hard overlay when the average of brushingUnsafely passes 35
        assertTrue("unsafely " + attachment.brushingUnsafely, attachment.brushingUnsafely < 35);

        // The same area brushed hard must turn the rating bad and push brushingUnsafely above 35.
        device.brushHard("LEFT_UP_FACIAL");
        waitFor("too hard: rated bad, unsafely over 35", 10000, () -> attachment.isBrushing
                && attachment.evalResult == GPATTACHMENT_EVALUATE_RESULT.GPATTACHMENT_EVALUATE_RESULT_BAD_BRUSH
                && attachment.brushingUnsafely > 35);

        // With the device held still, both isBrushing and the rating must fall back to not
        // brushing.
        device.still();
        waitFor("not brushing", 10000, () -> !attachment.isBrushing
                && attachment.evalResult == GPATTACHMENT_EVALUATE_RESULT.GPATTACHMENT_EVALUATE_RESULT_NO_BRUSH);
        // Streaming stops here, before @After disconnects.
        attachment.stopStreamingData();
    }

    @Test
    public void aNameThatTheScanDidNotFindConnectsNothing() {
        // The scan in connect() reported Attachment.NAME; connectAttachmentByName returns false
        // for a name the scan did not report, and the empty callbacks are never needed.
        connect();
        assertFalse(manager.connectAttachmentByName("GUMPLAY-0002", RuntimeEnvironment.getApplication(), new GPAttachmentManager.AttachmentConnectedCallback() {
            @Override
            public void didConnectAttachment(GPAttachment attachment) {
            }

            @Override
            public void didFailToConnectAttachment(GPAttachment attachment) {
            }

            @Override
            public void didDisconnectAttachment(GPAttachment attachment) {
            }
        }));
    }

    // ------------------------------------------------------------------ helpers

    /** As the app: GumApplication hands out a manager; scan, connect by the advertised name, prepareToUse. */
    private GPAttachment connect() {
        Application app = RuntimeEnvironment.getApplication();
        // Keeps the device handle for this test and for @After.
        device = Attachment.install();
        manager = ((GumApplication) app).getGPAttachmentManager();
        final AtomicReference<GPAttachment> found = new AtomicReference<>();
        // found holds the attachment the scan reports; waitFor idles the main looper, where scan
        // results are delivered.
        manager.startScan(found::set);
        waitFor("the scan", 10000, () -> found.get() != null);
        assertEquals(Attachment.NAME, found.get().name);

        final AtomicReference<GPAttachment> connected = new AtomicReference<>();
        final AtomicBoolean prepared = new AtomicBoolean();
        // connectAttachmentByName must return true for the scanned name. The connected attachment
        // is prepared inside the callback, and connect returns only after prepareToUse has
        // reported completion.
        assertTrue(manager.connectAttachmentByName(Attachment.NAME, app, new GPAttachmentManager.AttachmentConnectedCallback() {
            @Override
            public void didConnectAttachment(GPAttachment attachment) {
                connected.set(attachment);
                attachment.prepareToUse(() -> prepared.set(true));
            }

            @Override
            public void didFailToConnectAttachment(GPAttachment attachment) {
            }

            @Override
            public void didDisconnectAttachment(GPAttachment attachment) {
            }
        }));
        waitFor("prepareToUse", 10000, prepared::get);
        return connected.get();
    }

    /** Runs the main looper (scan results, Volley replies) until done, in real time. */
    private static void waitFor(String what, long timeoutMillis, BooleanSupplier done) {
        // Real-time deadline; done is checked first on each pass, so a condition that is already
        // true returns without idling.
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            // Runs the queued main-looper tasks, then sleeps 5 ms so other threads can progress.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Logs in on the server's log-in page as the sign-in web page does: {id__user, gp_token, cookie header}. */
    private static String[] logIn(String mail, String password) throws IOException {
        // Redirects are not followed, so the Set-Cookie headers of the log-in reply itself are the
        // ones read.
        HttpURLConnection c = (HttpURLConnection) new URL(server + "/system/webview/intro/").openConnection();
        c.setInstanceFollowRedirects(false);
        c.setDoOutput(true);
        try (OutputStream os = c.getOutputStream()) {
            os.write(("mail=" + mail + "&password=" + password).getBytes(StandardCharsets.UTF_8));
        }
        // Asking for the response code sends the request and fetches the reply headers.
        c.getResponseCode();
        String id = null, token = null;
        StringBuilder cookie = new StringBuilder();
        // Takes the first header whose name is Set-Cookie, ignoring case; with none, the log-in
        // counts as refused. Each cookie's name=value part, before the first ';', joins the Cookie
        // header, and parent_id and parent_gpToken supply the id and the token.
        for (String set : c.getHeaderFields().entrySet().stream().filter(h -> "Set-Cookie".equalsIgnoreCase(h.getKey()))
                .findFirst().orElseThrow(() -> new AssertionError("log-in refused")).getValue()) {
            String pair = set.split(";")[0];
            cookie.append(cookie.length() == 0 ? "" : "; ").append(pair);
            if (pair.startsWith("parent_id=")) id = pair.substring("parent_id=".length());
            if (pair.startsWith("parent_gpToken=")) token = pair.substring("parent_gpToken=".length());
        }
        // The id or the token stays null if its cookie was absent.
        return new String[]{id, token, cookie.toString()};
    }

    private static String get(String url, String cookie) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // The cookie string from logIn lets the page read use the logged-in session.
        c.setRequestProperty("Cookie", cookie);
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
