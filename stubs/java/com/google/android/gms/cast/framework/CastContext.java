// Stand-in for the Cast framework's com.google.android.gms.cast.framework.CastContext (Google Play
// services, not served on Maven Central). It knows one local device.
package com.google.android.gms.cast.framework;

import android.content.Context;

import com.google.android.gms.cast.CastDevice;

public class CastContext {
    private static CastContext sharedInstance;

    private final SessionManager sessionManager;

    private CastContext(Context context) {
        int nameId = context.getResources().getIdentifier("cast_local_device", "string", context.getPackageName());
        String name = nameId != 0 ? context.getString(nameId) : "Local device";
        sessionManager = new SessionManager(new CastDevice("local-device", name));
    }

    /**
     * Any thread works here and no OptionsProvider is read; the Cast SDK throws
     * IllegalStateException when this is called off the main thread.
     */
    public static synchronized CastContext getSharedInstance(Context context) {
        if (sharedInstance == null) {
            sharedInstance = new CastContext(context.getApplicationContext());
        }
        return sharedInstance;
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }
}
