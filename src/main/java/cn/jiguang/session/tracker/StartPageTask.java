/*
 * Runnable that SessionTracker.startPageSession queues; on the executor thread it calls
 * handleSessionStart, which decides whether this start opens a new session and reports it.
 */
package cn.jiguang.session.tracker;

import android.content.Context;

/**
 * 开始页面session
 */
final class StartPageTask implements Runnable {
    final Context context;
    final SessionTracker owner;

    StartPageTask(SessionTracker owner, Context context) {
        this.owner = owner;
        this.context = context;
    }

    @Override
    public final void run() {
        SessionTracker.handleSessionStart(this.owner, this.context);
    }
}
