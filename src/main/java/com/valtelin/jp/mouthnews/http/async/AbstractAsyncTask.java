package com.valtelin.jp.mouthnews.http.async;

import android.content.Intent;
import android.os.AsyncTask;

import com.valtelin.jp.gum.common.Utils.Maps;

import java.util.Map;

/**
 * Async-Task base class with call back observers
 */
public abstract class AbstractAsyncTask<T1, T2, T3> extends AsyncTask<T1, T2, T3> {
    /** Intent result */
    public static final String INTENT_RESULT = "intent_result";
    /** Intent result cancel */
    public static final String INTENT_RESULT_CANCEL = "intent_result_cancel";
    /** Intent result object */
    public static final String INTENT_RESULT_OBJECT = "intent_result_object";
    /** Intent execute class name */
    public static final String INTENT_EXEC_CLASS_NAME = "intent_exec_class_name";

    /** call back list */
    protected final Map<Integer, TaskCallBackIf> observerList = Maps.newEmptyConcurrentHashMap();

    /**
     * CallBackのオブザーバーを設定します。
     *
     * @param callBack オブザーバー
     */
    public void setOnCallbackListener(TaskCallBackIf callBack) {
        // Callbacks are keyed by hashCode, so registering the same one twice keeps one entry, and
        // two callbacks with equal hash codes replace each other.
        observerList.put(callBack.hashCode(), callBack);
    }
    /**
     * CallBackのオブザーバーを取り消します。
     *
     * @param callBack オブザーバー
     */
    public void removeObserver(TaskCallBackIf callBack) {
        // Removal is also by hash code, so it drops whichever callback holds that hash.
        if (observerList.containsKey(callBack.hashCode())) {
            observerList.remove(callBack.hashCode());
        }
    }

    /**
     * Eventの伝播処理を行います。
     *
     * @param param 引数
     * @param intent Intent
     */
    public <T> void eventPropagation(T param, Intent intent) {
        for (int key : observerList.keySet()) {
            // Each observer gets param under its own T. An observer declared for another type
            // fails with ClassCastException when called.
            @SuppressWarnings("unchecked")
            TaskCallBackIf<T> taskCallBackIf = (TaskCallBackIf<T>) observerList.get(key);
            taskCallBackIf.callBack(param, intent);
        }
    }
}
