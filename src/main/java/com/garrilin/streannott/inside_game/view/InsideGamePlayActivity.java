/*
 * A GameCallback screen driven by GameService: on binding it reuses the running game or asks for
 * one, then reacts to the service's posted steps. mGameId is taken from whichever callback first
 * reveals the game and feeds the leaderboard button. mQuestionIndex and mQuestionsCount build the
 * question counter label, and mAudioPlayer holds one prepared clip between prepareAudio and
 * stopAudio. Answers go back through mGameService.sendAnswer, and the verdict returns as
 * answerResult.
 */
package com.garrilin.streannott.inside_game.view;

import android.app.Service;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.garrilin.streannott.R;
import com.garrilin.streannott.inside_game.model.Answer;
import com.garrilin.streannott.inside_game.model.Event;
import com.garrilin.streannott.inside_game.model.Game;
import com.garrilin.streannott.inside_game.model.GameStats;
import com.garrilin.streannott.util.Logger;

/**
 * The live game: shows each question with its answers while GameService says so, sends the
 * chosen answer, tells whether it was right, plays the game's videos and audios, and at the end
 * shows the results and a link to the game's leaderboard.
 */
public class InsideGamePlayActivity extends InsideGameBaseActivity {

    private static final String TAG = InsideGamePlayActivity.class.getSimpleName();

    private TextView mStatusTv, mQuestionsTv, mQuestionTv;
    private LinearLayout mQuestionLayout, mAnswersLayout;
    private VideoView mVideoView;
    private View mLeaderboardBtn;
    private MediaPlayer mAudioPlayer;
    /**
     * Set by questionsCount at the game start; showQuestion raises mQuestionIndex before showing,
     * so the first question reads 1 of the total.
     */
    private int mQuestionsCount;
    private int mQuestionIndex;
    /**
     * Null until a game is known; onGameCompleted shows the leaderboard button only when it is
     * set.
     */
    private String mGameId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inside_game_play);
        mStatusTv = findViewById(R.id.ig_play_status);
        mQuestionsTv = findViewById(R.id.ig_play_questions);
        mQuestionTv = findViewById(R.id.ig_play_question);
        mQuestionLayout = findViewById(R.id.ig_play_question_layout);
        mAnswersLayout = findViewById(R.id.ig_play_answers);
        mVideoView = findViewById(R.id.ig_play_video);
        mLeaderboardBtn = findViewById(R.id.ig_play_leaderboard);
        // Reads mGameId when clicked, not when the listener is created.
        mLeaderboardBtn.setOnClickListener(v -> startActivity(LeaderBoardActivity.getIntent(this, mGameId)));
        findViewById(R.id.btn_back).setOnClickListener(v -> finish());
        mStatusTv.setText(R.string.ig_waiting_game);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases any clip still held so its player does not outlive the screen.
        stopAudio();
    }

    @Override
    public void onServiceBinded(Service service) {
        // A running game is reused; otherwise a fetch starts and its outcome arrives through the
        // callbacks.
        Game game = mGameService.getCurrentGame();
        if (game != null) {
            mGameId = game.getId();
        } else {
            mGameService.getServerTime();
        }
    }

    @Override
    public void onGameAvailable(Game game) {
        mGameId = game.getId();
        mStatusTv.setText(R.string.ig_waiting_game);
    }

    @Override
    public void onGameCompleted() {
        // Hidden in case the game ends while a question is still on screen.
        mQuestionLayout.setVisibility(View.GONE);
        if (mGameId != null) {
            mLeaderboardBtn.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void gameNotAvailable() {
        mStatusTv.setText(R.string.game_not_available_stay_tuned);
    }

    @Override
    public void gameInProgress() {
        // Null-checked before use; gameInProgress carries no game, so the id is read from the
        // service.
        Game game = mGameService != null ? mGameService.getCurrentGame() : null;
        if (game != null) mGameId = game.getId();
        mStatusTv.setText(R.string.game_in_progress);
    }

    @Override
    public void gamePrize(double prize) {
    }

    @Override
    public void setBackgroundImage(String url) {
    }

    @Override
    public void questionsCount(int count) {
        // Resetting the index here makes each new game count from its first question.
        mQuestionsCount = count;
        mQuestionIndex = 0;
    }

    /**
     * One button per answer; the first tap sends it and locks the others.
     */
    @Override
    public void showQuestion(Event event) {
        mQuestionIndex++;
        mQuestionsTv.setText(getString(R.string.ig_question_count, mQuestionIndex, mQuestionsCount));
        mQuestionTv.setText(event.getQuestion());
        mStatusTv.setText("");
        // Old buttons are removed so only this question's answers show.
        mAnswersLayout.removeAllViews();
        if (event.getAnswers() != null) {
            for (Answer answer : event.getAnswers()) {
                Button button = new Button(this);
                button.setText(answer.getText());
                button.setOnClickListener(v -> {
                    // Disables every button, the tapped one included, so this screen sends one
                    // answer per question; the service also refuses extra answers.
                    for (int i = 0; i < mAnswersLayout.getChildCount(); i++) {
                        mAnswersLayout.getChildAt(i).setEnabled(false);
                    }
                    // The selected state marks the chosen answer while all buttons are disabled.
                    v.setSelected(true);
                    mGameService.sendAnswer(event, answer);
                });
                mAnswersLayout.addView(button);
            }
        }
        mQuestionLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideQuestion() {
        mQuestionLayout.setVisibility(View.GONE);
    }

    @Override
    public void answerTimeout() {
        mStatusTv.setText(R.string.ig_time_up);
    }

    @Override
    public void answerResult(Answer answer) {
        mStatusTv.setText(answer.isCorrect() ? R.string.ig_correct : R.string.ig_wrong);
    }

    @Override
    public void addedExtraLive(int count) {
        Toast.makeText(this, getString(R.string.ig_lives_added, count), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void prepareVideo(Event event) {
        // Only sets the source ahead of time; playback waits for playVideo.
        mVideoView.setVideoURI(Uri.parse(event.getUrl()));
    }

    @Override
    public void prepareAudio(Event event) {
        // Any earlier clip is released first, so one player exists at a time.
        stopAudio();
        try {
            mAudioPlayer = new MediaPlayer();
            mAudioPlayer.setDataSource(event.getUrl());
            // Prepared asynchronously during the lead time before playAudio.
            mAudioPlayer.prepareAsync();
        } catch (Exception e) {
            Logger.logError(TAG + " prepareAudio", e);
            // mAudioPlayer was assigned just before, so this releases the new player; nulling it
            // makes playAudio skip.
            mAudioPlayer.release();
            mAudioPlayer = null;
        }
    }

    @Override
    public void playVideo(Event event) {
        mVideoView.setVisibility(View.VISIBLE);
        mVideoView.start();
    }

    @Override
    public void playAudio(Event event) {
        // Nothing plays when preparation failed.
        if (mAudioPlayer != null) {
            try {
                mAudioPlayer.start();
            } catch (Exception e) {
                Logger.logError(TAG + " playAudio", e);
            }
        }
    }

    @Override
    public void stopVideo() {
        mVideoView.stopPlayback();
        // The view stays hidden until the next playVideo.
        mVideoView.setVisibility(View.GONE);
    }

    @Override
    public void stopAudio() {
        if (mAudioPlayer != null) {
            // Also used by onDestroy and prepareAudio to free the current clip.
            mAudioPlayer.release();
            mAudioPlayer = null;
        }
    }

    @Override
    public void gameStats(GameStats stats) {
        // Fills the stats string with the player count, then the winner count.
        mStatusTv.setText(getString(R.string.ig_game_stats, stats.getPlayers(), stats.getWinners()));
    }
}
