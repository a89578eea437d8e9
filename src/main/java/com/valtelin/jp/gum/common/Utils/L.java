/*
 * Logging entry points for the app; every logging method has an empty body, so the messages passed
 * in are dropped.
 */
package com.valtelin.jp.gum.common.Utils;

public class L {

	private L() {
	    // no instance
	}


    public static void d(String string) {
    }

    public static void w(String string) {
    }

    public static void i(String string) {
    }

    public static void e(String string) {
    }

    public static void v(String string) {
    }

    /**
     * Turns a stack frame into "[Class]method(line)" using the simple class name, so "a.b.Foo",
     * "bar" and 12 give "[Foo]bar(12)".
     */
    private static String getStackTrace(StackTraceElement elm) {
        String trace = elm.getClassName();

        // remain only class name
        trace = trace.substring(trace.lastIndexOf(".") + 1);
        String method = elm.getMethodName();
        int line = elm.getLineNumber();

        trace = "[" + trace + "]" + method + "(" + line + ")";

        return trace;
    }

    private static String getStackTrace() {
        // Picks the frame at a fixed depth of the current thread's stack.
        StackTraceElement elm = Thread.currentThread().getStackTrace()[4];
        return getStackTrace(elm);
    }

    public static String getMetaInfo(StackTraceElement elm) {
        return getStackTrace(elm);
    }

}
