/*
 * Static helper that returns a new, empty ConcurrentHashMap typed by the caller's key and value.
 */
package com.valtelin.jp.gum.common.Utils;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Map生成ユーティリティ
 */
public final class Maps {

	private Maps() {
	    // no instance
	}

	/**
	 * 空のConcurrentHashMapを作成します。
	 *
	 * @return 空のConcurrentHashMap
	 */
	public static <K, V> ConcurrentHashMap<K, V> newEmptyConcurrentHashMap() {
		return new ConcurrentHashMap<K, V>();
	}
}
