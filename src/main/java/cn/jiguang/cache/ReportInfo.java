/*
 * Singleton that adds the SDK version, the Android release and the device model to a report
 * object.
 */
package cn.jiguang.cache;

import android.os.Build;

import cn.jiguang.core.SdkInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 每次上报都带上的、不需要 Context 的公共字段
 */
final class ReportInfo {
    private static final ReportInfo INSTANCE = new ReportInfo();

    private ReportInfo() {
    }

    static ReportInfo getInstance() {
        return INSTANCE;
    }

    /**
     * put overwrites any earlier values under these three keys; a JSONException goes to the
     * caller.
     */
    void fill(JSONObject data) throws JSONException {
        data.put("sdk_ver", SdkInfo.SDK_VERSION);
        data.put("os_version", Build.VERSION.RELEASE);
        data.put("model", Build.MODEL);
    }
}
