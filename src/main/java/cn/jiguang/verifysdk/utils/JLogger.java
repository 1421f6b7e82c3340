/*
 * Maps each level method onto one Android priority and sends it through log(). Several methods are
 * aliases: trace logs at VERBOSE, notice at INFO, warning at WARN, important and logException at
 * ERROR, and fatal at ASSERT. ERROR and ASSERT lines therefore bypass the debug switch.
 */
package cn.jiguang.verifysdk.utils;

import android.util.Log;

import cn.jiguang.verifysdk.SdkConfig;

/**
 * SDK log. Every level method takes (tag, message) or (tag, message, throwable). Below error
 * level a line is written only while {@link SdkConfig#debug} is on.
 */
public class JLogger {
    private static final String PREFIX = "JIGUANG-VERIFICATION-";

    private static void log(int priority, String tag, String msg, Throwable t) {
        // Priorities rise from VERBOSE through DEBUG, INFO, WARN and ERROR to ASSERT, so with
        // debug off only the error-level and fatal calls pass.
        if (priority < Log.ERROR && !SdkConfig.debug) {
            return;
        }
        // A null message logs as empty text; a throwable adds its stack trace on the lines after
        // it.
        String text = msg == null ? "" : msg;
        if (t != null) {
            text = text + "\n" + Log.getStackTraceString(t);
        }
        // For example, tag "AuthUtil" is written as "JIGUANG-VERIFICATION-AuthUtil".
        Log.println(priority, PREFIX + tag, text);
    }

    public static void verbose(String tag, String msg) { log(Log.VERBOSE, tag, msg, null); }
    public static void verbose(String tag, String msg, Throwable t) { log(Log.VERBOSE, tag, msg, t); }
    public static void trace(String tag, String msg) { log(Log.VERBOSE, tag, msg, null); }
    public static void debug(String tag, String msg) { log(Log.DEBUG, tag, msg, null); }
    public static void debug(String tag, String msg, Throwable t) { log(Log.DEBUG, tag, msg, t); }
    public static void info(String tag, String msg) { log(Log.INFO, tag, msg, null); }
    public static void info(String tag, String msg, Throwable t) { log(Log.INFO, tag, msg, t); }
    public static void notice(String tag, String msg) { log(Log.INFO, tag, msg, null); }
    public static void warn(String tag, String msg) { log(Log.WARN, tag, msg, null); }
    public static void warn(String tag, String msg, Throwable t) { log(Log.WARN, tag, msg, t); }
    public static void warning(String tag, String msg) { log(Log.WARN, tag, msg, null); }
    public static void error(String tag, String msg) { log(Log.ERROR, tag, msg, null); }
    public static void important(String tag, String msg) { log(Log.ERROR, tag, msg, null); }
    public static void logException(String tag, String msg, Throwable t) { log(Log.ERROR, tag, msg, t); }
    public static void fatal(String tag, String msg) { log(Log.ASSERT, tag, msg, null); }
}
