// Stand-in for com.crashlytics.android.ndk.CrashlyticsNdk (Fabric Crashlytics NDK, not served on Maven Central): a kit that does nothing.
package com.crashlytics.android.ndk;

import io.fabric.sdk.android.Kit;

public class CrashlyticsNdk extends Kit {
}
