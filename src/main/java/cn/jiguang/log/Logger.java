/*
 * Thin wrappers over android.util.Log, one per level. Several names share a level: debugError logs
 * like debug, notice and infoError log at info, and detail logs at verbose. Tags and messages pass
 * through unchanged, with no filtering, so every call reaches Log.
 */
package cn.jiguang.log;

import android.util.Log;

/**
 * SDK 日志，写到 android.util.Log
 */
public final class Logger {

    private Logger() {
    }

    public static void verbose(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void debug(String tag, String msg, Throwable throwable) {
        Log.d(tag, msg, throwable);
    }

    public static void debugError(String tag, String msg, Throwable throwable) {
        Log.d(tag, msg, throwable);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void infoError(String tag, String msg, Throwable throwable) {
        Log.i(tag, msg, throwable);
    }

    public static void notice(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void detail(String tag, String msg) {
        Log.v(tag, msg);
    }
}
