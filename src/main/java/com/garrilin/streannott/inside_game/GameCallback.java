/*
 * Listener contract fed by GameService, which loops over a snapshot of the registered screens and
 * calls one method per game event on each. Within a game the calls run from onGameAvailable or
 * gameInProgress through questionsCount and the show/hide and prepare/play/stop pairs to
 * gameStats, when the stats fetch succeeds, and then onGameCompleted.
 */
package com.garrilin.streannott.inside_game;

import com.garrilin.streannott.inside_game.model.Answer;
import com.garrilin.streannott.inside_game.model.Event;
import com.garrilin.streannott.inside_game.model.Game;
import com.garrilin.streannott.inside_game.model.GameStats;

/**
 * What GameService tells the game screens; always called on the main thread.
 */
public interface GameCallback {

    void onGameAvailable(Game game);

    void onGameCompleted();

    void gameNotAvailable();

    void gameInProgress();

    void gamePrize(double prize);

    void setBackgroundImage(String url);

    void questionsCount(int count);

    void showQuestion(Event event);

    void hideQuestion();

    /**
     * Sent right after hideQuestion, in the same loop, when no answer went out for that question.
     */
    void answerTimeout();

    void answerResult(Answer answer);

    void addedExtraLive(int count);

    void prepareVideo(Event event);

    void prepareAudio(Event event);

    void playVideo(Event event);

    void playAudio(Event event);

    void stopVideo();

    void stopAudio();

    void gameStats(GameStats stats);
}
