/*
 * Runnable that SessionTracker.endSession queues after it appends the finished page record.
 * Running it saves the end time and the session records through storeSessionRecords on the
 * executor thread.
 */
package cn.jiguang.session.tracker;

import android.content.Context;

/**
 * 调用session结束
 */
final class EndSessionTask implements Runnable {
    final Context context;
    final SessionTracker owner;

    EndSessionTask(SessionTracker owner, Context context) {
        this.owner = owner;
        this.context = context;
    }

    @Override
    public final void run() {
        SessionTracker.storeSessionRecords(this.owner, this.context);
    }
}
