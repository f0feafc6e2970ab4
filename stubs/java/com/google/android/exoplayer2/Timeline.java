// Stand-in for ExoPlayer 2.x Timeline: one window, live (dynamic) or of a known duration.
package com.google.android.exoplayer2;

public class Timeline {
    public static final Timeline EMPTY = new Timeline(false, C.TIME_UNSET);
    public final boolean isDynamic;
    public final long durationMs;

    public Timeline(boolean isDynamic, long durationMs) {
        this.isDynamic = isDynamic;
        this.durationMs = durationMs;
    }

    public boolean isEmpty() {
        return this == EMPTY;
    }
}
