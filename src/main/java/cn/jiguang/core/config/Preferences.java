package cn.jiguang.core.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SDK 的 SharedPreferences 存储
 */
public final class Preferences {
    private static final String NAME = "sdk_preferences";
    /**
     * 关闭上报时写入 false
     */
    public static final String KEY_REPORT_ENABLED = "report_enabled";

    private Preferences() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static boolean isReportEnabled(Context context) {
        return get(context, KEY_REPORT_ENABLED, Boolean.TRUE);
    }

    public static Long get(Context context, String key, Long defaultValue) {
        return prefs(context).getLong(key, defaultValue);
    }

    public static Boolean get(Context context, String key, Boolean defaultValue) {
        return prefs(context).getBoolean(key, defaultValue);
    }

    public static String get(Context context, String key, String defaultValue) {
        return prefs(context).getString(key, defaultValue);
    }

    public static void put(Context context, String key, Long value) {
        prefs(context).edit().putLong(key, value).commit();
    }

    public static void put(Context context, String key, Boolean value) {
        prefs(context).edit().putBoolean(key, value).commit();
    }

    public static void put(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).commit();
    }
}
