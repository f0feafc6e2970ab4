/*
 * Lobby screen for the inside game. On resume it fills in the stored user's balance, greeting and
 * avatar, and rebuilds the next-game view from the bound GameService's current game; once the base
 * class reports a token, it fetches the user's won prizes and extra lives in the background.
 * setGame turns a Game into status and prize text and, when the start is five minutes away or
 * less, runs a one-second CountDownTimer that opens InsideGamePlayActivity twenty seconds before
 * the start. Service callbacks for available, unavailable and in-progress games redraw that status
 * and stop the sync button, which a tap disables and spins while it asks the service for server
 * time. A GetMoreLivesFragment overlay and the back button share mCurrentFragment to decide
 * whether back closes the overlay or returns to MainLayoutActivity.
 */
package com.garrilin.streannott.inside_game.view;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvomex.insidechat.util.BaseUtils;
import com.squareup.picasso.Picasso;
import com.garrilin.streannott.R;
import com.garrilin.streannott.activity.MainLayoutActivity;
import com.garrilin.streannott.activity.WebViewActivity;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.inside_game.GameService;
import com.garrilin.streannott.inside_game.LeaderboardType;
import com.garrilin.streannott.inside_game.model.Answer;
import com.garrilin.streannott.inside_game.model.Event;
import com.garrilin.streannott.inside_game.model.ExtraLive;
import com.garrilin.streannott.inside_game.model.Game;
import com.garrilin.streannott.inside_game.model.GameStats;
import com.garrilin.streannott.inside_game.model.Win;
import com.garrilin.streannott.model.user.UserDTO;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import de.hdodenhof.circleimageview.CircleImageView;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Calendar;
import java.util.List;

public class InsideGameMainActivity extends InsideGameBaseActivity implements View.OnClickListener, WonPrizesDialogFragment.OnFragmentInteractionListener {

    private static final String TAG = InsideGameMainActivity.class.getSimpleName();
    /**
     * Countdown to the next game. setGame stops any earlier timer before making a new one, and
     * onPause and onDestroy stop it so it cannot open the play screen while the lobby is gone.
     */
    private CountDownTimer mCountDownTimer;
    /**
     * Formatted prize text built by setPrize, used as the prize line for games whose winner prize
     * type is not "website"; empty until a prize arrives.
     */
    private String mPrize = "";
    private ImageView mSyncBtn, mute_iv;
    /**
     * Overlay fragment currently shown over the main container, or null; onBackPressed removes it
     * before doing anything else.
     */
    private GetMoreLivesFragment mCurrentFragment = null;
    private TextView mTotalWonPrizes;
    private LinearLayout mPrizeLayout;
    private UserDTO mUser;
    /**
     * Local record of whether the mute button muted the service's player; it decides which call
     * the next tap makes, and starts false for each new instance of this screen.
     */
    private boolean isPlayerMuted = false;

    /**
     * Color string for the prize text, taken from the game in setGame and on each tick; null makes
     * setGameStatusText use white.
     */
    private String prizeFontColor;

    /**
     * Won prizes from the last fetch; null until the first request emits, and shrunk in place by
     * deletePrize.
     */
    private List<Win> winsList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inside_game_main);
        mSyncBtn = findViewById(R.id.ig_sync);
        mTotalWonPrizes = findViewById(R.id.ig_total_prizes);
        mPrizeLayout = findViewById(R.id.prizes_layout);
        init();
    }

    private void init() {
        findViewById(R.id.ig_leaderboard).setOnClickListener(this);
        findViewById(R.id.ig_get_more_lives).setOnClickListener(this);
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.ig_balance_wrapper).setOnClickListener(this);
        mute_iv = findViewById(R.id.ig_mute);
        mute_iv.setOnClickListener(this);
        mSyncBtn.setOnClickListener(this);
        mPrizeLayout.setOnClickListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancelling the timer here keeps onFinish from launching the play screen while the lobby
        // is hidden; onResume rebuilds the countdown from the service.
        stopCountdownTimer();
        if (mGameService != null) {
            mGameService.stopPlayer();
        }
    }

    @Override
    protected void onResume() {
        // The player restarts before the user check, so audio resumes even when no user is stored.
        // With no user the UI refresh is skipped, but super.onResume still runs, as Android
        // requires on every path.
        if (mGameService != null) {
            mGameService.startPlayer();
        }
        mUser = getStoredUser();
        if (mUser == null) {
            super.onResume();
            return;
        }
        // Balance, greeting and avatar are redrawn on each resume from the stored user, then the
        // next-game view is rebuilt.
        setBalance();
        setHelloMessage();
        setUserImage();
        startCountdown();
        super.onResume();
    }

    /**
     * Prizes and lives are asked for once the base class has a valid inside-game token.
     */
    @Override
    protected void onTokenReady() {
        // The two requests run independently on the io scheduler, and each updates its own label
        // on the main thread when it answers.
        getWonPrizes();
        getUserExtraLives();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopCountdownTimer();
        // The game service is stopped outright when this screen is destroyed.
        Intent intent = new Intent(this, GameService.class);
        stopService(intent);
    }

    private void getWonPrizes() {
        AppController.getInstance().getInsideGameApiInterface().getWonPrizes(SharedPreferencesHelper.getInsideGameAccessToken(), SharedPreferencesHelper.getUserId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<Win>>() {
                    @Override
                    public void onError(Throwable e) {
                        // Errors are only logged; the prize count label keeps its previous text
                        // and winsList keeps its last value.
                        Log.d(TAG, "onError: " + e.toString());
                    }

                    @Override
                    public void onComplete() {
                        // The count is written on completion, after onNext has stored the list.
                        setTotalNumOfWonPrizes();
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(List<Win> result) {
                        winsList = result;
                    }
                });
    }

    private void getUserExtraLives() {
        AppController.getInstance().getInsideGameApiInterface().getUserExtraLives(SharedPreferencesHelper.getInsideGameAccessToken(), SharedPreferencesHelper.getUserId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ExtraLive>() {
                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(ExtraLive result) {
                        if (result != null) {
                            setTotalNumOfLives(result.getInsideGameExtraLives());
                            SharedPreferencesHelper.setUserExtraLives(result.getInsideGameExtraLives());
                        }
                    }
                });
    }

    private void setTotalNumOfWonPrizes() {
        // Shows the number of wins, for example "x 3" for three; it reads winsList, so it runs
        // only after a fetch has set the list or after deletePrize.
        mTotalWonPrizes.setText("x " + winsList.size());
    }

    private void setTotalNumOfLives(int lives) {
        TextView extraLivesLabel = findViewById(R.id.extra_lives_label);
        // Four spaces separate the label from the number: two lives gives the extra_lives text
        // followed by "    2".
        extraLivesLabel.setText(getString(R.string.extra_lives).concat("    " + lives));
    }

    private void startCountdown() {
        // Without a bound service or a current game nothing changes; onServiceBinded calls this
        // again once the service is bound.
        if (mGameService != null) {
            Game game = mGameService.getCurrentGame();
            if (game != null) {
                setGame(game);
            }
        }
    }

    private void setUserImage() {
        CircleImageView userIv = findViewById(R.id.ig_user_iv);
        // A text drawable built from the username shows first, and Picasso replaces it only when
        // the user has an image URL.
        userIv.setImageDrawable(BaseUtils.createTextDrawable(mUser.getUsername()));
        if (mUser.getImage() != null)
            Picasso.get().load(mUser.getImage()).into(userIv);
    }

    private void setHelloMessage() {
        TextView hiTv = findViewById(R.id.ig_hi_name_tv);
        hiTv.setText(getString(R.string.hi_user, mUser.getFirstname()));
    }

    private void setBalance() {
        TextView balanceTv = findViewById(R.id.ig_balance_tv);
        // The balance is held in cents, so 1234 becomes "$12.34"; String.format uses the default
        // locale, so the decimal separator can be a comma.
        balanceTv.setText("$" + String.format("%.2f", mUser.getBalanceInsideGame() / 100.0));
    }

    /**
     * Formats the start as a 12-hour time, one minute later than the Calendar value, with zero
     * minutes omitted. For example, 9:04 AM becomes "9:05  AM", 2:59 PM rolls over to "3 PM" and
     * 11:59 AM to "12 PM". HOUR 0 is shown as 12.
     */
    private String setupGameStartHour(Calendar startDate) {
        int hours = startDate.get(Calendar.HOUR);
        int minutes = startDate.get(Calendar.MINUTE) + 1;
        int amPm = startDate.get(Calendar.AM_PM);
        if (minutes == 60) {
            hours += 1;
            minutes = 0;
            // Rolling over to 12 passes noon or midnight.
            if (hours == 12) {
                amPm = 1 - amPm;
            }
        }
        String m = "";
        if (minutes != 0) {
            if (minutes > 9) {
                m = ":" + minutes;
            } else {
                m = ":0" + minutes;
            }
        }
        if (hours == 0) {
            hours = 12;
        }
        if (amPm == 0) {
            return hours + m + "  AM";
        }
        return hours + m + " PM";
    }

    /**
     * Maps a Calendar DAY_OF_WEEK constant to its localized name; any other value yields an empty
     * string.
     */
    private String getDayOfWeek(int key) {
        switch (key) {
            case Calendar.MONDAY: {
                return getResources().getString(R.string.monday);
            }
            case Calendar.TUESDAY: {
                return getResources().getString(R.string.tuesday);
            }
            case Calendar.WEDNESDAY: {
                return getResources().getString(R.string.wednesday);
            }
            case Calendar.THURSDAY: {
                return getResources().getString(R.string.thursday);
            }
            case Calendar.FRIDAY: {
                return getResources().getString(R.string.friday);
            }
            case Calendar.SATURDAY: {
                return getResources().getString(R.string.saturday);
            }
            case Calendar.SUNDAY: {
                return getResources().getString(R.string.sunday);
            }
            default:
                return "";
        }
    }

    private void setGame(Game game) {
        // Cleared first so a null game does not leave the previous game's prize color behind;
        // resetGame then paints the empty prize white.
        prizeFontColor = null;
        if (game == null) {
            resetGame();
            return;
        }
        setPrize(game.getPrize());
        Calendar startDate = Calendar.getInstance();
        // The game's start is compared against SystemClock.uptimeMillis, so it is read as an
        // uptime-clock value, and the gap is added to the current wall-clock time. For example, a
        // start 90000 ms ahead of uptime gives a Calendar 90 seconds from now.
        long timeUntilStart = game.getStartDate() - SystemClock.uptimeMillis();
        startDate.setTimeInMillis(startDate.getTimeInMillis() + timeUntilStart);
        String day = "";
        // Only the day of the year is compared: a match shows the "today" string, and anything
        // else shows the weekday name.
        if (Calendar.getInstance().get(Calendar.DAY_OF_YEAR) == startDate.get(Calendar.DAY_OF_YEAR)) {
            day = getResources().getString(R.string.today);
        } else {
            day = getDayOfWeek(startDate.get(Calendar.DAY_OF_WEEK));
        }
        prizeFontColor = game.getPrizeMessageFontColor();
        // For "website" prize types the game's own prize message is shown in place of the
        // formatted amount.
        if (game.getWinnerPrizeType().equals("website")) {
            setGameStatusText(getString(R.string.next_game_str, day.concat(" "), setupGameStartHour(startDate)),
                    game.getPrizeMessage());
        } else {
            setGameStatusText(getString(R.string.next_game_str, day.concat(" "), setupGameStartHour(startDate)), mPrize);
        }
        // The sync button hides whenever a game is known; setGameNotAvailable shows it again.
        mSyncBtn.setVisibility(View.GONE);

        final TextView nextGameCounterTv = findViewById(R.id.ig_next_game_counter);
        // Only a start that is still ahead and at most five minutes away gets a live countdown. A
        // start further off keeps the static day-and-time text, and a gap of exactly zero changes
        // nothing further.
        if (timeUntilStart <= 300000 && timeUntilStart > 0) { //300000 millis in 5 minutes
            nextGameCounterTv.setVisibility(View.VISIBLE);
            mSyncBtn.setVisibility(View.GONE);
            stopCountdownTimer();
            // The timer runs 20 s short so the play screen opens before the start: with 120000 ms
            // left it runs 100000 ms, ticking each second. Below 20000 ms the duration is zero or
            // negative, and CountDownTimer finishes at once.
            mCountDownTimer = new CountDownTimer(timeUntilStart - 20000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    String timeToStart = Helper.transformTimeCounter(InsideGameMainActivity.this, millisUntilFinished);
                    // Each tick rewrites status, prize and color, replacing the day-and-time text
                    // with the "starts in" text and the remaining time.
                    prizeFontColor = game.getPrizeMessageFontColor();

                    if (game.getWinnerPrizeType().equals("website")) {
                        setGameStatusText(getString(R.string.next_game_str_start_in), game.getPrizeMessage());
                        nextGameCounterTv.setText(timeToStart);
                    } else {
                        setGameStatusText(getString(R.string.next_game_str_start_in), mPrize);
                        nextGameCounterTv.setText(timeToStart);
                    }

                }

                @Override
                public void onFinish() {
                    startGame();
                }
            };
            mCountDownTimer.start();
        } else if (timeUntilStart < 0) {
            // A start already in the past means the game is running, so only the in-progress text
            // is shown.
            setGameInProgress();
        }
    }

    private void setPrize(double prize) {
        // Prize amounts are in cents like the balance, so 5000 gives "50.00" inside the
        // today_prize text. This only stores the text; it appears the next time setGame or a tick
        // writes the status.
        mPrize = getString(R.string.today_prize, String.format("%.2f", prize / 100.0));
    }

    private void stopCountdownTimer() {
        if (mCountDownTimer != null) {
            // Cancelling stops both ticks and onFinish; nulling lets later calls skip the timer.
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
    }

    private void startGame() {
        Intent intent = new Intent(this, InsideGamePlayActivity.class);
        // The lobby is not finished, so it stays under the play screen.
        startActivity(intent);
    }

    private void resetGame() {
        // Clears both texts; the prize color is whatever prizeFontColor last held, and null gives
        // white.
        setGameStatusText("", "");
    }

    private void setGameNotAvailable() {
        setGameStatusText(getString(R.string.game_not_available_stay_tuned), "");
        findViewById(R.id.ig_next_game_counter).setVisibility(View.GONE);
        // Showing the sync button lets the user ask for the server time again.
        mSyncBtn.setVisibility(View.VISIBLE);
    }

    private void setGameInProgress() {
        setGameStatusText(getString(R.string.game_in_progress), "");
    }

    @SuppressLint("ResourceAsColor")
    private void setGameStatusText(String status, String prize) {
        final TextView statusTv = findViewById(R.id.ig_next_game_tv);
        final TextView prizeTv = findViewById(R.id.ig_prize_tv);
        statusTv.setText(" ");
        statusTv.setText(status);

        prizeTv.setText(prize);

        // The color is applied after the text. An unparseable color string makes Color.parseColor
        // throw, which is swallowed so the prize keeps its previous color.
        try {
            if (prizeFontColor != null) {
                prizeTv.setTextColor(Color.parseColor(prizeFontColor));
            } else {
                prizeTv.setTextColor(Color.parseColor("#FFFFFF"));
            }
        } catch (Exception ignored) {
        }

    }

    @Override
    public void onGameAvailable(Game game) {
        // A disabled sync button means a sync tap is waiting for an answer; this callback counts
        // as that answer, so the button is re-enabled and stops spinning.
        if (!mSyncBtn.isEnabled()) {
            mSyncBtn.setEnabled(true);
            mSyncBtn.clearAnimation();
        }
        // The mute icon is offered only when the game has background audio.
        if (!TextUtils.isEmpty(game.getBackgroundAudio())) {
            mute_iv.setVisibility(View.VISIBLE);
        } else {
            mute_iv.setVisibility(View.GONE);
        }
        setGame(game);
    }

    @Override
    public void onGameCompleted() {
        Log.i(TAG, "onGameCompleted: ");
        resetGame();
    }

    @Override
    public void gameNotAvailable() {
        if (!mSyncBtn.isEnabled()) {
            mSyncBtn.setEnabled(true);
            mSyncBtn.clearAnimation();
        }
        // Cancelled so the timer cannot open the play screen for a game that is no longer
        // available.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        setGameNotAvailable();
        addBackgroundImage(null);
        // With no game the player is stopped and the mute icon hidden.
        if (mGameService != null) {
            mGameService.stopPlayer();
        }
        if (mute_iv.getVisibility() == View.VISIBLE) {
            mute_iv.setVisibility(View.GONE);
        }
    }

    @Override
    public void gameInProgress() {
        if (!mSyncBtn.isEnabled()) {
            mSyncBtn.setEnabled(true);
            mSyncBtn.clearAnimation();
        }
        setGameInProgress();
    }

    @Override
    public void gamePrize(double prize) {
        setPrize(prize);
    }

    @Override
    public void setBackgroundImage(String url) {
        addBackgroundImage(url);
    }

    @Override
    public void onServiceBinded(Service service) {
        // Once the service is bound, its current game is drawn if there is one, and the server
        // time is requested as a sync tap would.
        startCountdown();
        mGameService.getServerTime();
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;
            case R.id.ig_get_more_lives:
                showGetMoreLivesFragment();
                break;
            case R.id.ig_leaderboard:
                intent = LeaderBoardActivity.getIntent(v.getContext(), LeaderboardType.ALL_TIME);
                startActivity(intent);
                break;
            case R.id.ig_sync:
                // Taps while a request is outstanding are ignored. With a bound service the button
                // spins until onGameAvailable, gameNotAvailable or gameInProgress re-enables it.
                if (mSyncBtn.isEnabled()) {
                    mSyncBtn.setEnabled(false);
                    if (mGameService != null) {
                        mGameService.getServerTime();
                        animateSyncBtn();
                    }
                }
                break;
            case R.id.ig_balance_wrapper: {
                intent = new Intent(this, CashOutActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.ig_mute: {
                if (isPlayerMuted) {
                    mGameService.unmutePlayer();
                    mute_iv.setImageResource(R.drawable.ic_volume_up_white_24dp);
                    isPlayerMuted = false;
                } else {
                    mGameService.mutePlayer();
                    mute_iv.setImageResource(R.drawable.mute);
                    isPlayerMuted = true;
                }
                break;
            }
            case R.id.prizes_layout: {
                // The dialog opens only when there is at least one won prize, and
                // setCancelable(false) stops back or outside taps from dismissing it.
                if (winsList != null && !winsList.isEmpty()) {
                    WonPrizesDialogFragment fragment = WonPrizesDialogFragment.newInstance(winsList);
                    fragment.setCancelable(false);
                    fragment.show(getFragmentManager(), WonPrizesDialogFragment.TAG);
                }
            }
        }
    }

    private void showGetMoreLivesFragment() {
        // The mute icon is hidden under the overlay; onBackPressed shows it again when the current
        // game still has background audio.
        mute_iv.setVisibility(View.GONE);
        GetMoreLivesFragment fragmentFragment = new GetMoreLivesFragment();
        getFragmentManager().beginTransaction().replace(R.id.ig_main_container, fragmentFragment, GetMoreLivesFragment.class.getSimpleName()).commit();
        mCurrentFragment = fragmentFragment;
    }

    private void animateSyncBtn() {
        // One full turn around the button's center every 300 ms, repeated until a service callback
        // calls clearAnimation.
        RotateAnimation rotateAnimation = new RotateAnimation(0f, 360f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(300);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        mSyncBtn.startAnimation(rotateAnimation);
    }

    @Override
    public void onBackPressed() {
        // Back first closes the overlay fragment; only when no overlay is shown does it leave the
        // lobby.
        if (mCurrentFragment != null) {
            getFragmentManager().beginTransaction().remove(mCurrentFragment).commit();
            if (mCurrentFragment instanceof GetMoreLivesFragment) {
                if (mGameService != null && mGameServiceBound && mGameService.getCurrentGame() != null && !TextUtils.isEmpty(mGameService.getCurrentGame().getBackgroundAudio())) {
                    mute_iv.setVisibility(View.VISIBLE);
                }
            }
            mCurrentFragment = null;
        } else {
            // Instead of finishing, back goes to MainLayoutActivity with CLEAR_TOP, which removes
            // activities above an existing instance of it in the task.
            Intent intent = new Intent(this, MainLayoutActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    @Override
    public void openWeb(String url) {
        startActivity(WebViewActivity.createIntent(this, url));
    }

    /**
     * The question, media and stats callbacks have no use on this screen and do nothing here.
     */
    @Override
    public void hideQuestion() {

    }

    @Override
    public void showQuestion(Event event) {
    }

    @Override
    public void questionsCount(int count) {

    }

    @Override
    public void answerTimeout() {
    }

    @Override
    public void addedExtraLive(int count) {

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
    public void stopAudio() {

    }

    @Override
    public void gameStats(GameStats stats) {

    }

    @Override
    public void deletePrize(String prizeId) {
        // Every win with the given id is removed, then the count label is rewritten.
        winsList.removeIf(win -> prizeId.equals(win.getId()));
        setTotalNumOfWonPrizes();
    }

    private void addBackgroundImage(String imageUrl) {
    }
}
