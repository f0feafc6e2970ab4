/*
 * Login dialog with a username and a password field. The button checks both fields and the
 * connection, shows a progress dialog and starts Login, which answers through the TokenListener
 * methods. tokenResponse stores the credentials and token, then loads the user, the user's
 * services and the reseller, passing the progress dialog on. tokenError closes the progress
 * dialog, re-enables the button and shows an alert, so the user can try again.
 */
package com.garrilin.streannott.fragment;

import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.garrilin.streannott.R;
import com.garrilin.streannott.background.retrofit.RetrofitTasks;
import com.garrilin.streannott.oauth.Login;
import com.garrilin.streannott.oauth.Token;
import com.garrilin.streannott.util.ConnectionHelper;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.SharedPreferencesHelper;

/**
 * Username and password login shown over the splash on set-top boxes (framework DialogFragment,
 * because the splash is a plain Activity). A valid login goes on to the main screen.
 */
public class LoginDialogFragment extends DialogFragment implements Login.TokenListener {

    private static final String TAG = "LoginDialogFragment";

    /**
     * Read again in tokenResponse, so their values at that time are the ones stored.
     */
    private EditText login_dialog_username, login_dialog_password;
    private Button login_dialog_btn;
    /**
     * Created in login; tokenError dismisses it, and tokenResponse hands it to RetrofitTasks.
     */
    private ProgressDialog pd;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_fragment_login, container, false);
        login_dialog_username = view.findViewById(R.id.login_dialog_username);
        login_dialog_password = view.findViewById(R.id.login_dialog_password);
        login_dialog_btn = view.findViewById(R.id.login_dialog_btn);
        login_dialog_btn.setOnClickListener(v -> login());
        // The splash is hidden behind this dialog: without a login there is nothing to go back to
        setCancelable(false);
        return view;
    }

    private void login() {
        // The username is trimmed before it is checked and sent.
        String username = login_dialog_username.getText().toString().trim();
        // The password keeps its spaces when sent. The check on the next branch trims it, so a
        // password made only of spaces is rejected.
        String password = login_dialog_password.getText().toString();
        if (username.length() == 0) {
            login_dialog_username.setError(getString(R.string.invalid_value));
        } else if (password.trim().length() == 0) {
            login_dialog_password.setError(getString(R.string.invalid_value));
        } else if (!ConnectionHelper.isConnectedToInternet(getActivity())) {
            ConnectionHelper.showNetworkProblemDialog(getActivity());
        } else {
            // Disabled while the request runs, so it cannot start a second Login; only tokenError
            // enables it again.
            login_dialog_btn.setEnabled(false);
            pd = new ProgressDialog(getActivity());
            pd.setMessage(getString(R.string.login_dialog_title) + ". " + getString(R.string.login_dialog_text));
            pd.setCancelable(false);
            pd.setIndeterminate(true);
            pd.show();
            // Records that this session is a real login rather than a skipped one, before any
            // token arrives.
            SharedPreferencesHelper.putLoggedWithSkip(false);
            // Login runs with username and password as its two parameters and answers through
            // tokenResponse or tokenError.
            new Login(this).execute(username, password);
        }
    }

    @Override
    public void tokenResponse(Token token) {
        // Trimmed the same way as in login, so the stored username matches the one that was sent.
        SharedPreferencesHelper.putUsername(login_dialog_username.getText().toString().trim());
        SharedPreferencesHelper.putPassword(login_dialog_password.getText().toString());
        SharedPreferencesHelper.putToken(token);

        // pd is not dismissed here; it goes to the next loading step along with the activity.
        RetrofitTasks.getUserAndUserServicesAndResellerOnLogin(getActivity(), pd, null);
    }

    @Override
    public void tokenError() {
        // Guards the case where no progress dialog was ever created.
        if (pd != null) {
            pd.dismiss();
        }
        login_dialog_btn.setEnabled(true);
        Helper.showAlert(getActivity(), getString(R.string.invalid_parameters_title), getString(R.string.invalid_parameters), getString(R.string.ok));
        Logger.log(TAG + " tokenError");
    }
}
