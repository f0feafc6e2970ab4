package com.garrilin.streannott.inside_game;

/**
 * Which leaderboard to show: of all time, of this week, or of one game.
 */
public enum LeaderboardType {
    ALL_TIME,
    THIS_WEEK,
    PER_GAME
}
