/*
 * Collects a name, e-mail and password, validates them and sends a registration call; on success
 * it logs in with the same credentials through Login, which answers in tokenResponse or
 * tokenError. The progress dialog pd and the disabled register button last through the whole
 * chain. Any failure goes through failed, which dismisses the dialog and re-enables the button. A
 * received token leads to the credentials and token being saved and pd being handed on to
 * RetrofitTasks to load the user, its services and the reseller. tokenResponse reads the e-mail
 * and password again from the fields, so it saves whatever they hold when the token arrives.
 */
package com.garrilin.streannott.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;

import com.garrilin.streannott.R;
import com.garrilin.streannott.analytics.FirebaseAnalyticsBundleBuilder;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.background.retrofit.RetrofitTasks;
import com.garrilin.streannott.fragment.BackHandledFragment;
import com.garrilin.streannott.model.user.UserDTO;
import com.garrilin.streannott.oauth.Login;
import com.garrilin.streannott.oauth.Token;
import com.garrilin.streannott.util.ConnectionHelper;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Creates an account on the backend with name, e-mail and password, then logs in with it.
 */
public class RegisterActivity extends BaseActivity implements BackHandledFragment.BackHandlerInterface, Login.TokenListener {

    private static final String TAG = "RegisterActivity";

    private EditText register_firstname, register_lastname, register_email, register_password;
    private Button register_btn;
    /**
     * A new dialog is created on each showProgress call. It is dismissed by failed or onDestroy,
     * and after a successful login it is passed on to RetrofitTasks still showing.
     */
    private ProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The locale is switched before super.onCreate and setContentView, so the layout inflates
        // with the strings of the selected language.
        Helper.changeLocale(this, SharedPreferencesHelper.getSelectedLanguage());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        new FirebaseAnalyticsBundleBuilder()
                .appendScreen("Register")
                .buildAndSend("OpenScreen");

        register_firstname = findViewById(R.id.register_firstname);
        register_lastname = findViewById(R.id.register_lastname);
        register_email = findViewById(R.id.register_email);
        register_password = findViewById(R.id.register_password);
        register_btn = findViewById(R.id.register_btn);
    }

    /**
     * onClick of register_btn: checks the form, then creates the account.
     */
    public void register(View view) {
        // The names and the e-mail are trimmed, but the password is taken as typed, so leading or
        // trailing spaces count toward its six-character minimum.
        String firstname = register_firstname.getText().toString().trim();
        String lastname = register_lastname.getText().toString().trim();
        String email = register_email.getText().toString().trim();
        String password = register_password.getText().toString();

        // The checks run in order and only the first failing field gets an error. The last name is
        // never checked, so it may be empty.
        if (firstname.length() == 0) {
            register_firstname.setError(getString(R.string.required_field));
        } else if (!Helper.isValidEmail(email)) {
            register_email.setError(getString(R.string.invalid_value_for_email));
        } else if (password.length() < 6) {
            // the same minimum as the splash's quick account form (and the backend)
            register_password.setError(getString(R.string.invalid_value_for_password));
        } else if (!ConnectionHelper.isConnectedToInternet(this)) {
            // Without a connection no request is sent, and the button stays enabled.
            ConnectionHelper.showNetworkProblemDialog(this);
        } else {
            createAccount(firstname, lastname, email, password);
        }
    }

    private void createAccount(String firstname, String lastname, String email, String password) {
        // The button stays disabled until failed runs, so a second tap cannot send another
        // registration while one is in flight.
        register_btn.setEnabled(false);
        showProgress();
        AppController.getInstance().getApiInterface()
                .registerUser("YOUR_API_KEY", firstname, lastname, email, password, "YOUR_RESELLER_ID")
                .enqueue(new Callback<UserDTO>() {
                    @Override
                    public void onResponse(@NonNull Call<UserDTO> call, @NonNull Response<UserDTO> response) {
                        // Any status outside the 2xx range, for example 409 or 500, ends in the
                        // same register-failed alert; only the code is logged.
                        if (response.isSuccessful()) {
                            // The account exists: log in with it
                            SharedPreferencesHelper.putLoggedWithSkip(false);
                            // Login receives the same trimmed e-mail and raw password that were
                            // just registered. Its result arrives in tokenResponse or tokenError.
                            new Login(RegisterActivity.this).execute(email, password);
                        } else {
                            Logger.log(TAG + " registerUser " + response.code());
                            failed(getString(R.string.register_failed));
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<UserDTO> call, @NonNull Throwable t) {
                        Logger.logError(TAG + " registerUser", t);
                        // This covers cases where no usable HTTP response arrived, such as a
                        // network failure, as opposed to the server refusing the request.
                        failed(getString(R.string.server_error_try_again));
                    }
                });
    }

    private void showProgress() {
        pd = new ProgressDialog(this);
        pd.setMessage(getString(R.string.login_dialog_title) + ". "
                + getString(R.string.login_dialog_text));
        pd.setCancelable(false);
        pd.setIndeterminate(true);
        pd.show();
    }

    /**
     * This is the common end of every failure path. The dialog is dismissed only if one was ever
     * shown.
     */
    private void failed(String message) {
        if (pd != null) {
            pd.dismiss();
        }
        register_btn.setEnabled(true);
        Helper.showAlert(this, getString(R.string.error), message, getString(R.string.ok));
    }

    @Override
    public void tokenResponse(Token token) {
        // The fields are re-read with the same trimming as register, so the saved username matches
        // the one used to log in unless the fields were edited in the meantime.
        SharedPreferencesHelper.putUsername(register_email.getText().toString().trim());
        SharedPreferencesHelper.putPassword(register_password.getText().toString());
        SharedPreferencesHelper.putToken(token);

        // pd is passed on still showing, rather than being dismissed here.
        RetrofitTasks.getUserAndUserServicesAndResellerOnLogin(this, pd, null);
    }

    @Override
    public void tokenError() {
        // This login failure comes after a successful registration, so the account already exists
        // even though the user sees an alert and the button is re-enabled.
        failed(getString(R.string.invalid_parameters));
    }

    @Override
    public void onBackPressed() {
        // Back finishes the activity directly, without handling any fragment back stack.
        finish();
    }

    @Override
    protected void onDestroy() {
        // Dismissing a showing dialog here keeps it from outliving the destroyed window.
        if (pd != null) {
            pd.dismiss();
        }
        super.onDestroy();
    }
}
