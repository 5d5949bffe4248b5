/*
 * Service declaration that DeviceUtils looks for in the manifest; it offers no binding.
 */
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 推送服务。DeviceUtils 只检查它是否已声明，这里只有 Android 要求的部分。
 */
public class PushService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // A null binder turns away every bind request.
        return null;
    }
}
