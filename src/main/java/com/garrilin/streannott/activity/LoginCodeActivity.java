/*
 * Fetches a short-lived sign-in code when the user taps the progress area and shows it with a
 * one-minute countdown. getNewCode stores the returned LoginCode and calls startCountDownTimer,
 * which derives the remaining time from the code's date plus CODE_TIME and drives the progress bar
 * and mm:ss label. setProgressBarValues returns the screen to its "get code" state. countDownTimer
 * and waitingForResponse gate taps so a new request starts only when no countdown or request is
 * active, and onResume rebuilds the countdown from the stored code.
 */
package com.garrilin.streannott.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.garrilin.streannott.R;
import com.garrilin.streannott.analytics.FirebaseAnalyticsBundleBuilder;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.fragment.BackHandledFragment;
import com.garrilin.streannott.model.user.LoginCode;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginCodeActivity extends BaseActivity implements BackHandledFragment.BackHandlerInterface{

    /**
     * Lifetime of a code in milliseconds; it matches the progress bar's maximum of 60 seconds.
     */
    private static final long CODE_TIME = 60000;

    private LoginCode loginCode;
    private ProgressBar login_code_progress;
    private TextView login_code_tv;
    private TextView login_code_progress_tv;
    private CountDownTimer countDownTimer;
    /**
     * Set while a request is in flight, so repeated taps don't send duplicates; both callbacks
     * clear it.
     */
    private boolean waitingForResponse = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Helper.changeLocale(this, SharedPreferencesHelper.getSelectedLanguage());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_code);

        new FirebaseAnalyticsBundleBuilder()
                .appendScreen("Multiscreen Code")
                .buildAndSend("OpenScreen");

        init();
    }

    private void init() {
        View login_code_progress_wrapper = findViewById(R.id.login_code_progress_wrapper);
        login_code_progress = findViewById(R.id.login_code_progress);
        login_code_tv = findViewById(R.id.login_code_tv);
        login_code_progress_tv = findViewById(R.id.login_code_progress_tv);

        setProgressBarValues();

        login_code_progress_wrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A running timer means a live code, so a tap only shows a toast.
                if(countDownTimer != null) {
                    Toast.makeText(LoginCodeActivity.this, getString(R.string.code_active), Toast.LENGTH_SHORT).show();
                } else {
                    if (!waitingForResponse) {
                        getNewCode();
                    }
                }
            }
        });
    }

    private void getNewCode() {
        waitingForResponse = true;
        AppController.getInstance().getApiInterface().getLoginCode(SharedPreferencesHelper.getFullAccessToken(), SharedPreferencesHelper.getXAuthToken()).enqueue(new Callback<LoginCode>() {
            @Override
            public void onResponse(@NonNull Call<LoginCode> call, @NonNull Response<LoginCode> response) {
                Logger.log("getLoginCode response " + response.body());
                Logger.log("getLoginCode response.isSuccessful() " + response.isSuccessful());
                // On an unsuccessful response the body can be null; startCountDownTimer then just
                // resets the view.
                loginCode = response.body();
                startCountDownTimer();

                waitingForResponse = false;
            }

            @Override
            public void onFailure(@NonNull Call<LoginCode> call, @NonNull Throwable t) {
                Logger.logError("getLoginCode error ", t);

                setProgressBarValues();

                waitingForResponse = false;

                Toast.makeText(LoginCodeActivity.this, getString(R.string.server_error_try_again), Toast.LENGTH_LONG).show();
            }
        });
    }

    private void startCountDownTimer() {
        if (loginCode == null) {
            setProgressBarValues();
            return;
        }
        // Example: a date 20000 ms in the past leaves 40000 ms, and the code is shown. An expired
        // code only resets the view, and the timer below gets a non-positive duration, so its
        // onFinish resets again and clears the field.
        if (loginCode.getDate() + CODE_TIME <= System.currentTimeMillis()) {
            setProgressBarValues();

        } else {
            login_code_tv.setText(loginCode.getCode());
        }

        if (countDownTimer != null) countDownTimer.cancel();
        countDownTimer = new CountDownTimer(loginCode.getDate() + CODE_TIME - System.currentTimeMillis(), 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                login_code_progress_tv.setText(msTimeFormatter(millisUntilFinished));
                // Progress counts whole seconds left out of 60, e.g. 40500 ms left gives 40.
                login_code_progress.setProgress(((int) (millisUntilFinished / 1000)));
            }

            @Override
            public void onFinish() {
                setProgressBarValues();
                // Clearing the field re-enables tapping for a new code.
                countDownTimer = null;
            }
        };

        countDownTimer.start();
    }

    private void setProgressBarValues() {
        login_code_progress.setMax(60);
        login_code_progress.setProgress(60);
        login_code_progress_tv.setText(getString(R.string.get_code));
        login_code_tv.setText("");
    }

    /**
     * Formats the minutes within the hour and the seconds within the minute, e.g. 75000 ms gives
     * "01:15".
     */
    private String msTimeFormatter(long millis){
        return String.format(getResources().getConfiguration().locale, "%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(millis) -
                        TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis)),
                TimeUnit.MILLISECONDS.toSeconds(millis) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));
    }

    @Override
    protected void onResume() {
        // Resuming rebuilds the timer from the stored code's date, so the countdown reflects the
        // real remaining time after returning; with no code it just resets the view.
        startCountDownTimer();
        super.onResume();
    }

}
