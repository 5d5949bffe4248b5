/*
 * Reads an Android system property by loading android.os.SystemProperties through reflection and
 * calling its static get(String, String).
 */
package cn.jiguang.device;

import android.content.Context;

import cn.jiguang.log.SdkLog;

/**
 * 读取 Android 系统属性（android.os.SystemProperties）
 */
public final class PropertyReader {
    private static final String TAG = "PropertyReader";

    private PropertyReader() {
    }

    public static String get(Context context, String key) {
        return get(context, key, "");
    }

    public static String get(Context context, String key, String defaultValue) {
        // Any failure, such as a missing class or method, an invocation error or a wrong return
        // type, is logged at debug level, and the caller gets the default instead of an exception.
        try {
            Class<?> properties = context.getClassLoader().loadClass("android.os.SystemProperties");
            return (String) properties.getMethod("get", String.class, String.class)
                    .invoke(null, key, defaultValue);
        } catch (Exception e) {
            SdkLog.d(TAG, "read property failed: " + key, e);
            return defaultValue;
        }
    }
}
