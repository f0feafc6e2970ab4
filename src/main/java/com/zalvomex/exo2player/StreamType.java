package com.zalvomex.exo2player;

/**
 * The ExoPlayer path a stream was last prepared with, so an error retry repeats it.
 */
public enum StreamType {
    NONE,
    HLS,
    MP4,
    DASH
}
