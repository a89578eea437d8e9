/*
 * Shows a half-transparent snapshot of a dragged list item in its own window and moves it
 * vertically with the finger. startDrag records the touch point and the item's position, renders
 * the item into a bitmap and adds the window. doDrag moves the window and stopDrag removes it. The
 * dragging flag keeps addView and removeView paired: moves or stops outside a drag are ignored,
 * and a second startDrag ends the previous drag first.
 */
package com.valtelin.jp.mouthnews.View;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.valtelin.jp.gum.common.Utils.L;

/**
 * <PopUpView for ListView drag>
 * startDrag  : PopupView Start
 * doDrag     : PopupView Move
 * stopDrag   : PopupView Stop
 */
public class PopupView extends ImageView {

    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;

    /**
     * Touch coordinates at drag start, used as the origin for later moves.
     */
    private int baseX;
    private int baseY;

    private boolean dragging = false;
    /**
     * The item's top-left in window coordinates; only index 1 (y) is read.
     */
    private int[] itemLocation = new int[2];

    private final static int Y_GAP = 20;

    private static final Bitmap.Config DRAG_BITMAP_CONFIG = Bitmap.Config.ARGB_8888;
    private static final int BACKGROUND_COLOR = Color.argb(128, 255, 255, 255);

    public PopupView(Context context) {
        super(context);
        windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        initLayoutParams();
    }

    public void startDrag(int x, int y, View view) {

        if (dragging) {
            // Removing the window first avoids adding this view to the window manager again while
            // it is still attached.
            stopDrag();
        }

        baseX = x;
        baseY = y;

        L.i("PopUpView : start drag x:" + x + " y:" + y);

        // Must run before updateLayoutParams, which reads this location.
        view.getLocationInWindow(itemLocation);

        setBitmap(view);
        updateLayoutParams(x, y);
        windowManager.addView(this, layoutParams);
        dragging = true;
    }


    /**
     * X Y実座標により 移動
     */
    public void doDrag(int x, int y) {
        if (dragging) {
            updateLayoutParams(x, y);
            windowManager.updateViewLayout(this, layoutParams);
        }
    }

    /**
     * ドラッグ中であればPopupViewを取り除く
     */
    public void stopDrag() {
        if (dragging) {
            windowManager.removeView(this);
            dragging = false;
        }
    }

    /**
     * Viewからbitmapを作成してセットする
     */
    private void setBitmap(View view) {
        // The view must already be laid out, because createBitmap rejects a zero width or height.
        Bitmap bm = Bitmap.createBitmap(view.getWidth(), view.getHeight(), DRAG_BITMAP_CONFIG);

        // Canvasにセットする
        Canvas canvas = new Canvas();
        canvas.setBitmap(bm);
        view.draw(canvas);

        // イメージをセットする
        this.setImageBitmap(bm);

        this.setBackgroundColor(BACKGROUND_COLOR);
        // An int argument resolves to ImageView's image-alpha overload, so the snapshot is drawn
        // at about half opacity over the half-white background.
        this.setAlpha(128);
    }

    private void initLayoutParams() {
        // LayoutParamsを作成
        layoutParams = new WindowManager.LayoutParams();

        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        // Not touchable and not focusable, so touches and keys keep going to the list underneath;
        // the screen also stays on while the popup is shown.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.windowAnimations = 0;
    }

    private void updateLayoutParams(int x, int y) {
        // 座標指定（指の座標から少しずらす）
        layoutParams.x = 0;
        // x stays at the left edge and the x argument is ignored. y follows the finger's offset
        // from the start: item at 400, start at 420 and finger at 470 give 400+470-420-20 = 430,
        // which is 20 pixels above the moved item.
        layoutParams.y = itemLocation[1] + y - baseY - Y_GAP;
    }
}
