/*
 * Caches the loader's latest result so that restarting it redelivers that result instead of
 * loading again. deliverResult stores the data, onStartLoading replays or forces a load,
 * onStopLoading cancels, and onReset stops and then drops the cache.
 */
package com.valtelin.jp.mouthnews.http.loader;

import android.content.AsyncTaskLoader;
import android.content.Context;

/**
 * AsyncTaskLoaderの基底クラス。
 * 結果を保持し、再開時は保持した結果をそのまま返します。サブクラスはloadInBackgroundだけ実装します。
 */
public abstract class AbstractAsyncTaskLoader<D> extends AsyncTaskLoader<D> {

    /** 読み込み結果 */
    private D mResult;

    /**
     * コンストラクタ
     *
     * @param context Context (getContext()ではApplicationContextになります)
     */
    public AbstractAsyncTaskLoader(Context context) {
        super(context);
    }

    /**
     * 結果を保持して、開始中なら配信します。リセット後の結果は捨てます。
     *
     * @param data 結果
     */
    @Override
    public void deliverResult(D data) {
        // A result that arrives after reset is dropped without being cached, so a reset loader
        // holds nothing.
        if (isReset()) {
            return;
        }
        mResult = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    /**
     * 保持した結果があれば配信し、無いか内容が変わっていれば読み込みます。
     */
    @Override
    protected void onStartLoading() {
        if (mResult != null) {
            deliverResult(mResult);
        }
        // A load runs when nothing is cached or a content change was signalled; takeContentChanged
        // also clears that flag, so one change causes one reload.
        if (takeContentChanged() || mResult == null) {
            forceLoad();
        }
    }

    /**
     * 実行中の読み込みを取り消します。
     */
    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    /**
     * 読み込みを止めて保持した結果を捨てます。
     */
    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        mResult = null;
    }
}
