/*
 * Builds the settings list from the reseller's stored setting entries, or from a fixed default
 * list when the reseller has none, and routes each tap by the entry's tag. onCreate applies the
 * saved locale, inflates the layout, reports the screen to analytics and binds views. onResume
 * reloads the reseller, rebuilds the list and installs the click handler, so coming back from a
 * child screen shows current state. The menu is captured in onCreateOptionsMenu, and later resumes
 * check the notification icon on its last item. Logging out and unlinking a social account go
 * through a confirmation dialog, and the unlink cases rebuild the list so the removed row
 * disappears.
 */
package com.garrilin.streannott.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.garrilin.streannott.R;
import com.garrilin.streannott.adapter.normal.SettingsAdapter;
import com.garrilin.streannott.analytics.FirebaseAnalyticsBundleBuilder;
import com.garrilin.streannott.fragment.BackHandledFragment;
import com.garrilin.streannott.model.reseller.AppSetting;
import com.garrilin.streannott.model.reseller.ResellerDTO;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import java.util.ArrayList;
import java.util.List;

public class SettingsActivity extends BaseActivity implements BackHandledFragment.BackHandlerInterface {


    private ListView settings_listview;
    private ImageView settings_image;
    /**
     * Null until onCreateOptionsMenu runs, so onResume skips the notification icon check while it
     * is null.
     */
    private Menu menu;

    /**
     * Snapshot refreshed on every resume; the terms and privacy cases read their URLs from it.
     */
    private ResellerDTO resellerDTO;

    /**
     * Counts taps on the settings image over the activity's whole life; nothing resets it.
     */
    private int debugClicks = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The locale is applied before super.onCreate and setContentView so that the layout and
        // strings resolve in the saved language.
        Helper.changeLocale(this, SharedPreferencesHelper.getSelectedLanguage());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        new FirebaseAnalyticsBundleBuilder()
                .appendScreen("Settings")
                .buildAndSend("OpenScreen");

        init();
        // Must run after init, because it attaches a listener to settings_image, which init looks
        // up.
        setupDebugAction();
    }

    @Override
    protected void onResume() {
        if (menu != null) {
            // The notification item is taken to be the last menu entry, at index size() - 1.
            Helper.checkNotificationIcon(this, menu.getItem(menu.size() - 1));
        }

        // Reloaded here rather than in onCreate so the terms and privacy links follow the latest
        // stored reseller.
        resellerDTO = SharedPreferencesHelper.getFullReseller();

        populateSettings();

        // Set again on each resume, replacing the earlier listener; a tag that no case matches
        // makes the tap do nothing.
        settings_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                // Entries are the AppSetting objects that populateSettings handed to
                // SettingsAdapter.
                AppSetting item = (AppSetting) adapterView.getItemAtPosition(position);

                switch (item.getTag()) {
                    case "profile":
                        startActivity(new Intent(SettingsActivity.this, ProfileActivity.class));
                        break;
                    case "linkAccount":
                        startActivity(new Intent(SettingsActivity.this, LinkAccountActivity.class));
                        break;
                    case "useCellularData":
                        startActivity(new Intent(SettingsActivity.this, CellularDataActivity.class));
                        break;
                    case "services":
                        startActivity(new Intent(SettingsActivity.this, ProfileServicesActivity.class));
                        break;
                    case "inbox":
                        startActivity(new Intent(SettingsActivity.this, InboxActivity.class));
                        break;
                    case "logout":
                        // Replacing the positive button's click listener overrides the dialog's
                        // built-in handling, so each such handler has to call dismiss itself.
                        AlertDialog dialog = Helper.showAreYouSureDialog(SettingsActivity.this, getString(R.string.are_you_sure_logout_title), getString(R.string.are_you_sure_logout_text));
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
                            SharedPreferencesHelper.logOut();
                            Intent mStartActivity = new Intent(SettingsActivity.this, SplashscreenActivity.class);
                            // NEW_TASK with CLEAR_TASK empties the back stack, so pressing back on
                            // the splash screen cannot return to the logged-out user's settings.
                            mStartActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(mStartActivity);
                            dialog.dismiss();
                            // After logout, a broadcast whose action is the close_float_action
                            // string goes to any receiver registered for it.
                            Intent intent = new Intent();
                            intent.setAction(getString(R.string.close_float_action));
                            sendBroadcast(intent);
                        });
                        break;
                    case "createAccount":
                        // Unlike logout, creating an account clears the session at once, with no
                        // confirmation, before restarting from the splash screen.
                        SharedPreferencesHelper.logOut();
                        Intent mStartActivity = new Intent(SettingsActivity.this, SplashscreenActivity.class);
                        mStartActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(mStartActivity);
                        break;
                    case "parental-control":
                        // Parental control only shows a not-ready alert; local-users below does
                        // the same.
                        Helper.showAlert(SettingsActivity.this, getString(R.string.not_ready_title),
                                getString(R.string.not_ready_text), getString(R.string.ok));
                        break;
                    case "language":
                        startActivity(new Intent(SettingsActivity.this, LanguageActivity.class));
                        break;
                    case "instructions":
                        startActivity(new Intent(SettingsActivity.this, InstructionActivity.class));
                        break;
                    case "reminder":
                        startActivity(new Intent(SettingsActivity.this, ReminderActivity.class));
                        break;
                    case "terms":
                        // Only a URL containing "http" opens the web view. A value such as
                        // "example.org/terms" makes the tap do nothing.
                        if (resellerDTO.getTermsOfUseURL() != null && resellerDTO.getTermsOfUseURL().contains("http")) {
                            Intent intent = new Intent(SettingsActivity.this, WebViewActivity.class);
                            intent.putExtra("intentWebURL", resellerDTO.getTermsOfUseURL());
                            startActivity(intent);
                        }
                        break;
                    case "privacy":
                        if (resellerDTO.getPrivacyURL() != null && resellerDTO.getPrivacyURL().contains("http")) {
                            Intent intent = new Intent(SettingsActivity.this, WebViewActivity.class);
                            intent.putExtra("intentWebURL", resellerDTO.getPrivacyURL());
                            startActivity(intent);
                        }
                        break;
                    case "logoutTwitter":
                        AlertDialog twitterDialog = Helper.showAreYouSureDialog(SettingsActivity.this, getString(R.string.are_you_sure_logout_twitter_title), getString(R.string.are_you_sure_logout_twitter_text));
                        twitterDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
                            // Rebuilding after the token is removed drops the logoutTwitter row,
                            // because populateSettings adds that row only while a token exists.
                            SharedPreferencesHelper.removeTwiterTokens();
                            populateSettings();
                            twitterDialog.dismiss();
                        });
                        break;

                    case "logoutInstagram":
                        AlertDialog instagramDialog = Helper.showAreYouSureDialog(SettingsActivity.this, getString(R.string.are_you_sure_logout_instagram_title), getString(R.string.are_you_sure_logout_instagram_text));
                        instagramDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
                            SharedPreferencesHelper.resetInstagramAccessToken();
                            populateSettings();
                            instagramDialog.dismiss();
                        });
                        break;

                    case "logoutAmazon":
                        AlertDialog amazonDialog = Helper.showAreYouSureDialog(SettingsActivity.this, getString(R.string.are_you_sure_logout_amazon_title), getString(R.string.are_you_sure_logout_amazon_text));
                        amazonDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
                            SharedPreferencesHelper.removeAmazonUserId();
                            populateSettings();
                            amazonDialog.dismiss();
                        });
                        break;

                    case "local-users":
                        Helper.showAlert(SettingsActivity.this, getString(R.string.not_ready_title), getString(R.string.not_ready_text), getString(R.string.ok));
                        break;
                    case "login_code":
                        Intent intent = new Intent(SettingsActivity.this, LoginCodeActivity.class);
                        startActivity(intent);
                        break;
                    case "updateCreditCard":
                        startActivity(new Intent(SettingsActivity.this, PaymentInformationActivity.class));
                        break;


                }
            }
        });

        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        this.menu = menu;
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Linear scan with exact string equality: returns false for a null or empty list, and skips
     * entries whose tag is null.
     */
    private boolean containsTag (List<AppSetting> settings, String tag){
        if (settings == null || settings.isEmpty()){
            return false;
        }

        for (AppSetting setting : settings){
            if (setting.getTag() == null){
                continue;
            }

            if (setting.getTag().equals(tag)){
                return true;
            }
        }

        return false;
    }

    /**
     * Rebuilds the whole list on every call. Without a stored reseller it returns early and leaves
     * the current adapter in place.
     */
    private void populateSettings() {
        List<AppSetting> items = new ArrayList<>();
        ResellerDTO reseller = SharedPreferencesHelper.getFullReseller();

        if (reseller == null) {
            return;
        }

        // A non-empty server list drives the order. A null or empty one falls through to the
        // hard-coded default list in the else branch.
        List<AppSetting> settings = reseller.getSettingSettings();

        Logger.log("populateSettings" + settings);

        if (settings != null && settings.size() > 0) {
            boolean contains = containsTag(settings, "useCellularData");
            int i = 0;

            for (AppSetting setting : settings) {
                Logger.log("populateSettings" + reseller.isAutoSignIn());
                Logger.log("populateSettings" + setting.getTag());
                Logger.log("populateSettings name:" + setting.getAppSettingInfo().getName());
                // Auto-sign-in and skip sessions have no personal account, so logout, profile,
                // services, inbox and linkAccount rows are filtered out of the server list.
                if (reseller.isAutoSignIn() || SharedPreferencesHelper.getLoggedWithSkip()) {
                    if (!(setting.getTag().equals("logout") || setting.getTag().equals("profile") || setting.getTag().equals("services") || setting.getTag().equals("inbox") || setting.getTag().equals("linkAccount")))
                        items.add(setting);
                } else {
                    items.add(setting);
                }

                // i counts server entries, including filtered ones, so the cellular row's position
                // follows the server order. With five entries, i reaches 4 after the fourth, and
                // the row lands before the fifth. A one-entry list gets the row after its entry.
                i++;

                // the cellular data option is added before the last item when the server list lacks it
                if (!contains && i == Math.max(settings.size() - 1, 1)) {
                    items.add(new AppSetting("useCellularData", getString(R.string.cellular_data_usage)));
                }
            }

            // Account creation is offered only to auto-signed or skip sessions, and only when the
            // reseller allows registration from the app.
            if ((SharedPreferencesHelper.getLoggedWithSkip() || reseller.isAutoSignIn()) && !reseller.isRestrictUserRegistrationFromApp()) {
                items.add(new AppSetting("createAccount", getString(R.string.create_account_title)));
            }

            // Only the Twitter token is tested for null alone; the Instagram and Amazon checks
            // also treat an empty string as absent.
            if (SharedPreferencesHelper.getTwitterToken() != null) {
                items.add(new AppSetting("logoutTwitter", getString(R.string.settings_logout_twitter)));
            }

            if (SharedPreferencesHelper.getInstagramAccessToken() != null && !(SharedPreferencesHelper.getInstagramAccessToken().equals(""))) {
                items.add(new AppSetting("logoutInstagram", getString(R.string.settings_logout_instagram)));
            }

            if (SharedPreferencesHelper.getAmazonUserId() != null && !(SharedPreferencesHelper.getAmazonUserId().equals(""))) {
                items.add(new AppSetting("logoutAmazon", getString(R.string.settings_logout_amazon)));
            }

        } else {
            // Default order: language, then profile, link account and services for full sign-ins
            // only, then inbox, reminder, instructions and cellular data.
            items.add(new AppSetting("language", getString(R.string.settings_language)));

            if (!reseller.isAutoSignIn() && !SharedPreferencesHelper.getLoggedWithSkip()) {
                items.add(new AppSetting("profile", getString(R.string.settings_my_profile)));
                items.add(new AppSetting("linkAccount", getString(R.string.settings_link_account)));
                items.add(new AppSetting("services", getString(R.string.settings_services)));
            }
            items.add(new AppSetting("inbox", getString(R.string.settings_inbox)));
            items.add(new AppSetting("reminder", getString(R.string.settings_reminder)));
            items.add(new AppSetting("instructions", getString(R.string.settings_instructions)));
            items.add(new AppSetting("useCellularData", getString(R.string.cellular_data_usage)));

            // In the default list the unlink rows and logout depend only on auto-sign-in, so a
            // skip session still gets them.
            if (!reseller.isAutoSignIn()) {
                if (SharedPreferencesHelper.getTwitterToken() != null) {
                    items.add(new AppSetting("logoutTwitter", getString(R.string.settings_logout_twitter)));
                }

                if (SharedPreferencesHelper.getInstagramAccessToken() != null && !(SharedPreferencesHelper.getInstagramAccessToken().equals(""))) {
                    items.add(new AppSetting("logoutInstagram", getString(R.string.settings_logout_instagram)));
                }

                if (SharedPreferencesHelper.getAmazonUserId() != null && !(SharedPreferencesHelper.getAmazonUserId().equals(""))) {
                    items.add(new AppSetting("logoutAmazon", getString(R.string.settings_logout_amazon)));
                }
                items.add(new AppSetting("logout", getString(R.string.settings_logout)));
            }
        }

        // A new adapter on each call replaces the list contents outright, with no diff against the
        // previous rows.
        SettingsAdapter adapter = new SettingsAdapter(this);
        adapter.addAll(items);
        settings_listview.setAdapter(adapter);
    }

    private void init() {
        settings_listview = findViewById(R.id.settings_listview);
        settings_image = findViewById(R.id.settings_image);

        TextView version_text = findViewById(R.id.version_text);
        // The version label is a fixed literal in code, not read from the installed package.
        version_text.setText("v. 3.7.43");
    }

    private void setupDebugAction() {
        settings_image.setOnClickListener(view -> {
            debugClicks++;
            Logger.log("debugClicks: " + debugClicks);
            // Because the test is equality, only the eighth tap shows the snackbar and persists
            // debug mode; later taps just log the growing count.
            if (debugClicks == 8) {
                showSnackbarMessageWithAction(R.string.debug_mode_activated_text, R.string.ok);
                SharedPreferencesHelper.setDebugMode(true);
            }
        });
    }
}
