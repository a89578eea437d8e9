/*
 * SDK の短い使用例（README が名指しし、stubs/device/example 一つで動く）。
 * The SDK's short example, run on the phone and attachment stand-ins: under Robolectric (the phone),
 * against device.Attachment (the attachment) and stubs/server/GumServer.java (the app's server, started
 * here as a subprocess and stopped at exit). With the SDK's own calls it scans, connects, prepares,
 * streams a few seconds of brushing and prints what the SDK computed; then it makes the calls that no
 * screen makes: getOfflineLog (history printed), GPAttachmentDBManager.postOfflinelog for the signed-in
 * user taro@example.com, deleteOfflineLog, and a firmware upload cancelled with canceluploadFirmware.
 * A JUnit class only to get Robolectric's runner; not a test (surefire does not pick up its name).
 */
package device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.valtelin.jp.gumplay.GPAttachmentSDK.GPAttachment.GPATTACHMENT_LOAD_FIRMWARE_STATUS;
import com.valtelin.jp.gumplay.GPAttachmentSDK.GPAttachment.GPAttachment;
import com.valtelin.jp.gumplay.GPAttachmentSDK.GPAttachment.GPAttachmentManager;
import com.valtelin.jp.gumplay.GPAttachmentSDK.GPAttachment.GPAttachmentOfflineLog;
import com.valtelin.jp.gumplay.GPAttachmentSDK.GPAttachment.GPAttachmentUtility;
import com.valtelin.jp.gumplay.GPAttachmentSDK.GPAttachmentDB.GPAttachmentDBManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class SdkExample {

    /** メインルーパー（SDK のコールバック、Volley の応答）を回しながら待つ。 */
    static void await(String what, long ms, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new IllegalStateException("timed out waiting for " + what);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    static void pump(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        await("", ms + 1000, () -> System.currentTimeMillis() >= end);
    }

    static String computed(GPAttachment g) {
        return String.format("isBrushing=%s quality=%d unsafe=%d eval=%s area=%s/%s/%s cycle=%.2f/s",
                g.isBrushing, g.brushingQuality, g.brushingUnsafely, g.evalResult,
                g.horizonalAreaName, g.verticalAreaName, g.sideName, g.brushingCycleFloat);
    }

    /** GPAttachmentDBManager の一回の呼び出し: 応答（JSON）を待って返す。 */
    interface Call { void start(GPAttachmentDBManager.ApiCallback cb); }

    static JSONObject api(String what, Call call) throws Exception {
        AtomicReference<String> body = new AtomicReference<>();
        AtomicBoolean failed = new AtomicBoolean();
        call.start(new GPAttachmentDBManager.ApiCallback() {
            public void success(String s) { body.set(s); }
            public void failed(String s) { failed.set(true); }
        });
        await(what, 15000, () -> body.get() != null || failed.get());
        if (failed.get()) throw new IllegalStateException(what + " failed");
        System.out.println("  " + what + " <- " + body.get().replaceAll("(_token\":\")\\w+", "$1..."));   // no token in the output
        return new JSONObject(body.get());
    }

    @Test
    public void run() throws Exception {
        // サーバーの代役を起動（終了時に止める）
        Process server = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "stubs/server/GumServer.java", "0").redirectErrorStream(true).start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        try {
            BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream(), StandardCharsets.UTF_8));
            String first = out.readLine();
            System.out.println("server: " + first);
            String base = first.replaceAll(".*(http://127\\.0\\.0\\.1:\\d+).*", "$1");
            Thread echo = new Thread(() -> out.lines().forEach(l -> System.out.println("  [server] " + l)));
            echo.setDaemon(true);
            echo.start();
            System.setProperty("gum.server.url", base);
            System.setProperty("gum.news.url", base + "/api/");
            example(base);
        } finally {
            server.destroy();
        }
    }

    void example(String base) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Attachment device = Attachment.install();
        GPAttachmentManager manager = new GPAttachmentManager(app);
        manager.setSDKLog(false);
        GPAttachmentDBManager db = new GPAttachmentDBManager(app);   // base URL from gum.server.url

        // 1. scan
        List<GPAttachment> found = Collections.synchronizedList(new ArrayList<>());
        manager.startScan(found::add);
        await("scan", 3000, () -> !found.isEmpty());
        System.out.println("1. scan: found " + found.get(0).name + " " + found.get(0).macAddress);

        // 2. connect and prepare
        AtomicReference<GPAttachment> connected = new AtomicReference<>();
        AtomicBoolean prepared = new AtomicBoolean();
        manager.connectAttachmentByName(Attachment.NAME, app, new GPAttachmentManager.AttachmentConnectedCallback() {
            public void didConnectAttachment(GPAttachment a) { connected.set(a); a.prepareToUse(() -> prepared.set(true)); }
            public void didFailToConnectAttachment(GPAttachment a) { System.out.println("   connect failed"); }
            public void didDisconnectAttachment(GPAttachment a) { System.out.println("   disconnected"); }
        });
        await("prepareToUse", 5000, prepared::get);
        GPAttachment g = connected.get();
        System.out.println("2. connected and prepared: " + g.deviceInfo.manufacturerName + " " + g.deviceInfo.modelNumberString
                + " hw " + g.deviceInfo.hardwareRevisionString + " fw " + g.deviceInfo.firmwareRevisionString + " battery " + g.deviceInfo.batteryLevel + "%");

        // 3. stream: brushing at the upper left, facial side; then too hard; then held still
        AtomicInteger updates = new AtomicInteger();
        g.startBrushingAtUpperLeft();
        device.brush("LEFT_UP_FACIAL");
        g.startStreamingData(updates::incrementAndGet);
        System.out.println("3. streaming");
        for (int s = 1; s <= 3; s++) { pump(1000); System.out.println("   brush LEFT_UP_FACIAL " + s + " s: " + computed(g)); }
        device.brushHard("LEFT_UP_FACIAL");
        for (int s = 1; s <= 2; s++) { pump(1000); System.out.println("   brush too hard      " + s + " s: " + computed(g)); }
        device.still();
        for (int s = 1; s <= 2; s++) { pump(1000); System.out.println("   held still         " + s + " s: " + computed(g)); }
        g.stopStreamingData();
        System.out.println("   " + updates.get() + " updates in 7 s");

        // 4. offline history: read it back
        device.addHistory(24 * 60, 150);
        device.addHistory(12 * 60, 120);
        device.addHistory(90, 180);
        AtomicBoolean got = new AtomicBoolean();
        g.getOfflineLog(() -> got.set(true));
        await("getOfflineLog", 3000, got::get);
        System.out.println("4. getOfflineLog: " + g.offlineLogCount + " records");
        for (GPAttachmentOfflineLog log : g.offlineLogArray)
            System.out.println("   " + GPAttachmentUtility.getDateString(log.startBrushingTime) + " .. " + GPAttachmentUtility.getDateString(log.finishBrushingTime));

        // 5. sign in as the app does (the login page's form sets the cookies parent_id and
        //    parent_gpToken; GumSigninUtils then asks for the user's token), and post the history
        HttpURLConnection login = (HttpURLConnection) new URL(base + "/system/webview/intro/").openConnection();
        login.setInstanceFollowRedirects(false);
        login.setDoOutput(true);
        login.getOutputStream().write("mail=taro%40example.com&password=taro1234".getBytes(StandardCharsets.UTF_8));
        Map<String, String> cookies = new HashMap<>();
        login.getHeaderFields().forEach((k, values) -> {
            if ("Set-Cookie".equalsIgnoreCase(k))
                for (String c : values) cookies.put(c.substring(0, c.indexOf('=')), c.substring(c.indexOf('=') + 1).split(";")[0]);
        });
        login.disconnect();
        String id = cookies.get("parent_id"), gpToken = cookies.get("parent_gpToken");
        if (gpToken == null) throw new IllegalStateException("sign-in refused");
        System.out.println("5. signed in as taro@example.com: id__user " + id);
        api("getLoginToken", cb -> db.getLoginToken(id, gpToken, cb));
        JSONObject posted = api("postOfflinelog", cb -> db.postOfflinelog(g.offlineLogArray, id, gpToken, 2, cb));
        System.out.println("   posted " + posted.getInt("cnt") + " of " + g.offlineLogCount + " records");
        HttpURLConnection page = (HttpURLConnection) new URL(base + "/system/webview/mouthlog/").openConnection();
        page.setRequestProperty("Cookie", "parent_id=" + id + "; parent_gpToken=" + gpToken);
        try (InputStream in = page.getInputStream()) {
            for (String row : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\n"))
                if (row.startsWith("<tr><td>")) System.out.println("   server's mouth log: " + row.replaceAll("<[^>]+>", " ").replaceAll(" +", " ").trim());
        }

        // 6. delete the history on the attachment, and read it again
        g.deleteOfflineLog();
        await("deleteOfflineLog", 3000, () -> device.historyCount() == 0);
        got.set(false);
        g.getOfflineLog(() -> got.set(true));
        await("getOfflineLog", 3000, got::get);
        System.out.println("6. deleteOfflineLog; getOfflineLog again: " + g.offlineLogCount + " records");

        // 7. firmware: the server's image, upload started and cancelled
        JSONObject fw = api("getFirmware", cb -> db.getFirmware(g.deviceInfo.hardwareRevisionString, g.deviceInfo.firmwareRevisionString, cb));
        byte[] image;
        try (InputStream in = new URL(fw.getString("url")).openStream()) { image = in.readAllBytes(); }
        System.out.println("7. firmware image " + image.length + " bytes; uploading");
        AtomicReference<Float> progress = new AtomicReference<>(0f);
        g.uploadFirmware(new ByteArrayInputStream(image), progress::set);
        await("upload progress", 5000, () -> progress.get() > 0);
        System.out.println("   " + g.firmwareStatus + " at " + progress.get() + " %; canceluploadFirmware");
        g.canceluploadFirmware();
        await("cancel", 3000, () -> g.firmwareStatus == GPATTACHMENT_LOAD_FIRMWARE_STATUS.GPATTACHMENT_LOAD_FIRMWARE_STATUS_CANCEL_UPLOADING);
        System.out.println("   " + g.firmwareStatus);

        manager.disconnectAttachment();
        pump(300);
        System.out.println("done");
    }
}
