/*
 * Short-named wrappers over android.util.Log with no filtering. The doubled names dd, ww and ee
 * log at the same level as d, w and e. ii is i with a throwable.
 */
package cn.jiguang.log;

import android.util.Log;

/**
 * 设备工具类使用的日志，写到 android.util.Log
 */
public final class SdkLog {

    private SdkLog() {
    }

    public static void v(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void d(String tag, String msg, Throwable throwable) {
        Log.d(tag, msg, throwable);
    }

    public static void dd(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void i(String tag, String msg, Throwable throwable) {
        Log.i(tag, msg, throwable);
    }

    public static void ii(String tag, String msg, Throwable throwable) {
        Log.i(tag, msg, throwable);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void ww(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void ee(String tag, String msg) {
        Log.e(tag, msg);
    }
}
