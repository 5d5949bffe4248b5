/*
 * Reads the interval between device reports and writes the force-report flag, both through
 * Preferences.
 */
package cn.jiguang.analytics.config;

import android.content.Context;

import cn.jiguang.core.config.Preferences;

/**
 * 设备信息上报的配置
 */
public final class ReportConfig {
    private static final String KEY_REPORT_INTERVAL = "report_interval";
    private static final String KEY_FORCE_REPORT = "force_report";
    /**
     * 60 × 60 × 1000 = 3,600,000 ms, one hour, used while the key holds no Long.
     */
    private static final long DEFAULT_REPORT_INTERVAL = 60 * 60 * 1000L;

    private ReportConfig() {
    }

    /**
     * 两次上报的间隔，单位毫秒
     */
    public static long getReportInterval(Context context) {
        // Also falls back to the default when the key holds another type, for example an Integer.
        return Preferences.get(context, KEY_REPORT_INTERVAL, DEFAULT_REPORT_INTERVAL);
    }

    public static void setForceReport(Context context, boolean force) {
        Preferences.put(context, KEY_FORCE_REPORT, force);
    }
}
