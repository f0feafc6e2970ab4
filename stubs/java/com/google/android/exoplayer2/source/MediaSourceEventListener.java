// Stand-in for ExoPlayer 2.x MediaSourceEventListener (load events; the stand-in sends none).
package com.google.android.exoplayer2.source;

public interface MediaSourceEventListener {
}
