/*
 * Fills a horizontal bar image in proportion to a 0–100 score on its own surface thread.
 * updateData sets the score, and surfaceChanged loads both bar bitmaps and scales them to the view
 * size. The draw loop runs between surfaceCreated and surfaceDestroyed or stopDraw. On each frame
 * it clears to white and draws the bitmap clipped to a round-ended shape as wide as the score. As
 * in the graph view, the loop runs only while the thread field refers to it.
 */
package play.gum.mouthcheck.MouthCheckView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.valtelin.jp.gum.common.R;

public class IndicatorView extends SurfaceView implements Runnable,SurfaceHolder.Callback {

    private SurfaceHolder surfaceHolder;
    private Paint paint;
    private float  stageW, stageH;
    private volatile Thread thread;
    private boolean isSurfaceCreated = false;
    private Bitmap indicatorBmp, indicatorMaskBmp;
    private int score;


    public IndicatorView(Context context) {
        super(context);
        this.surfaceHolder =  this.getHolder();
        this.surfaceHolder.setFormat(PixelFormat.TRANSLUCENT);
        this.surfaceHolder.addCallback(this);
        this.paint = new Paint();
        this.score = 0;
    }


    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        this.stageW = width;
        this.stageH = height;
        // Decoded again on every size change; until the first call the bitmaps are null and frames
        // show only the white background.
        Bitmap indicatorBmpOriginal = BitmapFactory.decodeResource(this.getResources(), R.drawable.check_result_indicator);
        this.indicatorBmp = Bitmap.createScaledBitmap(indicatorBmpOriginal, width, height, false);

        Bitmap indicatorMaskBmpOriginal = BitmapFactory.decodeResource(this.getResources(), R.drawable.check_result_indicator_mask);
        this.indicatorMaskBmp = Bitmap.createScaledBitmap(indicatorMaskBmpOriginal, width, height, false);
    }

    public void surfaceCreated(SurfaceHolder holder) {
        this.isSurfaceCreated = true;
        //無限ループによるメインループ構築
        this.thread = new Thread(this);
        this.thread.start();
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        //無限ループによるメインループを停止
        this.isSurfaceCreated = false;
        this.thread = null;
    }

    public void run() {
        while (this.thread == Thread.currentThread()) {
            drawGraph();
        }
    }

    public void stopDraw(){
        this.thread = null;
    }

    /**
     * Starts the loop again after stopDraw while the surface stays; without a surface,
     * surfaceCreated starts it.
     */
    public void startDraw(){
        if (this.isSurfaceCreated && this.thread == null) {
            this.thread = new Thread(this);
            this.thread.start();
        }
    }

    /**
     * Read by the draw thread on its next frame; values above 100 widen the clip past the view
     * edge.
     */
    public void updateData(int num){
        this.score = num;
    }

    public void resetData(){
        this.score = 0;
    }


    //繰り返し実行されるメインループ
    private void drawGraph() {
        Canvas canvas = surfaceHolder.lockCanvas();
        if (canvas == null) {
            return;
        }

        //背景表示
        canvas.drawColor(Color.WHITE, PorterDuff.Mode.SRC);

        if(this.indicatorBmp != null && this.indicatorMaskBmp != null ){
            // Bar length as a share of the width: width 600 and score 50 give 300 px.
            float barWidth = (float)Math.floor(this.stageW * this.score / 100);
            float clipCircleRadius = this.stageH * 0.5f;
            Path clipingPath = new Path();
            // A circle of half the height, with its right edge at barWidth, plus a rectangle from
            // -radius up to the circle's centre, gives a bar with a rounded right end. At score 0
            // the circle lies wholly left of the view, so nothing shows.
            clipingPath.addCircle(barWidth-clipCircleRadius, clipCircleRadius, clipCircleRadius, Path.Direction.CW);
            clipingPath.addRect(-clipCircleRadius,0,barWidth-clipCircleRadius,this.stageH,Path.Direction.CW);
            canvas.clipPath(clipingPath);
            canvas.drawBitmap(this.indicatorBmp,0,0, this.paint);
        }

        // ロックを解除して描画！
        this.surfaceHolder.unlockCanvasAndPost(canvas);
    }

}
