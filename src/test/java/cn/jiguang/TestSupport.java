/*
 * Test helper that marks permissions as granted in Robolectric's package entry for the app's own
 * package, which is what permission checks read.
 */
package cn.jiguang;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.util.Arrays;

/** Grants permissions through the package manager, where DeviceUtils.hasPermission looks. */
public final class TestSupport {
    private TestSupport() {
    }

    public static void grant(Context context, String... permissions) {
        PackageInfo info = shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName());
        // Assigning the list replaces any earlier grants, so each call sets the complete set of
        // granted permissions rather than adding to it.
        info.requestedPermissions = permissions;
        // The flags array is index-aligned with requestedPermissions and must have the same
        // length; every entry receives the granted flag.
        info.requestedPermissionsFlags = new int[permissions.length];
        Arrays.fill(info.requestedPermissionsFlags, PackageInfo.REQUESTED_PERMISSION_GRANTED);
    }
}
