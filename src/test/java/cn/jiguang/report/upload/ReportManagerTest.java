/*
 * Robolectric tests that drive ReportManager through full collection rounds. setUp resets the
 * singleton, routes reports into an in-memory cached array, grants location, Wi-Fi and phone
 * permissions, and provides one scan result, two cells and a GPS fix. runRound idles the handler's
 * looper, waits out the collecting window and joins the handler thread. The tests then inspect the
 * stores and snapshot the round left behind, and check that the manager and its thread are torn
 * down afterwards.
 */
package cn.jiguang.report.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import cn.jiguang.cache.ReportCache;

import java.lang.reflect.Field;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.CellIdentityGsmBuilder;
import org.robolectric.shadows.CellIdentityLteBuilder;
import org.robolectric.shadows.CellInfoGsmBuilder;
import org.robolectric.shadows.CellInfoLteBuilder;

/**
 * ReportManager's string table is empty: its action, keys and the permission that
 * startCollectors checks are all "", so the Wi-Fi collector is never started and stop()
 * takes its first branch, which reports the Wi-Fi data.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportManagerTest {
    private Application app;
    private JSONArray reported;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The singleton lives in a private static field; clearing it lets every test start with no
        // manager.
        instanceField().set(null, null);
        reported = new JSONArray();
        // Reports are merged into this array while offline, so it shows whether anything was
        // handed on.
        ReportCache.cachedJson = new JSONObject().put("", reported);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.READ_PHONE_STATE);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(List.of(new ScanResult()));
        setCell(3011);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(31.2);
        location.setLongitude(121.5);
        location.setTime(1000);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The GPS provider must be enabled as well, since SnapshotProvider only asks enabled
        // providers for their last fix.
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    private void setCell(int lteCi) {
        // The registered LTE cell comes first and the GSM cell with cid 42 second; the report
        // keeps this order.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setAllCellInfo(List.of(
                CellInfoLteBuilder.newBuilder().setRegistered(true)
                        .setCellIdentity(CellIdentityLteBuilder.newBuilder().setCi(lteCi).build()).build(),
                CellInfoGsmBuilder.newBuilder()
                        .setCellIdentity(CellIdentityGsmBuilder.newBuilder().setCid(42).build()).build()));
    }

    private static Field instanceField() throws Exception {
        Field instance = ReportManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        return instance;
    }

    private static ReportManager manager() throws Exception {
        return (ReportManager) instanceField().get(null);
    }

    /** Runs the round that start() began: the collecting window, then stop(). */
    private static Thread runRound(ReportManager manager) throws Exception {
        Looper looper = manager.handler.getLooper();
        // Idling runs the start message, after which the round must be marked busy.
        shadowOf(looper).idle();
        assertTrue(manager.busy);
        SystemClock.sleep(ReportHandler.COLLECT_WINDOW_MS);
        // Waits up to five seconds for the handler thread to finish after stop() has run.
        looper.getThread().join(5000);
        return looper.getThread();
    }

    @Test
    public void runsOneRoundFromTheCollectorsToTheEnd() throws Exception {
        ReportManager.start(app);
        ReportManager manager = manager();
        Thread thread = runRound(manager);

        JSONArray cells = manager.reportStore.getData();
        // Two cells are reported, with ids as strings: "3011" for the registered LTE cell and "42"
        // for GSM.
        assertEquals(2, cells.length());
        assertEquals("3011", cells.getJSONObject(0).getString("id"));
        assertTrue(cells.getJSONObject(0).getBoolean("registered"));
        assertEquals("42", cells.getJSONObject(1).getString("id"));
        // The snapshot carries the latitude of the GPS fix set up in setUp.
        assertEquals(31.2, manager.snapshotProvider.getSnapshot().toJson().getDouble("lat"), 1e-9);
        // the Wi-Fi collector was not started: its branch has nothing to report
        assertNull(manager.cacheStore.getData());
        assertEquals(0, reported.length());

        assertFalse(manager.busy);
        // After the round the handler is cleared, busy is reset and the looper thread has exited.
        assertNull(manager.handler);
        assertFalse(thread.isAlive());
    }

    @Test
    public void refusesNoContextAndRunsANewRoundOnEachStart() throws Exception {
        ReportManager.start(null);
        // A null context creates no manager at all.
        assertNull(manager());

        ReportManager.start(app);
        ReportManager manager = manager();
        Thread first = runRound(manager);
        // Changing the cell between rounds shows that the second round collects afresh rather than
        // reusing data from the first.
        setCell(7000);
        ReportManager.start(app);
        Thread second = runRound(manager);
        // Each start runs on a new handler thread; the old thread is not reused.
        assertFalse(first == second);
        assertFalse(second.isAlive());
        assertEquals("7000", manager.reportStore.getData().getJSONObject(0).getString("id"));
        assertFalse(manager.busy);

        // While the manager is idle, markBusy(false) answers false and markBusy(true) answers true
        // and leaves busy set.
        assertFalse(ReportManager.markBusy(manager, false));
        assertTrue(ReportManager.markBusy(manager, true));
        assertTrue(manager.busy);
    }
}
