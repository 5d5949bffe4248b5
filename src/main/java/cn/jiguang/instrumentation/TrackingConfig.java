/*
 * Static switch, false by default, read and written without synchronisation.
 */
package cn.jiguang.instrumentation;

/**
 * 为 true 时应用自己统计 session，DelegatingInstrumentation 不再统计
 */
public final class TrackingConfig {
    public static boolean enabled = false;

    private TrackingConfig() {
    }
}
