/*
 * Gathers data from a cache store, a report store and a snapshot provider, merges it into one JSON
 * record with identity fields, and then either uploads the queued records or appends the record to
 * a local cache file. start builds one shared instance under double-checked locking and posts
 * message 1000 to a handler on its own background thread. Package-private static helpers let other
 * classes set busy and start or stop the collectors. stop runs the upload chosen by action, clears
 * busy, then discards the handler and quits its looper, so the next start creates a new thread.
 */
package cn.jiguang.report.upload;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import cn.jiguang.analytics.config.ReportConfig;
import cn.jiguang.cache.ReportCache;
import cn.jiguang.core.config.Identity;
import cn.jiguang.core.config.Preferences;
import cn.jiguang.device.DeviceUtils;
import cn.jiguang.device.StringHelper;
import cn.jiguang.log.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ReportManager
{
  /**
   * Volatile so the unlocked null check in start sees a fully constructed instance.
   */
  private static volatile ReportManager instance = null;
  private static final Object LOCK = new Object();
  /**
   * Filled once by the static block; entries serve as log tags, JSON keys, preference keys, a
   * permission and the cache file name.
   */
  static final String[] strings;
  /**
   * Created lazily in perform and set back to null in stop.
   */
  protected Handler handler;
  Context context;
  CacheStore cacheStore;
  ReportStore reportStore;
  SnapshotProvider snapshotProvider;
  /**
   * stop compares this against table entries in order, and the first match picks the upload path;
   * the initial value is the entry tested last, which calls reportData.
   */
  private String action = strings[5];
  private boolean enabled = true;
  /**
   * firstId, payloadJson and lastJson hold parts of the last record reportData built, and
   * isDuplicate compares new data against them.
   */
  private String firstId = null;
  private String payloadJson = null;
  private String lastJson = null;
  /**
   * Set through markBusy and always cleared in stop's finally block.
   */
  boolean busy = false;

  private ReportManager(Context context)
  {
    this.context = context;
    this.cacheStore = new CacheStore(context, this);
    this.reportStore = new ReportStore(context, this);
    this.snapshotProvider = new SnapshotProvider(context, this);
  }

  /**
   * A null context is logged and ignored; only the first call's context is kept, and later calls
   * just post another message to the existing instance.
   */
  public static void start(Context context) {
    if (context == null) {
      Logger.warn(strings[0], strings[2]);
      return;
    }
    if (instance == null)
      synchronized (LOCK) {
        if (instance == null) {
          instance = new ReportManager(context);
        }
      }
    instance.perform();
  }

  private void perform()
  {
    try {
      // A thread is created only while no handler exists, so repeated starts share one thread
      // until stop clears it.
      if (this.handler == null) {
        HandlerThread thread = new HandlerThread(strings[1]);
        thread.start();
        this.handler = new ReportHandler(this, thread.getLooper());
      }
      this.handler.sendEmptyMessage(1000);
    } catch (Throwable throwable) {
      Logger.error(strings[0], new StringBuilder(strings[3]).append(throwable).toString());
    }
  }

  /**
   * Returns its argument so a caller can set and test the flag in one expression.
   */
  static boolean markBusy(ReportManager manager, boolean value) {
    manager.busy = value;
    return value;
  }

  /**
   * Returns true only if all three parts match the remembered ones, with two empty values counting
   * as a match. Example: if firstId is "a" and the new first report element has id "a", with the
   * same cache text and snapshot text, reportData stops without queuing. A first element without
   * an id also counts as a match, while a non-object element throws and counts as new data.
   */
  private boolean isDuplicate(JSONArray reportArray, JSONArray cacheArray, String snapshotJson)
  {
    if (StringHelper.isEmpty(snapshotJson)) {
      if (!StringHelper.isEmpty(this.lastJson)) {
        return false;
      }
    }
    else {
      if (!snapshotJson.equals(this.lastJson)) {
        return false;
      }
    }
    if (StringHelper.isEmpty(this.payloadJson))
    {
      if ((cacheArray != null) && (cacheArray.length() != 0))
        return false;
    }
    else {
      if (cacheArray == null)
        return false;
      if (cacheArray.length() == 0) return false;
      if (!(this.payloadJson.equals(cacheArray.toString()))) return false;
      Logger.info(strings[0], strings[38]);
    }

    if (StringHelper.isEmpty(this.firstId))
    {
      if ((reportArray != null) && (reportArray.length() != 0))
        return false;
    }
    else {
      if (reportArray == null)
        return false;
      if (reportArray.length() == 0) return false;

      try {
        // Only the first element's id is compared, not the whole report array.
        String id = ((JSONObject) reportArray.get(0)).optString(strings[20]);
        if (StringHelper.isEmpty(id)) {
          return true;
        }
        if (!id.equals(this.firstId)) return false;
      } catch (Exception e) {
        return false;
      }
    }
    return true;
  }

  static void stopCollectors(ReportManager manager) {
    manager.cacheStore.stop();
    manager.reportStore.stop();
    manager.snapshotProvider.stop();
  }

  private void reportData()
  {
    // Nothing is collected or queued while reporting is disabled in preferences.
    if (!Preferences.isReportEnabled(this.context)) {
      return;
    }
    JSONArray reportArray = this.reportStore.getData();
    JSONArray cacheArray = this.cacheStore.getData();
    Snapshot snapshot = currentSnapshot();
    Logger.debug(strings[0], new StringBuilder(strings[27]).append(snapshot != null ? snapshot.describe() : "").toString());
    Logger.debug(strings[0], new StringBuilder(strings[19]).append(reportArray).toString());
    Logger.debug(strings[0], new StringBuilder(strings[28]).append(cacheArray).toString());

    JSONObject snapshotData = snapshot != null ? snapshot.toJson() : null;

    if ((snapshotData == null) && (cacheArray == null) && (reportArray == null)) {
      Logger.debug(strings[0], strings[25]);
      return;
    }

    // A missing snapshot becomes "", so isDuplicate can match it against an empty lastJson.
    String snapshotJsonStr = snapshotData != null ? snapshotData.toString() : "";

    if (isDuplicate(reportArray, cacheArray, snapshotJsonStr)) {
      Logger.info(strings[0], strings[24]);
      return;
    }

    JSONArray snapshotArray = null;
    if ((snapshotData != null) && (snapshotData.length() > 0)) {
      snapshotArray = new JSONArray();
      snapshotArray.put(snapshotData);
    }

    JSONObject combinedJson = new JSONObject();
    JSONObject cacheFile;
    JSONArray dataArray;
    try {
      combinedJson.put(strings[35], strings[21]);
      combinedJson.put(strings[32], Identity.getUid());
      combinedJson.put(strings[34], DeviceUtils.getAppKey(this.context));
      combinedJson.put(strings[36], DeviceUtils.getSdkVersion());

      // Each remembered field changes only when its part is non-empty, and it changes while the
      // record is built, before the record is queued or sent.
      if ((reportArray != null) && (reportArray.length() > 0)) {
        combinedJson.put(strings[31], reportArray);
        this.firstId = ((JSONObject) reportArray.get(0)).optString(strings[20]);
      }

      if ((cacheArray != null) && (cacheArray.length() > 0)) {
        combinedJson.put(strings[26], cacheArray);
        this.payloadJson = cacheArray.toString();
      }

      if ((snapshotArray != null) && (snapshotArray.length() > 0)) {
        combinedJson.put(strings[8], snapshotArray);
        this.lastJson = snapshotJsonStr;
      }

      // Earlier unsent records are read from the cache file; a missing file or array starts an
      // empty queue.
      cacheFile = ReportCache.readJsonFile(this.context, strings[23]);
      if (cacheFile == null) {
        cacheFile = new JSONObject();
      }

      dataArray = cacheFile.optJSONArray(strings[18]);
      if (dataArray == null) {
        dataArray = new JSONArray();
      }
    } catch (JSONException e) {
      return;
    }

    try {
      dataArray.put(combinedJson);

      // The default of 0 makes the first run send, because the current time minus 0 exceeds any
      // positive interval shorter than the clock value.
      long lastSplitTime = Preferences.get(this.context, strings[22], 0L);
      long currentTime = System.currentTimeMillis();

      boolean shouldReset;
      if ((currentTime - lastSplitTime) > ReportConfig.getReportInterval(this.context)) {
        Preferences.put(this.context, strings[22], currentTime);
        shouldReset = true;
      } else {
        shouldReset = false;
      }

      // A send also happens when the preference flag under strings[30] is set;
      // setForceReport(false) is then called and the send time is stored again.
      if (shouldReset || Preferences.get(this.context, strings[30], false)) {
        ReportConfig.setForceReport(this.context, false);
        Preferences.put(this.context, strings[22], System.currentTimeMillis());

        // The whole queue is sent, including the record just added.
        ReportCache.report(this.context, dataArray);

        // Writing null empties the cache file; if that write fails, the file is deleted instead,
        // and either outcome is logged.
        if (!ReportCache.writeCacheFile(this.context, strings[23], null)) {
          if (this.context.deleteFile(strings[23])) {
            Logger.debug(strings[0], strings[37]);
          }
          else {
            Logger.warn(strings[0], strings[33]);
          }
        }
        else
          Logger.debug(strings[0], strings[29]);
      }
      else
      {
        // Without a send, the grown queue is written back for a later run.
        cacheFile.put(strings[18], dataArray);
        ReportCache.writeCacheFile(this.context, strings[23], cacheFile);
      }
    } catch (JSONException e) {
      Logger.debugError(strings[0], strings[17], e);
    }
  }

  /**
   * With the permission, only the cache store starts; without it, flush starts the report store
   * and snapshot provider instead.
   */
  static void startCollectors(ReportManager manager) {
    if (DeviceUtils.hasPermission(manager.context, strings[4])) {
      manager.cacheStore.start();
      return;
    }
    manager.flush();
  }

  private Snapshot currentSnapshot() {
    if (this.snapshotProvider != null) {
      return this.snapshotProvider.getSnapshot();
    }
    return null;
  }

  protected final void flush()
  {
    this.reportStore.start();

    this.snapshotProvider.start(this.context);
  }

  protected final void stop() {
    Logger.debug(strings[0], strings[11]);
    try {
      // When enabled is false, no upload happens, but the handler is still torn down below.
      if (this.enabled) {
        JSONObject collection;
        // The first three branches each upload one source, wrapped by buildInfoJsonArray, straight
        // through reportObject, skipping the duplicate check and the cache file.
        if (this.action.equals(strings[14])) {
          if (Preferences.isReportEnabled(this.context))
          {
            JSONArray cacheArray = this.cacheStore.getData();
            collection = DeviceUtils.buildInfoJsonArray(strings[13], cacheArray);
            if ((collection != null) && (collection.length() > 0)) {
              ReportCache.reportObject(this.context, collection);
              Logger.info(strings[0], new StringBuilder(strings[15]).append(collection).toString());
            }
          }
        } else if (this.action.equals(strings[16])) {
          if (Preferences.isReportEnabled(this.context))
          {
            JSONArray reportArray = this.reportStore.getData();
            collection = DeviceUtils.buildInfoJsonArray(strings[7], reportArray);
            if ((collection != null) && (collection.length() > 0)) {
              ReportCache.reportObject(this.context, collection);
              // Logs the payload size in bytes, using the platform default charset.
              Logger.info(strings[0], new StringBuilder(strings[10]).append(collection.toString().getBytes().length).toString());
              Logger.info(strings[0], new StringBuilder(strings[15]).append(collection).toString());
            }
          }
        } else if (this.action.equals(strings[8])) {
          if (Preferences.isReportEnabled(this.context))
          {
            Snapshot currentSnapshot = currentSnapshot();
            JSONObject snapshotJson = currentSnapshot != null ? currentSnapshot.toJson() : null;
            if ((snapshotJson != null) && (snapshotJson.length() > 0)) {
              JSONArray snapshotArray = new JSONArray();
              snapshotArray.put(snapshotJson);
              collection = DeviceUtils.buildInfoJsonArray(strings[12], snapshotArray);
              if ((collection != null) && (collection.length() > 0)) {
                ReportCache.reportObject(this.context, collection);
                Logger.info(strings[0], new StringBuilder(strings[15]).append(collection).toString());
              }
            }
          }
        } else if (this.action.equals(strings[5]))
          reportData();
      }
    }
    catch (Exception e) {
      Logger.infoError(strings[0], strings[9], e);
    } finally {
      this.busy = false;
    }

    // Pending messages are dropped and the looper quit, so the thread can end and a later perform
    // creates a fresh one.
    if (this.handler != null) {
      this.handler.removeCallbacksAndMessages(null);
      try {
        this.handler.getLooper().quit();
      } catch (Exception e) {
        Logger.error(strings[0], new StringBuilder(strings[6]).append(e.getMessage()).toString());
      }
      this.handler = null;
    }
  }

  static
  {
    String[] encoded = {
      "", "", "", "", "", "", "", "", "", "",
      "", "", "", "", "", "", "", "", "", "",
      "", "", "", "", "", "", "", "", "", "",
      "", "", "", "", "", "", "", "", ""
    };
    // Each entry is decoded on its own, with the key restarting at position 0, and interned; the
    // 39 slots cover the highest index used above, 38.
    String[] decoded = new String[39];
    for (int index = 0; index < encoded.length; index++) {
      char[] chars = encoded[index].toCharArray();
      int length = chars.length;
      int position = 0;
      // XOR with a five-value rolling key
      while (position < length) {
        int key;
        switch (position % 5) {
          case 0:
            key = 100;
            break;
          case 1:
            key = 104;
            break;
          case 2:
            key = 65;
            break;
          case 3:
            key = 3;
            break;
          default:
            key = 117;
            break;
        }
        chars[position] = (char) (key ^ chars[position]);
        position++;
      }
      decoded[index] = new String(chars).intern();
    }
    strings = decoded;
  }
}
