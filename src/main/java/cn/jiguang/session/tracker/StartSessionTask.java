/*
 * Runnable that SessionTracker.startSession queues; on the executor thread it calls
 * handleSessionStart, which decides whether the start opens a new session and reports it.
 */
package cn.jiguang.session.tracker;

import android.content.Context;

/**
 * 开始页面的session
 */
final class StartSessionTask implements Runnable {
    final Context context;
    final SessionTracker owner;

    StartSessionTask(SessionTracker owner, Context context) {
        this.owner = owner;
        this.context = context;
    }

    @Override
    public final void run() {
        SessionTracker.handleSessionStart(this.owner, this.context);
    }
}
