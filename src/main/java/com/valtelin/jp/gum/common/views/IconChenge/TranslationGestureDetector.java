/*
 * Turns touch events into panning by following the average position of all touching fingers.
 * ACTION_DOWN sets the baseline and calls onTranslationBegin. Each move reports the change of that
 * average since the previous event through onTranslation, and UP/CANCEL call onTranslationEnd.
 * Adding or lifting a finger only resets the baseline in mX/mY without reporting, so the changing
 * average does not turn into a sudden movement.
 */
package com.valtelin.jp.gum.common.views.IconChenge;

import android.view.MotionEvent;

/**
 * 移動（パン）ジェスチャーの検出
 * 触れている指全部の中心点の移動量をリスナーへ通知する。
 */
public class TranslationGestureDetector {

    private TranslationGestureListener mListener;

    private boolean mInProgress = false;
    private float mX;
    private float mY;
    private float mDeltaX;
    private float mDeltaY;

    public TranslationGestureDetector(TranslationGestureListener listener) {
        mListener = listener;
    }

    /**
     * 前回のイベントからの X 方向の移動量
     */
    public float getDeltaX() {
        return mDeltaX;
    }

    /**
     * 前回のイベントからの Y 方向の移動量
     */
    public float getDeltaY() {
        return mDeltaY;
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                setCenter(event, -1);
                mDeltaX = 0;
                mDeltaY = 0;
                mInProgress = true;
                mListener.onTranslationBegin(this);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // 指の数が変わると中心点が飛ぶので、基準だけ取り直す
                setCenter(event, -1);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // 離れる指を除いて基準を取り直す
                setCenter(event, event.getActionIndex());
                break;
            case MotionEvent.ACTION_MOVE:
                if (mInProgress) {
                    float x = mX;
                    float y = mY;
                    setCenter(event, -1);
                    // Example: the center moving from (100,100) to (110,95) reports a delta of 10
                    // and -5.
                    mDeltaX = mX - x;
                    mDeltaY = mY - y;
                    mListener.onTranslation(this);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mInProgress) {
                    mInProgress = false;
                    mListener.onTranslationEnd(this);
                }
                break;
        }
        return true;
    }

    /**
     * skipIndex 以外の指の中心点を mX, mY に入れる
     */
    private void setCenter(MotionEvent event, int skipIndex) {
        float sumX = 0;
        float sumY = 0;
        int count = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i == skipIndex) {
                continue;
            }
            sumX += event.getX(i);
            sumY += event.getY(i);
            count++;
        }
        // If the only pointer is the skipped one, count stays 0 and the old center is kept,
        // avoiding a division by zero.
        if (count > 0) {
            mX = sumX / count;
            mY = sumY / count;
        }
    }
}
