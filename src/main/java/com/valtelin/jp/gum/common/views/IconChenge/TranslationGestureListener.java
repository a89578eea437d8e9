/*
 * Empty translation callbacks for begin, progress and end; a subclass overrides only the hooks it
 * needs.
 */
package com.valtelin.jp.gum.common.views.IconChenge;

public class TranslationGestureListener{
  public void onTranslation(TranslationGestureDetector translationDetector) {
  }
  public void onTranslationBegin(TranslationGestureDetector translationDetector) {
  }
  public void onTranslationEnd(TranslationGestureDetector translationDetector) {
  }
}
