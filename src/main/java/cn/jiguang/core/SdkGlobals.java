/*
 * Mutable static flags shared across the SDK, with no synchronisation; the defaults shown hold
 * until something assigns new values.
 */
package cn.jiguang.core;

/**
 * SDK 全局状态
 */
public final class SdkGlobals {
    /**
     * WakeLock 标签前缀
     */
    public static String tagPrefix = "";

    /**
     * 推送服务是否运行在应用自己的进程里
     */
    public static boolean pushServiceInProcess = false;

    private SdkGlobals() {
    }
}
