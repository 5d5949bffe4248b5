/*
 * Robolectric tests for ReportCache and ReportSender. They drive the static report entry points
 * against an in-memory cache, check the return codes of the sender, and exercise the URL, signing,
 * Base64 and cache-file helpers. Asynchronous work is awaited by draining ReportCache's private
 * executor, and the static cache is reset before each test so that results do not leak between
 * tests.
 */
package cn.jiguang.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import cn.jiguang.core.config.SdkPreferences;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * ReportCache's string table is empty: the cache name, JSON keys and charset names are all "".
 */
@RunWith(RobolectricTestRunner.class)
public class ReportCacheTest {
    private Application app;
    private final List<Integer> results = new ArrayList<>();
    private final ReportCallback callback = results::add;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // cachedJson is static and outlives a single test, so it is cleared here.
        ReportCache.cachedJson = null;
    }

    /**
     * Submits an empty task to ReportCache's private static executor and blocks until it finishes;
     * the tests rely on earlier queued reports having run by then.
     */
    private static void awaitExecutor() throws Exception {
        Field field = ReportCache.class.getDeclaredField("executor");
        field.setAccessible(true);
        ((ExecutorService) field.get(null)).submit(() -> { }).get();
    }

    /**
     * Builds count objects whose event values are "e0" to "e(count-1)", so their positions in the
     * merged array can be checked.
     */
    private static JSONArray items(int count) throws Exception {
        JSONArray array = new JSONArray();
        for (int i = 0; i < count; i++) {
            array.put(new JSONObject().put("event", "e" + i));
        }
        return array;
    }

    private void storeAppKey() {
        // commit writes synchronously, so the next call that reads the app key already sees
        // "app-key".
        app.getSharedPreferences(SdkPreferences.NAME, Context.MODE_PRIVATE).edit()
                .putString(SdkPreferences.KEY_APP_KEY, "app-key").commit();
    }

    @Test
    public void reportsOffTheCallersThreadAndKeepsTheDataWhileOffline() throws Exception {
        JSONArray cached = items(1);
        ReportCache.cachedJson = new JSONObject().put("", cached);
        // connectivity is looked up under "": the reports are merged into the cache, nothing is sent
        ReportCache.report(app, items(2));
        ReportCache.reportObject(app, new JSONObject().put("event", "single"));
        ReportCache.reportObjectAsync(app, new JSONObject().put("event", "keyed"), "JANALYTICS");
        awaitExecutor();
        JSONArray kept = ReportCache.cachedJson.getJSONArray("");
        // assertSame shows the reports are appended to the existing array instance rather than
        // replacing it.
        assertSame(cached, kept);
        // Count traced: 1 cached + 2 from report + 1 from reportObject + 1 from reportObjectAsync
        // = 5.
        assertEquals(5, kept.length());
        // Index 0 holds the cached item, so index 1 is the first item of the two-item report.
        assertEquals("e0", kept.getJSONObject(1).getString("event"));
        // The keyed object from the asynchronous call lands last, after awaitExecutor has let it
        // run.
        assertEquals("keyed", kept.getJSONObject(4).getString("event"));

        ReportCache.reportAsync(null, items(1), "");
        ReportCache.reportAsync(app, new JSONArray(), "");
        ReportCache.reportAsync(app, null, "");
        awaitExecutor();
        // A null context, an empty array and a null array are all dropped, so the length stays at
        // 5.
        assertEquals(5, kept.length());
    }

    @Test
    public void reportWithCallbackAnswersMinusOneUnlessSent() throws Exception {
        ReportCache.reportWithCallback(null, items(2), callback);
        ReportCache.reportWithCallback(app, new JSONArray(), callback);
        ReportCache.reportWithCallback(app, null, callback);
        ReportCache.reportWithCallback(app, items(2), callback); // no app key
        storeAppKey();
        // with an app key it reaches ReportSender, which cannot sign without a digest name
        ReportCache.reportWithCallback(app, items(2), callback);
        ReportCache.reportWithCallback(app, items(2), null);
        // Six calls yield five results because the last call passes a null callback and nothing is
        // recorded for it.
        assertEquals(List.of(-1, -1, -1, -1, -1), results);
    }

    @Test
    public void senderDropsWhatItCannotSend() throws Exception {
        JSONObject report = new JSONObject().put("", items(2));
        // The same report gives -3 before an app key is stored and -4 afterwards, whichever
        // boolean flag is passed.
        assertEquals(-3, ReportSender.send(app, report, true));
        storeAppKey();
        assertEquals(-4, ReportSender.send(app, report, true));
        assertEquals(-4, ReportSender.send(app, report, false));
    }

    @Test
    public void urlsAndSigning() {
        // the host name is "": it resolves to loopback, so the URLs are built from empty parts
        assertEquals("", ReportCache.getUrl(0));
        assertEquals("/path", ReportCache.getUrlForPath("/path"));
        // setBaseUrl returns the value it stored.
        assertEquals("", ReportCache.setBaseUrl(""));
        assertFalse(ReportCache.matchesBaseUrl("http://127.0.0.1:8080/report"));
        assertEquals("http://127.0.0.1:8080/report", ReportCache.setBaseUrl("http://127.0.0.1:8080/report"));
        // matchesBaseUrl is an exact comparison: a different path or a null URL does not match.
        assertTrue(ReportCache.matchesBaseUrl("http://127.0.0.1:8080/report"));
        assertFalse(ReportCache.matchesBaseUrl("http://127.0.0.1:8080/other"));
        assertFalse(ReportCache.matchesBaseUrl(null));

        assertNull(ReportCache.getKey());
        assertNull(ReportCache.getSignedKey("{}", 0));
        assertNull(ReportCache.getSignedKey("", 0));
        // "??>" is the bytes 0x3F 0x3F 0x3E; their 6-bit groups are 15, 51, 60 and 62, giving P,
        // z, 8 and, in the URL-safe alphabet, '-' instead of '+'. With exactly three bytes there
        // is no padding.
        assertEquals("Pz8-", ReportCache.encodeBase64("??>"));
        assertNull(ReportCache.encodeBase64(null));
    }

    @Test
    public void cacheFile() throws Exception {
        JSONObject data = new JSONObject().put("a", 1);
        // writing needs the charset named "": the file is opened, nothing is written
        assertFalse(ReportCache.writeCacheFile(app, "cache", data));
        // The file exists after the failed write but has a length of zero.
        assertEquals(0, new File(app.getFilesDir(), "cache").length());
        assertFalse(ReportCache.writeCacheFile(app, "", data));
        assertFalse(ReportCache.writeCacheFile(null, "cache", data));

        try (FileOutputStream out = app.openFileOutput("stored", Context.MODE_PRIVATE)) {
            out.write(data.toString().getBytes(StandardCharsets.UTF_8));
        }
        // A file holding valid UTF-8 JSON still reads as null, as do a missing file, an empty name
        // and a null context.
        assertNull(ReportCache.readJsonFile(app, "stored"));
        assertNull(ReportCache.readJsonFile(app, "missing"));
        assertNull(ReportCache.readJsonFile(app, ""));
        assertNull(ReportCache.readJsonFile(null, "stored"));

        ReportCache.cachedJson = data;
        ReportCache.trimCache(app, 100);
        // With a size of 100 the in-memory cache is kept as the same object.
        assertSame(data, ReportCache.cachedJson);
        ReportCache.trimCache(app, 200 * 1024);
        // With 200 * 1024 = 204800 the in-memory cache is dropped; the repeated call checks that
        // trimming an already null cache does not throw.
        assertNull(ReportCache.cachedJson);
        ReportCache.trimCache(app, 200 * 1024);

        ReportCache.cachedJson = data;
        ReportCache.clearCache(app);
        assertNull(ReportCache.cachedJson);
    }
}
