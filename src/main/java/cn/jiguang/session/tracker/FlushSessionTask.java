/*
 * Runnable that SessionTracker.flushSession queues to save the open page's time so far. It uses
 * the same storeSessionRecords path as the two end tasks, on the executor thread.
 */
package cn.jiguang.session.tracker;

import android.content.Context;

/**
 * flush session
 */
final class FlushSessionTask implements Runnable {
    
    final Context context;
    final SessionTracker owner;

    FlushSessionTask(SessionTracker owner, Context context) {
        this.owner = owner;
        this.context = context;
    }

    @Override
    public final void run() {
        SessionTracker.storeSessionRecords(this.owner, this.context);
    }
}
