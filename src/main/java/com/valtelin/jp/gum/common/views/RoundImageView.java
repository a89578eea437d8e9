/*
 * Draws the image clipped to a circle inscribed in the padded content area, or a solid color
 * circle when there is no drawable and setColorResource was called. Clipping draws the normal
 * ImageView content into an offscreen layer, then paints a circle with DST_IN so that only pixels
 * under the circle survive when the layer is restored.
 */
package com.valtelin.jp.gum.common.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 丸く表示する ImageView
 * 画像が無い時は setColorResource で指定した色の丸を表示する。
 */
public class RoundImageView extends ImageView {

    private Paint mMaskPaint;
    private Paint mColorPaint;
    private boolean mHasColor = false;

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mMaskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mMaskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

        mColorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    /**
     * 画像を外し、指定した色で丸を塗る
     * @param resId 色のリソースID
     */
    public void setColorResource(int resId) {
        mColorPaint.setColor(getResources().getColor(resId));
        mHasColor = true;
        // Clearing the drawable sends onDraw down the color branch; setting a drawable later shows
        // the image again.
        setImageDrawable(null);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int width = getWidth() - left - getPaddingRight();
        int height = getHeight() - top - getPaddingBottom();
        float cx = left + width / 2f;
        float cy = top + height / 2f;
        // Uses the shorter side; for example, a 100x80 content area gives radius 40.
        float radius = Math.min(width, height) / 2f;

        if (getDrawable() == null) {
            // With no drawable and no color chosen, nothing is drawn.
            if (mHasColor) {
                canvas.drawCircle(cx, cy, radius, mColorPaint);
            }
            return;
        }

        // 画像を描いた後、丸の外側を消す
        int saveCount = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
        super.onDraw(canvas);
        canvas.drawCircle(cx, cy, radius, mMaskPaint);
        canvas.restoreToCount(saveCount);
    }
}
