/*
 * Checks that an exception left uncaught on a thread is written as a JSON report under the app's
 * directory in external storage, then passed on to the previous default handler. Class setup
 * installs a recording handler before the application is created, and teardown puts back the JVM's
 * original handler. The test throws on a worker thread and joins it. It then finds the report that
 * holds the message and checks the package, version, SDK level and exception fields.
 */
package com.valtelin.jp.gum.common.Handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The crash report file that the app's uncaught-exception handler (set by GumApplication) writes. */
@RunWith(RobolectricTestRunner.class)
public class CrashExceptionHandlerTest {

    private static Thread.UncaughtExceptionHandler before;
    private static final List<Throwable> passedOn = new CopyOnWriteArrayList<>();

    /** The phone's own handler (which ends the process): the application's goes in front of it when created. */
    @BeforeClass
    public static void phoneHandler() {
        before = Thread.getDefaultUncaughtExceptionHandler();
        // The recording handler replaces the one that would end the process. passedOn is a
        // CopyOnWriteArrayList because the worker thread adds to it while the test thread reads
        // it.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> passedOn.add(e));
    }

    @AfterClass
    public static void restore() {
        Thread.setDefaultUncaughtExceptionHandler(before);
    }

    @Test
    public void anUncaughtExceptionIsWrittenToTheReportFileThenPassedOn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        IllegalStateException crash = new IllegalStateException("落ちた");
        Thread worker = new Thread(() -> {
            throw crash;
        }, "worker");
        worker.start();
        // join waits until the worker has ended, so its uncaught-exception handling has finished
        // before the assertions run.
        worker.join();
        assertTrue(passedOn.contains(crash));

        // (a stray exception of another test's thread could add a report: take the one of this crash)
        File[] reports = new File(Environment.getExternalStorageDirectory(), app.getPackageName())
                .listFiles((dir, name) -> name.matches("CaughtException_\\d{8}_\\d{6}\\.txt"));
        JSONObject report = null;
        // Report names must match CaughtException_ followed by eight digits, an underscore and six
        // digits. If several files contain the message, the last one read is used.
        for (File file : reports) {
            String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            if (text.contains("落ちた")) report = new JSONObject(text);
        }
        assertNotNull(report);
        assertEquals("com.valtelin.jp.mouthnews", report.getJSONObject("PackageInfo").getString("packageName"));
        assertEquals("1.4", report.getJSONObject("PackageInfo").getString("versionName"));
        assertEquals(35, report.getJSONObject("Build").getInt("VERSION.SDK_INT"));
        JSONObject exception = report.getJSONObject("Exception");
        assertEquals("java.lang.IllegalStateException", exception.getString("name"));
        assertEquals("落ちた", exception.getString("message"));
        // The first stack entry doubles as the assertion message, so a failure shows the actual
        // text. Entries are expected in the printed 'at ...' frame form.
        assertTrue(exception.getJSONArray("stacktrace").getString(0), exception.getJSONArray("stacktrace").getString(0).startsWith("at "));
    }
}
