/*
 * Shows a photo under a darkened mask with a circular window and lets the user pan, pinch and
 * rotate it. The three gesture detectors all post-concatenate screen-space transforms onto the one
 * shared mMatrix, and drawSurface redraws with it after every touch event. init and surfaceChanged
 * may come in either order; fitBitmap resets the matrix once both the bitmap and the surface size
 * are known. clipIcon reuses the same matrix and circle geometry to render the inside of the
 * circle into an ICON_SIZE square.
 */
package com.valtelin.jp.gum.common.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.valtelin.jp.gum.common.Utils.L;
import com.valtelin.jp.gum.common.views.IconChenge.RotationGestureDetector;
import com.valtelin.jp.gum.common.views.IconChenge.RotationGestureListener;
import com.valtelin.jp.gum.common.views.IconChenge.TranslationGestureDetector;
import com.valtelin.jp.gum.common.views.IconChenge.TranslationGestureListener;

/**
 * アイコン編集用ビュー
 * 写真を移動・回転・拡大縮小し、中央の丸枠の中をアイコンとして切り出す。
 */
public class IconSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    /** 切り出すアイコンの一辺（px） */
    private static final int ICON_SIZE = 300;
    /** 丸枠の直径のビューの短辺に対する割合 */
    private static final float CIRCLE_RATIO = 0.9f;

    /**
     * Stays null until init decodes a photo, and remains null if decoding fails.
     */
    private Bitmap mBitmap;
    /**
     * Maps bitmap pixels to view coordinates; used by both drawSurface and clipIcon.
     */
    private Matrix mMatrix = new Matrix();

    /**
     * Zero until the first surfaceChanged; drawing and fitting are deferred while it is zero.
     */
    private int mWidth = 0;
    private int mHeight = 0;
    private float mCenterX;
    private float mCenterY;
    /**
     * For example, a 1080x1920 surface gives 1080 * 0.9 / 2 = 486 px.
     */
    private float mRadius;

    private Paint mBitmapPaint;
    private Paint mMaskPaint;
    private Paint mFramePaint;

    private ScaleGestureDetector mScaleDetector;
    private RotationGestureDetector mRotationDetector;
    private TranslationGestureDetector mTranslationDetector;

    public IconSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);

        getHolder().addCallback(this);

        mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

        // 丸枠の外側を暗くする
        mMaskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // ARGB black with 0x99 alpha, so the photo stays faintly visible outside the circle.
        mMaskPaint.setColor(0x99000000);

        mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mFramePaint.setColor(Color.WHITE);
        mFramePaint.setStyle(Paint.Style.STROKE);
        // A 2 dp stroke, converted to pixels with the screen density.
        mFramePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);

        // ピンチ（拡大縮小）
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = detector.getScaleFactor();
                // Scaling about the pinch focus keeps the point under the fingers fixed.
                mMatrix.postScale(scale, scale, detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });

        // 回転
        mRotationDetector = new RotationGestureDetector(new RotationGestureListener() {
            @Override
            public void onRotation(RotationGestureDetector rotationDetector) {
                // The delta is in degrees since the previous event, applied about the midpoint of
                // the two fingers.
                mMatrix.postRotate(rotationDetector.getDeltaAngle(),
                        rotationDetector.getFocusX(), rotationDetector.getFocusY());
            }
        });

        // 移動
        mTranslationDetector = new TranslationGestureDetector(new TranslationGestureListener() {
            @Override
            public void onTranslation(TranslationGestureDetector translationDetector) {
                mMatrix.postTranslate(translationDetector.getDeltaX(), translationDetector.getDeltaY());
            }
        });
    }

    /**
     * 編集する写真をファイルパスから読み込む
     * @param path 写真のファイルパス
     */
    public void init(String path) {
        L.d("icon path : " + path);

        // 大きい写真はメモリに乗らないので、画面の大きさ程度まで間引いて読み込む
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This pass reads only the image dimensions into outWidth/outHeight without allocating
        // pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        int maxSide = Math.max(dm.widthPixels, dm.heightPixels);
        int sampleSize = 1;
        // Halves again while the halved image would still be at least maxSide. Example: 4000x3000
        // with maxSide 1920 stops at sampleSize 2, decoding about 2000x1500.
        while (options.outWidth / (sampleSize * 2) >= maxSide
                || options.outHeight / (sampleSize * 2) >= maxSide) {
            sampleSize *= 2;
        }

        // New options are needed so that inJustDecodeBounds is false for the real decode.
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        mBitmap = BitmapFactory.decodeFile(path, options);
        // A missing or undecodable file leaves mBitmap null; the view then shows only the mask.
        if (mBitmap == null) {
            L.e("icon decode failed : " + path);
            return;
        }

        // Before the surface has a size, fitting waits for surfaceChanged.
        if (mWidth > 0 && mHeight > 0) {
            fitBitmap();
            drawSurface();
        }
    }

    /**
     * 丸枠の中をアイコンとして切り出す
     * 丸の外側は白。
     * @return ICON_SIZE 四方のアイコン
     */
    public Bitmap clipIcon() {
        // Relies on surfaceChanged having set mRadius; the result is white outside the circle and
        // the photo inside.
        Bitmap icon = Bitmap.createBitmap(ICON_SIZE, ICON_SIZE, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(icon);

        // 丸枠の範囲をアイコンの大きさに合わせる
        float scale = ICON_SIZE / (mRadius * 2);
        canvas.scale(scale, scale);
        // Moves the top-left corner of the circle's bounding square to the origin before scaling,
        // so the circle fills the icon edge to edge.
        canvas.translate(mRadius - mCenterX, mRadius - mCenterY);

        // 丸を描き、その中にだけ写真を描く
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        // The opaque circle works as an alpha mask: SRC_IN keeps the photo only where the circle
        // was drawn.
        canvas.drawCircle(mCenterX, mCenterY, mRadius, paint);
        if (mBitmap != null) {
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(mBitmap, mMatrix, paint);
        }

        // JPEG にすると透明部分が黒くなるので、後ろを白で埋める
        canvas.drawColor(Color.WHITE, PorterDuff.Mode.DST_OVER);

        return icon;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event goes to all three detectors, so a single event can both move and scale the
        // photo.
        mTranslationDetector.onTouchEvent(event);
        mScaleDetector.onTouchEvent(event);
        mRotationDetector.onTouchEvent(event);
        drawSurface();
        return true;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        L.d("surfaceChanged : " + width + "x" + height);

        // 大きさが変わった時だけ丸枠と写真の位置を決め直す
        if (width != mWidth || height != mHeight) {
            mWidth = width;
            mHeight = height;
            mCenterX = width / 2f;
            mCenterY = height / 2f;
            mRadius = Math.min(width, height) * CIRCLE_RATIO / 2f;
            fitBitmap();
        }
        drawSurface();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    /**
     * 写真が丸枠をちょうど覆う大きさで中央に置く
     */
    private void fitBitmap() {
        if (mBitmap == null) {
            return;
        }
        // The larger ratio makes the short side equal the diameter. Example: 2000x1500 with
        // diameter 972 gives max(0.486, 0.648) = 0.648, so the photo becomes 1296x972.
        float scale = Math.max(mRadius * 2 / mBitmap.getWidth(), mRadius * 2 / mBitmap.getHeight());
        // The order matters: center the bitmap on the origin, scale it there, then move it to the
        // circle's center.
        mMatrix.reset();
        mMatrix.postTranslate(-mBitmap.getWidth() / 2f, -mBitmap.getHeight() / 2f);
        mMatrix.postScale(scale, scale);
        mMatrix.postTranslate(mCenterX, mCenterY);
    }

    /**
     * 写真と丸枠を描画する
     */
    private void drawSurface() {
        if (mWidth == 0 || mHeight == 0) {
            return;
        }
        SurfaceHolder holder = getHolder();
        // lockCanvas returns null when the surface is not ready, and the frame is skipped.
        Canvas canvas = holder.lockCanvas();
        if (canvas == null) {
            return;
        }

        canvas.drawColor(Color.BLACK);
        if (mBitmap != null) {
            canvas.drawBitmap(mBitmap, mMatrix, mBitmapPaint);
        }

        // 丸枠の外側
        Path mask = new Path();
        // EVEN_ODD makes the circle a hole in the rectangle, so only the area outside the circle
        // is darkened.
        mask.setFillType(Path.FillType.EVEN_ODD);
        mask.addRect(0, 0, mWidth, mHeight, Path.Direction.CW);
        mask.addCircle(mCenterX, mCenterY, mRadius, Path.Direction.CW);
        canvas.drawPath(mask, mMaskPaint);

        // 丸枠
        canvas.drawCircle(mCenterX, mCenterY, mRadius, mFramePaint);

        holder.unlockCanvasAndPost(canvas);
    }
}
