// Stand-in for ExoPlayer 2.x TrackSelectionArray (passed to onTracksChanged; the stand-in selects
// nothing itself).
package com.google.android.exoplayer2.trackselection;

public final class TrackSelectionArray {
    public static final TrackSelectionArray EMPTY = new TrackSelectionArray();
    public final int length = 0;
}
