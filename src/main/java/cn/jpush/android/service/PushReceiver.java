/*
 * Broadcast receiver that DeviceUtils registers at run time and removes through
 * unregisterPushReceiver.
 */
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 推送广播接收器。DeviceUtils 只查询、注册它，这里只有 Android 要求的部分。
 */
public class PushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
