package com.garrilin.streannott.util;

import androidx.annotation.NonNull;

import com.garrilin.streannott.application.AppController;
import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Sends the user's thumbs up / thumbs down on a content item to the server.
 */
public class LikesManager {
    private static final String TAG = "LikesManager";

    /** liked true sets a like, false takes it back. */
    public static void toggleLike(String contentId, boolean liked) {
        rate(contentId, liked ? "like" : "none");
    }

    /** disliked true sets a dislike, false takes it back. */
    public static void toggleDislike(String contentId, boolean disliked) {
        rate(contentId, disliked ? "dislike" : "none");
    }

    private static void rate(String contentId, String rating) {
        AppController.getInstance().getApiInterface()
                .rateContent(SharedPreferencesHelper.getFullAccessToken(), SharedPreferencesHelper.getXAuthToken(), contentId, rating)
                .enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(@NonNull Call<JsonObject> call, @NonNull Response<JsonObject> response) {
                        Logger.log(TAG + " " + rating + " " + contentId + ": " + response.code());
                    }

                    @Override
                    public void onFailure(@NonNull Call<JsonObject> call, @NonNull Throwable t) {
                        Logger.logError(TAG + " " + rating + " " + contentId, t);
                    }
                });
    }
}
