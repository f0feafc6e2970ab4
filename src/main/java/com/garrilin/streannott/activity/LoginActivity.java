/*
 * Shows the username/password sign-in screen, runs the token request, and plays a campaign ad in
 * an embedded WebView that reports back through a JavaScript bridge. onCreate wires the views
 * through init, prefills stored credentials and requests the active "login" campaign.
 * onAdReceivedInterface then loads the ad, and the WebAppInterface callbacks show or hide it and
 * send analytics. Submitting goes through loginUser to Login with this activity as the
 * TokenListener: tokenResponse stores the credentials and token and fetches user data, while
 * tokenError re-enables the button and shows an alert. A broadcast receiver, registered in
 * onResume and unregistered in onPause, relays token-refresh follow-up requests.
 */
package com.garrilin.streannott.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.zalvomex.exo2player.ExoPlayerSingleton;
import com.garrilin.streannott.R;
import com.garrilin.streannott.analytics.FirebaseAnalyticsBundleBuilder;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.background.retrofit.RetrofitTasks;
import com.garrilin.streannott.campaign.inside_ad.model.InsideAd;
import com.garrilin.streannott.campaign.model.Campaign;
import com.garrilin.streannott.fragment.BackHandledFragment;
import com.garrilin.streannott.interfaces.OnAdReceivedInterface;
import com.garrilin.streannott.model.reseller.BasicResellerDTO;
import com.garrilin.streannott.model.user.Device;
import com.garrilin.streannott.oauth.Login;
import com.garrilin.streannott.oauth.Token;
import com.garrilin.streannott.util.ConnectionHelper;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.SharedPreferencesHelper;

/**
 * Acts as its own TokenListener for Login and as the ad callback passed to getActiveCampaign in
 * onCreate.
 */
public class LoginActivity extends BaseActivity implements
        BackHandledFragment.BackHandlerInterface, Login.TokenListener, OnAdReceivedInterface {

    /**
     * Set in onAdReceivedInterface before the ad page loads; the WebAppInterface callbacks read
     * its id, name and type for impressions and analytics.
     */
    private InsideAd activeInsideAd;
    private EditText login_username, login_password;
    public Button login_login_btn;
    private WebView part_ads_webview;
    /**
     * Created once in onCreate and reused for every register/unregister pair across resume and
     * pause.
     */
    private TokenRefreshBroadcastReceiver tokenRefreshBroadcastReceiver;
    /**
     * Replaced by a new dialog on each login attempt and passed on to the user-data request; every
     * lifecycle and error path that touches it checks for null first.
     */
    public ProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The locale is applied before super.onCreate and setContentView so the inflated layout
        // and strings use the selected language.
        Helper.changeLocale(this, SharedPreferencesHelper.getSelectedLanguage());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        new FirebaseAnalyticsBundleBuilder()
                .appendScreen("Login")
                .buildAndSend("OpenScreen");

        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(Helper.createActionBarCustomView(this, false, false));

        init();

        if (login_username != null && login_password != null) {
            // Prefills only stored usernames that are not plain integers, so a saved value such as
            // "42" leaves both fields empty while "viewer" fills them.
            if (isRealUser(SharedPreferencesHelper.getUsername())) {
                login_username.setText(SharedPreferencesHelper.getUsername());
                login_password.setText(SharedPreferencesHelper.getPassword());
            }
        }

        // Asks for the campaign of the "login" placement; the result comes back through
        // onAdReceivedInterface on this activity.
        RetrofitTasks.getActiveCampaign(LoginActivity.this, null, null, "login",
                SharedPreferencesHelper.getUserId(), this, -1, -1L);

        tokenRefreshBroadcastReceiver = new TokenRefreshBroadcastReceiver();
    }

    /**
     * String.matches must cover the whole input, so "42" and "-42" return false while "a42"
     * returns true.
     */
    private boolean isRealUser(String username) {
        // returns true if is not a number
        return !username.matches("-?\\d+");
    }

    @Override
    protected void onResume() {
        AppController.activityResumed();
        // registered on each resume, as onPause unregisters it
        registerReceiver(tokenRefreshBroadcastReceiver, new IntentFilter("tokenBroadcastReceiverIntent"));

        if (part_ads_webview != null)
            part_ads_webview.onResume();

        // Portrait is forced only when the layout explicitly forbids landscape for the device's
        // kind; a null flag leaves orientation as it is. The phone and tablet checks run
        // independently.
        if (SharedPreferencesHelper.getApplicationLayout() != null) {
            if (SharedPreferencesHelper.getApplicationLayout().getAllowLandscapePhones() != null) {
                if (!SharedPreferencesHelper.getApplicationLayout().getAllowLandscapePhones()
                        && SharedPreferencesHelper.getDevice().getKind().equals("phone")) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }

            if (SharedPreferencesHelper.getApplicationLayout().getAllowLandscapeTablets() != null) {
                if (!SharedPreferencesHelper.getApplicationLayout().getAllowLandscapeTablets()
                        && SharedPreferencesHelper.getDevice().getKind().equals("tablet")) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
        }

        super.onResume();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Full screen width in portrait, half in landscape. The height keeps 16:9 through integer
        // division, e.g. a width of 1080 gives (1080 / 16) * 9 = 67 * 9 = 603.
        int width = (int) (getApplicationContext().getResources().getDisplayMetrics().widthPixels
                * (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? 1f : 0.5f));
        part_ads_webview.setLayoutParams(new LinearLayout.LayoutParams(width, (width / 16) * 9));
        part_ads_webview.requestLayout();
    }

    @SuppressLint("AddJavascriptInterface")
    private void init() {
        login_username = findViewById(R.id.login_username);
        login_password = findViewById(R.id.login_password);
        login_login_btn = findViewById(R.id.login_login_btn);

        TextView login_forgot_password = findViewById(R.id.login_forgot_password);

        part_ads_webview = findViewById(R.id.part_ads_webview);

        // The scale factor handed to prepareWebView matches the 1 or 0.5 used by
        // onConfigurationChanged, so the initial size agrees with later resizes.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            part_ads_webview = Helper.prepareWebView(part_ads_webview, this, 1f);
        } else {
            part_ads_webview = Helper.prepareWebView(part_ads_webview, this, 0.5f);
        }

        // Exposes WebAppInterface to page scripts as the global "Android"; the ad page calls
        // startAd, adError, stopAd, sound, learnMore and resize through it.
        part_ads_webview.addJavascriptInterface(new WebAppInterface(this), "Android");

        BasicResellerDTO basicResellerDTO = SharedPreferencesHelper.getResellerBasic();
        // Without cached reseller data, registration visibility can't be decided, so the screen
        // hands over to SplashscreenActivity; the return skips the remaining listener setup.
        if (basicResellerDTO == null) {
            startActivity(new Intent(this, SplashscreenActivity.class));
            finish();
            return;
        }

        Button login_register_btn = findViewById(R.id.login_register_btn);
        TextView login_register_text = findViewById(R.id.login_register_text);

        Device device = SharedPreferencesHelper.getDevice();
        // Registration is hidden when app registration is restricted and the device isn't "stb",
        // or when STB registration is restricted and it is. With only the app flag set, a "phone"
        // hides it and an "stb" shows it.
        if ((basicResellerDTO.isRestrictUserRegistrationFromApp()
                && !device.getKind().equals("stb"))
                || (basicResellerDTO.isRestrictUserRegistrationFromAppSTB()
                && device.getKind().equals("stb"))) {
            login_register_btn.setVisibility(View.GONE);
            login_register_text.setVisibility(View.GONE);
        } else {
            login_register_btn.setVisibility(View.VISIBLE);
            login_register_text.setVisibility(View.VISIBLE);
        }

        // Masking with IME_MASK_ACTION drops the flag bits, so both DONE and NEXT submit.
        // Returning true consumes every editor action, including the ones ignored here.
        login_password.setOnEditorActionListener((v, actionCode, event) -> {
            switch (actionCode & EditorInfo.IME_MASK_ACTION) {
                case EditorInfo.IME_ACTION_DONE:
                    loginUser(null);
                    break;
                case EditorInfo.IME_ACTION_NEXT:
                    loginUser(null);
                    break;
                default:
                    break;
            }

            return true;
        });

        login_forgot_password.setOnClickListener(v1 -> startActivity(new Intent(this,
                ForgotPasswordActivity.class)));
    }

    private void showLoginProgress() {
        pd = new ProgressDialog(this);
        pd.setMessage(getString(R.string.login_dialog_title) + ". "
                + getString(R.string.login_dialog_text));
        pd.setCancelable(false);
        pd.setIndeterminate(true);
        pd.show();
    }

    /**
     * Takes a View so it can be bound as a click handler; the keyboard listener passes null. A
     * blank username is flagged before the password is checked, and the untrimmed text is what
     * gets sent.
     */
    public void loginUser(View view) {
        if (login_username != null && login_password != null) {
            if (login_username.getText().toString().trim().length() == 0) {
                login_username.setError(getString(R.string.invalid_value));
            } else if (login_password.getText().toString().trim().length() == 0) {
                login_password.setError(getString(R.string.invalid_value));
            } else {
                loginWithUsernameAndPassword(login_username.getText().toString(), login_password.getText().toString());
            }
        }

    }

    private void loginWithUsernameAndPassword(String username, String password) {
        // Offline, nothing is sent and only the network dialog appears. Otherwise the asynchronous
        // Login runs, and its result arrives in tokenResponse or tokenError, which undo the button
        // lock and progress shown here.
        if (ConnectionHelper.isConnectedToInternet(this)) {
            new Login(this).execute(username, password);
            SharedPreferencesHelper.putLoggedWithSkip(false);
            disableAllButtons();
            showLoginProgress();
        } else {
            ConnectionHelper.showNetworkProblemDialog(this);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // A stored user selects the logged-in menu variant.
        if (SharedPreferencesHelper.getUser() != null) {
            getMenuInflater().inflate(R.menu.menu_login_logged, menu);
        } else {
            getMenuInflater().inflate(R.menu.menu_login, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            // Handle item selection
            if (item.getTitle().equals(getString(R.string.menu_about))) {
                Toast.makeText(this, getString(R.string.menu_about), Toast.LENGTH_SHORT).show();

            } else if (item.getTitle().equals(getString(R.string.shop))) {
                startActivity(new Intent(this, ShopActivity.class));
                return true;

            } else if (item.getTitle().equals(getString(R.string.menu_language))) {
                startActivity(new Intent(this, LanguageActivity.class));
                return true;
            }
            return super.onOptionsItemSelected(item);
        } catch (Exception e) {
            e.printStackTrace();
            finish();
            return true;
        }


    }

    @Override
    public void tokenResponse(Token token) {
        // Stores the fields' current text, not necessarily the values that were sent, followed by
        // the token, before the follow-up fetch that receives the progress dialog.
        SharedPreferencesHelper.putUsername(login_username.getText().toString());
        SharedPreferencesHelper.putPassword(login_password.getText().toString());
        SharedPreferencesHelper.putToken(token);

        RetrofitTasks.getUserAndUserServicesAndResellerOnLogin(this, pd, null);
    }

    @Override
    public void tokenError() {
        // The alert is shown only after the progress dialog is gone and the button is usable
        // again.
        if (pd != null) {
            pd.dismiss();
        }
        enableAllButtons();
        Helper.showAlert(this, getString(R.string.invalid_parameters_title), getString(R.string.invalid_parameters), getString(R.string.ok));

        Logger.log("tokenError");
    }

    /**
     * Only the login button is locked, despite the plural name.
     */
    private void disableAllButtons() {
        login_login_btn.setEnabled(false);
    }

    private void enableAllButtons() {
        login_login_btn.setEnabled(true);

        // Also dismisses the progress dialog, so each caller that re-enables the button clears it
        // as well.
        if (pd != null)
            pd.dismiss();
    }

    @Override
    protected void onPause() {
        AppController.activityPaused();

        if (part_ads_webview != null) {
            part_ads_webview.onPause();
        }

        Logger.log("LOGIN ON PAUSE");
        // Dismissing here keeps the dialog from outliving the visible screen when the login result
        // arrives later.
        if (pd != null) {
            pd.dismiss();
        }
        // Unregistering a receiver that is not registered throws IllegalArgumentException.
        // onDestroy repeats the call after onPause, so both sites catch it.
        try {
            unregisterReceiver(tokenRefreshBroadcastReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        try {
            unregisterReceiver(tokenRefreshBroadcastReceiver);
        } catch (Exception e) {
        }

        Logger.log("LOGIN ON DESTROY");
        if (pd != null) {
            pd.dismiss();
        }
        enableAllButtons();

        // The shared player is stopped only when floating playback isn't running.
        if (!AppController.isFloatingPlaying) {
            ExoPlayerSingleton.getInstance().getPlayer().stop(true);
        }

        super.onDestroy();
    }

    /**
     * Dispatches on the "tokenBroadcastInfo" extra to one of four single-resource fetches; any
     * other value is ignored.
     */
    public class TokenRefreshBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.log("TokenRefreshBroadcastReceiver onReceive " + intent.getStringExtra("tokenBroadcastInfo"));

            if (intent != null && intent.getExtras() != null && intent.hasExtra("tokenBroadcastInfo")) {
                String tokenBroadcastInfo = intent.getStringExtra("tokenBroadcastInfo");

                if (tokenBroadcastInfo.equals("getUserServices")) {
                    RetrofitTasks.getOnlyUserServices(context);
                } else if (tokenBroadcastInfo.equals("getUser")) {
                    RetrofitTasks.getOnlyUser(context, true);
                } else if (tokenBroadcastInfo.equals("getResellerFull")) {
                    RetrofitTasks.getOnlyReseller(context);
                } else if (tokenBroadcastInfo.equals("getApplicationLayout")) {
                    RetrofitTasks.getOnlyApplicationLayout(context);
                }
            }
        }
    }

    public class WebAppInterface {
        Context mContext;

        /**
         * Instantiate the interface and set the context
         */
        WebAppInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void startAd() {
            Logger.log("JavascriptInterface startAd " + part_ads_webview);
            // The impression is recorded only once the page reports the ad started, and the hidden
            // WebView is made visible at that point.
            if (part_ads_webview != null) {
                RetrofitTasks.putInsideAdImpression(activeInsideAd.getId());

                runOnUiThread(() -> part_ads_webview.setVisibility(View.VISIBLE));

                FirebaseAnalyticsBundleBuilder analyticsBundleBuilder = new FirebaseAnalyticsBundleBuilder()
                        .appendAction("Success")
                        .appendContentID(activeInsideAd.getId())
                        .appendContentName(activeInsideAd.getName());

                analyticsBundleBuilder.appendContentType("Inside_ad");

                analyticsBundleBuilder.buildAndSend("PlayInsideAd");
            }
        }

        @JavascriptInterface
        public void adError() {
            // Stops loading and hides the view, then logs an "Error" event for the current ad.
            if (part_ads_webview != null) {
                part_ads_webview.post(() -> {
                    part_ads_webview.stopLoading();
                    part_ads_webview.setVisibility(View.GONE);
                });
            }

            FirebaseAnalyticsBundleBuilder analyticsBundleBuilder = new FirebaseAnalyticsBundleBuilder()
                    .appendAction("Error")
                    .appendContentID(activeInsideAd.getId())
                    .appendContentName(activeInsideAd.getName());

            analyticsBundleBuilder.appendContentType("Inside_ad");

            analyticsBundleBuilder.buildAndSend("PlayInsideAd");
        }

        @JavascriptInterface
        public void stopAd() {
            Logger.log("JavascriptInterface stopAd");
            if (part_ads_webview != null) {
                runOnUiThread(() -> part_ads_webview.setVisibility(View.GONE));
            }
        }

        @JavascriptInterface
        public void sound(int enabled) {
            Logger.log("JavascriptInterface sound " + enabled);
        }

        @JavascriptInterface
        public void learnMore(String clickActionUrl) {
            Logger.log("JavascriptInterface learnMore " + clickActionUrl);

            Intent intent = new Intent(LoginActivity.this, WebViewActivity.class);
            intent.putExtra("intentWebURL", clickActionUrl);
            startActivity(intent);

            new FirebaseAnalyticsBundleBuilder()
                    .appendId(activeInsideAd.getId())
                    .appendType(activeInsideAd.getType())
                    .appendClickActionURL(clickActionUrl)
                    .appendScreen("Login")
                    .buildAndSend("LearnMore");
        }

        @JavascriptInterface
        public void resize(float width, float height) {
            runOnUiThread(() -> part_ads_webview.setLayoutParams(new LinearLayout.LayoutParams((int) width, (int) height)));
        }
    }

    @Override
    public void onAdReceivedInterface(Campaign campaign) {
        // Ads are dropped when the campaign has no inside ad or the activity isn't visible, so a
        // late response can't load into a hidden screen.
        if (campaign != null && campaign.getInsideAd() != null) {
            InsideAd insideAd = campaign.getInsideAd();

            Logger.log("onAdReceivedInterface " + insideAd.toString());

            if (!AppController.isActivityVisible()) {
                return;
            }

            activeInsideAd = insideAd;

            // vast, local_video, selfie_ad and local_image URLs containing "http" load a prepared
            // page and wait for startAd before being shown or counted. affiliate_banners are shown
            // and counted at once. Any other type is ignored.
            if (insideAd.getType().equals("vast") || insideAd.getType().equals("local_video")
                    || insideAd.getType().equals("selfie_ad")
                    || (insideAd.getType().equals("local_image") && insideAd.getUrl().contains("http"))) {
                if (part_ads_webview != null) {
                    String adUrl = Helper.prepareWebViewAdURL(this, activeInsideAd);

                    part_ads_webview.loadUrl(adUrl);

                    FirebaseAnalyticsBundleBuilder analyticsBundleBuilder = new FirebaseAnalyticsBundleBuilder()
                            .appendAction("Request")
                            .appendContentID(activeInsideAd.getId())
                            .appendContentName(activeInsideAd.getName());

                    analyticsBundleBuilder.appendContentType("Inside_ad");

                    analyticsBundleBuilder.buildAndSend("PlayInsideAd");
                }
            } else if (insideAd.getType().equals("affiliate_banners")) {
                if (part_ads_webview != null) {
                    part_ads_webview.setVisibility(View.VISIBLE);

                    Helper.setupAmazonWebView(this, part_ads_webview);
                    part_ads_webview.loadUrl(insideAd.getUrl());

                    RetrofitTasks.putInsideAdImpression(insideAd.getId());

                    FirebaseAnalyticsBundleBuilder analyticsBundleBuilder = new FirebaseAnalyticsBundleBuilder()
                            .appendAction("Request")
                            .appendContentID(activeInsideAd.getId())
                            .appendContentName(activeInsideAd.getName());

                    analyticsBundleBuilder.appendContentType("Inside_ad");

                    analyticsBundleBuilder.buildAndSend("PlayInsideAd");
                }
            }
        }
    }

    /**
     * Takes a View so it can be bound as a click handler.
     */
    public void goToRegister(View view) {
        startActivity(new Intent(this, RegisterActivity.class));
    }

    private boolean isGooglePlayServicesAvailable() {
        // check if device has the google play services apk available to login with google
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this)
                == ConnectionResult.SUCCESS;
    }

    /**
     * The condition is the negation of the hiding rule in init. When registration is offered and
     * Play Services is present, back goes to LoginConnectActivity; otherwise it just finishes.
     */
    @Override
    public void onBackPressed() {
        BasicResellerDTO resellerDTO = SharedPreferencesHelper.getResellerBasic();
        Device device = SharedPreferencesHelper.getDevice();
        if ((!resellerDTO.isRestrictUserRegistrationFromApp()
                || device.getKind().equals("stb"))
                && (!resellerDTO.isRestrictUserRegistrationFromAppSTB()
                || !device.getKind().equals("stb"))) {
            if (isGooglePlayServicesAvailable()) {
                startActivity(new Intent(this, LoginConnectActivity.class));
                finish();
                return;
            }
        }
        finish();
    }
}
