/*
 * Single callback; SettingsAccountFragment calls it when its page closes without a target.
 */
package com.valtelin.jp.gum.common.fragment;

/**
 * 各Fragmentから設定画面に戻るコールバックインターフェース.
 */
public interface OnSettingBackClickListener {
    void onBackClickListener();
}
