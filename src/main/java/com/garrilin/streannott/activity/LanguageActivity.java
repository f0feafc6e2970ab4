/*
 * Lists the languages the reseller offers and switches the app language when one is tapped.
 * populateLanguages gathers them from the stored full reseller or, when that is absent, from the
 * stored basic reseller, and fills the list through LanguageAdapter. A tap stores the language
 * code and offers a Snackbar whose action restarts the app from SplashscreenActivity. When no
 * language is found, the Snackbar action and onBackPressed share one routing rule. Logged-out
 * users go to a login screen chosen by the reseller's registration restrictions, while logged-in
 * users go to MainLayoutActivity from the Snackbar or simply go back.
 */
package com.garrilin.streannott.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.widget.ListView;

import com.garrilin.streannott.R;
import com.garrilin.streannott.adapter.normal.LanguageAdapter;
import com.garrilin.streannott.analytics.FirebaseAnalyticsBundleBuilder;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.fragment.BackHandledFragment;
import com.garrilin.streannott.model.reseller.BasicResellerDTO;
import com.garrilin.streannott.model.reseller.LanguageDTO;
import com.garrilin.streannott.model.reseller.ResellerDTO;
import com.garrilin.streannott.model.user.Device;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import java.util.HashSet;
import java.util.Set;

public class LanguageActivity extends BaseActivity implements BackHandledFragment.BackHandlerInterface {

    private ListView recordings_listview;
    /**
     * Assigned in populateLanguages before getFromBasic reads it, and read again by both routing
     * paths. It is null when no basic reseller is stored, which sends logged-out users to
     * LoginActivity.
     */
    private BasicResellerDTO basicReseller;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Helper.changeLocale(this, SharedPreferencesHelper.getSelectedLanguage());
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_languages);

        new FirebaseAnalyticsBundleBuilder()
                .appendScreen("Languages")
                .buildAndSend("OpenScreen");

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayShowCustomEnabled(true);
        }

        // Logged-out users get the custom view with both flags false, and logged-in users get it
        // with both flags true.
        if (SharedPreferencesHelper.getUser() == null) {

            getSupportActionBar().setCustomView(Helper.createActionBarCustomView(this, false, false));
        } else {
            getSupportActionBar().setCustomView(Helper.createActionBarCustomView(this, true, true));
        }

        init();
        populateLanguages();
    }

    private void populateLanguages() {
        // The set drops repeats, such as a default language also listed among the others, as far
        // as LanguageDTO equality matches them. List order is not kept.
        Set<LanguageDTO> languages = new HashSet<>();
        ResellerDTO reseller = SharedPreferencesHelper.getFullReseller();
        basicReseller = SharedPreferencesHelper.getResellerBasic();

        // The full reseller wins outright: the basic reseller is consulted only when no full one
        // is stored, and the two are never merged.
        if (reseller != null) {
            if (reseller.getDefaultLanguage() != null) {
                languages.add(reseller.getDefaultLanguage());
            }
            if (reseller.getLanguages() != null) {
                languages.addAll(reseller.getLanguages());
            }
        } else {
            languages.addAll(getFromBasic());
        }


        if (languages.size() > 0) { //if has languages
            LanguageAdapter adapter = new LanguageAdapter(this);
            adapter.addAll(languages);
            recordings_listview.setAdapter(adapter);
            recordings_listview.setOnItemClickListener((parent, view, position, id) -> {
                LanguageDTO language = (LanguageDTO) parent.getItemAtPosition(position);
                if (language != null) {
                    SharedPreferencesHelper.putLanguage(language.getLanguageCode());
                    showSnackbarMessageWithAction(getString(R.string.lang_successfully_changed_text), getString(R.string.ok),
                            v -> {
                                AppController.isChangeLanguage = true;
                                // The static flag is set before restarting. Clearing the task
                                // drops this and every earlier activity, so screens are rebuilt
                                // after the language change.
                                Intent intent = new Intent(this, SplashscreenActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            });


                }
            });
        } else {
            showSnackbarMessageWithAction(getString(R.string.dont_have_langs), getString(R.string.ok),
                    v -> {
                        // Same routing as onBackPressed, except that super.onBackPressed is not
                        // called and logged-in users are sent to MainLayoutActivity.
                        if (selectedFragment == null || !selectedFragment.onBackPressed()) {
                            if (SharedPreferencesHelper.getUser() == null) {

                                Device device = SharedPreferencesHelper.getDevice();

                                // && binds tighter than ||. Registration restrictions are checked
                                // per device kind ("stb" or not); a restricted kind goes to
                                // LoginActivity and any other to LoginConnectActivity. Without a stored
                                // basic reseller it is LoginActivity, which fetches it through the splash.
                                if (basicReseller == null || (basicReseller.isRestrictUserRegistrationFromApp() && !device.getKind().equals("stb") ||
                                        basicReseller.isRestrictUserRegistrationFromAppSTB() && device.getKind().equals("stb"))) {
                                    startActivity(new Intent(this, LoginActivity.class));
                                } else {
                                    startActivity(new Intent(this, LoginConnectActivity.class));
                                }
                            } else {
                                startActivity(new Intent(this, MainLayoutActivity.class));
                            }
                        }
                    });

        }
    }

    /**
     * Returns an empty set when no basic reseller is stored, which leads to the no-languages
     * Snackbar.
     */
    private Set<LanguageDTO> getFromBasic() {
        Set<LanguageDTO> languages = new HashSet<>();

        if (basicReseller != null) {
            if (basicReseller.getDefaultLanguage() != null) {
                languages.add(basicReseller.getDefaultLanguage());
            }
            if (basicReseller.getAdditionalLanguages() != null) {
                languages.addAll(basicReseller.getAdditionalLanguages());
            }
        }

        return languages;
    }

    private void init() {
        recordings_listview = findViewById(R.id.recordings_listview);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false keeps the options menu hidden until user services are stored.
        if (SharedPreferencesHelper.getUserServicesDTO() != null) {
            return super.onCreateOptionsMenu(menu);
        } else {
            return false;
        }
    }

    @Override
    public void onBackPressed() {
        // A fragment that consumes the press stops everything else here.
        if (selectedFragment == null || !selectedFragment.onBackPressed()) {
            // selected fragment did not consume the back press event.

            if (SharedPreferencesHelper.getUser() == null) {

                Device device = SharedPreferencesHelper.getDevice();

                // Example: device kind stb with the STB restriction set goes to LoginActivity;
                // kind phone with the app restriction unset goes to LoginConnectActivity.
                if (basicReseller == null || (basicReseller.isRestrictUserRegistrationFromApp() && !device.getKind().equals("stb") ||
                        basicReseller.isRestrictUserRegistrationFromAppSTB() && device.getKind().equals("stb"))) {
                    startActivity(new Intent(this, LoginActivity.class));
                } else {
                    startActivity(new Intent(this, LoginConnectActivity.class));
                }

            }
            // Runs for logged-in users too, and for logged-out ones after a login screen has been
            // started.
            super.onBackPressed();
        }
    }
}
