/*
 * Gathers nearby Wi-Fi access points for one report round. start clears the old data and asks
 * WifiManager for a scan. stop, only after a start, turns the current scan results into a JSON
 * array of bssid, ssid and level. getData returns null until a stop finds results. The manager
 * argument is not stored.
 */
package cn.jiguang.report.upload;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import cn.jiguang.log.Logger;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 收集附近的 Wi-Fi 热点：start 发起扫描，stop 取扫描结果
 */
final class CacheStore {
    private static final String TAG = "CacheStore";

    private final Context context;
    private boolean running = false;
    private JSONArray data = null;

    CacheStore(Context context, ReportManager manager) {
        this.context = context;
    }

    void start() {
        data = null;
        running = true;
        try {
            // A failed scan request is only logged, and stop still reads whatever results the
            // system already holds.
            wifiManager().startScan();
        } catch (Exception e) {
            Logger.warn(TAG, "wifi scan failed: " + e);
        }
    }

    void stop() {
        // Because of the running flag, a second stop, or a stop with no start before it, changes
        // nothing.
        if (!running) {
            return;
        }
        running = false;
        try {
            List<ScanResult> results = wifiManager().getScanResults();
            // No results leave data null rather than an empty array.
            if (results == null || results.isEmpty()) {
                return;
            }
            JSONArray array = new JSONArray();
            for (ScanResult result : results) {
                array.put(new JSONObject()
                        .put("bssid", result.BSSID)
                        .put("ssid", result.SSID)
                        .put("level", result.level));
            }
            data = array;
        } catch (Exception e) {
            Logger.warn(TAG, "wifi scan results unavailable: " + e);
        }
    }

    JSONArray getData() {
        return data;
    }

    private WifiManager wifiManager() {
        // The service is looked up on each call through the application context.
        return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }
}
