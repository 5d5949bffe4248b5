/*
 * Plain holder of three device identifiers with public fields and getters.
 */
package cn.jiguang.core.config;

import android.text.TextUtils;

/**
 * 上次记录下来的设备标识
 */
public final class DeviceIdentity {
    public String imei;
    public String androidId;
    public String mac;

    /**
     * True only when all three identifiers are null or empty; any one non-empty value makes it
     * false.
     */
    public boolean isEmpty() {
        return TextUtils.isEmpty(imei) && TextUtils.isEmpty(androidId) && TextUtils.isEmpty(mac);
    }

    public String getImei() {
        return imei;
    }

    public String getAndroidId() {
        return androidId;
    }

    public String getMac() {
        return mac;
    }
}
