/*
 * Wraps one Location and renders it either as a short text line or as a JSON object.
 */
package cn.jiguang.report.upload;

import android.location.Location;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一次位置记录
 */
final class Snapshot {
    private final Location location;

    Snapshot(Location location) {
        this.location = location;
    }

    String describe() {
        // For example "gps 31.2,121.5 ±10.0m"; the accuracy is in metres.
        return location.getProvider() + " " + location.getLatitude() + "," + location.getLongitude()
                + " ±" + location.getAccuracy() + "m";
    }

    JSONObject toJson() {
        try {
            // Latitude, longitude and accuracy are stored as doubles and time as the Location's
            // milliseconds; JSONObject.put throws for NaN or infinite numbers, and then toJson
            // returns null.
            return new JSONObject()
                    .put("lat", location.getLatitude())
                    .put("lng", location.getLongitude())
                    .put("accuracy", location.getAccuracy())
                    .put("time", location.getTime())
                    .put("provider", location.getProvider());
        } catch (JSONException e) {
            return null;
        }
    }
}
