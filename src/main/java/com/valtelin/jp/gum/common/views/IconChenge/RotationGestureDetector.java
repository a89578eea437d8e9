/*
 * Turns raw multi-touch events into a two-finger rotation. A second finger going down stores the
 * angle of the line through the first two pointers as the baseline and calls onRotationBegin. Each
 * move recomputes that angle, stores the wrapped difference from the previous event and calls
 * onRotation, during which the listener reads the delta and midpoint through the getters. Dropping
 * below two fingers, or UP/CANCEL, calls onRotationEnd. mAngle carries the previous angle from one
 * event to the next.
 */
package com.valtelin.jp.gum.common.views.IconChenge;

import android.view.MotionEvent;

/**
 * 回転ジェスチャーの検出
 * 2本の指を結ぶ線の角度の変化（度）と、2本の指の中点をリスナーへ通知する。
 */
public class RotationGestureDetector {

    private RotationGestureListener mListener;

    private boolean mInProgress = false;
    /**
     * Angle of the finger line at the last processed event, in degrees within atan2's range of
     * -180 to 180.
     */
    private float mAngle;
    private float mDeltaAngle;
    private float mFocusX;
    private float mFocusY;

    public RotationGestureDetector(RotationGestureListener listener) {
        mListener = listener;
    }

    /**
     * 前回のイベントからの回転角度（度、時計回りが正）
     */
    public float getDeltaAngle() {
        return mDeltaAngle;
    }

    /**
     * 回転の中心（2本の指の中点）の X
     */
    public float getFocusX() {
        return mFocusX;
    }

    /**
     * 回転の中心（2本の指の中点）の Y
     */
    public float getFocusY() {
        return mFocusY;
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() >= 2) {
                    // 指の組み合わせが変わるので、基準の角度を取り直す
                    setAngle(event, -1);
                    if (!mInProgress) {
                        mDeltaAngle = 0;
                        mInProgress = true;
                        mListener.onRotationBegin(this);
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mInProgress && event.getPointerCount() >= 2) {
                    float angle = mAngle;
                    setAngle(event, -1);
                    // Example of wrapping across the ±180 boundary: from 170 to -170 the raw
                    // difference is -340, which becomes +20, a small clockwise turn.
                    float delta = mAngle - angle;
                    // -180〜180度に収める
                    if (delta > 180) {
                        delta -= 360;
                    } else if (delta < -180) {
                        delta += 360;
                    }
                    mDeltaAngle = delta;
                    mListener.onRotation(this);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                if (mInProgress) {
                    // During ACTION_POINTER_UP the lifting finger is still counted, hence the -1;
                    // two fingers down with one lifting leaves 1, which ends the rotation.
                    if (event.getPointerCount() - 1 < 2) {
                        mInProgress = false;
                        mListener.onRotationEnd(this);
                    } else {
                        // With three or more fingers, the baseline is rebuilt without the lifting
                        // finger so that the next move does not jump to a different finger pair.
                        setAngle(event, event.getActionIndex());
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mInProgress) {
                    mInProgress = false;
                    mListener.onRotationEnd(this);
                }
                break;
        }
        // Always consumes the event, whether or not a rotation is in progress.
        return true;
    }

    /**
     * skipIndex 以外の最初の2本の指から角度と中点を取る
     */
    private void setAngle(MotionEvent event, int skipIndex) {
        int first = -1;
        int second = -1;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i == skipIndex) {
                continue;
            }
            if (first < 0) {
                first = i;
            } else {
                second = i;
                break;
            }
        }
        // With fewer than two usable pointers, the previous angle and focus are kept unchanged.
        if (second < 0) {
            return;
        }
        float x1 = event.getX(first);
        float y1 = event.getY(first);
        float x2 = event.getX(second);
        float y2 = event.getY(second);
        // Screen y grows downward, so an increasing atan2 angle looks clockwise on screen.
        mAngle = (float) Math.toDegrees(Math.atan2(y2 - y1, x2 - x1));
        mFocusX = (x1 + x2) / 2;
        mFocusY = (y1 + y2) / 2;
    }
}
