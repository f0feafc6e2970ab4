package com.garrilin.streannott.util;

import android.util.Log;

import com.crashlytics.android.Crashlytics;

/**
 * The app's log. It needs no application instance, so it also works while the application is
 * still starting.
 */
public class Logger {
    private static final String TAG = "Streannott";

    public static void log(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    /** Logs the error and reports it to the crash log. */
    public static void logError(String message, Throwable throwable) {
        Log.e(TAG, String.valueOf(message), throwable);
        if (throwable != null) {
            Crashlytics.logException(throwable);
        }
    }
}
