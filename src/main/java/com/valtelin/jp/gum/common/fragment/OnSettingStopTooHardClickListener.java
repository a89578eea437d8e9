/*
 * One no-argument notification method; implementers decide what happens on it.
 */
package com.valtelin.jp.gum.common.fragment;

/**
 * 設定(「歯磨きを頑張りすぎない」)Fragmentから設定(トップ)Fragmentにコールバックするインターフェース.
 */
public interface OnSettingStopTooHardClickListener {
    void onSettingStopTooHardClick();
}
