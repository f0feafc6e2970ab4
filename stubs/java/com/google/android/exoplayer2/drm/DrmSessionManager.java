// Stand-in for ExoPlayer 2.x DrmSessionManager (the old generic form).
package com.google.android.exoplayer2.drm;

public interface DrmSessionManager<T extends ExoMediaCrypto> {
}
