/*
 * Turns the SDK's PushService, PushReceiver and AlarmReceiver on or off together in the
 * PackageManager.
 */
package cn.jiguang.core.setup;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import cn.jiguang.log.Logger;
import cn.jpush.android.service.AlarmReceiver;
import cn.jpush.android.service.PushReceiver;
import cn.jpush.android.service.PushService;

/**
 * 在 PackageManager 中启用或停用 SDK 的 receiver 与 service
 */
public final class ComponentSetup {
    private static final String TAG = "ComponentSetup";

    private ComponentSetup() {
    }

    public static void setUp(Context context, boolean enable) {
        PackageManager packageManager = context.getPackageManager();
        // true maps to ENABLED and false to DISABLED; this method never sets the components back
        // to their manifest default.
        int state = enable ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                : PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
        for (Class<?> component : new Class<?>[]{PushService.class, PushReceiver.class, AlarmReceiver.class}) {
            // Each component gets its own try, so a failure on one, such as a component missing
            // from the manifest, only logs a warning and the others are still set; DONT_KILL_APP
            // keeps the running app from being stopped by the change.
            try {
                packageManager.setComponentEnabledSetting(new ComponentName(context, component),
                        state, PackageManager.DONT_KILL_APP);
            } catch (Exception e) {
                Logger.warn(TAG, "cannot set " + component.getName() + ": " + e.getMessage());
            }
        }
    }
}
