package com.valtelin.jp.gum.common;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Looper;

import com.valtelin.jp.gum.common.Utils.SharedPreferenceUtil;
import com.valtelin.jp.gum.common.activity.TopActivity;
import com.valtelin.jp.gum.common.application.GumApplication;
import com.valtelin.jp.gum.common.Utils.Utils;
import com.valtelin.jp.mouthnews.Activity.HomeActivity;
import com.valtelin.jp.mouthnews.Manager.ContentsManager;
import com.valtelin.jp.mouthnews.pojo.NewsCustomizeSettingsTest;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.LongUnaryOperator;

import device.Attachment;

/**
 * Shared by the tests that run against the stand-ins: one server stand-in (stubs/server/GumServer.java)
 * for the whole test JVM, a log-in on it as the web page does and a sign-in through the launcher,
 * the length of its speech files for MediaMetadataRetriever and MediaPlayer, and a wait that keeps
 * the main looper (and its clock) running.
 * <p>
 * The news server's address is read once, when ApiUrls.MouthNews is first loaded, so every test
 * in the JVM must use this one server: {@link #server()} starts it on first use (phone.Server) and sets
 * {@code gum.server.url} and {@code gum.news.url}; later calls reuse it.
 */
public final class StandIns {

    private StandIns() {
    }

    /**
     * Starts the server stand-in once per JVM (the phone stand-in's {@link phone.Server}) and points the
     * app at it; answers the server the app is pointed at now (a test may point it at another one).
     */
    public static String server() {
        phone.Server.start();
        return System.getProperty("gum.server.url");
    }

    /**
     * Logs in through the server's log-in page, as the sign-in web page does, and keeps its cookies
     * in the app's preferences under the cookie names, as MyWebViewClient does.
     */
    public static void logIn(Context context, String mail, String password) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(server() + "/system/webview/intro/").openConnection();
            c.setInstanceFollowRedirects(false);
            c.setDoOutput(true);
            c.setRequestMethod("POST");
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream os = c.getOutputStream()) {
                os.write(("mail=" + URLEncoder.encode(mail, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8"))
                        .getBytes(StandardCharsets.UTF_8));
            }
            c.getResponseCode();
            List<String> cookies = null;
            for (Map.Entry<String, List<String>> h : c.getHeaderFields().entrySet()) {
                if ("Set-Cookie".equalsIgnoreCase(h.getKey())) cookies = h.getValue();
            }
            if (cookies == null) throw new IllegalStateException("log-in refused for " + mail);
            SharedPreferenceUtil prefs = new SharedPreferenceUtil(context);
            for (String cookie : cookies) {
                String pair = cookie.split(";")[0];
                int eq = pair.indexOf('=');
                prefs.set(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
            }
            c.disconnect();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Logs in (see {@link #logIn}) and lets the launcher, TopActivity, sign in with the stored
     * credentials through GumSigninUtils, which stores the user, notices and brush info.
     *
     * @return the intent TopActivity started (HomeActivity)
     */
    public static Intent signIn(String mail, String password) {
        Application app = RuntimeEnvironment.getApplication();
        logIn(app, mail, password);
        ActivityController<TopActivity> top = Robolectric.buildActivity(TopActivity.class).setup();
        ShadowApplication shadowApp = shadowOf(app);
        Intent[] next = new Intent[1];
        waitFor("sign-in", 10000, () -> (next[0] = shadowApp.getNextStartedActivity()) != null);
        top.pause().stop().destroy();
        return next[0];
    }

    /**
     * Waits (see {@link #waitFor}) until the app starts an activity, as a screen does after an
     * answer from the server or a timer, and returns that intent.
     */
    public static Intent nextStartedActivity(String what, long timeoutMillis) {
        ShadowApplication shadowApp = shadowOf(RuntimeEnvironment.getApplication());
        Intent[] next = new Intent[1];
        waitFor(what, timeoutMillis, () -> (next[0] = shadowApp.getNextStartedActivity()) != null);
        return next[0];
    }

    /**
     * Robolectric's MediaMetadataRetriever and MediaPlayer know no file; this gives them the length
     * of each file (the server's espeak-ng speech, the app's own sounds) read from its header, as the
     * phone stand-in's decoders do ({@link phone.Media}).
     */
    public static void speechDurations() {
        phone.Media.install();
    }

    /**
     * As {@link #speechDurations()}, with the length each speech file reports set by reported (given
     * the WAV's own length in ms); a negative answer makes the file unreadable (no duration). The
     * app's own sounds (raw resources) play for 2 s.
     */
    public static void speechDurations(LongUnaryOperator reported) {
        DataSource.setFileDescriptorTransform((FileDescriptor fd, long offset) -> {
            long ms = reported.applyAsLong(wavMillis(fd));
            String key = "speech-" + ms + "ms";
            if (ms >= 0) {
                DataSource source = DataSource.toDataSource(key);
                ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(ms));
                ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo((int) ms, 0));
            }
            return key;
        });
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
    }

    private static long wavMillis(FileDescriptor fd) {
        try {
            // positional reads only: the app still owns the descriptor and its position
            @SuppressWarnings("resource")
            FileChannel ch = new FileInputStream(fd).getChannel();
            ByteBuffer head = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
            ch.read(head, 0);
            int byteRate = head.getInt(28);
            return byteRate <= 0 ? 0 : (ch.size() - 44) * 1000 / byteRate;
        } catch (IOException e) {
            return 0;
        }
    }

    /**
     * Runs the main looper until done is true, for work on other threads (server, attachment); the
     * looper's clock moves on with real time, so the app's own timers run as on a phone. Meanwhile
     * Robolectric's Choreographer is paused: by default each animation frame moves the clock on by
     * a frame, so a running animation would race the clock (and the app's timers) far ahead.
     */
    public static void waitFor(String what, long timeoutMillis, BooleanSupplier done) {
        waitFor(what, timeoutMillis, 1, done);
    }

    /**
     * As {@link #waitFor}, with the looper's clock moving speed times as fast as real time: the app's
     * own timers (news ticks, tutorial steps, alert delays) run ahead while the stand-ins' threads
     * (attachment, server) keep real time.
     */
    public static void waitFor(String what, long timeoutMillis, int speed, BooleanSupplier done) {
        boolean wasPaused = ShadowChoreographer.isPaused();
        ShadowChoreographer.setPaused(true);
        try {
            long start = System.nanoTime();
            long last = start;
            while (!done.getAsBoolean()) {
                long now = System.nanoTime();
                if (now - start > timeoutMillis * 1_000_000L) throw new AssertionError("timed out waiting for " + what);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofNanos((now - last) * speed));
                last = now;
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    throw new AssertionError(e);
                }
            }
        } finally {
            ShadowChoreographer.setPaused(wasPaused);
            shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay());
        }
    }

    /**
     * Signs in as taro (see {@link #signIn}) with speech lengths ({@link #speechDurations()}) and the
     * weather of the prefecture chosen in settings (no location), marks the first-run tutorial seen
     * when tutorialSeen, and opens HomeActivity as TopActivity does, once its briefing is built.
     */
    public static HomeActivity home(boolean tutorialSeen) {
        Intent intent = signIn("taro@example.com", "taro1234");
        Application app = RuntimeEnvironment.getApplication();
        speechDurations();
        NewsCustomizeSettingsTest.edit(app, "1", s -> s.weather.is_used_gps = false);
        if (tutorialSeen) Utils.isTutorialHome(app);   // asking marks it seen
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        ContentsManager cm = home.getContentsManger();
        waitFor("the briefing", 30000, () -> cm.getApiStatus() == cm.API_IS_SUCCESS);
        return home;
    }

    /** Ends the app's link to the attachment and powers it off, so no callback of the SDK's threads reaches the next test. */
    public static void disconnect(Attachment attachment) {
        ((GumApplication) RuntimeEnvironment.getApplication()).disconnect();
        attachment.powerOff();
        attachment.historyCount();   // waits for the power-off and the disconnect on the stand-in's radio thread
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The fragment of that class the activity shows (by its class-name tag, as the app adds them), or null. */
    public static <T extends Fragment> T shown(Activity activity, Class<T> type) {
        Fragment f = activity.getFragmentManager().findFragmentByTag(type.getName());
        return f != null && f.isResumed() ? type.cast(f) : null;
    }

    /**
     * Opens the side menu with the menu button of the screen shown and taps one of its rows, as the
     * user does: the menu slides in (200 ms) before its rows take taps, and out again after.
     */
    public static void tapMenu(android.app.Activity home, int row) {
        home.findViewById(R.id.home_menu_button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        home.findViewById(row).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** The page at url as the server stand-in answers it to the app's WebView, with the app's log-in cookies. */
    public static String page(Context context, String url) {
        try {
            SharedPreferenceUtil prefs = new SharedPreferenceUtil(context);
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setInstanceFollowRedirects(false);
            c.setRequestProperty("Cookie", "parent_id=" + prefs.get("parent_id", "-1")
                    + "; parent_gpToken=" + prefs.get("parent_gpToken", "-1"));
            if (c.getResponseCode() != 200) throw new AssertionError(url + " answered " + c.getResponseCode());
            try (java.io.InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
