/*
 * Holds the player and winner counts that GameService fetches once the last event ends and passes
 * to gameStats; InsideGamePlayActivity shows both in its status line.
 */
package com.garrilin.streannott.inside_game.model;

import java.io.Serializable;

/**
 * Figures of the running game.
 */
public class GameStats implements Serializable {
    private int players;
    private int winners;

    public GameStats() {
    }

    public int getPlayers() {
        return players;
    }

    public void setPlayers(int players) {
        this.players = players;
    }

    public int getWinners() {
        return winners;
    }

    public void setWinners(int winners) {
        this.winners = winners;
    }
}
