// Stand-in for ExoPlayer 2.x DefaultDrmSessionManager (the old 4-argument Widevine factory).
package com.google.android.exoplayer2.drm;

import android.os.Handler;

import java.util.HashMap;

public class DefaultDrmSessionManager<T extends ExoMediaCrypto> implements DrmSessionManager<T> {
    private final MediaDrmCallback callback;

    private DefaultDrmSessionManager(MediaDrmCallback callback) {
        this.callback = callback;
    }

    public static DefaultDrmSessionManager<FrameworkMediaCrypto> newWidevineInstance(MediaDrmCallback callback,
            HashMap<String, String> optionalKeyRequestParameters, Handler eventHandler,
            DefaultDrmSessionEventListener eventListener) throws UnsupportedDrmException {
        // Never throws here. ExoPlayer's throws when the device lacks Widevine.
        return new DefaultDrmSessionManager<>(callback);
    }
}
