/*
 * Slides setting fragments horizontally by the container width that subclasses report. On open,
 * the entering view comes in from the right and the leaving view exits left; on close, the
 * directions reverse. Other transits use the default animator.
 */
package com.valtelin.jp.gum.common.fragment;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Fragment;
import android.app.FragmentTransaction;

public abstract class AbstractSettingFragment extends Fragment {
    public abstract int getContainerWidth();

    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        if (transit == FragmentTransaction.TRANSIT_FRAGMENT_OPEN) {
            if (enter) {
                // Example with width 1080: the entering view's x runs from 1080 to 0, while the
                // leaving view's x runs from 0 to -1080.
                return ObjectAnimator.ofFloat(getView(), "x", new float[]{getContainerWidth(), 0});
            } else {
                return ObjectAnimator.ofFloat(getView(), "x", new float[]{0, -getContainerWidth()});
            }
        } else if (transit == FragmentTransaction.TRANSIT_FRAGMENT_CLOSE) {
            if (enter) {
                return ObjectAnimator.ofFloat(getView(), "x", new float[]{-getContainerWidth(), 0});
            } else {
                return ObjectAnimator.ofFloat(getView(), "x", new float[]{0, getContainerWidth()});
            }
        }

        return super.onCreateAnimator(transit, enter, nextAnim);
    }
}
