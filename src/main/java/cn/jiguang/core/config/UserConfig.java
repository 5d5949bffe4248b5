/*
 * Holds the user id set by the app; getUserId returns the given default while the field is null or
 * empty.
 */
package cn.jiguang.core.config;

import android.text.TextUtils;

/**
 * 接入方设置的用户 id
 */
public final class UserConfig {
    public static String userId;

    private UserConfig() {
    }

    public static String getUserId(String defaultValue) {
        return TextUtils.isEmpty(userId) ? defaultValue : userId;
    }
}
