/*
 * Draws a scrolling line graph of the most recent float samples on its own surface thread. Callers
 * append values with updateData from any thread into a synchronized list. The draw loop starts
 * when the surface is created and ends when it is destroyed or when stopDraw runs. On each frame
 * it trims the list to the newest 64 values and strokes them left to right over three horizontal
 * guide lines. surfaceChanged supplies the size and centre line that getLineY maps values against,
 * and setColor changes the line colour from the next frame on.
 */
package play.gum.mouthcheck.MouthCheckView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GraphView extends SurfaceView implements Runnable,SurfaceHolder.Callback {

    private SurfaceHolder surfaceHolder;
    private Paint linePaint, bgLinePaint, shadowLinePaint;
    private float baseY, baseRange;
    private int viewMargin = 30;
    private float stageW, stageH;
    /**
     * Volatile so that setting it to null from the UI thread is seen by the draw thread, whose
     * loop runs only while this field refers to it.
     */
    private volatile Thread thread;
    private boolean isSurfaceCreated = false;

    private int yArrayNum = 0;
    private List<Float> yArray;

    public GraphView(Context context) {
        super(context);
        init();
    }

    private void init() {
        surfaceHolder =  this.getHolder();
        surfaceHolder.setFormat(PixelFormat.TRANSLUCENT);
        surfaceHolder.addCallback(this);

        //描画設定は一度だけ実施
        linePaint = new Paint();
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(14);
        linePaint.setStrokeCap(Paint.Cap.ROUND);

        shadowLinePaint = new Paint();
        shadowLinePaint.setStyle(Paint.Style.STROKE);
        shadowLinePaint.setStrokeWidth(28);
        shadowLinePaint.setColor(Color.argb(50,163,163,163));
        shadowLinePaint.setStrokeCap(Paint.Cap.ROUND);

        bgLinePaint = new Paint();
        bgLinePaint.setStrokeWidth(6);
        bgLinePaint.setColor(Color.rgb(206,206,206));
        bgLinePaint.setStyle(Paint.Style.STROKE);

        // Shared by the stream or tutorial, which append, and the draw loop, which trims and reads.
        yArray = Collections.synchronizedList(new ArrayList<Float>());
    }


    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        this.stageW = width;
        this.stageH = height;
        // baseY is the vertical centre and baseRange is half of it, so the guide lines sit at a
        // quarter, half and three quarters of the height. For example, height 800 gives baseY 400
        // and baseRange 200, with lines at 200, 400 and 600. height/2 is integer division, so an
        // odd height is rounded down first.
        this.baseY = Math.round(height/2);
        this.baseRange = (float)(this.baseY*0.5);
    }

    public void surfaceCreated(SurfaceHolder holder) {
        isSurfaceCreated = true;
        //無限ループによるメインループ構築
        thread = new Thread(this);
        thread.start();
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        //無限ループによるメインループを停止
        isSurfaceCreated = false;
        thread = null;
    }

    public void run() {
        // Each pass draws one frame; once thread is replaced or nulled, the old loop finishes its
        // current frame and then ends.
        while (thread == Thread.currentThread()) {
            drawGraph();
        }
    }

    public void stopDraw(){
        thread = null;
    }

    /**
     * Starts the loop again after stopDraw while the surface stays; without a surface,
     * surfaceCreated starts it.
     */
    public void startDraw(){
        if (isSurfaceCreated && thread == null) {
            thread = new Thread(this);
            thread.start();
        }
    }

    public void setColor(int r, int g, int b){
        //線のカラーを設定
        linePaint.setColor(Color.argb(122, r, g, b));
    }


    //繰り返し実行されるメインループ
    private void drawGraph() {
        Canvas canvas = surfaceHolder.lockCanvas();
        // No canvas is available while the surface is not ready, so the frame is skipped and the
        // loop calls again at once.
        if (canvas == null) {
            return;
        }

        //背景およびライン表示
        canvas.drawColor(Color.rgb(243, 243, 243), PorterDuff.Mode.SRC);
        canvas.drawLine(viewMargin,baseY,stageW-viewMargin,baseY,bgLinePaint);

        canvas.drawLine(viewMargin,baseY+baseRange,stageW-viewMargin,baseY+baseRange,bgLinePaint);
        canvas.drawLine(viewMargin,baseY-baseRange,stageW-viewMargin,baseY-baseRange,bgLinePaint);

        if (yArray.size() > 0) {
            //64個を超えて登録されていたら古いものから削除
            synchronized (yArray) {
                while (yArray.size() > 64) {
                    yArray.remove(0);
                }
            }

            //描画する線をpathにて作成、描画
            yArrayNum = yArray.size();
            Path path = new Path();
            Path shawdowPath = new Path();
            float shadowOffset = 10.0f;
            // Spreads the points evenly between the margins: width 1000 with 64 samples gives 940
            // / 63 ≈ 14.9 px per step. With one sample the loop below does not run, so only the
            // start point is set.
            float lineInterval = (stageW - viewMargin *2) / (yArrayNum - 1);
            // The reads happen outside the lock, so if resetData clears the list mid-frame, get
            // throws; the start then falls back to the centre line and the error is logged.
            try {
                shawdowPath.moveTo(viewMargin, getLineY(yArray.get(0)) + shadowOffset);
                path.moveTo(viewMargin, getLineY(yArray.get(0)));
            }catch(Exception e){
                path.moveTo(viewMargin, baseY);
                Log.e("ERROR",e.toString());
            }

            for (int i = 1; i < yArrayNum; i++) {
                try {
                    float value = yArray.get(i);
                    shawdowPath.lineTo(lineInterval * i + viewMargin, getLineY(value) + shadowOffset);
                    path.lineTo(lineInterval * i + viewMargin, getLineY(value));
                } catch (Exception e) {
                    Log.e("ERROR", "Null of index:" + i);
                    Log.e("ERROR", e.toString());
                }
            }
            // The shadow is drawn first, 10 px lower and twice as wide, so the coloured line is
            // painted on top of it.
            canvas.drawPath(shawdowPath, shadowLinePaint);
            canvas.drawPath(path, linePaint);
        }

        // ロックを解除して描画！
        surfaceHolder.unlockCanvasAndPost(canvas);
    }


    /**
     * Scales a sample to a y coordinate of 0.4 × baseRange per unit around baseY, clamped to ±2 ×
     * baseRange, which equals baseY, so the result stays between 0 and about the height. With
     * baseRange 200, value 1 gives 480 and value 30 clamps to 800. Positive values go downward
     * because canvas y grows down.
     */
    private float getLineY(float value){
        //加速度値をもとに表示用Y座標を返す
        float num = (float)(this.baseRange * value * 0.4);//0.4は現状係数

        if(num > this.baseRange*2){
            num = this.baseRange*2;
        }else if(num < -this.baseRange*2){
            num = -this.baseRange*2;
        }
        return this.baseY+num;

    }

    //更新する場合、ArrayListに加速度のY値をアップデートする
    public void updateData(float y){
        // Called from the streaming callback thread as well as the UI thread; the list grows until
        // the next frame trims it.
        yArray.add(y);
    }

    public void resetData(){
        yArray.clear();
    }

}
