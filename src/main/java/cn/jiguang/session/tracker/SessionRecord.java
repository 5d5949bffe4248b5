/*
 * Immutable pair of a page name and its stay in whole seconds, as kept in SessionTracker's
 * records.
 */
package cn.jiguang.session.tracker;

/**
 * 一次页面停留：页面名与时长（秒）
 */
final class SessionRecord {
    final String pageName;
    final long duration;

    SessionRecord(String pageName, long duration) {
        this.pageName = pageName;
        this.duration = duration;
    }
}
