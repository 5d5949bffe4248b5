/*
 * Holds the fixed SDK version and the extra report value set by the app, which stays null until
 * assigned.
 */
package cn.jiguang.core;

/**
 * SDK 信息
 */
public final class SdkInfo {
    public static final String SDK_VERSION = "1.0.0";

    /**
     * 每次上报附带的额外信息，由接入的应用设置
     */
    public static String reportExtra;

    private SdkInfo() {
    }
}
