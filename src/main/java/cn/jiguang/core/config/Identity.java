/*
 * Static holder of the registration id; null until assigned, and RegistrationManager.reset sets it
 * back to null.
 */
package cn.jiguang.core.config;

/**
 * 本设备的注册 id，注册成功后由接入方设置
 */
public final class Identity {
    public static String uid;

    private Identity() {
    }

    public static String getUid() {
        return uid;
    }
}
