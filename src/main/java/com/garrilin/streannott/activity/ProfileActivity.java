package com.garrilin.streannott.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;

import com.garrilin.streannott.R;
import com.garrilin.streannott.analytics.FirebaseAnalyticsBundleBuilder;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.fragment.BackHandledFragment;
import com.garrilin.streannott.model.user.UserDTO;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The stored user's profile. First name, last name and country can be edited and saved on the
 * backend; the country is what the shop needs before a purchase.
 */
public class ProfileActivity extends BaseActivity implements BackHandledFragment.BackHandlerInterface {

    private static final String TAG = "ProfileActivity";

    private EditText profile_firstname, profile_lastname, profile_country;
    private Button profile_save_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Helper.changeLocale(this, SharedPreferencesHelper.getSelectedLanguage());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        new FirebaseAnalyticsBundleBuilder()
                .appendScreen("Profile")
                .buildAndSend("OpenScreen");

        profile_firstname = findViewById(R.id.profile_firstname);
        profile_lastname = findViewById(R.id.profile_lastname);
        profile_country = findViewById(R.id.profile_country);
        profile_save_btn = findViewById(R.id.profile_save_btn);

        showUser(SharedPreferencesHelper.getUser());
    }

    private void showUser(UserDTO user) {
        if (user == null) {
            return;
        }
        profile_firstname.setText(user.getFirstname());
        profile_lastname.setText(user.getLastname());
        profile_country.setText(user.getCountry());
    }

    /**
     * onClick of profile_save_btn: sends the edited fields and stores the user the backend returns.
     */
    public void saveProfile(View view) {
        profile_save_btn.setEnabled(false);
        AppController.getInstance().getApiInterface()
                .updateUser(SharedPreferencesHelper.getFullAccessToken(), SharedPreferencesHelper.getXAuthToken(),
                        profile_firstname.getText().toString().trim(),
                        profile_lastname.getText().toString().trim(),
                        profile_country.getText().toString().trim())
                .enqueue(new Callback<UserDTO>() {
                    @Override
                    public void onResponse(@NonNull Call<UserDTO> call, @NonNull Response<UserDTO> response) {
                        profile_save_btn.setEnabled(true);
                        if (response.isSuccessful() && response.body() != null) {
                            SharedPreferencesHelper.putUser(response.body());
                            showUser(response.body());
                            showSnackbarMessage(R.string.profile_saved);
                        } else {
                            showSnackbarMessage(R.string.server_error_try_again);
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<UserDTO> call, @NonNull Throwable t) {
                        Logger.logError(TAG + " updateUser", t);
                        profile_save_btn.setEnabled(true);
                        showSnackbarMessage(R.string.server_error_try_again);
                    }
                });
    }
}
