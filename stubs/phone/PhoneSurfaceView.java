/*
 * Gives each SurfaceView one holder, whose surface exists only between create(true) and
 * create(false). Its lockCanvas makes callers wait so frames come at most once per 16 ms of wall
 * time, and draws into a bitmap of the view's size. unlockCanvasAndPost swaps that bitmap with the
 * shown frame.
 */
package phone;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * 電話の代役の一部: SurfaceView の surface（Robolectric の holder は canvas を返さない）。<br>
 * Stands in for the display's surfaces: each SurfaceView gets a holder whose surface exists while the
 * phone shows the view (Phone calls surfaceCreated / surfaceChanged / surfaceDestroyed), whose
 * lockCanvas gives a canvas on a bitmap of the view's size at the display's pace (60 frames a second
 * of real time, as a real surface makes a drawing thread wait), and whose last posted frame the
 * screen picture shows. Registered as a shadow of SurfaceView (PhoneRunner adds it).
 */
@Implements(SurfaceView.class)
public class PhoneSurfaceView extends ShadowSurfaceView {

    @RealObject
    private SurfaceView view;
    private Holder holder;

    @Implementation
    @Override
    protected SurfaceHolder getHolder() {
        return holder();
    }

    public Holder holder() {
        if (holder == null) {
            holder = new Holder(view);
        }
        return holder;
    }

    public static Holder holderOf(SurfaceView view) {
        return Shadow.<PhoneSurfaceView>extract(view).holder();
    }

    /** surface の持ち手: コールバック、描く canvas、最後に出した絵。 */
    public static final class Holder implements SurfaceHolder {
        private static final long FRAME_MS = 16;
        private final SurfaceView view;
        private final Set<Callback> callbacks = new CopyOnWriteArraySet<>();
        private volatile boolean created;
        private Bitmap drawing, shown;
        private long next;

        Holder(SurfaceView view) {
            this.view = view;
        }

        public Set<Callback> callbacks() {
            return callbacks;
        }

        public boolean created() {
            return created;
        }

        /** surface を作る（true）か壊す（false）。コールバックを呼ぶ。 */
        public void create(boolean on) {
            if (on == created) {
                return;
            }
            created = on;
            for (Callback cb : callbacks) {
                if (on) {
                    cb.surfaceCreated(this);
                    cb.surfaceChanged(this, PixelFormat.RGBA_8888, view.getWidth(), view.getHeight());
                } else {
                    cb.surfaceDestroyed(this);
                }
            }
        }

        /** 最後に出した絵（なければ null）。 */
        public synchronized Bitmap frame() {
            return shown;
        }

        @Override
        public void addCallback(Callback callback) {
            callbacks.add(callback);
        }

        @Override
        public void removeCallback(Callback callback) {
            callbacks.remove(callback);
        }

        @Override
        public boolean isCreating() {
            return false;
        }

        /**
         * Unlike a real holder, these requests for type, fixed size, format and keep-screen-on
         * have no effect; the canvas always takes the view's own width and height.
         */
        @Override
        public void setType(int type) {
        }

        @Override
        public void setFixedSize(int width, int height) {
        }

        @Override
        public void setSizeFromLayout() {
        }

        @Override
        public void setFormat(int format) {
        }

        @Override
        public void setKeepScreenOn(boolean screenOn) {
        }

        @Override
        public Canvas lockCanvas() {
            return lockCanvas(null);
        }

        @Override
        public Canvas lockCanvas(Rect dirty) {
            long wait;
            synchronized (this) {
                long now = System.currentTimeMillis();
                wait = Math.max(0, next - now);
                next = Math.max(now, next) + FRAME_MS;
            }
            try {
                Thread.sleep(wait);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            int w = view.getWidth(), h = view.getHeight();
            if (!created || w <= 0 || h <= 0) {
                return null;
            }
            synchronized (this) {
                if (drawing == null || drawing.getWidth() != w || drawing.getHeight() != h) {
                    drawing = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                }
                return new Canvas(drawing);
            }
        }

        @Override
        public synchronized void unlockCanvasAndPost(Canvas canvas) {
            Bitmap b = shown;
            shown = drawing;
            drawing = b;
        }

        @Override
        public Rect getSurfaceFrame() {
            return new Rect(0, 0, view.getWidth(), view.getHeight());
        }

        @Override
        public Surface getSurface() {
            // Returns null where a real holder gives its Surface.
            return null;
        }
    }
}
