// Stand-in for the Cast framework's com.google.android.gms.cast.Cast (Google Play services, not
// served on Maven Central): the receiver application's listener.
package com.google.android.gms.cast;

public final class Cast {

    private Cast() {
    }

    /** Events of the application running on the cast device; all no-ops by default. */
    public static class Listener {
        public void onApplicationStatusChanged() {
        }

        public void onApplicationDisconnected(int statusCode) {
        }
    }
}
