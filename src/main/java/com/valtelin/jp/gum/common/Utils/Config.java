/*
 * Single compile-time flag, fixed to false, that other classes can read.
 */
package com.valtelin.jp.gum.common.Utils;

public class Config {
	
	/** デバッグの有無 */
	public static final boolean isDebug = false;
}
