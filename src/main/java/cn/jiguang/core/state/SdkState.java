/*
 * Static int returned by getReportValue; it is zero until the app sets it.
 */
package cn.jiguang.core.state;

/**
 * SDK 状态；每条 session 记录带上的值由接入方设置
 */
public final class SdkState {
    public static int reportValue;

    private SdkState() {
    }

    public static int getReportValue() {
        return reportValue;
    }
}
