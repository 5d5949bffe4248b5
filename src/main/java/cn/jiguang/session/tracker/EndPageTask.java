/*
 * Runnable that SessionTracker.endPageSession queues on the tracker's single-thread executor. When
 * it runs, it saves the tracker's end time and page records through storeSessionRecords.
 */
package cn.jiguang.session.tracker;

import android.content.Context;

/**
 * 结束页面session
 *
 */
final class EndPageTask implements Runnable {
    final Context context;
    final SessionTracker owner;

    EndPageTask(SessionTracker owner, Context context) {
        this.owner = owner;
        this.context = context;
    }

    @Override
    public final void run() {
        SessionTracker.storeSessionRecords(this.owner, this.context);
    }
}
