/*
 * Robolectric tests for DeviceUtils, covering the device description, device-id resolution and the
 * identity check, network and battery state, hashing, notifications, broadcasts, alarms and wake
 * locks, permission checks, push readiness, and small parsing helpers. Static identity state in
 * SdkConfig and Identity is reset before each test, and package-manager and settings data are
 * prepared through Robolectric shadows. Several assertions depend on calls made earlier in the
 * same test, such as a device id stored by resolveDeviceId before checkDeviceIdentity runs.
 */
package cn.jiguang.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.DisplayMetrics;

import cn.jiguang.TestSupport;
import cn.jiguang.core.SdkGlobals;
import cn.jiguang.core.config.DeviceIdentity;
import cn.jiguang.core.config.Identity;
import cn.jiguang.core.config.SdkConfig;
import cn.jiguang.core.config.SdkPreferences;
import cn.jiguang.core.runtime.WakeLockHolder;
import cn.jpush.android.service.AlarmReceiver;
import cn.jpush.android.service.PushReceiver;
import cn.jpush.android.service.PushService;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * DeviceUtils' string table is empty: every service, setting, preference and JSON key it names is "".
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceUtilsTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // SdkConfig and Identity keep static state that DeviceUtils reads and writes, so each test
        // starts from an empty identity, no config value and no uid.
        SdkConfig.deviceIdentity = new DeviceIdentity();
        SdkConfig.value = null;
        Identity.uid = null;
    }

    private void storeAppKey(String appKey) {
        app.getSharedPreferences(SdkPreferences.NAME, Context.MODE_PRIVATE).edit()
                .putString(SdkPreferences.KEY_APP_KEY, appKey).commit();
    }

    @Test
    public void describesTheDevice() {
        SdkConfig.value = "channel";
        DisplayMetrics metrics = app.getResources().getDisplayMetrics();
        // Width and height are joined with no separator, for example 320 and 470 give "320470".
        String size = metrics.widthPixels + "" + metrics.heightPixels;
        // no system property under "", no source dir: the flag is 0
        assertEquals(Build.VERSION.RELEASE + Build.VERSION.SDK_INT + Build.MODEL + " " + Build.DEVICE
                + "channel" + "extra" + "0" + size, DeviceUtils.getDeviceInfo(app, "extra"));
        assertEquals(size, DeviceUtils.getScreenSize(app));
        assertTrue(DeviceUtils.isRealDevice(app));
        // Diagonal in inches is sqrt((width/xdpi)^2 + (height/ydpi)^2); for example, 320 px at 160
        // dpi by 480 px at 160 dpi gives sqrt(4 + 9) ≈ 3.61.
        double inches = Math.sqrt(Math.pow(metrics.widthPixels / metrics.xdpi, 2)
                + Math.pow(metrics.heightPixels / metrics.ydpi, 2));
        assertEquals(inches, DeviceUtils.getScreenSizeInches(app), 1e-9);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // An Activity context must also yield a positive size, not only the application.
        assertTrue(DeviceUtils.getScreenSizeInches(activity) > 0);
    }

    @Test
    public void resolvesOneDeviceIdAndKeepsIt() {
        String id = DeviceUtils.resolveDeviceId(app);
        assertNotNull(id);
        // The first call has nothing stored, so it generates an id and writes it to preferences.
        assertEquals(DeviceIdSource.GENERATED - 1, DeviceUtils.deviceIdSource);
        assertEquals(id, SdkPreferences.getDeviceId(app));
        assertEquals(id, DeviceUtils.resolveDeviceId(app));
        // The second call finds the stored id and reports the preferences source instead.
        assertEquals(DeviceIdSource.PREFERENCES - 1, DeviceUtils.deviceIdSource);

        DeviceUtils.saveDeviceId(app, "saved-device-id");
        assertEquals("saved-device-id", DeviceUtils.resolveDeviceId(app));
        DeviceUtils.saveDeviceId(app, "");
        // Saving an empty id is ignored, so the previously saved id still resolves.
        assertEquals("saved-device-id", DeviceUtils.resolveDeviceId(app));
    }

    @Test
    public void readsTheIdsItCanReach() {
        assertEquals("", DeviceUtils.getAndroidId(app));
        Settings.Secure.putString(app.getContentResolver(), "", "a1b2c3d4e5f6");
        // The Android id is read live from the secure settings, so a value written after the first
        // call is picked up.
        assertEquals("a1b2c3d4e5f6", DeviceUtils.getAndroidId(app));
        // no telephony service under "" and no permission named "": the defaults come back
        assertEquals("imei", DeviceUtils.getImei(app, "imei"));
        assertEquals("imsi", DeviceUtils.getImsi(app, "imsi"));
        assertEquals("sim", DeviceUtils.getSimSerialNumber2(app, "sim"));
        assertEquals("mac", DeviceUtils.getMacAddressOrDefault(app, "mac"));
        // every id starts with the empty invalid prefix, so none is allowed and "" is stored
        assertEquals("", DeviceUtils.getDeviceId2(app));
        assertEquals("", SdkConfig.getDeviceId(app));
    }

    @Test
    public void clearsStoredIdsWhenTheRecordedIdentityNoLongerMatches() {
        // A stored device id is needed first, so there is something for checkDeviceIdentity to
        // clear.
        DeviceUtils.resolveDeviceId(app);
        DeviceUtils.checkDeviceIdentity(app); // nothing recorded: nothing to compare
        assertNotNull(SdkPreferences.getDeviceId(app));

        Settings.Secure.putString(app.getContentResolver(), "", "a1b2c3d4e5f6");
        SdkConfig.deviceIdentity.androidId = "a1b2c3d4e5f6";
        Identity.uid = "registration";
        DeviceUtils.checkDeviceIdentity(app);
        // The recorded Android id equals the current one, so both the device id and the uid
        // survive.
        assertNotNull(SdkPreferences.getDeviceId(app));
        assertEquals("registration", Identity.getUid());

        SdkConfig.deviceIdentity.mac = "00:11:22:33:44:55"; // recorded a MAC, none found now
        DeviceUtils.checkDeviceIdentity(app);
        // A recorded MAC with no current MAC counts as a mismatch: the stored device id and
        // SdkConfig's id are both cleared.
        assertNull(SdkPreferences.getDeviceId(app));
        assertNull(SdkConfig.getId(app));

        // An id is stored again so the last check has something to remove.
        DeviceUtils.resolveDeviceId(app);
        SdkConfig.deviceIdentity = new DeviceIdentity();
        SdkConfig.deviceIdentity.androidId = "another-android-id";
        DeviceUtils.checkDeviceIdentity(app);
        // A recorded Android id that differs from the current one also clears the stored id.
        assertNull(SdkPreferences.getDeviceId(app));
    }

    @Test
    public void networkAndBattery() throws Exception {
        assertFalse(DeviceUtils.isNetworkConnected(app));
        assertEquals("", DeviceUtils.getNetworkType(app));
        // The address may be empty when no interface qualifies; otherwise it must not be a
        // loopback address.
        String ip = DeviceUtils.getLocalIpAddress();
        if (!ip.isEmpty()) {
            assertFalse(InetAddress.getByName(ip).isLoopbackAddress());
        }
        // With no sticky battery broadcast yet, the level is -1.
        assertEquals(-1, DeviceUtils.getBatteryLevel(app));
        // status and level are read under the same key: 3 is not charging, 2 is
        app.sendStickyBroadcast(new Intent("").putExtra("", 3));
        assertEquals(-1, DeviceUtils.getBatteryLevel(app));
        app.sendStickyBroadcast(new Intent("").putExtra("", 2));
        assertEquals(2, DeviceUtils.getBatteryLevel(app));
        // A null context also gives -1 rather than throwing.
        assertEquals(-1, DeviceUtils.getBatteryLevel(null));
    }

    @Test
    public void hashesFallBackToEmptyWithoutAnAlgorithmName() {
        assertEquals("", DeviceUtils.hashString("abc"));
        assertEquals("", DeviceUtils.hashBytes(new byte[]{1, 2}));
        assertEquals("", DeviceUtils.hashStringUtf8("abc"));
        // Null input falls back to "" as well.
        assertEquals("", DeviceUtils.hashStringUtf8(null));
    }

    @Test
    public void notificationNeedsATrustedSignature() {
        DeviceUtils.showNotification(app, "hello", 1);
        // Running everything posted to the main looper ensures the empty results below are not
        // just work still waiting in the queue.
        ShadowLooper.idleMainLooper();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void sendsBroadcastsWithThePackageAndTheExtras() {
        storeAppKey("app-key");
        DeviceUtils.sendBroadcastWithExtra(app, "test.ACTION", "name", "value");
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(1, sent.size());
        Intent intent = sent.get(0);
        assertEquals("test.ACTION", intent.getAction());
        // The broadcast carries the app's package name as a category, so only matching filters
        // receive it.
        assertTrue(intent.hasCategory(app.getPackageName()));
        assertEquals("value", intent.getStringExtra("name"));
        // The stored app key travels with the extras.
        assertEquals("app-key", intent.getStringExtra(""));

        DeviceUtils.sendBroadcastWithExtras(app, "test.ACTION", null);
        // A null extras bundle sends nothing, so the count stays at 1; an empty bundle does send.
        assertEquals(1, shadowOf(app).getBroadcastIntents().size());
        DeviceUtils.sendBroadcastWithExtras(app, "test.OTHER", new Bundle());
        assertEquals(2, shadowOf(app).getBroadcastIntents().size());
    }

    @Test
    public void alarmAndWakeLock() {
        // the alarm service is looked up under "": nothing is armed, and nothing throws
        DeviceUtils.scheduleAlarm(app);
        new AlarmReceiver().onReceive(app, new Intent());
        DeviceUtils.cancelAlarm(app);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Both scheduling directly and going through AlarmReceiver leave no alarm registered with
        // the shadow AlarmManager.
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());

        PowerManager power = (PowerManager) app.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock held = power.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "test");
        held.acquire();
        // Places a held lock in the shared holder so that DeviceUtils finds and releases it.
        WakeLockHolder.getInstance().setWakeLock(held);
        DeviceUtils.acquireWakeLock(app); // releases the held lock first
        assertFalse(held.isHeld());
        held.acquire();
        DeviceUtils.releaseWakeLock();
        assertFalse(held.isHeld());
        // A second release with the lock already released must not throw.
        DeviceUtils.releaseWakeLock();
    }

    @Test
    public void permissions() {
        TestSupport.grant(app, "android.permission.CAMERA", "android.permission.INTERNET");
        // Only CAMERA and INTERNET are granted by TestSupport, so any other name, an empty name or
        // a null context answers false.
        assertTrue(DeviceUtils.hasPermission(app, "android.permission.CAMERA"));
        assertFalse(DeviceUtils.hasPermission(app, "android.permission.READ_SMS"));
        assertFalse(DeviceUtils.hasPermission(app, ""));
        assertFalse(DeviceUtils.hasPermission(null, "android.permission.CAMERA"));

        assertEquals(Arrays.asList("android.permission.READ_SMS"), DeviceUtils.getMissingPermissions(app,
                new String[]{"android.permission.CAMERA", "android.permission.READ_SMS"}));
        // Missing permissions keep the input order: from READ_SMS, CAMERA, VIBRATE, INTERNET and
        // NFC, the granted CAMERA and INTERNET are dropped.
        assertEquals(Arrays.asList("android.permission.READ_SMS", "android.permission.VIBRATE", "android.permission.NFC"),
                DeviceUtils.getMissingPermissions(app, new String[]{"android.permission.READ_SMS",
                        "android.permission.CAMERA", "android.permission.VIBRATE", "android.permission.INTERNET",
                        "android.permission.NFC"}));
    }

    @Test
    public void pushReadinessChecksTheDeclaredComponents() {
        PackageManager pm = app.getPackageManager();
        ComponentName service = new ComponentName(app, PushService.class);
        // With no service entry in the package manager, nothing is declared and the component is
        // still in its default enabled state.
        assertFalse(DeviceUtils.isPushServiceDeclared(app));
        assertFalse(DeviceUtils.isPushReady(app));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, pm.getComponentEnabledSetting(service));

        // Declares the service in the app's own process with an intent filter, adds AlarmReceiver,
        // and adds a permission named after the package; together these make isPushServiceDeclared
        // true.
        ServiceInfo info = shadowOf(pm).addServiceIfNotPresent(service);
        info.processName = app.getPackageName();
        shadowOf(pm).addIntentFilterForService(service, new IntentFilter(""));
        shadowOf(pm).addReceiverIfNotPresent(new ComponentName(app, AlarmReceiver.class));
        PermissionInfo permission = new PermissionInfo();
        permission.name = app.getPackageName();
        shadowOf(pm).addPermissionInfo(permission);
        assertTrue(DeviceUtils.isPushServiceDeclared(app));

        // ComponentSetup enables the components, PushReceiver is registered at run time,
        // and the required permissions, all named "", are never granted
        assertFalse(DeviceUtils.isPushReady(app));
        // Even though it answers false, isPushReady records that the service runs in-process,
        // enables the service component and registers PushReceiver.
        assertTrue(SdkGlobals.pushServiceInProcess);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(service));
        assertFalse(shadowOf(app).getReceiversForIntent(new Intent("")).isEmpty());
        DeviceUtils.unregisterPushReceiver(app);
        // unregisterPushReceiver removes the run-time registration that isPushReady made.
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent("")).isEmpty());
    }

    @Test
    public void smallHelpers() throws Exception {
        // Empty content and an empty array both give null instead of an object.
        assertNull(DeviceUtils.buildInfoJson("type", ""));
        assertNull(DeviceUtils.buildInfoJsonArray("type", new JSONArray()));
        // content, type and time share the key "": the time is what stays
        JSONObject info = DeviceUtils.buildInfoJsonArray("type", new JSONArray().put(1));
        assertEquals(1, info.length());
        // The one-millisecond tolerance covers a clock tick between building the object and
        // reading the report time.
        assertEquals(SdkConfig.getReportTime(), info.getLong(""), 1);
        assertEquals(1, DeviceUtils.buildInfoJson("type", "content").length());

        // split on "" gives one part a character
        assertEquals((1 << 16) + (2 << 8) + 3, DeviceUtils.parseVersionCode("123"));
        try {
            // The '.' characters become parts of their own and fail to parse as numbers.
            DeviceUtils.parseVersionCode("1.2.3");
            fail();
        } catch (NumberFormatException expected) {
        }
        assertEquals("", DeviceUtils.readSystemFileValue());

        assertNull(DeviceUtils.getAppKey(app));
        Bundle metaData = new Bundle();
        metaData.putString("", "meta-key");
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData = metaData;
        // With no stored key, the application meta-data value is used.
        assertEquals("meta-key", DeviceUtils.getAppKey(app));
        storeAppKey("stored-key");
        // A key stored in preferences takes precedence over the meta-data.
        assertEquals("stored-key", DeviceUtils.getAppKey(app));
    }
}
