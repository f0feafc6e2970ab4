/*
 * Shared base for game screens that controls entry, binds to GameService, keeps an access token
 * current and handles Google Pay purchases of extra lives. onCreate builds the ServiceConnection.
 * onStart then sends a skip-login user back to MainLayoutActivity, asks for terms acceptance, or
 * starts and binds the service, and onStop unbinds it. onResume checks the stored token and either
 * refreshes it through getToken or goes straight to onTokenReady, which subclasses override.
 * requestPayment keeps the life count in a static field and opens the payment sheet, whose result
 * returns in onActivityResult and adds lives through the bound service.
 */
package com.garrilin.streannott.inside_game.view;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.wallet.AutoResolveHelper;
import com.google.android.gms.wallet.PaymentData;
import com.google.android.gms.wallet.PaymentDataRequest;
import com.zalvomex.insidechat.model.Token;
import com.zalvomex.insidechat.task.AuthTask;
import com.garrilin.streannott.R;
import com.garrilin.streannott.activity.BaseActivity2;
import com.garrilin.streannott.activity.MainLayoutActivity;
import com.garrilin.streannott.activity.ProfileActivity;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.inside_game.GameCallback;
import com.garrilin.streannott.inside_game.GameService;
import com.garrilin.streannott.inside_game.ServiceCallback;
import com.garrilin.streannott.interfaces.IsAcceptedCallback;
import com.garrilin.streannott.model.user.UserDTO;
import com.garrilin.streannott.util.GooglePayUtils;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public abstract class InsideGameBaseActivity extends BaseActivity2 implements GameCallback, ServiceCallback {

    /**
     * Ties the payment sheet opened by requestPayment to its branch in onActivityResult, so both
     * places must use this same value.
     */
    private static final int LOAD_PAYMENT_DATA_REQUEST_CODE = 991;
    /**
     * Static because requestPayment is static; it holds the count from the latest request until
     * onActivityResult applies it, so a second request before the result replaces the first count.
     */
    private static int mNumOfExtraLives;

    /**
     * mGameServiceBound turns true only in onServiceConnected and false in onStop or
     * onServiceDisconnected; mGameService is used only while it is true.
     */
    protected ServiceConnection mConnection;
    protected GameService mGameService;
    protected boolean mGameServiceBound = false;
    /**
     * Cached user, replaced by getStoredUser and by updateUser.
     */
    private UserDTO mUser;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The connection object must exist before onStart can bind with it.
        initServiceConnection();
    }

    /**
     * On a null user this opens ProfileActivity and finishes the screen but still returns null, so
     * callers must check the result.
     */
    protected UserDTO getStoredUser() {
        mUser = SharedPreferencesHelper.getUser();

        if (mUser == null) {
            startActivity(new Intent(this, ProfileActivity.class));
            finish();
        }
        return mUser;
    }

    protected void getToken() {
        AuthTask task = new AuthTask(
                this,
                SharedPreferencesHelper.getUsername(),
                SharedPreferencesHelper.getPassword(),
                "YOUR_INSIDE_CHAT_APP_ID");

        Token t = task.getToken();
        // Uses the task's token at once only if its access token is non-empty and its expiry value
        // plus one hour (3,600,000 ms) is at or after the current time in ms; with expiry 1,000
        // and now 3,600,500 the check passes, otherwise a fetch runs and onTokenReady fires from
        // its callback.
        if (t != null && !TextUtils.isEmpty(t.getAccessToken()) && t.getEpxpiresIn() + 1000 * 60 * 60 >= System.currentTimeMillis()) {
            SharedPreferencesHelper.putInsideGameAccessToken(t);
            onTokenReady();
        } else {
            task.execute(token -> {
                SharedPreferencesHelper.putInsideGameAccessToken(token);
                onTokenReady();
            });
        }
    }

    /**
     * Called once a valid inside-game token is stored; calls that need it go here.
     */
    protected void onTokenReady() {
    }

    /**
     * payment is in micros and becomes a price string through microsToString. The outcome comes
     * back to the given activity's onActivityResult with the request code, so lives are added only
     * when that activity extends this class.
     */
    public static void requestPayment(int payment, int numOfLives, Activity activity) {
        mNumOfExtraLives = numOfLives;
        PaymentDataRequest request =
                GooglePayUtils.createPaymentDataRequest(
                        GooglePayUtils.createTransaction(
                                GooglePayUtils.microsToString(payment)));
        Task<PaymentData> futurePaymentData = GooglePayUtils.createPaymentsClient(activity).loadPaymentData(request);

        AutoResolveHelper.resolveTask(futurePaymentData, activity, LOAD_PAYMENT_DATA_REQUEST_CODE);
    }

    /**
     * Fetches the user on the io scheduler and delivers it on the main thread, storing it in
     * preferences and mUser; errors are ignored, so the cached user stays.
     */
    void updateUser() {
        AppController.getInstance().getApiInterface()
                .getUser(SharedPreferencesHelper.getFullAccessToken(), SharedPreferencesHelper.getXAuthToken(), true)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<UserDTO>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(UserDTO user) {
                        SharedPreferencesHelper.putUser(user);
                        mUser = user;
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    private void initServiceConnection() {
        mConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName className, IBinder service) {
                // The cast holds only for the local binder that GameService returns within this
                // process.
                GameService.LocalBinder binder = (GameService.LocalBinder) service;
                mGameService = binder.getService();
                mGameServiceBound = true;
                // This activity is registered for game callbacks before subclasses get the service
                // through onServiceBinded.
                mGameService.addGameCallback(InsideGameBaseActivity.this);
                onServiceBinded(mGameService);
            }

            @Override
            public void onServiceDisconnected(ComponentName arg0) {
                // Called when the service connection is lost unexpectedly, not after
                // unbindService.
                mGameService = null;
                mGameServiceBound = false;
            }
        };
    }

    private void startGameService() {
        Intent intent = new Intent(this, GameService.class);
        // Starting the service as well as binding it keeps it alive after onStop unbinds; the
        // start is skipped when it already appears among the running services.
        if (!isMyServiceRunning()) {
            startService(intent);
        }
        // Prevents a second binding when onStart runs again while still bound.
        if (!mGameServiceBound) {
            bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        }
    }

    private boolean isMyServiceRunning() {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null) {
            // Matches by class name against each running service the system reports.
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (GameService.class.getName().equals(service.service.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }


    @Override
    protected void onStart() {
        super.onStart();

        // Skip-login users cannot enter; after the toast they go to the main layout, and the
        // return keeps the service from starting below.
        if (SharedPreferencesHelper.getLoggedWithSkip()) {
            Toast.makeText(this, R.string.skip_user_inside_game_restricted, Toast.LENGTH_SHORT).show();
            onStop();
            startActivity(new Intent(getBaseContext(), MainLayoutActivity.class));
            finish();
            return;
        }

        if (!SharedPreferencesHelper.isInsideGameTermsOfUseAccepted()) {
            // The service starts only after acceptance; a refusal leaves the screen the same way
            // the skip case does.
            Helper.showInsideGameTermsOfUseDialog(this, new IsAcceptedCallback() {

                @Override
                public void isAccepted(boolean accepted) {
                    if (accepted) {
                        startGameService();
                    } else {
                        onStop();
                        startActivity(new Intent(getBaseContext(), MainLayoutActivity.class));
                        finish();
                    }
                }

                @Override
                public void onClick() {

                }
            });
        } else {
            startGameService();
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        // The callback is removed before unbinding so the service does not call into a stopped
        // activity; clearing the flag lets the next onStart bind again.
        if (mGameServiceBound) {
            mGameService.removeGameCallback(this);
            unbindService(mConnection);
            mGameServiceBound = false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Token t = SharedPreferencesHelper.getInsideGameToken();
        // Same one-hour margin as getToken: a token whose expiry plus 3,600,000 ms is already past
        // gets refreshed.
        if (t == null || t.getEpxpiresIn() + 1000 * 60 * 60 < System.currentTimeMillis())
            getToken();
        else
            onTokenReady();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case LOAD_PAYMENT_DATA_REQUEST_CODE:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        PaymentData paymentData = PaymentData.getFromIntent(data);
                        // Lives are added before the success toast; RESULT_CANCELED and unknown
                        // codes change nothing.
                        addExtraLife();
                        onPaymentSuccess(paymentData);
                        break;
                    case Activity.RESULT_CANCELED:
                        break;
                    case AutoResolveHelper.RESULT_ERROR:
                        // The status carried in the intent supplies the code that onPaymentError
                        // logs.
                        Status status = AutoResolveHelper.getStatusFromIntent(data);
                        onPaymentError(status.getStatusCode());
                        break;
                    default:
                        // Do nothing.
                }
                break;
            default:
                // Do nothing.
        }
    }

    private void onPaymentSuccess(PaymentData paymentData) {
        Toast.makeText(this, "Payment Success" + paymentData.getGoogleTransactionId(), Toast.LENGTH_LONG).show();
    }

    private void onPaymentError(int statusCode) {
        Log.w("Payment_error", "onPaymentError: " + statusCode);
    }

    private void addExtraLife() {
        // Applies the count only while bound; otherwise it stays in mNumOfExtraLives and nothing
        // is added here.
        if (mGameService != null && mGameServiceBound) {
            mGameService.addExtraLife(mNumOfExtraLives);
        }
    }
}
