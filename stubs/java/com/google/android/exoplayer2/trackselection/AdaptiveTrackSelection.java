// Stand-in for ExoPlayer 2.x AdaptiveTrackSelection: only its Factory (old 4-argument form) is used.
package com.google.android.exoplayer2.trackselection;

public final class AdaptiveTrackSelection implements TrackSelection {

    public static final class Factory implements TrackSelection.Factory {
        public Factory(int minDurationForQualityIncreaseMs, int maxDurationForQualityDecreaseMs,
                       int minDurationToRetainAfterDiscardMs, float bandwidthFraction) {
        }
    }
}
