/*
 * Callbacks for player completion, idle state, playback errors, readiness and restarting streams.
 */
package com.zalvomex.exo2player;

import com.google.android.exoplayer2.ExoPlaybackException;

public interface PlayerListener {

    void onPlayerComplete();

    void onPlayerIdle();

    void onPlayerError(ExoPlaybackException ex);

    void onPlayerPrepared();

    void restartStream();

}
