package com.zalvomex.exo2player;

/**
 * Playback calls a Player answers for whichever engine is current (ExoPlayer, VideoView or the
 * Triton station).
 */
public interface PlayerInstance {

    boolean getPlayWhenReady();

    void setPlayWhenReady(boolean playWhenReady);

    void release();

    boolean isCurrentWindowDynamic();

    void seekToDefaultPosition();

    void seekTo(long timeMs);

    long getCurrentPosition();

    /**
     * One of the ExoPlayer Player.STATE_* values.
     */
    int getPlaybackState();

    void setVolume(float volume);

    long getDuration();
}
