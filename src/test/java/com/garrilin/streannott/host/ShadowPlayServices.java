package com.garrilin.streannott.host;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesUtilLight;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Google Play services on the device: Robolectric has no signed Play services package, so a test of the
 * login-connect path sets {@link #present} (and clears it after). Otherwise the library answers as it is.
 * Registered for all tests in robolectric.properties, so that every test shares one sandbox.
 */
@Implements(GoogleApiAvailability.class)
public class ShadowPlayServices {

    public static boolean present;

    @Implementation
    protected int isGooglePlayServicesAvailable(Context context) {
        return present ? ConnectionResult.SUCCESS : GooglePlayServicesUtilLight.isGooglePlayServicesAvailable(context);
    }
}
