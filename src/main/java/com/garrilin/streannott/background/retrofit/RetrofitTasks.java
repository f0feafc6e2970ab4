/*
 * Runs the server requests that several screens share and writes the results into
 * SharedPreferencesHelper, where the screens read them later. The bulk refreshes run blocking
 * fetches inside Observable.fromCallable on the io scheduler and finish on the main thread. The
 * single-item tasks use Retrofit's enqueue and react in its callbacks. Every request reads the
 * stored access and device tokens when it is built, so a token just stored by refreshTokenIfExist
 * applies to the next call. Calls made without a user use API_KEY and RESELLER_ID instead.
 */
package com.garrilin.streannott.background.retrofit;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.Toast;

import com.garrilin.streannott.R;
import com.garrilin.streannott.activity.MainLayoutActivity;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.campaign.model.Campaign;
import com.garrilin.streannott.interfaces.OnAdReceivedInterface;
import com.garrilin.streannott.model.content.TabLayoutContent;
import com.garrilin.streannott.model.reseller.ApplicationLayoutDTO;
import com.garrilin.streannott.model.reseller.ResellerDTO;
import com.garrilin.streannott.model.user.Device;
import com.garrilin.streannott.model.user.UserDTO;
import com.garrilin.streannott.model.user.UserServicesDTO;
import com.garrilin.streannott.oauth.Login;
import com.garrilin.streannott.oauth.Token;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.SharedPreferencesHelper;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import retrofit2.Call;
import retrofit2.Callback;
import com.jakewharton.retrofit2.adapter.rxjava2.HttpException;
import retrofit2.Response;

/**
 * Server tasks shared by the screens. Each stores what it fetches through SharedPreferencesHelper.
 * A 401 asks refreshTokenIfExist for a new token, tagged with the task to run again (the
 * "tokenBroadcastReceiverIntent" receivers of the screens run it).
 */
public class RetrofitTasks {

    private static final String TAG = "RetrofitTasks";
    /**
     * Sent as the ApiKey header on the layout, campaign and ad-impression calls, which carry no
     * user token.
     */
    private static final String API_KEY = "YOUR_API_KEY";
    private static final String RESELLER_ID = "YOUR_RESELLER_ID";

    /**
     * Result hook used by getAWSKey. Exactly one of its two methods runs per request, and
     * onResponse gets the body as an Object that the receiver must cast.
     */
    public interface ApiCallback {
        void onResponse(Object object);

        void onError(Throwable error);
    }

    /** Thrown by the blocking fetches on a 401, so the caller can ask for a token refresh. */
    private static class UnauthorizedException extends Exception {
    }

    private static ApiInterface api() {
        return AppController.getInstance().getApiInterface();
    }

    /**
     * Read fresh for every request, so a token stored by refreshTokenIfExist is used by the very
     * next call.
     */
    private static String auth() {
        return SharedPreferencesHelper.getFullAccessToken();
    }

    private static String xAuth() {
        return SharedPreferencesHelper.getXAuthToken();
    }

    /** Runs a call on the calling (background) thread; the body on 2xx, else an exception. */
    private static <T> T execute(Call<T> call) throws Exception {
        // Synchronous: this blocks the thread and throws IOException on a network failure, so it
        // must run off the main thread. A Call can be executed only once, which is why every
        // caller builds a new one.
        Response<T> response = call.execute();
        // Checked before isSuccessful because a 401 is also unsuccessful. In the other order the
        // 401 would be hidden inside the generic exception and no token refresh would follow.
        if (response.code() == 401) {
            throw new UnauthorizedException();
        }
        if (!response.isSuccessful()) {
            throw new Exception(call.request().url() + " answered " + response.code());
        }
        // May be null on a 2xx with an empty body, such as 204, and callers then receive that
        // null.
        return response.body();
    }

    /************************** TOKEN **************************/

    /**
     * With a stored refresh token, gets a new token, stores it and sends the broadcast
     * "tokenBroadcastReceiverIntent" with "tokenBroadcastInfo" = broadcastInfo.
     */
    public static void refreshTokenIfExist(Context context, String broadcastInfo) {
        Token token = SharedPreferencesHelper.getToken();
        // Without a refresh token nothing is sent and no broadcast fires, so the task tagged by
        // broadcastInfo is never run again.
        if (token == null || token.getRefresh_token() == null) {
            Logger.log(TAG + " refreshTokenIfExist: no token stored");
            return;
        }
        // Only the application context is kept for the broadcast, so the asynchronous step does
        // not hold on to the caller's activity.
        Context appContext = context.getApplicationContext();
        Observable.fromCallable(() -> {
            Token fresh = Login.refresh(token.getRefresh_token());
            // RxJava 2 does not let fromCallable emit null, so a null refresh result is replaced
            // by a new Token and reaches the subscriber as a value rather than as an error.
            return fresh != null ? fresh : new Token();
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(fresh -> {
                    // A token with no access token counts as refused and is neither stored nor
                    // broadcast.
                    if (fresh.getAccess_token() == null) {
                        Logger.log(TAG + " refreshTokenIfExist: refresh refused");
                        return;
                    }
                    // Stored before the broadcast, so a task a receiver runs again reads the new
                    // token through auth().
                    SharedPreferencesHelper.putToken(fresh);
                    Intent intent = new Intent("tokenBroadcastReceiverIntent");
                    intent.putExtra("tokenBroadcastInfo", broadcastInfo);
                    appContext.sendBroadcast(intent);
                }, e -> Logger.logError(TAG, e));
    }

    /************************** USER, SERVICES, RESELLER, LAYOUT **************************/

    /** Everything a signed-in user needs, stored in one go (splash refresh, pull-to-refresh). */
    public static void getUserAndUserServicesAndResellerAndAppLayout(Activity activity) {
        Context appContext = activity.getApplicationContext();
        Observable.fromCallable(RetrofitTasks::fetchAndStoreAll)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ok -> Logger.log(TAG + " user data refreshed"), e -> {
                    Logger.logError(TAG, e);
                    // Only a 401 triggers a refresh, tagged refreshAllOnSplash; any other error is
                    // only logged.
                    if (e instanceof UnauthorizedException) {
                        refreshTokenIfExist(appContext, "refreshAllOnSplash");
                    }
                });
    }

    /**
     * After a sign-in: fetches and stores user, services, full reseller and layout, dismisses the
     * dialog and opens the main screen.
     */
    public static void getUserAndUserServicesAndResellerOnLogin(Activity activity, ProgressDialog pd, String referrerId) {
        Logger.log(TAG + " login, referrer " + referrerId);
        // Same blocking fetch as the splash refresh, but here a 401 gets no token refresh: every
        // failure ends in the server-error alert.
        Observable.fromCallable(RetrofitTasks::fetchAndStoreAll)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ok -> {
                    // Checked because the dialog may be null or already closed. It is dismissed on
                    // both the success and the error path.
                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }
                    Intent intent = new Intent(activity, MainLayoutActivity.class);
                    // NEW_TASK combined with CLEAR_TASK empties the back stack, so Back from the
                    // main screen does not return to the sign-in screens.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    activity.startActivity(intent);
                    activity.finish();
                }, e -> {
                    Logger.logError(TAG, e);
                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }
                    Helper.showAlert(activity, activity.getString(R.string.error), activity.getString(R.string.server_error), activity.getString(R.string.ok));
                });
    }

    /** Blocking: fetches every user-bound part and the content lists, then stores them. */
    private static Boolean fetchAndStoreAll() throws Exception {
        UserDTO user;
        try {
            // blockingFirst waits on this io thread for the single user that the Observable call
            // emits.
            user = api().getUser(auth(), xAuth(), true).blockingFirst();
        } catch (RuntimeException e) {
            // blockingFirst wraps the adapter's checked HttpException
            if (e.getCause() instanceof HttpException && ((HttpException) e.getCause()).code() == 401) {
                throw new UnauthorizedException();
            }
            throw e;
        }
        // The fetches run one after another, and the first failure stops the rest. A 401 on any of
        // them becomes UnauthorizedException through execute.
        UserServicesDTO services = execute(api().getUserServices(auth(), xAuth()));
        ResellerDTO reseller = execute(api().getResellerFull(auth(), xAuth()));
        // The layout is read with the ApiKey and reseller id, not with the user tokens.
        JsonObject layout = execute(api().getApplicationLayout(API_KEY, RESELLER_ID));
        // The content lists are written inside this call, before the four parts below. If one
        // content fetch fails, the lists stored before it stay, while the user, services, reseller
        // and layout keep their old stored values.
        fetchAndStoreContent();

        // Reached only after every fetch has succeeded, so these four parts are written only when
        // all of them arrived.
        SharedPreferencesHelper.putUser(user);
        SharedPreferencesHelper.putUserServices(services);
        storeReseller(reseller);
        storeApplicationLayout(layout);
        // The Boolean exists only because fromCallable must emit a non-null value.
        return true;
    }

    /** Blocking: the catalogue lists the stored-content getters read. */
    private static void fetchAndStoreContent() throws Exception {
        // Order matters only on failure: a failing fetch leaves the lists above it stored and the
        // lists below it untouched.
        SharedPreferencesHelper.putChannels(execute(api().getChannels(auth(), xAuth())));
        SharedPreferencesHelper.putVods(execute(api().getVods(auth(), xAuth())));
        SharedPreferencesHelper.putRadios(execute(api().getRadios(auth(), xAuth())));
        SharedPreferencesHelper.putTritonStations(execute(api().getTritonStations(auth(), xAuth())));
        SharedPreferencesHelper.putNews(execute(api().getNews(auth(), xAuth())));
        SharedPreferencesHelper.putShows(execute(api().getShows(auth(), xAuth())));
    }

    /** The full reseller, and the YouTube videos it lists. */
    private static void storeReseller(ResellerDTO reseller) {
        SharedPreferencesHelper.putFullReseller(reseller);
        // putFullReseller is handed null as well, but the YouTube list is taken only from a
        // non-null reseller.
        if (reseller != null) {
            SharedPreferencesHelper.putYoutubeVideos(reseller.getYoutubeVideos());
        }
    }

    /** The layout JSON is both the ApplicationLayoutDTO and the TabLayoutContent of the main screen. */
    private static void storeApplicationLayout(JsonObject layout) {
        // A null layout leaves the stored layout as it was.
        if (layout == null) {
            return;
        }
        Gson gson = new Gson();
        // The same JSON is parsed twice, and Gson fills each class with only the fields that class
        // declares, ignoring the rest.
        SharedPreferencesHelper.putApplicationLayout(gson.fromJson(layout, ApplicationLayoutDTO.class));
        SharedPreferencesHelper.putTabLayoutContent(gson.fromJson(layout, TabLayoutContent.class));
    }

    public static void getOnlyApplicationLayout(Context context) {
        // Retrofit on Android delivers these callbacks on the main thread. The call carries no
        // user token, so a non-2xx status is only logged and gets no refresh.
        api().getApplicationLayout(API_KEY, RESELLER_ID).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful()) {
                    storeApplicationLayout(response.body());
                } else {
                    Logger.log(TAG + " getOnlyApplicationLayout " + response.code());
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Logger.logError(TAG, t);
            }
        });
    }

    public static void getOnlyReseller(Context context) {
        api().getResellerFull(auth(), xAuth()).enqueue(new Callback<ResellerDTO>() {
            @Override
            public void onResponse(Call<ResellerDTO> call, Response<ResellerDTO> response) {
                // A 2xx with no body is neither stored nor treated as a 401, and any other status
                // is dropped without a log.
                if (response.isSuccessful() && response.body() != null) {
                    storeReseller(response.body());
                } else if (response.code() == 401) {
                    refreshTokenIfExist(context, "getResellerFull");
                }
            }

            @Override
            public void onFailure(Call<ResellerDTO> call, Throwable t) {
                Logger.logError(TAG, t);
            }
        });
    }

    public static void getOnlyUserServices(Context context) {
        // With a null context no request is made at all.
        if (context == null) {
            return;
        }
        api().getUserServices(auth(), xAuth()).enqueue(new Callback<UserServicesDTO>() {
            @Override
            public void onResponse(Call<UserServicesDTO> call, Response<UserServicesDTO> response) {
                if (response.isSuccessful() && response.body() != null) {
                    SharedPreferencesHelper.putUserServices(response.body());
                } else if (response.code() == 401) {
                    refreshTokenIfExist(context, "getUserServices");
                }
            }

            @Override
            public void onFailure(Call<UserServicesDTO> call, Throwable t) {
                Logger.logError(TAG, t);
            }
        });
    }

    public static void getOnlyUser(Context context, boolean full) {
        // Subscribing starts the request on the io scheduler, and putUser then runs on the main
        // thread with the emitted user.
        api().getUser(auth(), xAuth(), full)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(SharedPreferencesHelper::putUser, e -> {
                    Logger.logError(TAG, e);
                    // Here the HttpException arrives unwrapped, because the error reaches the
                    // subscriber directly rather than through blockingFirst.
                    if (e instanceof HttpException && ((HttpException) e).code() == 401) {
                        refreshTokenIfExist(context, "getUser");
                    }
                });
    }

    /************************** SHOP **************************/

    /** Claims a free plan for the user; the new services are stored and the shop is rebuilt. */
    public static void buyFreePlan(Context context, String id, String type) {
        api().buyFreePlan(auth(), xAuth(), id, type).enqueue(new Callback<UserServicesDTO>() {
            @Override
            public void onResponse(Call<UserServicesDTO> call, Response<UserServicesDTO> response) {
                // The services are stored before recreate, so the rebuilt activity can read the
                // new plan.
                if (response.isSuccessful() && response.body() != null) {
                    SharedPreferencesHelper.putUserServices(response.body());
                    Toast.makeText(context, R.string.plan_purchased, Toast.LENGTH_SHORT).show();
                    // Only an Activity can be recreated; with any other context only the toast
                    // shows.
                    if (context instanceof Activity) {
                        ((Activity) context).recreate();
                    }
                } else {
                    // Any non-2xx status, a 401 included, gets this message and no token refresh.
                    Toast.makeText(context, R.string.server_error, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<UserServicesDTO> call, Throwable t) {
                Logger.logError(TAG, t);
                // Network and conversion failures get the try-again message instead.
                Toast.makeText(context, R.string.server_error_try_again, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /************************** CAMPAIGNS **************************/

    /** Asks for the campaign of a screen; the answer (null when none) goes to the listener. */
    public static void getActiveCampaign(Context context, String channelId, String categoryId, String screen, String userId,
                                         OnAdReceivedInterface listener, int gender, long dob) {
        api().getActiveCampaign(API_KEY, RESELLER_ID, screen, userId, channelId, categoryId, gender, dob)
                .enqueue(new Callback<Campaign>() {
                    @Override
                    public void onResponse(Call<Campaign> call, Response<Campaign> response) {
                        // The listener is called once per request: with the body on a 2xx, which
                        // may itself be null, and with null on any other status.
                        listener.onAdReceivedInterface(response.isSuccessful() ? response.body() : null);
                    }

                    @Override
                    public void onFailure(Call<Campaign> call, Throwable t) {
                        Logger.logError(TAG, t);
                        listener.onAdReceivedInterface(null);
                    }
                });
    }

    public static void putInsideAdImpression(String adId) {
        api().putInsideAdImpression(API_KEY, adId).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                // Fire and forget: the status is only logged, and nothing is retried.
                Logger.log(TAG + " impression " + adId + ": " + response.code());
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                Logger.logError(TAG, t);
            }
        });
    }

    /************************** DEVICE, CHAT, STREAMS **************************/

    /** Registers this device; the answer (its id and signature) is stored. */
    public static void sendUserDevice(Context context) {
        // Reports "stb" when Helper.checkIfSTB says so and "phone" otherwise. The device name
        // joins manufacturer and model, so Acme and X1 give "Acme X1".
        String kind = Helper.checkIfSTB(context) ? "stb" : "phone";
        api().sendUserDevice(auth(), xAuth(), Build.MANUFACTURER + " " + Build.MODEL, kind, SharedPreferencesHelper.getFCMToken())
                .enqueue(new Callback<Device>() {
                    @Override
                    public void onResponse(Call<Device> call, Response<Device> response) {
                        Device device = response.body();
                        // The body is read before the status check, but it is stored only on a 2xx
                        // with a non-null body.
                        if (response.isSuccessful() && device != null) {
                            SharedPreferencesHelper.putDevice(device);
                            SharedPreferencesHelper.putSignature(device.getSignature());
                            // The stored device id is the one sendStreamEndRequest later sends to
                            // the load balancer.
                            SharedPreferencesHelper.putDeviceId(device.getId());
                        }
                    }

                    @Override
                    public void onFailure(Call<Device> call, Throwable t) {
                        Logger.logError(TAG, t);
                    }
                });
    }

    public static void getAWSKey(ApiCallback callback) {
        api().getAWSKey(auth(), xAuth()).enqueue(new Callback<com.zalvomex.insidechat.model.AWSKey>() {
            @Override
            public void onResponse(Call<com.zalvomex.insidechat.model.AWSKey> call, Response<com.zalvomex.insidechat.model.AWSKey> response) {
                // Exactly one of onResponse and onError runs: a non-2xx status or an empty body
                // becomes an Exception that carries the status code.
                if (response.isSuccessful() && response.body() != null) {
                    callback.onResponse(response.body());
                } else {
                    callback.onError(new Exception("getAWSKey answered " + response.code()));
                }
            }

            @Override
            public void onFailure(Call<com.zalvomex.insidechat.model.AWSKey> call, Throwable t) {
                callback.onError(t);
            }
        });
    }

    /** Tells the load balancer that the stream of this device ended; the answer is ignored. */
    public static void sendStreamEndRequest() {
        // Goes through the load balancer interface instead of the main API, sending the access
        // token and the stored device id but no device token.
        AppController.getInstance().getApiInterfaceLoadbalancer()
                .sendStreamEnd(auth(), SharedPreferencesHelper.getDeviceId())
                .enqueue(new Callback<Void>() {
                    @Override
                    public void onResponse(Call<Void> call, Response<Void> response) {
                        Logger.log(TAG + " stream end: " + response.code());
                    }

                    @Override
                    public void onFailure(Call<Void> call, Throwable t) {
                        Logger.logError(TAG, t);
                    }
                });
    }
}
