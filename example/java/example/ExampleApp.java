/*
 * Drives the library through a Robolectric test and prints its public state after each step. It
 * stores an AppKey, installs an empty JSON cache and a dispatcher that only prints, and then plays
 * two activities through DelegatingInstrumentation. After that it sends one event report, runs a
 * page session and runs one device report round. Every step shares the same cache array, so each
 * print shows what the library has added to it so far.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Context;
import android.os.HandlerThread;
import android.os.SystemClock;

import org.robolectric.shadows.ShadowInstrumentation;

import cn.jiguang.analytics.StatusDispatcher;
import cn.jiguang.cache.ReportCache;
import cn.jiguang.core.config.SdkPreferences;
import cn.jiguang.instrumentation.DelegatingInstrumentation;
import cn.jiguang.report.upload.ReportManager;
import cn.jiguang.session.tracker.SessionTracker;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Plays an app that embeds the library, under Robolectric. Run it with
 * mvn -B -q -Pexample test -Dtest=ExampleApp
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleApp {
    /**
     * Empty activities; their different class names are what tell the two visits apart in the
     * printed output.
     */
    public static class MainActivity extends Activity {
    }

    public static class DetailActivity extends Activity {
    }

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the AppKey is stored before any library code runs below.
        app.getSharedPreferences(SdkPreferences.NAME, Context.MODE_PRIVATE).edit()
                .putString(SdkPreferences.KEY_APP_KEY, "example-app-key").commit();
        // the cache is public: start it empty to see what the library hands to it
        JSONArray cache = new JSONArray();
        ReportCache.cachedJson = new JSONObject().put("", cache);

        // Replaces whatever the static instance held with a dispatcher that only prints the
        // activity's simple class name.
        StatusDispatcher.instance = new StatusDispatcher() {
            @Override
            public void dispatchStatus(Activity activity, String status) {
                System.out.println("dispatcher: status of " + activity.getClass().getSimpleName());
            }

            @Override
            public void dispatchResume(Activity activity) {
                System.out.println("dispatcher: resume " + activity.getClass().getSimpleName());
            }

            @Override
            public void dispatchPause(Activity activity) {
                System.out.println("dispatcher: pause " + activity.getClass().getSimpleName());
            }
        };
        // Wraps Robolectric's instrumentation, so the resume and pause calls below pass through
        // the library's DelegatingInstrumentation.
        Instrumentation instrumentation = new DelegatingInstrumentation(ShadowInstrumentation.getInstrumentation());

        // Robolectric creates and starts each activity, then the wrapper resumes and pauses it,
        // with 2000 ms of SystemClock time in between, so each visit lasts two seconds of clock
        // time.
        for (Class<? extends Activity> type : List.of(MainActivity.class, DetailActivity.class)) {
            Activity activity = Robolectric.buildActivity(type).create().start().get();
            instrumentation.callActivityOnResume(activity);
            SystemClock.sleep(2000);
            instrumentation.callActivityOnPause(activity);
        }
        // Half a second of real time for any work the library does on other threads, before the
        // static session flags are read.
        Thread.sleep(500);
        System.out.println("sessions: started " + SessionTracker.sessionEnabled + ", ended " + SessionTracker.sessionReady
                + "; handed to the report cache: " + cache);

        JSONArray event = new JSONArray().put(new JSONObject().put("event", "purchase").put("amount", 3));
        // -1 unless the server took it: with the library's string table empty, the report cannot be signed
        ReportCache.reportWithCallback(app, event, code -> System.out.println("reportWithCallback: result " + code));

        // A page session named "settings", with 1000 ms of SystemClock time between its start and
        // its end.
        SessionTracker.getInstance().startPageSession(app, "settings");
        SystemClock.sleep(1000);
        SessionTracker.getInstance().endPageSession(app, "settings");
        System.out.println("page session ended: settings");

        ReportManager.start(app);
        // the round runs on the library's nameless HandlerThread: let it take the start message,
        // then move the clock past the collecting window
        HandlerThread round = null;
        // Scans every live thread for a HandlerThread with no name; if several match, the last one
        // found is kept.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof HandlerThread && thread.getName().isEmpty()) {
                round = (HandlerThread) thread;
            }
        }
        shadowOf(round.getLooper()).idle();
        // Ten seconds equals ReportHandler.COLLECT_WINDOW_MS, so the delayed stop task queued when
        // the round started becomes due.
        SystemClock.sleep(10 * 1000);
        // Waits at most 5000 ms of real time for the round's thread to finish; the next line
        // prints whether it did.
        round.join(5000);
        System.out.println("device report round: its thread ended " + !round.isAlive() + "; report cache now: " + cache);
    }
}
