/*
 * Reports whether the app is in the background from a count that onActivityStarted raises and
 * onActivityStopped lowers. The constructor publishes itself in a static field so that the static
 * isBackGround can read that count without a reference. The other lifecycle callbacks are empty.
 */
package com.valtelin.jp.gum.common.Handler;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.valtelin.jp.gum.common.Utils.L;

/**
 * アプリがバックグラウンドかどうかを判定するためのActivityLifecycleCallbacks。
 * 表示中(onStart～onStop)のActivityの数を数え、0ならバックグラウンドとします。
 * Activityの切り替え中は次のActivityのonStartが前のActivityのonStopより先に来るので、
 * 切り替え中にバックグラウンドと判定されることはありません。
 * GumApplication.onCreateで登録します。登録した最後のインスタンスの値を使います。
 */
public class MyLifecycleHandler implements Application.ActivityLifecycleCallbacks {

    /**
     * Overwritten by each new instance, so isBackGround reads only the newest handler's count.
     */
    private static MyLifecycleHandler sInstance = null;

    /** 表示中のActivityの数 (UIスレッドで更新、他スレッドからも読む) */
    private volatile int mStartedCount = 0;

    public MyLifecycleHandler() {
        sInstance = this;
    }

    /**
     * バックグラウンドかどうか
     *
     * @return 表示中のActivityが無い(または未登録の)時true
     */
    public static boolean isBackGround() {
        MyLifecycleHandler handler = sInstance;
        // The volatile count is copied through a local handler so that one consistent instance is
        // read. A count of zero or below, or no instance yet, both give true.
        return handler == null || handler.mStartedCount <= 0;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Start and stop come in pairs per activity, so the count returns to 0 once every activity
        // is stopped.
        mStartedCount++;
        L.d(String.format("onActivityStarted %s => %d", activity.getClass().getSimpleName(), mStartedCount));
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        mStartedCount--;
        L.d(String.format("onActivityStopped %s => %d", activity.getClass().getSimpleName(), mStartedCount));
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
