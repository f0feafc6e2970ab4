// Stand-in for ExoPlayer 2.x MediaDrmCallback.
package com.google.android.exoplayer2.drm;

public interface MediaDrmCallback {
}
