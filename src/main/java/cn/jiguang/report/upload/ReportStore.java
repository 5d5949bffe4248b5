/*
 * Gathers the visible cell towers for one report round. start only clears the data and marks the
 * store as running. stop reads TelephonyManager.getAllCellInfo once and records each cell's id and
 * registered flag. The manager argument is not stored.
 */
package cn.jiguang.report.upload;

import android.content.Context;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.TelephonyManager;

import cn.jiguang.log.Logger;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 收集附近的基站，每个带上基站 id：stop 时取 TelephonyManager 看到的基站
 */
final class ReportStore {
    private static final String TAG = "ReportStore";

    private final Context context;
    private boolean running = false;
    private JSONArray data = null;

    ReportStore(Context context, ReportManager manager) {
        this.context = context;
    }

    void start() {
        data = null;
        running = true;
    }

    void stop() {
        // Because of the running flag, a second stop, or a stop with no start before it, changes
        // nothing.
        if (!running) {
            return;
        }
        running = false;
        try {
            TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // A missing permission or another failure here is caught below and only logged, so
            // data stays null.
            List<CellInfo> cells = telephony.getAllCellInfo();
            // A null or empty list leaves data null.
            if (cells == null || cells.isEmpty()) {
                return;
            }
            JSONArray array = new JSONArray();
            for (CellInfo cell : cells) {
                // GSM and WCDMA give cid, LTE gives ci and CDMA gives the base station id; each is
                // widened to long and stored as a string. Any other cell type is skipped.
                long id;
                if (cell instanceof CellInfoGsm) {
                    id = ((CellInfoGsm) cell).getCellIdentity().getCid();
                } else if (cell instanceof CellInfoLte) {
                    id = ((CellInfoLte) cell).getCellIdentity().getCi();
                } else if (cell instanceof CellInfoWcdma) {
                    id = ((CellInfoWcdma) cell).getCellIdentity().getCid();
                } else if (cell instanceof CellInfoCdma) {
                    id = ((CellInfoCdma) cell).getCellIdentity().getBasestationId();
                } else {
                    continue;
                }
                array.put(new JSONObject()
                        .put("id", String.valueOf(id))
                        .put("registered", cell.isRegistered()));
            }
            // data is set only when at least one cell type was recognised; otherwise it stays
            // null.
            if (array.length() > 0) {
                data = array;
            }
        } catch (Exception e) {
            Logger.warn(TAG, "cell info unavailable: " + e);
        }
    }

    JSONArray getData() {
        return data;
    }
}
