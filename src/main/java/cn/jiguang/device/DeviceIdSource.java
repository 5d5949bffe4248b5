/*
 * Constants 1 to 4 that name where a device id came from; for example FILE (3) is recorded as 2.
 */
package cn.jiguang.device;

/**
 * 设备 id 的来源，DeviceUtils.deviceIdSource 记下的是这些值减 1
 */
public final class DeviceIdSource {
    public static final int PREFERENCES = 1;
    public static final int SETTINGS = 2;
    public static final int FILE = 3;
    public static final int GENERATED = 4;

    private DeviceIdSource() {
    }
}
