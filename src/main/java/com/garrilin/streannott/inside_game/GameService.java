/*
 * Keeps the whole game as Runnables posted on one main-looper Handler. getServerTime fetches a
 * game; onGame converts its start and reports it as gone, in progress or upcoming; schedule posts
 * each event's show/hide or prepare/play/stop steps; and the last post runs finishGame, which
 * fetches stats and clears the game. mCurrentGame, mCurrentQuestion and mAnswered are shared
 * between the posted steps and sendAnswer. They are touched only on the main thread, because
 * RxJava results are observed there and the Handler uses the main looper. Callers bind, add a
 * callback, then call getServerTime; startPlayer may come before or after the game arrives.
 */
package com.garrilin.streannott.inside_game;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.inside_game.model.Answer;
import com.garrilin.streannott.inside_game.model.Event;
import com.garrilin.streannott.inside_game.model.Game;
import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Runs the live game. getServerTime asks the game server for the next game and the server clock,
 * moves the game start onto the SystemClock.uptimeMillis() clock and schedules the game's events
 * (questions, videos, audios) on the main looper. Screens bind to it and get GameCallback calls on
 * the main thread. It also plays the game's background audio.
 */
public class GameService extends Service {

    private static final String TAG = GameService.class.getSimpleName();
    /**
     * Milliseconds before an event's start at which prepareVideo and prepareAudio fire: a clip at
     * start+60000 is prepared at start+55000, or at once if that moment has passed.
     */
    private static final long PREPARE_AHEAD = 5000;

    private final IBinder mBinder = new LocalBinder();
    /**
     * Registered screens in registration order; every dispatch goes through the callbacks()
     * snapshot rather than this list.
     */
    private final List<GameCallback> mCallbacks = new ArrayList<>();
    /**
     * Holds every scheduled game step, so removeCallbacksAndMessages(null) cancels the whole
     * schedule, including the pending finishGame.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private Game mCurrentGame;
    /**
     * Set by a question's show step and cleared by its hide step; sendAnswer compares events
     * against it by identity.
     */
    private Event mCurrentQuestion;
    /**
     * True once an answer for mCurrentQuestion was sent; reset by each show step and read by the
     * hide step to decide on answerTimeout.
     */
    private boolean mAnswered;
    private MediaPlayer mPlayer;
    /**
     * Kept so that a player prepared later, or a call made before a player exists, starts at the
     * chosen volume.
     */
    private boolean mMuted;
    // A screen asked for the background audio (it starts once a game with audio is known)
    private boolean mPlayerWanted;

    public class LocalBinder extends Binder {
        public GameService getService() {
            return GameService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system does not recreate the service after killing it; the service lives through
        // binding.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Drops pending game steps so no callback fires after the service is gone.
        mHandler.removeCallbacksAndMessages(null);
        stopPlayer();
        super.onDestroy();
    }

    public void addGameCallback(GameCallback callback) {
        // Duplicates are ignored, so a screen registering twice gets each event once.
        if (!mCallbacks.contains(callback)) {
            mCallbacks.add(callback);
        }
    }

    public void removeGameCallback(GameCallback callback) {
        mCallbacks.remove(callback);
    }

    /**
     * A copy, so a callback may add or remove itself during a dispatch without disturbing the loop
     * that is calling it.
     */
    private List<GameCallback> callbacks() {
        return new ArrayList<>(mCallbacks);
    }

    public Game getCurrentGame() {
        return mCurrentGame;
    }

    /**
     * Fetches the next game; ends in onGameAvailable, gameInProgress or gameNotAvailable.
     */
    public void getServerTime() {
        AppController.getInstance().getInsideGameApiInterface().getNextGame()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onGame, e -> {
                    Logger.logError(TAG + " getServerTime", e);
                    // On failure the old schedule and game are discarded so no stale step fires.
                    mHandler.removeCallbacksAndMessages(null);
                    mCurrentGame = null;
                    for (GameCallback c : callbacks()) c.gameNotAvailable();
                });
    }

    private void onGame(Game game) {
        long now = SystemClock.uptimeMillis();
        // Server start time -> uptime clock
        long start = game.getStartDate() - game.getServerTime() + now;
        // Example: a server start of 1000060000, a server time of 1000000000 and an uptime of 5000
        // give a start of 65000, sixty seconds from now. Because startDate is overwritten in
        // place, each fetched Game object must pass through here only once.
        game.setStartDate(start);
        long end = getEndTime(game);
        // A game whose last event already ended is reported the same way as a failed fetch.
        if (end <= now) {
            mHandler.removeCallbacksAndMessages(null);
            mCurrentGame = null;
            for (GameCallback c : callbacks()) c.gameNotAvailable();
            return;
        }
        mCurrentGame = game;
        // Scheduled before the callbacks so the steps exist even for a game already running;
        // events that are over are skipped inside schedule.
        schedule(game);
        // Picks up a startPlayer call made before any game was known.
        if (mPlayerWanted) startPlayer();
        // Late joiners get only gameInProgress, not the prize or the background image.
        if (start <= now) {
            for (GameCallback c : callbacks()) c.gameInProgress();
            return;
        }
        for (GameCallback c : callbacks()) {
            c.gamePrize(game.getPrize());
            c.setBackgroundImage(game.getPortraitBackgroundImage());
            c.onGameAvailable(game);
        }
    }

    /**
     * End of the last event on the uptime clock (the start when there are no events).
     */
    private long getEndTime(Game game) {
        // Starting from the game start makes a game with null or no events end at its start.
        // Example: start S with events (offset 0, 10 s) and (offset 30000, 15 s) gives
        // max(S+10000, S+45000) = S+45000.
        long end = game.getStartDate();
        if (game.getEvents() != null) {
            for (Event e : game.getEvents()) {
                // duration is in seconds and the offset in milliseconds, hence the 1000L; the long
                // factor keeps the product out of int range.
                end = Math.max(end, game.getStartDate() + e.getStartOffset() + e.getDuration() * 1000L);
            }
        }
        return end;
    }

    /**
     * Posts the game's events that have not ended yet; an earlier schedule is dropped.
     */
    private void schedule(Game game) {
        // Clearing first makes a repeated getServerTime replace the schedule instead of doubling
        // it.
        mHandler.removeCallbacksAndMessages(null);
        long now = SystemClock.uptimeMillis();
        List<Event> events = game.getEvents() != null ? game.getEvents() : new ArrayList<>();
        // Counts every question, including ones already over, so the total matches the full game.
        int questions = 0;
        for (Event e : events) {
            if ("question".equals(e.getType())) questions++;
        }
        final int count = questions;
        // Posted at the start, or right away when the game has already begun.
        mHandler.postAtTime(() -> {
            for (GameCallback c : callbacks()) c.questionsCount(count);
        }, Math.max(now, game.getStartDate()));
        for (Event e : events) {
            long at = game.getStartDate() + e.getStartOffset();
            long end = at + e.getDuration() * 1000L;
            // Events that have ended get nothing; one still running has its start step posted at a
            // past time, which the Handler runs at once.
            if (end <= now) continue;
            if ("question".equals(e.getType())) {
                // Show step: marks the question current and unanswered before telling the screens.
                mHandler.postAtTime(() -> {
                    mCurrentQuestion = e;
                    mAnswered = false;
                    for (GameCallback c : callbacks()) c.showQuestion(e);
                }, at);
                mHandler.postAtTime(() -> {
                    // Captured before mCurrentQuestion is cleared so the timeout decision uses
                    // this question's answer state.
                    boolean answered = mAnswered;
                    mCurrentQuestion = null;
                    for (GameCallback c : callbacks()) {
                        c.hideQuestion();
                        if (!answered) c.answerTimeout();
                    }
                }, end);
            } else if ("video".equals(e.getType())) {
                // Same three steps for video and audio: prepare up to PREPARE_AHEAD early but
                // never before now, play at the start, stop at the end.
                mHandler.postAtTime(() -> {
                    for (GameCallback c : callbacks()) c.prepareVideo(e);
                }, Math.max(now, at - PREPARE_AHEAD));
                mHandler.postAtTime(() -> {
                    for (GameCallback c : callbacks()) c.playVideo(e);
                }, at);
                mHandler.postAtTime(() -> {
                    for (GameCallback c : callbacks()) c.stopVideo();
                }, end);
            } else if ("audio".equals(e.getType())) {
                mHandler.postAtTime(() -> {
                    for (GameCallback c : callbacks()) c.prepareAudio(e);
                }, Math.max(now, at - PREPARE_AHEAD));
                mHandler.postAtTime(() -> {
                    for (GameCallback c : callbacks()) c.playAudio(e);
                }, at);
                mHandler.postAtTime(() -> {
                    for (GameCallback c : callbacks()) c.stopAudio();
                }, end);
            }
        }
        // Last step: the results are fetched once the final event ends.
        mHandler.postAtTime(() -> finishGame(game), getEndTime(game));
    }

    /**
     * Asks for the game's results, then tells the screens the game is over.
     */
    private void finishGame(Game game) {
        // Both branches call completed, so onGameCompleted follows even when the stats call fails;
        // it comes after gameStats when stats arrive.
        AppController.getInstance().getInsideGameApiInterface()
                .getGameStats(SharedPreferencesHelper.getInsideGameAccessToken(), game.getId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(stats -> {
                    for (GameCallback c : callbacks()) c.gameStats(stats);
                    completed();
                }, e -> {
                    Logger.logError(TAG + " getGameStats", e);
                    completed();
                });
    }

    private void completed() {
        // Clearing the game makes later sendAnswer calls do nothing and lets a bound screen fetch
        // a new game.
        mCurrentGame = null;
        for (GameCallback c : callbacks()) c.onGameCompleted();
    }

    /**
     * Sends the user's answer to the question on screen; the result comes back as answerResult.
     * Only one answer per question is taken.
     */
    public void sendAnswer(Event event, Answer answer) {
        // Refused when no game is running, when the event is not the one on screen (compared by
        // identity, so a copied Event is refused), or after a first answer.
        if (mCurrentGame == null || mCurrentQuestion != event || mAnswered) return;
        // Set before the request so a second tap during the call is refused; a failed call still
        // counts as answered, so no answerTimeout follows.
        mAnswered = true;
        AppController.getInstance().getInsideGameApiInterface()
                .sendAnswer(SharedPreferencesHelper.getInsideGameAccessToken(), mCurrentGame.getId(), event.getId(), answer.getId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    for (GameCallback c : callbacks()) c.answerResult(result);
                }, e -> Logger.logError(TAG + " sendAnswer", e));
    }

    /**
     * Adds bought lives to the user's account.
     */
    public void addExtraLife(int count) {
        AppController.getInstance().getInsideGameApiInterface()
                .addExtraLives(SharedPreferencesHelper.getInsideGameAccessToken(), SharedPreferencesHelper.getUserId(), count)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    // The server's total is stored, while the callbacks get only the number
                    // requested.
                    SharedPreferencesHelper.setUserExtraLives(result.getInsideGameExtraLives());
                    for (GameCallback c : callbacks()) c.addedExtraLive(count);
                }, e -> Logger.logError(TAG + " addExtraLife", e));
    }

    /**
     * Plays the current game's background audio, looping.
     */
    public void startPlayer() {
        // Recorded even when nothing can play yet, so onGame starts the audio once a game arrives.
        mPlayerWanted = true;
        // Only one player at a time; a call while one exists does nothing.
        if (mPlayer != null || mCurrentGame == null || TextUtils.isEmpty(mCurrentGame.getBackgroundAudio())) return;
        try {
            mPlayer = new MediaPlayer();
            mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mPlayer.setDataSource(mCurrentGame.getBackgroundAudio());
            mPlayer.setLooping(true);
            // The volume is applied on prepare so a mute set during the async preparation still
            // holds.
            mPlayer.setOnPreparedListener(mp -> {
                float volume = mMuted ? 0f : 1f;
                mp.setVolume(volume, volume);
                mp.start();
            });
            mPlayer.prepareAsync();
        } catch (Exception e) {
            Logger.logError(TAG + " startPlayer", e);
            // mPlayer was assigned just before, so this releases the new player; nulling it lets a
            // later call try again.
            mPlayer.release();
            mPlayer = null;
        }
    }

    public void stopPlayer() {
        // Clearing the flag keeps the next onGame from starting audio.
        mPlayerWanted = false;
        if (mPlayer != null) {
            try {
                mPlayer.release();
            } catch (Exception e) {
                Logger.logError(TAG + " stopPlayer", e);
            }
            mPlayer = null;
        }
    }

    public void mutePlayer() {
        mMuted = true;
        // Without a player only the flag changes; startPlayer reads it when playback begins.
        if (mPlayer != null) mPlayer.setVolume(0f, 0f);
    }

    public void unmutePlayer() {
        mMuted = false;
        if (mPlayer != null) mPlayer.setVolume(1f, 1f);
    }
}
