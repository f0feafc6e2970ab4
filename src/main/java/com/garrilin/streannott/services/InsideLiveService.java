package com.garrilin.streannott.services;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.garrilin.streannott.R;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.SharedPreferencesHelper;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Tells the open screens when another user goes live (inside live). Each time a screen binds it
 * asks the server for the streams on air; the first one not yet offered is shown in the screens'
 * InsideLiveNotificationView. A stream that was watched or dismissed is not offered again.
 */
public class InsideLiveService extends Service {

    private static final String TAG = "InsideLiveService";

    private final IBinder mBinder = new LocalBinder();
    private final List<InsideLiveServiceCallback> mCallbacks = new ArrayList<>();
    // Streams already watched or dismissed
    private final Set<String> mHandled = new HashSet<>();
    // Stream on offer: id, text, image
    private String[] mPending;

    public interface InsideLiveServiceCallback {
        void showNotificationView(String id, String text, String imgUrl, boolean fromSystemNotification);

        void hideView();
    }

    public class LocalBinder extends Binder {
        public InsideLiveService getService() {
            return InsideLiveService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    public void addCallback(InsideLiveServiceCallback callback) {
        if (!mCallbacks.contains(callback)) mCallbacks.add(callback);
    }

    public void removeCallback(InsideLiveServiceCallback callback) {
        mCallbacks.remove(callback);
    }

    /**
     * Shows the stream on offer at once, then looks for streams that went live since.
     */
    public void needToShowView() {
        showPending();
        if (SharedPreferencesHelper.getUser() == null) return;
        AppController.getInstance().getApiInterface()
                .getInsideLiveStreams(SharedPreferencesHelper.getFullAccessToken(), SharedPreferencesHelper.getXAuthToken())
                .enqueue(new Callback<JsonArray>() {
                    @Override
                    public void onResponse(Call<JsonArray> call, Response<JsonArray> response) {
                        if (!response.isSuccessful() || response.body() == null || mPending != null) return;
                        String me = SharedPreferencesHelper.getUserId();
                        for (JsonElement element : response.body()) {
                            JsonObject stream = element.getAsJsonObject();
                            String id = getString(stream, "id");
                            if (id == null || mHandled.contains(id) || (me != null && me.equals(getString(stream, "userId")))) continue;
                            mPending = new String[]{id, getString(R.string.inside_live_is_live, getString(stream, "userName")), getString(stream, "userImage")};
                            showPending();
                            return;
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonArray> call, Throwable t) {
                        Logger.logError(TAG + " getInsideLiveStreams", t);
                    }
                });
    }

    private static String getString(JsonObject object, String name) {
        JsonElement element = object.get(name);
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }

    private void showPending() {
        if (mPending == null) return;
        for (InsideLiveServiceCallback callback : new ArrayList<>(mCallbacks)) {
            callback.showNotificationView(mPending[0], mPending[1], mPending[2], false);
        }
    }

    /**
     * The offer was closed on a screen: it goes from every screen and is not offered again.
     */
    public void viewRemoved() {
        if (mPending != null) mHandled.add(mPending[0]);
        mPending = null;
        for (InsideLiveServiceCallback callback : new ArrayList<>(mCallbacks)) {
            callback.hideView();
        }
    }

    /**
     * The user chose to follow (watch) or not the stream: the server stores the follow of its user.
     */
    public void setFollowedStatus(boolean following, String streamingId) {
        mHandled.add(streamingId);
        if (mPending != null && mPending[0].equals(streamingId)) {
            viewRemoved();
        }
        AppController.getInstance().getApiInterface()
                .followInsideLive(SharedPreferencesHelper.getFullAccessToken(), SharedPreferencesHelper.getXAuthToken(), streamingId, following)
                .enqueue(new Callback<JsonArray>() {
                    @Override
                    public void onResponse(Call<JsonArray> call, Response<JsonArray> response) {
                        if (!response.isSuccessful()) Logger.log(TAG + " followInsideLive " + response.code());
                    }

                    @Override
                    public void onFailure(Call<JsonArray> call, Throwable t) {
                        Logger.logError(TAG + " followInsideLive", t);
                    }
                });
    }
}
