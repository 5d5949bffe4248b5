/*
 * Times how long each page stays open and groups those visits into sessions that are cached and
 * reported. The public start, end and flush calls run on the caller's thread: they update the
 * timing fields and the records list, then queue a task on a single-thread executor, so
 * handleSessionStart and storeSessionRecords run one at a time away from the caller. A start opens
 * a new session when no end time is stored or the gap since the last end exceeds timeoutSeconds;
 * the previous cached session is then reported together with the new session's header. Start and
 * end calls are paired through inSession, and records and the cached session object are changed
 * under lock.
 */
package cn.jiguang.session.tracker;

import android.app.Application;
import android.content.Context;

import cn.jiguang.cache.ReportCache;
import cn.jiguang.core.config.Preferences;
import cn.jiguang.core.info.SystemInfo;
import cn.jiguang.core.state.SdkState;
import cn.jiguang.device.DeviceUtils;
import cn.jiguang.device.StringHelper;
import cn.jiguang.log.Logger;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SessionTracker {

    /**
     * Set to true by startSession once checkContext passes; nothing in this class sets it back to
     * false.
     */
    public static boolean sessionEnabled = false;
    /**
     * Set to true by endSession once checkContext passes, whether or not a session was open; never
     * cleared in this class.
     */
    public static boolean sessionReady = false;

    /**
     * Table of log messages, preference keys and JSON field names, looked up by index throughout
     * the class and filled once by decode.
     */
    static final String[] strings;

    static {
        String[] encoded = {
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", ""
        };
        strings = new String[encoded.length];
        // Decodes each entry in order, so index i in strings matches index i in encoded;
        // reordering the array changes every key and message used below.
        for (int i = 0; i < encoded.length; i++) {
            strings[i] = decode(encoded[i]);
        }
    }

    /**
     * 按位异或循环密钥解码字符串
     */
    private static String decode(String value) {
        // Works on a copy of the characters; the key repeats every five positions, so position 7
        // uses the same key as position 2 (7 % 5 == 2).
        char[] chars = value.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 50;
                    break;
                case 1:
                    key = 49;
                    break;
                case 2:
                    key = 100;
                    break;
                case 3:
                    key = 112;
                    break;
                default:
                    key = 122;
                    break;
            }
            // XOR with the same key undoes itself, so applying decode twice returns the input.
            chars[i] = (char) (key ^ chars[i]);
        }
        return new String(chars).intern();
    }

    /**
     * @desc 单例模式
     */
    private static volatile SessionTracker instance = null;
    /**
     * Private, so getInstance is the only way to obtain a tracker.
     */
    private SessionTracker() {
    }

    /**
     * @desc 生成单例
     */
    public static SessionTracker getInstance() {
        // The tracker is created lazily on the first call and returned again on later calls.
        if (instance == null) {
            synchronized(SessionTracker.class) {
                instance = new SessionTracker();
            }
        }

        return instance;
    }

    /**
     * 线程池
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * The page being timed: the context's class name for startSession, or the caller's name for
     * startPageSession; end calls add a record only when the name matches.
     */
    private String currentPage = null;
    /**
     * Hash of the app key, device id and session start time; saved under strings[1] and read back
     * from preferences when a start continues the previous session.
     */
    String sessionKey = null;
    /**
     * Finished visits as (page, seconds). End and flush calls append to it under lock, and
     * storeSessionRecords serializes it.
     */
    ArrayList<SessionRecord> records = new ArrayList<SessionRecord>();
    /**
     * With 30, a gap of 31 s between an end and the next start (31000 ms > 30000 ms) opens a new
     * session.
     */
    long timeoutSeconds = 30;

    long startTime = 0;
    long endTime = 0;
    /**
     * Result of the latest start check; when it is false, the first storeSessionRecords merges the
     * cached records back into records.
     */
    boolean shouldUpload = false;
    /**
     * Stays true until the first handleSessionStart, which compares against the end time saved in
     * preferences because the in-memory endTime is still 0.
     */
    boolean firstRun = true;
    /**
     * Stays true until the first storeSessionRecords, the only call that merges cached records
     * back in.
     */
    boolean firstLoad = true;
    /**
     * Set or cleared on the caller thread before the task is queued; a second start or an end
     * without a start is only logged.
     */
    private boolean inSession = false;
    private boolean enabled = true;
    /**
     * Start of the page that endSession last closed; storeSessionRecords uses it as the base for
     * the duration when no session start is stored.
     */
    long lastStartTime = 0;
    
    private WeakReference<JSONObject> cachedSessionRef = null;
    /**
     * In-memory copy of the cached session file, loaded by loadSessionJson; nulling it forces a
     * reread, or starts a fresh object after the previous session is reported.
     */
    JSONObject sessionJson = null;
    /**
     * Held wherever records is changed or the cached session is read, reset or rewritten.
     */
    final Object lock = new Object();

    /**
     * Builds the header object for a new session and saves the start time and a fresh sessionKey
     * in preferences. It returns null when reporting is disabled or a put fails; the key is saved
     * before that check, so it changes even then.
     */
    private JSONObject buildSessionJson(Context context, long startTime) {
        // storeSessionRecords later subtracts this stored start from endTime to get the session
        // duration.
        Preferences.put(context, strings[10], this.startTime);
        StringBuilder sb = new StringBuilder();

        // The key input is the app key, then the device id, each only if non-empty, then the start
        // millis, so two sessions on one device differ by start time.
        String appKey = DeviceUtils.getAppKey(context);
        if (!StringHelper.isEmpty(appKey)) {
            sb.append(appKey);
        }

        String deviceId = DeviceUtils.resolveDeviceId(context);
        if (!StringHelper.isEmpty(deviceId)) {
            sb.append(deviceId);
        }
        sb.append(startTime);

        this.sessionKey = DeviceUtils.hashString(sb.toString());
        Preferences.put(context, strings[1], this.sessionKey);

        JSONObject jsonObject = new JSONObject();

        try {
            if (!Preferences.isReportEnabled(context)) {
                Logger.info(strings[2],strings[19]);
                return null;
            }

            addSystemInfo(jsonObject);
            
            jsonObject.put(strings[4],SdkState.getReportValue());
            jsonObject.put(strings[1], sessionKey);
            // strings[7] holds the entry type; handleSessionStart puts strings[5] in the same
            // field when it reports the previous session.
            jsonObject.put(strings[7], strings[20]);
        } catch (JSONException e) {
            return null;
        }

        return jsonObject;
    }

    /**
     * Runs on the executor thread for both start tasks. When the start opens a new session, it
     * reports the new header with the previous cached session and clears the cache; otherwise it
     * reuses the saved sessionKey.
     */
    static void handleSessionStart(SessionTracker tracker, Context context) {
        boolean upload = false;
        if (!Preferences.isReportEnabled(context)) {
            Logger.info(strings[2], strings[8]);
        } else {
            if (tracker.firstRun) {
                tracker.firstRun = false;
                Logger.debug(strings[2], strings[3]);
                // -1 means no end time was ever saved.
                long lastEndTime = Preferences.get(context, strings[9], -1L);
                // Example: timeoutSeconds 30, stored end 1000000 and start 1040000 give 40000 >
                // 30000, so a new session begins.
                if (lastEndTime == -1L || tracker.startTime - lastEndTime > tracker.timeoutSeconds * 1000L) {
                    upload = true;
                }
            } else if (tracker.startTime - tracker.endTime > tracker.timeoutSeconds * 1000L) {
                upload = true;
            }
            tracker.shouldUpload = upload;

            if (tracker.shouldUpload) {
                Logger.debug(strings[2], strings[6]);
                JSONArray logs = new JSONArray();
                // This can be null when reporting is off or JSON fails; only the previous session,
                // if any, is then reported.
                JSONObject newSessionJson = tracker.buildSessionJson(context, tracker.startTime);
                if (newSessionJson != null) {
                    logs.put(newSessionJson);
                }

                JSONObject previousSession;
                // The previous session is read, and the cache, sessionJson and records are reset,
                // under the same lock that end and flush calls take to append records.
                synchronized (tracker.lock) {
                    previousSession = tracker.loadSessionJson(context);
                    if (previousSession != null && previousSession.length() > 0) {
                        try {
                            previousSession.put(strings[7], strings[5]);
                            previousSession.put(strings[4], SdkState.getReportValue());
                        } catch (Exception ignored) {
                        }

                        // Clearing the cache file and sessionJson makes the next store begin a
                        // fresh session object.
                        ReportCache.writeCacheFile(context, strings[0], null);
                        tracker.sessionJson = null;
                        tracker.records = new ArrayList<SessionRecord>();
                    }
                }

                // The new header is added first, so the report array holds the new session, then
                // the previous one.
                if (previousSession != null && previousSession.length() > 0) {
                    logs.put(previousSession);
                }

                //上报session
                ReportCache.report(context, logs);
            } else {
                // The session continues, so the key saved by the last buildSessionJson is reused
                // and new records stay under that session.
                tracker.sessionKey = Preferences.get(context, strings[1], (String) null);
            }

        }
    }

    /**
     * Splits the info string and stores its first part under strings[29] and its second under
     * strings[28]; JSON errors propagate to the caller.
     */
    private static void addSystemInfo(JSONObject jsonObject) throws JSONException {
        String logTime = SystemInfo.getInfo();
        String date = logTime.split("")[0];
        String time = logTime.split("")[1];

        jsonObject.put(strings[29], date);
        jsonObject.put(strings[28], time);
    }

    /**
     * Runs on the executor after an end, page end or flush, and does nothing when context is null.
     * It saves the end time, merges cached records once if the session continues, rebuilds the
     * session object with every record and the duration, trims the report cache, and writes the
     * object back.
     */
    static void storeSessionRecords(SessionTracker tracker, Context context) {
        if (context != null) {
            synchronized (tracker.lock) {
                // The end time is saved under two keys; strings[9] is the one handleSessionStart
                // reads as the last end time.
                Preferences.put(context, strings[9], tracker.endTime);
                Preferences.put(context, strings[13], tracker.endTime);

                ArrayList<SessionRecord> restored;
                if (tracker.firstLoad) {
                    tracker.firstLoad = false;
                    // Only a continued session (shouldUpload false) keeps earlier records; when a
                    // new session began, handleSessionStart has already cleared the cache.
                    if (!tracker.shouldUpload && tracker.loadSessionJson(context) != null) {
                        JSONArray savedRecords = tracker.loadSessionJson(context).optJSONArray(strings[12]);
                        if (savedRecords != null) {
                            restored = new ArrayList<SessionRecord>();

                            for (int i = 0; i < savedRecords.length(); ++i) {
                                try {
                                    JSONObject entry = savedRecords.optJSONObject(i);
                                    if (entry != null) {
                                        Iterator<String> keys = entry.keys();
                                        // Each saved entry is a one-key object {page: seconds};
                                        // only its first key is read, and entries that fail to
                                        // parse are logged and skipped.
                                        if (keys.hasNext()) {
                                            String pageName = keys.next();
                                            restored.add(new SessionRecord(pageName, entry.getLong(pageName)));
                                        }
                                    }
                                } catch (Exception e) {
                                    Logger.error(strings[2],e.getMessage());
                                }
                            }

                            // Cached records go first, then the ones collected in memory, which
                            // keeps them in time order.
                            restored.addAll(tracker.records);
                            tracker.records = new ArrayList<SessionRecord>();
                            tracker.records.addAll(restored);
                        }
                    }
                }

                JSONObject sessionObject = tracker.loadSessionJson(context);
                if (sessionObject == null) {
                    sessionObject = new JSONObject();
                }

                JSONArray recordArray = new JSONArray();

                // The full list is rewritten on each call and replaces the earlier array in the
                // cached object.
                for (int index = 0; index < tracker.records.size(); ++index) {
                    SessionRecord record = tracker.records.get(index);
                    JSONObject recordJson = new JSONObject();

                    try {
                        recordJson.put(record.pageName, record.duration);
                        recordArray.put(recordJson);
                    } catch (JSONException ignored) {
                    }
                }

                // An empty list leaves any existing array in the object untouched.
                if (recordArray.length() > 0) {
                    try {
                        sessionObject.put(strings[12], recordArray);
                    } catch (JSONException ignored) {
                    }
                }

                if (sessionObject.length() > 0) {
                    try {
                        // The value read is the session start millis saved by buildSessionJson; 0
                        // means none was saved.
                        long duration = Preferences.get(context, strings[10], 0L);
                        long elapsed;
                        // Fallback to the last page start: endTime 70000 and lastStartTime 10000
                        // give 60 s, and a gap of zero or less gives 10. lastStartTime is then
                        // saved as the session start.
                        if (duration == 0L) {
                            elapsed = tracker.endTime - tracker.lastStartTime;
                            if (elapsed > 0L) {
                                duration = elapsed / 1000L;
                            } else {
                                duration = 10L;
                            }

                            Preferences.put(context, strings[10], tracker.lastStartTime);
                        } else {
                            // Seconds since the session start: start 100000 and end 400000 give
                            // 300.
                            duration = (tracker.endTime - duration) / 1000L;
                        }

                        sessionObject.put(strings[11], duration);
                        sessionObject.put(strings[4], SdkState.getReportValue());
                        sessionObject.put(strings[1], tracker.sessionKey);

                        addSystemInfo(sessionObject);
                    } catch (Exception ignored) {
                    }

                    // Assigned before the write so loadSessionJson returns this object without
                    // rereading the file.
                    tracker.sessionJson = sessionObject;
                    if (tracker.sessionJson != null) {
                        try {
                            // The encoded size of the object is passed to ReportCache.trimCache
                            // before the object is written.
                            byte[] bytes = tracker.sessionJson.toString().getBytes(strings[14]);
                            ReportCache.trimCache(context, bytes.length);
                        } catch (UnsupportedEncodingException ignored) {
                        } catch (Exception ex) {
                            Logger.error(strings[2],ex.getMessage());
                        }
                    }

                    // The object is written even if a put above failed, because those exceptions
                    // are swallowed.
                    ReportCache.writeCacheFile(context, strings[0], sessionObject);
                }
            }
        }
    }

    /**
     * Gate for startSession and endSession. It rejects the call when tracking is disabled, the
     * context is null, or the context is the Application rather than a page, and logs which case
     * applied, adding tag for the Application case.
     */
    private boolean checkContext(Context context, String tag) {
        if (!enabled) {
            Logger.warn(strings[2], strings[25]);
            return false;
        }

        if (context == null) {
            Logger.warn(strings[2], strings[27]);
            return false;
        }

        // Only page contexts pass, because their class name names the page in currentPage.
        if (context instanceof Application) {
            Logger.notice(strings[2],new StringBuilder(strings[26]).append(tag).toString());
            return false;
        }

        return true;
    }

    // Session状态变更
    /**
     * 取回本地缓存的session
     *
     * @param context
     */
    final JSONObject loadSessionJson(Context context) {
        // Reads the cache file lazily; a null result is retried on the next call.
        if (sessionJson == null) {
            sessionJson = ReportCache.readJsonFile(context, strings[0]);
        }

        return sessionJson;
    }

    /**
     * Starts timing the page named by the context's class. A second start before an end is logged
     * and ignored, and the new-session decision is made later on the executor.
     */
    public final void startSession(Context context) {

        if (!this.checkContext(context, strings[16])) {
            return;
        }
        sessionEnabled = true;
        if (inSession) {
            Logger.debug(strings[2],strings[15]);
        } else {
            this.inSession = true;
            // Set before queueing so the start task reads this start time.
            this.startTime = System.currentTimeMillis();
            this.currentPage = context.getClass().getName();
            try {
                // A rejected task is ignored and inSession stays true, so the next end still
                // records the page.
                this.executor.execute(new StartSessionTask(this, context));
            } catch (Exception ignored) {

            }

        }
    }

    /**
     * Same as startSession, but the caller names the page and no checkContext call is made.
     */
    public final void startPageSession(Context context, String pageName) {
        if (this.inSession) {
            Logger.debug(strings[2],strings[24]);
        } else {
            this.inSession = true;
            this.currentPage = pageName;
            this.startTime = System.currentTimeMillis();
            try {
                this.executor.execute(new StartPageTask(this, context));
            } catch (Exception ignored) {

            }

        }
    }

    /**
     * Closes the page opened by startSession if the context's class matches currentPage. On a
     * mismatch, inSession is still cleared but nothing is recorded.
     */
    public final void endSession(Context context) {

        if (!this.checkContext(context, strings[21])) {
            return;
        }
        sessionReady = true;
        if (!this.inSession) {
            Logger.debug(strings[2], strings[23]);
        } else {
            this.inSession = false;
            if (this.currentPage != null && this.currentPage.equals(context.getClass().getName())) {
                this.endTime = System.currentTimeMillis();
                // Whole seconds, truncated: a 2900 ms visit records 2.
                long roundTime = (this.endTime - this.startTime) / 1000L;
                SessionRecord newRecord = new SessionRecord(this.currentPage, roundTime);
                synchronized (this.lock) {
                    this.records.add(newRecord);
                }
                // Only endSession updates lastStartTime, which storeSessionRecords uses when no
                // session start was stored.
                this.lastStartTime = this.startTime;
                try {
                    this.executor.execute(new EndSessionTask(this, context));
                } catch (Exception ignored) {

                }

            } else {
                Logger.warn(strings[2], strings[22]);
            }
        }
    }

    /**
     * Page-name version of endSession; it skips checkContext and leaves lastStartTime unchanged.
     */
    public final void endPageSession(Context context, String pageName) {

        if (!this.inSession) {
            Logger.debug(strings[2],strings[18]);
        } else {
            this.inSession = false;
            if (this.currentPage != null && this.currentPage.equals(pageName)) {
                this.endTime = System.currentTimeMillis();
                long roundTime = (this.endTime - this.startTime) / 1000L;
                SessionRecord newRecord = new SessionRecord(this.currentPage, roundTime);
                synchronized (this.lock) {
                    this.records.add(newRecord);
                }
                try {
                    this.executor.execute(new EndPageTask(this, context));
                } catch (Exception ignored) {

                }

            } else {
                Logger.notice(strings[2],strings[17]);
            }
        }
    }

    /**
     * Records the open page's time so far and saves it without ending the page. inSession and
     * startTime are unchanged, so a later end adds another record measured from the same start.
     */
    public final void flushSession(Context context) {
        try {
            if (this.currentPage == null || !this.inSession) {
                return;
            }

            this.endTime = System.currentTimeMillis();
            long roundTime = (this.endTime - this.startTime) / 1000L;
            SessionRecord newRecord = new SessionRecord(this.currentPage, roundTime);
            synchronized (this.lock) {
                this.records.add(newRecord);
            }
        } catch (Exception exception) {
            // Any failure while building the record skips the store task.
            return;
        }

        try {
            this.executor.execute(new FlushSessionTask(this, context));
        } catch (Exception ignored) {

        }

    }

}
