// Stand-in for ExoPlayer 2.x UnsupportedDrmException.
package com.google.android.exoplayer2.drm;

public final class UnsupportedDrmException extends Exception {
    public static final int REASON_UNSUPPORTED_SCHEME = 1;
    public final int reason;

    /**
     * ExoPlayer also offers a constructor taking a cause.
     */
    public UnsupportedDrmException(int reason) {
        this.reason = reason;
    }
}
