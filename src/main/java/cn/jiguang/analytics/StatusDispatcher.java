/*
 * Abstract callback for an activity's status, resume and pause; the embedding app stores one
 * subclass in the shared static instance field.
 */
package cn.jiguang.analytics;

import android.app.Activity;

/**
 * Activity 状态回调，由接入的应用实现并设置 instance
 */
public abstract class StatusDispatcher {
    public static StatusDispatcher instance;

    public abstract void dispatchStatus(Activity activity, String status);

    public abstract void dispatchResume(Activity activity);

    public abstract void dispatchPause(Activity activity);
}
