/*
 * Serves as the process-wide Application object: at startup it sets up crash reporting, Facebook
 * app events, the media player, the default cookie handler and a broadcast receiver for in-app
 * chat, and afterwards it lazily builds and keeps Retrofit API clients, shared preferences and the
 * EPG database. Static fields carry base URLs, the instance itself and visibility and
 * chat-attached flags, written by setters and lifecycle hooks and read through static getters.
 * Building a chat view runs from getInsideChatView through updateAWSKey, when no key is stored, to
 * initializeChatView, which hands the view to the caller's callback. The key manager calls refresh
 * to fetch a new key without building a view.
 */
package com.garrilin.streannott.application;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;
import androidx.emoji.bundled.BundledEmojiCompatConfig;
import androidx.emoji.text.EmojiCompat;
import androidx.multidex.MultiDexApplication;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.ndk.CrashlyticsNdk;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.zalvomex.exo2player.ExoPlayerSingleton;
import com.zalvomex.gif.GifImageView;
import com.zalvomex.insidechat.InsideChatView;
import com.zalvomex.insidechat.aws.AWSKeyManagerSingletone;
import com.zalvomex.insidechat.model.AWSKey;
import com.zalvomex.insidechat.model.SNSMessage;
import com.zalvomex.insidechat.model.User;
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import com.garrilin.streannott.R;
import com.garrilin.streannott.activity.InsideChatActivity;
import com.garrilin.streannott.activity.MainLayoutActivity;
import com.garrilin.streannott.activity.ProfileActivity;
import com.garrilin.streannott.analytics.FirebaseAnalyticsBundleBuilder;
import com.garrilin.streannott.background.retrofit.ApiInterface;
import com.garrilin.streannott.background.retrofit.ApiInterfaceInstagram;
import com.garrilin.streannott.background.retrofit.ApiInterfaceLoadbalancer;
import com.garrilin.streannott.background.retrofit.ApiInterfaceYoutube;
import com.garrilin.streannott.background.retrofit.RetrofitTasks;
import com.garrilin.streannott.database.EpgDatabaseHelper;
import com.garrilin.streannott.model.reseller.ResellerDTO;
import com.garrilin.streannott.model.user.UserDTO;
import com.garrilin.streannott.util.ConnectionHelper;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.SharedPreferencesHelper;
import com.garrilin.streannott.util.UrlHandler;

import io.fabric.sdk.android.Fabric;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class AppController extends MultiDexApplication implements AWSKeyManagerSingletone.RefreshCallback {

    /**
     * Created on the first sendFirebaseAnalyticsLog call, so that call must come after onCreate
     * has set mInstance.
     */
    private static FirebaseAnalytics mFirebaseAnalytics;
    private static final String TAG = "AppController";
    public static boolean isFloatingPlaying = false;
    public static boolean isChangeLanguage = false;
    /**
     * Keeps only cookies set by the server that the request went to; onCreate installs it as the
     * JVM-wide default handler.
     */
    private static final CookieManager defaultCookieManager = new CookieManager();
    static {
        defaultCookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
        // Runs once when the class is initialised, before any native key method can be called; if
        // the library cannot be loaded, class initialisation fails with UnsatisfiedLinkError.
        System.loadLibrary("keys");
    }

    // singleton
    private static AppController mInstance;
    private static AppEventsLogger facebookLogger;
    /**
     * Stored with a trailing slash, which setLoadbalancerUrl adds when missing.
     */
    private static String loadbalancerUrl;
    private static ApiInterface apiInterface;
    private static ApiInterfaceLoadbalancer apiInterfaceLoadbalancer;
    private ApiInterface apiInterfaceDelayedTimeout;
    private ApiInterface selfieAdApiInterface;
    private ApiInterface insideGameApiInterface;
    private ApiInterfaceYoutube apiInterfaceYoutube;
    private ApiInterfaceInstagram apiInterfaceInstagram;
    private static String serverBaseUrl;
    /**
     * Stored ending in "?", which setInsideAdUrl adds when missing.
     */
    private static String insideAdUrl;
    private static String buyWebUrl;
    private static boolean insideChatAttached;
    private static String googleApiId;

    /**
     * Holds whichever Retrofit was built last by the create methods or the Instagram getter;
     * getApiInterfaceRetrofit returns it, so its base URL depends on which client was created most
     * recently.
     */
    private Retrofit retrofit;

    private SharedPreferences contentPreferences;

    private EpgDatabaseHelper epgDbh;
    private SQLiteDatabase epgDb;
    /**
     * Toggled by activityResumed and activityPaused and read through isActivityVisible; the field
     * is static and has no locking.
     */
    private static boolean activityVisible;

    public static AppEventsLogger getFacebookLogger() {
        return facebookLogger;
    }

    public static AppController getInstance() {
        return mInstance;
    }

    /**
     * Adds a "Username" entry to the caller's bundle unless it already has an "OpenScreen" key,
     * then logs the event only when verifyInstallerId accepts the installer. With no stored user,
     * "Username" is put with a null value.
     */
    public static void sendFirebaseAnalyticsLog(@NonNull String name, @NonNull Bundle bundle) {
        if (mFirebaseAnalytics == null) {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(getInstance());
        }
        UserDTO user = SharedPreferencesHelper.getUser();
        String username = null;
        if (user != null) {
            username = user.getUsername();
        }
        if (!bundle.containsKey("OpenScreen")) {
            bundle.putString("Username", username);
        }

        if (verifyInstallerId(mInstance)) {
            mFirebaseAnalytics.logEvent(name, bundle);
        }
    }

    /**
     * Returns true only when the installing package is one of the two names in the list. An app
     * installed by any other source, or one whose installer is reported as null, returns false, so
     * sendFirebaseAnalyticsLog drops every event.
     */
    static boolean verifyInstallerId(Context context) {
        // A list with valid installers package name
        List<String> validInstallers = new ArrayList<>(Arrays.asList("com.android.vending", "com.google.android.feedback"));
        // The package name of the app that has installed your app
        String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        // true if your app has been installed by one of the valid installers
        return installer != null && validInstallers.contains(installer);
    }

    public static boolean isActivityVisible() {
        return activityVisible;
    }

    public static void activityResumed() {
        activityVisible = true;
    }

    public static void activityPaused() {
        activityVisible = false;
    }

    public static boolean isInsideChatViewAttached() {
        return insideChatAttached;
    }

    public static void setInsideChatAttached(boolean insideChatAttached) {
        AppController.insideChatAttached = insideChatAttached;
    }

    /**
     * Prepares the key manager and registers this app for key refreshes before any check, so that
     * happens even when the user is rejected. Each check that fails reports a message prefixed
     * with TAG through callback.error and returns without building a view.
     */
    public static void getInsideChatView(Context context, InsideChatView.GetInsideChatViewCallback callback) {
        // Only the application context is passed on, so the view and the asynchronous key response
        // hold no reference to the caller's Activity.
        Context appContext = context.getApplicationContext();
        prepareAWSKeyManager();
        // Once registered, the manager can call refresh, which runs updateAWSKey with null
        // arguments and so only stores a new key.
        AWSKeyManagerSingletone.getInstance().setRefreshCallback(AppController.getInstance());
        UserDTO user = SharedPreferencesHelper.getUser();
        // A null user and a user blocked for chat both lead to the same error branch at the end.
        if (user != null && !user.getBlockedForInsideChat()) {
            if (SharedPreferencesHelper.getLoggedWithSkip()) {
                callback.error(TAG + " -> User logged with skip");
                return;
            }
            if (googleApiId == null) {
                callback.error(TAG + " -> GoogleApiId is null");
                return;
            }

            // Starts a device upload so that a later call can find the signature and device id;
            // this call still ends with an error.
            if (SharedPreferencesHelper.getSignature() == null || SharedPreferencesHelper.getDeviceId() == null) {
                RetrofitTasks.sendUserDevice(getInstance());
                callback.error(TAG + " -> DeviceId/Signature is null");
                return;
            }
            // With no key stored, a key request starts; its response handler builds the chat view
            // once the key is stored.
            if (AWSKeyManagerSingletone.getInstance().getAWSKey() == null) {
                updateAWSKey(appContext, callback);
                return;
            }
            initializeChatView(appContext, callback);
        } else {
            callback.error(TAG + " -> User blocked for inside chat or user is null");

        }
    }

    /**
     * Maps the stored user onto the chat library's User, joining the names with a space, e.g.
     * first name "A" and last name "B" give "A B". When no user is stored, nothing is built and
     * the callback is not called.
     */
    private static void initializeChatView(Context context, InsideChatView.GetInsideChatViewCallback callback) {
        try {
            UserDTO user = SharedPreferencesHelper.getUser();
            if (user != null) {
                ResellerDTO reseller = SharedPreferencesHelper.getFullReseller();
                com.zalvomex.insidechat.model.User userDto = new com.zalvomex.insidechat.model.User();
                userDto.setId(user.getId());
                userDto.setImage(user.getImage());
                userDto.setUsername(user.getFirstname() + " " + user.getLastname());
                String token = SharedPreferencesHelper.getAccessToken();
                InsideChatView insideChatView = new InsideChatView(reseller.getId(),
                        userDto,
                        token,
                        context,
                        SharedPreferencesHelper.getUsername(),
                        SharedPreferencesHelper.getPassword());
                callback.success(insideChatView);
            }
        } catch (Exception e) {
            // On any exception the error is logged, reported to Crashlytics and shown as a toast;
            // the callback gets neither success nor error.
            Logger.logError("insideChatView", e);
            Crashlytics.logException(e);
            Toast.makeText(context, context.getString(R.string.error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Fetches a key and stores it in the key manager; the view is built only when both context and
     * callback are non-null, which refresh never supplies. A response that is not an AWSKey is
     * ignored, with no callback call.
     */
    private static void updateAWSKey(@Nullable Context context, @Nullable InsideChatView.GetInsideChatViewCallback callback) {
        RetrofitTasks.getAWSKey(new RetrofitTasks.ApiCallback() {
            @Override
            public void onResponse(Object object) {
                if (object instanceof AWSKey) {
                    AWSKeyManagerSingletone.getInstance().setAWSKey((AWSKey) object);
                    if (context != null && callback != null) {
                        initializeChatView(context, callback);
                    }
                }
            }

            @Override
            public void onError(Throwable error) {
                Log.e(TAG, "onError: " + error);
                // The error reaches the caller only when a callback was given; refresh passes
                // none, so its failures are only logged.
                if (callback != null) {
                    callback.error(TAG + " ->  AWSKey null");
                }
            }
        });
    }

    public static String getServerBaseUrl() {
        return serverBaseUrl;
    }

    /**
     * Adds a missing trailing slash, e.g. "api/v1" becomes "api/v1/", while "api/v1/" is kept as
     * is; a null argument throws NullPointerException.
     */
    public static void setServerBaseUrl(String serverBaseUrl) {
        if (!serverBaseUrl.endsWith("/")) {
            serverBaseUrl += "/";
        }
        AppController.serverBaseUrl = serverBaseUrl;
    }

    public static String getLoadbalancerUrl() {
        return loadbalancerUrl;
    }

    /**
     * Same rule as setServerBaseUrl: "lb" becomes "lb/", and a null argument throws.
     */
    public static void setLoadbalancerUrl(String loadbalancerUrl) {
        if (!loadbalancerUrl.endsWith("/")) {
            loadbalancerUrl += "/";
        }
        AppController.loadbalancerUrl = loadbalancerUrl;
    }

    public static String getBuyWebUrl() {
        return buyWebUrl;
    }

    public static void setBuyWebUrl(String buyWebUrl) {
        AppController.buyWebUrl = buyWebUrl;
    }

    public static String getInsideAdUrl() {
        return insideAdUrl;
    }

    /**
     * Adds a missing "?", e.g. "ad" becomes "ad?"; a value already ending in "?" is unchanged and
     * null throws.
     */
    public static void setInsideAdUrl(String insideAdUrl) {
        if (!insideAdUrl.endsWith("?")) {
            insideAdUrl += "?";
        }
        AppController.insideAdUrl = insideAdUrl;
    }

    /**
     * Clears only the main client, so the next getApiInterface builds it again from the current
     * UrlHandler.getBaseUrl(); the load-balancer and longer-timeout clients keep their old base
     * URLs.
     */
    public static void resetApiInterface() {
        apiInterface = null;
    }

    /**
     * With a stored FCM token the manager is prepared at once. Otherwise the token is requested
     * from Firebase, stored and used when the task completes, so the caller continues before
     * preparation has happened. A failed task or an empty token leaves the manager unprepared.
     */
    private static void prepareAWSKeyManager() {
        String token = SharedPreferencesHelper.getFCMToken();
        if (TextUtils.isEmpty(token)) {
            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnCompleteListener(task -> {
                        if (!task.isSuccessful()) {
                            Log.w(TAG, "getInstanceId failed", task.getException());
                            return;
                        }

                        // Get new Instance ID token
                        String newToken = task.getResult().getToken();
                        if (TextUtils.isEmpty(newToken)) {
                            return;
                        }
                        SharedPreferencesHelper.setFCMToken(newToken, true);
                        // The device id comes from Settings.Secure.ANDROID_ID and is passed with
                        // the token and googleApiId.
                        String android_id = Settings.Secure.getString(AppController.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
                        AWSKeyManagerSingletone.getInstance().prepare(android_id, newToken, googleApiId);
                    });
        } else {
            if (TextUtils.isEmpty(token)) {
                return;
            }
            String android_id = Settings.Secure.getString(AppController.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
            AWSKeyManagerSingletone.getInstance().prepare(android_id, token, googleApiId);
        }
    }

    /**
     * Registers a receiver that is not exported, for the inside_chat action; nothing here
     * unregisters it, so it stays for the life of the process. Extras are checked in a fixed
     * order, msg, profile, onBackPressed, attached, SendMsg and SendComment, and only the first
     * match is handled. EmojiCompat is also set up here with its bundled font.
     */
    private static void setInsideChat() {
        BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.hasExtra("msg")) {
                    String msg = intent.getStringExtra("msg");
                    // The message is JSON; malformed text makes Gson throw out of onReceive, while
                    // text that parses to null is skipped by the next check.
                    SNSMessage message = new Gson().fromJson(msg, SNSMessage.class);
                    if (message != null && !TextUtils.isEmpty(message.getResellerTopicArn())) {
                        // Only messages whose reseller topic ARN contains the fixed identifier in
                        // this literal open a chat; all others are ignored.
                        if (message.getResellerTopicArn().contains("5d446a972cdc697896102705")) {
                            User user = new User();
                            user.setImage(message.getFromImage());
                            user.setId(message.getFromId());
                            user.setUsername(message.getFromName());
                            user.setChatId(message.getChatId());
                            // When a chat view is attached, the user is broadcast as JSON so that
                            // view can open the chat; otherwise a new InsideChatActivity is
                            // started.
                            if (isInsideChatViewAttached()) {
                                Intent userInfo = new Intent();
                                userInfo.setAction(AppController.getInstance().getString(R.string.notification_received));
                                userInfo.putExtra("openChat", new Gson().toJson(user));
                                AppController.getInstance().sendBroadcast(userInfo);
                            } else {
                                Intent chatIntent = new Intent(AppController.getInstance(), InsideChatActivity.class);
                                chatIntent.putExtra("user", new Gson().toJson(user));
                                // NEW_TASK is required because the activity is started from the
                                // Application context, not from an Activity.
                                chatIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                AppController.getInstance().startActivity(chatIntent);
                            }

                        }
                    }
                } else if (intent.hasExtra("profile")) {
                    // Users logged in with skip are never sent to the profile screen.
                    if (SharedPreferencesHelper.getLoggedWithSkip()) {
                        return;
                    }

                    Intent i = new Intent(context, ProfileActivity.class);
                    // CLEAR_TOP reuses an existing instance of the screen in the task, removing
                    // activities above it.
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(i);
                } else if (intent.hasExtra("onBackPressed")) {
                    Intent i = new Intent(context, MainLayoutActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(i);
                } else if (intent.hasExtra("attached")) {
                    // This is the only place in this class that sets the attached flag from
                    // outside; a missing value defaults to false.
                    setInsideChatAttached(intent.getBooleanExtra("attached", false));
                } else if (intent.hasExtra("SendMsg") && intent.getBooleanExtra("SendMsg", false)) {
                    String id = intent.getStringExtra("id");
                    // A missing id is sent as an empty content ID, so the event is still logged.
                    if (id == null)
                        id = "";

                    new FirebaseAnalyticsBundleBuilder().appendContentID(id)
                            .buildAndSend("SendMessageChat");
                } else if (intent.hasExtra("SendComment") && intent.getBooleanExtra("SendComment", false)) {
                    String id = intent.getStringExtra("id");
                    if (id == null)
                        id = "";

                    new FirebaseAnalyticsBundleBuilder().appendContentID(id)
                            .buildAndSend("SendMessageComment");
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(getInstance().getString(R.string.inside_chat));
        ContextCompat.registerReceiver(getInstance(), broadcastReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        EmojiCompat.init(new BundledEmojiCompatConfig(getInstance()));
    }

    /**
     * Each native method returns Base64 text that the matching Java getter below decodes.
     */
    public static native String getLicenseKey();

    public static native String getGoogleCloudDeveloperKey();

    public static native String getGoogleCloudDeveloperBrowserKey();

    /**
     * Base64.decode throws IllegalArgumentException on bad input; the bytes become a String in the
     * platform default charset, which is UTF-8 on Android.
     */
    public static String getLicense() {
        byte[] key = Base64.decode(getLicenseKey(), Base64.DEFAULT);
        return new String(key);
    }

    public static String getGoogleCloudDeveloperK() {
        byte[] key = Base64.decode(getGoogleCloudDeveloperKey(), Base64.DEFAULT);
        return new String(key);
    }

    public static String getGoogleCloudDeveloperBrowserK() {
        byte[] key = Base64.decode(getGoogleCloudDeveloperBrowserKey(), Base64.DEFAULT);
        return new String(key);
    }

    /**
     * Order matters: crash reporting starts before the rest so later failures are reported, and
     * mInstance is assigned before setInsideChat, which uses getInstance(). Until mInstance is
     * set, every static getter that relies on getInstance() gets null.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        googleApiId = getString(R.string.google_storage_bucket);
        // init fabric
        Fabric.with(this, new Crashlytics(), new CrashlyticsNdk());

        AppEventsLogger.activateApp(this);
        FacebookSdk.setAutoLogAppEventsEnabled(true);
        facebookLogger = AppEventsLogger.newLogger(this);

        Logger.log("APPLICATION: onCreate");
        // Set here and not in a constructor, so getInstance() returns null until onCreate has
        // reached this step.
        mInstance = AppController.this;
        //media parameters
        ExoPlayerSingleton.getInstance().instantiatePlayer(this, AppController.this.getLicense());

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        // Installs the shared cookie manager only when a different handler is the default, so that
        // code using the JVM default handler shares its cookies.
        if (!(CookieHandler.getDefault() == defaultCookieManager)) {
            CookieHandler.setDefault(defaultCookieManager);
        }
        setInsideChat();
    }

    @Override
    public void onLowMemory() {
        // Sets a global flag for GIF views on low memory; nothing in this class sets it back to
        // false.
        GifImageView.STOP_GIFS = true;
        super.onLowMemory();
    }

    /**
     * Built once and reused until resetApiInterface clears it; timeouts are 20 s read and 10 s
     * connect.
     */
    public ApiInterface getApiInterface() {
        if (apiInterface == null) {
            createApiInterface();
        }
        return apiInterface;
    }

    /**
     * Kept in a static field with no reset method, so its base URL is fixed after the first call.
     */
    public ApiInterfaceLoadbalancer getApiInterfaceLoadbalancer() {
        if (apiInterfaceLoadbalancer == null) {
            createLoadbalancerApiInterface();
        }
        return apiInterfaceLoadbalancer;
    }

    /**
     * Uses the same base URL as the main client, but with 120 s read and 90 s connect timeouts for
     * slow calls.
     */
    public ApiInterface getApiInterfaceWithDelayedTimeout() {
        if (apiInterfaceDelayedTimeout == null) {
            createApiInterfaceWithDelayedTimeout();
        }
        return apiInterfaceDelayedTimeout;
    }

    public ApiInterface getSelfieAdApiInterface() {
        if (selfieAdApiInterface == null) {
            createApiInterfaceForSelfieAd();
        }
        return selfieAdApiInterface;
    }

    /**
     * Points at the selfie-ad upload URL from ConnectionHelper, with the standard 20 s read and 10
     * s connect timeouts.
     */
    private void createApiInterfaceForSelfieAd() {
        OkHttpClient okHttp = new OkHttpClient.Builder()
                .readTimeout(20000L, TimeUnit.MILLISECONDS)
                .connectTimeout(10000L, TimeUnit.MILLISECONDS)
                .build();
        // Writing the shared retrofit field means getApiInterfaceRetrofit now returns this
        // instance.
        retrofit = new Retrofit.Builder()
                .baseUrl(ConnectionHelper.getUploadSelfieAdURL())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(okHttp)
                .build();
        selfieAdApiInterface = retrofit.create(ApiInterface.class);
    }

    public ApiInterface getInsideGameApiInterface() {
        if (insideGameApiInterface == null) {
            createApiInterfaceForInsideGame();
        }
        return insideGameApiInterface;
    }

    /**
     * Base URL comes from a string resource; once created the client is not rebuilt.
     */
    private void createApiInterfaceForInsideGame() {
        OkHttpClient okHttp = new OkHttpClient.Builder()
                .readTimeout(20000L, TimeUnit.MILLISECONDS)
                .connectTimeout(10000L, TimeUnit.MILLISECONDS)
                .build();
        retrofit = new Retrofit.Builder()
                .baseUrl(getString(R.string.inside_game_base_url))
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(okHttp)
                .build();
        insideGameApiInterface = retrofit.create(ApiInterface.class);
    }

    private void createApiInterfaceWithDelayedTimeout() {
        OkHttpClient okHttp = new OkHttpClient.Builder()
                .readTimeout(120, TimeUnit.SECONDS)
                .connectTimeout(90, TimeUnit.SECONDS)
                .build();

        retrofit = new Retrofit.Builder()
                .baseUrl(UrlHandler.getBaseUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(okHttp)
                .build();

        apiInterfaceDelayedTimeout = retrofit.create(ApiInterface.class);
    }

    /**
     * 20000 ms and 10000 ms mean a 20 s read timeout and a 10 s connect timeout.
     */
    private void createApiInterface() {
        OkHttpClient okHttp = new OkHttpClient.Builder()
                .readTimeout(20000L, TimeUnit.MILLISECONDS)
                .connectTimeout(10000L, TimeUnit.MILLISECONDS)
                .build();

        retrofit = new Retrofit.Builder()
                .baseUrl(UrlHandler.getBaseUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(okHttp)
                .build();

        Log.d(TAG, "createApiInterface: " + UrlHandler.getBaseUrl());
        apiInterface = retrofit.create(ApiInterface.class);
    }

    /**
     * Reads UrlHandler.getLoadbalancerUrl() once; since this client is never cleared, later URL
     * changes have no effect on it.
     */
    private void createLoadbalancerApiInterface() {
        OkHttpClient okHttp = new OkHttpClient.Builder()
                .readTimeout(20000L, TimeUnit.MILLISECONDS)
                .connectTimeout(10000L, TimeUnit.MILLISECONDS)
                .build();

        retrofit = new Retrofit.Builder()
                .baseUrl(UrlHandler.getLoadbalancerUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(okHttp)
                .build();

        Log.d(TAG, "createLoadbalancerApiInterface: " + UrlHandler.getLoadbalancerUrl());
        apiInterfaceLoadbalancer = retrofit.create(ApiInterfaceLoadbalancer.class);
    }

    /**
     * Built with Retrofit's default OkHttp client and default timeouts, and unlike the other
     * builders it leaves the shared retrofit field unchanged.
     */
    public ApiInterfaceYoutube getApiYoutubeInterface() {
        if (apiInterfaceYoutube == null) {
            apiInterfaceYoutube = new Retrofit.Builder()
                    .baseUrl(getString(R.string.youtube_api_base_url))
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(ApiInterfaceYoutube.class);
        }
        return apiInterfaceYoutube;
    }

    /**
     * Uses the default OkHttp client, but it does replace the shared retrofit field.
     */
    public ApiInterfaceInstagram getApiInstagramInterface() {
        if (apiInterfaceInstagram == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(getString(R.string.instagram_api_base_url))
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            apiInterfaceInstagram = retrofit.create(ApiInterfaceInstagram.class);
        }
        return apiInterfaceInstagram;
    }
    /********************** CONTENT SHARED PREFERENCES **********************/

    public SharedPreferences getContentSharedPreferences() {
        // Opened once in private mode under the name "contentPreferences" and reused afterwards.
        if (contentPreferences == null) {
            contentPreferences = getSharedPreferences("contentPreferences", MODE_PRIVATE);
        }
        return contentPreferences;
    }

    /*********************************EPG*************************************/

    public EpgDatabaseHelper getEpgDatabaseHelper() {
        if (epgDbh == null) {
            epgDbh = new EpgDatabaseHelper(this);
        }
        return epgDbh;
    }

    /**
     * The writable database is opened on first use, which may create or upgrade it through the
     * helper, and then stays open and is reused.
     */
    public SQLiteDatabase getEpgWritableDatabase() {
        if (epgDb == null) {
            epgDb = getEpgDatabaseHelper().getWritableDatabase();
        }
        return epgDb;
    }

    /**
     * Android calls onTerminate only in emulated process environments, never on production
     * devices, so this log line does not mark a real shutdown.
     */
    @Override
    public void onTerminate() {
        super.onTerminate();
        Logger.log("LIVEPLAYER ON onTerminate");
    }

    public Retrofit getApiInterfaceRetrofit() {
        return retrofit;
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Above API 25 the localised context returned by Helper.changeLocale becomes the base; on
        // older versions changeLocale is called on base for its effect and the original base is
        // attached. The language is read through base because mInstance is not set yet.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            super.attachBaseContext(Helper.changeLocale(base, SharedPreferencesHelper.getSelectedLanguage(base)));
        } else {
            Helper.changeLocale(base, SharedPreferencesHelper.getSelectedLanguage(base));
            super.attachBaseContext(base);
        }
    }

    /**
     * Called by the key manager; it fetches and stores a new key without building a chat view or
     * reporting errors to a caller.
     */
    @Override
    public void refresh() {
        updateAWSKey(null, null);
    }
}
