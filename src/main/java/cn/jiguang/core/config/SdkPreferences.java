/*
 * Access to the "sdk_ids" SharedPreferences file: the AppKey, the component-check flag and three
 * device ids. prefs is package-private, so SdkConfig reads and writes the same file.
 */
package cn.jiguang.core.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 设备 id 与 AppKey 的 SharedPreferences 存储
 */
public final class SdkPreferences {
    public static final String NAME = "sdk_ids";
    public static final String KEY_APP_KEY = "app_key";
    public static final String KEY_SKIP_COMPONENT_CHECK = "skip_component_check";
    static final String KEY_DEVICE_ID = "device_id";
    static final String KEY_DEVICE_ID2 = "device_id2";
    static final String KEY_UUID = "uuid";

    private SdkPreferences() {
    }

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String getAppKey(Context context) {
        // Null when no AppKey has been stored under KEY_APP_KEY.
        return prefs(context).getString(KEY_APP_KEY, null);
    }

    public static String getDeviceId(Context context) {
        return prefs(context).getString(KEY_DEVICE_ID, null);
    }

    public static void saveDeviceId(Context context, String id) {
        prefs(context).edit().putString(KEY_DEVICE_ID, id).commit();
    }

    /**
     * 清除保存的各个设备 id
     */
    public static void clear(Context context) {
        // Removes all three ids in one commit; the AppKey and the skip flag are kept.
        prefs(context).edit().remove(KEY_DEVICE_ID).remove(KEY_DEVICE_ID2).remove(KEY_UUID).commit();
    }

    public static boolean skipsComponentCheck(Context context) {
        // False when unset, so the check runs by default.
        return prefs(context).getBoolean(KEY_SKIP_COMPONENT_CHECK, false);
    }
}
