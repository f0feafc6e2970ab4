// Stand-in for the Cast framework's com.google.android.gms.cast.framework.Session (Google Play
// services): a connection to a device.
package com.google.android.gms.cast.framework;

public abstract class Session {
    private boolean connected;

    public boolean isConnected() {
        return connected;
    }

    void setConnected(boolean connected) {
        this.connected = connected;
    }
}
