/*
 * Looks up the most recent last-known location among the enabled location providers on each start
 * call and keeps it as a Snapshot. getSnapshot returns whatever the latest start left behind.
 */
package cn.jiguang.report.upload;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import cn.jiguang.log.Logger;

/**
 * 取最近一次已知位置
 */
final class SnapshotProvider {
    private static final String TAG = "SnapshotProvider";

    private Snapshot snapshot = null;

    SnapshotProvider(Context context, ReportManager manager) {
    }

    void start(Context context) {
        // Clearing first means a failed or empty lookup leaves getSnapshot returning null rather
        // than a fix from an earlier round.
        snapshot = null;
        try {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            Location newest = null;
            // getProviders(true) lists only enabled providers, so a disabled provider's cached fix
            // is never considered.
            for (String provider : locationManager.getProviders(true)) {
                Location location = locationManager.getLastKnownLocation(provider);
                // Only a strictly newer timestamp replaces the current pick, so on a tie the
                // provider listed first wins.
                if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                    newest = location;
                }
            }
            if (newest != null) {
                snapshot = new Snapshot(newest);
            }
        } catch (Exception e) {
            // Any failure, such as a SecurityException without location permission, is only logged
            // and leaves the snapshot null.
            Logger.warn(TAG, "last known location unavailable: " + e);
        }
    }

    void stop() {
    }

    Snapshot getSnapshot() {
        return snapshot;
    }
}
