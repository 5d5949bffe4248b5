/*
 * Static helpers for a push runtime: resolving, generating, checking and persisting a device id;
 * reading hardware, network and screen details; checking manifest components and permissions
 * before push can start; and holding a wake lock, scheduling an alarm and sending broadcasts. A
 * device id is looked up in this order: SDK preferences, then the system settings entry, then a
 * file on external storage, and finally a newly hashed value. Whichever store supplies it is
 * written back to the others, and deviceIdSource records which one it was. Every text constant is
 * read by index from STRINGS, which the static initializer fills before any method can run. Some
 * methods share static state and are meant to be used in pairs: acquireWakeLock and
 * releaseWakeLock share wakeLockAcquiredTime, and registerPushReceiver and unregisterPushReceiver
 * share pushReceiver.
 */
package cn.jiguang.device;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.pm.Signature;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;

import cn.jiguang.core.SdkGlobals;
import cn.jiguang.core.SdkInfo;
import cn.jiguang.core.config.DeviceIdentity;
import cn.jiguang.core.config.SdkConfig;
import cn.jiguang.core.config.SdkPreferences;
import cn.jiguang.core.runtime.RegistrationManager;
import cn.jiguang.core.runtime.WakeLockHolder;
import cn.jiguang.core.setup.ComponentSetup;
import cn.jiguang.core.state.PushState;
import cn.jiguang.log.SdkLog;
import cn.jpush.android.service.AlarmReceiver;
import cn.jpush.android.service.PushReceiver;
import cn.jpush.android.service.PushService;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Pattern;

import javax.security.auth.x500.X500Principal;

import org.json.JSONArray;
import org.json.JSONObject;

public final class DeviceUtils {
    /**
     * Set by resolveDeviceId to the matching DeviceIdSource constant minus one, so it tells which
     * store supplied the last resolved id. The initializer starts it at 1, the value it keeps
     * until resolveDeviceId has run.
     */
    public static int deviceIdSource;
    /**
     * Values that isAllowedId rejects, either as an exact match or as a prefix of a candidate id.
     */
    private static List<String> invalidIdPrefixes;
    /**
     * Wall-clock millis of the last acquire made by acquireWakeLock. releaseWakeLock reads it to
     * log how long the lock was held, then resets it to 0.
     */
    private static long wakeLockAcquiredTime;
    /**
     * Permissions isPushReady insists on: any one missing makes it return false. isPushReady also
     * appends the app-specific permission here when push is enabled.
     */
    private static final ArrayList<String> requiredPermissions;
    /**
     * Permissions isPushReady only warns about when they are missing; they never make it fail.
     */
    private static final ArrayList<String> recommendedPermissions;
    /**
     * Also warn-only in isPushReady. Its last entry is the same STRINGS[71] permission that the
     * Wi-Fi MAC lookups check before touching WifiManager.
     */
    private static final ArrayList<String> optionalPermissions;
    /**
     * Receiver instance registered at runtime by registerPushReceiver. Null means this class has
     * no runtime registration outstanding.
     */
    private static PushReceiver pushReceiver;
    /**
     * Table of every message, key, permission name, property name and system service name used in
     * the class, addressed by fixed index.
     */
    private static final String[] STRINGS;

    static {
        // Encoded string table, decoded once when the class is loaded
        String[] strings = {
                "", "", "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "", "", "", ""
        };
        // Entries are replaced in place, so an index into STRINGS is the same as the position in
        // this array literal.
        for (int index = 0; index < strings.length; index++) {
            strings[index] = decode(strings[index]);
        }
        STRINGS = strings;
        // Default source until resolveDeviceId picks a store and overwrites it.
        deviceIdSource = 1;
        invalidIdPrefixes = new ArrayList<>();
        invalidIdPrefixes.add(decode(""));
        invalidIdPrefixes.add(decode(""));
        invalidIdPrefixes.add(decode(""));
        invalidIdPrefixes.add(decode(""));
        wakeLockAcquiredTime = 0L;
        requiredPermissions = new ArrayList<>();
        recommendedPermissions = new ArrayList<>();
        requiredPermissions.add(decode(""));
        requiredPermissions.add(decode(""));
        recommendedPermissions.add(decode(""));
        recommendedPermissions.add(decode(""));
        recommendedPermissions.add(decode(""));
        optionalPermissions = new ArrayList<>();
        optionalPermissions.add(decode(""));
        optionalPermissions.add(decode(""));
        optionalPermissions.add(decode(""));
        // Reuses an entry that was already decoded, so STRINGS must be assigned before this line
        // runs.
        optionalPermissions.add(STRINGS[71]);
    }

    // XORs every character with a five-byte repeating key
    private static String decode(String value) {
        // Applies a repeating five-value XOR key chosen by the character's position. For example,
        // the character at position 7 uses case 7 % 5 = 2, so key 82. Because XOR undoes itself,
        // running the result through again returns the input. Interning makes equal results share
        // one String instance.
        char[] chars = value.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 36;
                    break;
                case 1:
                    key = 125;
                    break;
                case 2:
                    key = 82;
                    break;
                case 3:
                    key = 55;
                    break;
                default:
                    key = 20;
                    break;
            }
            chars[index] = (char) (key ^ chars[index]);
        }
        return new String(chars).intern();
    }

    public static String getSdkVersion() {
        return SdkInfo.SDK_VERSION;
    }

    /**
     * Masks off sign extension so a byte maps into 0..255; for example, (byte) -1 gives 255 and
     * (byte) 16 gives 16.
     */
    public static int toUnsignedByte(byte b) {
        return b & 255;
    }

    /**
     * Joins the pixel width and height with an empty separator, so 1080 by 1920 gives "10801920".
     * Returns the STRINGS[142] fallback when the resources report no metrics.
     */
    public static String getScreenSize(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        if (displayMetrics == null) {
            return STRINGS[142];
        }
        int widthPixels = displayMetrics.widthPixels;
        int heightPixels = displayMetrics.heightPixels;
        return widthPixels + "" + heightPixels;
    }

    /**
     * Builds one separator-joined record from these fields in order: OS release directly followed
     * by the SDK level, model, a system property, device name, an SdkConfig value and the caller's
     * extra. After them come a flag for the install path and the screen size. Empty model, device
     * or property values become a single space, so every field keeps a place between separators.
     */
    public static String getDeviceInfo(Context context, String extra) {
        String version = Build.VERSION.RELEASE + "" + Integer.toString(Build.VERSION.SDK_INT);
        String model = Build.MODEL;
        String property = PropertyReader.get(context, STRINGS[107], STRINGS[102]);
        String device = Build.DEVICE;
        String safeModel = TextUtils.isEmpty(model) ? " " : model;
        String safeDevice = TextUtils.isEmpty(device) ? " " : device;
        String safeProperty = TextUtils.isEmpty(property) ? " " : property;
        String value = SdkConfig.getValue(" ");
        StringBuilder sb = new StringBuilder();
        sb.append(version);
        String separator = STRINGS[106];
        sb.append(separator);
        sb.append(safeModel);
        sb.append(separator);
        sb.append(safeProperty);
        sb.append(separator);
        sb.append(safeDevice);
        sb.append(separator);
        sb.append(value);
        sb.append(separator);
        sb.append(extra);
        sb.append(separator);
        // The flag ends up 1 only when sourceDir is non-empty and starts with STRINGS[103]. Every
        // other case gives 0, and the inner branches differ only in what they log.
        String sourceDir = context.getApplicationInfo().sourceDir;
        boolean sourceDirMatched = true;
        if (StringHelper.isEmpty(sourceDir)) {
            SdkLog.e(STRINGS[5], STRINGS[104]);
            sourceDirMatched = false;
        } else {
            SdkLog.d(STRINGS[5], STRINGS[101] + sourceDir);
            if (!sourceDir.startsWith(STRINGS[103])) {
                if (sourceDir.startsWith(STRINGS[105])) {
                    sourceDirMatched = false;
                } else {
                    SdkLog.i(STRINGS[5], STRINGS[108]);
                    sourceDirMatched = false;
                }
            }
        }
        StringBuilder sb2 = new StringBuilder();
        sb2.append(sb.toString());
        sb2.append(sourceDirMatched ? 1 : 0);
        sb2.append(STRINGS[106]);
        sb2.append(getScreenSize(context));
        return sb2.toString();
    }

    /**
     * Each char is narrowed to a byte, keeping only its low 8 bits. Characters above 255 therefore
     * hash differently than with hashStringUtf8, which encodes with a named charset. Any failure,
     * such as an unknown digest name in STRINGS[29], is logged and returns "", and resolveDeviceId
     * treats that empty result as a failed hash.
     */
    public static String hashString(String value) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance(STRINGS[29]);
            char[] charArray = value.toCharArray();
            byte[] bytes = new byte[charArray.length];
            for (int index = 0; index < charArray.length; index++) {
                bytes[index] = (byte) charArray[index];
            }
            byte[] digest = messageDigest.digest(bytes);
            StringBuffer stringBuffer = new StringBuffer();
            for (int index = 0; index < digest.length; index++) {
                // Masking turns a signed digest byte into 0..255 before hex conversion; for
                // example, -16 becomes 240 and prints as "f0" rather than "fffffff0".
                int unsigned = digest[index] & 255;
                if (unsigned < 16) {
                    stringBuffer.append("");
                }
                stringBuffer.append(Integer.toHexString(unsigned));
            }
            return stringBuffer.toString();
        } catch (Exception ignored) {
            SdkLog.d(STRINGS[5], STRINGS[28]);
            return "";
        }
    }

    /**
     * Same digest and hex conversion as hashString, applied to the raw bytes with no character
     * narrowing.
     */
    public static String hashBytes(byte[] data) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance(STRINGS[29]);
            byte[] digest = messageDigest.digest(data);
            StringBuffer stringBuffer = new StringBuffer();
            for (int index = 0; index < digest.length; index++) {
                int unsigned = digest[index] & 255;
                if (unsigned < 16) {
                    stringBuffer.append("");
                }
                stringBuffer.append(Integer.toHexString(unsigned));
            }
            return stringBuffer.toString();
        } catch (Exception ignored) {
            SdkLog.d(STRINGS[5], STRINGS[28]);
            return "";
        }
    }

    /**
     * Returns the class names of receivers that resolve the intent. When permission is non-empty,
     * a receiver is kept only if its own package holds that permission. Entries with no
     * activityInfo or an empty name are skipped. An exception partway through returns whatever
     * names were gathered before it, possibly none.
     */
    private static List<String> queryReceivers(Context context, Intent intent, String permission) {
        ArrayList<String> receivers = new ArrayList<>();
        try {
            List<ResolveInfo> resolveInfos = context.getPackageManager().queryBroadcastReceivers(intent, 0);
            PackageManager packageManager = context.getPackageManager();
            for (ResolveInfo resolveInfo : resolveInfos) {
                if (resolveInfo.activityInfo != null) {
                    String name = resolveInfo.activityInfo.name;
                    if (!TextUtils.isEmpty(name)) {
                        boolean granted = true;
                        if (!TextUtils.isEmpty(permission) && packageManager.checkPermission(permission, resolveInfo.activityInfo.packageName) != PackageManager.PERMISSION_GRANTED) {
                            granted = false;
                        }
                        if (granted) {
                            receivers.add(name);
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return receivers;
    }

    /**
     * Keeps the input order and any duplicates. A permission is reported as missing whenever
     * hasPermission returns false, which includes an empty name or a null context.
     */
    public static List<String> getMissingPermissions(Context context, String[] permissions) {
        ArrayList<String> missing = new ArrayList<>();
        for (int index = 0; index < permissions.length; index++) {
            String permission = permissions[index];
            if (!hasPermission(context, permission)) {
                missing.add(permission);
            }
        }
        return missing;
    }

    /**
     * Returns null for null or empty content so callers can skip the entry. Otherwise it pairs the
     * content under STRINGS[67], the type under STRINGS[69] and SdkConfig's report time under
     * STRINGS[68]. A JSON failure is logged and also gives null.
     */
    public static JSONObject buildInfoJson(String type, String content) {
        if (content == null || content.length() == 0) {
            return null;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(STRINGS[67], content);
            jsonObject.put(STRINGS[69], type);
            jsonObject.put(STRINGS[68], SdkConfig.getReportTime());
            return jsonObject;
        } catch (Exception e) {
            SdkLog.e(STRINGS[5], e.getMessage());
            return null;
        }
    }

    /**
     * Same shape as buildInfoJson, but the content is a JSONArray; a null or zero-length array
     * gives null.
     */
    public static JSONObject buildInfoJsonArray(String type, JSONArray content) {
        if (content == null || content.length() == 0) {
            return null;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(STRINGS[67], content);
            jsonObject.put(STRINGS[69], type);
            jsonObject.put(STRINGS[68], SdkConfig.getReportTime());
            return jsonObject;
        } catch (Exception e) {
            SdkLog.e(STRINGS[5], e.getMessage());
            return null;
        }
    }

    /**
     * Reads the lock from WakeLockHolder. When it is absent or not held, the method returns
     * without touching wakeLockAcquiredTime. After releasing, it logs the held time as now minus
     * the recorded acquire time; for example, acquired at 1000 and released at 4500 logs 3500.
     * Every failure is logged, never thrown.
     */
    public static void releaseWakeLock() {
        try {
            PowerManager.WakeLock wakeLock = WakeLockHolder.getInstance().getWakeLock();
            if (wakeLock == null) {
                return;
            }
            if (!wakeLock.isHeld()) {
                SdkLog.v(STRINGS[5], STRINGS[37]);
                return;
            }
            try {
                wakeLock.release();
                long currentTimeMillis = System.currentTimeMillis();
                long acquiredTime = wakeLockAcquiredTime;
                // Reset before logging, so a later release never measures from an acquire that has
                // already been released.
                wakeLockAcquiredTime = 0;
                SdkLog.v(STRINGS[5], STRINGS[39] + (currentTimeMillis - acquiredTime));
            } catch (RuntimeException e) {
                SdkLog.d(STRINGS[5], STRINGS[40], e);
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
            SdkLog.d(STRINGS[5], STRINGS[38]);
        } catch (Exception e) {
            e.printStackTrace();
            SdkLog.d(STRINGS[5], STRINGS[41]);
        }
    }

    /**
     * Does nothing unless hasTrustedSignature accepts the app's signing certificate. When no
     * manifest receiver resolves for PushReceiver, it posts a ShowMessageTask to the main thread
     * instead. Otherwise it posts an ongoing notification whose tap broadcasts to PushReceiver
     * with action STRINGS[96], the app's package as category, and the message in the extras.
     */
    public static void showNotification(Context context, String message, int code) {
        if (!hasTrustedSignature(context)) {
            SdkLog.v(STRINGS[5], STRINGS[92]);
            return;
        }
        if (!isReceiverRegistered(context, PushReceiver.class)) {
            new Handler(Looper.getMainLooper()).post(new ShowMessageTask(context, message));
            return;
        }
        SdkLog.d(STRINGS[5], STRINGS[97]);
        Intent intent = new Intent(context, PushReceiver.class);
        intent.setAction(STRINGS[96]);
        intent.addCategory(context.getPackageName());
        intent.putExtra(STRINGS[88], true);
        intent.putExtra(STRINGS[87], message);
        intent.putExtra(STRINGS[69], -1);
        // FLAG_UPDATE_CURRENT makes the extras of this intent replace those of any earlier pending
        // intent with the same request code 0.
        PendingIntent broadcast = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(STRINGS[95]);
        // This literal icon id is what the notification uses when the lookup of the app's own icon
        // below throws.
        int icon = 17301586;
        try {
            PackageManager packageManager = context.getPackageManager();
            String packageName = context.getApplicationContext().getPackageName();
            icon = packageManager.getApplicationInfo(packageName, 0).icon;
        } catch (Exception e) {
            SdkLog.ii(STRINGS[5], STRINGS[91], e);
        }
        String title = STRINGS[94];
        String text = STRINGS[89];
        long currentTimeMillis = System.currentTimeMillis();
        Notification notification = null;
        // From API 11 the Builder is used; older releases fall to the constructor plus a
        // reflective call below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            notification = new Notification.Builder(context.getApplicationContext()).setContentTitle(title).setContentText(text).setContentIntent(broadcast).setSmallIcon(icon).setTicker(message).setWhen(currentTimeMillis).getNotification();
            // Ongoing plus no-clear keeps the notification from being swiped away or removed by
            // clear-all.
            notification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
        } else {
            Notification legacyNotification = new Notification(icon, message, currentTimeMillis);
            legacyNotification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
            try {
                notification = legacyNotification;
                // On older releases, calls the method named STRINGS[90] on class STRINGS[93] by
                // reflection to set the title, text and tap intent. If that throws, the
                // notification is still posted with only its icon, ticker and time.
                Method declaredMethod = Class.forName(STRINGS[93]).getDeclaredMethod(STRINGS[90], new Class[]{Context.class, CharSequence.class, CharSequence.class, PendingIntent.class});
                Object[] arguments = {context, title, text, broadcast};
                declaredMethod.invoke(legacyNotification, arguments);
            } catch (Exception e) {
                e.printStackTrace();
                notification = legacyNotification;
            }
        }
        if (notification != null) {
            // Uses the message's hash code as the notification id, so posting the same message
            // again replaces the earlier notification, while different messages appear side by
            // side.
            notificationManager.notify(message.hashCode(), notification);
        }
    }

    /**
     * A null bundle is logged and nothing is sent. The app key is written into the caller's bundle
     * under STRINGS[133], and the package name is added as category so only receivers filtering on
     * that category match. If sending throws, it retries through broadcastToReceivers, which acts
     * only for the STRINGS[57] action.
     */
    public static void sendBroadcastWithExtras(Context context, String action, Bundle bundle) {
        if (bundle == null) {
            SdkLog.ee(STRINGS[5], STRINGS[135]);
            return;
        }
        Intent intent = new Intent(action);
        try {
            bundle.putString(STRINGS[133], SdkPreferences.getAppKey(context));
            intent.putExtras(bundle);
            intent.addCategory(context.getPackageName());
            context.sendBroadcast(intent);
        } catch (Throwable th) {
            SdkLog.ww(STRINGS[5], STRINGS[134] + th.getMessage() + STRINGS[132] + action);
            broadcastToReceivers(context, intent, null);
        }
    }

    /**
     * A null key sends a bundle holding only the app key that sendBroadcastWithExtras adds.
     */
    public static void sendBroadcastWithExtra(Context context, String action, String key, String value) {
        Bundle bundle = new Bundle();
        if (key != null) {
            bundle.putString(key, value);
        }
        sendBroadcastWithExtras(context, action, bundle);
    }

    /**
     * True when the package manager resolves a receiver for an explicit intent to cls. A query
     * failure counts as not registered.
     */
    private static boolean isReceiverRegistered(Context context, Class<?> cls) {
        try {
            return !context.getPackageManager().queryBroadcastReceivers(new Intent(context, cls), 0).isEmpty();
        } catch (Throwable th) {
            SdkLog.ww(STRINGS[5], STRINGS[100] + th.getMessage());
            return false;
        }
    }

    /**
     * Looks only in this app's package for receivers of the given action and matches on the exact
     * class name. A query failure counts as not declared.
     */
    private static boolean isReceiverDeclared(Context context, String className, String action) {
        try {
            PackageManager packageManager = context.getPackageManager();
            Intent intent = new Intent(action);
            intent.setPackage(context.getPackageName());
            for (ResolveInfo resolveInfo : packageManager.queryBroadcastReceivers(intent, 0)) {
                ActivityInfo activityInfo = resolveInfo.activityInfo;
                if (activityInfo != null && activityInfo.name.equals(className)) {
                    return true;
                }
            }
            return false;
        } catch (Throwable th) {
            SdkLog.ww(STRINGS[5], STRINGS[141] + th.getMessage());
            return false;
        }
    }

    /**
     * The intent is not limited to this package, so a service for the action in any installed
     * package makes this return true.
     */
    private static boolean hasServiceForAction(Context context, String action, boolean flag) {
        try {
            return !context.getPackageManager().queryIntentServices(new Intent(action), 0).isEmpty();
        } catch (Throwable th) {
            SdkLog.ww(STRINGS[5], STRINGS[32] + th.getMessage());
            return false;
        }
    }

    /**
     * When either MAC is empty, the result rests on the Android ID alone. Otherwise both must
     * match, with the MAC compared ignoring case, so "AA:BB" equals "aa:bb". androidId must be
     * non-null; checkDeviceIdentity ensures this by turning empty into a space.
     */
    private static boolean isSameDeviceId(String androidId, String storedAndroidId, String mac, String storedMac) {
        if (StringHelper.isEmpty(mac) || StringHelper.isEmpty(storedMac)) {
            return androidId.equals(storedAndroidId);
        }
        if (androidId.equals(storedAndroidId) && mac.equalsIgnoreCase(storedMac)) {
            SdkLog.i(STRINGS[5], STRINGS[35]);
            return true;
        }
        SdkLog.i(STRINGS[5], STRINGS[36]);
        return false;
    }

    /**
     * Reads the file at STRINGS[3] line by line. For each line containing STRINGS[2], it appends
     * the trimmed text after the separator index, so several matching lines are concatenated. A
     * missing file or a read error returns what was gathered so far.
     */
    public static String readSystemFileValue() {
        StringBuffer stringBuffer = new StringBuffer();
        if (!new File(STRINGS[3]).exists()) {
            return stringBuffer.toString();
        }
        try (BufferedReader bufferedReader = new BufferedReader(new FileReader(new File(STRINGS[3])))) {
            while (true) {
                String line = bufferedReader.readLine();
                if (line != null) {
                    if (line.contains(STRINGS[2])) {
                        int separatorIndex = line.indexOf("");
                        if (separatorIndex >= 0 && separatorIndex < line.length() - 1) {
                            stringBuffer.append(line.substring(separatorIndex + 1).trim());
                        }
                    }
                } else {
                    return stringBuffer.toString();
                }
            }
        } catch (IOException ignored) {
            return stringBuffer.toString();
        }
    }

    /**
     * Differs from hashString by encoding with the charset named in STRINGS[139]. An unsupported
     * charset lands in the catch and gives "".
     */
    public static String hashStringUtf8(String value) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance(STRINGS[29]);
            byte[] digest = messageDigest.digest(value.getBytes(STRINGS[139]));
            StringBuffer stringBuffer = new StringBuffer();
            for (int index = 0; index < digest.length; index++) {
                int unsigned = digest[index] & 255;
                if (unsigned < 16) {
                    stringBuffer.append("");
                }
                stringBuffer.append(Integer.toHexString(unsigned));
            }
            return stringBuffer.toString();
        } catch (Exception ignored) {
            SdkLog.d(STRINGS[5], STRINGS[28]);
            return "";
        }
    }

    /**
     * Fallback sender that only handles the STRINGS[57] action; any other action is dropped
     * without logging. Each matching receiver gets its own clone, so the caller's intent keeps no
     * component, and each clone is addressed to that class inside this app's package. A failure
     * for one receiver is logged and the loop moves on to the next.
     */
    private static void broadcastToReceivers(Context context, Intent intent, String permission) {
        String action = intent.getAction();
        if (STRINGS[57].equals(action)) {
            List<String> receivers = queryReceivers(context, intent, null);
            if (!receivers.isEmpty()) {
                Iterator<String> it = receivers.iterator();
                while (it.hasNext()) {
                    try {
                        Intent receiverIntent = (Intent) intent.clone();
                        receiverIntent.setComponent(new ComponentName(context.getPackageName(), it.next()));
                        if (TextUtils.isEmpty(null)) {
                            context.sendBroadcast(receiverIntent);
                        } else {
                            context.sendBroadcast(receiverIntent, (String) null);
                        }
                    } catch (Exception e) {
                        SdkLog.ww(STRINGS[5], STRINGS[54] + e.getMessage() + STRINGS[55] + action);
                    }
                }
            } else {
                SdkLog.ww(STRINGS[5], STRINGS[56] + action);
            }
        }
    }

    /**
     * No active network, or any exception from the connectivity service, gives false.
     */
    public static boolean isNetworkConnected(Context context) {
        try {
            NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService(STRINGS[50])).getActiveNetworkInfo();
            if (activeNetworkInfo == null) {
                return false;
            }
            return activeNetworkInfo.isConnected();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Same resolve-or-fail test as isReceiverRegistered, but for services.
     */
    private static boolean isServiceRegistered(Context context, Class<?> cls) {
        try {
            return !context.getPackageManager().queryIntentServices(new Intent(context, cls), 0).isEmpty();
        } catch (Throwable th) {
            SdkLog.ww(STRINGS[5], STRINGS[168] + th.getMessage());
            return false;
        }
    }

    /**
     * Never throws: a null context or empty permission raises an exception that the catch below
     * turns into false, the same result as a denied permission.
     */
    public static boolean hasPermission(Context context, String permission) {
        int result;
        try {
            if (context == null || TextUtils.isEmpty(permission)) {
                throw new IllegalArgumentException(STRINGS[85]);
            }
            result = context.getPackageManager().checkPermission(permission, context.getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return result == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Splits on the STRINGS[138] pattern and packs the first three parts into one int, with 8 bits
     * each for the second and third. For example, parts 3, 1 and 2 give 196608 + 256 + 2 = 196866.
     * Parts of 256 or more spill into the next field, so 1.256.0 and 2.0.0 both give 131072. Fewer
     * than three parts or non-numeric text throw uncaught.
     */
    public static int parseVersionCode(String version) {
        String[] split = version.split(STRINGS[138]);
        return (Integer.parseInt(split[0]) << 16) + (Integer.parseInt(split[1]) << 8) + Integer.parseInt(split[2]);
    }

    /**
     * Returns the first non-loopback IPv4 address in interface enumeration order. Returns "" when
     * there is none or when enumeration throws, including a null interface list.
     */
    public static String getLocalIpAddress() {
        try {
            Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
            while (true) {
                if (networkInterfaces.hasMoreElements()) {
                    Enumeration<InetAddress> inetAddresses = networkInterfaces.nextElement().getInetAddresses();
                    while (true) {
                        if (inetAddresses.hasMoreElements()) {
                            InetAddress address = inetAddresses.nextElement();
                            if (!address.isLoopbackAddress() && (address instanceof Inet4Address)) {
                                return address.getHostAddress();
                            }
                        } else {
                            break;
                        }
                    }
                } else {
                    break;
                }
            }
        } catch (Exception e) {
            SdkLog.w(STRINGS[5], STRINGS[42]);
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Joins the type name and subtype with an empty separator, for example "MOBILE" and "LTE" give
     * "MOBILELTE". With no subtype it returns the type alone. No network, a null type, or an
     * exception gives STRINGS[136].
     */
    public static String getNetworkType(Context context) {
        try {
            NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService(STRINGS[50])).getActiveNetworkInfo();
            if (activeNetworkInfo == null) {
                return STRINGS[136];
            }
            String typeName = activeNetworkInfo.getTypeName();
            String subtypeName = activeNetworkInfo.getSubtypeName();
            if (typeName == null) {
                return STRINGS[136];
            }

            return StringHelper.isEmpty(subtypeName) ? typeName : typeName + "" + subtypeName;
        } catch (Exception e) {
            e.printStackTrace();
            return STRINGS[136];
        }
    }

    /**
     * Tries the WifiManager address first, which getWifiMacAddress only reads before API 23, then
     * the network interface. Whichever passes StringHelper.isValidMac first wins; if neither does,
     * defaultValue is returned.
     */
    public static String getMacAddressOrDefault(Context context, String defaultValue) {
        String macAddress = getWifiMacAddress(context);
        if (!StringHelper.isValidMac(macAddress)) {
            macAddress = getInterfaceMacAddress(context);
        }
        return !StringHelper.isValidMac(macAddress) ? defaultValue : macAddress;
    }

    /**
     * Registering a null receiver returns the last sticky broadcast for the filter without
     * actually registering anything. The level extra is returned only while the status is charging
     * or full. Discharging, unknown status, a null context or no sticky intent all give -1.
     */
    public static int getBatteryLevel(Context context) {
        Intent intent;
        if (context != null) {
            IntentFilter intentFilter = new IntentFilter(STRINGS[120]);
            try {
                intent = context.registerReceiver(null, intentFilter);
            } catch (SecurityException e) {
                e.printStackTrace();
                intent = null;
            } catch (Exception e) {
                e.printStackTrace();
                intent = null;
            }
            if (intent != null) {
                int status = intent.getIntExtra(STRINGS[119], -1);
                boolean charging = false;
                if (status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL) {
                    charging = true;
                }
                if (charging) {
                    return intent.getIntExtra(STRINGS[118], -1);
                }
            }
        }
        return -1;
    }

    /**
     * Without the STRINGS[24] permission it returns defaultValue unchanged. With it, the telephony
     * value is returned as is, even null. Only an exception falls back to defaultValue.
     */
    public static String getSimSerialNumber2(Context context, String defaultValue) {
        String serialNumber = defaultValue;
        try {
            if (hasPermission(context, STRINGS[24])) {
                serialNumber = ((TelephonyManager) context.getSystemService(STRINGS[23])).getSimSerialNumber();
            }
            return serialNumber;
        } catch (Exception e) {
            e.printStackTrace();
            return defaultValue;
        }
    }

    /**
     * Only a state equal to STRINGS[22] counts as mounted; every other state is logged and gives
     * false.
     */
    private static boolean isExternalStorageMounted() {
        boolean mounted = Environment.getExternalStorageState().equals(STRINGS[22]);
        if (!mounted) {
            SdkLog.d(STRINGS[5], STRINGS[21]);
        }
        return mounted;
    }

    /**
     * Rejects null or empty ids and anything shorter than 10 characters, so a nine-digit string
     * fails. Also rejects any id that equals or starts with an entry of invalidIdPrefixes.
     */
    private static boolean isAllowedId(String id) {
        if (!StringHelper.isNotEmpty(id) || id.length() < 10) {
            return false;
        }
        for (int index = 0; index < invalidIdPrefixes.size(); index++) {
            if (id.equals(invalidIdPrefixes.get(index)) || id.startsWith(invalidIdPrefixes.get(index))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Appends the STRINGS[143] sub-path to the storage root. Any exception leaves the path null,
     * and null or empty values are returned without the suffix.
     */
    private static String getExternalStoragePath() {
        String path = null;
        try {
            path = Environment.getExternalStorageDirectory().getPath();
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        } catch (Exception ignored) {
        }
        return !StringHelper.isEmpty(path) ? path + STRINGS[143] : path;
    }

    /**
     * Keeps the SdkConfig id while it passes isAllowedId. Otherwise it generates a new one and
     * stores it even if generation returned "". Because "" fails isAllowedId, the next call then
     * generates again.
     */
    public static String getDeviceId2(Context context) {
        String storedId = SdkConfig.getDeviceId(context);
        if (isAllowedId(storedId)) {
            return storedId;
        }
        String generatedId = generateDeviceId(context);
        SdkConfig.setDeviceId(context, generatedId);
        return generatedId;
    }

    /**
     * No permission check here: a SecurityException from the telephony service is logged and
     * defaultValue is returned. An empty id also falls back to defaultValue.
     */
    public static String getImei(Context context, String defaultValue) {
        String deviceId = null;
        try {
            deviceId = ((TelephonyManager) context.getSystemService(STRINGS[23])).getDeviceId();
        } catch (Exception e) {
            SdkLog.e(STRINGS[5], e.getMessage());
        }
        if (StringHelper.isNotEmpty(deviceId)) {
            defaultValue = deviceId;
        }
        return defaultValue;
    }

    /**
     * Returns id once it is written to the device-id file, and null if any step fails: no storage
     * path, no file path, delete denied, create or write error. mkdir creates only the last
     * directory level, so the parent must already exist. Bytes use the platform default charset.
     */
    private static String writeDeviceIdFile(String id) {
        String externalStoragePath = getExternalStoragePath();
        if (StringHelper.isEmpty(externalStoragePath)) {
            SdkLog.e(STRINGS[5], STRINGS[149]);
            return null;
        }
        File directory = new File(externalStoragePath);
        if (!directory.exists()) {
            try {
                directory.mkdir();
            } catch (Exception e) {
                SdkLog.i(STRINGS[5], STRINGS[147], e);
            }
        }
        // Recomputes the same path as the file written below. An empty result stops the write
        // before anything on disk changes.
        if (StringHelper.isEmpty(getDeviceIdFilePath())) {
            SdkLog.ee(STRINGS[5], STRINGS[123]);
            return null;
        }
        File file = new File(externalStoragePath + STRINGS[17]);
        if (file.exists()) {
            try {
                // Deleting first means the write below always starts from a freshly created file.
                file.delete();
            } catch (SecurityException ignored) {
                return null;
            }
        }
        try {
            file.createNewFile();
        } catch (IOException e) {
            SdkLog.i(STRINGS[5], STRINGS[15], e);
            return null;
        }
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(file);
            fileOutputStream.write(id.getBytes());
            fileOutputStream.flush();
            SdkLog.i(STRINGS[5], STRINGS[148]);
            return id;
        } catch (IOException e) {
            SdkLog.i(STRINGS[5], STRINGS[146], e);
            return null;
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Returns the code of the first pattern that matches: STRINGS[43] gives 0, STRINGS[49] gives 1
     * and STRINGS[48] gives 2. Empty input or no match also gives 0, which checkDeviceIdentity
     * treats as a type it cannot compare.
     */
    private static int getPatternType(String value) {
        if (StringHelper.isEmpty(value)) {
            SdkLog.w(STRINGS[5], STRINGS[47]);
        } else if (Pattern.matches(STRINGS[43], value)) {
            SdkLog.i(STRINGS[5], STRINGS[44]);
            return 0;
        } else if (Pattern.matches(STRINGS[49], value)) {
            SdkLog.i(STRINGS[5], STRINGS[45]);
            return 1;
        } else if (Pattern.matches(STRINGS[48], value)) {
            SdkLog.i(STRINGS[5], STRINGS[46]);
            return 2;
        }
        return 0;
    }

    /**
     * Same path that writeDeviceIdFile writes, so readIdFromFile reads back exactly what was last
     * written there.
     */
    private static String getDeviceIdFilePath() {
        String externalStoragePath = getExternalStoragePath();
        if (externalStoragePath == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(externalStoragePath);
        sb.append(STRINGS[17]);
        return sb.toString();
    }

    /**
     * A null value or any exception from the settings lookup is normalised to "".
     */
    public static String getAndroidId(Context context) {
        String androidId = "";
        try {
            androidId = Settings.Secure.getString(context.getContentResolver(), STRINGS[18]);
        } catch (SecurityException ignored) {
        } catch (Exception ignored) {
        }
        return !StringHelper.isNotEmpty(androidId) ? "" : androidId;
    }

    /**
     * Same permission gate and fallback rules as getSimSerialNumber2, but reading the subscriber
     * id.
     */
    public static String getImsi(Context context, String defaultValue) {
        String subscriberId = defaultValue;
        try {
            if (hasPermission(context, STRINGS[24])) {
                subscriberId = ((TelephonyManager) context.getSystemService(STRINGS[23])).getSubscriberId();
            }
            return subscriberId;
        } catch (Exception e) {
            e.printStackTrace();
            return defaultValue;
        }
    }

    /**
     * Returns the first line of the device-id file. A missing path or file, an empty file, or a
     * read error gives null.
     */
    private static String readIdFromFile() {
        String deviceIdFilePath = getDeviceIdFilePath();
        if (StringHelper.isEmpty(deviceIdFilePath)) {
            SdkLog.ee(STRINGS[5], STRINGS[123]);
            return null;
        }
        File file = new File(deviceIdFilePath);
        if (file.exists()) {
            try {
                ArrayList<String> lines = StreamHelper.readLines(new FileInputStream(file));
                if (lines.size() <= 0) {
                    return null;
                }
                String id = lines.get(0);
                SdkLog.i(STRINGS[5], STRINGS[124] + id);
                return id;
            } catch (Exception ignored) {
            }
        }
        return null;
    }

    /**
     * Returns the first non-empty id in this order: SDK preferences, the system settings entry,
     * the external file, then a freshly generated hash. Each hit is written back to the stores
     * checked after it, and a generated id goes to all three. That keeps every store holding the
     * same id, so later calls stop at preferences.
     */
    public static String resolveDeviceId(Context context) {
        String fileId = null;
        String storedId = SdkPreferences.getDeviceId(context);
        if (StringHelper.isNotEmpty(storedId)) {
            deviceIdSource = DeviceIdSource.PREFERENCES - 1;
            return storedId;
        }
        // storedId is empty at this point, so a missing settings permission or a failed read
        // returns that empty value.
        String settingsId = readIdFromSettings(context, storedId);
        if (StringHelper.isNotEmpty(settingsId)) {
            deviceIdSource = DeviceIdSource.SETTINGS - 1;
            persistIdIfPermitted(context, settingsId);
            SdkPreferences.saveDeviceId(context, settingsId);
            return settingsId;
        }
        if (!isExternalStorageMounted()) {
            SdkLog.e(STRINGS[5], STRINGS[34]);
        } else {
            // Reading the file needs mounted storage and the STRINGS[0] permission, and from API
            // 23 also STRINGS[1]. Without these, fileId stays null and generation follows.
            if (hasPermission(context, STRINGS[0])) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (hasPermission(context, STRINGS[0]) && hasPermission(context, STRINGS[1])) {
                        fileId = readIdFromFile();
                    }
                } else {
                    fileId = readIdFromFile();
                }
            }
        }

        if (StringHelper.isNotEmpty(fileId)) {
            deviceIdSource = DeviceIdSource.FILE - 1;
            writeIdToSettings(context, fileId);
            SdkPreferences.saveDeviceId(context, fileId);
            return fileId;
        }
        // IMEI is used only before API 23. Later releases use an empty string in its place.
        String imei = Build.VERSION.SDK_INT < Build.VERSION_CODES.M ? getImei(context, fileId) : "";
        String androidId = getAndroidId(context);
        String mac = getMacAddressOrDefault(context, "");
        // The random UUID makes each generated id unique even on identical hardware. That is why
        // the result is persisted right away: storage is what keeps it stable across calls.
        String uuid = UUID.randomUUID().toString();
        String generatedId = hashString(imei + androidId + mac + uuid);
        // A failed hash leaves an empty string, so the raw UUID is stored instead.
        if (StringHelper.isEmpty(generatedId)) {
            generatedId = uuid;
        }
        SdkPreferences.saveDeviceId(context, generatedId);
        deviceIdSource = DeviceIdSource.GENERATED - 1;
        writeIdToSettings(context, generatedId);
        persistIdIfPermitted(context, generatedId);
        return generatedId;
    }

    /**
     * Writes a non-empty id to settings, the external file and preferences; null or empty ids are
     * ignored.
     */
    public static void saveDeviceId(Context context, String id) {
        if (!StringHelper.isEmpty(id)) {
            writeIdToSettings(context, id);
            persistIdIfPermitted(context, id);
            SdkPreferences.saveDeviceId(context, id);
        }
    }

    /**
     * Converts the configured interval from seconds to millis, so 290 becomes 290000, and targets
     * now plus that value. From API 19 it sets a single alarm with a zero-length window, so
     * anything needing repeats must call this again. Older releases set an inexact repeating
     * alarm. The PendingIntent matches cancelAlarm's, so that method cancels this alarm.
     */
    public static void scheduleAlarm(Context context) {
        SdkLog.d(STRINGS[5], STRINGS[110]);
        long interval = SdkConfig.getAlarmInterval() * 1000;
        long triggerAt = System.currentTimeMillis() + interval;
        SdkLog.i(STRINGS[5], STRINGS[109] + interval + STRINGS[111]);
        PendingIntent broadcast = PendingIntent.getBroadcast(context, 0, new Intent(context, AlarmReceiver.class), 0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(STRINGS[31]);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                alarmManager.setWindow(AlarmManager.RTC_WAKEUP, triggerAt, 0, broadcast);
            } else {
                alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, triggerAt, interval, broadcast);
            }
        } catch (Exception e) {
            SdkLog.ww(STRINGS[5], STRINGS[112] + e.getMessage());
        }
    }

    /**
     * Unlike hasPermission, a null context or empty name throws IllegalArgumentException to the
     * caller. Returns true when the permission is declared by any installed package, and false on
     * any lookup failure.
     */
    private static boolean isPermissionDefined(Context context, String permission) {
        if (context == null || TextUtils.isEmpty(permission)) {
            throw new IllegalArgumentException(STRINGS[85]);
        }
        try {
            context.getPackageManager().getPermissionInfo(permission, PackageManager.GET_META_DATA);
            return true;
        } catch (Throwable th) {
            SdkLog.ww(STRINGS[5], STRINGS[144] + th.getMessage());
            return false;
        }
    }

    /**
     * Builds the same request code and component as scheduleAlarm, so the PendingIntent matches
     * and cancel removes that alarm.
     */
    public static void cancelAlarm(Context context) {
        PendingIntent broadcast = PendingIntent.getBroadcast(context, 0, new Intent(context, AlarmReceiver.class), 0);
        try {
            ((AlarmManager) context.getSystemService(STRINGS[31])).cancel(broadcast);
        } catch (Exception ignored) {
            SdkLog.w(STRINGS[5], STRINGS[30]);
        }
    }

    /**
     * True when this app's manifest declares a receiver with the given class name.
     */
    private static boolean isReceiverDefined(Context context, String className) {
        try {
            context.getPackageManager().getReceiverInfo(new ComponentName(context.getPackageName(), className), PackageManager.GET_META_DATA);
            return true;
        } catch (Throwable th) {
            SdkLog.ww(STRINGS[5], STRINGS[33] + th.getMessage());
            return false;
        }
    }

    /**
     * Returns the written id, or null when storage is unmounted, permission is lacking, or the
     * write fails. Before API 23 only STRINGS[0] is needed; from API 23 STRINGS[1] is needed as
     * well.
     */
    private static String persistIdIfPermitted(Context context, String id) {
        if (!isExternalStorageMounted() || !hasPermission(context, STRINGS[0])) {
            return null;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return writeDeviceIdFile(id);
        }
        if (!hasPermission(context, STRINGS[0]) || !hasPermission(context, STRINGS[1])) {
            return null;
        }
        return writeDeviceIdFile(id);
    }

    /**
     * Releases any earlier lock first, so this class holds at most one. The new partial lock is
     * not reference-counted, so one release frees it however often it was acquired. It is acquired
     * with no timeout, so it stays held until releaseWakeLock runs.
     */
    public static void acquireWakeLock(Context context) {
        releaseWakeLock();
        try {
            PowerManager.WakeLock newWakeLock = ((PowerManager) context.getSystemService(STRINGS[9])).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, SdkGlobals.tagPrefix + STRINGS[7]);
            newWakeLock.setReferenceCounted(false);
            WakeLockHolder.getInstance().setWakeLock(newWakeLock);
            if (!WakeLockHolder.getInstance().getWakeLock().isHeld()) {
                WakeLockHolder.getInstance().getWakeLock().acquire();
                wakeLockAcquiredTime = System.currentTimeMillis();
                SdkLog.v(STRINGS[5], STRINGS[10]);
            } else {
                SdkLog.v(STRINGS[5], STRINGS[4]);
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
            SdkLog.d(STRINGS[5], STRINGS[8]);
        } catch (Exception e) {
            e.printStackTrace();
            SdkLog.d(STRINGS[5], STRINGS[6]);
        }
    }

    /**
     * Prefers the app key saved in preferences and otherwise reads manifest meta-data STRINGS[86].
     * The manifest value is not saved back. When neither exists, the result is null or empty.
     */
    public static String getAppKey(Context context) {
        String appKey = SdkPreferences.getAppKey(context);
        if (StringHelper.isEmpty(appKey)) {
            PackageManager packageManager = context.getPackageManager();
            try {
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (!(applicationInfo == null || applicationInfo.metaData == null)) {
                    appKey = applicationInfo.metaData.getString(STRINGS[86]);
                }
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }
        return appKey;
    }

    /**
     * Requires the STRINGS[52] permission. The settings value is returned as is, possibly null. A
     * missing permission or a failed read returns defaultValue.
     */
    private static String readIdFromSettings(Context context, String defaultValue) {
        if (hasPermission(context, STRINGS[52])) {
            try {
                return Settings.System.getString(context.getContentResolver(), STRINGS[51]);
            } catch (Exception ignored) {
                SdkLog.e(STRINGS[5], STRINGS[145]);
                return defaultValue;
            }
        } else {
            return defaultValue;
        }
    }

    /**
     * Returns id only when the settings write reports success. A missing permission, a rejected
     * write or an exception gives null.
     */
    private static String writeIdToSettings(Context context, String id) {
        if (hasPermission(context, STRINGS[52])) {
            try {
                if (Settings.System.putString(context.getContentResolver(), STRINGS[51], id)) {
                    return id;
                }
                return null;
            } catch (Exception ignored) {
                SdkLog.e(STRINGS[5], STRINGS[53]);
            }
        }
        return null;
    }

    /**
     * Looks for a fallback id in this order: private preferences STRINGS[99] under key
     * STRINGS[98], then SdkConfig's uuid, then the uuid file. When storage is unmounted, or on API
     * 23 and later without both storage permissions, it uses getPreferenceUuid instead of the
     * file, which creates and saves a random value if none exists.
     */
    private static String loadUuid(Context context) {
        SdkLog.d(STRINGS[5], STRINGS[140]);
        String uuid = context.getSharedPreferences(STRINGS[99], Context.MODE_PRIVATE).getString(STRINGS[98], null);
        if (StringHelper.isEmpty(uuid)) {
            if (!isExternalStorageMounted()) {
                return getPreferenceUuid(context);
            }
            uuid = SdkConfig.getUuid(context);
            if (TextUtils.isEmpty(uuid)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (!hasPermission(context, STRINGS[0]) || !hasPermission(context, STRINGS[1]))) {
                    return getPreferenceUuid(context);
                }
                return getIdFromFileOrCreate(context);
            }
        }
        return uuid;
    }

    /**
     * Uses the file at path plus STRINGS[16], which is separate from the device-id file. An
     * existing non-empty file supplies its first line, which is also cached in SdkConfig.
     * Otherwise it derives an id and tries to save it. The id is returned whether or not saving
     * succeeds.
     */
    private static String getIdFromFileOrCreate(Context context) {
        String externalStoragePath = getExternalStoragePath();
        String filePath;
        if (externalStoragePath == null) {
            filePath = null;
        } else {
            filePath = externalStoragePath + STRINGS[16];
        }
        File file;
        if (!StringHelper.isEmpty(filePath)) {
            file = new File(filePath);
        } else {
            file = null;
        }
        try {
            if (file != null && file.exists()) {
                ArrayList<String> lines = StreamHelper.readLines(new FileInputStream(file));
                if (lines.size() > 0) {
                    String storedId = lines.get(0);
                    SdkConfig.setUuid(context, storedId);
                    SdkLog.i(STRINGS[5], STRINGS[13] + storedId);
                    return storedId;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // nameUUIDFromBytes is deterministic, so two calls within the same millisecond derive the
        // same id. The result is passed through StringHelper.encode before use.
        String id = StringHelper.encode(UUID.nameUUIDFromBytes(new StringBuilder().append(System.currentTimeMillis()).toString()
                .getBytes()).toString());
        // Saved to SdkConfig before the file write, so the id is kept there even when writing the
        // file fails.
        SdkConfig.setUuid(context, id);
        if (file == null) {
            SdkLog.e(STRINGS[5], STRINGS[12]);
            return id;
        }
        try {
            // createNewFile returns false for a file that already exists, such as an empty one,
            // and the write below then overwrites it.
            file.createNewFile();
        } catch (IOException e) {
            SdkLog.i(STRINGS[5], STRINGS[15], e);
            return id;
        }
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(file);
            fileOutputStream.write(id.getBytes());
            fileOutputStream.flush();
            SdkLog.i(STRINGS[5], STRINGS[14]);
        } catch (IOException e) {
            SdkLog.i(STRINGS[5], STRINGS[11], e);
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException ignored) {
                }
            }
        }
        return id;
    }

    /**
     * Creates a random UUID on first use and saves it with a synchronous commit, so every later
     * call returns the same value.
     */
    private static String getPreferenceUuid(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(STRINGS[99], Context.MODE_PRIVATE);
        String uuid = sharedPreferences.getString(STRINGS[98], null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            SharedPreferences.Editor edit = sharedPreferences.edit();
            edit.putString(STRINGS[98], uuid);
            edit.commit();
        }
        return uuid;
    }

    /**
     * Compares the stored IMEI, Android ID and MAC with the current ones and calls
     * resetDeviceIdentity when they differ. An empty stored identity is only logged. Empty current
     * Android ID and MAC become a space, so they are non-null for the comparisons.
     */
    public static void checkDeviceIdentity(Context context) {
        DeviceIdentity identity = SdkConfig.getDeviceIdentity();
        if (identity.isEmpty()) {
            SdkLog.i(STRINGS[5], STRINGS[27]);
            return;
        }
        String storedImei = identity.getImei();
        String storedAndroidId = identity.getAndroidId();
        String storedMac = identity.getMac();
        String imei = getImei(context, "");
        String androidId = getAndroidId(context);
        if (StringHelper.isEmpty(androidId)) {
            androidId = " ";
        }
        String macAddressOrDefault = getMacAddressOrDefault(context, "");
        if (StringHelper.isEmpty(macAddressOrDefault)) {
            macAddressOrDefault = " ";
        }
        int storedType = getPatternType(storedImei);
        int currentType = getPatternType(imei);
        boolean same;
        // If both IMEI types are known and one is 1 while the other is 2, the device counts as the
        // same without checking anything else. Equal types with equal IMEIs also need the Android
        // ID to match. Equal types with different IMEIs fall back to the Android ID and MAC. For
        // example, stored type 1 and current type 1, same IMEI, different Android ID: not the
        // same, so the identity is reset.
        if (storedType != 0 && currentType != 0) {
            if ((1 == storedType && 2 == currentType) || (2 == storedType && 1 == currentType)) {
                same = true;
            } else if (storedType == currentType) {
                if (imei.equals(storedImei)) {
                    if (imei.equals(storedImei) && androidId.equals(storedAndroidId)) {
                        SdkLog.i(STRINGS[5], STRINGS[25]);
                        same = true;
                    } else {
                        SdkLog.i(STRINGS[5], STRINGS[26]);
                        same = false;
                    }
                } else {
                    same = isSameDeviceId(androidId, storedAndroidId, macAddressOrDefault, storedMac);
                }
            } else {
                same = false;
            }
        } else {
            // Either IMEI's type is 0, so only the Android ID and MAC decide.
            same = isSameDeviceId(androidId, storedAndroidId, macAddressOrDefault, storedMac);
        }
        if (!same) {
            resetDeviceIdentity(context);
        }
    }

    /**
     * Clears SDK preferences, then overwrites the settings entry and, when permitted, the id file
     * with an empty id. It then resets registration. An empty settings value fails isNotEmpty in
     * resolveDeviceId, so the next resolve moves on to the later stores.
     */
    public static void resetDeviceIdentity(Context context) {
        SdkLog.d(STRINGS[5], STRINGS[20]);
        SdkPreferences.clear(context);
        writeIdToSettings(context, "");
        persistIdIfPermitted(context, "");
        RegistrationManager.getInstance().reset(context);
    }

    /**
     * True when the service's declared process name contains this package name. An unknown
     * service, or a null process name raising NullPointerException, gives false.
     */
    private static boolean isServiceInProcess(Context context, String className) {
        PackageManager packageManager = context.getPackageManager();
        ComponentName componentName = new ComponentName(context.getPackageName(), className);
        boolean contains;
        try {
            ServiceInfo serviceInfo = packageManager.getServiceInfo(componentName, PackageManager.GET_META_DATA);
            SdkLog.v(STRINGS[5], STRINGS[151] + serviceInfo.processName);
            contains = serviceInfo.processName.contains(context.getPackageName() + "");
        } catch (PackageManager.NameNotFoundException ignored) {
            return false;
        } catch (NullPointerException ignored) {
            SdkLog.v(STRINGS[5], STRINGS[150] + className);
            return false;
        }
        return contains;
    }

    /**
     * Returns false only when property STRINGS[131] equals STRINGS[129], property STRINGS[128] is
     * non-empty, and property STRINGS[127] starts with STRINGS[126]. In every other case,
     * including unreadable properties, it returns true.
     */
    public static boolean isRealDevice(Context context) {
        String firstValue = PropertyReader.get(context, STRINGS[131]);
        SdkLog.d(STRINGS[5], STRINGS[125] + firstValue);
        String secondValue = PropertyReader.get(context, STRINGS[128]);
        if (!TextUtils.isEmpty(firstValue) && STRINGS[129].equals(firstValue) && !TextUtils.isEmpty(secondValue)) {
            String thirdValue = PropertyReader.get(context, STRINGS[127]);
            if (!TextUtils.isEmpty(thirdValue) && thirdValue.startsWith(STRINGS[126])) {
                SdkLog.w(STRINGS[5], STRINGS[130]);
                return false;
            }
        }
        return true;
    }

    /**
     * Computes the diagonal in inches as sqrt((width / xdpi)^2 + (height / ydpi)^2). For example,
     * 1080 by 1920 at 480 dpi gives 2.25 and 4.0, and sqrt(21.0625) is about 4.59. An Activity
     * context uses the display's real size from API 17, including system bars. Other contexts use
     * the DisplayMetrics pixel counts.
     */
    public static double getScreenSizeInches(Context context) {
        Point point = new Point();
        if (context instanceof Activity) {
            Display defaultDisplay = ((Activity) context).getWindowManager().getDefaultDisplay();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                defaultDisplay.getRealSize(point);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                defaultDisplay.getSize(point);
            } else {
                point.x = defaultDisplay.getWidth();
                point.y = defaultDisplay.getHeight();
            }
            SdkLog.d(STRINGS[5], STRINGS[82] + point.x + STRINGS[81] + point.y);
        }
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        SdkLog.d(STRINGS[5], STRINGS[84] + displayMetrics.xdpi + STRINGS[78] + displayMetrics.ydpi);
        double widthSquared;
        if (context instanceof Activity) {
            widthSquared = Math.pow(point.x / displayMetrics.xdpi, 2.0d);
            double diagonal = Math.sqrt(widthSquared + Math.pow(point.y / displayMetrics.ydpi, 2.0d));
            SdkLog.d(STRINGS[5], STRINGS[83] + diagonal);
            return diagonal;
        }
        SdkLog.d(STRINGS[5], STRINGS[79] + displayMetrics.widthPixels + STRINGS[80] + displayMetrics.heightPixels);
        widthSquared = Math.pow(displayMetrics.widthPixels / displayMetrics.xdpi, 2.0d);
        double heightSquared = Math.pow(displayMetrics.heightPixels / displayMetrics.ydpi, 2.0d);
        double diagonal = Math.sqrt(widthSquared + heightSquared);
        SdkLog.d(STRINGS[5], STRINGS[83] + diagonal);
        return diagonal;
    }

    /**
     * True only when a manifest service resolves for an explicit intent to PushService.
     */
    public static boolean isPushServiceDeclared(Context context) {
        if (!isServiceRegistered(context, PushService.class)) {
            return false;
        }
        return true;
    }

    /**
     * When push is enabled, checks in order: PushService is declared, a service answers action
     * STRINGS[166], the receivers are present unless preferences skip that check, and the
     * app-specific permission is declared. After that, whether or not push is enabled, every
     * required permission and, before API 23, two more must be granted. Recommended and optional
     * permissions only produce warnings. The first failure returns false.
     */
    public static boolean isPushReady(Context context) {
        SdkLog.dd(STRINGS[5], STRINGS[155]);
        if (PushState.getInstance().isPushEnabled()) {
            boolean serviceRegistered = isServiceRegistered(context, PushService.class);
            if (!serviceRegistered) {
                SdkLog.ee(STRINGS[5], STRINGS[154] + PushService.class.getCanonicalName());
            }
            if (!serviceRegistered) {
                return false;
            }
            // Records in SdkGlobals whether the declared process of PushService contains the
            // package name, for use elsewhere in the runtime.
            if (isServiceInProcess(context, PushService.class.getCanonicalName())) {
                SdkLog.v(STRINGS[5], STRINGS[163]);
                SdkGlobals.pushServiceInProcess = true;
            } else {
                SdkLog.v(STRINGS[5], STRINGS[153]);
                SdkGlobals.pushServiceInProcess = false;
            }
            if (!hasServiceForAction(context, STRINGS[166], false)) {
                SdkLog.ee(STRINGS[5], STRINGS[156]);
                return false;
            }
            if (!SdkPreferences.skipsComponentCheck(context)) {
                // Component setup runs before the receiver checks, so the checks see whatever it
                // changes.
                ComponentSetup.setUp(context, true);
                if (!isReceiverRegistered(context, AlarmReceiver.class)) {
                    SdkLog.ee(STRINGS[5], STRINGS[161] + AlarmReceiver.class.getCanonicalName());
                    return false;
                }
                // A PushReceiver missing from the manifest is not fatal by itself: it is
                // registered at runtime instead, and only a failure of that registration makes the
                // check fail.
                if (!isReceiverRegistered(context, PushReceiver.class)) {
                    SdkLog.ee(STRINGS[5], STRINGS[161] + PushReceiver.class.getCanonicalName());
                    if (!registerPushReceiver(context)) {
                        return false;
                    }
                }
                // A PushReceiver declared for action STRINGS[158] only produces a warning.
                if (isReceiverDeclared(context, PushReceiver.class.getCanonicalName(), STRINGS[158])) {
                    SdkLog.ww(STRINGS[5], STRINGS[165]);
                }
            }
            StringBuilder sb = new StringBuilder();
            sb.append(context.getPackageName());
            sb.append(STRINGS[152]);
            String permission = sb.toString();
            // The permission name is the package name plus STRINGS[152]; it must be declared on
            // the device before it is added to the required list checked next.
            if (!isPermissionDefined(context, permission)) {
                SdkLog.ee(STRINGS[5], STRINGS[159] + permission);
                return false;
            }
            requiredPermissions.add(permission);
        }
        for (String permission : requiredPermissions) {
            if (!hasPermission(context.getApplicationContext(), permission)) {
                SdkLog.ee(STRINGS[5], STRINGS[157] + permission);
                return false;
            }
        }
        // Before API 23, permissions STRINGS[0] and STRINGS[52] are also required; from API 23 on,
        // they are not checked here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (!hasPermission(context.getApplicationContext(), STRINGS[0])) {
                SdkLog.ee(STRINGS[5], STRINGS[164]);
                return false;
            }
            if (!hasPermission(context.getApplicationContext(), STRINGS[52])) {
                SdkLog.ee(STRINGS[5], STRINGS[167]);
                return false;
            }
        }
        for (String permission : recommendedPermissions) {
            if (!hasPermission(context.getApplicationContext(), permission)) {
                SdkLog.w(STRINGS[5], STRINGS[160] + permission);
            }
        }
        for (String permission : optionalPermissions) {
            if (!hasPermission(context.getApplicationContext(), permission)) {
                SdkLog.w(STRINGS[5], STRINGS[160] + permission + STRINGS[162]);
            }
        }
        return true;
    }

    /**
     * Registers a single receiver instance for several filters: two plain actions, two actions
     * with data scheme STRINGS[62], and one at system-high priority limited to the app's package
     * category. When pushReceiver is already set, it logs and reports success without registering
     * again. A registration exception is logged and gives false.
     */
    private static boolean registerPushReceiver(Context context) {
        SdkLog.i(STRINGS[5], STRINGS[61]);
        try {
            if (pushReceiver == null) {
                pushReceiver = new PushReceiver();
                context.registerReceiver(pushReceiver, new IntentFilter(STRINGS[59]));
                context.registerReceiver(pushReceiver, new IntentFilter(STRINGS[60]));
                IntentFilter intentFilter = new IntentFilter(STRINGS[63]);
                intentFilter.addDataScheme(STRINGS[62]);
                IntentFilter intentFilter2 = new IntentFilter(STRINGS[65]);
                intentFilter2.addDataScheme(STRINGS[62]);
                context.registerReceiver(pushReceiver, intentFilter);
                context.registerReceiver(pushReceiver, intentFilter2);
                IntentFilter intentFilter3 = new IntentFilter(STRINGS[64]);
                intentFilter3.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
                intentFilter3.addCategory(context.getPackageName());
                context.registerReceiver(pushReceiver, intentFilter3);
                return true;
            }
            SdkLog.dd(STRINGS[5], STRINGS[66]);
            return true;
        } catch (Exception e) {
            SdkLog.ww(STRINGS[5], STRINGS[58] + e.getMessage());
            return false;
        }
    }

    /**
     * Unregisters only a receiver this class registered at runtime, and only when the manifest
     * does not declare PushReceiver. Clearing the field afterwards lets registerPushReceiver
     * register again later.
     */
    public static void unregisterPushReceiver(Context context) {
        if (pushReceiver == null || isReceiverDefined(context, PushReceiver.class.getCanonicalName())) {
            return;
        }
        try {
            context.unregisterReceiver(pushReceiver);
            pushReceiver = null;
        } catch (Exception e) {
            SdkLog.e(STRINGS[5], e.getMessage());
        }
    }

    /**
     * Reads the WifiManager address only before API 23 and only with the STRINGS[71] permission;
     * otherwise it returns "". The value from WifiManager is returned as is, even null, and an
     * exception leaves "".
     */
    private static String getWifiMacAddress(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && hasPermission(context, STRINGS[71])) {
            String macAddress = "";
            try {
                macAddress = ((WifiManager) context.getSystemService(STRINGS[70])).getConnectionInfo().getMacAddress();
                SdkLog.d(STRINGS[5], STRINGS[122] + macAddress);
            } catch (Exception e) {
                SdkLog.d(STRINGS[5], STRINGS[121], e);
            }
            return macAddress;
        }
        return "";
    }

    /**
     * Scans interfaces for the first one whose name equals STRINGS[72], ignoring case, and that
     * has a hardware address. It formats each byte with the STRINGS[74] pattern in English locale
     * and then removes the last character of the joined text. When Wi-Fi is reported off, the
     * address is returned only if it matches the stored hash.
     */
    private static String getInterfaceMacAddress(Context context) {
        String macAddress = "";
        // Without the STRINGS[71] permission, Wi-Fi counts as off, so the hash check below
        // applies.
        boolean isWifiEnabled = hasPermission(context, STRINGS[71]) ? ((WifiManager) context.getSystemService(STRINGS[70])).isWifiEnabled() : false;
        try {
            Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
            while (networkInterfaces.hasMoreElements()) {
                NetworkInterface networkInterface = networkInterfaces.nextElement();
                if (STRINGS[72].equalsIgnoreCase(networkInterface.getName())) {
                    byte[] hardwareAddress = networkInterface.getHardwareAddress();
                    if (hardwareAddress != null && hardwareAddress.length != 0) {
                        StringBuilder sb = new StringBuilder();
                        int length = hardwareAddress.length;
                        int index = 0;
                        while (index < length) {
                            sb.append(String.format(Locale.ENGLISH, STRINGS[74], hardwareAddress[index]));
                            index++;
                        }
                        if (sb.length() > 0) {
                            sb.deleteCharAt(sb.length() - 1);
                        }
                        macAddress = sb.toString();
                        SdkLog.d(STRINGS[5], STRINGS[76] + macAddress);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            SdkLog.d(STRINGS[5], STRINGS[75], e);
        }
        // Hashes the lowercased address plus Build.MODEL, the same formula buildFallbackId uses,
        // and compares it with SdkConfig's MAC hash. A missing hash, an empty address or a
        // mismatch gives "".
        if (!isWifiEnabled) {
            String macHash = SdkConfig.getMacHash();
            boolean matches = !(TextUtils.isEmpty(macHash) || TextUtils.isEmpty(macAddress) || !macHash.equals(hashString(macAddress.toLowerCase() + Build.MODEL)));
            if (!matches) {
                SdkLog.d(STRINGS[5], STRINGS[73] + macAddress);
                return "";
            }
            SdkLog.d(STRINGS[5], STRINGS[77] + macAddress);
        }
        return macAddress;
    }

    /**
     * Hashes the lowercased MAC plus Build.MODEL. No MAC, or any exception, gives null. A failed
     * hash gives "", which generateDeviceId rejects through isAllowedId.
     */
    private static String buildFallbackId(Context context) {
        try {
            String macAddressOrDefault = getMacAddressOrDefault(context, "");
            if (macAddressOrDefault != null && !macAddressOrDefault.equals("")) {
                SdkLog.i(STRINGS[5], STRINGS[137] + macAddressOrDefault);
                return hashString(macAddressOrDefault.toLowerCase() + Build.MODEL);
            }
            return null;
        } catch (Exception e) {
            SdkLog.i(STRINGS[5], "", e);
            return null;
        }
    }

    /**
     * Returns true when any signing certificate's subject equals the STRINGS[117] principal, or
     * when its subject name contains all three STRINGS parts. No certificate matching, a missing
     * package, a null signatures array or any other throwable gives false.
     */
    private static boolean hasTrustedSignature(Context context) {
        try {
            X500Principal x500Principal = new X500Principal(STRINGS[117]);
            String[] nameParts = {STRINGS[116], STRINGS[115], STRINGS[113]};
            Signature[] signatures = context.getPackageManager().getPackageInfo(context.getPackageName(), 64).signatures;
            CertificateFactory instance = CertificateFactory.getInstance(STRINGS[114]);
            for (int index = 0; index < signatures.length; index++) {
                X509Certificate certificate = (X509Certificate) instance.generateCertificate(new ByteArrayInputStream(signatures[index].toByteArray()));
                if (certificate.getSubjectX500Principal().equals(x500Principal)) {
                    return true;
                }
                String name = null;
                try {
                    name = certificate.getSubjectX500Principal().getName();
                } catch (Exception ignored) {
                }
                if (name != null && name.contains(nameParts[0])) {
                    if (name.contains(nameParts[1])) {
                        if (name.contains(nameParts[2])) {
                            return true;
                        }
                    }
                }
            }
            return false;
        } catch (PackageManager.NameNotFoundException ignored) {
            return false;
        } catch (Throwable ignored) {
        }
        return false;
    }

    /**
     * Returns the first candidate that passes isAllowedId, in this order: IMEI, Android ID unless
     * its lowercase form equals STRINGS[19], the MAC hash, and the loaded uuid. Returns "" if none
     * passes. After an exception, it returns the loaded uuid if that passes, and "" otherwise.
     */
    private static String generateDeviceId(Context context) {
        try {
            String imei = getImei(context, "");
            if (isAllowedId(imei)) {
                return imei;
            }
            String androidId = getAndroidId(context);
            if (isAllowedId(androidId)) {
                if (!STRINGS[19].equals(androidId.toLowerCase(Locale.getDefault()))) {
                    return androidId;
                }
            }
            String fallbackId = buildFallbackId(context);
            if (!isAllowedId(fallbackId)) {
                String uuid = loadUuid(context);
                // A null uuid becomes a space, which fails isAllowedId, so the method then returns
                // "".
                if (uuid == null) {
                    uuid = " ";
                }
                fallbackId = uuid;
            }
            return isAllowedId(fallbackId) ? fallbackId : "";
        } catch (Exception e) {
            SdkLog.i(STRINGS[5], "", e);
            String uuid = loadUuid(context);
            if (!isAllowedId(uuid)) {
                uuid = "";
            }
            return uuid;
        }
    }
}
