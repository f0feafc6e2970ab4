// Part of the ExoPlayer 2.x stand-in: what a media source read from its URI. Renderer 0 holds the
// video groups, 1 the audio groups, 2 the text groups (the indexes the app asks for).
package com.google.android.exoplayer2.source;

import com.google.android.exoplayer2.C;

public final class LoadedMedia {
    public Object manifest;
    public boolean isDynamic;
    public long durationMs = C.TIME_UNSET;
    public TrackGroupArray[] rendererTrackGroups = {TrackGroupArray.EMPTY, TrackGroupArray.EMPTY, TrackGroupArray.EMPTY};
}
