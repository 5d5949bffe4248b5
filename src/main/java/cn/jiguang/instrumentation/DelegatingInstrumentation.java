/*
 * Wraps another Instrumentation and passes every overridden framework callback on to it, or to the
 * base Instrumentation when no wrapped instance was given. Four activity callbacks (create,
 * restart, resume and pause) first report to StatusDispatcher and, for resume and pause, to
 * SessionTracker, and only then forward the call. All reporting is gated by one instance flag that
 * enable() switches, while forwarding always happens whatever the flag says. The static
 * initializer fills a two-entry label table, and the create and restart callbacks read it when
 * they report a status.
 */
package cn.jiguang.instrumentation;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.app.UiAutomation;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PersistableBundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import cn.jiguang.analytics.StatusDispatcher;
import cn.jiguang.session.tracker.SessionTracker;

/**
 * Each override follows one shape: if delegate is non-null the call and its result go to delegate,
 * otherwise to super, so a subclass that adds behaviour must keep that branch to avoid losing the
 * wrapped instance's work.
 */
public class DelegatingInstrumentation extends Instrumentation {

    /**
     * A null value means every call falls back to the base Instrumentation. The field is
     * protected, so subclasses can read or reassign it; a change affects only calls made
     * afterwards.
     */
    protected Instrumentation delegate;

    /**
     * Starts true and gates only the dispatcher and session calls; forwarding to delegate or super
     * runs regardless of this value.
     */
    private boolean enabled = true;

    /**
     * A null argument is accepted and simply makes every method use the super implementation.
     */
    public DelegatingInstrumentation(Instrumentation instrumentation) {
        delegate = instrumentation;
    }

    /**
     * Final, so subclasses cannot change how the flag is set; passing false silences reporting on
     * later lifecycle callbacks without stopping delegation.
     */
    public final void enable(boolean flag) {
        enabled = flag;
    }

    /**
     * The monitor is created and registered by whichever instance handles the call, so it lives in
     * the delegate's monitor list when delegate is set.
     */
    @Override
    public ActivityMonitor addMonitor(IntentFilter filter,
            ActivityResult result, boolean block) {
        if (delegate != null) {
            return delegate.addMonitor(filter, result, block);
        } else {
            return super.addMonitor(filter, result, block);
        }
    }

    @Override
    public ActivityMonitor addMonitor(String cls, ActivityResult result,
            boolean block) {
        if (delegate != null) {
            return delegate.addMonitor(cls, result, block);
        } else {
            return super.addMonitor(cls, result, block);
        }
    }

    /**
     * Registers an existing monitor with the same instance that checkMonitorHit and waitForMonitor
     * later query, since all three use the same delegate-or-super test.
     */
    @Override
    public void addMonitor(ActivityMonitor monitor) {
        if (delegate != null) {
            delegate.addMonitor(monitor);
        } else {
            super.addMonitor(monitor);
        }
    }

    /**
     * Reports before forwarding, so the dispatcher sees the activity before its own onCreate code
     * runs.
     */
    @Override
    public void callActivityOnCreate(Activity activity, Bundle icicle) {
    	// When StatusDispatcher.instance has not been set, the report is skipped silently and
    	// creation still proceeds.
    	if(enabled && StatusDispatcher.instance != null){
        	// Uses the first entry of the label table that the static initializer filled.
        	StatusDispatcher.instance.dispatchStatus(activity, strings[0]);
        }
    	
        if (delegate != null) {
            delegate.callActivityOnCreate(activity, icicle);
        } else {
            super.callActivityOnCreate(activity, icicle);
        }
    }

    /**
     * Unlike the two-argument form, this overload reports nothing and only forwards the call.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void callActivityOnCreate(Activity activity, Bundle icicle,
            PersistableBundle persistentState) {
        if (delegate != null) {
            delegate.callActivityOnCreate(activity, icicle, persistentState);
        } else {
            super.callActivityOnCreate(activity, icicle, persistentState);
        }
    }

    /**
     * Destroy, new-intent, post-create and the other callbacks without extra lines are only
     * forwarded; no status or session call is made for them.
     */
    @Override
    public void callActivityOnDestroy(Activity activity) {
        if (delegate != null) {
            delegate.callActivityOnDestroy(activity);
        } else {
            super.callActivityOnDestroy(activity);
        }
    }

    @Override
    public void callActivityOnNewIntent(Activity activity, Intent intent) {
        if (delegate != null) {
            delegate.callActivityOnNewIntent(activity, intent);
        } else {
            super.callActivityOnNewIntent(activity, intent);
        }
    }

    /**
     * Pause reporting runs before the activity's own onPause, through the delegate or super call
     * at the end.
     */
    @Override
    public void callActivityOnPause(Activity activity) {
    	if (enabled) {
	        // The dispatcher call and the session call are independent: a missing dispatcher does
	        // not stop endSession.
	        if(StatusDispatcher.instance != null) {
	        	StatusDispatcher.instance.dispatchPause(activity);
	        }
	        
	        // Session ending runs only while TrackingConfig.enabled is false; with it true, this
	        // step is skipped and only the dispatcher is told.
	        if(!TrackingConfig.enabled) {
	        	SessionTracker.getInstance().endSession(activity);
	        }
    	}
    	
        if (delegate != null) {
            delegate.callActivityOnPause(activity);
        } else {
            super.callActivityOnPause(activity);
        }
    }

    @Override
    public void callActivityOnPostCreate(Activity activity, Bundle icicle) {
        if (delegate != null) {
            delegate.callActivityOnPostCreate(activity, icicle);
        } else {
            super.callActivityOnPostCreate(activity, icicle);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void callActivityOnPostCreate(Activity activity, Bundle icicle,
            PersistableBundle persistentState) {
        if (delegate != null) {
            delegate.callActivityOnPostCreate(activity, icicle, persistentState);
        } else {
            super.callActivityOnPostCreate(activity, icicle, persistentState);
        }
    }

    /**
     * Same pattern as the two-argument create callback, but reports the second entry of the label
     * table.
     */
    @Override
    public void callActivityOnRestart(Activity activity) {
    	if(enabled && StatusDispatcher.instance != null){
        	StatusDispatcher.instance.dispatchStatus(activity, strings[1]);
        }
        if (delegate != null) {
            delegate.callActivityOnRestart(activity);
        } else {
            super.callActivityOnRestart(activity);
        }
    }

    @Override
    public void callActivityOnRestoreInstanceState(Activity activity,
            Bundle savedInstanceState) {
        if (delegate != null) {
            delegate.callActivityOnRestoreInstanceState(activity,
                    savedInstanceState);
        } else {
            super.callActivityOnRestoreInstanceState(activity,
                    savedInstanceState);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void callActivityOnRestoreInstanceState(Activity activity,
            Bundle savedInstanceState, PersistableBundle persistentState) {
        if (delegate != null) {
            delegate.callActivityOnRestoreInstanceState(activity,
                    savedInstanceState, persistentState);
        } else {
            super.callActivityOnRestoreInstanceState(activity,
                    savedInstanceState, persistentState);
        }
    }

    /**
     * Mirrors callActivityOnPause: startSession here and endSession there bracket each resume and
     * pause pair of an activity, under the same TrackingConfig condition.
     */
    @Override
    public void callActivityOnResume(Activity activity) {
    	if (enabled) {
	        if(StatusDispatcher.instance != null) {
	        	StatusDispatcher.instance.dispatchResume(activity);
	        }
	        
	        if(!TrackingConfig.enabled) {
	        	// Runs before the activity's onResume, so a session is already started when the
	        	// activity's own resume code executes.
	        	SessionTracker.getInstance().startSession(activity);
	        }
    	}
    	
        if (delegate != null) {
            delegate.callActivityOnResume(activity);
        } else {
            super.callActivityOnResume(activity);
        }
    }

    @Override
    public void callActivityOnSaveInstanceState(Activity activity, Bundle outState) {
        if (delegate != null) {
            delegate.callActivityOnSaveInstanceState(activity, outState);
        } else {
            super.callActivityOnSaveInstanceState(activity, outState);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void callActivityOnSaveInstanceState(Activity activity,
            Bundle outState, PersistableBundle outPersistentState) {
        if (delegate != null) {
            delegate.callActivityOnSaveInstanceState(activity, outState, outPersistentState);
        } else {
            super.callActivityOnSaveInstanceState(activity, outState, outPersistentState);
        }
    }

    /**
     * Start and stop are not reported; tracking relies on the resume and pause callbacks instead.
     */
    @Override
    public void callActivityOnStart(Activity activity) {
        if (delegate != null) {
            delegate.callActivityOnStart(activity);
        } else {
            super.callActivityOnStart(activity);
        }
    }

    @Override
    public void callActivityOnStop(Activity activity) {
        if (delegate != null) {
            delegate.callActivityOnStop(activity);
        } else {
            super.callActivityOnStop(activity);
        }
    }

    @Override
    public void callActivityOnUserLeaving(Activity activity) {
        if (delegate != null) {
            delegate.callActivityOnUserLeaving(activity);
        } else {
            super.callActivityOnUserLeaving(activity);
        }
    }

    /**
     * Application creation is only forwarded; nothing is reported for it.
     */
    @Override
    public void callApplicationOnCreate(Application app) {
        if (delegate != null) {
            delegate.callApplicationOnCreate(app);
        } else {
            super.callApplicationOnCreate(app);
        }
    }

    /**
     * Answers from the same instance that received addMonitor while delegate is unchanged; if a
     * subclass reassigns delegate, monitors added earlier stay with the old instance and are not
     * counted here.
     */
    @Override
    public boolean checkMonitorHit(ActivityMonitor monitor, int minHits) {
        if (delegate != null) {
            return delegate.checkMonitorHit(monitor, minHits);
        } else {
            return super.checkMonitorHit(monitor, minHits);
        }
    }

    @Override
    public void endPerformanceSnapshot() {
        if (delegate != null) {
            delegate.endPerformanceSnapshot();
        } else {
            super.endPerformanceSnapshot();
        }
    }

    /**
     * Ends the instrumentation through the wrapped instance, so its result code and bundle are
     * what get reported.
     */
    @Override
    public void finish(int resultCode, Bundle results) {
        if (delegate != null) {
            delegate.finish(resultCode, results);
        } else {
            super.finish(resultCode, results);
        }
    }

    @Override
    public Bundle getAllocCounts() {
        if (delegate != null) {
            return delegate.getAllocCounts();
        } else {
            return super.getAllocCounts();
        }
    }

    @Override
    public Bundle getBinderCounts() {
        if (delegate != null) {
            return delegate.getBinderCounts();
        } else {
            return super.getBinderCounts();
        }
    }

    /**
     * Identity queries such as this one and the two context getters report the wrapped instance's
     * values when delegate is set, not this wrapper's.
     */
    @Override
    public ComponentName getComponentName() {
        if (delegate != null) {
            return delegate.getComponentName();
        } else {
            return super.getComponentName();
        }
    }

    @Override
    public Context getContext() {
        if (delegate != null) {
            return delegate.getContext();
        } else {
            return super.getContext();
        }
    }

    @Override
    public Context getTargetContext() {
        if (delegate != null) {
            return delegate.getTargetContext();
        } else {
            return super.getTargetContext();
        }
    }

    /**
     * The TargetApi annotation only quiets the lint check; callers still need a device at the
     * matching API level before calling this.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    public UiAutomation getUiAutomation() {
        if (delegate != null) {
            return delegate.getUiAutomation();
        } else {
            return super.getUiAutomation();
        }
    }

    /**
     * The boolean result comes straight from whichever instance handled the menu action.
     */
    @Override
    public boolean invokeContextMenuAction(Activity targetActivity, int id, int flag) {
        if (delegate != null) {
            return delegate.invokeContextMenuAction(targetActivity, id, flag);
        } else {
            return super.invokeContextMenuAction(targetActivity, id, flag);
        }
    }

    @Override
    public boolean invokeMenuActionSync(Activity targetActivity, int id, int flag) {
        if (delegate != null) {
            return delegate.invokeMenuActionSync(targetActivity, id, flag);
        } else {
            return super.invokeMenuActionSync(targetActivity, id, flag);
        }
    }

    @Override
    public boolean isProfiling() {
        if (delegate != null) {
            return delegate.isProfiling();
        } else {
            return super.isProfiling();
        }
    }

    /**
     * Any instantiation or access exception from the chosen implementation propagates unchanged to
     * the caller.
     */
    @Override
    public Activity newActivity(Class<?> clazz, Context context,
            IBinder token, Application application, Intent intent,
            ActivityInfo info, CharSequence title, Activity parent,
            String id, Object lastNonConfigurationInstance)
            throws InstantiationException, IllegalAccessException {
        if (delegate != null) {
            return delegate.newActivity(clazz, context, token, application,
                    intent, info, title, parent, id,
                    lastNonConfigurationInstance);
        } else {
            return super.newActivity(clazz, context, token, application,
                    intent, info, title, parent, id,
                    lastNonConfigurationInstance);
        }
    }

    /**
     * Activity construction is left entirely to the delegate or super; the wrapper does not
     * inspect or replace the returned activity.
     */
    @Override
    public Activity newActivity(ClassLoader cl, String className,
            Intent intent)
            throws InstantiationException, IllegalAccessException,
            ClassNotFoundException {
        if (delegate != null) {
            return delegate.newActivity(cl, className, intent);
        } else {
            return super.newActivity(cl, className, intent);
        }
    }

    /**
     * The application object is built by the chosen instance, and class loading errors reach the
     * caller as thrown.
     */
    @Override
    public Application newApplication(ClassLoader cl, String className,
            Context context)
            throws InstantiationException, IllegalAccessException,
            ClassNotFoundException {
        if (delegate != null) {
            return delegate.newApplication(cl, className, context);
        } else {
            return super.newApplication(cl, className, context);
        }
    }

    @Override
    public void onCreate(Bundle arguments) {
        if (delegate != null) {
            delegate.onCreate(arguments);
        } else {
            super.onCreate(arguments);
        }
    }

    @Override
    public void onDestroy() {
        if (delegate != null) {
            delegate.onDestroy();
        } else {
            super.onDestroy();
        }
    }

    /**
     * The returned flag from the chosen instance decides whether the framework treats the
     * exception as handled.
     */
    @Override
    public boolean onException(Object obj, Throwable e) {
        if (delegate != null) {
            return delegate.onException(obj, e);
        } else {
            return super.onException(obj, e);
        }
    }

    @Override
    public void onStart() {
        if (delegate != null) {
            delegate.onStart();
        } else {
            super.onStart();
        }
    }

    @Override
    public void removeMonitor(ActivityMonitor monitor) {
        if (delegate != null) {
            delegate.removeMonitor(monitor);
        } else {
            super.removeMonitor(monitor);
        }
    }

    /**
     * Blocks until the runnable has run on the main thread through the chosen instance.
     */
    @Override
    public void runOnMainSync(Runnable runner) {
        if (delegate != null) {
            delegate.runOnMainSync(runner);
        } else {
            super.runOnMainSync(runner);
        }
    }

    /**
     * The key and text injection methods below all forward synchronously and add no reporting of
     * their own.
     */
    @Override
    public void sendCharacterSync(int keyCode) {
        if (delegate != null) {
            delegate.sendCharacterSync(keyCode);
        } else {
            super.sendCharacterSync(keyCode);
        }
    }

    @Override
    public void sendKeyDownUpSync(int key) {
        if (delegate != null) {
            delegate.sendKeyDownUpSync(key);
        } else {
            super.sendKeyDownUpSync(key);
        }
    }

    @Override
    public void sendKeySync(KeyEvent event) {
        if (delegate != null) {
            delegate.sendKeySync(event);
        } else {
            super.sendKeySync(event);
        }
    }

    @Override
    public void sendPointerSync(MotionEvent event) {
        if (delegate != null) {
            delegate.sendPointerSync(event);
        } else {
            super.sendPointerSync(event);
        }
    }

    @Override
    public void sendStatus(int resultCode, Bundle results) {
        if (delegate != null) {
            delegate.sendStatus(resultCode, results);
        } else {
            super.sendStatus(resultCode, results);
        }
    }

    @Override
    public void sendStringSync(String text) {
        if (delegate != null) {
            delegate.sendStringSync(text);
        } else {
            super.sendStringSync(text);
        }
    }

    @Override
    public void sendTrackballEventSync(MotionEvent event) {
        if (delegate != null) {
            delegate.sendTrackballEventSync(event);
        } else {
            super.sendTrackballEventSync(event);
        }
    }

    @Override
    public void setAutomaticPerformanceSnapshots() {
        if (delegate != null) {
            delegate.setAutomaticPerformanceSnapshots();
        } else {
            super.setAutomaticPerformanceSnapshots();
        }
    }

    @Override
    public void setInTouchMode(boolean inTouch) {
        if (delegate != null) {
            delegate.setInTouchMode(inTouch);
        } else {
            super.setInTouchMode(inTouch);
        }
    }

    @Override
    public void start() {
        if (delegate != null) {
            delegate.start();
        } else {
            super.start();
        }
    }

    @Override
    public Activity startActivitySync(Intent intent) {
        if (delegate != null) {
            return delegate.startActivitySync(intent);
        } else {
            return super.startActivitySync(intent);
        }
    }

    @Override
    public void startAllocCounting() {
        if (delegate != null) {
            delegate.startAllocCounting();
        } else {
            super.startAllocCounting();
        }
    }

    @Override
    public void startPerformanceSnapshot() {
        if (delegate != null) {
            delegate.startPerformanceSnapshot();
        } else {
            super.startPerformanceSnapshot();
        }
    }

    @Override
    public void startProfiling() {
        if (delegate != null) {
            delegate.startProfiling();
        } else {
            super.startProfiling();
        }
    }

    @Override
    public void stopAllocCounting() {
        if (delegate != null) {
            delegate.stopAllocCounting();
        } else {
            super.stopAllocCounting();
        }
    }

    @Override
    public void stopProfiling() {
        if (delegate != null) {
            delegate.stopProfiling();
        } else {
            super.stopProfiling();
        }
    }

    /**
     * The recipient runs once the chosen instance sees the main thread idle; nothing is added
     * around it.
     */
    @Override
    public void waitForIdle(Runnable recipient) {
        if (delegate != null) {
            delegate.waitForIdle(recipient);
        } else {
            super.waitForIdle(recipient);
        }
    }

    @Override
    public void waitForIdleSync() {
        if (delegate != null) {
            delegate.waitForIdleSync();
        } else {
            super.waitForIdleSync();
        }
    }

    @Override
    public Activity waitForMonitor(ActivityMonitor monitor) {
        if (delegate != null) {
            return delegate.waitForMonitor(monitor);
        } else {
            return super.waitForMonitor(monitor);
        }
    }

    /**
     * The timeout goes through unchanged in milliseconds; a null result from the chosen instance
     * is passed back as is.
     */
    @Override
    public Activity waitForMonitorWithTimeout(ActivityMonitor monitor,
            long timeOut) {
        if (delegate != null) {
            return delegate.waitForMonitorWithTimeout(monitor, timeOut);
        } else {
            return super.waitForMonitorWithTimeout(monitor, timeOut);
        }
    }
    
    /**
     * Holds two labels filled once during class initialization; index 0 is read by the create
     * callback and index 1 by the restart callback.
     */
    private static final String[] strings;

    // XOR-decodes an obfuscated string constant with a repeating five-character key.
    private static String decode(final String encoded) {
        // toCharArray returns a new array, so the argument string is not altered while the
        // characters are rewritten in place.
        char[] chars = encoded.toCharArray();
        int counter = 0;
        while (counter < chars.length) {
            // The key character is chosen by position modulo five: index 7 gives 7 % 5 = 2 and
            // uses 'G', and index 10 gives 0 and uses '3'. XOR with the same key again restores
            // the input.
            switch (counter % 5) {
                case 0:
                    chars[counter] = ((char) (chars[counter] ^ '3'));
                    break;
                case 1:
                    chars[counter] = ((char) (chars[counter] ^ 'V'));
                    break;
                case 2:
                    chars[counter] = ((char) (chars[counter] ^ 'G'));
                    break;
                case 3:
                    chars[counter] = ((char) (chars[counter] ^ '\r'));
                    break;
                default:
                    chars[counter] = ((char) (chars[counter] ^ 'F'));
                    break;
            }
            // Each character is visited exactly once, so output length always equals input length.
            counter++;
        }
        // Interning returns the canonical pooled instance, so equal results share one String
        // object.
        return new String(chars).intern();
    }

    static {
        // Runs at class initialization, before any instance method can read the table, so both
        // entries are already set when callbacks index into it.
        String[] decoded = new String[2];
        decoded[0] = decode("");
        decoded[1] = decode("");
        strings = decoded;
    }

}
