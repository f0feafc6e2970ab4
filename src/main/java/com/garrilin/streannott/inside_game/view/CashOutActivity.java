/*
 * Keeps a local UserDTO read from storage on each resume and shows its inside-game balance, which
 * is held in cents. The button sends a cash-out for the stored user id and the trimmed e-mail. The
 * user the server returns replaces both the stored and the local copy, so the shown balance
 * follows the server. Every GameCallback method is left empty, so game events reach this screen
 * without effect.
 */
package com.garrilin.streannott.inside_game.view;

import android.app.Service;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.garrilin.streannott.R;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.inside_game.model.Answer;
import com.garrilin.streannott.inside_game.model.Event;
import com.garrilin.streannott.inside_game.model.Game;
import com.garrilin.streannott.inside_game.model.GameStats;
import com.garrilin.streannott.model.user.UserDTO;
import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Shows the user's inside-game balance and pays it out to a PayPal e-mail.
 */
public class CashOutActivity extends InsideGameBaseActivity {

    private static final String TAG = CashOutActivity.class.getSimpleName();

    private TextView mBalanceTv, mStatusTv;
    private EditText mEmailEt;
    /**
     * Null until onResume finds a stored user; both showBalance callers depend on it being set.
     */
    private UserDTO mUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash_out);
        mBalanceTv = findViewById(R.id.ig_cash_balance);
        mStatusTv = findViewById(R.id.ig_cash_status);
        mEmailEt = findViewById(R.id.ig_cash_email);
        findViewById(R.id.btn_back).setOnClickListener(v -> finish());
        findViewById(R.id.ig_cash_out_btn).setOnClickListener(v -> cashOut());
        updateUser();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every resume so a balance changed on another screen shows here.
        mUser = getStoredUser();
        if (mUser != null) {
            // Filled only when the field is empty, so text the user typed survives a resume.
            if (TextUtils.isEmpty(mEmailEt.getText())) mEmailEt.setText(mUser.getEmail());
            showBalance();
        }
    }

    private void showBalance() {
        // Example: a balance of 1234 cents is shown as "$12.34"; String.format rounds to two
        // decimals.
        mBalanceTv.setText("$" + String.format("%.2f", mUser.getBalanceInsideGame() / 100.0));
    }

    /**
     * Only a positive balance with an e-mail is sent; the answer is the user with the new balance.
     */
    private void cashOut() {
        String email = mEmailEt.getText().toString().trim();
        // Checked before the e-mail, so a missing or zero balance shows its message even when the
        // e-mail field is empty.
        if (mUser == null || mUser.getBalanceInsideGame() <= 0) {
            mStatusTv.setText(R.string.ig_cash_out_no_balance);
            return;
        }
        if (TextUtils.isEmpty(email)) {
            mEmailEt.setError(getString(R.string.ig_cash_out_email));
            return;
        }
        AppController.getInstance().getInsideGameApiInterface()
                .cashOut(SharedPreferencesHelper.getInsideGameAccessToken(), SharedPreferencesHelper.getUserId(), email)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(user -> {
                    // Stored so the next onResume reads the new balance instead of the old one.
                    SharedPreferencesHelper.putUser(user);
                    mUser = user;
                    showBalance();
                    mStatusTv.setText(R.string.ig_cash_out_done);
                }, e -> {
                    Logger.logError(TAG + " cashOut", e);
                    mStatusTv.setText(R.string.ig_cash_out_failed);
                });
    }

    /**
     * Each callback from here down is empty: game events reach this screen but change nothing.
     */
    @Override
    public void onServiceBinded(Service service) {
    }

    @Override
    public void onGameAvailable(Game game) {
    }

    @Override
    public void onGameCompleted() {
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
    public void hideQuestion() {
    }

    @Override
    public void answerTimeout() {
    }

    @Override
    public void answerResult(Answer answer) {
    }

    @Override
    public void addedExtraLive(int count) {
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
}
