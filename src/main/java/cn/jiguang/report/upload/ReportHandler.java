/*
 * Handler on the report thread's looper that runs one collection round per start message.
 */
package cn.jiguang.report.upload;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 设备信息上报线程的 Handler：收到 1000 时开始收集，收集窗口结束后停止并上报
 */
final class ReportHandler extends Handler {
    static final long COLLECT_WINDOW_MS = 10 * 1000L;

    private final ReportManager manager;

    ReportHandler(ReportManager manager, Looper looper) {
        super(looper);
        this.manager = manager;
    }

    @Override
    public void handleMessage(Message msg) {
        // Other message codes, and a 1000 that arrives while manager.busy is set, are ignored, so
        // two rounds never overlap.
        if (msg.what != 1000 || manager.busy) {
            return;
        }
        ReportManager.markBusy(manager, true);
        ReportManager.startCollectors(manager);
        // After 10,000 ms on the same looper, the collectors stop and manager.stop runs; this
        // handler never clears busy.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                ReportManager.stopCollectors(manager);
                manager.stop();
            }
        }, COLLECT_WINDOW_MS);
    }
}
