/*
 * Static string checks: whether text is null or empty, and whether it parses as an int or a long.
 */
package jp.zennorex.http.client.util;

public final class StringUtil {

	/**
	 * Throwing here blocks instantiation, even through reflection.
	 */
	private StringUtil() {
		throw new UnsupportedOperationException();
	}

	public static boolean isEmpty(final String str) {
		return (str == null || str.equals(""));
	}

	/**
	 * Null, or text outside the int range such as 2147483648, fails parsing and returns false.
	 */
	public static boolean isInteger(final String str) {
		boolean ret = false;
		try {
			Integer.parseInt(str);
			ret = true;
		} catch (NumberFormatException e) {
			// nop
		}
		return ret;
	}

	public static boolean isLong(final String str) {
		boolean ret = false;
		try {
			Long.parseLong(str);
			ret = true;
		} catch (Exception e) {
			// nop
		}
		return ret;
	}
}
