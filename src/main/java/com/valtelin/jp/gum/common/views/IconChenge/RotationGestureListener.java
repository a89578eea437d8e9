/*
 * Empty rotation callbacks for begin, progress and end, so subclasses override only the hooks they
 * need.
 */
package com.valtelin.jp.gum.common.views.IconChenge;

public class RotationGestureListener {
  public void onRotation(RotationGestureDetector rotationDetector) {
  }
  public void onRotationBegin(RotationGestureDetector rotationDetector) {
  }
  public void onRotationEnd(RotationGestureDetector rotationDetector) {
  }
}
