/*
 * Shows a leaderboard by hosting a LeaderBoardFragment chosen by an integer code in the launching
 * intent: 0 for all-time, 1 for this-week, and 2 for per-game with a game id. The two static
 * getIntent factories write that code, and the all-time and this-week buttons swap the fragment
 * and flip which button is selected. Of the game-service callbacks, only onServiceBinded does
 * anything.
 */
package com.garrilin.streannott.inside_game.view;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.garrilin.streannott.R;
import com.garrilin.streannott.inside_game.LeaderboardType;
import com.garrilin.streannott.inside_game.model.Answer;
import com.garrilin.streannott.inside_game.model.Event;
import com.garrilin.streannott.inside_game.model.Game;
import com.garrilin.streannott.inside_game.model.GameStats;

public class LeaderBoardActivity extends InsideGameBaseActivity implements View.OnClickListener {
    private Button mAllTimeBtn, mThisWeekBtn;

    /**
     * Per-game form: code 2 plus the game id under argKey2, which showLeaderboard passes to the
     * fragment.
     */
    public static Intent getIntent(Context context, String gameId) {
        Intent res = new Intent(context, LeaderBoardActivity.class);
        res.putExtra("argKey1", 2);
        res.putExtra("argKey2", gameId);
        return res;
    }

    public static Intent getIntent(Context context, LeaderboardType type) {
        // PER_GAME needs a game id, so this form rejects it with a RuntimeException; ALL_TIME maps
        // to code 0 and any other type to 1.
        if (type == LeaderboardType.PER_GAME) {
            throw new RuntimeException("LeaderboardType.PER_GAME requires ID." +
                    "Use getIntent(Context context, String id);");
        }
        Intent res = new Intent(context, LeaderBoardActivity.class);
        res.putExtra("argKey1", type == LeaderboardType.ALL_TIME ? 0 : 1);
        return res;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leader_board);

        if (getIntent().hasExtra("argKey1")) {
            // A wrong-typed extra gives -1, which matches no case, so no leaderboard fragment is
            // added; the same happens when the extra is missing.
            int type = getIntent().getIntExtra("argKey1", -1);

            switch (type) {
                case 0: {
                    showLeaderboard(LeaderboardType.ALL_TIME);
                    break;
                }
                case 1: {
                    showLeaderboard(LeaderboardType.THIS_WEEK);
                    break;
                }
                case 2: {
                    showLeaderboard(LeaderboardType.PER_GAME);
                }
                break;
            }
        }
        mAllTimeBtn = findViewById(R.id.ig_lb_all_time);
        mAllTimeBtn.setOnClickListener(this);
        mThisWeekBtn = findViewById(R.id.ig_lb_this_week);
        mThisWeekBtn.setOnClickListener(this);
        findViewById(R.id.btn_back).setOnClickListener(this);
    }

    private void showLeaderboard(LeaderboardType leaderboardType) {
        // The game id is passed whenever the intent carries one, whichever type is shown;
        // otherwise the fragment gets null.
        LeaderBoardFragment lbf = LeaderBoardFragment.createInstance(leaderboardType, getIntent().hasExtra("argKey2") ? getIntent().getStringExtra("argKey2") : null);
        getFragmentManager().beginTransaction().replace(R.id.ig_lb_container, lbf, LeaderBoardFragment.class.getSimpleName()).commit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The tapped button is disabled and selected and the other is re-enabled and
            // deselected, so tapping the tab already shown does nothing.
            case R.id.ig_lb_all_time: {
                showLeaderboard(LeaderboardType.ALL_TIME);
                v.setEnabled(false);
                v.setSelected(true);
                mThisWeekBtn.setEnabled(true);
                mThisWeekBtn.setSelected(false);
                break;
            }
            case R.id.ig_lb_this_week: {
                showLeaderboard(LeaderboardType.THIS_WEEK);
                v.setEnabled(false);
                v.setSelected(true);
                mAllTimeBtn.setEnabled(true);
                mAllTimeBtn.setSelected(false);
                break;
            }
            case R.id.btn_back: {
                // Back here only finishes, returning to the screen that launched the leaderboard.
                finish();
                break;
            }
        }

    }

    @Override
    public void onServiceBinded(Service service) {
        // With a current game, its portrait background image URL is handed to addBackgroundImage;
        // without one nothing happens.
        if (mGameService.getCurrentGame() != null) {
            addBackgroundImage(mGameService.getCurrentGame().getPortraitBackgroundImage());
        }
    }

    /**
     * The remaining game-service callbacks have no use on this screen and are left empty.
     */
    @Override
    public void addedExtraLive(int count) {

    }

    @Override
    public void gameNotAvailable() {

    }

    @Override
    public void gameInProgress() {

    }

    @Override
    public void gamePrize(double prize) {

    }

    @Override
    public void setBackgroundImage(String url) {

    }

    @Override
    public void questionsCount(int count) {

    }

    @Override
    public void showQuestion(Event event) {

    }

    @Override
    public void answerTimeout() {

    }

    @Override
    public void answerResult(Answer answer) {

    }

    @Override
    public void prepareVideo(Event event) {

    }

    @Override
    public void prepareAudio(Event event) {

    }

    @Override
    public void playVideo(Event event) {

    }

    @Override
    public void playAudio(Event event) {

    }

    @Override
    public void stopVideo() {

    }

    @Override
    public void hideQuestion() {

    }

    @Override
    public void stopAudio() {

    }

    @Override
    public void onGameAvailable(Game game) {

    }

    @Override
    public void gameStats(GameStats stats) {

    }

    @Override
    public void onGameCompleted() {

    }

    private void addBackgroundImage(String imageUrl) {
    }

}
