/*
 * Static SDK settings: public fields that the app sets, clock reads, and a device id and UUID kept
 * in the SdkPreferences file.
 */
package cn.jiguang.core.config;

import android.content.Context;
import android.text.TextUtils;

/**
 * SDK 配置；没有 Context 的值由接入方通过公开字段设置
 */
public final class SdkConfig {
    public static String value;
    public static String defaultBaseUrl = "";
    /**
     * 闹钟间隔，单位秒
     */
    public static long alarmInterval = 300;
    /**
     * 记录下的 hash(mac 小写 + Build.MODEL)
     */
    public static String macHash;
    public static DeviceIdentity deviceIdentity = new DeviceIdentity();

    private SdkConfig() {
    }

    /**
     * 当前时间，单位秒
     */
    public static long getTimestamp(Context context) {
        // Ignores the context; the integer division drops the milliseconds, for example
        // 1,700,000,999 ms gives 1,700,000 s.
        return System.currentTimeMillis() / 1000L;
    }

    public static long getReportTime() {
        // Passing null works only because getTimestamp never uses its context.
        return getTimestamp(null);
    }

    /**
     * 注册 id
     */
    public static String getId(Context context) {
        // Ignores the context and returns null until a registration id has been set.
        return Identity.getUid();
    }

    public static String getValue(String defaultValue) {
        // A null or empty value falls back to the given default.
        return TextUtils.isEmpty(value) ? defaultValue : value;
    }

    public static String getDefaultBaseUrl() {
        return defaultBaseUrl;
    }

    public static long getAlarmInterval() {
        return alarmInterval;
    }

    public static String getMacHash() {
        return macHash;
    }

    public static DeviceIdentity getDeviceIdentity() {
        return deviceIdentity;
    }

    public static String getDeviceId(Context context) {
        // Reads the device_id2 key, which is separate from the device_id key that
        // SdkPreferences.getDeviceId reads; null when unset.
        return SdkPreferences.prefs(context).getString(SdkPreferences.KEY_DEVICE_ID2, null);
    }

    public static void setDeviceId(Context context, String id) {
        SdkPreferences.prefs(context).edit().putString(SdkPreferences.KEY_DEVICE_ID2, id).commit();
    }

    public static String getUuid(Context context) {
        return SdkPreferences.prefs(context).getString(SdkPreferences.KEY_UUID, null);
    }

    public static void setUuid(Context context, String uuid) {
        SdkPreferences.prefs(context).edit().putString(SdkPreferences.KEY_UUID, uuid).commit();
    }
}
