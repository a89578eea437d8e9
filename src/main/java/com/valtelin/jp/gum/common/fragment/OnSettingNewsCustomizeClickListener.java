/*
 * Declares one void callback taking no arguments and returning nothing.
 */
package com.valtelin.jp.gum.common.fragment;

/**
 * 各Fragmentから設定(トップ)Fragmentにコールバックするインターフェース.
 */
public interface OnSettingNewsCustomizeClickListener {
    void onSettingNewsCustomizeClick();
}
