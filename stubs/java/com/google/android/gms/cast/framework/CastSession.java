// Stand-in for the Cast framework's com.google.android.gms.cast.framework.CastSession (Google Play
// services): the session with the stand-in's one local device and its media player.
package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import java.util.ArrayList;
import java.util.List;

public class CastSession extends Session {
    private final CastDevice castDevice;
    private final RemoteMediaClient remoteMediaClient = new RemoteMediaClient();
    private final List<Cast.Listener> castListeners = new ArrayList<>();
    private String applicationStatus = "";

    CastSession(CastDevice castDevice) {
        this.castDevice = castDevice;
    }

    public CastDevice getCastDevice() {
        return castDevice;
    }

    public RemoteMediaClient getRemoteMediaClient() {
        return isConnected() ? remoteMediaClient : null;
    }

    public void addCastListener(Cast.Listener listener) {
        castListeners.add(listener);
    }

    public void removeCastListener(Cast.Listener listener) {
        castListeners.remove(listener);
    }

    public String getApplicationStatus() {
        return applicationStatus;
    }

    /** Tells the cast listeners that the device's application went away. */
    void disconnect(int statusCode) {
        remoteMediaClient.stop();
        for (Cast.Listener listener : new ArrayList<>(castListeners)) {
            listener.onApplicationDisconnected(statusCode);
        }
    }
}
