/*
 * Singleton slot for one PowerManager.WakeLock; it only keeps the reference, and set replaces the
 * previous one, so acquiring and releasing are up to the callers.
 */
package cn.jiguang.core.runtime;

import android.os.PowerManager;

/**
 * 持有 SDK 当前的 WakeLock
 */
public final class WakeLockHolder {
    private static final WakeLockHolder INSTANCE = new WakeLockHolder();

    private PowerManager.WakeLock wakeLock;

    private WakeLockHolder() {
    }

    public static WakeLockHolder getInstance() {
        return INSTANCE;
    }

    public PowerManager.WakeLock getWakeLock() {
        return wakeLock;
    }

    public void setWakeLock(PowerManager.WakeLock wakeLock) {
        this.wakeLock = wakeLock;
    }
}
