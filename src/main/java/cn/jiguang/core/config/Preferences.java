/*
 * Typed reads and writes on the "sdk_preferences" SharedPreferences file. Every read goes through
 * one generic helper that checks the stored value's type. Every write commits synchronously.
 */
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
        // Reads true when the key is absent or not a Boolean, so reporting is on unless false has
        // been stored.
        return get(context, KEY_REPORT_ENABLED, Boolean.TRUE);
    }

    public static Long get(Context context, String key, Long defaultValue) {
        return get(context, key, defaultValue, Long.class);
    }

    public static Boolean get(Context context, String key, Boolean defaultValue) {
        return get(context, key, defaultValue, Boolean.class);
    }

    public static String get(Context context, String key, String defaultValue) {
        return get(context, key, defaultValue, String.class);
    }

    /**
     * A key that holds a value of another type reads as the default, as a key that holds nothing
     */
    private static <T> T get(Context context, String key, T defaultValue, Class<T> type) {
        // Reads through getAll instead of getLong or getBoolean, because those throw
        // ClassCastException when the stored type differs.
        Object value = prefs(context).getAll().get(key);
        return type.isInstance(value) ? type.cast(value) : defaultValue;
    }

    public static void put(Context context, String key, Long value) {
        // The Long is unboxed for putLong, so a null value throws NullPointerException; commit
        // blocks until the write is done.
        prefs(context).edit().putLong(key, value).commit();
    }

    public static void put(Context context, String key, Boolean value) {
        prefs(context).edit().putBoolean(key, value).commit();
    }

    public static void put(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).commit();
    }
}
