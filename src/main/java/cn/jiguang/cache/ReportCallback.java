/*
 * Declares a one-method callback that receives a report's integer result code.
 */
package cn.jiguang.cache;

/**
 * 上报结果回调：成功为 0，否则为 -1
 */
public interface ReportCallback {
    void onResult(int code);
}
