package com.zalvomex.exo2player;

import android.view.View;

/**
 * View calls a Player answers for whichever engine is current.
 */
public interface PlayerViewInstance {

    void hideController();

    void showController();

    void addOnTouchListener(View.OnTouchListener touchListener);

    /**
     * Detaches the shared player from the view and releases the preview players.
     */
    void removePlayer();
}
