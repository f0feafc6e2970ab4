/*
 * Runs the launch screen: it picks the backend endpoints, builds the splash from cached or freshly
 * fetched reseller data, shows an optional campaign ad or poll, and then routes to the main
 * screen, a login screen, or a target carried by a notification or deep link. onCreate first
 * handles exit and notification intents, then asks for the server URLs; whether that succeeds or
 * fails, the callback calls loadScreen, which inflates the layout and starts the reseller, token,
 * campaign and device requests. Each automatic route ends in a click on the enter button, from
 * skipScreen, tryNavigate or onNewIntent, and these clicks only happen once versionChecked is true
 * and the static hasNewVersion is false. mActiveInsideAd and mActivePoll hold the current
 * campaign, and the ad page's JavaScript changes them through WebAppInterface. The startActivity
 * override passes the launch deep link or the install referrer on to every screen opened from
 * here.
 */
package com.garrilin.streannott.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.squareup.picasso.Picasso;
import com.garrilin.streannott.R;
import com.garrilin.streannott.activity.players.LivePlayerWithAdsActivity;
import com.garrilin.streannott.analytics.FirebaseAnalyticsBundleBuilder;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.background.retrofit.RetrofitTasks;
import com.garrilin.streannott.campaign.CampaignAnalytics;
import com.garrilin.streannott.campaign.CampaignView;
import com.garrilin.streannott.campaign.inside_ad.model.InsideAd;
import com.garrilin.streannott.campaign.inside_poll.PollView;
import com.garrilin.streannott.campaign.inside_poll.model.Poll;
import com.garrilin.streannott.campaign.model.Campaign;
import com.garrilin.streannott.fragment.LoginDialogFragment;
import com.garrilin.streannott.inside_game.view.InsideGameMainActivity;
import com.garrilin.streannott.interfaces.OnAdReceivedInterface;
import com.garrilin.streannott.model.ServerUrl;
import com.garrilin.streannott.model.SettopboxDevicesDTO;
import com.garrilin.streannott.model.reseller.ApplicationLayoutDTO;
import com.garrilin.streannott.model.reseller.BasicResellerDTO;
import com.garrilin.streannott.model.reseller.ResellerDTO;
import com.garrilin.streannott.model.user.Device;
import com.garrilin.streannott.model.user.UserDTO;
import com.garrilin.streannott.oauth.Login;
import com.garrilin.streannott.oauth.Token;
import com.garrilin.streannott.util.ConnectionHelper;
import com.garrilin.streannott.util.FloatingPlayerService;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Serves as the callback target for the splash campaign result (onAdReceivedInterface), the auto
 * sign-in token result (tokenResponse/tokenError), the first key press on the enter button (onKey)
 * and the closing of a poll (hidePoll).
 */
public class SplashscreenActivity extends BaseActivity2 implements OnAdReceivedInterface, Login.TokenListener, View.OnKeyListener, PollView.OnFragmentInteractionListener {

    private static final String TAG = SplashscreenActivity.class.getSimpleName();
    /**
     * Created by showLoginProgress and passed to
     * RetrofitTasks.getUserAndUserServicesAndResellerOnLogin after a token arrives; tokenError and
     * onDestroy dismiss it.
     */
    private ProgressDialog pd;
    private ImageView splash_background;
    private VideoView splash_background_video;
    private Button login_enter_btn;
    private FrameLayout progress_dialog;
    /**
     * Set to true in getReseller when the server reports a higher app version than the installed
     * one. While it is true, enter, skipScreen and tryNavigate do nothing. Nothing in this class
     * sets it back to false, and because it is static it keeps its value across instances for the
     * life of the process.
     */
    public static boolean hasNewVersion;
    /**
     * Gates the automatic routes. It becomes true when the version check passes, when the reseller
     * request fails, or when loadScreen finds a signed-in user with a cached reseller.
     */
    private boolean versionChecked = false;

    /**
     * Sent with the login fetch in tokenResponse. It is filled from the saved referrer or from the
     * last path segment of an events/ deep link.
     */
    private String activeReferrerId;
    /**
     * Basic reseller settings, read from preferences or fetched by getReseller. enter uses them
     * for the auto sign-in and registration rules.
     */
    private BasicResellerDTO resellerDTO;
    /**
     * Full reseller settings from preferences. When present, setupScreen uses them in preference
     * to resellerDTO.
     */
    private ResellerDTO resellerDTOFull;

    private CampaignView mCampaignView;
    private RelativeLayout splash_wrapper;
    /**
     * Inside ad from the current campaign. While it is non-null, skipScreen does not press enter,
     * so the user sees the ad; stopAd and enter clear it.
     */
    private InsideAd mActiveInsideAd;
    /**
     * Poll from the current campaign. It is shown instead of the ad when its weight is higher, or
     * after the ad stops or fails for a signed-in user.
     */
    private Poll mActivePoll;
    /**
     * Exposed to the ad page's JavaScript under the name "Android" in showInsideAd; onPause also
     * calls its stopAd directly.
     */
    private WebAppInterface mAdInterface;
    private static final String LOGIN_DIALOG = "loginDialog";

    private TokenRefreshBroadcastReceiver tokenRefreshBroadcastReceiver;
    private InstallReferrerBroadcastReceiver installReferrerBroadcastReceiver;

    /**
     * Referrer id received by InstallReferrerBroadcastReceiver. startActivity attaches it as data
     * when neither the new intent nor the launch intent carries any.
     */
    private String referrer;

    private static final int REQUEST_STREAM = 1;

    private static String[] PERMISSIONS_STREAM = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * On API levels above 25, the context returned by Helper.changeLocale becomes the base
     * context. On older levels that return value is discarded and newBase is attached unchanged.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        if (Build.VERSION.SDK_INT > 25) {
            super.attachBaseContext(Helper.changeLocale(newBase, SharedPreferencesHelper.getSelectedLanguage()));
        } else {
            Helper.changeLocale(newBase, SharedPreferencesHelper.getSelectedLanguage());
            super.attachBaseContext(newBase);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Applies the selected language to the activity itself before super.onCreate runs.
        Helper.changeLocale(this, SharedPreferencesHelper.getSelectedLanguage());
        super.onCreate(savedInstanceState);
        // If the floating player is running, the splash is not shown. Control passes to
        // FloatingPlayerService and this activity finishes. With isChangeLanguage true,
        // isFloatingPlaying stays true and the action is "resumeAfterLanguageChangedAction". With
        // isChangeLanguage false, isFloatingPlaying is cleared and the action is "mainAction".
        // isChangeLanguage is reset in both cases, so the next launch takes the normal path.
        if(AppController.isFloatingPlaying){
            AppController.isFloatingPlaying = AppController.isChangeLanguage;
            Intent intent = new Intent(this, FloatingPlayerService.class);
            intent.setAction(AppController.isChangeLanguage ? "resumeAfterLanguageChangedAction" : "mainAction");
            AppController.isChangeLanguage = false;
            startService(intent);
            finish();
            return;
        }
        // Must come before setContentView, which only happens later in loadScreen after the server
        // URL request answers.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        new FirebaseAnalyticsBundleBuilder()
                .appendScreen("Splash")
                .buildAndSend("OpenScreen");

        Intent intent = getIntent();
        // An "exit" extra set to true closes every activity in the affinity, removes the task
        // where the API allows it, and ends the process, so nothing after this runs.
        if (intent.hasExtra("exit") && intent.getBooleanExtra("exit", false)) {
            finishAffinity();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                finishAndRemoveTask();
            }
            Process.killProcess(Process.myPid());
            System.exit(0);
        }
        // A notification that carries a "url" extra. With code "13", the live player opens
        // directly using the url's "id" query parameter; for example, a url ending "?id=42" gives
        // intentStreamingID "42". With any other code, the url becomes the intent data, so
        // tryNavigate later presses enter and startActivity forwards it to the next screen.
        if(handleNotificationWhenAppClosed(intent)){
            // The containsKey check comes before getString("code").equals, so a notification
            // without a code takes the else branch instead of calling equals on null.
            if(intent.getExtras().containsKey("code") && intent.getExtras().getString("code").equals("13")){
                String id = Uri.parse(intent.getExtras().getString("url")).getQueryParameter("id");
                intent.getExtras().clear();
                Intent playerIntent = new Intent(this, LivePlayerWithAdsActivity.class);
                playerIntent.putExtra("from", "fromInsideLive");
                playerIntent.putExtra("intentStreamingID", id);
                playerIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(playerIntent);
                finish();
                return;
            } else {
                intent.setData(Uri.parse(intent.getExtras().getString("url")));
            }
        } else if(intent.getExtras() != null && intent.getExtras().containsKey("code") && intent.getExtras().containsKey("code") && intent.getExtras().getString("code").equals("18")){
            intent.getExtras().clear();
            Intent playerIntent = new Intent(this, InsideGameMainActivity.class);
            playerIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(playerIntent);
            finish();
            return;
        }
        // Keeps the intent, including any data set from the notification url, as the one later
        // read by tryNavigate and by the startActivity override.
        setIntent(intent);

        // Requests the backend endpoints before anything else is built. A successful body updates
        // the buy, inside-ad, load-balancer and core URLs. resetApiInterface then makes the
        // requests that loadScreen starts use the new core URL.
        AppController.getInstance().getApiInterface().getServerUrl("YOUR_API_KEY", "YOUR_RESELLER_ID").enqueue(new Callback<ServerUrl>() {
            @Override
            public void onResponse(@NonNull Call<ServerUrl> call, @NonNull Response<ServerUrl> response) {
                try {
                    if (response.isSuccessful() && response.body() != null) {
                        AppController.setBuyWebUrl(response.body().getBuyPageUrl());
                        AppController.setInsideAdUrl(response.body().getInsideAdUrl());
                        AppController.setLoadbalancerUrl(response.body().getLbApiUrl());
                        AppController.setServerBaseUrl(response.body().getCoreApiUrl());
                        AppController.resetApiInterface();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs loadScreen whether the body was applied, was missing, or made a setter
                    // throw; onFailure does the same, so the screen is always built once the
                    // request ends.
                    loadScreen();
                }
            }

            @Override
            public void onFailure(@NonNull Call<ServerUrl> call, @NonNull Throwable t) {
                loadScreen();
            }
        });
    }

    /**
     * Handles a new intent while the splash is already running. Exit and code "13"/"18"
     * notifications behave as in onCreate. A notification url with another code is stored as data
     * and enter is pressed at once. After the code "13" branch starts the player, execution
     * continues to setIntent and super.onNewIntent below.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        Log.d(TAG, "onNewIntent: ");
        if(intent != null && intent.getExtras() != null){
            if (intent.hasExtra("exit") && intent.getBooleanExtra("exit", false)) {
                finishAffinity();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    finishAndRemoveTask();
                }
                Process.killProcess(Process.myPid());
                System.exit(0);
            }

            if(handleNotificationWhenAppClosed(intent)){
                if(intent.getExtras().containsKey("code") && intent.getExtras().getString("code").equals("13")){
                    String id = Uri.parse(intent.getExtras().getString("url")).getQueryParameter("id");
                    intent.getExtras().clear();
                    Intent playerIntent = new Intent(this, LivePlayerWithAdsActivity.class);
                    playerIntent.putExtra("from", "fromInsideLive");
                    playerIntent.putExtra("intentStreamingID", id);
                    playerIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(playerIntent);
                    finish();
                } else {
                    intent.setData(Uri.parse(intent.getExtras().getString("url")));
                    setIntent(intent);
                    try{
                        // login_enter_btn is null until loadScreen has run, and the resulting
                        // exception is caught. The data was already stored by setIntent above, so
                        // tryNavigate can still forward it later.
                        login_enter_btn.performClick();
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                    return;
                }
            } else if(intent.getExtras() != null && intent.getExtras().containsKey("code") && intent.getExtras().containsKey("code") && intent.getExtras().getString("code").equals("18")){
                intent.getExtras().clear();
                Intent playerIntent = new Intent(this, InsideGameMainActivity.class);
                playerIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(playerIntent);
                finish();
            }

            setIntent(intent);
            super.onNewIntent(intent);
        }
    }

    /**
     * True only when the intent exists, has extras, and the extras contain a "url" key.
     */
    private boolean handleNotificationWhenAppClosed(Intent intent){
        return intent != null && intent.getExtras() != null && intent.getExtras().containsKey("url");
    }

    /**
     * Builds the screen once the endpoint request has ended. The order is: layout, then init
     * (views and receivers), then the campaign request, then the reseller and token logic, then
     * the token receiver and device-name work. Any exception finishes the splash, logs it, and
     * opens the store page for the system WebView package, using the market link first and the web
     * link if no app handles it. tryNavigate runs afterwards in every case.
     */
    private void loadScreen() {
        try {
            setContentView(R.layout.activity_splashscreen);
            splash_background_video = findViewById(R.id.splash_background_video);

            init();

            // Both values stay -1 when there is no stored user or when the stored value is not
            // positive. For example, a gender of 0 is sent as -1.
            long dob = -1;
            int gender = -1;
            UserDTO userDTO = SharedPreferencesHelper.getUser();

            if (userDTO != null) {
                if (userDTO.getDateOfBirth() > 0)
                    dob = userDTO.getDateOfBirth();

                if (userDTO.getGender() > 0)
                    gender = userDTO.getGender();
            }

            // The result arrives in onAdReceivedInterface, which hides the progress overlay and
            // shows an ad or poll, or skips ahead.
            RetrofitTasks.getActiveCampaign(this, null, null, "splash", SharedPreferencesHelper.getUserId(), this, gender, dob);

            resellerDTO = SharedPreferencesHelper.getResellerBasic();
            resellerDTOFull = SharedPreferencesHelper.getFullReseller();

            // Nothing is cached yet. When online, the basic reseller is fetched with getSettings
            // true, which also saves the default language and draws the background, and the
            // application layout is fetched as well. When offline, only the network dialog
            // appears, and the overlay stays up until a campaign answer hides it.
            if (resellerDTOFull == null && resellerDTO == null) {
                if (ConnectionHelper.isConnectedToInternet(this)) {
                    getReseller(true);
                    RetrofitTasks.getOnlyApplicationLayout(this);
                } else {
                    ConnectionHelper.showNetworkProblemDialog(this);
                }

            } else {
                // A cached reseller lets the background be drawn immediately. For a signed-in
                // user, a token whose expires_at is earlier than now (in milliseconds; for example
                // 1000 against 2000) is refreshed with the tag "refreshAllOnSplash", which
                // TokenRefreshBroadcastReceiver answers. A valid token triggers the full fetch
                // directly. In both cases versionChecked is set without a version request. Without
                // a user, getReseller(false) refreshes the reseller and checks the version without
                // redrawing.
                if (ConnectionHelper.isConnectedToInternet(this)) {
                    setupScreen();

                    if(SharedPreferencesHelper.getUser() != null) {
                        Token token = SharedPreferencesHelper.getToken();

                        if(token != null) {
                            if(token.getExpires_at() < new Date().getTime()){
                                RetrofitTasks.refreshTokenIfExist(this, "refreshAllOnSplash");
                            } else {
                                RetrofitTasks.getUserAndUserServicesAndResellerAndAppLayout(this);
                            }
                        }

                        versionChecked = true;
                    } else {
                        getReseller(false);
                    }

                } else {
                    ConnectionHelper.showNetworkProblemDialog(this);
                }

            }

            // The receiver that reacts to token refresh results. It is registered here and
            // unregistered in onStop or onDestroy.
            tokenRefreshBroadcastReceiver = new TokenRefreshBroadcastReceiver();
            registerReceiver(tokenRefreshBroadcastReceiver, new IntentFilter("tokenBroadcastReceiverIntent"));
            // When the deviceType string resource equals "720", the enter button's first key press
            // reports the device manufacturer (onKey), and the known set-top box names are
            // downloaded.
            if (getResources().getString(R.string.deviceType).equals("720")){

                login_enter_btn.setOnKeyListener(this);

                getSTBDeviceNames();
            }
        } catch (Exception e) {
            e.printStackTrace();

            finish();
            Logger.logError("SplashScreen", e);
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "com.google.android.webview")));
            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + "com.google.android.webview")));
            }

        }
        tryNavigate(getIntent());
    }

    /**
     * Stores the server's list of set-top box names in preferences. Failed requests and
     * unsuccessful responses leave the stored list unchanged.
     */
    private void getSTBDeviceNames() {

        AppController.getInstance().getApiInterface().getSTBs("YOUR_API_KEY").enqueue(new Callback<List<SettopboxDevicesDTO>>() {
            @Override
            public void onResponse(Call<List<SettopboxDevicesDTO>> call, Response<List<SettopboxDevicesDTO>> response) {
                if (response.isSuccessful() && response.body() != null) {
                    SharedPreferencesHelper.putSTBNames(response.body());
                }
            }

            @Override
            public void onFailure(Call<List<SettopboxDevicesDTO>> call, Throwable t) {

            }
        });
    }


    /**
     * Restarts the background video only when the view exists and reports canSeekForward.
     * tryNavigate then retries forwarding a pending deep link whenever the screen returns.
     */
    @Override
    protected void onResume() {
        super.onResume();
        AppController.activityResumed();

        try {
            if (splash_background_video != null && splash_background_video.canSeekForward()) {
                splash_background_video.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        tryNavigate(getIntent());
    }

    /**
     * Presses enter only for an intent with non-empty data, after the version check and with no
     * newer version. When onResume runs before loadScreen, versionChecked is still false, so
     * login_enter_btn is not touched while it is null.
     */
    private void tryNavigate(Intent intent){
        if(intent.getData() != null
                && !TextUtils.isEmpty(intent.getData().toString())
                && versionChecked && !hasNewVersion){
            login_enter_btn.performClick();
        }
    }

    /**
     * Looks up the optional colour resources by name. getIdentifier returns 0 when one is missing,
     * and the button then keeps its layout colours.
     */
    private void init() {

        splash_background = findViewById(R.id.splash_background);
        splash_wrapper = findViewById(R.id.splash_wrapper);
        mCampaignView = findViewById(R.id.campaignView);

        mAdInterface = new WebAppInterface(this);

        login_enter_btn = findViewById(R.id.login_enter_btn);

        int id = getResources().getIdentifier("enter_btn_txt_color", "color", getPackageName());
        if (id != 0) {
            login_enter_btn.setTextColor(getResources().getColor(id));
        }

        id = getResources().getIdentifier("enter_btn_bg_color", "color", getPackageName());
        if (id != 0) {
            login_enter_btn.setBackgroundColor(getResources().getColor(id));
        }

        progress_dialog = findViewById(R.id.progress_dialog);
        // The overlay stays visible until getReseller or onAdReceivedInterface hides it.
        progress_dialog.setVisibility(View.VISIBLE);

        if (SharedPreferencesHelper.getSelectedLanguage().toUpperCase().equals("EN"))
            login_enter_btn.setText("ENTER");

        installReferrerBroadcastReceiver = new InstallReferrerBroadcastReceiver();
        // not exported: only the app itself can hand the referrer on, no other installed app
        ContextCompat.registerReceiver(this, installReferrerBroadcastReceiver, new IntentFilter("broadcastInstallReferrrer"), ContextCompat.RECEIVER_NOT_EXPORTED);

        // A null layout, or a null landscape flag, leaves orientation free. Only an explicit false
        // locks phones or tablets, matched by the stored device kind, to portrait.
        ApplicationLayoutDTO layout = SharedPreferencesHelper.getApplicationLayout();
        if (layout != null) {
            if (layout.getAllowLandscapePhones() != null && !layout.getAllowLandscapePhones()
                    && SharedPreferencesHelper.getDevice().getKind().equals("phone")) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }

            if (layout.getAllowLandscapeTablets() != null && !layout.getAllowLandscapeTablets()
                    && SharedPreferencesHelper.getDevice().getKind().equals("tablet")) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }

        // Reads the advertising id only when none is stored, or the stored one is empty.
        if (SharedPreferencesHelper.getAdId() == null || SharedPreferencesHelper.getAdId().equals("")) {
            readAndSaveAdId();
        }
    }

    /**
     * Draws the reseller background, preferring the full settings and choosing video or image by
     * the reseller flag. It then sizes the video view. In portrait with a non-fullscreen inside
     * ad, the height is 9/16 of the width in integer steps; for example, width 1280 gives 1280/16
     * = 80, times 9 = 720. It is also called on each configuration change, so rotation switches to
     * the other orientation's URL.
     */
    private void setupScreen() {
        if (resellerDTOFull != null) {
            if (resellerDTOFull.isUseSplashScreenVideo()) {
                setBackgroundVideo(resellerDTOFull.getSplashScreenVideo(), resellerDTOFull.getSplashScreenPortraitVideo());
            } else {
                setBackground(resellerDTOFull.getSplashScreenImage(), resellerDTOFull.getSplashScreenPortraitImage());
            }
        } else if (resellerDTO != null) {
            if (resellerDTO.isUseSplashScreenVideo()) {
                setBackgroundVideo(resellerDTO.getSplashScreenVideo(), resellerDTO.getSplashScreenPortraitVideo());
            } else {
                setBackground(resellerDTO.getSplashScreenImage(), resellerDTO.getSplashScreenPortraitImage());
            }
        }

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (mActiveInsideAd != null && !mActiveInsideAd.getShowInsideAdsInFullScreen()) {
                int width = splash_background_video.getLayoutParams().width;

                splash_background_video.getLayoutParams().height = (width / 16) * 9;
            } else {
                splash_background_video.getLayoutParams().height = WindowManager.LayoutParams.MATCH_PARENT;

            }

        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

            if (splash_background_video != null) {
                splash_background_video.getLayoutParams().width = WindowManager.LayoutParams.MATCH_PARENT;
                splash_background_video.getLayoutParams().height = WindowManager.LayoutParams.MATCH_PARENT;
            }
        }

        // Runs 501 ms later on the UI thread. If an inside ad is active and the campaign view is
        // visible, the view is sized full screen or to 9/16 of its current width (width 720 gives
        // 45 × 9 = 405) and then re-laid out. Otherwise the campaign view is set to fill its
        // parent.
        mCampaignView.postDelayed(() -> {
            if (mActiveInsideAd != null && mCampaignView != null && mCampaignView.getVisibility() == View.VISIBLE) {

                if (mActiveInsideAd.getShowInsideAdsInFullScreen()) {
                    mCampaignView.getLayoutParams().height = WindowManager.LayoutParams.MATCH_PARENT;
                    mCampaignView.getAdPlayerView().getLayoutParams().height = WindowManager.LayoutParams.MATCH_PARENT;
                } else {
                    mCampaignView.getAdPlayerView().getLayoutParams().height = (mCampaignView.getWidth() / 16) * 9;
                }

                mCampaignView.invalidate();
                mCampaignView.getAdPlayerView().invalidate();

                mCampaignView.requestLayout();
                mCampaignView.getAdPlayerView().requestLayout();
                mCampaignView.setVisibility(View.VISIBLE);
            } else {
                mCampaignView.getLayoutParams().width = WindowManager.LayoutParams.MATCH_PARENT;
                mCampaignView.getLayoutParams().height = WindowManager.LayoutParams.MATCH_PARENT;
            }
        }, 501);
    }

    /**
     * Uses the landscape URL in landscape and the portrait URL in any other orientation. A null
     * URL, or one without "http", leaves the now visible image view unchanged.
     */
    private void setBackground(String urlLand, String urlPort) {
        splash_background.setVisibility(View.VISIBLE);

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (urlLand != null && urlLand.contains("http")) {
                Picasso.get().load(urlLand).into(splash_background);
            }
        } else {
            if (urlPort != null && urlPort.contains("http")) {
                Picasso.get().load(urlPort).into(splash_background);
            }
        }
    }

    /**
     * Chooses a URL the same way setBackground does, and loops the video once it is prepared.
     * Making the view visible, even without a usable URL, stops skipScreen from pressing enter, so
     * a video splash waits for the user.
     */
    private void setBackgroundVideo(String urlLand, String urlPort) {
        splash_background_video.setVisibility(View.VISIBLE);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (urlLand != null && urlLand.contains("http"))
                splash_background_video.setVideoURI(Uri.parse(urlLand));
        } else {
            if (urlPort != null && urlPort.contains("http"))
                splash_background_video.setVideoURI(Uri.parse(urlPort));
        }
        splash_background_video.setOnPreparedListener(mp -> {
            splash_background_video.start();
            mp.setLooping(true);
        });
    }

    /**
     * Only ConnectionResult.SUCCESS counts as available; any other result, such as an update being
     * required, sends enter to LoginActivity.
     */
    private boolean isGooglePlayServicesAvailable() {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(this);
        return result == ConnectionResult.SUCCESS;
    }

    /**
     * Decides the next screen and does nothing while a newer version is pending. A stored user
     * goes to MainLayoutActivity. Otherwise, with a basic reseller, auto sign-in runs when it is
     * enabled and both credentials are non-empty. Failing that, a set-top box gets the login
     * dialog over a hidden splash. Any other device goes to LoginActivity when registration is
     * restricted for its kind or Play services are missing, and to LoginConnectActivity otherwise.
     * With no user and no basic reseller, nothing happens.
     */
    public void enter(View v) {

        if (!hasNewVersion) {

            // Clears the campaign before leaving, so a later stopAd or hidePoll does not show it
            // again.
            mActiveInsideAd = null;
            mActivePoll = null;
            if (SharedPreferencesHelper.getUser() != null) {
                Intent i = new Intent(this, MainLayoutActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(i);
                finish();

                overridePendingTransition(0, 0);
            } else if (resellerDTO != null) {

                if (resellerDTO.isAutoSignIn()
                        && resellerDTO.getAutoSignInUsername() != null
                        && !resellerDTO.getAutoSignInUsername().equals("")
                        && resellerDTO.getAutoSignInPassword() != null
                        && !resellerDTO.getAutoSignInPassword().equals("")) {

                    loginWithUsernameAndPassword(resellerDTO.getAutoSignInUsername(), resellerDTO.getAutoSignInPassword());

                } else {

                    if (Helper.checkIfSTB(this)) {
                        LoginDialogFragment df = new LoginDialogFragment();
                        df.show(getFragmentManager(), LOGIN_DIALOG);
                        splash_wrapper.setVisibility(View.INVISIBLE);
                    } else {

                        Device device = SharedPreferencesHelper.getDevice();

                        // The device kind "stb" selects which restriction applies. For example, a
                        // phone with restrictUserRegistrationFromApp true goes to LoginActivity
                        // even when Play services are available.
                        if ((resellerDTO.isRestrictUserRegistrationFromApp() && !device.getKind().equals("stb"))
                                || (resellerDTO.isRestrictUserRegistrationFromAppSTB() && device.getKind().equals("stb"))
                                || !isGooglePlayServicesAvailable()) {
                            //go to login activity
                            Intent i = new Intent(this, LoginActivity.class);
                            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(i);
                            finish();

                        } else {
                            //use play server for autologin
                            Intent i = new Intent(this, LoginConnectActivity.class);
                            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(i);
                            finish();
                        }
                    }
                }
            }
        }

    }

    private void showNameAndEmailForm() {
    }

    /**
     * Starts the Login task, whose result arrives in tokenResponse or tokenError. The button stays
     * disabled until tokenError enables it again, which blocks a second sign-in while one is
     * running.
     */
    private void loginWithUsernameAndPassword(String username, String password) {
        if (ConnectionHelper.isConnectedToInternet(this)) {
            new Login(this).execute(username, password);
            login_enter_btn.setEnabled(false);
            showLoginProgress();
        } else {
            ConnectionHelper.showNetworkProblemDialog(this);
        }
    }

    /**
     * A non-cancelable, indeterminate dialog; tokenError or the login fetch it is passed to must
     * dismiss it.
     */
    private void showLoginProgress() {
        pd = new ProgressDialog(this);
        pd.setMessage(getString(R.string.login_dialog_title) + ". " + getString(R.string.login_dialog_text));
        pd.setCancelable(false);
        pd.setIndeterminate(true);
        pd.show();
    }

    /**
     * Acts only when the basic reseller has both auto sign-in credentials. It stores those
     * credentials and the token, then loads the user, services and reseller with the progress
     * dialog and the active referrer.
     */
    @Override
    public void tokenResponse(Token token) {
        if (resellerDTO != null && token != null && resellerDTO.getAutoSignInUsername() != null && resellerDTO.getAutoSignInPassword() != null) {
            SharedPreferencesHelper.putUsername(resellerDTO.getAutoSignInUsername());
            SharedPreferencesHelper.putPassword(resellerDTO.getAutoSignInPassword());
            SharedPreferencesHelper.putToken(token);
            //go to getUser service
            RetrofitTasks.getUserAndUserServicesAndResellerOnLogin(this, pd, activeReferrerId);
        }
    }

    /**
     * Closes the progress dialog, enables the button again so the user can retry, and shows the
     * invalid-parameters alert.
     */
    @Override
    public void tokenError() {
        if (pd != null)
            pd.dismiss();
        login_enter_btn.setEnabled(true);
        Helper.showAlert(this, getString(R.string.invalid_parameters_title), getString(R.string.invalid_parameters), getString(R.string.ok));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        setupScreen();

    }


    /**
     * Fetches the basic reseller and checks the app version. For example, a server ottAppVersion
     * of 42 against installed version code 41 sets hasNewVersion and shows an alert that opens the
     * store when dismissed; otherwise versionChecked becomes true. An unsuccessful status changes
     * neither flag. After any response, the overlay is hidden, the button is enabled, and
     * skipScreen is tried. On network failure versionChecked is set, so entry is not blocked.
     */
    public void getReseller(boolean getSettings) {

        AppController.getInstance().getApiInterface().getResellerBasic("YOUR_API_KEY", "YOUR_RESELLER_ID".trim()).enqueue(new Callback<BasicResellerDTO>() {
            @Override
            public void onResponse(Call<BasicResellerDTO> call, Response<BasicResellerDTO> response) {

                if (response.isSuccessful() && response.body() != null) {
                    SharedPreferencesHelper.putResellerBasic(response.body());
                    resellerDTO = response.body();

                    // A null ottAppVersion counts as no newer version.
                    if (resellerDTO != null && response.body().getOttAppVersion() != null && response.body().getOttAppVersion() > Helper.getVersionCode(SplashscreenActivity.this)) {
                        hasNewVersion = true;

                        Helper.showAlert(SplashscreenActivity.this, getString(R.string.new_version_available_title), getString(R.string.new_version_available_text), getString(R.string.ok)).setOnDismissListener(dialog -> {
                            final String appName = getPackageName();
                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appName)));
                            } catch (ActivityNotFoundException anfe) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appName)));
                            }
                        });
                    } else {
                        versionChecked = true;
                    }

                    // With getSettings true, the reseller's default language, or "ES" when none is
                    // given, is saved and then applied. With getSettings false, nothing is saved
                    // and "ES" is passed to changeLocale.
                    String language = "ES";
                    if (getSettings) {

                        if (response.body() != null && response.body().getDefaultLanguage() != null
                                && response.body().getDefaultLanguage().getLanguageCode() != null) {
                            SharedPreferencesHelper.putLanguage(response.body().getDefaultLanguage().getLanguageCode());
                            language = response.body().getDefaultLanguage().getLanguageCode();
                        } else {
                            SharedPreferencesHelper.putLanguage("ES");
                        }

                        // Draws the background here because on first run nothing was cached when
                        // loadScreen ran.
                        setupScreen();
                    }

                    Helper.changeLocale(SplashscreenActivity.this, language);
                }

                progress_dialog.setVisibility(View.GONE);
                login_enter_btn.setEnabled(true);
                skipScreen();
            }

            @Override
            public void onFailure(Call<BasicResellerDTO> call, Throwable t) {
                // Only the first-run call (getSettings true) hides the overlay on failure;
                // otherwise the campaign callback is left to hide it.
                if (getSettings) {
                    progress_dialog.setVisibility(View.GONE);
                    login_enter_btn.setEnabled(true);
                }
                versionChecked = true;
                skipScreen();
            }

        });

    }

    /**
     * Hides the overlay and focuses the enter button. When both an ad and a poll arrive, the
     * higher load-balancing weight wins and a tie goes to the ad: ad 5 against poll 5 shows the
     * ad, while ad 3 against poll 7 shows the poll in a wrap-content view. The ad that loses waits
     * in mActiveInsideAd for hidePoll. A campaign with neither goes straight to skipScreen.
     */
    @Override
    public void onAdReceivedInterface(Campaign campaign) {
        progress_dialog.setVisibility(View.GONE);
        login_enter_btn.setEnabled(true);
        login_enter_btn.requestFocus();
        if (campaign != null && (campaign.getInsideAd() != null || campaign.getInsidePoll() != null)) {
            mActiveInsideAd = campaign.getInsideAd();
            mActivePoll = campaign.getInsidePoll();

            if (mActiveInsideAd != null && mActivePoll != null) {
                if (mActiveInsideAd.getAdLoadbalancingWeight() >= mActivePoll.getAdLoadbalancingWeight()) {
                    showInsideAd();
                } else {
                    mCampaignView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
                    mCampaignView.showPoll(mActivePoll);
                }
            } else {
                if (mActiveInsideAd != null) {
                    showInsideAd();
                } else if (mActivePoll != null) {
                    mCampaignView.showPoll(mActivePoll);
                }
            }

        } else {
            skipScreen();
        }
    }

    /**
     * Reports the request, makes the campaign view visible, forces the start delay to 0 so the ad
     * plays immediately, and exposes mAdInterface to the ad page as "Android" so the page can call
     * startAd, stopAd, adError, learnMore and sound.
     */
    @SuppressLint("ResourceAsColor")
    public void showInsideAd() {

        CampaignAnalytics.sendRequestCampaign("Splash", mActiveInsideAd);

        if (mCampaignView.getVisibility() == View.GONE) {
            mCampaignView.setVisibility(View.VISIBLE);
        }

        mActiveInsideAd.setStartAfterSeconds(0);
        mCampaignView.showAd(mActiveInsideAd);
        mCampaignView.getAdPlayerView().addJavascriptInterface(mAdInterface, "Android");
    }

    /**
     * Re-applies sticky immersive full screen every time the window regains focus, for example
     * after a dialog closes, hiding the status and navigation bars.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (hasFocus) {
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    /**
     * Presses enter automatically only when there is no active inside ad, the background video
     * view is not visible, and the version check has passed with no newer version. The catch
     * covers views that are still null when loadScreen failed.
     */
    private void skipScreen() {

        try {
            if (mActiveInsideAd == null && splash_background_video.getVisibility() != View.VISIBLE) {
                if (versionChecked && !hasNewVersion) {
                    login_enter_btn.performClick();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Set only for the "720" device type and removed after the first key event, so this runs at
     * most once per loadScreen. When Helper.checkIfSTB is false, the device manufacturer is sent
     * to saveSTB and the returned name list is stored. Returning false lets the button handle the
     * key as usual.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {

        if (!Helper.checkIfSTB(this)) {

            String modelName = Build.MANUFACTURER;
            if (modelName != null) {

                AppController.getInstance().getApiInterface().saveSTB("YOUR_API_KEY", modelName).enqueue(new Callback<List<SettopboxDevicesDTO>>() {
                    @Override
                    public void onResponse(Call<List<SettopboxDevicesDTO>> call, Response<List<SettopboxDevicesDTO>> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            SharedPreferencesHelper.putSTBNames(response.body());
                        }
                    }

                    @Override
                    public void onFailure(Call<List<SettopboxDevicesDTO>> call, Throwable t) {

                    }
                });
            }

        }
        login_enter_btn.setOnKeyListener(null);
        return false;
    }

    /**
     * Methods the ad page calls through JavaScript. They run outside the UI thread, which is why
     * view changes are posted to the campaign view or passed to runOnUiThread.
     */
    public class WebAppInterface {
        Context mContext;

        /**
         * Instantiate the interface and set the context
         */
        WebAppInterface(Context c) {
            mContext = c;
        }

        /**
         * Shows the campaign view, then records an impression and a start event for
         * mActiveInsideAd, which must be set at this point.
         */
        @JavascriptInterface
        public void startAd() {
            runOnUiThread(() -> mCampaignView.setVisibility(View.VISIBLE));

            RetrofitTasks.putInsideAdImpression(mActiveInsideAd.getId());
            CampaignAnalytics.sendStartCampaign("Splash", mActiveInsideAd);
        }

        /**
         * Stops the failed page. For a signed-in user with a stored poll, the poll is shown
         * instead; otherwise the ad player is destroyed.
         */
        @JavascriptInterface
        public void adError() {
            Log.d(TAG, "adError: ");
            mCampaignView.post(() -> {
                mCampaignView.getAdPlayerView().stopLoading();
                if (mActivePoll != null && SharedPreferencesHelper.getUser() != null) {
                    mCampaignView.showPoll(mActivePoll);
                } else {
                    mCampaignView.destroyAdPlayer();
                }
            });
            CampaignAnalytics.sendErrorCampaign("Splash", mActiveInsideAd);
        }

        /**
         * Clears the active ad at once, so skipScreen and hidePoll no longer see it; the view
         * changes follow on the UI thread. For a signed-in user with a stored poll, the wrapper is
         * centred and the poll replaces the ad. onPause also calls this method directly.
         */
        @JavascriptInterface
        public void stopAd() {
            mActiveInsideAd = null;
            mCampaignView.post(() -> {
                if (mActivePoll != null && SharedPreferencesHelper.getUser() != null) {
                    ((RelativeLayout) findViewById(R.id.campaign_view_wrapper)).setGravity(Gravity.CENTER);
                    mCampaignView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
                    mCampaignView.showPoll(mActivePoll);
                } else {
                    mCampaignView.destroyAdPlayer();
                }
            });
        }

        /**
         * Opens the ad's link in WebViewActivity and closes the splash. The new intent has no
         * data, so startActivity attaches the launch deep link or referrer to it.
         */
        @JavascriptInterface
        public void learnMore(String url) {
            Intent i = new Intent(SplashscreenActivity.this, WebViewActivity.class);
            i.putExtra("intentWebURL", url);
            startActivity(i);
            finish();

            CampaignAnalytics.sendLearnMoreCampaign("Splash", mActiveInsideAd);
        }

        @JavascriptInterface
        public void sound(int muted) {
        }

    }

    /**
     * Touches reaching the activity are reported as not consumed.
     */
    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        return false;
    }

    /**
     * Stops any running ad and pauses the background video. Exceptions from stopAd, for example
     * when mAdInterface is still null because loadScreen has not run, are ignored.
     */
    @Override
    protected void onPause() {
        super.onPause();
        try {
            mAdInterface.stopAd();
        } catch (Exception e) {

        }
        AppController.activityPaused();
        try {
            if (splash_background_video.isPlaying()) {
                splash_background_video.pause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unregisters both receivers and nulls the fields, so onDestroy does not unregister them a
     * second time. unregisterReceiver throws IllegalArgumentException for a receiver that is not
     * registered.
     */
    @Override
    protected void onStop() {
        super.onStop();
        try {
            if (tokenRefreshBroadcastReceiver != null) {
                unregisterReceiver(tokenRefreshBroadcastReceiver);
            }
            tokenRefreshBroadcastReceiver = null;
        } catch (Exception e) {
            Log.e(TAG, "onStop: ", e);
        }
        try {
            if (installReferrerBroadcastReceiver != null) {
                unregisterReceiver(installReferrerBroadcastReceiver);
                installReferrerBroadcastReceiver = null;
            }
        } catch (Exception e) {
            Log.e(TAG, "onStop: ", e);
        }

    }

    /**
     * Dismisses a showing progress dialog and stops video playback, then unregisters any receiver
     * that onStop did not. Each step has its own try, so one failure does not skip the others.
     */
    @Override
    protected void onDestroy() {
        try {
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
            splash_background_video.stopPlayback();
        } catch (Exception e) {
            Log.e(TAG, "onDestroy: ", e);
        }
        try {
            if (tokenRefreshBroadcastReceiver != null) {
                unregisterReceiver(tokenRefreshBroadcastReceiver);
            }
            tokenRefreshBroadcastReceiver = null;
        } catch (Exception e) {
            Log.e(TAG, "onDestroy: ", e);
        }
        try {
            if (installReferrerBroadcastReceiver != null) {
                unregisterReceiver(installReferrerBroadcastReceiver);
                installReferrerBroadcastReceiver = null;
            }
        } catch (Exception e) {
            Log.e(TAG, "onDestroy: ", e);
        }
        super.onDestroy();
    }

    /**
     * AdvertisingIdClient.getAdvertisingIdInfo blocks and must not run on the main thread, so it
     * runs on a new thread. Both the id and the limit-tracking flag are stored. Failures, such as
     * missing Play services, are only logged.
     */
    private void readAndSaveAdId() {

        new Thread(() -> {
            try {
                AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(SplashscreenActivity.this);

                if (adInfo != null) {
                    SharedPreferencesHelper.putAdId(adInfo.getId());
                    SharedPreferencesHelper.putAdLimitTracking(adInfo.isLimitAdTrackingEnabled());
                }
            } catch (Exception e) {
                Logger.logError("cannot get adid", e);
            }
        }).start();
    }


    /**
     * A non-empty stored referrer becomes the active referrer id. For a guest, or a user who
     * skipped login, showNameAndEmailForm is called. The check calls equals on what getReferrer
     * returns, so getReferrer has to return a non-null value.
     */
    private void checkIfIsInstalledFromReferrer() {
        if (!SharedPreferencesHelper.getReferrer().equals("")) {
            activeReferrerId = SharedPreferencesHelper.getReferrer();

            if (SharedPreferencesHelper.getUser() == null || SharedPreferencesHelper.getLoggedWithSkip()) {
                showNameAndEmailForm();
            }
        }
    }

    /**
     * For a deep link containing the app URL scheme and "events/", the last path segment is taken
     * as the referrer id. For example, ".../events/abc" and ".../events/abc/" both give "abc",
     * because split drops trailing empty strings. A signed-in user who did not skip login goes
     * straight to EventDetailsActivity; anyone else gets showNameAndEmailForm.
     */
    private void checkIfIsOpenedFromURL() {
        Intent intent = getIntent();
        Uri data = intent.getData();
        if (data != null) {
            String url = data.toString();
            if (url.contains(getString(R.string.app_url_scheme)) && url.contains("events/")) {
                String[] splitedArray = url.split("/");
                activeReferrerId = splitedArray[splitedArray.length - 1];

                if (SharedPreferencesHelper.getUser() != null && !SharedPreferencesHelper.getLoggedWithSkip()) {
                    Intent i = new Intent(this, EventDetailsActivity.class);
                    i.putExtra("referrerId", activeReferrerId);
                    i.putExtra("from", "splash");
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(i);
                    finish();
                } else {
                    showNameAndEmailForm();
                }
            }

        }
    }

    /**
     * Checks the form, and each failure marks its field and shows an alert. The name must not be
     * blank, the email must be non-blank and pass Helper.isValidEmail, and the trimmed password
     * must have at least 6 characters ("  abc12 " trims to 5 and is rejected). The values sent on
     * are the untrimmed ones.
     */
    public void createAccount(View v) {
        EditText splash_firstname = findViewById(R.id.splash_firstname);
        EditText splash_email = findViewById(R.id.splash_email);
        EditText splash_password = findViewById(R.id.splash_password);

        if (splash_firstname.getText().toString().trim().length() == 0) {
            splash_firstname.setError(getString(R.string.invalid_value));
            Helper.showAlert(this, getString(R.string.invalid_value), getString(R.string.invalid_value_for_email), getString(R.string.ok));
            return;
        }

        if (splash_email.getText().toString().trim().length() == 0 || !Helper.isValidEmail(splash_email.getText().toString().trim())) {
            splash_email.setError(getString(R.string.invalid_value));
            Helper.showAlert(this, getString(R.string.invalid_value), getString(R.string.invalid_value_for_email), getString(R.string.ok));
            return;
        }

        if (splash_password.getText().toString().trim().length() < 6) {
            splash_password.setError(getString(R.string.invalid_value));
            Helper.showAlert(this, getString(R.string.invalid_value), getString(R.string.invalid_value_for_password), getString(R.string.ok));
            return;
        }

        createAccount(splash_firstname.getText().toString(), splash_email.getText().toString(), splash_password.getText().toString());
    }

    /**
     * Asks the server to create a user for the referrer. On success it stores the user, the
     * username, the temporary password from getTempData and the revert flag, then signs in with
     * those credentials. Server errors show an alert; network failures are silent.
     */
    private void createAccount(String name, String email, String password) {
        AppController.getInstance().getApiInterface().getUserForReferrer(
                "YOUR_API_KEY",
                SharedPreferencesHelper.getXAuthToken(),
                name,
                email,
                password,
                "YOUR_RESELLER_ID")
                .enqueue(new Callback<UserDTO>() {
                    @Override
                    public void onResponse(Call<UserDTO> call, Response<UserDTO> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            UserDTO userDTO = response.body();
                            SharedPreferencesHelper.putUser(userDTO);
                            SharedPreferencesHelper.putUsername(userDTO.getUsername());
                            SharedPreferencesHelper.putPassword(userDTO.getTempData());
                            SharedPreferencesHelper.putToRevertUser(true);
                            loginWithUsernameAndPassword(userDTO.getUsername(), userDTO.getTempData());
                        } else {
                            Helper.showAlert(SplashscreenActivity.this, getString(R.string.server_error), getString(R.string.server_error_try_again), getString(R.string.ok));
                        }
                    }

                    @Override
                    public void onFailure(Call<UserDTO> call, Throwable t) {

                    }
                });
    }

    /**
     * Stores the "referrerId" extra in referrer. A broadcast without extras or without that key
     * keeps any earlier value.
     */
    public class InstallReferrerBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                String referrerId = extras.getString("referrerId");

                if (referrerId != null)
                    referrer = referrerId;
            }

        }
    }


    /**
     * Dispatches on the "tokenBroadcastInfo" tag of a token refresh result. Each known tag starts
     * the matching fetch, and unknown tags are ignored. "refreshAllOnSplash" is the tag loadScreen
     * uses for an expired token, and it passes this activity instead of the receiver's context.
     */
    public class TokenRefreshBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getExtras() != null && intent.hasExtra("tokenBroadcastInfo")) {
                String broadcastInfo = intent.getStringExtra("tokenBroadcastInfo");
                switch (broadcastInfo) {
                    case "getUserServices":
                        RetrofitTasks.getOnlyUserServices(context);
                        break;

                    case "getUser":
                        RetrofitTasks.getOnlyUser(context, true);
                        break;

                    case "getResellerFull":
                        RetrofitTasks.getOnlyReseller(context);
                        break;

                    case "refreshAllOnSplash":
                        RetrofitTasks.getUserAndUserServicesAndResellerAndAppLayout(SplashscreenActivity.this);
                        break;
                    case "getApplicationLayout":
                        RetrofitTasks.getOnlyApplicationLayout(context);
                        break;

                }
            }
        }
    }

    /**
     * True when the id resolves to a resource name; Resources.NotFoundException means it does not.
     */
    public boolean isResource(int id) {

        try {
            return getResources().getResourceName(id) != null;

        } catch (Resources.NotFoundException e) {
            return false;
        }
    }

    /**
     * Every activity started from here passes through this method, including the player, login and
     * store intents. The launch intent's data takes precedence over the install referrer, and an
     * intent that already has data is left unchanged.
     */
    @Override
    public void startActivity(Intent intent) {

        // the deep link or referrer goes with the app's screens; an intent with its own address (the store page) keeps it
        if (intent.getData() == null && getIntent() != null && getIntent().getData() != null)
            intent.setData(getIntent().getData());
        else if (intent.getData() == null && referrer != null)
            intent.setData(Uri.parse(referrer));
        super.startActivity(intent);
    }

    /**
     * Called when the poll is closed. It drops the poll and its view, then shows the inside ad if
     * one is still waiting, for example one that lost to the poll on weight.
     */
    @Override
    public void hidePoll() {
        mActivePoll = null;
        mCampaignView.destroyPoll();
        if (mActiveInsideAd != null) {
            showInsideAd();
        }
    }
}
