/*
 * Robolectric tests for SessionTracker and DelegatingInstrumentation. They start and end activity
 * and page sessions around SystemClock.sleep calls, then check the recorded page names and
 * whole-second durations and what was handed to ReportCache. The tracker singleton is rebuilt
 * before each test and its single worker thread is captured, so settle can detect a task that
 * threw. Static dispatcher and tracking flags are restored after each test.
 */
package cn.jiguang.session.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.os.Bundle;
import android.os.SystemClock;

import cn.jiguang.analytics.StatusDispatcher;
import cn.jiguang.cache.ReportCache;
import cn.jiguang.instrumentation.DelegatingInstrumentation;
import cn.jiguang.instrumentation.TrackingConfig;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * SessionTracker's string table is empty: every preference and JSON key is "".
 */
@RunWith(RobolectricTestRunner.class)
public class SessionTrackerTest {
    public static class FirstActivity extends Activity {
    }

    public static class SecondActivity extends Activity {
    }

    private Application app;
    private SessionTracker tracker;
    private JSONArray reported;
    private final List<String> calls = new ArrayList<>();
    private ExecutorService executor;
    private Thread worker;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Field instance = SessionTracker.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Clearing the private singleton makes getInstance build a fresh tracker with empty
        // records.
        instance.set(null, null);
        tracker = SessionTracker.getInstance();
        Field executorField = SessionTracker.class.getDeclaredField("executor");
        executorField.setAccessible(true);
        executor = (ExecutorService) executorField.get(tracker);
        // Captures the thread that runs session tasks, so settle can later compare against it.
        worker = executor.submit(Thread::currentThread).get();
        // what ReportCache is handed, it merges into its cached array (it is offline here)
        reported = new JSONArray();
        ReportCache.cachedJson = new JSONObject().put("", reported);
    }

    @After
    public void tearDown() {
        // Both are static and would otherwise carry over into other tests.
        TrackingConfig.enabled = false;
        StatusDispatcher.instance = null;
    }

    private void settle() throws Exception {
        // a task that throws ends the executor's thread, and the tasks after it run on a new one
        assertSame("a session task threw", worker, executor.submit(Thread::currentThread).get());
        Field reportExecutor = ReportCache.class.getDeclaredField("executor");
        reportExecutor.setAccessible(true);
        ((ExecutorService) reportExecutor.get(null)).submit(() -> { }).get();
    }

    /**
     * Arguments alternate page name and expected duration in seconds; calling it with none asserts
     * that the records are empty.
     */
    private void assertRecords(String... pagesAndDurations) {
        assertEquals(pagesAndDurations.length / 2, tracker.records.size());
        for (int i = 0; i < tracker.records.size(); i++) {
            assertEquals(pagesAndDurations[2 * i], tracker.records.get(i).pageName);
            assertEquals(Long.parseLong(pagesAndDurations[2 * i + 1]), tracker.records.get(i).duration);
        }
    }

    @Test
    public void recordsActivitySessionsAndReportsANewOneAfterTheTimeout() throws Exception {
        Activity first = Robolectric.buildActivity(FirstActivity.class).get();
        Activity second = Robolectric.buildActivity(SecondActivity.class).get();
        tracker.startSession(first);
        SystemClock.sleep(3000);
        tracker.endSession(first);
        settle();
        // the first start is a new session: it is reported alone
        assertEquals(1, reported.length());
        tracker.startSession(second);
        SystemClock.sleep(2000);
        tracker.endSession(second);
        settle();
        // Durations follow the sleeps: 3000 ms gives 3 and 2000 ms gives 2.
        assertRecords(FirstActivity.class.getName(), "3", SecondActivity.class.getName(), "2");
        // Switching to a second activity within the gap does not start a new session, so nothing
        // more is reported.
        assertEquals(1, reported.length());
        // all keys are "": the last value put, the second character of SystemInfo's date, stays
        assertEquals(1, tracker.sessionJson.length());
        assertEquals("0", tracker.sessionJson.getString(""));

        // A 31-second gap before the next start is long enough to count as a new session.
        SystemClock.sleep(31 * 1000);
        tracker.startSession(first);
        settle();
        // the new session and the previous one are handed on, and the records start again
        assertEquals(3, reported.length());
        assertEquals("", reported.getJSONObject(1).getString(""));
        assertEquals(0, reported.getJSONObject(2).getInt(""));
        // The records are cleared once they have been handed on.
        assertRecords();
    }

    @Test
    public void refusesSessionsItCannotAttribute() throws Exception {
        tracker.startSession(app);
        tracker.startSession(null);
        // A non-activity context or null is refused for both start and end.
        tracker.endSession(app);
        Activity first = Robolectric.buildActivity(FirstActivity.class).get();
        Activity second = Robolectric.buildActivity(SecondActivity.class).get();
        tracker.startSession(first);
        tracker.endSession(second); // another activity is in front
        settle();
        assertRecords();
        // Ending with a different activity is refused, so no record is made.
        assertEquals(1, reported.length()); // only the start of the first

    }

    @Test
    public void recordsPageSessions() throws Exception {
        // Flushing with no page open records nothing.
        tracker.flushSession(app); // no page yet
        tracker.startPageSession(app, "home");
        SystemClock.sleep(4000);
        tracker.flushSession(app);
        tracker.endPageSession(app, "settings"); // another name is refused, and the page ends
        tracker.endPageSession(app, "home");
        settle();
        // Only one record results: the flush, the refused end and the matching end together
        // produce a single "home" entry of 4 s.
        assertRecords("home", "4");
        tracker.startPageSession(app, "home");
        // A start while a page is open is ignored, so the page that ends is still "home", after 1
        // s.
        tracker.startPageSession(app, "settings"); // already in a page
        SystemClock.sleep(1000);
        tracker.endPageSession(app, "home");
        settle();
        assertRecords("home", "4", "home", "1");
    }

    @Test
    public void instrumentationTracksSessionsAndHandsEveryCallOn() throws Exception {
        // Records every dispatcher call so their order relative to the wrapped instrumentation's
        // calls can be asserted.
        StatusDispatcher.instance = new StatusDispatcher() {
            @Override
            public void dispatchStatus(Activity activity, String status) {
                calls.add("status " + activity.getClass().getSimpleName());
            }

            @Override
            public void dispatchResume(Activity activity) {
                calls.add("resume " + activity.getClass().getSimpleName());
            }

            @Override
            public void dispatchPause(Activity activity) {
                calls.add("pause " + activity.getClass().getSimpleName());
            }
        };
        // Wrapped instrumentation; its entries in calls show that every call is passed through.
        Instrumentation app = new Instrumentation() {
            @Override
            public void callActivityOnCreate(Activity activity, Bundle icicle) {
                calls.add("app create");
            }

            @Override
            public void callActivityOnRestart(Activity activity) {
                calls.add("app restart");
            }

            @Override
            public void callActivityOnResume(Activity activity) {
                calls.add("app resume");
            }

            @Override
            public void callActivityOnPause(Activity activity) {
                calls.add("app pause");
            }
        };
        DelegatingInstrumentation instrumentation = new DelegatingInstrumentation(app);
        Activity first = Robolectric.buildActivity(FirstActivity.class).get();
        Activity second = Robolectric.buildActivity(SecondActivity.class).get();

        instrumentation.callActivityOnCreate(first, null);
        instrumentation.callActivityOnResume(first);
        SystemClock.sleep(2000);
        instrumentation.callActivityOnPause(first);
        instrumentation.callActivityOnRestart(second);
        instrumentation.callActivityOnResume(second);
        SystemClock.sleep(1000);
        instrumentation.callActivityOnPause(second);
        settle();
        assertRecords(FirstActivity.class.getName(), "2", SecondActivity.class.getName(), "1");
        // On create and restart the dispatcher status comes before the wrapped call; on resume and
        // pause the dispatcher runs before the wrapped call too.
        assertEquals(List.of("status FirstActivity", "app create", "resume FirstActivity", "app resume",
                "pause FirstActivity", "app pause", "status SecondActivity", "app restart",
                "resume SecondActivity", "app resume", "pause SecondActivity", "app pause"), calls);

        calls.clear();
        // With app tracking on, the instrumentation still calls the dispatcher but records no
        // session.
        TrackingConfig.enabled = true; // the app tracks sessions itself
        instrumentation.callActivityOnResume(first);
        instrumentation.callActivityOnPause(first);
        // Once disabled, the dispatcher is no longer called, whatever TrackingConfig says; only
        // the wrapped calls appear.
        instrumentation.enable(false);
        instrumentation.callActivityOnCreate(first, null);
        instrumentation.callActivityOnResume(second);
        instrumentation.callActivityOnPause(second);
        TrackingConfig.enabled = false;
        instrumentation.callActivityOnResume(second);
        instrumentation.callActivityOnPause(second);
        settle();
        // The two records from before are all there are: none of the later resume/pause pairs
        // added one.
        assertEquals(2, tracker.records.size());
        assertEquals(List.of("resume FirstActivity", "app resume", "pause FirstActivity", "app pause",
                "app create", "app resume", "app pause", "app resume", "app pause"), calls);
    }
}
