// Stand-in for ExoPlayer 2.x DefaultDrmSessionEventListener.
package com.google.android.exoplayer2.drm;

public interface DefaultDrmSessionEventListener {
}
