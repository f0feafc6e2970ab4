// Stand-in for com.crashlytics.android.Crashlytics (Fabric Crashlytics, not served on Maven Central): reports go to the local log only.
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    private static final String TAG = "Crashlytics";

    // Writes the caught exception to the log instead of sending it
    public static void logException(Throwable throwable) {
        Log.e(TAG, "logException", throwable);
    }
}
