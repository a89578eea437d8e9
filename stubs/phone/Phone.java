package phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import device.Attachment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 電話の代役（Robolectric が電話）。<br>
 * Stands in for the phone around the app, doing what Robolectric leaves out: it launches a program,
 * starts the activities the app starts and shows the top one (pausing and stopping the one below,
 * resuming it with its result when the top one finishes), keeps other apps the app calls on (browser,
 * store, settings, camera, gallery) as a screen in front that {@code back} or {@code pick} closes,
 * gives SurfaceViews their surface, reports the position set with {@link #location} once a second,
 * keeps Bluetooth on with the attachment stand-in powered on, and runs the main looper in step with
 * real time ({@link #run(long)}), so the SDK's own timer threads and the app's handlers agree.
 * The user's side: {@link #tap}, {@link #set}, {@link #drag}, {@link #back}, {@link #screen()},
 * {@link #shot}, {@link #web()}, {@link #pick}, and {@link #command(String)} / {@link #console} for
 * typed commands. Use it in a test run by {@link PhoneRunner}, with Robolectric's PAUSED looper.
 */
public final class Phone {

    /** settle: 最短、最長、これより先の予定は待たない、これだけ静かなら終わり（ms）。 */
    static final long SETTLE_MIN = 400, SETTLE_MAX = 3000, SOON = 2500, QUIET = 400;
    private static final int CREATED = 0, RESUMED = 1, PAUSED = 2, STOPPED = 3, DESTROYED = 4;

    /** 画面の一枚: アプリのアクティビティか、手前に出た別のアプリ（activity が null）。 */
    private static final class Entry {
        final Intent intent;
        final int requestCode;
        final Entry caller;
        ActivityController<? extends Activity> controller;
        Activity activity;
        int state;
        boolean visible, focused;
        final List<Object[]> results = new ArrayList<>();

        Entry(Intent intent, int requestCode, Entry caller) {
            this.intent = intent;
            this.requestCode = requestCode;
            this.caller = caller;
        }
    }

    /** 命令が画面に合わない（探す view がない、答える相手がない、引数の誤り）。アプリの落ちた例外とは別。 */
    public static final class Refused extends RuntimeException {
        public Refused(String message) {
            super(message);
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Entry> stack = new ArrayList<>();
    private final List<Intent> outside = new ArrayList<>();
    private final Set<SurfaceView> surfaces = java.util.Collections.newSetFromMap(new WeakHashMap<>());
    private final Attachment attachment;
    private int outsideSeen, toastsSeen;
    private double[] position;
    private long lastFix, lastChange;

    private Phone() {
        // 画面のフレームは時計が次のフレームの時刻に来たときに出す（既定では予約のたびに時計を進めてしまい、
        // アニメーションが続く間は時計が実時間を大きく追い越す）
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        Media.install();
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLocationEnabled(true);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        attachment = Attachment.install();
        Robolectric.setupContentProvider(PhoneMediaStore.class, MediaStore.AUTHORITY);
    }

    /** アプリのランチャー（PackageManager の起動 Intent）から始める。 */
    public static Phone launch() {
        Application app = RuntimeEnvironment.getApplication();
        return launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** この Intent のアクティビティから始める（最初の画面が出るまで少し回す）。 */
    public static Phone launch(Intent intent) {
        Phone p = new Phone();
        p.open(intent, -1, null);
        p.run(300);
        return p;
    }

    public Attachment attachment() {
        return attachment;
    }

    /** 手前のアプリのアクティビティ（別のアプリが手前にある、またはアプリが閉じたなら null）。 */
    public Activity activity() {
        Entry top = top();
        return top == null ? null : top.activity;
    }

    /** アプリが外へ送った Intent（ブラウザ、ストア、設定、他のアプリ、カメラ、ギャラリー）。古い順。 */
    public List<Intent> outside() {
        return outside;
    }

    // ---------------------------------------------------------------- time

    /** メインルーパーを実時間と同じ速さで ms だけ回す（小さく眠り、その分 Robolectric の時計を進める）。 */
    public void run(long ms) {
        long start = System.nanoTime();
        long done = 0;
        while (true) {
            long now = (System.nanoTime() - start) / 1_000_000;
            step(now - done);
            done = now;
            if (done >= ms) {
                return;
            }
            try {
                Thread.sleep(Math.min(10, ms - done));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /**
     * 落ち着くまで回す: 最短 SETTLE_MIN、最長 SETTLE_MAX。画面の移り変わり、通信、ページの読み込み、SOON 以内の
     * 予定のどれもない時間が QUIET 続いたら終わる。
     */
    public void settle() {
        long start = System.nanoTime();
        long busy = start;
        while (true) {
            run(10);
            long now = System.nanoTime();
            if (now - lastChange < 20_000_000L || !quiet()) {
                busy = now;
            }
            long elapsed = (now - start) / 1_000_000;
            if (elapsed >= SETTLE_MAX || elapsed >= SETTLE_MIN && (now - busy) / 1_000_000 >= QUIET) {
                return;
            }
        }
    }

    private boolean quiet() {
        Activity a = activity();
        if (a != null && webLoading(a.getWindow().getDecorView()) || networking()) {
            return false;
        }
        Duration next = ShadowLooper.shadowMainLooper().getNextScheduledTaskTime();
        return next.isZero() || next.toMillis() - SystemClock.uptimeMillis() > SOON;
    }

    /** 通信中のスレッドがあるか（ソケットの接続か読み出しで待っている）。 */
    private static boolean networking() {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement f : stack) {
                if (f.getClassName().equals("sun.nio.ch.NioSocketImpl") && (f.getMethodName().equals("read") || f.getMethodName().equals("connect"))) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean webLoading(View v) {
        if (v instanceof WebView) {
            return PhoneWebView.of((WebView) v).loading() != null;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (webLoading(((ViewGroup) v).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    private void step(long ms) {
        ShadowLooper looper = ShadowLooper.shadowMainLooper();
        if (ms > 0) {
            looper.idleFor(Duration.ofMillis(ms));
        } else {
            looper.idle();
        }
        if (position != null && SystemClock.uptimeMillis() - lastFix >= 1000) {
            lastFix = SystemClock.uptimeMillis();
            LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                Location l = new Location(provider);
                l.setLatitude(position[0]);
                l.setLongitude(position[1]);
                l.setAccuracy(10f);
                l.setTime(System.currentTimeMillis());
                l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
                shadowOf(lm).simulateLocation(l);
            }
        }
        if (pump()) {
            lastChange = System.nanoTime();
        }
    }

    // ---------------------------------------------------------------- activities

    private Entry top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }

    private Entry topApp() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (stack.get(i).activity != null) {
                return stack.get(i);
            }
        }
        return null;
    }

    /** アプリのアクティビティなら、そのクラス（明示の component か、マニフェストの intent-filter）。 */
    @SuppressWarnings("unchecked")
    private Class<? extends Activity> inApp(Intent intent) {
        ComponentName c = intent.getComponent();
        if (c == null) {
            ResolveInfo ri = app.getPackageManager().resolveActivity(intent, 0);
            if (ri != null && ri.activityInfo != null) {
                c = new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name);
            }
        }
        if (c == null || !c.getPackageName().equals(app.getPackageName())) {
            return null;
        }
        try {
            return (Class<? extends Activity>) Class.forName(c.getClassName());
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /** Intent を開く: アプリのアクティビティを作って前に出すか、別のアプリとして手前に置く。 */
    private void open(Intent intent, int requestCode, Entry caller) {
        Class<? extends Activity> cls = inApp(intent);
        Entry below = top();
        Entry e = new Entry(intent, requestCode, caller);
        stack.add(e);
        if (cls == null) {
            outside.add(intent);
            return;
        }
        if (below != null) {
            pause(below);
        }
        e.controller = Robolectric.buildActivity(cls, intent);
        e.activity = e.controller.get();
        e.controller.create();
        e.state = CREATED;
        if (!e.activity.isFinishing()) {
            resume(e);
        }
    }

    /**
     * アプリが始めたアクティビティを開き、finish したものを閉じて下のものに結果を渡し、手前のものだけを
     * resumed に、ほかを stopped にする。何か変わったら true。
     */
    private boolean pump() {
        boolean any = false;
        for (boolean changed = true; changed; ) {
            changed = false;
            Object instrumentation = Shadow.extract(ShadowInstrumentation.getInstrumentation());
            ShadowActivity.IntentForResult r;
            while ((r = ReflectionHelpers.callInstanceMethod(instrumentation, "getNextStartedActivityForResult")) != null) {
                ReflectionHelpers.callInstanceMethod(instrumentation, "getNextStartedActivity");
                open(r.intent, r.requestCode, r.requestCode >= 0 ? topApp() : null);
                changed = true;
            }
            List<Entry> dying = new ArrayList<>();
            for (Entry e : new ArrayList<>(stack)) {
                if (e.activity != null && e.activity.isFinishing()) {
                    stack.remove(e);
                    dying.add(e);
                    pause(e);
                    if (e.requestCode >= 0 && e.caller != null) {
                        ShadowActivity s = shadowOf(e.activity);
                        e.caller.results.add(new Object[]{e.intent, s.getResultCode(), s.getResultIntent()});
                    }
                    changed = true;
                }
            }
            Entry top = top();
            if (top != null && top.activity != null) {
                resume(top);
                focus(top);
            }
            for (Entry e : dying) {
                destroy(e);
            }
            for (Entry e : stack) {
                if (e != top) {
                    stop(e);
                }
            }
            any |= changed;
        }
        surfaces();
        return any;
    }

    private void resume(Entry e) {
        if (e.state == RESUMED || e.state == DESTROYED) {
            return;
        }
        if (e.state == CREATED) {
            e.controller.start().postCreate(null);
        } else if (e.state == STOPPED) {
            e.controller.restart();
        }
        for (Object[] r : e.results) {
            shadowOf(e.activity).receiveResult((Intent) r[0], (Integer) r[1], (Intent) r[2]);
        }
        e.results.clear();
        e.controller.resume().postResume();
        if (!e.visible) {
            e.controller.visible();
            e.visible = true;
        }
        e.state = RESUMED;
        focus(e);
    }

    /** 窓が出来ていれば（最初のフレームの後）手前のアクティビティに窓のフォーカスを渡す。 */
    private void focus(Entry e) {
        if (e.state == RESUMED && !e.focused && e.activity.getWindow().getDecorView().getViewRootImpl() != null) {
            e.controller.windowFocusChanged(true);
            e.focused = true;
        }
    }

    private void pause(Entry e) {
        if (e.state == RESUMED) {
            if (e.focused) {
                e.controller.windowFocusChanged(false);
                e.focused = false;
            }
            e.controller.pause();
            e.state = PAUSED;
        }
    }

    private void stop(Entry e) {
        if (e.activity == null) {
            return;
        }
        pause(e);
        if (e.state == PAUSED) {
            e.controller.stop();
            e.state = STOPPED;
        }
    }

    private void destroy(Entry e) {
        stop(e);
        if (e.state != DESTROYED) {
            e.controller.destroy();
            e.state = DESTROYED;
        }
    }

    /** 見えている SurfaceView に surface を作り（surfaceCreated, surfaceChanged）、見えなくなったら壊す。 */
    private void surfaces() {
        List<SurfaceView> shown = new ArrayList<>();
        Entry top = top();
        if (top != null && top.activity != null && top.state == RESUMED) {
            shown = Screen.surfaces(top.activity.getWindow().getDecorView());
        }
        for (SurfaceView v : new ArrayList<>(surfaces)) {
            if (!shown.contains(v)) {
                surfaces.remove(v);
                PhoneSurfaceView.holderOf(v).create(false);
            }
        }
        for (SurfaceView v : shown) {
            if (surfaces.add(v)) {
                PhoneSurfaceView.holderOf(v).create(true);
            }
        }
    }

    // ---------------------------------------------------------------- the user's hands

    /** 画面にある view（Screen#find の決まりで探す）。なければ Refused。 */
    public View view(String target) {
        Activity a = activity();
        View v = a == null ? null : Screen.find(a, target);
        if (v == null) {
            boolean behind = a != null && !Screen.dialogs(a).isEmpty() && Screen.find(a.getWindow().getDecorView(), target) != null;
            throw new Refused("no \"" + target + "\" on the screen" + (behind ? " (it is behind the dialog in front)" : ""));
        }
        return v;
    }

    /** 指でタップする（押して 60 ms で離す）。大きさのない view には performClick。 */
    public void tap(String target) {
        tap(view(target));
    }

    public void tap(View v) {
        float[] p = reach(v);
        if (p == null) {
            v.performClick();
            return;
        }
        View root = v.getRootView();
        long down = SystemClock.uptimeMillis();
        touch(root, down, MotionEvent.ACTION_DOWN, p[0], p[1]);
        run(60);
        touch(root, down, MotionEvent.ACTION_UP, p[0], p[1]);
    }

    /** 押して、(dx, dy) ピクセル動かし、離す。 */
    public void drag(String target, float dx, float dy) {
        View v = view(target);
        float[] p = reach(v);
        if (p == null) {
            throw new Refused("\"" + target + "\" has no size on the screen");
        }
        View root = v.getRootView();
        long down = SystemClock.uptimeMillis();
        touch(root, down, MotionEvent.ACTION_DOWN, p[0], p[1]);
        run(100);
        for (int i = 1; i <= 10; i++) {
            touch(root, down, MotionEvent.ACTION_MOVE, p[0] + dx * i / 10, p[1] + dy * i / 10);
            run(30);
        }
        touch(root, down, MotionEvent.ACTION_UP, p[0] + dx, p[1] + dy);
    }

    /** 窓の中での view の中心。画面の外ならスクロールして見せる。大きさがなければ null。 */
    private float[] reach(View v) {
        if (v.getWidth() == 0 || v.getHeight() == 0) {
            return null;
        }
        v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
        run(50);
        int[] at = new int[2];
        v.getLocationInWindow(at);
        return new float[]{at[0] + v.getWidth() / 2f, at[1] + v.getHeight() / 2f};
    }

    private static void touch(View root, long down, int action, float x, float y) {
        MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        e.setSource(InputDevice.SOURCE_TOUCHSCREEN);
        root.dispatchTouchEvent(e);
        e.recycle();
    }

    /** スイッチ（on/off）、数字の選択（値か表示の文字）、文字の欄に値を入れる。 */
    public void set(String target, String value) {
        View v = view(target);
        if (v instanceof CompoundButton) {
            boolean on = Arrays.asList("on", "true", "1", "yes").contains(value.toLowerCase());
            if (((CompoundButton) v).isChecked() != on) {
                tap(v);
            }
        } else if (v instanceof NumberPicker) {
            NumberPicker p = (NumberPicker) v;
            int n = p.getDisplayedValues() == null ? -1 : Arrays.asList(p.getDisplayedValues()).indexOf(value);
            int to = n >= 0 ? p.getMinValue() + n : Integer.parseInt(value);
            ReflectionHelpers.callInstanceMethod(NumberPicker.class, p, "setValueInternal",
                    ClassParameter.from(int.class, to), ClassParameter.from(boolean.class, true));
        } else if (v instanceof TextView && ((TextView) v).isTextSelectable() | v.onCheckIsTextEditor()) {
            v.requestFocus();
            ((TextView) v).setText(value);
        } else {
            throw new Refused("\"" + target + "\" (" + v.getClass().getSimpleName() + ") takes no value");
        }
    }

    /** 戻るキー: 手前の別のアプリを閉じる、ダイアログ、またはアクティビティの dispatchKeyEvent へ。 */
    public void back() {
        Entry top = top();
        if (top == null) {
            throw new Refused("no app on the screen");
        }
        if (top.activity == null) {
            stack.remove(top);
            if (top.requestCode >= 0 && top.caller != null) {
                top.caller.results.add(new Object[]{top.intent, Activity.RESULT_CANCELED, null});
            }
            pump();
            return;
        }
        List<Dialog> dialogs = Screen.dialogs(top.activity);
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            KeyEvent key = new KeyEvent(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, KeyEvent.KEYCODE_BACK, 0);
            if (!dialogs.isEmpty()) {
                dialogs.get(dialogs.size() - 1).dispatchKeyEvent(key);
            } else {
                top.activity.dispatchKeyEvent(key);
            }
        }
    }

    /**
     * 手前のカメラかギャラリーに写真を選ばせて結果を返す。カメラは EXTRA_OUTPUT の先へ写し、ギャラリーは
     * 外部ストレージの Pictures に置いた写真の content: の Uri を返す。
     */
    public void pick(File image) throws IOException {
        Entry top = top();
        if (top == null || top.activity != null || top.requestCode < 0) {
            throw new Refused("no app is asked for a picture");
        }
        Intent data = null;
        Uri output = top.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        if (MediaStore.ACTION_IMAGE_CAPTURE.equals(top.intent.getAction()) && output != null) {
            File to = "file".equals(output.getScheme()) ? new File(output.getPath()) : PhoneMediaStore.fileOf(output);
            to.getParentFile().mkdirs();
            Files.copy(image.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } else {
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            dir.mkdirs();
            File to = new File(dir, image.getName());
            Files.copy(image.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
            data = new Intent().setData(PhoneMediaStore.uriOf(to));
        }
        stack.remove(top);
        top.caller.results.add(new Object[]{top.intent, Activity.RESULT_OK, data});
        pump();
    }

    /** 位置情報: この位置を GPS とネットワークの両方が毎秒知らせる。 */
    public void location(double latitude, double longitude) {
        position = new double[]{latitude, longitude};
        lastFix = SystemClock.uptimeMillis() - 1000;
    }

    /** 電話の Bluetooth を入れる・切る（状態の変化を放送する）。 */
    public void bluetooth(boolean on) {
        BluetoothManager m = (BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE);
        for (BluetoothAdapter a : new BluetoothAdapter[]{BluetoothAdapter.getDefaultAdapter(), m.getAdapter()}) {
            shadowOf(a).setEnabled(on);
        }
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, on ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF)
                .putExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, on ? BluetoothAdapter.STATE_OFF : BluetoothAdapter.STATE_ON));
    }

    /** 手前の画面で見えている WebView のページ読み込み。なければ Refused。 */
    public PhoneWebView web() {
        Activity a = activity();
        WebView w = a == null ? null : findWeb(a.getWindow().getDecorView());
        if (w == null) {
            throw new Refused("no web page on the screen");
        }
        return PhoneWebView.of(w);
    }

    private static WebView findWeb(View v) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof WebView) {
            return (WebView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                WebView w = findWeb(((ViewGroup) v).getChildAt(i));
                if (w != null) {
                    return w;
                }
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- the user's eyes

    /** 画面の文字の写し。前回から後のトーストと、外へ送った Intent も書く。 */
    public String screen() {
        StringBuilder b = new StringBuilder();
        Entry top = top();
        if (top == null) {
            b.append("== no app on the screen (the app has closed) ==\n");
        } else if (top.activity == null) {
            b.append("== another app in front: ").append(describe(top.intent))
                    .append(top.requestCode >= 0 ? "  (waiting for an answer: pick <image file>, or back)" : "  (back returns)").append(" ==\n");
        } else {
            b.append("== ").append(top.activity.getClass().getSimpleName()).append(" ==\n").append(Screen.describe(top.activity));
        }
        List<Toast> toasts = shadowOf(app).getShownToasts();
        for (; toastsSeen < toasts.size(); toastsSeen++) {
            b.append("toast: ").append(Screen.quote(String.valueOf((Object) ReflectionHelpers.getField(Shadow.extract(toasts.get(toastsSeen)), "text")))).append('\n');
        }
        for (; outsideSeen < outside.size(); outsideSeen++) {
            b.append("sent outside: ").append(describe(outside.get(outsideSeen))).append('\n');
        }
        return b.toString();
    }

    /** 画面の絵（PNG）。@GraphicsMode(NATIVE) で動いていること。 */
    public void shot(File file) throws IOException {
        Activity a = activity();
        if (a == null) {
            throw new Refused("no app on the screen");
        }
        Screen.shot(a, file);
    }

    static String describe(Intent i) {
        if (Intent.ACTION_CHOOSER.equals(i.getAction()) && i.getParcelableExtra(Intent.EXTRA_INTENT) != null) {
            return "chooser for " + describe(i.getParcelableExtra(Intent.EXTRA_INTENT));
        }
        StringBuilder b = new StringBuilder(String.valueOf(i.getAction()));
        if (i.getData() != null) {
            b.append(' ').append(i.getData());
        }
        if (i.getType() != null) {
            b.append(" type=").append(i.getType());
        }
        if (i.getComponent() != null) {
            b.append(" component=").append(i.getComponent().flattenToShortString());
        } else if (i.getPackage() != null) {
            b.append(" package=").append(i.getPackage());
        }
        if (i.getExtras() != null && !i.getExtras().isEmpty()) {
            b.append(" extras=").append(new java.util.TreeSet<>(i.getExtras().keySet()));
        }
        return b.toString();
    }

    // ---------------------------------------------------------------- typed commands

    /**
     * 一行の命令を実行する。tap X, set X V, drag X DX DY, back, wait S, screen, shot F, link T,
     * submit K=V…, pick F, location LAT LON, bluetooth on|off,
     * device [NAME] on|off|still|brush AREA|hard [AREA]|battery N|history N|gone。返すのは一言（なければ空）。
     */
    public String command(String line) throws IOException {
        String[] w = line.trim().split("\\s+");
        try {
            return command(w, line.trim().substring(w[0].length()).trim());
        } catch (NumberFormatException | IndexOutOfBoundsException e) {
            throw new Refused("cannot read \"" + line.trim() + "\": " + e.getMessage());
        }
    }

    private String command(String[] w, String rest) throws IOException {
        switch (w[0]) {
            case "tap":
                tap(rest);
                return "";
            case "set": {
                int sp = rest.lastIndexOf(' ');
                set(rest.substring(0, sp), rest.substring(sp + 1));
                return "";
            }
            case "drag":
                drag(String.join(" ", Arrays.copyOfRange(w, 1, w.length - 2)), Float.parseFloat(w[w.length - 2]), Float.parseFloat(w[w.length - 1]));
                return "";
            case "back":
                back();
                return "";
            case "wait":
                run((long) (Double.parseDouble(w[1]) * 1000));
                return "";
            case "screen":
                return "";
            case "shot":
                shot(new File(rest));
                return "wrote " + rest;
            case "link":
                web().link(rest);
                return "";
            case "submit": {
                Map<String, String> values = new LinkedHashMap<>();
                for (String kv : Arrays.copyOfRange(w, 1, w.length)) {
                    int eq = kv.indexOf('=');
                    values.put(kv.substring(0, eq), kv.substring(eq + 1));
                }
                web().submit(values);
                return "";
            }
            case "pick":
                pick(new File(rest));
                return "";
            case "location":
                location(Double.parseDouble(w[1]), Double.parseDouble(w[2]));
                return "";
            case "bluetooth":
                if (!w[1].matches("on|off")) {
                    throw new Refused("bluetooth on|off");
                }
                bluetooth(w[1].equals("on"));
                return "";
            case "device":
                return device(w);
            default:
                throw new Refused("unknown command: " + w[0]
                        + " (tap, set, drag, back, wait, screen, shot, link, submit, pick, location, bluetooth, device)");
        }
    }

    /** device [NAME] VERB ...: NAME（GUMPLAY-0002 など）の代役に。名前がなければ GUMPLAY-0001。 */
    private String device(String[] w) {
        int at = w.length > 1 && w[1].startsWith("GUMPLAY-") ? 2 : 1;
        try {
            Attachment a = at == 2 ? Attachment.named(w[1]) : attachment;
            switch (w.length > at ? w[at] : "") {
                case "on":
                    a.powerOn();
                    break;
                case "off":
                    a.powerOff();
                    break;
                case "still":
                    a.still();
                    break;
                case "brush":
                    a.brush(w[at + 1]);
                    break;
                case "hard":
                    a.brushHard(w.length > at + 1 ? w[at + 1] : "FRONT");
                    break;
                case "battery":
                    a.battery(Integer.parseInt(w[at + 1]));
                    break;
                case "history":
                    for (int i = 0; i < Integer.parseInt(w[at + 1]); i++) {
                        a.addHistory(60 * (i + 1), 120);
                    }
                    return a.name() + " holds " + a.historyCount() + " brushing records";
                case "gone":
                    a.gone();
                    break;
                default:
                    throw new Refused("device [NAME] on|off|still|brush AREA|hard [AREA]|battery LEVEL|history N|gone");
            }
        } catch (NumberFormatException e) {
            throw e;
        } catch (IllegalArgumentException e) {   // 領域や機器の名前の誤り
            throw new Refused(e.getMessage());
        }
        return "";
    }

    /**
     * 命令を一行ずつ読み、実行して落ち着くのを待ち、画面を書く。最初の画面も書く。入力の終わりで戻る。
     * 入力を待つ間も電話の時間は進む。アプリが落ちたら、その例外を書いて戻る。
     */
    public void console(InputStream in, PrintStream out) throws IOException {
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
                for (String l; (l = r.readLine()) != null; ) {
                    lines.add(l);
                }
            } catch (IOException ignored) {
                // end of input
            }
            lines.add("\u0004");
        }, "console");
        reader.setDaemon(true);
        reader.start();
        out.print(screen());
        out.flush();
        try {
            while (true) {
                String line;
                while ((line = lines.poll()) == null) {
                    run(20);
                }
                if (line.equals("\u0004")) {
                    return;
                }
                if (line.isBlank() || line.trim().startsWith("#")) {
                    continue;
                }
                out.println("> " + line.trim());
                String note;
                try {
                    note = command(line);
                } catch (Refused | IOException e) {
                    note = "! " + e.getMessage();
                }
                settle();
                if (!note.isEmpty()) {
                    out.println(note);
                }
                out.print(screen());
                out.flush();
            }
        } catch (RuntimeException e) {
            out.println("!! the app stopped: " + e);
            e.printStackTrace(out);
            out.flush();
        }
    }
}
