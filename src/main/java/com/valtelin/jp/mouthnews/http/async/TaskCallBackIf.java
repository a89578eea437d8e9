package com.valtelin.jp.mouthnews.http.async;

import android.content.Intent;

import jp.zennorex.http.client.core.Response;

/**
 * Async-Task CallBack Inter-Face
 *
 */
public interface TaskCallBackIf<T> {

    /**
     * CallBack
     *
     * @param t data
     * @param intent Intent-Derived
     */
    public void callBack(T t, Intent intent);
    /**
     * Network CallBack if
     */
    public interface TaskNetCallBackIf<T> {
        /**
         * CallBack
         *
         * @param t  data
         * @param response Response
         * @param intent Intent-Derived
         */
        public void callBack(T t, Response response, Intent intent);
    }
}
