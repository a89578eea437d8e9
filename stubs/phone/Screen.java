package phone;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDrawable;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 電話の代役の一部: 画面を読む目（文字で書き出す、指す先を探す、絵にする）。<br>
 * Stands in for the user's eyes on the phone's screen: the windows in front (the activity's, then the
 * dialogs shown over it), each visible view written as a line (id name, class, text, state), views
 * found by id name or text, and a picture of the screen through Robolectric's native graphics
 * (needs {@code @GraphicsMode(NATIVE)}).
 */
public final class Screen {

    private Screen() {
    }

    /** このアクティビティの上に開いているダイアログ（古い順）。 */
    public static List<Dialog> dialogs(Activity activity) {
        List<Dialog> out = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            Context c = d.getContext();
            while (c instanceof ContextWrapper && !(c instanceof Activity)) {
                c = ((ContextWrapper) c).getBaseContext();
            }
            if (d.isShowing() && !out.contains(d) && (c == activity || !(c instanceof Activity))) {
                out.add(d);
            }
        }
        return out;
    }

    /** 画面の窓（奥から手前へ）: アクティビティの窓と、その上のダイアログの窓。 */
    public static List<View> windows(Activity activity) {
        List<View> out = new ArrayList<>();
        if (activity != null) {
            out.add(activity.getWindow().getDecorView());
        }
        for (Dialog d : dialogs(activity)) {
            out.add(d.getWindow().getDecorView());
        }
        return out;
    }

    /** アクティビティの画面を文字にする: 表示中のフラグメント、ダイアログ、見えている view を一行ずつ。 */
    public static String describe(Activity activity) {
        StringBuilder b = new StringBuilder();
        List<String> fragments = new ArrayList<>();
        for (Fragment f : activity.getFragmentManager().getFragments()) {
            if (f.isVisible()) {
                fragments.add(f.getClass().getSimpleName());
            }
        }
        if (!fragments.isEmpty()) {
            b.append("fragments: ").append(String.join(", ", fragments)).append('\n');
        }
        walk(activity.getWindow().getDecorView(), "  ", "", b);
        for (Dialog d : dialogs(activity)) {
            CharSequence title = Shadow.<ShadowDialog>extract(d).getTitle();
            b.append("dialog ").append(d.getClass().getSimpleName().isEmpty() ? "Dialog" : d.getClass().getSimpleName())
                    .append(title != null && title.length() > 0 ? " \"" + title + "\"" : "").append(":\n");
            walk(d.getWindow().getDecorView(), "  ", "", b);
        }
        return b.toString();
    }

    private static void walk(View v, String indent, String prefix, StringBuilder b) {
        if (v.getVisibility() != View.VISIBLE || hidden(v)) {
            return;
        }
        String line = line(v);
        String inner = indent;
        if (line != null) {
            b.append(indent).append(prefix).append(line).append('\n');
            inner = indent + "  ";
            prefix = "";
        }
        if (v instanceof WebView) {
            b.append(PhoneWebView.of((WebView) v).describe(inner));
        } else if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                String row = g instanceof AdapterView ? "[row " + (((AdapterView<?>) g).getFirstVisiblePosition() + i) + "] " : prefix;
                walk(g.getChildAt(i), inner, row, b);
            }
        }
    }

    /**
     * 見えない view: 大きさがない（並べた後で幅か高さが 0）、窓の外へ出ている（ずらした画面。ただしスクロールで見えるものは見えるとする）か、
     * 後から描かれる不透明な兄弟（またはその祖先の兄弟）にすっかり覆われている。
     */
    static boolean hidden(View v) {
        if ((v.getWidth() == 0 || v.getHeight() == 0) && !v.isLayoutRequested()) {
            return true;
        }
        int[] r = rect(v);
        View root = v.getRootView();
        if (r[2] > r[0] && (r[2] <= 0 || r[0] >= root.getWidth())
                || r[3] > r[1] && (r[3] <= 0 || r[1] >= root.getHeight()) && !scrolls(v)) {
            return true;
        }
        for (View c = v; c.getParent() instanceof ViewGroup; c = (View) c.getParent()) {
            ViewGroup p = (ViewGroup) c.getParent();
            for (int i = p.indexOfChild(c) + 1; i < p.getChildCount(); i++) {
                View s = p.getChildAt(i);
                if (s.getVisibility() == View.VISIBLE && s.getAlpha() >= 1f && s.getBackground() != null
                        && s.getBackground().getOpacity() == android.graphics.PixelFormat.OPAQUE) {
                    int[] o = rect(s);
                    if (o[0] <= r[0] && o[1] <= r[1] && o[2] >= r[2] && o[3] >= r[3] && o[2] > o[0]) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /** スクロールする入れ物の中か。 */
    private static boolean scrolls(View v) {
        for (Object p = v.getParent(); p instanceof View; p = ((View) p).getParent()) {
            if (p instanceof ScrollView || p instanceof AbsListView || p instanceof WebView) {
                return true;
            }
        }
        return false;
    }

    /** 窓の中での左、上、右、下。 */
    private static int[] rect(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        return new int[]{at[0], at[1], at[0] + v.getWidth(), at[1] + v.getHeight()};
    }

    /** 一つの view の一行（何も言うことがない入れ物なら null）。 */
    static String line(View v) {
        List<String> parts = new ArrayList<>();
        boolean say = v instanceof WebView || v instanceof AdapterView;
        if (v.getId() != View.NO_ID) {
            parts.add(idName(v));
            say |= !framework(v);
        }
        String cls = v.getClass().getSimpleName();
        parts.add(cls.isEmpty() ? v.getClass().getName() : cls);
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            if (t.getText().length() > 0) {
                parts.add(quote(t.getText()));
                say = true;
            } else if (t.getHint() != null && t.getHint().length() > 0) {
                parts.add("hint=" + quote(t.getHint()));
            }
        }
        if (v instanceof CompoundButton) {
            parts.add(((CompoundButton) v).isChecked() ? "[on]" : "[off]");
        } else if (v instanceof NumberPicker) {
            NumberPicker p = (NumberPicker) v;
            String[] shown = p.getDisplayedValues();
            parts.add("value=" + p.getValue() + (shown != null && p.getValue() - p.getMinValue() < shown.length ? " " + quote(shown[p.getValue() - p.getMinValue()]) : "")
                    + " (" + p.getMinValue() + ".." + p.getMaxValue() + ")");
        } else if (v instanceof ProgressBar && !((ProgressBar) v).isIndeterminate()) {
            parts.add("progress=" + ((ProgressBar) v).getProgress() + "/" + ((ProgressBar) v).getMax());
        } else if (v instanceof ImageView && ((ImageView) v).getDrawable() != null) {
            parts.add(drawableName((ImageView) v));
            say = true;
        } else if (v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() != null) {
            parts.add("rows=" + ((AdapterView<?>) v).getAdapter().getCount());
        }
        if (v.getAlpha() < 1f) {
            parts.add(String.format(Locale.ROOT, "alpha=%.2f", v.getAlpha()));
        }
        if (!v.isEnabled()) {
            parts.add("[disabled]");
        }
        return say ? String.join(" ", parts) : null;
    }

    private static boolean framework(View v) {
        try {
            return "android".equals(v.getResources().getResourcePackageName(v.getId()));
        } catch (Resources.NotFoundException e) {
            return false;
        }
    }

    static String idName(View v) {
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (Resources.NotFoundException e) {
            return "#" + Integer.toHexString(v.getId());
        }
    }

    private static String drawableName(ImageView v) {
        Drawable d = v.getDrawable();
        int id = Shadow.<ShadowDrawable>extract(d).getCreatedFromResId();
        if (id <= 0) {
            id = ReflectionHelpers.getField(v, "mResource");
        }
        try {
            return id > 0 ? "@" + v.getResources().getResourceTypeName(id) + "/" + v.getResources().getResourceEntryName(id) : d.getClass().getSimpleName();
        } catch (Resources.NotFoundException e) {
            return d.getClass().getSimpleName();
        }
    }

    static String quote(CharSequence s) {
        return "\"" + s.toString().replace("\n", "\\n") + "\"";
    }

    /**
     * 見えている view を探す: id の名前、文字、または contentDescription が同じもの（なければ文字を含むもの）。
     * "名前#n" は n 番目（0 から）の一致。いちばん手前の窓（ダイアログがあればそれ）だけを探す。見つからなければ null。
     */
    public static View find(Activity activity, String target) {
        List<View> windows = windows(activity);
        return find(windows.get(windows.size() - 1), target);
    }

    /** この窓（の根の view）の中で探す。 */
    public static View find(View window, String target) {
        int nth = 0;
        int hash = target.lastIndexOf('#');
        if (hash > 0 && target.substring(hash + 1).matches("\\d+")) {
            nth = Integer.parseInt(target.substring(hash + 1));
            target = target.substring(0, hash);
        }
        for (boolean exact : new boolean[]{true, false}) {
            List<View> found = new ArrayList<>();
            collect(window, target, exact, found);
            if (found.size() > nth) {
                return found.get(nth);
            }
        }
        return null;
    }

    private static void collect(View v, String target, boolean exact, List<View> out) {
        if (v.getVisibility() != View.VISIBLE || hidden(v)) {
            return;
        }
        String text = v instanceof TextView ? ((TextView) v).getText().toString().trim() : "";
        String desc = v.getContentDescription() == null ? "" : v.getContentDescription().toString();
        if (exact ? (v.getId() != View.NO_ID && idName(v).equals(target)) || text.equals(target) || desc.equals(target)
                : !text.isEmpty() && text.contains(target)) {
            out.add(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), target, exact, out);
            }
        }
    }

    /** 見えている（大きさがあり窓に付いた）SurfaceView。 */
    public static List<SurfaceView> surfaces(View root) {
        List<SurfaceView> out = new ArrayList<>();
        addSurfaces(root, out);
        return out;
    }

    private static void addSurfaces(View v, List<SurfaceView> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof SurfaceView && v.isAttachedToWindow() && v.getWidth() > 0 && v.getHeight() > 0) {
            out.add((SurfaceView) v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                addSurfaces(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** 画面（アクティビティの窓と SurfaceView の絵、暗くした上に重ねたダイアログ）を PNG にする。 */
    public static void shot(Activity activity, File file) throws IOException {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        for (SurfaceView s : surfaces(decor)) {
            // Surface frames are painted over the window's own drawing here, whereas Android
            // composites a SurfaceView's surface behind its window unless it is set on top.
            Bitmap frame = PhoneSurfaceView.holderOf(s).frame();
            if (frame != null) {
                int[] r = rect(s);
                synchronized (PhoneSurfaceView.holderOf(s)) {
                    canvas.drawBitmap(frame, r[0], r[1], null);
                }
            }
        }
        for (Dialog d : dialogs(activity)) {
            View w = d.getWindow().getDecorView();
            canvas.drawColor(0x99000000);
            canvas.save();
            // Each dialog is drawn centred on the bitmap, whereas Android places a dialog window
            // by its layout gravity and offsets.
            canvas.translate((bitmap.getWidth() - w.getWidth()) / 2f, (bitmap.getHeight() - w.getHeight()) / 2f);
            w.draw(canvas);
            canvas.restore();
        }
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
