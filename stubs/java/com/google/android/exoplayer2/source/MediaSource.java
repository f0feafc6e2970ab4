// Stand-in for ExoPlayer 2.x MediaSource.
package com.google.android.exoplayer2.source;

public interface MediaSource {
}
