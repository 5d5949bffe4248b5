/*
 * Runnable that carries a context, the data and a key to ReportCache.processReport, so the work
 * runs on whichever thread executes the task.
 */
package cn.jiguang.cache;

import android.content.Context;

import org.json.JSONArray;

/**
 * 在后台线程中缓存并上报数据
 */
final class ReportTask implements Runnable {
    private final Context context;
    private final JSONArray data;
    private final String key;

    ReportTask(Context context, JSONArray data, String key) {
        this.context = context;
        this.data = data;
        this.key = key;
    }

    @Override
    public void run() {
        ReportCache.processReport(context, data, key);
    }
}
