// Stand-in for ExoPlayer 2.x DefaultRenderersFactory (the old (Context, DrmSessionManager) form).
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;

/**
 * Offers no createRenderers and builds no renderers, unlike ExoPlayer's.
 */
public class DefaultRenderersFactory implements RenderersFactory {
    private final Context context;
    private final DrmSessionManager<FrameworkMediaCrypto> drmSessionManager;

    public DefaultRenderersFactory(Context context, DrmSessionManager<FrameworkMediaCrypto> drmSessionManager) {
        this.context = context;
        this.drmSessionManager = drmSessionManager;
    }
}
