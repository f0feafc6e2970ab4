// Stand-in for ExoPlayer 2.x DefaultBandwidthMeter (old no-argument form); it measures nothing.
package com.google.android.exoplayer2.upstream;

public class DefaultBandwidthMeter implements TransferListener {
    public DefaultBandwidthMeter() {
    }
}
