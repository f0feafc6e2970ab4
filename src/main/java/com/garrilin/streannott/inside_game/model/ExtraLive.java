/*
 * Holds the user's total extra-life count as the server returns it; GameService.addExtraLife
 * stores that total in preferences.
 */
package com.garrilin.streannott.inside_game.model;

import java.io.Serializable;

/**
 * The extra lives the user holds.
 */
public class ExtraLive implements Serializable {
    private int insideGameExtraLives;

    public ExtraLive() {
    }

    public int getInsideGameExtraLives() {
        return insideGameExtraLives;
    }

    public void setInsideGameExtraLives(int insideGameExtraLives) {
        this.insideGameExtraLives = insideGameExtraLives;
    }
}
