package com.valtelin.jp.gum.common.fragment;

/**
 * メニュー機能を提供するインターフェースクラス.
 */
public interface OnMenuClickListener {
    // メニュークリック時のコールバック
    void onMenuClick();

    // メニューがオープンしているか
    boolean IsOpenMenu();

    // アニメーション中か
    boolean IsAnimation();
}
