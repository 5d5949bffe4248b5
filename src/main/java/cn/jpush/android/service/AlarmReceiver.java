/*
 * Receives the alarm broadcast and immediately asks DeviceUtils to arm the next one, so the alarm
 * keeps recurring as long as each delivery arrives.
 */
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jiguang.device.DeviceUtils;

/**
 * 闹钟到时收到广播；API 19 起闹钟只响一次，所以在这里重新设置
 */
public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        DeviceUtils.scheduleAlarm(context);
    }
}
