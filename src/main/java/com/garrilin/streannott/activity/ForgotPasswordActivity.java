/*
 * Screen where a user enters an email to request a password reset, with an options menu for about,
 * shop and language. resetPassword, a click handler that takes the clicked view, asks for
 * confirmation. The positive button sends the email with the stored auth token and dismisses the
 * confirmation when a reply arrives. On success it shows an alert whose button opens
 * LoginActivity; any other HTTP reply says the address is invalid. Back on the task root asks
 * before finishing.
 */
package com.garrilin.streannott.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.garrilin.streannott.R;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.fragment.BackHandledFragment;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ForgotPasswordActivity extends BaseActivity implements BackHandledFragment.BackHandlerInterface {

    /**
     * Load the Forgot password screen.
	 * @param savedInstanceState save the last application state.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Load the localized resources
        Helper.changeLocale(this, SharedPreferencesHelper.getSelectedLanguage());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Load the menu based on the login status
        if (SharedPreferencesHelper.getUser() != null)
            getMenuInflater().inflate(R.menu.menu_login_logged, menu);
        else
            getMenuInflater().inflate(R.menu.menu_login, menu);

        return true;
    }

    /**
	 * Handle the menu selection.
	 * @param item the selected menu item.
	 * @return true if the selection was handled here, otherwise the result of the default handling.
	 */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            // Items are matched by displayed title against localized strings, so the comparison
            // follows the current language; a null title throws and ends up in the catch below.
            if (item.getTitle().equals(getString(R.string.menu_about))) {
                // About only shows a toast and then falls through to the default handling, unlike
                // shop and language, which return true.
                Toast.makeText(this, getString(R.string.menu_about), Toast.LENGTH_SHORT).show();
            } else if (item.getTitle().equals(getString(R.string.shop))) {
                startActivity(new Intent(this, ShopActivity.class));
                return true;
            } else if (item.getTitle().equals(getString(R.string.menu_language))) {
                startActivity(new Intent(this, LanguageActivity.class));
                return true;
            }
            return super.onOptionsItemSelected(item);
        } catch (Exception ex) {
            // Any exception during menu handling is treated like back. On the task root it asks
            // for confirmation and then calls finishAffinity, which also closes activities of the
            // same affinity below this one; otherwise it just finishes.
            if (isTaskRoot()) {
                AlertDialog alertDialog = Helper.showAreYouSureDialog(
                        this,
                        getString(R.string.are_you_sure_exit_title),
                        getString(R.string.are_you_sure_exit_text));
                alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finishAffinity();
                    }
                });
            } else {
                finish();
            }
            return true;
        }
    }

    /**
	 * Handle the back button click.
	 */
    @Override
    public void onBackPressed() {
        // Unlike the menu failure path, confirming here finishes only this activity.
        if (isTaskRoot()) {
            AlertDialog alertDialog = Helper.showAreYouSureDialog(
                    this,
                    getString(R.string.are_you_sure_exit_title),
                    getString(R.string.are_you_sure_exit_text));
            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        } else {
            finish();
        }

    }

    /**
	 * Initiate the reset password.
	 * @param view the clicked view.
	 */
    public void resetPassword(View view) {
        // The field's text is read only when the positive button is clicked, so text edited while
        // the dialog is open is what gets sent.
        EditText forgot_password_email = findViewById(R.id.forgot_password_email);
        AlertDialog alertDialog = Helper.showAreYouSureDialog(
                this,
                getString(R.string.are_you_sure_forgot_pass),
                getString(R.string.are_you_sure_forgot_pass_text));
        // Setting the button's listener directly replaces the automatic dismiss, so the
        // confirmation stays open during the request. It is closed only when a response arrives,
        // and it stays up on network failure because onFailure only logs.
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The email is sent exactly as typed, with no trimming or checks; a rejection from
                // the server is what leads to the invalid-address alert.
                AppController.getInstance()
                        .getApiInterface()
                        .resetPassword("YOUR_API_KEY",
                                SharedPreferencesHelper.getXAuthToken(),
                                forgot_password_email.getText().toString(),
                                "YOUR_RESELLER_ID")
                        .enqueue(new Callback<Object>() {
                            @Override
                            public void onResponse(
                                    Call<Object> call,
                                    Response<Object> response) {
                                Logger.log("resetPassword response ");
                                alertDialog.dismiss();
                                Logger.log("resetPassword response response.isSuccessful() "
                                        + response.isSuccessful());
                                if (response.isSuccessful()) {
                                    final AlertDialog dialog = Helper.showAlert(ForgotPasswordActivity.this, getString(R.string.app_name), getString(R.string.email_has_been_sent), getString(R.string.ok));
                                    // The button lookup runs only when Helper.showAlert returned a
                                    // dialog.
                                    if (dialog != null) {
                                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(dialogView -> {
                                            if (ForgotPasswordActivity.this != null) {
                                                dialog.dismiss();
                                                // Login opens on top, and this screen stays in the
                                                // back stack.
                                                startActivity(new Intent(ForgotPasswordActivity.this,
                                                        LoginActivity.class));
                                            }
                                        });
                                    }
                                } else {
                                    // Any non-successful reply, whatever its cause, shows the
                                    // invalid-address message.
                                    Helper.showAlert(ForgotPasswordActivity.this, getString(R.string.app_name), getString(R.string.invalid_email_address_text), getString(R.string.ok));
                                }
                            }

                            @Override
                            public void onFailure(
                                    Call<Object> call,
                                    Throwable t) {
                                Logger.logError("resetPassword error ", t);
                            }
                        });
            }
        });

    }
}
