/*
 * Singleton whose reset clears the static Identity.uid, so SdkConfig.getId returns null until a
 * new id is set; the context argument is unused.
 */
package cn.jiguang.core.runtime;

import android.content.Context;

import cn.jiguang.core.config.Identity;

/**
 * 本设备的注册
 */
public final class RegistrationManager {
    private static final RegistrationManager INSTANCE = new RegistrationManager();

    private RegistrationManager() {
    }

    public static RegistrationManager getInstance() {
        return INSTANCE;
    }

    /**
     * 忘记注册 id，下次需要重新注册
     */
    public void reset(Context context) {
        Identity.uid = null;
    }
}
