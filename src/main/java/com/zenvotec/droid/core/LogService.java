/*
 * Static logging helpers that write to logcat and, once initiate has created the singleton with an
 * AbstractApp, also send events and exceptions to that app's analytics tracker. Before initiation,
 * the static log methods still write to logcat but log an error saying analytics is unavailable,
 * whereas getInstance throws. Debug messages are gated by the static LOG_LEVEL, which starts at
 * the debug level.
 */
package com.zenvotec.droid.core;

import android.util.Log;

import com.google.android.gms.analytics.HitBuilders;
import com.zenvotec.droid.core.app.AbstractApp;
import com.zenvotec.droid.core.util.TrackerType;

public final class LogService {

    private static final String TAG = "LogService";

    private static final short LOG_LEVEL_OFF = 2;
    private static final short LOG_LEVEL_ERROR = 3;
    private static final short LOG_LEVEL_INFO = 4;
    private static final short LOG_LEVEL_DEBUG = 5;

    /**
     * Compared only in logDebug; at its default of 5, every debug message passes.
     */
    private static int LOG_LEVEL = LOG_LEVEL_DEBUG;

    private static LogService instance;

    private AbstractApp app;

    public static void initiate(AbstractApp app) {
        // Double-checked creation: only the first call builds the instance, and later calls with
        // another app are ignored.
        if (instance == null) {
            synchronized (LogService.class) {
                if (instance == null) {
                    instance = new LogService(app);
                }
            }
        }
    }

    public static LogService getInstance() {
        if (instance == null) {
            throw new RuntimeException("You have to initialize LogService first");
        }
        return instance;
    }

    private LogService(AbstractApp app) {
        this.app = app;
    }

    private void logExceptionAnalytics(Throwable e) {
        // Sends the exception's class name as the action and its toString as the label, under a
        // fixed "Exception" category.
        app.getTracker(TrackerType.APP_TRACKER).send(new HitBuilders.EventBuilder()
                .setCategory("Exception")
                .setAction(e.getClass().getName())
                .setLabel(e.toString())
                .build());
    }

    private void logEventAnalytics(String category, String action, String label) {
        app.getTracker(TrackerType.APP_TRACKER).send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .build());
    }

    /**
     * Logs error to logcat and to analytics
     *
     * @param e exception to log
     */
    public static void logException(Throwable e) {
        // The stack trace is printed before the analytics attempt, so it reaches the log even when
        // the service was never initiated.
        e.printStackTrace();
        if (instance != null) {
            instance.logExceptionAnalytics(e);
        } else {
            Log.e(TAG, "LogInstance is null, unable to log error to analytics!");
        }
    }

    /**
     * Log event to logcat and to analytics
     *
     * @param category category
     * @param action   action
     * @param label    additional info
     */
    public static void logEvent(String category, String action, String label) {
        // For example, ("Episode mark", "Episode watched", "x") logs "C:Episode mark, A:Episode
        // watched,L:x".
        Log.d(TAG, "C:" + category + ", A:" + action + ",L:" + label);
        if (instance != null) {
            instance.logEventAnalytics(category, action, label);
        } else {
            Log.e(TAG, "LogInstance is null, unable to log event to analytics!");
        }
    }

    /**
     * Log debug message only if {@link #LOG_LEVEL_DEBUG} is allowed
     *
     * @param tag     TAG
     * @param message message
     */
    public static void logDebug(String tag, String message) {
        if (LOG_LEVEL >= LOG_LEVEL_DEBUG) {
            Log.d(tag, message);
        }
    }
}
