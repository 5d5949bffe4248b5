/*
 * Singleton with a volatile pushEnabled flag, true by default, so a write on one thread is seen by
 * readers on other threads.
 */
package cn.jiguang.core.state;

/**
 * 推送是否开启，由接入方设置
 */
public final class PushState {
    private static final PushState INSTANCE = new PushState();

    public volatile boolean pushEnabled = true;

    private PushState() {
    }

    public static PushState getInstance() {
        return INSTANCE;
    }

    public boolean isPushEnabled() {
        return pushEnabled;
    }
}
