/*
 * Formats the current local time as "yyyy-MM-dd HH:mm:ss" with Locale.US, so the digits stay
 * ASCII; a new formatter is made on each call, so no formatter is shared between threads.
 */
package cn.jiguang.core.info;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 系统信息：当前日期与时间，以空格隔开
 */
public final class SystemInfo {

    private SystemInfo() {
    }

    public static String getInfo() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }
}
