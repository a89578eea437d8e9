/*
 * Simulates toothbrush attachments behind Robolectric's Bluetooth shadows, keeping each instance
 * in a static registry keyed by name. install() stops every earlier instance before it places the
 * first one. Each instance owns a single-threaded radio executor that advertises every 100 ms,
 * completes connections and answers frames. powerOn, powerOff, gone and addHistory are queued onto
 * that executor, while brush, still and battery write volatile fields that the streaming task
 * reads. A Link wraps the app's GATT callback, so replies reach the app from the radio thread
 * after a delay and only while that link is still current.
 */
package device;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.valtelin.jp.gumplay.GPAttachmentSDK.GPAttachment.GPAttachmentAccel;
import com.valtelin.jp.gumplay.GPAttachmentSDK.GPAttachment.GPAttachmentAreaRecognizer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 歯ブラシのアタッチメント（Bluetooth LE 機器「GUMPLAY-0001」など）の代役。<br>
 * Stands in for the Bluetooth LE toothbrush attachments, each with its own name and address. It
 * sits behind Robolectric's Bluetooth shadows (adapter, LE scanner, device, GATT), so the SDK
 * (GPAttachmentManager, GPAttachment) talks to it with its own calls and parses its own frames:
 * advertising, the GATT table, the command and reply frames on A65AD131, the 60 Hz acceleration and
 * history frames on A65AD132, the firmware packets on A65AD133, and the battery and
 * device-information reads.<br>
 * GATT の応答はすべて別スレッド（無線スレッド）から少し遅れて届く。広告（スキャン結果）は実機の Android
 * と同じくメインスレッドに post されるので、メインルーパーを回す必要がある。
 * <pre>
 *   Attachment a = Attachment.install();   // Bluetooth を ON にし、GUMPLAY-0001 の電源を入れて広告を始める
 *   Attachment b = Attachment.named("GUMPLAY-0002");   // もう一台（電源は切れている）
 *   a.brush("LEFT_UP_FACIAL");  a.still();  a.brushHard("front");
 *   a.battery(15);  a.addHistory(90, 120);  a.gone();  a.powerOn();  a.powerOff();
 * </pre>
 */
public final class Attachment {

    /** install が置く一台の名前（サーバーの代役のユーザーデータにある機器名）。ほかの台は GUMPLAY-0002 など。 */
    public static final String NAME = "GUMPLAY-0001";
    public static final String ADDRESS = "E0:7D:EA:00:00:01";
    public static final String MANUFACTURER = "Valtelin";
    public static final String MODEL = "GP-01";
    public static final String HARDWARE = "1.0";
    public static final String FIRMWARE = "1.0.0";

    private static final String TAG = "[DEVICE]";

    private static final UUID SERVICE = UUID.fromString("A65AD130-0E8F-11E5-B98B-90B6869D90EC");
    private static final UUID COMMAND = UUID.fromString("A65AD131-0E8F-11E5-B98B-90B6869D90EC");
    private static final UUID NOTIFY = UUID.fromString("A65AD132-0E8F-11E5-B98B-90B6869D90EC");
    private static final UUID UPDATE = UUID.fromString("A65AD133-0E8F-11E5-B98B-90B6869D90EC");
    private static final UUID BATTERY_SERVICE = UUID.fromString("0000180F-0000-1000-8000-00805f9b34fb");
    private static final UUID BATTERY_LEVEL = UUID.fromString("00002A19-0000-1000-8000-00805f9b34fb");
    private static final UUID INFO_SERVICE = UUID.fromString("0000180A-0000-1000-8000-00805f9b34fb");
    private static final UUID INFO_MANUFACTURER = UUID.fromString("00002A29-0000-1000-8000-00805f9b34fb");
    private static final UUID INFO_MODEL = UUID.fromString("00002A24-0000-1000-8000-00805f9b34fb");
    private static final UUID INFO_HARDWARE = UUID.fromString("00002A27-0000-1000-8000-00805f9b34fb");
    private static final UUID INFO_FIRMWARE = UUID.fromString("00002A26-0000-1000-8000-00805f9b34fb");
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * Flags and the complete list of 128-bit service UUIDs (little endian); the complete local name
     * follows. The SDK names a device by the MD5 of these bytes, so they never change for a name.
     */
    private static final byte[] ADVERTISEMENT = {
            0x02, 0x01, 0x06,
            0x11, 0x07, (byte) 0xEC, (byte) 0x90, (byte) 0x9D, (byte) 0x86, (byte) 0xB6, (byte) 0x90,
            (byte) 0x8B, (byte) 0xB9, (byte) 0xE5, 0x11, (byte) 0x8F, 0x0E, 0x30, (byte) 0xD1, 0x5A, (byte) 0xA6};

    /** 接続完了までの時間と、無線の往復一回分の遅れ（ms）。 */
    private static final long CONNECT_DELAY = 100;
    private static final long LATENCY = 5;
    private static final long ADVERTISING_INTERVAL = 100;
    /** 書き込み終了の命令からその答えまで（機器がイメージを確かめて保存する時間）。 */
    private static final long STORE_DELAY = 300;

    /** 加速度は 60 Hz、int8 で 127 = 8 g。 */
    private static final int SAMPLE_RATE = 60;
    /** 一秒あたりのストローク数と、その振幅（g、Y 軸）。 */
    private static final double STROKES = 3.5;
    private static final float STROKE = 0.6f;
    private static final float HARD_STROKE = 2.5f;

    /** 機器の時計は 2015-01-01 00:00 UTC からの秒数。 */
    private static final long CLOCK_EPOCH = 1420070400L;

    /**
     * 位置名 → GPAttachmentAreaRecognizer の表と項目。GPATTACHMENT_BRUSH_RESULT_POSITION の 16 領域と自由モードの 5 方向。
     */
    private static final String[][] AREAS = {
            {"LEFT_UP_FACIAL", "leftTopArea", "Facial Side1"},
            {"LEFT_UP_OCCULSAL", "leftTopArea", "Occulusal Surface"},
            {"LEFT_UP_LINGUAL", "leftTopArea", "Lingual Side1"},
            {"LEFT_LOW_FACIAL", "leftBottomArea", "Facial Side1"},
            {"LEFT_LOW_OCCULSAL", "leftBottomArea", "Occulusal Surface"},
            {"LEFT_LOW_LINGUAL", "leftBottomArea", "Lingual Side1"},
            {"RIGHT_UP_FACIAL", "rightTopArea", "Facial Side1"},
            {"RIGHT_UP_OCCULSAL", "rightTopArea", "Occulusal Surface"},
            {"RIGHT_UP_LINGUAL", "rightTopArea", "Lingual Side1"},
            {"RIGHT_LOW_FACIAL", "rightBottomArea", "Facial Side1"},
            {"RIGHT_LOW_OCCULSAL", "rightBottomArea", "Occulusal Surface"},
            {"RIGHT_LOW_LINGUAL", "rightBottomArea", "Lingual Side1"},
            {"FRONT_UP_FACIAL", "frontTopArea", "Facial Side(Left)"},
            {"FRONT_UP_LINGUAL", "frontTopArea", "Lingual Side"},
            {"FRONT_LOW_FACIAL", "frontBottomArea", "Facial Side(Left)"},
            {"FRONT_LOW_LINGUAL", "frontBottomArea", "Lingual Side"},
            {"UP", "freeModeArea", "Up"},
            {"LOW", "freeModeArea", "Low"},
            {"RIGHT", "freeModeArea", "Right"},
            {"LEFT", "freeModeArea", "Left"},
            {"FRONT", "freeModeArea", "Front"},
    };

    /** 置いてある代役、名前ごと（最初が install の一台）。 */
    private static final Map<String, Attachment> placed = new LinkedHashMap<>();

    private final Application application = RuntimeEnvironment.getApplication();
    private final String name, address;
    private final BluetoothDevice device;
    private final ScanResult advertisement;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final ScheduledExecutorService radio = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, name() + " radio");
        t.setDaemon(true);
        return t;
    });
    private final AtomicBoolean advertisingPosted = new AtomicBoolean();

    // 以下は無線スレッドだけが書く
    private volatile boolean on;
    private volatile boolean inRange = true;
    private volatile Link link;
    private volatile int battery = 80;
    private volatile float[] tilt = {0f, 0f, 1f};
    private volatile float stroke;
    private long sample;
    private ScheduledFuture<?> streaming;
    /** 磨いた記録: {開始時刻（機器の時計）, 磨いた秒数}。 */
    private final List<int[]> history = new ArrayList<>();
    private byte[] image;
    private int imagePackets;

    private Attachment(String name, String address) {
        this.name = name;
        this.address = address;
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::newGatt);
        byte[] local = name.getBytes(StandardCharsets.US_ASCII);
        byte[] bytes = Arrays.copyOf(ADVERTISEMENT, ADVERTISEMENT.length + 2 + local.length);
        bytes[ADVERTISEMENT.length] = (byte) (1 + local.length);
        bytes[ADVERTISEMENT.length + 1] = 0x09;
        System.arraycopy(local, 0, bytes, ADVERTISEMENT.length + 2, local.length);
        // Every scan result carries a fixed RSSI of -55 and a timestamp of 0, whereas a real scan
        // reports the measured signal strength and the time of receipt.
        advertisement = new ScanResult(device, ScanRecord.parseFromBytes(bytes), -55, 0L);
        radio.scheduleWithFixedDelay(this::advertise, 0, ADVERTISING_INTERVAL, TimeUnit.MILLISECONDS);
    }

    ///////////////////////////////////////////////////////////////////
    /// 持ち主が使う操作
    ///

    /**
     * 電話の Bluetooth を ON にして権限を与え、電源の入った代役（NAME、ADDRESS）を一台置く。前の代役はすべて止める。
     */
    public static synchronized Attachment install() {
        for (Attachment a : placed.values()) {
            a.radio.shutdownNow();
        }
        placed.clear();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        for (BluetoothAdapter adapter : adapters()) {
            shadowOf(adapter).setEnabled(true);
        }
        Attachment first = new Attachment(NAME, ADDRESS);
        placed.put(NAME, first);
        first.powerOn();
        return first;
    }

    /** install した代役（まだなら null）。 */
    public static synchronized Attachment current() {
        return placed.get(NAME);
    }

    /**
     * その名前（GUMPLAY- と 4 桁の番号）の代役。まだなければ電源の切れた一台を置く。アドレスは番号から
     * （GUMPLAY-0002 なら E0:7D:EA:00:00:02）。install の後で使う。
     */
    public static synchronized Attachment named(String name) {
        Attachment a = placed.get(name);
        if (a == null) {
            if (!name.matches("GUMPLAY-\\d{4}")) {
                throw new IllegalArgumentException("not an attachment's name: " + name + " (GUMPLAY-0001, GUMPLAY-0002, ...)");
            }
            int n = Integer.parseInt(name.substring(8));
            a = new Attachment(name, String.format(Locale.ROOT, "E0:7D:EA:00:%02X:%02X", n >> 8, n & 0xff));
            placed.put(name, a);
        }
        return a;
    }

    /** 広告する名前。 */
    public String name() {
        return name;
    }

    /** 電源を入れる（圏外から戻ったときも）。広告を再開する。 */
    public void powerOn() {
        radio.execute(() -> {
            on = true;
            inRange = true;
            Log.d(TAG, "power on");
        });
    }

    /** 電源を切る。接続中なら切れる。 */
    public void powerOff() {
        radio.execute(() -> {
            on = false;
            Log.d(TAG, "power off");
            dropLink();
        });
    }

    /** 電話から離れて圏外になる。接続中なら切れ、広告も届かない。 */
    public void gone() {
        radio.execute(() -> {
            inRange = false;
            Log.d(TAG, "gone");
            dropLink();
        });
    }

    /** 手に持って静止させる（今の傾きのまま）。 */
    public void still() {
        stroke = 0f;
    }

    /** その領域で磨く: 認識器がその領域に期待する傾きで、毎秒 3.5 ストローク。 */
    public void brush(String area) {
        tilt = tiltOf(area);
        stroke = STROKE;
    }

    /** その領域で強く磨きすぎる（同じ傾きで強いストローク）。 */
    public void brushHard(String area) {
        tilt = tiltOf(area);
        stroke = HARD_STROKE;
    }

    /** 電池残量（%）。0 になると電源が切れる。 */
    public void battery(int level) {
        battery = Math.max(0, Math.min(100, level));
        if (battery == 0) {
            powerOff();
        }
    }

    /** 磨いた記録を一件足す: 何分前に始めて何秒磨いたか。 */
    public void addHistory(int minutesAgo, int seconds) {
        radio.execute(() -> history.add(new int[]{clock() - minutesAgo * 60, seconds}));
    }

    /** 機器に残っている記録の件数。無線スレッドが LATENCY 後に届けかけているもの（応答や切断）を届けてから数える。 */
    public int historyCount() {
        try {
            return radio.schedule(history::size, LATENCY, TimeUnit.MILLISECONDS).get();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    ///////////////////////////////////////////////////////////////////
    /// 広告と接続
    ///

    private static Set<BluetoothAdapter> adapters() {
        Set<BluetoothAdapter> adapters = new LinkedHashSet<>();
        adapters.add(BluetoothAdapter.getDefaultAdapter());
        BluetoothManager manager = (BluetoothManager) RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE);
        adapters.add(manager.getAdapter());
        return adapters;
    }

    /** 無線スレッドから定期的に。スキャン結果は Android と同じくメインスレッドで渡す。 */
    private void advertise() {
        if (!on || !inRange || link != null || !advertisingPosted.compareAndSet(false, true)) {
            return;
        }
        main.post(() -> {
            advertisingPosted.set(false);
            if (RuntimeEnvironment.getApplication() != application) {
                radio.shutdownNow(); // 前のテストの電話に置かれた代役は、次の電話には届かない
                return;
            }
            if (!on || !inRange || link != null) {
                return;
            }
            for (BluetoothAdapter adapter : adapters()) {
                BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
                if (scanner == null) {
                    continue;
                }
                for (ShadowBluetoothLeScanner.ScanParams scan : shadowOf(scanner).getActiveScans()) {
                    if (scan.scanCallback() != null && matches(scan.scanFilters())) {
                        scan.scanCallback().onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, advertisement);
                    }
                }
            }
        });
    }

    private boolean matches(List<ScanFilter> filters) {
        if (filters == null || filters.isEmpty()) {
            return true;
        }
        for (ScanFilter filter : filters) {
            if (filter.matches(advertisement)) {
                return true;
            }
        }
        return false;
    }

    /**
     * connectGatt の中から呼ばれる。Robolectric の GATT とアプリのコールバックの間に Link を挟み、
     * 少し後で（電源が入っていて圏内なら）接続を知らせる。届かなければ SDK の接続タイマーが切れる。
     */
    private void newGatt(BluetoothGatt gatt) {
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        Link candidate = new Link(gatt, shadow.getGattCallback());
        shadow.setGattCallback(candidate);
        for (BluetoothGattService service : gattTable(shadow)) {
            shadow.addDiscoverableService(service);
        }
        radio.schedule(() -> {
            if (on && inRange && link == null) {
                link = candidate;
                Log.d(TAG, "connected");
                shadow.notifyConnection(address);
            }
        }, CONNECT_DELAY, TimeUnit.MILLISECONDS);
    }

    private void dropLink() {
        Link l = link;
        if (l != null) {
            link = null;
            stopStreaming();
            shadowOf(l.gatt).notifyDisconnection(address);
        }
    }

    private List<BluetoothGattService> gattTable(ShadowBluetoothGatt shadow) {
        BluetoothGattService gumplay = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic command = characteristic(gumplay, COMMAND,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        BluetoothGattCharacteristic notify = characteristic(gumplay, NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        characteristic(gumplay, UPDATE, BluetoothGattCharacteristic.PROPERTY_WRITE);
        shadow.allowCharacteristicNotification(command);
        shadow.allowCharacteristicNotification(notify);

        BluetoothGattService batteryService = new BluetoothGattService(BATTERY_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        characteristic(batteryService, BATTERY_LEVEL, BluetoothGattCharacteristic.PROPERTY_READ);

        BluetoothGattService info = new BluetoothGattService(INFO_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (UUID uuid : new UUID[]{INFO_MANUFACTURER, INFO_MODEL, INFO_HARDWARE, INFO_FIRMWARE}) {
            characteristic(info, uuid, BluetoothGattCharacteristic.PROPERTY_READ);
        }
        return Arrays.asList(gumplay, batteryService, info);
    }

    private BluetoothGattCharacteristic characteristic(BluetoothGattService service, UUID uuid, int properties) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid, properties,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        if ((properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
            c.addDescriptor(new BluetoothGattDescriptor(CCCD,
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        }
        if ((properties & BluetoothGattCharacteristic.PROPERTY_READ) != 0) {
            // Robolectric は値のない characteristic の読み出しにはコールバックしない
            c.setValue(read(uuid));
        }
        service.addCharacteristic(c);
        return c;
    }

    /**
     * Robolectric の GATT とアプリのコールバックの間に入る。Robolectric は呼ばれたその場で同期的に
     * コールバックするが、SDK は writeCharacteristic が戻った後で isWriting を立てるので、実機と同じく
     * 無線スレッドから LATENCY 後に届ける（順序は保たれる）。
     */
    private final class Link extends BluetoothGattCallback {
        final BluetoothGatt gatt;
        final BluetoothGattCallback app;
        final Set<UUID> notifying = ConcurrentHashMap.newKeySet();

        Link(BluetoothGatt gatt, BluetoothGattCallback app) {
            this.gatt = gatt;
            this.app = app;
        }

        private void deliver(Runnable r) {
            radio.schedule(() -> {
                if (link == this) {
                    r.run();
                }
            }, LATENCY, TimeUnit.MILLISECONDS);
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState != BluetoothProfile.STATE_DISCONNECTED) {
                deliver(() -> app.onConnectionStateChange(g, status, newState));
                return;
            }
            // 電話側からの切断でも機器側の事情（電源・圏外）でも、ここで接続は終わる
            final int reason = (on && inRange) ? status : 8; // 8 = GATT_CONN_TIMEOUT
            radio.schedule(() -> {
                if (link == this) {
                    link = null;
                    stopStreaming();
                }
                Log.d(TAG, "disconnected");
                app.onConnectionStateChange(g, reason, newState);
            }, LATENCY, TimeUnit.MILLISECONDS);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            deliver(() -> app.onServicesDiscovered(g, status));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            final boolean enable = Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            final UUID uuid = descriptor.getCharacteristic().getUuid();
            deliver(() -> {
                if (enable) {
                    notifying.add(uuid);
                } else {
                    notifying.remove(uuid);
                }
                app.onDescriptorWrite(g, descriptor, status);
            });
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            // The status passed in is ignored and every read is reported to the app as
            // GATT_SUCCESS with a freshly computed value, whereas Android hands the app the status
            // the remote device returned.
            deliver(() -> {
                byte[] value = read(characteristic.getUuid());
                characteristic.setValue(value);
                app.onCharacteristicRead(g, characteristic, value, BluetoothGatt.GATT_SUCCESS);
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            final byte[] data = characteristic.getValue().clone();
            final UUID uuid = characteristic.getUuid();
            deliver(() -> {
                app.onCharacteristicWrite(g, characteristic, status);
                received(this, uuid, data);
            });
        }

        /**
         * 通知。Android 13 以降と同じく値を一緒に渡す。SDK が同じ characteristic に書き込む値と
         * 取り違えないよう、通知ごとに別の characteristic に値を載せる。
         */
        void notify(UUID uuid, byte[] value) {
            deliver(() -> {
                if (!notifying.contains(uuid)) {
                    return;
                }
                BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
                c.setValue(value);
                app.onCharacteristicChanged(gatt, c, value);
            });
        }
    }

    ///////////////////////////////////////////////////////////////////
    /// 機器の中身（無線スレッド）
    ///

    private byte[] read(UUID uuid) {
        if (BATTERY_LEVEL.equals(uuid)) {
            return new byte[]{(byte) battery};
        } else if (INFO_MANUFACTURER.equals(uuid)) {
            return MANUFACTURER.getBytes(StandardCharsets.UTF_8);
        } else if (INFO_MODEL.equals(uuid)) {
            return MODEL.getBytes(StandardCharsets.UTF_8);
        } else if (INFO_HARDWARE.equals(uuid)) {
            return HARDWARE.getBytes(StandardCharsets.UTF_8);
        } else if (INFO_FIRMWARE.equals(uuid)) {
            return FIRMWARE.getBytes(StandardCharsets.UTF_8);
        }
        return new byte[0];
    }

    /** 書き込まれたフレーム [LEN, OPCODE, ...] を処理する。 */
    private void received(Link l, UUID uuid, byte[] data) {
        if (UPDATE.equals(uuid)) {
            firmwarePacket(data);
            return;
        }
        if (!COMMAND.equals(uuid) || data.length < 2) {
            return;
        }
        Log.d(TAG, "command " + String.format(Locale.ROOT, "%02X", data[1]));
        switch (data[1]) {
            case 0x01: // 加速度の送信開始 [03 01 個数 結果要否]
                reply(l, 0x01, 1);
                startStreaming(l, data.length > 2 && data[2] == 2 ? 2 : 3);
                break;
            case 0x02: // 送信停止
                stopStreaming();
                reply(l, 0x02, 1);
                break;
            case 0x05: // 磨いた記録の取得
                sendHistory(l);
                break;
            case 0x06: // 磨いた記録の削除
                history.clear();
                reply(l, 0x06, 1);
                break;
            case 0x09: // ファームウェア書き込み開始 [05 09 size(LE32)]
                int size = (data[2] & 0xff) | (data[3] & 0xff) << 8 | (data[4] & 0xff) << 16 | (data[5] & 0xff) << 24;
                image = new byte[size];
                imagePackets = 0;
                reply(l, 0x09, 1);
                break;
            case 0x0A: // 書き込み終了 [02 0A チェックサム]: 機器はイメージを確かめて保存してから答える
                final int stored = firmwareOk(data[2]) ? 1 : 2;
                image = null;
                radio.schedule(() -> reply(l, 0x0A, stored), STORE_DELAY, TimeUnit.MILLISECONDS);
                break;
            case 0x0B: // 書き込み中止
                image = null;
                reply(l, 0x0B, 1);
                break;
            default:
                l.notify(NOTIFY, new byte[]{0x02, (byte) 0xFF, data[1]});
                break;
        }
    }

    private void reply(Link l, int opcode, int result) {
        l.notify(COMMAND, new byte[]{0x02, (byte) opcode, (byte) result});
    }

    /**
     * 機器の時計。SDK が見るのと同じ System.currentTimeMillis() から取るので、電話側と食い違わない。
     * Robolectric 4.18 はアプリ側のクラスの System.currentTimeMillis() を実時間のままにしておくので、
     * SDK の待機中ヘルスチェック（電池の読み出しごとの時刻）は読み出しに答えるだけで生きた機器を見る。
     */
    private int clock() {
        return (int) (System.currentTimeMillis() / 1000L - CLOCK_EPOCH);
    }

    /**
     * 見出し [07 05 01 時計(LE32) 件数] を A65AD131 に、続けて記録ごとに
     * [13 83 件数 番号(1〜) 開始(LE32) 秒数(LE32) 0×8] を A65AD132 に。SDK（GPAttachmentOffilineLogHelper）は
     * 一件につき 6 フレームを待つので、同じフレームを 6 回送る。
     */
    private void sendHistory(Link l) {
        int now = clock();
        int count = history.size();
        l.notify(COMMAND, new byte[]{0x07, 0x05, 0x01, (byte) now, (byte) (now >> 8), (byte) (now >> 16), (byte) (now >> 24), (byte) count});
        for (int i = 0; i < count; i++) {
            int[] entry = history.get(i);
            byte[] frame = new byte[20];
            frame[0] = 0x13;
            frame[1] = (byte) 0x83;
            frame[2] = (byte) count;
            frame[3] = (byte) (i + 1);
            for (int b = 0; b < 4; b++) {
                frame[4 + b] = (byte) (entry[0] >> (8 * b));
                frame[8 + b] = (byte) (entry[1] >> (8 * b));
            }
            for (int part = 0; part < 6; part++) {
                l.notify(NOTIFY, frame);
            }
        }
    }

    /** [番号(LE16), 18 バイト] を番号の位置に置く。 */
    private void firmwarePacket(byte[] packet) {
        if (image == null || packet.length < 3) {
            return;
        }
        int offset = ((packet[0] & 0xff) | (packet[1] & 0xff) << 8) * 18;
        int length = Math.min(packet.length - 2, image.length - offset);
        if (length > 0) {
            System.arraycopy(packet, 2, image, offset, length);
            imagePackets++;
        }
    }

    /** 全パケットが届き、XOR が SDK のチェックサムと合うか。 */
    private boolean firmwareOk(byte checksum) {
        if (image == null || image.length == 0 || imagePackets != (image.length + 17) / 18) {
            return false;
        }
        byte xor = 0;
        for (byte b : image) {
            xor ^= b;
        }
        Log.d(TAG, "firmware " + image.length + " bytes, checksum " + (xor == checksum ? "ok" : "NG"));
        return xor == checksum;
    }

    /** 1 通知に perPacket 個ずつ、60 Hz になる間隔で送る。 */
    private void startStreaming(Link l, int perPacket) {
        stopStreaming();
        streaming = radio.scheduleAtFixedRate(() -> {
            byte[] frame = new byte[2 + 3 * perPacket];
            frame[0] = (byte) (1 + 3 * perPacket);
            frame[1] = (byte) 0x81;
            float[] g = tilt;
            float a = stroke;
            for (int k = 0; k < perPacket; k++) {
                double t = (double) sample++ / SAMPLE_RATE;
                frame[2 + 3 * k] = counts(g[0]);
                frame[3 + 3 * k] = counts(g[1] + (float) (a * Math.sin(2 * Math.PI * STROKES * t)));
                frame[4 + 3 * k] = counts(g[2]);
            }
            l.notify(NOTIFY, frame);
        }, 0, 1000L * perPacket / SAMPLE_RATE, TimeUnit.MILLISECONDS);
    }

    private void stopStreaming() {
        if (streaming != null) {
            streaming.cancel(false);
            streaming = null;
        }
    }

    private static byte counts(float g) {
        return (byte) Math.max(-128, Math.min(127, Math.round(g * 127f / 8f)));
    }

    /** 領域名（GPATTACHMENT_BRUSH_RESULT_POSITION の名前、または自由モードの Up/Low/Right/Left/Front）の傾き。 */
    @SuppressWarnings("unchecked")
    private static float[] tiltOf(String area) {
        String name = area.trim().toUpperCase(Locale.ROOT).replace(' ', '_').replace('-', '_')
                .replace("GPATTACHMENT_BRUSH_RESULT_POSITION_", "");
        GPAttachmentAreaRecognizer recognizer = new GPAttachmentAreaRecognizer();
        for (String[] row : AREAS) {
            if (row[0].equals(name)) {
                try {
                    Map<String, GPAttachmentAccel> map = (Map<String, GPAttachmentAccel>)
                            GPAttachmentAreaRecognizer.class.getField(row[1]).get(recognizer);
                    GPAttachmentAccel v = map.get(row[2]);
                    return new float[]{v.x, v.y, v.z};
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        StringBuilder names = new StringBuilder();
        for (String[] row : AREAS) {
            names.append(' ').append(row[0]);
        }
        throw new IllegalArgumentException("unknown area: " + area + " (one of" + names + ")");
    }
}
